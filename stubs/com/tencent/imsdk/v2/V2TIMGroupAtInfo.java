// Stand-in for Tencent IM SDK's com.tencent.imsdk.v2.V2TIMGroupAtInfo: one "@" mention of a group conversation.
package com.tencent.imsdk.v2;

import java.io.Serializable;

public class V2TIMGroupAtInfo implements Serializable {
    public static final int AT_TYPE_AT_ME = 1;
    public static final int AT_TYPE_AT_ALL = 2;
    private final int mAtType;

    public V2TIMGroupAtInfo(int atType) {
        mAtType = atType;
    }

    public int getAtType() {
        return mAtType;
    }
}
