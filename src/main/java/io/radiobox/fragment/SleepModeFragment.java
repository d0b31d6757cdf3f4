/*
 * Shows a sleep timer choice list built in code: eight fixed entries, each a JSON object with a
 * time label and an index, fed through an ArrayAdapter into a ListView under a rebuilt action bar.
 * Tapping a row saves its label under sleepTime in the Session store, shows a dialog and calls
 * render again. That rebuild rebinds every row, so the tick moves to the row whose label matches
 * the stored value. The container is created once and reused across view recreations, and
 * onActivityCreated renders it only the first time.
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
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import io.radiobox.R;
import io.radiobox.activity.MainActivity;
import io.radiobox.session.Session;
import io.radiobox.utils.Utils;
import io.radiobox.views.ActionBar;
import io.radiobox.views.PlayBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SleepModeFragment extends Fragment implements IActionBar{

    /**
     * Pixel sizes fixed in the constructor; height excludes the status bar and elementSize is the
     * height of each list row.
     */
    int width, height, statusBarHeight, tabHeight, actionHeight, elementSize ,logoWidth;
    FrameLayout container;
    ListView listView;
    SleepModeAdapter adapter;
    JSONArray jsonArray;
    /**
     * Kept as a field so setListViewParams can change the list height by editing these same
     * params.
     */
    FrameLayout.LayoutParams lvp;
    /**
     * Guards the one-time render; later view creations reuse the list built then.
     */
    boolean created = false;
    MainActivity activity;
    Typeface mediumfont;
    Session session;
    /**
     * Taken from the activity at construction and checked in render to size the list.
     */
    PlayBar playBar;

    /**
     * Needs a MainActivity context; rows are 170/1920 of the usable height, e.g. 1848*170/1920 =
     * 163 pixels after truncation.
     */
    public SleepModeFragment(Context context) {
        this.activity = (MainActivity) context;
        this.statusBarHeight = Utils.getStatusBarHeight(this.activity);
        this.width = Utils.getWidthPixels(this.activity);
        this.height = Utils.getHeightPixels(this.activity) - statusBarHeight;
        this.tabHeight = (int)Utils.getTabHeight(this.activity);
        this.actionHeight = (int)Utils.getActionHeight(this.activity);
        this.elementSize = this.height * 170/1920;
        this.logoWidth = this.width * 120/1080;
        this.session = Session.getSession(activity);
        this.playBar = this.activity.getPlayBar();
        this.mediumfont = Utils.getMediumFont(this.activity);
    }




    /**
     * Wraps the persistent container in a fresh root each time, detaching it from its previous
     * root first because a view may have only one parent.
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
        if (this.container.getParent( ) != null)
        {
            ((FrameLayout) this.container.getParent( )).removeView(this.container);
        }
        fRoot.addView(this.container);
        return fRoot;
    }

    /**
     * On later passes the action bar is rebuilt and the fragment marked current, but the list
     * keeps the size it got in the last render.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        this.renderActionBar(this.activity.getActionBr());
        this.activity.setCurrentFragment(this);

        //render main container only for one time(for first time)
        if (!this.created)
        {
            //call render function
            this.render();
            this.created = true;
        }
    }

    /**
     * Rebuilds the choice list from scratch each time it runs, on first display and after every
     * row tap, creating a new ListView and adapter rather than updating the old ones.
     */
    public void render()
    {
        JSONObject timeFirst = new JSONObject();
        JSONObject timeSecond = new JSONObject();
        JSONObject timdeThird = new JSONObject();
        JSONObject timeFourth = new JSONObject();
        JSONObject timeFifth = new JSONObject();
        JSONObject timeSixth = new JSONObject();
        JSONObject timeSeventh = new JSONObject();
        JSONObject cancel = new JSONObject();
        try
        {
            timeFirst.put("time", "15 Dakika");
            timeFirst.put("index", 0);

            timeSecond.put("time", "20 Dakika");
            timeSecond.put("index", 1);

            timdeThird.put("time", "30 Dakika");
            timdeThird.put("index", 2);

            timeFourth.put("time", "45 Dakika");
            timeFourth.put("index", 3);

            timeFifth.put("time", "60 Dakika");
            timeFifth.put("index", 4);

            timeSixth.put("time", "90 Dakika");
            timeSixth.put("index", 5);

            timeSeventh.put("time", "120 Dakika");
            timeSeventh.put("index", 6);

            // This last label is also the string the row click handler compares against to choose
            // its dialog text, so the two must stay identical.
            cancel.put("time", "\u0130ptal");
            cancel.put("index", 7);

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // Array order is the order rows appear in; the index values match positions 0 to 7.
        this.jsonArray = new JSONArray();
        this.jsonArray.put(timeFirst);
        this.jsonArray.put(timeSecond);
        this.jsonArray.put(timdeThird);
        this.jsonArray.put(timeFourth);
        this.jsonArray.put(timeFifth);
        this.jsonArray.put(timeSixth);
        this.jsonArray.put(timeSeventh);
        this.jsonArray.put(cancel);

        /*Main Container*/
        FrameLayout.LayoutParams cp = new FrameLayout.LayoutParams(this.width, this.height - this.actionHeight - this.tabHeight);
        cp.topMargin =  this.actionHeight;
        this.container.setLayoutParams(cp);
        this.container.setBackgroundColor(Color.WHITE);

        //******creating listview******
        //frame layout params for listview
        this.lvp = new FrameLayout.LayoutParams(this.width, this.height - this.actionHeight - this.tabHeight);
        //create listview,set layout params, set and dividier height, focusable and adapter
        this.listView = new ListView(this.activity);
        this.listView.setLayoutParams(this.lvp);
        this.listView.setDividerHeight(0);
        this.listView.setFocusable(false);
        this.adapter = new SleepModeAdapter(this.activity);
        this.listView.setAdapter(adapter);
        //****end of creating listview***

        //if play bar is visible, get listview height for existed play bar
        if(playBar.isVisible())
        {
            setListViewParams(this.height - (this.actionHeight + Utils.getPlayBarHeight(this.activity)));
            this.playBar.setBottomMargin(0);
        }
        //replace any previous listview in the container
        container.removeAllViews();
        container.addView(listView);
        // The adapter is filled only after the list is attached to the container.
        this.getElements(this.jsonArray);
    }

    /**
     * Clears the shared action bar and refills it with a square back button that calls
     * onBackPressed, the SLEEP_MODE title placed after it, and a thin grey separator along the
     * bottom.
     */
    @Override
    public void renderActionBar(ActionBar actionBar)
    {
        FrameLayout actionContainer = actionBar;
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
        backIcon.setPadding(this.actionHeight / 3, this.actionHeight / 3, this.actionHeight / 3, this.actionHeight / 3);
        backIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        title.setText(getResources().getString(R.string.SLEEP_MODE));
        title.setTextColor(Color.BLACK);
        title.setTypeface(this.mediumfont);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Utils.getUnitSize(this.activity) * 6 / 8) * 0.53f);
        actionContainer.addView(title);

        //create separator line at the bottom
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(this.width, (this.height * 3) / 1334);
        lp.gravity = Gravity.BOTTOM;
        ImageView line = new ImageView(this.activity);
        line.setLayoutParams(lp);
        line.setBackgroundColor(Color.rgb(238, 238, 238));
        actionContainer.addView(line);

    }

    /**
     * Replaces the adapter contents with each object of the array in order; an entry whose get
     * throws is logged and skipped, so the list can end up shorter than the array.
     */
    public void getElements(JSONArray jsonArray)
    {
        //clear adapter
        adapter.clear();
        for (int i = 0; i < jsonArray.length(); i++)
        {
            try
            {
                adapter.add((JSONObject) jsonArray.get(i));
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        adapter.notifyDataSetChanged();
    }

    //change height of listview
    public void setListViewParams(int size)
    {
        // lvp is the same object the list already holds, so changing its height and setting it
        // again makes the list request a new layout.
        lvp.height = size;
        listView.setLayoutParams(lvp);
    }

    /**
     * Rows are built in code by the overridden getView, so the resource id 0 given to ArrayAdapter
     * is not used for inflation.
     */
    public class SleepModeAdapter extends ArrayAdapter<JSONObject>
    {
        public SleepModeAdapter(Context context) {
            super(context, 0);
        }

        /**
         * Reuses a recycled row when one is passed in, fetching its ViewHolder from the tag, and
         * only builds a new frame and holder when convertView is null; either way setData rebinds
         * the row to the item at position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            //define the abslute layout params of elements
            AbsListView.LayoutParams cp = new AbsListView.LayoutParams(width, elementSize);
            ViewHolder holder;
            if(convertView == null)
            {
                //create root view
                convertView = new FrameLayout(activity);
                convertView.setLayoutParams(cp);
                holder = new ViewHolder();
                ((FrameLayout) convertView).addView(holder.mainFrame);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.setData(getItem(position));
            return convertView;
        }

        private class ViewHolder
        {
            /**
             * The entry this row shows, replaced on each bind so the click handler acts on the
             * current item rather than the one the row was first built for.
             */
            JSONObject jData;
            FrameLayout mainFrame;
            /**
             * The tick shown on the selected row, recreated on each bind that needs it.
             */
            ImageButton clickIcon;
            TextView timeText;

            /**
             * Builds one row: a clickable full-width frame with a text label; setData adds the
             * tick later when it is needed.
             */
            public ViewHolder()
            {
                //main layout params for root frame for each element
                FrameLayout.LayoutParams mfp = new FrameLayout.LayoutParams(width, elementSize);
                //init layout for each item
                this.mainFrame = new FrameLayout(activity);
                this.mainFrame.setLayoutParams(mfp);
                this.mainFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view)
                    {
                        // Stores the label string itself, not the index, so setData finds the
                        // selected row by comparing labels.
                        try
                        {
                            //put data as preference
                            session.put("sleepTime", jData.getString("time"));
                            // A tap on the last entry's label gets the first dialog text and any
                            // other label gets the second, each built around the label.
                            if(jData.getString("time").equals("\u0130ptal"))
                            {
                                Utils.showDialogMessage(activity,
                                        0, "",  "Uyku Modu " + jData.getString("time") + " edildi.");
                            }
                            else
                            {
                                Utils.showDialogMessage(activity,
                                        0, "",  "Uyku Modu " + jData.getString("time") + " ya ayarland\u0131.");
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        // Rebuilding the whole list after saving makes every row rebind, so the
                        // tick moves to the newly chosen row.
                        render();
                    }
                });
                //layoutparams for text part
                FrameLayout.LayoutParams ltp = new FrameLayout.LayoutParams(width - logoWidth - (width * 167/1080), elementSize);
                ltp.gravity = Gravity.CENTER_VERTICAL;
                ltp.leftMargin = width * 48/1080;
                //time text in each row
                this.timeText = new TextView(activity);
                timeText.setLayoutParams(ltp);
                timeText.setGravity(Gravity.CENTER_VERTICAL);
                timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Utils.getUnitSize(activity) * 5 / 8) * 0.48f);
                timeText.setTextColor(Color.BLACK);
                this.mainFrame.addView(timeText);
                //****end of text part****
            }

            /**
             * Binds a row to json; it runs on every reuse, since the same holder can show a
             * different entry each time.
             */
            public void setData(JSONObject json)
            {
                jData = json;
                // A recycled row drops the tick it showed for its earlier entry.
                mainFrame.removeView(clickIcon);
                // Comparing the stored sleepTime with the label draws a tick only on the saved
                // choice; on no match the row keeps no tick, because any earlier one was just
                // removed.
                try
                {
                    //clicked mark
                    if (session.getString("sleepTime").equals(json.getString("time")))
                    {
                        // The tick is an actionHeight square on the right, padded by a third of
                        // that height on each side like the back icon.
                        FrameLayout.LayoutParams cip = new FrameLayout.LayoutParams(actionHeight, actionHeight);
                        cip.gravity = Gravity.CENTER | Gravity.RIGHT;
                        cip.rightMargin = width * 55 / 1080;
                        clickIcon = new ImageButton(activity);
                        clickIcon.setImageResource(R.drawable.choose_tick);
                        clickIcon.setLayoutParams(cip);
                        clickIcon.setPadding(actionHeight / 3, actionHeight / 3, actionHeight / 3, actionHeight / 3);
                        clickIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                        clickIcon.setBackgroundColor(Color.WHITE);
                        mainFrame.addView(clickIcon);
                    }
                    // If a JSONException is thrown before this line, the label from the row's
                    // previous entry stays in place.
                    timeText.setText(json.getString("time"));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
