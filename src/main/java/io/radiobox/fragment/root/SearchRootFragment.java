/*
 * Search tab: passes its layout and frame to TabFragment, which adds a SearchFragment built with
 * the activity as root on first showing.
 */
package io.radiobox.fragment.root;

import android.support.v4.app.Fragment;

import io.radiobox.R;
import io.radiobox.fragment.SearchFragment;

/**
 * Search tab; its root is a SearchFragment.
 */
public class SearchRootFragment extends TabFragment {

    public SearchRootFragment() {
        super(R.layout.fragment_search, R.id.search_root_frame);
    }

    @Override
    protected Fragment createRootFragment() {
        return new SearchFragment(getActivity());
    }
}
