// Stand-in for the maker's class com.lf.view.tools.TimeText: a TextView writing a date; the pattern is the view's
// android:tag if given, else a date for ids named "...date..." and HH:mm otherwise.
package com.lf.view.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeText extends TextView {
    public TimeText(Context c, AttributeSet a) {
        super(c, a);
    }

    public void show(Date d) {
        String pattern = getTag() instanceof String ? (String) getTag() : null;
        if (pattern == null) {
            String name = "";
            try {
                name = getResources().getResourceEntryName(getId());
            } catch (Exception e) {
            }
            pattern = name.contains("date") ? "M月d日 EEEE" : "HH:mm";
        }
        setText(new SimpleDateFormat(pattern).format(d));
    }
}
