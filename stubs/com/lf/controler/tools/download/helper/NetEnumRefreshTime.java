// Stand-in for the maker's framework enum com.lf.controler.tools.download.helper.NetEnumRefreshTime: the unit of a refresh interval.
package com.lf.controler.tools.download.helper;

public enum NetEnumRefreshTime { Time_Day }
