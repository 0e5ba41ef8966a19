// Stand-in for the maker's framework class com.lf.controler.tools.download.helper.Result: one parsed page (rows, success, message).
package com.lf.controler.tools.download.helper;

public class Result<T> {
    public T mBean;
    public boolean mIsSuccess;
    public String mMessage;
}
