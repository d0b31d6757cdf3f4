package io.radiobox.fragment.root;

import android.support.v4.app.Fragment;

import io.radiobox.activity.MainActivity;

/**
 * A tab's root fragment with its own back stack of child fragments. The tab that shows is the
 * activity's activeFragment, which receives back presses and new fragments.
 */
public abstract class TabFragment extends Fragment {

    public abstract void addFragment(Fragment fragment);

    public abstract void onBackPressed();

    public abstract void clearStackFragment();

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).activeFragment = this;
    }
}
