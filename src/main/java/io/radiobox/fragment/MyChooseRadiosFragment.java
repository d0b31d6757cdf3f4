/*
 * Lists radio channels from a JSONArray passed to setChannels, one row each with a logo, a name
 * and an arrow. The rows sit under a white action bar that has a back button and a title.
 * setChannels must be called before the fragment's first onActivityCreated, because render calls
 * setElements, which reads that array. onCreateView builds the container only once and wraps it in
 * a new root on each call, and the list is built only on the first onActivityCreated. If the
 * activity's PlayBar is visible at that time, the list is shortened by the play bar's height.
 */
package io.radiobox.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import io.radiobox.R;
import io.radiobox.activity.MainActivity;
import io.radiobox.utils.Utils;
import io.radiobox.views.ActionBar;
import io.radiobox.views.PlayBar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyChooseRadiosFragment extends Fragment implements IActionBar {

    ChannelsAdapter adapter;

    MainActivity activity;
    FrameLayout container;
    /**
     * Kept as a field so setListViewParams can change the height and apply the same params object
     * again.
     */
    FrameLayout.LayoutParams lvp;
    ListView listView;

    JSONArray jsonArray;

    /**
     * Set only by setChannels and read in setElements; if it is still null when render runs,
     * length() throws NullPointerException.
     */
    JSONArray myChooseJsonArray;
    boolean elementsStatus = true;
    TextView titleText;

    /**
     * Set after the first render so that later onActivityCreated calls skip layout and list
     * creation.
     */
    boolean created = false;

    int statusBarHeight,
            width,
            height,
            tabHeight,
            unitSize,
            actionHeight,
            elementSize,
            logoWidth;

    /**
     * Taken from the activity in the constructor; render checks it to decide the list height.
     */
    PlayBar playBar;

    ArrayList<JSONObject> elements;
    Typeface mediumfont;

    public MyChooseRadiosFragment(Context context) {
        activity = (MainActivity) context;
        statusBarHeight = Utils.getStatusBarHeight(activity);
        width = Utils.getWidthPixels(activity);
        height = Utils.getHeightPixels(activity) - statusBarHeight;
        tabHeight = (int) Utils.getTabHeight(activity);
        unitSize = (int) Utils.getUnitSize(activity);
        actionHeight = (int) Utils.getActionHeight(activity);
        // Rows are 224/1920 of the height: height 1800 gives 403200/1920 = 210 px.
        elementSize = height * 224 / 1920;
        logoWidth = width * 120 / 1080;
        playBar = activity.getPlayBar();
        elements = new ArrayList<>();
        mediumfont = Utils.getMediumFont(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Utils.hideKeyboard(activity);
        if (!created) {
            this.container = new FrameLayout(getActivity());
        }
        FrameLayout fRoot = new FrameLayout(getActivity());
        // Detaches the reused container from its previous root, because a view may have only one
        // parent.
        if (this.container.getParent() != null)
            ((FrameLayout) this.container.getParent()).removeView(this.container);
        fRoot.addView(this.container);
        return fRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        renderActionBar(activity.getActionBr());
        activity.setCurrentFragment(this);
        // Unlike the list, the container takes the full height; render offsets the list itself
        // with a top margin.
        if (!created) {
            FrameLayout.LayoutParams cp = new FrameLayout.LayoutParams(width, height);
            container.setLayoutParams(cp);
            render();
            created = true;
        }

    }

    public void render() {
        lvp = new FrameLayout.LayoutParams(width, height - actionHeight);
        // The list starts below the action bar through topMargin, and its height is the space left
        // under it.
        lvp.topMargin = actionHeight;
        listView = new ListView(activity);
        listView.setLayoutParams(lvp);
        listView.setDividerHeight(0);
        listView.setFocusable(false);
        adapter = new ChannelsAdapter(activity);
        listView.setAdapter(adapter);
        if (playBar.isVisible()) {
            // With the play bar showing, its height is also subtracted: height 1800, actionHeight
            // 150 and a 200 px play bar give 1450 px.
            setListViewParams(height - (actionHeight + Utils.getPlayBarHeight(activity)));
            playBar.setBottomMargin(0);
        }
        container.addView(listView);
        setElements();
    }

    /**
     * Clears the adapter, then adds each entry in array order. An entry that is not a JSONObject
     * throws ClassCastException, which this catch does not handle.
     */
    public void setElements() {
        adapter.clear();
        for (int i = 0; i < myChooseJsonArray.length(); i++) {
            try {
                adapter.add((JSONObject) myChooseJsonArray.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void renderActionBar(ActionBar
                                        actionBar) {
        // Clears the shared action bar, then adds the back button, the title and the bottom
        // divider. The title has an extra left margin of 40/1080 of the width, which is 40 px at
        // width 1080.
        FrameLayout actionContainer = actionBar;
        actionContainer.removeAllViews();
        actionContainer.setBackgroundColor(Color.WHITE);
        FrameLayout.LayoutParams
                bip = new FrameLayout.LayoutParams(actionHeight, actionHeight);
        bip.gravity = Gravity.CENTER_VERTICAL;
        ImageButton backIcon = new ImageButton(activity);
        backIcon.setLayoutParams(bip);
        backIcon.setBackgroundColor(Color.WHITE);
        backIcon.setImageResource(R.drawable.back_icon);
        backIcon.setPadding(actionHeight / 3, actionHeight / 3, actionHeight / 3, actionHeight / 3);
        backIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        backIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        actionContainer.addView(backIcon);

        FrameLayout.LayoutParams
                tp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        tp.gravity = Gravity.CENTER_VERTICAL;
        tp.leftMargin = Utils.getRight(backIcon) + width * 40/1080;

        titleText = new TextView(activity);
        titleText.setLayoutParams(tp);

        titleText.setText("Bizim Seçtiklerimiz");

        titleText.setTypeface(mediumfont);

        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 6 * Utils.getUnitSize(activity) / 8 * 0.53F);
        titleText.setTextColor(Color.BLACK);
        actionContainer.addView(titleText);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height * 5 / 1920);
        lp.gravity = Gravity.BOTTOM;
        ImageView line = new ImageView(activity);
        line.setLayoutParams(lp);
        line.setBackgroundColor(Color.rgb(238, 238, 238));
        actionContainer.addView(line);
    }

    /**
     * Stores only the reference and does not touch the adapter; after the first render,
     * setElements must be called to show new data.
     */
    public void setChannels(JSONArray jsonArray) {
        this.myChooseJsonArray = jsonArray;
    }

    /**
     * Needs render to have run, since lvp and listView are null before it. It changes the shared
     * lvp object and sets it on the list again.
     */
    public void setListViewParams(int size) {
        lvp.height = size;
        listView.setLayoutParams(lvp);
    }

    public class ChannelsAdapter extends ArrayAdapter<JSONObject> {


        /**
         * Resource id 0 is passed because getView builds each row in code.
         */
        public ChannelsAdapter(@NonNull Context context) {
            super(context, 0);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

            ViewHolder holder;
            // Same recycling scheme as a holder-per-row adapter: a new frame and holder are made
            // when convertView is null, otherwise the holder comes from the tag, and setData
            // always rebinds the row.
            AbsListView.LayoutParams cp = new AbsListView.LayoutParams(width, elementSize);
            if (convertView == null) {
                convertView = new FrameLayout(activity);
                convertView.setLayoutParams(cp);
                holder = new ViewHolder();
                ((FrameLayout) convertView).addView(holder.mainFrame);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.setData(getItem(position));

            return convertView;
        }

        private class ViewHolder {
            FrameLayout mainFrame;
            ImageView channelLogoIv,
                    arrowIconIv;

            TextView playingMusicTv,
                    channelNameTv;
            /**
             * Same formula as logoWidth: width 1080 gives a 120 px square logo.
             */
            int logoSize = width * 120 / 1080;

            JSONObject jChannel;

            public ViewHolder() {

                FrameLayout.LayoutParams mfp = new FrameLayout.LayoutParams(width, elementSize);
                mainFrame = new FrameLayout(activity);
                mainFrame.setLayoutParams(mfp);

                FrameLayout.LayoutParams clp = new FrameLayout.LayoutParams(logoSize, logoSize);
                clp.leftMargin = width * 48 / 1080;
                clp.gravity = Gravity.CENTER_VERTICAL;

                channelLogoIv = new ImageView(activity);
                channelLogoIv.setLayoutParams(clp);
                channelLogoIv.setBackgroundResource(R.drawable.blues_logo);
                mainFrame.addView(channelLogoIv);

                // The name box spans the width minus the logo and one action-height square, and is
                // half a row tall, centred vertically to the right of the logo.
                FrameLayout.LayoutParams cnp = new FrameLayout.LayoutParams(width - logoSize - actionHeight,
                        elementSize / 2);
                cnp.leftMargin = Utils.getRight(channelLogoIv) + width * 48 / 1080;
                cnp.gravity = Gravity.CENTER_VERTICAL;
                channelNameTv = new TextView(activity);
                channelNameTv.setLayoutParams(cnp);
                channelNameTv.setGravity(Gravity.CENTER_VERTICAL);
                // Placeholder text that setData overwrites for every bound row.
                channelNameTv.setText("İstanbul FM");
                channelNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5 * Utils.getUnitSize(activity) / 8 * 0.52F);
                channelNameTv.setTextColor(Color.BLACK);
                mainFrame.addView(channelNameTv);
                
                // A square of action height at the right edge; one-third padding shrinks the arrow
                // image to the middle third.
                FrameLayout.LayoutParams lip = new FrameLayout.LayoutParams(actionHeight, actionHeight);
                lip.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
                arrowIconIv = new ImageView(activity);
                arrowIconIv.setImageResource(R.drawable.right_arrow);
                arrowIconIv.setLayoutParams(lip);
                arrowIconIv.setPadding(actionHeight/3,actionHeight/3,actionHeight/3,actionHeight/3);
                arrowIconIv.setScaleType(ImageView.ScaleType.FIT_XY);
                arrowIconIv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                mainFrame.addView(arrowIconIv);

            }

            /**
             * Reads "name" first, then "logopath". A missing "name" throws before the logo load
             * starts, so a recycled row keeps both the previous name and the previous logo.
             */
            public void setData(JSONObject jChannel) {
                this.jChannel = jChannel;
                try {
                    channelNameTv.setText(jChannel.getString("name"));
                    Utils.setImageFromWeb(jChannel.getString("logopath"),channelLogoIv,activity);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }


        }

    }
}
