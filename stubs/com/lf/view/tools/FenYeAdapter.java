// Stand-in for the maker's class com.lf.view.tools.FenYeAdapter: holds the paged lists' footer texts (read by SimpleFenYeFragment3).
package com.lf.view.tools;

public class FenYeAdapter {
    public static String mLoadLoadFailedText = "加载失败，点击重试";
    public static String mLoadOverText = "没有更多了";
}
