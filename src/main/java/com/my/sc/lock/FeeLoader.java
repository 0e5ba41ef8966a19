/*
 * Keeps the unlock fee in one lazily created shared instance. setUnlockFee caches the fee and
 * commits it to the lock preferences, getUnlockFee loads it once with a default of 5, and
 * hasSettedFee reports whether any fee was ever stored.
 */
package com.my.sc.lock;

import android.content.Context;

import com.lf.app.App;

public class FeeLoader {
    /**
     * -1 marks a fee not yet loaded.
     */
    private float mUnlockFee  = -1;

    private static FeeLoader mInstance;

    public static FeeLoader getInstance() {
        if (mInstance == null) {
            mInstance = new FeeLoader();
        }
        return mInstance;
    }

    public void setUnlockFee(float fee) {
        mUnlockFee = fee;
        App.mContext.getSharedPreferences("lock", Context.MODE_PRIVATE).edit().putFloat("unlock_fee", fee).commit();
    }

    public float getUnlockFee() {
        if (mUnlockFee < 0) {
            mUnlockFee = App.mContext.getSharedPreferences("lock", Context.MODE_PRIVATE).getFloat("unlock_fee", 5f);
        }
        return mUnlockFee;
    }

    public boolean hasSettedFee() {
        return -1 != App.mContext.getSharedPreferences("lock", Context.MODE_PRIVATE).getFloat("unlock_fee", -1);
    }
}
