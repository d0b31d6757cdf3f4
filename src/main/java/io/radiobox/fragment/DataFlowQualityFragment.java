/*
 * Shows four stream quality choices and keeps exactly one ticked, storing the choice in the
 * session under "dataFlow" and writing its label into a TextView supplied by the caller. render
 * builds the four rows stacked by top margin and restores the stored choice through putDataFlow.
 * putDataFlow is the only place that moves the tick: it adds a tick view as child 1 of the chosen
 * row and removes child 1 from the other three. The container is built once and reused, and its
 * height is adjusted on later activations depending on whether the play bar is shown.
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

public class DataFlowQualityFragment extends Fragment implements IActionBar {

    /**
     * Screen sizes are fixed at construction; frameHeight is recomputed on each activation from
     * the play bar state.
     */
    int width, height, statusBarHeight, tabHeight, actionHeight, elementHeight, frameHeight;
    FrameLayout container, automaticFrame, normalFrame, highFrame, bestFrame;
    boolean created = false;
    TextView dataFlowTv;
    MainActivity activity;
    Session session;
    Typeface mediumfont;

    /**
     * dataFlowTv belongs to the caller's screen; putDataFlow writes the label of the chosen
     * quality into it.
     */
    public DataFlowQualityFragment(Context context, TextView dataFlowTv) {
        this.dataFlowTv = dataFlowTv;
        this.activity = (MainActivity) context;
        this.statusBarHeight = Utils.getStatusBarHeight(activity);
        this.width = Utils.getWidthPixels(activity);
        this.height = Utils.getHeightPixels(activity) - statusBarHeight;
        this.tabHeight = (int) Utils.getTabHeight(activity);
        this.actionHeight = (int) Utils.getActionHeight(activity);
        // Each row is an eighth of the height left after a scaled 340/1920 share and the action
        // bar, so height 1920 with actionHeight 150 gives (1920-340-150)/8 = 178 px.
        this.elementHeight = (this.height - ((this.height * 340) / 1920) - actionHeight) / 8;
        this.session = Session.getSession(activity);
        this.mediumfont = Utils.getMediumFont(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Utils.hideKeyboard(activity);
        // The container is created once and kept, so the rows and their ticks survive when the
        // fragment view is recreated.
        if (!created)
            this.container = new FrameLayout(getActivity());
        FrameLayout fRoot = new FrameLayout(getActivity());
        // The kept container must leave its old root before being added to the new one, because a
        // view can have only one parent.
        if (this.container.getParent() != null)
            ((FrameLayout) this.container.getParent()).removeView(this.container);
        fRoot.addView(this.container);
        return fRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        renderActionBar(activity.getActionBr());
        activity.setTabBarVisibility(true);
        activity.setPlayBarVisiblity(true);
        activity.setCurrentFragment(this);
        // The usable height also drops the play bar height when the play bar is visible, so the
        // container does not extend under it.
        if (activity.getPlayBar().isVisible())
            this.frameHeight = height - (this.actionHeight + this.tabHeight + Utils.getPlayBarHeight(activity));
        else
            this.frameHeight = height - (this.actionHeight + this.tabHeight);
        // Later activations only resize the kept container; the first one sets its layout and
        // builds the rows.
        if (created)
            Utils.setViewHeight(container, this.frameHeight);
        else {
            FrameLayout.LayoutParams cp = new FrameLayout.LayoutParams(width, height - actionHeight - tabHeight);
            cp.topMargin = actionHeight;
            container.setLayoutParams(cp);
            container.setBackgroundColor(Color.WHITE);
            render();
            created = true;
        }
    }

    public void render() {
        // Rows are placed by top margin at 0, 1, 2 and 3 times elementHeight inside one
        // FrameLayout, so the offsets must match the row order.
        this.automaticFrame = createFrame(createTitleText("Otomatik(Önerilen)"), 0);
        this.automaticFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Child 0 is the title and child 1 is the tick, so a row without child 1 is
                // unselected; tapping the selected row does nothing.
                if (automaticFrame.getChildAt(1) == null)
                    putDataFlow("automatic");
            }
        });
        container.addView(automaticFrame);
        this.normalFrame = createFrame(createTitleText("Normal"), elementHeight);
        this.normalFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (normalFrame.getChildAt(1) == null)
                    putDataFlow("normal");
            }
        });
        container.addView(normalFrame);
        this.highFrame = createFrame(createTitleText("Yüksek"), elementHeight * 2);
        this.highFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (highFrame.getChildAt(1) == null)
                    putDataFlow("high");
            }
        });
        container.addView(highFrame);
        this.bestFrame = createFrame(createTitleText("En İyi"), elementHeight * 3);
        this.bestFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bestFrame.getChildAt(1) == null)
                    putDataFlow("best");
            }
        });
        container.addView(bestFrame);
        // Restores the stored choice; a value other than "automatic", "normal" or "high" takes the
        // last branch and selects best.
        putDataFlow(session.getString("dataFlow"));
    }

    private void putDataFlow(String dataFlow) {
        // Stores the choice in the session and updates the caller's label in the same step as the
        // tick, so the three never disagree.
        if (dataFlow.equals("automatic")) {
            // A new tick view is made each time, since one view cannot be added to two rows.
            automaticFrame.addView(getTickIcon());
            session.put("dataFlow", "automatic");
            normalFrame.removeView(normalFrame.getChildAt(1));
            highFrame.removeView(highFrame.getChildAt(1));
            bestFrame.removeView(bestFrame.getChildAt(1));
            dataFlowTv.setText(getResources().getString(R.string.AUTOMATIC));
        } else if (dataFlow.equals("normal")) {
            normalFrame.addView(getTickIcon());
            session.put("dataFlow", "normal");
            automaticFrame.removeView(automaticFrame.getChildAt(1));
            highFrame.removeView(highFrame.getChildAt(1));
            bestFrame.removeView(bestFrame.getChildAt(1));
            dataFlowTv.setText(getResources().getString(R.string.NORMAL));
        } else if (dataFlow.equals("high")) {
            highFrame.addView(getTickIcon());
            session.put("dataFlow", "high");
            automaticFrame.removeView(automaticFrame.getChildAt(1));
            normalFrame.removeView(normalFrame.getChildAt(1));
            bestFrame.removeView(bestFrame.getChildAt(1));
            dataFlowTv.setText(getResources().getString(R.string.HIGH));
        } else {
            bestFrame.addView(getTickIcon());
            session.put("dataFlow", "best");
            automaticFrame.removeView(automaticFrame.getChildAt(1));
            normalFrame.removeView(normalFrame.getChildAt(1));
            highFrame.removeView(highFrame.getChildAt(1));
            dataFlowTv.setText(getResources().getString(R.string.BEST));
        }
    }

    /**
     * Each row is full width and elementHeight tall with the title as child 0, which the child 1
     * test for the tick relies on.
     */
    public FrameLayout createFrame(TextView textView, int topMargin) {
        FrameLayout.LayoutParams dfp = new FrameLayout.LayoutParams(width, elementHeight);
        dfp.topMargin = topMargin;
        FrameLayout frameLayout = new FrameLayout(activity);
        frameLayout.setLayoutParams(dfp);
        frameLayout.addView(textView);
        return frameLayout;
    }

    public TextView createTitleText(String title) {
        FrameLayout.LayoutParams tp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, elementHeight);
        tp.gravity = Gravity.CENTER_VERTICAL;
        // The left margin scales against a 1080 px width, so width 1080 gives 50 px.
        tp.leftMargin = width * 50 / 1080;
        TextView titleTv = new TextView(activity);
        titleTv.setLayoutParams(tp);
        titleTv.setGravity(Gravity.CENTER_VERTICAL);
        titleTv.setText(title);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Utils.getUnitSize(activity) * 5 / 8) * 0.48f);
        titleTv.setTextColor(Color.BLACK);
        return titleTv;
    }

    /**
     * The tick is sized to actionHeight and centred vertically at the right edge with a 10/1080
     * scaled right margin.
     */
    public ImageView getTickIcon() {
        FrameLayout.LayoutParams tip = new FrameLayout.LayoutParams(actionHeight, actionHeight);
        tip.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        tip.rightMargin = width * 10 / 1080;
        ImageView tickIcon = new ImageView(activity);
        tickIcon.setImageResource(R.drawable.tick_icon);
        tickIcon.setLayoutParams(tip);
        tickIcon.setPadding(actionHeight / 3, actionHeight / 3, actionHeight / 3, actionHeight / 3);
        tickIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        return tickIcon;
    }

    @Override
    public void renderActionBar(ActionBar actionBar) {
        FrameLayout actionContainer = actionBar;
        // The shared action bar is cleared first so views from the previous fragment do not
        // remain.
        actionContainer.removeAllViews();
        actionContainer.setBackgroundColor(Color.WHITE);
        // Half a unit size; four of these are taken from the width for the title and its height is
        // the same value.
        int iconSize = (int) Utils.getUnitSize(activity) / 2;
        final FrameLayout.LayoutParams bip = new FrameLayout.LayoutParams(actionHeight, actionHeight);
        bip.gravity = Gravity.CENTER_VERTICAL;
        ImageButton backIcon = new ImageButton(activity);
        backIcon.setLayoutParams(bip);
        backIcon.setBackgroundColor(Color.WHITE);
        backIcon.setImageResource(R.drawable.back_icon);
        backIcon.setPadding(actionHeight / 3, actionHeight / 3, actionHeight / 3, actionHeight / 3);
        backIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });
        actionContainer.addView(backIcon);
        FrameLayout.LayoutParams tvp = new FrameLayout.LayoutParams(width - (iconSize * 4), iconSize);
        tvp.gravity = Gravity.CENTER_VERTICAL;
        tvp.leftMargin = Utils.getRight(backIcon);
        TextView title = new TextView(activity);
        title.setLayoutParams(tvp);
        title.setText(getResources().getString(R.string.DATA_FLOW_QUALITY));
        title.setTypeface(mediumfont);
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Utils.getUnitSize(activity) * 6 / 8) * 0.53f);
        actionContainer.addView(title);
        // The divider scales against a 1334 px reference, so height 1334 gives a 3 px line.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height * 3 / 1334);
        lp.gravity = Gravity.BOTTOM;
        ImageView line = new ImageView(activity);
        line.setLayoutParams(lp);
        line.setBackgroundColor(Color.rgb(238, 238, 238));
        actionContainer.addView(line);
    }

}
