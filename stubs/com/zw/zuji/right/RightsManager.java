// Stand-in for the maker's module class com.zw.zuji.right.RightsManager: only records the current user.
package com.zw.zuji.right;

public class RightsManager {
    private static RightsManager sInstance;
    private String mCurUserId;

    public static synchronized RightsManager getInstance() {
        if (sInstance == null) {
            sInstance = new RightsManager();
        }
        return sInstance;
    }

    public void setCurUserId(String id) {
        mCurUserId = id;
    }
}
