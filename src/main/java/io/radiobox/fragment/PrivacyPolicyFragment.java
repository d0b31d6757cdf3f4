/*
 * Shows a web page in a white container below the host activity's action bar and replaces that
 * bar's contents with a back button, a title and a thin divider. The constructor caches the
 * screen, action bar and tab bar sizes. onActivityCreated redraws the action bar, shows the tab
 * and play bars, registers this fragment as current and computes the container height. Only after
 * that does render run, and only on the first pass. As in onCreateView, the container is built
 * once and reattached to a new root on each view creation.
 */
package io.radiobox.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import io.radiobox.R;
import io.radiobox.activity.MainActivity;
import io.radiobox.utils.Utils;
import io.radiobox.views.ActionBar;

public class PrivacyPolicyFragment extends Fragment implements IActionBar {

    MainActivity activity;
    int sb, width, height, frameHeight, actionHeight, tabHeight;
    FrameLayout container;
    boolean created = false;
    Typeface mediumfont;

    /**
     * The context is cast to MainActivity, so any other context throws ClassCastException.
     */
    public PrivacyPolicyFragment(Context context) {
        this.activity = (MainActivity) context;
        this.sb = Utils.getStatusBarHeight(activity);
        this.width = Utils.getWidthPixels(activity);
        this.height = Utils.getHeightPixels(activity) - sb;
        this.actionHeight = (int) Utils.getActionHeight(activity);
        this.tabHeight = (int) Utils.getTabHeight(activity);
        mediumfont = Utils.getMediumFont(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup cont, Bundle savedInstanceState) {
        Utils.hideKeyboard(activity);
        if (!created)
            container = new FrameLayout(getActivity());
        FrameLayout fRoot = new FrameLayout(getActivity());
        if (container.getParent() != null) {
            FrameLayout parent = (FrameLayout) container.getParent();
            parent.removeView(container);
        }
        fRoot.addView(container);
        return fRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The action bar is rebuilt every time, unlike the page body, which is rendered once.
        renderActionBar(activity.getActionBr());
        activity.setTabBarVisibility(true);
        activity.setPlayBarVisiblity(true);
        activity.setCurrentFragment(this);
        // The play bar height is subtracted only when the play bar is visible. For example, height
        // 1776, action 150, tab 150 and play 170 give 1306, or 1476 without the play bar. render
        // applies only the value computed on its first call.
        if (activity.getPlayBar().isVisible()) {
            frameHeight = height - (actionHeight + tabHeight + Utils.getPlayBarHeight(activity));
        } else {
            frameHeight = height - (actionHeight + tabHeight);
        }

        if (!created) {
            render();
            created = true;
        }
    }

    public void render() {
        FrameLayout.LayoutParams cp = new FrameLayout.LayoutParams(width, frameHeight);
        // Offsetting by actionHeight keeps the page from sitting under the action bar.
        cp.topMargin = actionHeight;
        container.setLayoutParams(cp);
        container.setBackgroundColor(Color.WHITE);

        FrameLayout.LayoutParams wvp = new FrameLayout.LayoutParams(width, frameHeight);
        WebView webView = new WebView(activity);
        webView.setLayoutParams(wvp);
        // Routes link clicks through MyBrowser so that they load inside this WebView.
        webView.setWebViewClient(new MyBrowser());
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl("http://www.app-site.example/privacy/");
        container.addView(webView);
    }

    @Override
    public void renderActionBar(ActionBar actionContainer) {

        // Clears whatever the previously shown fragment put in the shared action bar.
        actionContainer.removeAllViews();
        actionContainer.setBackgroundColor(Color.WHITE);
        int iconSize = (int) Utils.getUnitSize(activity) / 2;

        FrameLayout.LayoutParams bip = new FrameLayout.LayoutParams(actionHeight, actionHeight);
        bip.gravity = Gravity.CENTER_VERTICAL;
        ImageButton backIcon = new ImageButton(activity);
        backIcon.setLayoutParams(bip);
        backIcon.setBackgroundColor(Color.WHITE);
        backIcon.setImageResource(R.drawable.back_icon);
        // A third of actionHeight is taken from each side, so a 150 px bar leaves a 50x50 icon.
        backIcon.setPadding(actionHeight / 3, actionHeight / 3, actionHeight / 3, actionHeight / 3);
        backIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        actionContainer.addView(backIcon);

        // The title width leaves room for four icon sizes and starts at the position
        // Utils.getRight(backIcon) returns.
        FrameLayout.LayoutParams tvp = new FrameLayout.LayoutParams(width - (4 * iconSize), iconSize);
        tvp.gravity = Gravity.CENTER_VERTICAL;
        tvp.leftMargin = Utils.getRight(backIcon);
        TextView title = new TextView(activity);
        title.setLayoutParams(tvp);
        title.setText(getResources().getString(R.string.CONFIDENTIALITY_AGREEMENT));
        title.setTextColor(Color.BLACK);
        title.setTypeface(mediumfont);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Utils.getUnitSize(activity) * 6 / 8) * 0.53f);
        actionContainer.addView(title);

        // The divider is 3/1334 of the height, which is 3 px for a height of 1776 after
        // truncation.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height * 3 / 1334);
        lp.gravity = Gravity.BOTTOM;
        ImageView line = new ImageView(activity);
        line.setLayoutParams(lp);
        line.setBackgroundColor(Color.rgb(238, 238, 238));
        actionContainer.addView(line);
    }

    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps navigation in this view rather than
            // handing the link to another app.
            view.loadUrl(url);
            return true;
        }
    }
}
