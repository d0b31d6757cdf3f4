package io.radiobox.fragment;

import android.support.v4.app.Fragment;

/**
 * created tells a fragment that its views were already built on an earlier pass.
 */
public class BaseFragment extends Fragment {
    protected boolean created = false;
}
