/*
 * Wraps a prebuilt content view in a fragment that keeps one container for as long as the fragment
 * lives. The constructor caches screen metrics from the host MainActivity. onCreateView returns a
 * fresh root that holds the kept container. onActivityCreated redraws the action bar and sets tab
 * bar visibility each time, and on the first pass only it sizes the container and adds the content
 * view.
 */
package io.radiobox.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.radiobox.activity.MainActivity;
import io.radiobox.utils.Utils;
import io.radiobox.views.ActionBar;

public class DefaultFragment  extends Fragment{
    boolean created = false;
    boolean isVisibleTabBar = false;
    FrameLayout container;
    View view;
    MainActivity activity;
    ActionBar actionBar;
    int width, height, statusBarHeight;
    float unit, tabHeight, actionHeight;

    /**
     * The context must be a MainActivity, or this cast throws ClassCastException.
     */
    public DefaultFragment(Context context, View view, boolean isVisibleTabBar) {
        this.view = view;
        activity = (MainActivity) context;
        width = Utils.getWidthPixels(activity);
        height = Utils.getHeightPixels(activity);
        statusBarHeight = Utils.getStatusBarHeight(activity);
        tabHeight = Utils.getTabHeight(activity);
        actionHeight = Utils.getActionHeight(activity);
        this.isVisibleTabBar = isVisibleTabBar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Utils.hideKeyboard(activity);
        // The container is built once and reused, so the content view and its state survive when
        // the fragment's view is recreated.
        if (!created)
            this.container = new FrameLayout(getActivity());
        FrameLayout fRoot = new FrameLayout(getActivity());

        // When the view is recreated, the container is still inside the previous root; a view can
        // have only one parent, so it is detached first or addView would throw.
        if (this.container.getParent() != null)
            ((FrameLayout)this.container.getParent()).removeView(this.container);

        fRoot.addView(this.container);
        return fRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((IActionBar) this.view).renderActionBar(activity.getActionBr());
        activity.visibleTabBar(isVisibleTabBar);
        if (!created) {
            FrameLayout.LayoutParams cp = new FrameLayout.LayoutParams(width, height - statusBarHeight);
            container.setLayoutParams(cp);
            container.addView(this.view);
            created = true;
        }
    }

    public ActionBar getActionBar() {
        return actionBar;
    }

    public View getCurrentView() {
        return view;
    }

}
