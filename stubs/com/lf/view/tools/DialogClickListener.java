// Stand-in for the maker's interface com.lf.view.tools.DialogClickListener: click callback of DialogManager dialogs.
package com.lf.view.tools;

import android.view.View;

public interface DialogClickListener {
    void onDialogItemClick(View view, String dialogTag);
}
