// Stand-in for Tencent IM SDK's com.tencent.imsdk.v2.V2TIMCustomElem: the raw bytes of a custom message.
package com.tencent.imsdk.v2;

public class V2TIMCustomElem {
    private byte[] mData;

    public V2TIMCustomElem(byte[] data) {
        mData = data;
    }

    public byte[] getData() {
        return mData;
    }
}
