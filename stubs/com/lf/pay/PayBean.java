// Stand-in for the maker's framework class com.lf.pay.PayBean: what one payment is for.
package com.lf.pay;

public class PayBean {
    String mSubject, mBody, mGoodsId, mOrderId;
    Double mPrice;

    public void setSubject(String s) {
        mSubject = s;
    }

    public void setBody(String s) {
        mBody = s;
    }

    public void setPrice(Double p) {
        mPrice = p;
    }

    public void setGoodsId(String s) {
        mGoodsId = s;
    }

    public void setOrderId(String s) {
        mOrderId = s;
    }
}
