/*
 * Builds one onboarding page entirely in code: a square screen image, a title, an info text and a
 * bottom strip with a page-dot indicator, all sized as fractions of the screen measured against a
 * 1080x1920 reference. The constructor captures the host activity and the screen size.
 * onCreateView returns a fresh root that wraps a container created only once, and
 * onActivityCreated fills that container through render on the first pass only. Page number 3
 * swaps the top skip label for a start label in the bottom strip, and both labels call the
 * activity's start.
 */
package io.radiobox.fragment;

import android.content.Context;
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
import android.widget.TextView;

import io.radiobox.R;
import io.radiobox.activity.OnBoardingActivity;
import io.radiobox.utils.Utils;

public class OnBoardingFragment extends Fragment {


    /**
     * Set after the first render. While it is false, onCreateView makes a new container and
     * onActivityCreated builds its children, so later view recreations reattach the same views
     * instead of adding duplicates.
     */
    boolean created = false;
    OnBoardingActivity activity;
    int sb, width, height, textColor, actionHeight, imageNumber, arrowWidth;
    FrameLayout container, leftFrame, rightFrame, bottomFrame;
    String titleText, infoText;
    TextView skipTv, startTv, titleTv, infoTv;
    ImageView screenImage;
    Typeface mediumfont;

    /**
     * The context is cast to OnBoardingActivity, so any other context throws ClassCastException.
     * The height excludes the status bar. arrowWidth uses integer division: a 720 px wide screen
     * gives 720*100/1080 = 66.
     */
    public OnBoardingFragment(Context context, int textColor, String titleText, String infoText, int imageNumber) {
        this.activity = (OnBoardingActivity) context;
        this.sb = Utils.getStatusBarHeight(activity);
        this.width = Utils.getWidthPixels(activity);
        this.height = Utils.getHeightPixels(activity) - sb;
        this.textColor = textColor;
        this.titleText = titleText;
        this.infoText = infoText;
        this.imageNumber = imageNumber;
        this.mediumfont = Utils.getMediumFont(activity);
        this.arrowWidth = width * 100/1080;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup cont, Bundle savedInstanceState) {
        if (!created)
            container = new FrameLayout(getActivity());
        FrameLayout fRoot = new FrameLayout(getActivity());
        // The container can still be attached to the root from an earlier onCreateView, and a view
        // may have only one parent, so it is detached first. The cast assumes that parent is a
        // FrameLayout.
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
        if (!created) {
            render();
            created = true;
        }
    }


    public void render() {
        actionHeight = (int) Utils.getActionHeight(activity);


        // The skip label appears on every page except 3, which gets the start label in the bottom
        // strip instead.
        if (imageNumber != 3) {
            FrameLayout.LayoutParams stp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            stp.gravity = Gravity.RIGHT;
            // With a 1776 px usable height this is 1776*90/1920 = 83 px after truncation.
            stp.topMargin = height * 90 / 1920;
            stp.rightMargin = width * 90/1080;
            skipTv = new TextView(activity);
            skipTv.setLayoutParams(stp);
            skipTv.setGravity(Gravity.CENTER);
            skipTv.setText(getResources().getString(R.string.SKIP));
            skipTv.setTypeface(mediumfont);
            skipTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Utils.getUnitSize(activity) * 5/8)*0.55f);
            skipTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.start();
                }
            });
            container.addView(skipTv);
        }

        // The image is square at 650/1080 of the width, which is 650 px on a 1080 px wide screen.
        FrameLayout.LayoutParams sip = new FrameLayout.LayoutParams(width * 650 / 1080, width * 650 / 1080);
        sip.topMargin = height * 215 / 1920;
        sip.gravity = Gravity.CENTER_HORIZONTAL;
        screenImage = new ImageView(activity);
        screenImage.setLayoutParams(sip);
        // The drawable is looked up by the name onboarding_ followed by the page number, so each
        // page needs a drawable with a matching name.
        screenImage.setImageResource(getResources().getIdentifier("onboarding_" + String.valueOf(imageNumber), "drawable", getContext().getPackageName()));
        container.addView(screenImage);

        FrameLayout.LayoutParams ttp = new FrameLayout.LayoutParams(width * 650/1080, height * 155/1920);
        // FrameLayout does not stack its children, so the title is pushed down by a top margin
        // taken from Utils.getBottom(screenImage) plus a gap of 110/1920 of the height.
        ttp.topMargin = Utils.getBottom(screenImage) + height * 110 / 1920;
        ttp.gravity = Gravity.CENTER_HORIZONTAL;
        titleTv = new TextView(activity);
        titleTv.setLayoutParams(ttp);
        titleTv.setGravity(Gravity.CENTER);
        titleTv.setTextColor(textColor);
        titleTv.setTypeface(mediumfont);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Utils.getUnitSize(activity) * 5/8)*0.95f);
        titleTv.setText(titleText);
        container.addView(titleTv);

        FrameLayout.LayoutParams itp = new FrameLayout.LayoutParams(width * 720 / 1080, height * 430 / 1920);
        itp.gravity = Gravity.CENTER_HORIZONTAL;
        // The info text is chained below the title in the same way.
        itp.topMargin = Utils.getBottom(titleTv) + height * 90/1920;
        infoTv = new TextView(activity);
        infoTv.setLayoutParams(itp);
        infoTv.setGravity(Gravity.CENTER);
        infoTv.setText(infoText);
        infoTv.setTypeface(mediumfont);
        infoTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Utils.getUnitSize(activity) * 5/8)*0.60f);
        container.addView(infoTv);

        //Bottom Frame
        FrameLayout.LayoutParams bfp = new FrameLayout.LayoutParams(width, height*80/1920);
        // The strip sits at the bottom edge, raised by 25/1920 of the height.
        bfp.gravity = Gravity.BOTTOM;
        bfp.bottomMargin = height * 25/1920;
        bottomFrame = new FrameLayout(activity);
        bottomFrame.setLayoutParams(bfp);
        FrameLayout.LayoutParams dip = new FrameLayout.LayoutParams(width * 168 / 1080, height * 24 / 1920);
        dip.gravity = Gravity.CENTER;
        ImageView dotIcon = new ImageView(activity);
        dotIcon.setLayoutParams(dip);
        // The dot drawable is chosen by page number in the same way as the screen image.
        dotIcon.setImageResource(getResources().getIdentifier("dot_" + String.valueOf(imageNumber), "drawable", getContext().getPackageName()));
        bottomFrame.addView(dotIcon);

        if (imageNumber == 3) {
            // The start label is a fifth of the screen width and is right-aligned inside the
            // bottom strip.
            FrameLayout.LayoutParams stp = new FrameLayout.LayoutParams(width / 5, height * 80 / 1920);
            stp.gravity = Gravity.RIGHT;
            stp.rightMargin = width * 60/1080;
            startTv = new TextView(activity);
            startTv.setLayoutParams(stp);
            startTv.setGravity(Gravity.CENTER);
            startTv.setText(getResources().getString(R.string.START));
            startTv.setTypeface(mediumfont);
            startTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Utils.getUnitSize(activity) * 5/8)*0.55f);
            startTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.start();
                }
            });
            bottomFrame.addView(startTv);
        }
        container.addView(bottomFrame);

    }
}
