package com.my.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lf.view.tools.QMUIStatusBarHelper;
import com.my.app.R;
import com.my.m.im.ImManager;
import com.my.m.user.UserManager;
import com.my.sc.ui.AppLockSettingsActicity;
import com.my.sc.ui.ControlFragment;
import com.my.sc.ui.LockPlanSettingsActicity;
import com.my.sc.ui.LockStartFragment;
import com.my.sc.ui.SystemSettingsActivity;
import com.my.sc.ui.WhiteAppPickActivity;
import com.my.shop.ui.OrderListActivity;
import com.my.ui.txim.ChatActivity;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher: a TabActivity with three tabs (home, control, me), its title bar hidden. android:onClick in the tab layouts
 * only reaches the activity, so the entries of the three tabs are handled here, and the quick-lock
 * buttons are forwarded to the LockStartFragment inside the home tab.
 */
public class MainActivity extends TabActivity {

    private final HomeFragment mHome = new HomeFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QMUIStatusBarHelper.translucent(this);
        setContentView(R.layout.base_activity_main);
        // The tabs draw their own titles under the translucent status bar.
        findViewById(R.id.toolbar).setVisibility(View.GONE);
        findViewById(R.id.toolbar_line).setVisibility(View.GONE);

        List<Page> pages = new ArrayList<>();
        pages.add(new Page("首页", mHome));
        pages.add(new Page("管控", new ControlFragment()));
        pages.add(new Page("我的", new MeFragment()));
        // All three tabs stay alive, so their receivers and nested fragments are kept.
        getViewPager().setOffscreenPageLimit(pages.size() - 1);
        setupViewPager(pages);

        if (AgreementActivity.needShow(this)) {
            startActivity(new Intent(this, AgreementActivity.class));
        }
    }

    @Override
    public void onBackPressed() {
        // A guide shown on the home tab takes the first back press.
        if (mHome.isAdded() && mHome.onBackPressed())
            return;
        super.onBackPressed();
    }

    private void open(Class<?> c, String title) {
        Intent intent = new Intent(this, c);
        intent.putExtra(BaseTitleActivity.KEY_TITLE, title);
        startActivity(intent);
    }

    private LockStartFragment getLockStart() {
        return (LockStartFragment) mHome.getChildFragmentManager().findFragmentById(R.id.home_fragment_ls);
    }

    /** Quick-lock minute buttons (tag = minutes) of LockStartFragment. */
    public void showLock(View view) {
        getLockStart().showLock(view);
    }

    /** Penalty fee setting, from LockStartFragment and the me tab. */
    public void setPunish(View view) {
        getLockStart().setPunish(view);
    }

    public void openSystemSettings(View view) {
        open(SystemSettingsActivity.class, "权限设置");
    }

    public void addLockPlan(View view) {
        open(LockPlanSettingsActicity.class, "新建锁机计划");
    }

    public void addAppLock(View view) {
        open(AppLockSettingsActicity.class, "新建应用限制");
    }

    public void openWhiteApps(View view) {
        open(WhiteAppPickActivity.class, "白名单");
    }

    public void openOrders(View view) {
        open(OrderListActivity.class, "我的订单");
    }

    public void openSettings(View view) {
        open(SettingsActivity.class, "设置");
    }

    public void openAccount(View view) {
        startActivity(new Intent(this, UserAccountActivity.class));
    }

    /** The head opens the login screen while logged out, the account screen otherwise. */
    public void onHeadClick(View view) {
        if (UserManager.getInstance(this).isLogin())
            openAccount(view);
        else
            startActivity(new Intent(this, UserLoginActivityJG.class));
    }

    public void openFeedback(View view) {
        GroupInfo info = new GroupInfo();
        info.setId(ImManager.FEEDBACK_ID);
        info.setChatName("意见反馈");
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("chatInfo", info);
        startActivity(intent);
    }
}
