// Stand-in for the maker's framework class com.lf.tools.comm.MyMsgHandler: hands pushed messages to the listeners of their dowhat; keeps the unhandled ones.
package com.lf.tools.comm;

import java.util.ArrayList;
import java.util.HashMap;

public class MyMsgHandler {
    public interface MsgListener { boolean onMsg(MsgBean msg); }

    private static MyMsgHandler sInstance;
    private final HashMap<String, ArrayList<MsgListener>> mListeners = new HashMap<>();
    private final ArrayList<MsgBean> mUnhandled = new ArrayList<>();

    public static synchronized MyMsgHandler getInstance() {
        if (sInstance == null) {
            sInstance = new MyMsgHandler();
        }
        return sInstance;
    }

    /** l gets the messages whose dowhat equals dowhat (e.g. OrderUpdateHandler.DO_WHAT). */
    public void addMsgListener(String dowhat, MsgListener l) {
        ArrayList<MsgListener> list = mListeners.get(dowhat);
        if (list == null) {
            list = new ArrayList<>();
            mListeners.put(dowhat, list);
        }
        list.add(l);
    }

    /** Passes the message to its listeners until one returns true; unhandled, it is kept. */
    public boolean handleMsg(String json) {
        MsgBean bean = new MsgBean(json);
        ArrayList<MsgListener> list = mListeners.get(bean.getDowhat());
        if (list != null) {
            for (MsgListener l : new ArrayList<>(list)) {
                if (l.onMsg(bean)) {
                    return true;
                }
            }
        }
        mUnhandled.add(bean);
        return false;
    }

    /** Drops the kept (unhandled) messages. */
    public void cleanMsg() {
        mUnhandled.clear();
    }
}
