// Stand-in for the maker's framework class com.lf.controler.tools.download.helper.LoadParam: the params naming one paged list; equal params, same list.
package com.lf.controler.tools.download.helper;

import java.util.Map;
import java.util.TreeMap;

public class LoadParam {
    private final TreeMap<String, String> mParams = new TreeMap<>();

    public void addParams(String name, String value) {
        mParams.put(name, value);
    }

    public Map<String, String> getParams() {
        return new TreeMap<>(mParams);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LoadParam && ((LoadParam) o).mParams.equals(mParams);
    }

    @Override
    public int hashCode() {
        return mParams.hashCode();
    }
}
