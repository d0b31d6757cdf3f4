/*
 * Builds the About screen entirely from code-made views: a white column of five tappable rows
 * (rate, contact, share, privacy policy, version) under a back-and-title action bar. Screen
 * metrics are read once in the constructor, and every size below is derived from them.
 * onCreateView returns a fresh root wrapping one long-lived container. onActivityCreated then
 * either builds the rows through render on first use, or only resizes the container on later
 * passes, using the created flag to tell which. Row taps either launch intents or push another
 * fragment through the hosting MainActivity.
 */
package io.radiobox.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import io.radiobox.R;
import io.radiobox.activity.MainActivity;
import io.radiobox.session.Session;
import io.radiobox.utils.Utils;
import io.radiobox.views.ActionBar;

public class AboutFragment extends Fragment implements IActionBar {
    MainActivity activity;
    Session session;
    /**
     * Set to true at the end of render and never cleared, so rows are built at most once per
     * fragment instance even when the view hierarchy is recreated.
     */
    boolean created = false;
    FrameLayout container;
    FrameLayout voteFrame, contactUsFrame, shareFrame, securetyFrame, versionFrame;
    int width, height, action_height, tab_height, sb, frame_height, logo_size;
    int element_size;
    Typeface mediumfont;

    /**
     * The context must be a MainActivity, or the cast throws ClassCastException. Status bar height
     * is removed from the screen height so that all later sizes refer to the usable area.
     */
    public AboutFragment(Context context) {
        activity = (MainActivity) context;
        sb = Utils.getStatusBarHeight(activity);
        width = Utils.getWidthPixels(activity);
        height = Utils.getHeightPixels(activity) - sb;
        action_height = (int) Utils.getActionHeight(activity);
        tab_height = (int) Utils.getTabHeight(activity);
        // The area between action bar and tab bar is split into nine row slots with integer
        // division. For example, height 1860, action 150 and tab 150 give 1560 / 9 = 173 px per
        // row.
        element_size = (height - action_height - tab_height) / 9;
        // Scaled against a 1080 px reference width, like every other `x * n / 1080` term here: on
        // a 720 px screen this gives 80 px.
        logo_size = (width * 120) / 1080;
        mediumfont = Utils.getMediumFont(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup cont, Bundle savedInstanceState) {
        Utils.hideKeyboard(activity);
        // The container is created only on the first pass and reused afterwards, so rows built by
        // render survive view recreation.
        if (!created)
            container = new FrameLayout(getActivity());
        FrameLayout fRoot = new FrameLayout(getActivity());
        // A view may have only one parent, so the reused container is detached from the previous
        // root before being added to the new one; otherwise addView throws IllegalStateException.
        if (container.getParent() != null)
            ((FrameLayout) container.getParent()).removeView(container);
        fRoot.addView(container);
        return fRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        renderActionBar(activity.getActionBr());
        activity.setTabBarVisibility(true);//show tabbar
        activity.setPlayBarVisiblity(true);//show playbar
        activity.setCurrentFragment(this);

        // The play bar, when shown, takes space at the bottom, so its height is subtracted as
        // well. This value drives both the first layout and later resizes.
        if (activity.getPlayBar().isVisible()) {
            frame_height = height - (action_height + tab_height + Utils.getPlayBarHeight(activity));
        } else {
            frame_height = height - (action_height + tab_height);
        }
        // On later passes only the height is updated, because the play bar may have appeared or
        // disappeared since the rows were built.
        if (created) {
            //change height
            Utils.setViewHeight(container, frame_height);
        } else {
            FrameLayout.LayoutParams cp = new FrameLayout.LayoutParams(width, frame_height);
            // Offsets the content below the action bar, which occupies the top action_height
            // pixels of the same area.
            cp.topMargin = action_height;
            container.setBackgroundColor(Color.WHITE);
            container.setLayoutParams(cp);
            render();
        }
    }

    public void render() {
        //Vote Frame
        voteFrame = createElementFrame(getResources().getString(R.string.RATE_ON_GOOGLE_PLAY), 0);
        voteFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Targets an installed store app through its scheme. If no activity handles it,
                // ActivityNotFoundException is caught and the same package id is opened as a web
                // page instead.
                Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                // Open the store in its own task without keeping it in history
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                        | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="
                                    + activity.getPackageName())));
                }
            }
        });
        //Contact Us Frame
        contactUsFrame = createElementFrame(getResources().getString(R.string.CONTACT_US), element_size);
        contactUsFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_SENDTO with a mailto URI limits the chooser to email apps. The subject is
                // pre-filled from a string resource.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "support@mail.example", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.APP_SUPPORT));
                startActivity(Intent.createChooser(emailIntent, null));
            }
        });
        //Share Frame
        shareFrame = createElementFrame(getResources().getString(R.string.SHARE), element_size * 2);
        shareFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, " RadioBox");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.RECOMMEND) + "\nhttps://smarturl.it/radiobox");
                    startActivity(Intent.createChooser(shareIntent, "Radiobox" + getResources().getString(R.string.SHARE)));
                } catch (Exception e) {

                    e.toString();
                }
            }
        });
        //Securety Frame
        securetyFrame = createElementFrame(getResources().getString(R.string.CONFIDENTIALITY_AGREEMENT), element_size * 3);
        securetyFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the privacy text as a new fragment through the activity, which owns
                // fragment navigation.
                PrivacyPolicyFragment privacyPolicyFragment = new PrivacyPolicyFragment(activity);
                activity.addFragment(privacyPolicyFragment);
            }
        });
        //Version Frame
        versionFrame = createElementFrame(getResources().getString(R.string.VERSION), element_size * 4);
        versionFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        container.addView(voteFrame);
        container.addView(contactUsFrame);
        container.addView(shareFrame);
        container.addView(securetyFrame);
        container.addView(versionFrame);

        // Marks construction complete, so the next onActivityCreated only resizes the container.
        created = true;
    }

    /**
     * Returns one full-width row of height element_size at the given top offset: a left title plus
     * either an arrow or, for the version row, the installed version name on the right.
     */
    public FrameLayout createElementFrame(String title, int top_margin) {
        FrameLayout.LayoutParams mfp = new FrameLayout.LayoutParams(width, element_size);
        mfp.topMargin = top_margin;
        FrameLayout mainFrame = new FrameLayout(activity);
        mainFrame.setLayoutParams(mfp);
        mainFrame.setBackgroundColor(Color.WHITE);

        // Leaves 167/1080 of the width free on the right for the arrow or version text. At 1080 px
        // the title is 913 px wide and starts 48 px in.
        FrameLayout.LayoutParams tp = new FrameLayout.LayoutParams(width - (width * 167) / 1080, element_size);
        tp.gravity = Gravity.CENTER_VERTICAL;
        tp.leftMargin = (width * 48) / 1080;
        TextView titleTv = new TextView(activity);
        titleTv.setLayoutParams(tp);
        titleTv.setGravity(Gravity.CENTER_VERTICAL);
        titleTv.setText(title);
        // Equals the unit size times 0.3. The action bar title uses a larger factor below.
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Utils.getUnitSize(activity) * 5f / 8f) * 0.48f);
        titleTv.setTextColor(Color.BLACK);
        mainFrame.addView(titleTv);

        // The version row is identified by comparing its title with the VERSION resource string.
        // Any other title gets the arrow, so renaming that resource changes which branch runs.
        if (!title.equals(getResources().getString(R.string.VERSION))) {
            // The arrow is a 27/1080-width square, 70/1080 from the right edge; at 1080 px that is
            // 27 px, 70 px in.
            FrameLayout.LayoutParams rap = new FrameLayout.LayoutParams((width * 27) / 1080, (width * 27) / 1080);
            rap.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            rap.rightMargin = (width * 70) / 1080;
            ImageView rightArrow = new ImageView(activity);
            rightArrow.setBackgroundResource(R.drawable.right_arrow);
            rightArrow.setLayoutParams(rap);
            mainFrame.addView(rightArrow);
        } else {
            // Sized to the 167/1080 strip that the title leaves free, so title and version share
            // the row without overlap.
            FrameLayout.LayoutParams vtp = new FrameLayout.LayoutParams((width * 167) / 1080, element_size);
            vtp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            vtp.rightMargin = (width * 10) / 1080;
            TextView versionText = new TextView(activity);
            versionText.setLayoutParams(vtp);
            versionText.setGravity(Gravity.CENTER);
            versionText.setTextColor(Color.rgb(199, 199, 204));
            // If the package lookup throws NameNotFoundException, the trace is printed and the
            // version text stays empty.
            try {
                PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                String version = pInfo.versionName;
                versionText.setText(version);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            versionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Utils.getUnitSize(activity) * 5f / 8f) * 0.48f);
            mainFrame.addView(versionText);
        }

        return mainFrame;
    }

    //Action Bar
    @Override
    public void renderActionBar(ActionBar actionBar) {
        // Rebuilds the activity's action bar from scratch, because it is shared and other screens
        // fill it with their own views. The layout is a back icon on the left, the ABOUT title
        // after it, and a thin divider along the bottom.
        FrameLayout actionContainer = actionBar;
        actionContainer.removeAllViews();
        actionContainer.setBackgroundColor(Color.WHITE);
        //Back
        FrameLayout.LayoutParams bip = new FrameLayout.LayoutParams(action_height, action_height);
        bip.gravity = Gravity.CENTER_VERTICAL;
        ImageView backIcon = new ImageView(activity);
        backIcon.setLayoutParams(bip);
        backIcon.setImageResource(R.drawable.back_icon);
        // A third of the square is padding on every side. For action_height 150, 50 px padding
        // leaves a 50 px icon.
        backIcon.setPadding(action_height / 3, action_height / 3, action_height / 3, action_height / 3);
        backIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the activity, so the back icon behaves like the system back key.
                activity.onBackPressed();
            }
        });
        actionContainer.addView(backIcon);
        //Title
        FrameLayout.LayoutParams tp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        tp.gravity = Gravity.CENTER_VERTICAL;
        // Places the title just past the back icon, using Utils.getRight on that icon.
        tp.leftMargin = Utils.getRight(backIcon);
        TextView titleText = new TextView(activity);
        titleText.setLayoutParams(tp);
        titleText.setText(getResources().getString(R.string.ABOUT));
        titleText.setTypeface(mediumfont);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((Utils.getUnitSize(activity) * 6f / 8f) * 0.53f));
        titleText.setTextColor(Color.BLACK);
        actionContainer.addView(titleText);
        //Line
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, (height * 5) / 1920);
        lp.gravity = Gravity.BOTTOM;
        ImageView line = new ImageView(activity);
        line.setLayoutParams(lp);
        line.setBackgroundColor(Color.rgb(238, 238, 238));
        actionContainer.addView(line);
    }
}
