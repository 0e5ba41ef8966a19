// Stand-in for the maker's framework interface com.lf.pay.PayListener: a payment's result (resultCode 1 = paid).
package com.lf.pay;

public interface PayListener {
    void payResult(String payId, int resultCode, int payType, String result);
}
