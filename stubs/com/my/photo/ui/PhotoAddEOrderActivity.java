// Stand-in for the maker's photo module screen com.my.photo.ui.PhotoAddEOrderActivity (ordering an e-photo; nothing in this app opens it): an empty screen.
package com.my.photo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class PhotoAddEOrderActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}
