/*
 * Builds a full-width white panel for an empty screen: a square picture, then a title, then a
 * smaller info text, stacked down the middle. The picture is picked by name from the drawables,
 * and the texts come from the constructor. All sizes are scaled from the screen size, less the
 * status bar and the action bar.
 */
package io.radiobox.views;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import io.radiobox.activity.MainActivity;
import io.radiobox.utils.Utils;

public class EmptyView extends FrameLayout {

    MainActivity activity;
    int width;
    int height;
    int sb;
    int actionHeight;
    ImageView screenImage;
    FrameLayout container;
    TextView titleTv;
    TextView infoTv;
    String titleText;
    String infoText;
    String imageName;

    public EmptyView(Context context, String titleText, String infoText, String imageName) {
        super(context);
        this.activity = (MainActivity) context;
        this.sb = Utils.getStatusBarHeight(activity);
        this.width = Utils.getWidthPixels(activity);
        // The status bar is removed here, so every later vertical ratio is scaled to the usable
        // height.
        this.height = Utils.getHeightPixels(activity) - sb;
        this.titleText = titleText;
        this.infoText = infoText;
        this.imageName = imageName;
        actionHeight = (int) Utils.getActionHeight(activity);
        render();
    }

    public void render() {
        // Fills the space below the action bar.
        FrameLayout.LayoutParams cp = new FrameLayout.LayoutParams(width, height - actionHeight);
        container = new FrameLayout(activity);
        container.setLayoutParams(cp);
        container.setBackgroundColor(Color.WHITE);

        // A square that is 650/1080 of the width, 650 px on a 1080 wide screen and 433 px on a 720
        // wide one.
        FrameLayout.LayoutParams sip = new FrameLayout.LayoutParams(width * 650 / 1080, width * 650 / 1080);
        sip.topMargin = height * 125 / 1920;
        sip.gravity = Gravity.CENTER_HORIZONTAL;
        screenImage = new ImageView(activity);
        screenImage.setLayoutParams(sip);
        // The drawable is looked up at run time by the name "empty_" plus imageName, so a caller
        // passes only the suffix.
        screenImage.setImageResource(activity.getResources().getIdentifier("empty_" + imageName, "drawable", activity.getPackageName()));
        container.addView(screenImage);


        FrameLayout.LayoutParams ttp = new FrameLayout.LayoutParams(width * 800 / 1080, height * 160 / 1920);
        // The top margin is built from Utils.getBottom on the picture plus a gap of 80 px per 1920
        // px of height.
        ttp.topMargin = Utils.getBottom(screenImage) + height * 80 / 1920;
        ttp.gravity = Gravity.CENTER_HORIZONTAL;
        titleTv = new TextView(activity);
        titleTv.setLayoutParams(ttp);
        titleTv.setGravity(Gravity.CENTER);
        titleTv.setTextColor(Color.rgb(94, 94, 94));
        // This size is in raw pixels.
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getUnitSize(activity) * 5 / 8 * 0.65f);
        titleTv.setText(titleText);
        container.addView(titleTv);

        FrameLayout.LayoutParams itp = new FrameLayout.LayoutParams(width * 800 / 1080, ViewGroup.LayoutParams.WRAP_CONTENT);
        itp.gravity = Gravity.CENTER_HORIZONTAL;
        // Placed in the same way below the title, with a smaller gap of 50 px per 1920 px.
        itp.topMargin = Utils.getBottom(titleTv) + height * 50 / 1920;
        infoTv = new TextView(activity);
        infoTv.setLayoutParams(itp);
        infoTv.setGravity(Gravity.CENTER);
        infoTv.setText(infoText);
        infoTv.setTextColor(Color.rgb(155, 155, 155));
        infoTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getUnitSize(activity) * 5 / 8 * 0.48f);
        container.addView(infoTv);
        addView(container);
    }


}
