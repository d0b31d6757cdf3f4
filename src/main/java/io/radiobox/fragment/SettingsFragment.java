/*
 * Builds a settings screen in code rather than from a layout file: a white container holding four
 * stacked rows for cellular data, data flow quality, theme and about, plus a rebuilt action bar
 * with a back button and title. The constructor derives every pixel size from the screen once.
 * onCreateView returns a fresh root wrapping the same container each time. onActivityCreated fills
 * that container only on the first pass and afterwards only resizes it. Row state is read from and
 * written to the Session store, and setSwitch keeps the switch icon in step with the stored
 * cellularData flag.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import io.radiobox.R;
import io.radiobox.activity.MainActivity;
import io.radiobox.session.Session;
import io.radiobox.utils.Utils;
import io.radiobox.views.ActionBar;

public class SettingsFragment extends Fragment implements IActionBar {

    /**
     * Pixel sizes computed in the constructor; height already excludes the status bar, while
     * frameHeight is recomputed on every onActivityCreated because it depends on whether the play
     * bar shows.
     */
    int statusBarHeight, actionHeight, tabHeight, frameHeight,height, width;
    int elementHeight, elementTextWidth, logoSize;
    FrameLayout container;
    /**
     * Set after the first render so later onActivityCreated calls only resize the existing
     * container instead of adding a second set of rows to it.
     */
    boolean created = false;
    MainActivity activity;
    Session session;
    Typeface mediumfont;
    FrameLayout aboutFrame, chooseCountryFrame, themaFrame, cellularDataFrame, dataFlowQualityFrame;
    ImageView aboutIv, chooseCountryIv, cellularSwitchIv, suspandSwitchIv, hideSwitchIv, themaIv, dataFlowQualityIv;
    TextView dataFlowQualityTv, themaTv;

    /**
     * Requires a MainActivity as context, or the cast throws; sizes scale from a 1080-pixel-wide
     * design, e.g. on a 720-pixel screen elementTextWidth is 720*660/1080 = 440 and logoSize is
     * 80.
     */
    public SettingsFragment(Context context) {
        this.activity = (MainActivity) context;
        this.statusBarHeight = Utils.getStatusBarHeight(this.activity);
        this.width = Utils.getWidthPixels(this.activity);
        this.height = Utils.getHeightPixels(this.activity) - statusBarHeight;
        this.actionHeight = (int)Utils.getActionHeight(this.activity);
        this.tabHeight = (int)Utils.getTabHeight(this.activity);
        // The space between action bar and tab bar is split into nine equal rows by integer
        // division, e.g. height 1848, action 168 and tab 168 give (1848-336)/9 = 168 pixels per
        // row, though render builds only four rows.
        this.elementHeight = (this.height - this.actionHeight - this.tabHeight)/9;
        this.elementTextWidth = this.width * 660 / 1080;
        this.logoSize = this.width * 120/ 1080;
        this.session = Session.getSession(activity);
        this.mediumfont = Utils.getMediumFont(this.activity);
    }

    /**
     * The container outlives the views the framework asks for: it is created only before the first
     * render, and each call wraps it in a new root frame so the rows built earlier are reused
     * rather than rebuilt.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup Cont, Bundle savedInstanceState)
    {
        //hide keyboard
        Utils.hideKeyboard(this.activity);
        //create root frame
        if (!created)
        {
            this.container = new FrameLayout(getActivity());
        }
        FrameLayout fRoot = new FrameLayout(getActivity());
        // A view can have only one parent and addView throws if it already has one, so the
        // container is detached from the previous root first; the cast holds because the only
        // parent it is ever given is a FrameLayout root made here.
        if (this.container.getParent( ) != null)
        {
            ((FrameLayout) this.container.getParent( )).removeView(this.container);
        }
        fRoot.addView(this.container);
        return fRoot;
    }

    /**
     * Runs after onCreateView on each view creation; it claims the shared action bar, shows the
     * tab and play bars and marks this fragment as current before sizing the content.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        this.renderActionBar(this.activity.getActionBr());
        this.activity.setTabBarVisibility(true);
        this.activity.setPlayBarVisiblity(true);
        this.activity.setCurrentFragment(this);
        // frameHeight leaves room for the play bar when it is visible; it has to be set here
        // before render, which uses it for the container's layout params.
        if(this.activity.getPlayBar().isVisible())
        {
            //*******get frame height for existed play bar***
            this.frameHeight =  this.height - (this.actionHeight + this.tabHeight +  Utils.getPlayBarHeight(this.activity));
        }
        else
        {
            //*******get frame height for not existed play bar***
            this.frameHeight =  this.height - (this.actionHeight + this.tabHeight);
        }
        //**render main container only for one time(for first time)**
        if (this.created)
        {
            // On later passes only the container height changes, so the rows follow the play bar's
            // current visibility without being rebuilt.
            Utils.setViewHeight(this.container, this.frameHeight);
        }
        else
        {
            //call render function
            this.render();
            this.created = true;
        }
    }

    /**
     * Builds the rows top to bottom; each row's topMargin comes from Utils.getBottom of the row
     * above, so the rows must be created in this order and each frame must already have its layout
     * params when the next one reads them.
     */
    public void render()
    {
        /*Main Container*/
        FrameLayout.LayoutParams cp = new FrameLayout.LayoutParams(this.width, this.frameHeight);
        // The container sits below the action bar, so its top margin equals the action bar height.
        cp.topMargin =  this.actionHeight;
        container.setLayoutParams(cp);
        container.setBackgroundColor(Color.WHITE);

        //**********First Begin**********
        //Cellular Data Frame-First element
        FrameLayout.LayoutParams cdfp = new FrameLayout.LayoutParams(this.width, this.elementHeight);
        this.cellularDataFrame = new FrameLayout(this.activity);
        cellularDataFrame.setLayoutParams(cdfp);
        //title of first element
        cellularDataFrame.addView(createTitleText(getResources().getString(R.string.CELLULAR_DATA)));
        //settings button for first element
        this.cellularSwitchIv = createSwitchIcon();
        // Toggles the stored cellularData flag and redraws the icon through setSwitch key 2; the
        // current state is read from the session, not from the icon.
        this.cellularSwitchIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if(session.getBoolean("cellularData"))
                {
                    //put preference as false
                    session.putBoolean("cellularData", false);
                    //change icon
                    setSwitch(2, false);
                }
                else
                {
                    //put preference as true
                    session.putBoolean("cellularData", true);
                    //change icon
                    setSwitch(2, true);
                }
            }
        });
        cellularDataFrame.addView(cellularSwitchIv);
        //add first element to main container
        this.container.addView(cellularDataFrame);
        //**********First End**********

        //**********Second Begin**********
        //Data Flow Quality - Second Element
        FrameLayout.LayoutParams dfqfp = new FrameLayout.LayoutParams(this.width, this.elementHeight);
        dfqfp.topMargin = Utils.getBottom(this.cellularDataFrame);
        this.dataFlowQualityFrame = new FrameLayout(this.activity);
        dataFlowQualityFrame.setLayoutParams(dfqfp);
        //title of second element
        dataFlowQualityFrame.addView(createTitleText(getResources().getString(R.string.DATA_FLOW_QUALITY)));
        //settings button for second element
        this.dataFlowQualityIv = createArrowIcon();
        dataFlowQualityFrame.addView(dataFlowQualityIv);
        //Text part Second element
        FrameLayout.LayoutParams tp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, this.elementHeight);
        // This same params object tp is also given to themaTv further down, so any change to it
        // moves both value labels.
        tp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        // The label is right-aligned and pushed in by the arrow icon's Utils.getLeft value plus a
        // 20/1080-width gap, e.g. 13 pixels on a 720-pixel screen.
        tp.rightMargin = Utils.getLeft(this.dataFlowQualityIv) + (this.width * 20/1080);
        dataFlowQualityTv = new TextView(this.activity);
        dataFlowQualityTv.setLayoutParams(tp);
        dataFlowQualityTv.setGravity(Gravity.CENTER_VERTICAL);
        // The label follows the stored dataFlow value: automatic, normal and high map to their own
        // strings, and any other value shows BEST.
        if(session.getString("dataFlow").equals("automatic"))
        {
            dataFlowQualityTv.setText(getResources().getString(R.string.AUTOMATIC));
        }else if(session.getString("dataFlow").equals("normal"))
        {
            dataFlowQualityTv.setText(getResources().getString(R.string.NORMAL));
        }else if(session.getString("dataFlow").equals("high"))
        {
            dataFlowQualityTv.setText(getResources().getString(R.string.HIGH));
        }else
        {
            dataFlowQualityTv.setText(getResources().getString(R.string.BEST));
        }
        dataFlowQualityTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Utils.getUnitSize(this.activity) * 5 / 8) * 0.48f);
        dataFlowQualityTv.setTextColor(Color.rgb(142,142,142));
        // Opens DataFlowQualityFragment on top of this screen, handing it the label view itself.
        dataFlowQualityTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                DataFlowQualityFragment dfqf = new DataFlowQualityFragment(activity, dataFlowQualityTv);
                activity.addFragment(dfqf);
            }
        });
        dataFlowQualityFrame.addView(dataFlowQualityTv);
        //add second element to main container
        this.container.addView(dataFlowQualityFrame);
        //**********Second End**********

        //**********Third Element Begin**********
        //Theme Frame-Third element
        FrameLayout.LayoutParams tfp = new FrameLayout.LayoutParams(this.width, this.elementHeight);
        tfp.topMargin = Utils.getBottom(this.dataFlowQualityFrame);
        this.themaFrame = new FrameLayout(this.activity);
        themaFrame.setLayoutParams(tfp);
        //title of third element
        themaFrame.addView(createTitleText(getResources().getString(R.string.THEME)));
        //settings button for third element
        this.themaIv = createArrowIcon();
        themaFrame.addView(themaIv);
        //Text part
        this.themaTv = new TextView(this.activity);
        themaTv.setLayoutParams(tp);
        themaTv.setGravity(Gravity.CENTER_VERTICAL);
        // The theme label is set from a fixed string resource rather than from the session.
        themaTv.setText(getResources().getString(R.string.WHITE));
        themaTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Utils.getUnitSize(this.activity) * 5 / 8) * 0.48f);
        themaTv.setTextColor(Color.rgb(142,142,142));
        themaTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                Utils.showDialogMessage(activity,
                        0, "", getResources().getString(R.string.MODULE_NOT_ACTİVE));
            }
        });
        themaFrame.addView(themaTv);
        //add third element to main container
        this.container.addView(themaFrame);
        //**********Third Element End**********

        //*************About*******************
        FrameLayout.LayoutParams afp = new FrameLayout.LayoutParams(this.width, this.elementHeight);
        afp.topMargin = Utils.getBottom(this.themaFrame);
        this.aboutFrame = new FrameLayout(this.activity);
        aboutFrame.setLayoutParams(afp);
        //title of about element
        this.aboutFrame.addView(createTitleText(getResources().getString(R.string.ABOUT)));
        //settings button for about element
        this.aboutIv = createArrowIcon();
        this.aboutFrame.addView(this.aboutIv);
        // Unlike the other rows, the whole about row takes the tap, not just its icon or label;
        // each tap pushes a new AboutFragment.
        this.aboutFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AboutFragment af = new AboutFragment(activity);
                activity.addFragment(af);
            }
        });
        //add about element to main container
        this.container.addView(this.aboutFrame);
        //*************about end***************
        setSwitch(2,this.session.getBoolean("cellularData"));
    }

    /**
     * Clears whatever the previous screen put in the shared action bar and rebuilds the back
     * button, title and bottom separator; iconSize is half the unit size and only sizes the title.
     */
    @Override
    public void renderActionBar(ActionBar ActionBr)
    {
        FrameLayout actionContainer = ActionBr;
        actionContainer.removeAllViews();
        //get icon size from the unit size
        int iconSize = (int) Utils.getUnitSize(this.activity) / 2;
        actionContainer.setBackgroundColor(Color.WHITE);

        //create back icon
        FrameLayout.LayoutParams bip = new FrameLayout.LayoutParams(this.actionHeight, this.actionHeight);
        bip.gravity = Gravity.CENTER_VERTICAL;
        ImageButton backIcon = new ImageButton(this.activity);
        backIcon.setLayoutParams(bip);
        backIcon.setBackgroundColor(Color.WHITE);
        backIcon.setImageResource(R.drawable.back_icon);
        // A third of the action height on each side leaves the image a third of the square, e.g.
        // 56 pixels inside a 168-pixel button.
        backIcon.setPadding(this.actionHeight/3, this.actionHeight/3, this.actionHeight/3, this.actionHeight/3);
        backIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                activity.onBackPressed();
            }
        });
        actionContainer.addView(backIcon);

        //title part of action bar
        FrameLayout.LayoutParams tvp = new FrameLayout.LayoutParams(this.width - (iconSize * 4), iconSize);
        tvp.gravity = Gravity.CENTER_VERTICAL;
        tvp.leftMargin = Utils.getRight(backIcon);
        TextView title = new TextView(this.activity);
        title.setLayoutParams(tvp);
        title.setText(getResources().getString(R.string.SETTINGS));
        title.setTextColor(Color.BLACK);
        title.setTypeface(this.mediumfont);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Utils.getUnitSize(this.activity) * 6 / 8) * 0.53f);
        actionContainer.addView(title);

        //create separator line at the bottom
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(this.width, (this.height*3)/1334);
        lp.gravity = Gravity.BOTTOM;
        ImageView line = new ImageView(this.activity);
        line.setLayoutParams(lp);
        line.setBackgroundColor(Color.rgb(238,238,238));
        actionContainer.addView(line);
    }

    /**
     * Makes a left-aligned row title, elementTextWidth wide and one row tall, inset by 50/1080 of
     * the screen width (50 pixels at width 1080).
     */
    public TextView createTitleText(String title)
    {
        FrameLayout.LayoutParams tp = new FrameLayout.LayoutParams(this.elementTextWidth, this.elementHeight);
        tp.gravity = Gravity.CENTER_VERTICAL;
        tp.leftMargin = this.width * 50/1080;
        TextView titleTv = new TextView(this.activity);
        titleTv.setLayoutParams(tp);
        titleTv.setGravity(Gravity.CENTER_VERTICAL);
        titleTv.setText(title);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Utils.getUnitSize(this.activity) * 5 / 8) * 0.48f);
        titleTv.setTextColor(Color.BLACK);
        return titleTv;
    }

    /**
     * The switch is 115/1080 of the width by 75/1920 of the height, right-aligned with a 70/1080
     * margin, and starts as switch_passive until setSwitch changes it.
     */
    public ImageView createSwitchIcon()
    {
        FrameLayout.LayoutParams sip  = new FrameLayout.LayoutParams((this.width * 115/1080), (this.height * 75/1920));
        sip.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        sip.rightMargin = this.width * 70/1080;
        ImageView switchIcon = new ImageView(this.activity);
        switchIcon.setImageResource(R.drawable.switch_passive);
        switchIcon.setLayoutParams(sip);
        return switchIcon;
    }

    /**
     * A square arrow of 27/1080 of the width, with the same 70/1080 right margin as the switch so
     * both kinds of row control line up.
     */
    public ImageView createArrowIcon()
    {
        FrameLayout.LayoutParams ap  = new FrameLayout.LayoutParams((this.width * 27/1080), (this.width * 27/1080));
        ap.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        ap.rightMargin = this.width * 70/1080;
        ImageView arrowIcon = new ImageView(this.activity);
        arrowIcon.setImageResource(R.drawable.right_arrow);
        arrowIcon.setLayoutParams(ap);
        return  arrowIcon;
    }
    /**
     * key picks the icon, 1, 2 or 3, and any other key does nothing; value is compared with
     * equals, so a null value throws NullPointerException, and the chosen ImageView must already
     * exist.
     */
    public void setSwitch(int key, Boolean value)
    {
        //switch Box
        switch (key)
        {
            case 1: //Block Suspand
                if(value.equals(true))
                {
                    this.suspandSwitchIv.setImageResource(R.drawable.switch_active);
                }
                else
                {
                    this.suspandSwitchIv.setImageResource(R.drawable.switch_passive);
                }
                break;
            case 2: //Cellular Data switch
                if(value.equals(true))
                {
                    this.cellularSwitchIv.setImageResource(R.drawable.switch_active);
                }
                else
                {
                    this.cellularSwitchIv.setImageResource(R.drawable.switch_passive);
                }
                break;
            case 3://Hide My Listen
                if(value.equals(true))
                {
                    this.hideSwitchIv.setImageResource(R.drawable.switch_active);
                }
                else
                {
                    this.hideSwitchIv.setImageResource(R.drawable.switch_passive);
                }
                break;

        }
    }
}
