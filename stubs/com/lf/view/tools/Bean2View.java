// Stand-in for the maker's class com.lf.view.tools.Bean2View: fills views from a bean by matching view id names
// to the bean's field / getter names, and fills a ListView with a list's names.
package com.lf.view.tools;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Bean2View {
    /** A view that draws the value itself. */
    public interface CustomView {
        void show(Object data);
    }

    private static final Object NONE = new Object();

    /** Every view under root whose id name is a field or getter of bean gets that value. */
    public static void show(Context c, Object bean, View root) {
        if (bean == null || root == null) {
            return;
        }
        Object value = NONE;
        if (root.getId() != View.NO_ID) {
            try {
                value = value(bean, root.getResources().getResourceEntryName(root.getId()));
            } catch (Exception e) {
                // an id made in code has no name
            }
        }
        if (value != NONE && (root instanceof CustomView || !(root instanceof ViewGroup))) {
            showView(c, value, root);
        } else if (root instanceof ViewGroup && !(root instanceof AbsListView)) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                show(c, bean, g.getChildAt(i));
            }
        }
    }

    /** Shows one value in one view; a list in a ListView gets one row per item showing its name. */
    public static void showView(Context c, Object data, View view) {
        if (view instanceof CustomView) {
            ((CustomView) view).show(data);
        } else if (view instanceof AbsListView && data instanceof List) {
            final int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, c.getResources().getDisplayMetrics());
            ((AbsListView) view).setAdapter(new ArrayAdapter<Object>(c, 0, new ArrayList<Object>((List<?>) data)) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
                    row.setPadding(pad, pad, pad, pad);
                    row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    Object name = value(getItem(position), "name");
                    row.setText(String.valueOf(name == NONE ? getItem(position) : name));
                    return row;
                }
            });
        } else if (view instanceof ImageView) {
            if (data instanceof String && ((String) data).length() > 0) {
                Glide.with(view).load((String) data).into((ImageView) view);
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setText(data == null ? "" : data instanceof BigDecimal
                    ? ((BigDecimal) data).toPlainString() : String.valueOf(data));
        } else if (view instanceof ViewGroup) {
            show(c, data, view);
        }
    }

    /** The bean's field of that name (any visibility, superclasses too), else its getter's value; NONE if neither. */
    private static Object value(Object bean, String name) {
        if (bean == null) {
            return NONE;
        }
        for (Class<?> k = bean.getClass(); k != null && k != Object.class; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(bean);
            } catch (Exception e) {
                // not declared here
            }
        }
        String cap = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (String m : new String[]{"get" + cap, "is" + cap}) {
            try {
                Method method = bean.getClass().getMethod(m);
                return method.invoke(bean);
            } catch (Exception e) {
                // no such getter
            }
        }
        return NONE;
    }
}
