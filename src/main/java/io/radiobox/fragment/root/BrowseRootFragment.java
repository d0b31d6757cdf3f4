/*
 * Keeps a back stack of child fragments for the browse tab and shows its top entry in
 * browse_root_frame through the child FragmentManager. addFragment pushes an entry and swaps it
 * in. onActivityCreated seeds the stack with a BrowseFragment once, guarded by created, which also
 * lets onCreateView reuse the same inner FrameLayout. Back presses go to popFragment. It either
 * cancels a records selection, closes the activity at the root, or shows the previous entry and
 * drops the top. clearStackFragment resets the stack to its first entry.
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
import io.radiobox.fragment.BrowseFragment;
import io.radiobox.fragment.RecordsFragment;

import java.util.ArrayList;
import java.util.List;

public class BrowseRootFragment extends TabFragment {

    FrameLayout container;
    List<Fragment> stackFragment = new ArrayList<>();
    boolean created = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inner FrameLayout is built only before the stack is seeded, so later view
        // recreations reattach the same instance.
        if (!created) {
            this.container = new FrameLayout(getActivity());
        }

        FrameLayout fRoot = (FrameLayout) inflater.inflate(R.layout.fragment_browse, container, false);

        // A view can have only one parent, and addView throws if the reused container is still
        // attached to the previous root.
        if (this.container.getParent() != null)
            ((FrameLayout)this.container.getParent()).removeView(this.container);

        fRoot.addView(this.container);
        return fRoot;
    }

    @Override
    public void addFragment(Fragment fragment) {
        stackFragment.add(fragment);
        FragmentManager fragmentManager = getChildFragmentManager();

        //Replace current fragment by this new one
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.browse_root_frame, fragment);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.commit();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without this guard a repeated onActivityCreated would push a second BrowseFragment on
        // top of the existing stack.
        if (!created){
            BrowseFragment browseFragment = new BrowseFragment(getActivity());
            addFragment(browseFragment);
            created = true;
        }
    }

    @Override
    public void onBackPressed() {
        popFragment();
    }

    @Override
    public void clearStackFragment() {
        Fragment fragment = null;
        // Keeps the first entry, empties the list and re-adds that entry, so the stack ends with
        // exactly one element and that root is shown again.
        if(stackFragment!= null || stackFragment.size()>1){
            fragment = stackFragment.get(0);
        }
        if(fragment!=null){
            stackFragment.clear();
            addFragment(fragment);
        }
    }

    public void popFragment(){
        // While the current RecordsFragment has a selection active, back cancels the selection and
        // leaves the stack untouched.
        if(((MainActivity) getActivity()).getCurrentFragment() instanceof RecordsFragment
                && ((RecordsFragment) ((MainActivity) getActivity()).getCurrentFragment()).getSelection()){
            ((RecordsFragment) ((MainActivity) getActivity()).getCurrentFragment()).cancelSelectionProcess();
        }else{
            // With only the root left, back closes the activity instead of popping.
            if(stackFragment.size() == 1){
                ((MainActivity)getActivity()).close();
            }else{
                //Get Fragment Manager
                FragmentManager fragmentManager = getChildFragmentManager();

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Shows the entry below the top. For a stack of size 3, this is index 1, and index
                // 2 is then removed.
                fragmentTransaction.replace(R.id.browse_root_frame, stackFragment.get(stackFragment.size()-2));
                fragmentTransaction.commit();

                // The list is trimmed only after the replace is committed, so its last element
                // matches the fragment being shown.
                stackFragment.remove(stackFragment.size()-1);
            }
        }



    }
}
