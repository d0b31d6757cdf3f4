/*
 * Builds the Browse screen from code-made views: a scrollable column of navigation rows under an
 * action bar that has a settings icon, a title and a car-mode icon. The constructor captures
 * screen metrics once. onCreateView wraps one long-lived ScrollView in a fresh root.
 * onActivityCreated either calls render on the first pass, or only resizes it on later passes,
 * guarded by the created flag. Each row either pushes a new fragment through the hosting
 * MainActivity or, for sleep mode, hands off to the activity's play bar.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import io.radiobox.R;
import io.radiobox.activity.MainActivity;
import io.radiobox.session.Session;
import io.radiobox.utils.Utils;
import io.radiobox.views.ActionBar;

public class BrowseFragment extends Fragment implements IActionBar {
    MainActivity activity;
    Session session;
    /**
     * Set to true at the end of render, so later view recreations reuse the existing scroll
     * content instead of adding rows again.
     */
    boolean created = false;
    FrameLayout container, scrollFrame, recordFrame;
    FrameLayout lastPlayedFrame, popularFrame, myRecordsFrame, countryFrame, localFrame, sleepModeFrame, languageFrame;
    int width, height, action_height, tab_height, sb, frame_height, logo_size;
    int element_size;
    Typeface mediumfont;

    /**
     * The context must be a MainActivity, or the cast throws. All sizes come from screen metrics
     * with the status bar removed.
     */
    public BrowseFragment(Context context) {
        activity = (MainActivity) context;
        sb = Utils.getStatusBarHeight(activity);
        width = Utils.getWidthPixels(activity);
        height = Utils.getHeightPixels(activity) - sb;
        action_height = (int) Utils.getActionHeight(activity);
        tab_height = (int) Utils.getTabHeight(activity);
        // Nine row slots in the area between the bars, using integer division. For example, 1560
        // px of space gives 173 px rows.
        element_size = (height - action_height - tab_height) / 9;
        // Icon size is 140/1080 of the width, so 140 px on a 1080 px screen.
        logo_size = (width * 140) / 1080;
        mediumfont = Utils.getMediumFont(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup cont, Bundle savedInstanceState) {
        Utils.hideKeyboard(activity);
        if (!created) {
            // A ScrollView is a FrameLayout subclass, so it fits the FrameLayout field while
            // letting rows scroll when they exceed the visible height.
            container = new ScrollView(getActivity());
        }
        FrameLayout fRoot = new FrameLayout(getActivity());
        // The reused container must leave its previous root before it joins the new one, because a
        // view can have only one parent.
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
        activity.setPlayBarVisiblity(true);
        activity.setCurrentFragment(this);

        // Subtracts the play bar height when it is visible, so the scroll content fits between the
        // bars.
        if (activity.getPlayBar().isVisible()) {
            frame_height = height - (action_height + tab_height + Utils.getPlayBarHeight(activity));
        } else {
            frame_height = height - (action_height + tab_height);
        }
        if (created) {
            //change height
            Utils.setViewHeight(container, frame_height);
            // Keeps the content at least eight row heights tall, or the full visible height if
            // that is larger. With 173 px rows, a 1235 px frame is raised to 1384 px.
            scrollFrame.setMinimumHeight(frame_height > element_size * 8 ? frame_height : element_size * 8);
        } else {
            // The first build sizes the container without the play bar term and places it below
            // the action bar. Later passes resize it to frame_height.
            FrameLayout.LayoutParams cp = new FrameLayout.LayoutParams(width, height - (action_height + tab_height));
            cp.topMargin = action_height;
            container.setLayoutParams(cp);
            render();
        }
    }

    /**
     * Builds every row into one FrameLayout, which becomes the ScrollView's single child. Rows are
     * placed only by their top margins, in multiples of element_size.
     */
    public void render() {
        //Scroll Frame
        FrameLayout.LayoutParams sfp = new FrameLayout.LayoutParams(width, frame_height);
        scrollFrame = new FrameLayout(activity);
        scrollFrame.setLayoutParams(sfp);

        //Last Played Frame
        lastPlayedFrame = createElementFrame(R.drawable.clock_icon, getResources().getString(R.string.HISTORY), 0);
        lastPlayedFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LastPlayedChannelsFragment lastPlayedChannelsFragment = new LastPlayedChannelsFragment(activity);
                // Navigation is delegated to the activity's addFragment, which every row in this
                // screen uses.
                activity.addFragment(lastPlayedChannelsFragment);
            }
        });
        scrollFrame.addView(lastPlayedFrame);
        //Popular Frame
        popularFrame = createElementFrame(R.drawable.popular_icon, getResources().getString(R.string.POPULAR), element_size);
        popularFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopularRadiosFragment popularRadiosFragment = new PopularRadiosFragment(activity);
                activity.addFragment(popularRadiosFragment);
            }
        });
        scrollFrame.addView(popularFrame);
        //My Records Frame
        myRecordsFrame = createElementFrame(R.drawable.record_icon, getResources().getString(R.string.MY_RECORDS), element_size * 2);
        myRecordsFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecordsFragment recordsFragment = new RecordsFragment(activity);
                activity.addFragment(recordsFragment);
            }
        });
        scrollFrame.addView(myRecordsFrame);
        //Country Frame
        countryFrame = createElementFrame(R.drawable.earth_icon, getResources().getString(R.string.COUNTRY), element_size * 3);
        countryFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CountryListFragment countryListFragment = new CountryListFragment(activity);
                activity.addFragment(countryListFragment);
            }
        });
        scrollFrame.addView(countryFrame);
        //Local Frame
        localFrame = createElementFrame(R.drawable.local_icon, getResources().getString(R.string.LOCAL_RADIO), element_size * 4);
        localFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocalRadiosFragment lrf = new LocalRadiosFragment(activity);
                activity.addFragment(lrf);
            }
        });
        scrollFrame.addView(localFrame);
        //Sleep Mode Frame
        sleepModeFrame = createElementFrame(R.drawable.moon_icon, getResources().getString(R.string.SLEEP_MODE), element_size * 5);
        sleepModeFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sleep mode does not change screens. It asks the activity's play bar to open its
                // own sleep-mode UI.
                activity.getPlayBar().openSleepMode(activity);
            }
        });
        scrollFrame.addView(sleepModeFrame);
        // On the first build, the minimum is the larger of the visible height and the five rows
        // actually added. For example, with frame_height 1385 and 5 × 173 = 865, the minimum is
        // 1385.
        scrollFrame.setMinimumHeight(frame_height > element_size * 5 ? frame_height : element_size * 5);
        // Must follow all the addView calls above, so that the ScrollView receives the finished
        // content as its one child.
        container.addView(scrollFrame);
        created = true;
    }

    /**
     * Returns a full-width row of height element_size at the given top offset. It holds a left
     * icon, a title, a right arrow and a bottom divider that starts under the title.
     */
    public FrameLayout createElementFrame(int icon, String title, int top_margin) {
        FrameLayout.LayoutParams mfp = new FrameLayout.LayoutParams(width, element_size);
        mfp.topMargin = top_margin;
        FrameLayout mainFrame = new FrameLayout(activity);
        mainFrame.setLayoutParams(mfp);
        mainFrame.setBackgroundColor(Color.WHITE);

        FrameLayout.LayoutParams ip = new FrameLayout.LayoutParams(logo_size, logo_size);
        ip.gravity = Gravity.CENTER_VERTICAL;
        ImageView iconIv = new ImageView(activity);
        iconIv.setLayoutParams(ip);
        iconIv.setImageResource(icon);
        // Padding is a fifth of action_height on each side, inside the logo_size square. For
        // action_height 150 that is 30 px per side of a 140 px square.
        iconIv.setPadding(action_height / 5, action_height / 5, action_height / 5, action_height / 5);
        iconIv.setScaleType(ImageView.ScaleType.FIT_XY);
        mainFrame.addView(iconIv);

        // Reserves the icon width plus 167/1080 of the width for the arrow area. At 1080 px the
        // title is 1080 − 140 − 167 = 773 px wide.
        FrameLayout.LayoutParams tp = new FrameLayout.LayoutParams(width - logo_size - (width * 167) / 1080, element_size);
        tp.gravity = Gravity.CENTER_VERTICAL;
        // The title starts at action_height plus a 15/1080 gap, which is 165 px for action_height
        // 150 at 1080 px width.
        tp.leftMargin = action_height + (width * 15) / 1080;
        TextView titleTv = new TextView(activity);
        titleTv.setLayoutParams(tp);
        titleTv.setGravity(Gravity.CENTER_VERTICAL);
        titleTv.setText(title);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Utils.getUnitSize(activity) * 5f / 8f) * 0.48f);
        titleTv.setTextColor(Color.BLACK);
        mainFrame.addView(titleTv);

        FrameLayout.LayoutParams rap = new FrameLayout.LayoutParams((width * 27) / 1080, (width * 27) / 1080);
        rap.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        rap.rightMargin = (width * 70) / 1080;
        ImageView rightArrow = new ImageView(activity);
        rightArrow.setBackgroundResource(R.drawable.right_arrow);
        rightArrow.setLayoutParams(rap);
        mainFrame.addView(rightArrow);

        // The divider starts at the same left offset as the title, so it does not run under the
        // icon. At 1080 px with action_height 150 it is 790 px wide.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width - (logo_size + action_height), (height * 5) / 1920);
        lp.gravity = Gravity.BOTTOM;
        lp.leftMargin = action_height + (width * 15) / 1080;
        ImageView line = new ImageView(activity);
        line.setLayoutParams(lp);
        line.setBackgroundColor(Color.rgb(238, 238, 238));
        mainFrame.addView(line);

        return mainFrame;
    }

    //Action Bar
    @Override
    public void renderActionBar(ActionBar actionBar) {
        // Clears the shared activity action bar before adding this screen's views. Without this,
        // views from the previous screen would remain.
        FrameLayout actionContainer = actionBar;
        actionContainer.removeAllViews();
        actionContainer.setBackgroundColor(Color.WHITE);

        //Settings
        FrameLayout.LayoutParams bip = new FrameLayout.LayoutParams(action_height, action_height);
        ImageView settingsIv = new ImageView(activity);
        settingsIv.setLayoutParams(bip);
        settingsIv.setImageResource(R.drawable.settings_black_icon);
        settingsIv.setPadding(action_height / 3, action_height / 3, action_height / 3, action_height / 3);
        settingsIv.setScaleType(ImageView.ScaleType.FIT_XY);
        settingsIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Settings
                SettingsFragment sf = new SettingsFragment(activity);
                activity.addFragment(sf);
            }
        });
        actionContainer.addView(settingsIv);
        //Title
        FrameLayout.LayoutParams tp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        tp.gravity = Gravity.CENTER_VERTICAL;
        // Places the title just past the settings icon, found through Utils.getRight, plus an
        // extra 15/1080 of the width.
        tp.leftMargin = Utils.getRight(settingsIv) + (width * 15) / 1080;
        TextView titleText = new TextView(activity);
        titleText.setLayoutParams(tp);
        titleText.setText(getResources().getString(R.string.BROWSE));
        titleText.setTypeface(mediumfont);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((Utils.getUnitSize(activity) * 6f / 8f) * 0.53f));
        titleText.setTextColor(Color.BLACK);
        actionContainer.addView(titleText);

        //Car Mode
        FrameLayout.LayoutParams cip = new FrameLayout.LayoutParams(action_height, action_height);
        // Right gravity pins the car-mode icon to the far end of the bar, opposite the settings
        // icon.
        cip.gravity = Gravity.RIGHT;
        ImageView carModeIv = new ImageView(activity);
        carModeIv.setLayoutParams(cip);
        carModeIv.setImageResource(R.drawable.car_mode_icon);
        carModeIv.setPadding(action_height / 4, action_height / 4, action_height / 4, action_height / 4);
        carModeIv.setScaleType(ImageView.ScaleType.FIT_XY);
        carModeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Car mode opens only while the play bar is visible. Otherwise the tap does
                // nothing.
                if (activity.getPlayBar().isVisible()) {
                    //Car Mode
                    CarModeFragment carModeFragment = new CarModeFragment(activity);
                    activity.addFragment(carModeFragment);
                }
            }
        });
        actionContainer.addView(carModeIv);
        //Line
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, (height * 5) / 1920);
        lp.gravity = Gravity.BOTTOM;
        ImageView line = new ImageView(activity);
        line.setLayoutParams(lp);
        line.setBackgroundColor(Color.rgb(238, 238, 238));
        actionContainer.addView(line);
    }
}
