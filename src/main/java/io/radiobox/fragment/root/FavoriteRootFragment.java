/*
 * Favourites tab: passes its layout and frame to TabFragment, which adds a FavoriteFragment built
 * with the activity as root on first showing.
 */
package io.radiobox.fragment.root;

import android.support.v4.app.Fragment;

import io.radiobox.R;
import io.radiobox.fragment.FavoriteFragment;

/**
 * Favourites tab; its root is a FavoriteFragment.
 */
public class FavoriteRootFragment extends TabFragment {

    public FavoriteRootFragment() {
        super(R.layout.fragment_favorite, R.id.favorite_root_frame);
    }

    @Override
    protected Fragment createRootFragment() {
        return new FavoriteFragment(getActivity());
    }
}
