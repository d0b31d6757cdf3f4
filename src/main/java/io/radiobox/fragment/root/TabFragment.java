package io.radiobox.fragment.root;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.radiobox.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab's root fragment with its own back stack of child fragments; the last entry is on screen.
 * The tab that shows is the activity's activeFragment, which receives back presses and new
 * fragments. Tabs made with a layout and a frame keep their stack here; the others keep their own.
 */
public abstract class TabFragment extends Fragment {
    private final int layoutId;
    private final int frameId;
    private final List<Fragment> stack = new ArrayList<>();
    private boolean rootAdded = false;

    protected TabFragment() {
        this(0, 0);
    }

    protected TabFragment(int layoutId, int frameId) {
        this.layoutId = layoutId;
        this.frameId = frameId;
    }

    /**
     * The tab's first fragment, for tabs that keep their stack here.
     */
    protected Fragment createRootFragment() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tabs that keep their own stack add their own root.
        if (!rootAdded && layoutId != 0) {
            addFragment(createRootFragment());
            rootAdded = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).activeFragment = this;
    }

    public void addFragment(Fragment fragment) {
        stack.add(fragment);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(frameId, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    /**
     * Shows the entry below the top; with only the root left, back closes the activity.
     */
    public void onBackPressed() {
        if (stack.size() == 1) {
            ((MainActivity) getActivity()).close();
        } else {
            getChildFragmentManager().beginTransaction().replace(frameId, stack.get(stack.size() - 2)).commit();
            stack.remove(stack.size() - 1);
        }
    }

    /**
     * Keeps only the root and shows it again.
     */
    public void clearStackFragment() {
        if (!stack.isEmpty()) {
            Fragment root = stack.get(0);
            stack.clear();
            addFragment(root);
        }
    }

    /**
     * The tab shows a new root the next time it shows, which loads the new country's lists.
     */
    public void onCountryChange() {
        stack.clear();
        rootAdded = false;
    }
}
