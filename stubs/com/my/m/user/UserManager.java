// Stand-in for the maker's sign-in module com.my.m.user.UserManager: a local sign-in by phone number kept in SharedPreferences, no server.
package com.my.m.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lf.app.App;

public class UserManager {
    private static final String PREFS = "m_user";
    private static UserManager sInstance;
    private Context mContext;
    private User mUser;

    private UserManager(Context context) {
        mContext = context;
    }

    public static UserManager getInstance() {
        return getInstance(null);
    }

    public static synchronized UserManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UserManager(null);
        }
        if (sInstance.mContext == null) {
            Context c = context != null ? context : App.mContext;
            sInstance.mContext = c == null ? null : c.getApplicationContext();
        }
        return sInstance;
    }

    public String getLoginAction() {
        return "com.my.m.user.ACTION_LOGIN";
    }

    public String getRegistAction() {
        return "com.my.m.user.ACTION_REGIST";
    }

    public String getRegistAndLoginAction() {
        return "com.my.m.user.ACTION_REGIST_AND_LOGIN";
    }

    public String getUpdateUserAction() {
        return "com.my.m.user.ACTION_UPDATE_USER";
    }

    public String getActionLogout() {
        return "com.my.m.user.ACTION_LOGOUT";
    }

    public String getCancelAction() {
        return "com.my.m.user.ACTION_CANCEL";
    }

    public boolean isLogin() {
        return mUser != null;
    }

    public User getUser() {
        return mUser;
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Signs in with the phone number: the user saved for it comes back, else a new one is made. */
    public void login(String phone) {
        SharedPreferences p = prefs();
        User user = new User();
        user.phone = phone;
        user.id = p.getString("id_" + phone, "u" + phone);
        user.name = p.getString("name_" + phone, phone.length() > 7
                ? phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4) : phone);
        user.icon_url = "";
        mUser = user;
        save();
        send(getLoginAction());
    }

    /** Signs in again as the user saved by the last login, if any. */
    public void autoLogin() {
        String phone = prefs().getString("phone", null);
        if (phone != null) {
            login(phone);
        }
    }

    /** Saves a changed name of the signed-in user. */
    public void updateName(String name) {
        if (mUser == null) {
            return;
        }
        mUser.name = name;
        save();
        send(getUpdateUserAction());
    }

    public void logout() {
        mUser = null;
        prefs().edit().remove("phone").apply();
        send(getActionLogout());
    }

    /** Cancels the account: its saved data is dropped and the user signed out. */
    public void cancel() {
        if (mUser == null) {
            return;
        }
        String phone = mUser.phone;
        mUser = null;
        prefs().edit().remove("phone").remove("id_" + phone).remove("name_" + phone).apply();
        send(getCancelAction());
    }

    private void save() {
        prefs().edit().putString("phone", mUser.phone).putString("id_" + mUser.phone, mUser.id)
                .putString("name_" + mUser.phone, mUser.name).apply();
    }

    private void send(String action) {
        mContext.sendBroadcast(new Intent(action).putExtra("baseloader_status", true));
    }
}
