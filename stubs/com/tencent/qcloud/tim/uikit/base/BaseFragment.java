// Stand-in for Tencent TUIKit's com.tencent.qcloud.tim.uikit.base.BaseFragment: the plain Fragment base of the kit's screens.
package com.tencent.qcloud.tim.uikit.base;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
}
