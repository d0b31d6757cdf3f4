/*
 * Builds a white top bar that holds a title, a search icon on the right and a thin divider along
 * its bottom edge, sized from the screen measurements returned by Utils. Tapping the icon lays a
 * search strip over the bar, with a back button, a text box and a microphone button. Each change
 * to the text is passed to the filter of the activity's current fragment. render caches the width
 * and the heights in fields, and the click handler reads them later when it builds the strip, so
 * render must run before any tap.
 */
package io.radiobox.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import io.radiobox.R;
import io.radiobox.activity.MainActivity;
import io.radiobox.fragment.CategoryFragment;
import io.radiobox.utils.Utils;

public class ActionBar extends FrameLayout {
    MainActivity activity;
    int sb;
    int width;
    int height;
    int actionHeight;
    TextView titleText;
    Typeface font;
    Typeface mediumfont;
    ImageView searchIcon;
    /**
     * Replaced every time the search strip is built; the back and microphone handlers read this
     * field, so they act on the newest text box.
     */
    EditText searchEt;
    TextView radioName;


    public ActionBar(Context context) {
        super(context);
        activity = (MainActivity) context;
        mediumfont = Utils.getMediumFont(activity);
        render();

    }

    /**
     * Rebuilds every child from scratch. Calling it again discards whatever is showing, including
     * an open search strip, and measures the screen again.
     */
    public void render() {
        removeAllViews();
        width = Utils.getWidthPixels(activity);
        height = Utils.getHeightPixels(activity);
        actionHeight = (int) Utils.getActionHeight(activity);
        sb = Utils.getStatusBarHeight(activity);
        FrameLayout.LayoutParams cp = new FrameLayout.LayoutParams(width, actionHeight);
        cp.gravity = Gravity.TOP;
        setLayoutParams(cp);
        setBackgroundColor(Color.WHITE);
        removeAllViews();

        /*text*/
        FrameLayout.LayoutParams tp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tp.gravity = Gravity.CENTER_VERTICAL;
        // Scales a 50 px margin designed for a 1080 px wide screen; at 720 px wide this gives
        // 720*50/1080 = 33 after integer division.
        tp.leftMargin = width * 50 / 1080;
        titleText = new TextView(activity);
        titleText.setLayoutParams(tp);
        titleText.setText(getResources().getString(R.string.CATEGORIES));
        titleText.setTypeface(mediumfont);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getUnitSize(activity) * 6 / 8 * 0.53f);
        titleText.setTextColor(Color.BLACK);
        addView(titleText);

        /*search icon*/
        FrameLayout.LayoutParams sip = new FrameLayout.LayoutParams(actionHeight, actionHeight);
        sip.gravity = Gravity.RIGHT;
        searchIcon = new ImageView(activity);
        searchIcon.setLayoutParams(sip);
        searchIcon.setImageResource(R.drawable.search_icon);
        // A third of the height on every side leaves the middle third for the image; with
        // actionHeight 168 the padding is 56 and the image is 56 px.
        searchIcon.setPadding(actionHeight / 3, actionHeight / 3, actionHeight / 3, actionHeight / 3);
        searchIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        // Each tap creates a new strip and a new text box. A strip left open from an earlier tap
        // stays underneath until render clears the views.
        searchIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final FrameLayout searchFrame;
                FrameLayout.LayoutParams sfp = new FrameLayout.LayoutParams(width, actionHeight);
                sfp.gravity = Gravity.CENTER;
                searchFrame = new FrameLayout(activity);
                searchFrame.setLayoutParams(sfp);
                searchFrame.setBackgroundColor(Color.WHITE);
                FrameLayout.LayoutParams bip = new FrameLayout.LayoutParams(actionHeight, actionHeight);
                bip.gravity = Gravity.CENTER_VERTICAL;
                ImageButton backIcon = new ImageButton(activity);
                backIcon.setImageResource(R.drawable.search_back);
                backIcon.setLayoutParams(bip);
                backIcon.setPadding(actionHeight / 3, actionHeight / 3, actionHeight / 3, actionHeight / 3);
                backIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                backIcon.setBackgroundColor(Color.WHITE);
                backIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The first tap on a non-empty box only clears the text, and that change
                        // filters again with empty text. A tap on an empty box removes the strip
                        // and hides the keyboard.
                        if (searchEt.getText().toString().length() == 0) {
                            removeView(searchFrame);
                            Utils.hideKeyboard(activity);
                        } else
                            searchEt.setText("");
                    }
                });

                searchFrame.addView(backIcon);

                // Leaves room for the back and microphone buttons, one bar-height each: 1080 -
                // 2*168 = 744 px.
                FrameLayout.LayoutParams etp = new FrameLayout.LayoutParams(width - actionHeight * 2, actionHeight);
                etp.gravity = Gravity.CENTER_VERTICAL;
                // The left margin is taken from Utils.getRight on the back button, so the text box
                // starts after it.
                etp.leftMargin = Utils.getRight(backIcon);
                searchEt = new EditText(activity);
                searchEt.setLayoutParams(etp);
                searchEt.setHint(getResources().getString(R.string.SEARCH));
                searchEt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getUnitSize(activity) * 6 / 8 * 0.48f);
                searchEt.setTextColor(Color.GRAY);
                searchEt.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {

                    }

                    // Runs on each edit with the full current text. The current fragment is cast
                    // to CategoryFragment, so typing drives only that fragment's filter.
                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                        ((CategoryFragment) activity.getCurrentFragment()).getFilter().filter(s);

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });


                searchFrame.addView(searchEt);

                FrameLayout.LayoutParams mp = new FrameLayout.LayoutParams(actionHeight, actionHeight);
                mp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                ImageButton microphoneIcon = new ImageButton(activity);
                microphoneIcon.setImageResource(R.drawable.microphone_icon);
                microphoneIcon.setLayoutParams(mp);
                // A quarter rather than a third of the height, so the microphone image is drawn
                // larger than the back image.
                microphoneIcon.setPadding(actionHeight / 4, actionHeight / 4, actionHeight / 4, actionHeight / 4);
                microphoneIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                microphoneIcon.setBackgroundColor(Color.WHITE);
                microphoneIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The activity receives the text box, so it can write the recognised
                        // speech into it.
                        activity.startVoiceInput(searchEt);
                    }
                });

                searchFrame.addView(microphoneIcon);
                // Added after the title and the icon, so the strip is drawn on top of them.
                addView(searchFrame);
            }
        });
        addView(searchIcon);
        /*line*/
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height * 5 / 1920);
        lp.gravity = Gravity.BOTTOM;
        ImageView line = new ImageView(activity);
        line.setLayoutParams(lp);
        line.setBackgroundColor(Color.rgb(238, 238, 238));
        addView(line);
    }


    /**
     * Uses the window token of whichever view currently has focus in the activity.
     */
    public void hideKeyboard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                activity.getCurrentFocus()
                        .getWindowToken(), 0
        );
    }


    /**
     * INVISIBLE, not GONE, so the bar keeps its space in the layout while hidden.
     */
    public void visibleActionBar(boolean isVisible) {
        if (isVisible)
            this.setVisibility(View.VISIBLE);
        else
            this.setVisibility(View.INVISIBLE);
    }

}
