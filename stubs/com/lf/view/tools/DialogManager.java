// Stand-in for the maker's class com.lf.view.tools.DialogManager: shows a content view in a dialog kept by tag,
// fills TextViews from an id→text map and sends clicks on buttons to a DialogClickListener.
package com.lf.view.tools;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class DialogManager {
    private static final DialogManager sInstance = new DialogManager();
    private final HashMap<String, Dialog> mDialogs = new HashMap<>();

    public static DialogManager getDialogManager() {
        return sInstance;
    }

    public void onShow(Activity a, View content, Map<?, ?> texts, String tag, DialogClickListener l) {
        onCancel(a, tag);
        if (texts != null) {
            for (Map.Entry<?, ?> e : texts.entrySet()) {
                View v = e.getKey() instanceof Integer ? content.findViewById((Integer) e.getKey()) : null;
                if (v instanceof TextView) {
                    ((TextView) v).setText(String.valueOf(e.getValue()));
                }
            }
        }
        if (l != null) {
            bindClicks(content, tag, l);
        }
        final Dialog d = new Dialog(a);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(content);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.setOnDismissListener(dialog -> {
            if (mDialogs.get(tag) == d) {
                mDialogs.remove(tag);
            }
        });
        mDialogs.put(tag, d);
        d.show();
    }

    /** Clickable views with an id, buttons and views whose id name says "button" report their clicks. */
    private void bindClicks(View v, String tag, DialogClickListener l) {
        if (v.getId() != View.NO_ID && (v.isClickable() || v instanceof Button || isButtonId(v))) {
            v.setOnClickListener(view -> l.onDialogItemClick(view, tag));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                bindClicks(g.getChildAt(i), tag, l);
            }
        }
    }

    private boolean isButtonId(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId()).contains("button");
        } catch (Exception e) {
            return false;
        }
    }

    public void onCancel(Activity a, String tag) {
        Dialog d = mDialogs.remove(tag);
        if (d != null && d.isShowing()) {
            d.dismiss();
        }
    }

    public View findViewById(Activity a, String tag, int id) {
        Dialog d = mDialogs.get(tag);
        return d == null ? null : d.findViewById(id);
    }
}
