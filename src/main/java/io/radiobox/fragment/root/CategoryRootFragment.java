/*
 * Categories tab: passes its layout and frame to TabFragment, which adds a CategoryFragment built
 * with the activity as root on first showing.
 */
package io.radiobox.fragment.root;

import android.support.v4.app.Fragment;

import io.radiobox.R;
import io.radiobox.fragment.CategoryFragment;

/**
 * Categories tab; its root is a CategoryFragment.
 */
public class CategoryRootFragment extends TabFragment {

    public CategoryRootFragment() {
        super(R.layout.fragment_category, R.id.category_root_frame);
    }

    @Override
    protected Fragment createRootFragment() {
        return new CategoryFragment(getActivity());
    }
}
