/*
 * Runs the same list-based back stack as the browse tab, here in favorite_root_frame with a
 * CarModeFragment as its root. The view is inflated once, while created is false, and returned
 * again on later calls. At the root, back switches the tab bar to tab 0 instead of closing
 * anything. clearStackFragment leaves the stack unchanged.
 */
package io.radiobox.fragment.root;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.radiobox.R;
import io.radiobox.activity.MainActivity;
import io.radiobox.fragment.CarModeFragment;

import java.util.ArrayList;
import java.util.List;

public class CarModeRootFragment extends TabFragment {

    FrameLayout container;
    List<Fragment> stackFragment = new ArrayList<>();
    boolean created = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup fContainer, Bundle savedInstanceState) {
        // After the first seeding the already inflated view is returned as is, keeping the child
        // fragments' frame.
        if (!created) {
            container = (FrameLayout) inflater.inflate(R.layout.fragment_favorite, fContainer, false);
        }
        return container;
    }

    @Override
    public void addFragment(Fragment fragment) {
        stackFragment.add(fragment);
        FragmentManager fragmentManager = getChildFragmentManager();

        //Replace current fragment by this new one
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.favorite_root_frame, fragment);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.commit();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (!created) {
            CarModeFragment carModeFragment = new CarModeFragment(getActivity());
            addFragment(carModeFragment);
            created = true;
        }
    }

    @Override
    public void onBackPressed() {
        popFragment();
    }

    /**
     * Intentionally empty, so the stack keeps all pushed entries.
     */
    @Override
    public void clearStackFragment() {
    }

    public void popFragment() {
        // With one entry left, the stack is kept and back selects the first tab.
        if (stackFragment.size() == 1) {
            ((MainActivity) getActivity()).getTabBar().setCurrentTab(0);
        } else {
            //Get Fragment Manager
            FragmentManager fragmentManager = getChildFragmentManager();

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // For a stack of size 2, this shows index 0 and then removes index 1, leaving only the
            // root.
            fragmentTransaction.replace(R.id.favorite_root_frame, stackFragment.get(stackFragment.size() - 2));
            fragmentTransaction.commit();

            stackFragment.remove(stackFragment.size() - 1);
        }


    }
}
