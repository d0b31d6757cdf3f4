/*
 * Shows a fixed list of language names in a full-width ListView under a white action bar that has
 * a back button, a title and a search icon. The search icon opens an inline search row over the
 * action bar. The constructor casts the context to MainActivity and computes pixel sizes once.
 * onCreateView builds or reuses a single container frame, and onActivityCreated redraws the action
 * bar, hides the play and tab bars and calls render only the first time. render creates the
 * ListView and LanguageAdapter and fills them through getElements; the adapter's row holders then
 * show each object's "language" value.
 */
package io.radiobox.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import io.radiobox.R;
import io.radiobox.activity.MainActivity;
import io.radiobox.utils.Utils;
import io.radiobox.views.ActionBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanguageListFragment extends Fragment implements IActionBar {

    /**
     * Created in render; getElements calls adapter.clear, so it can only run after render has
     * created this adapter.
     */
    LanguageAdapter adapter;

    MainActivity activity;
    /**
     * Kept across onCreateView calls so the list built by render survives when the fragment's view
     * is recreated.
     */
    FrameLayout container;

    ListView listView;

    ImageView searchIcon;

    TextView titleText;

    JSONArray jsonArray;

    /**
     * Set true at the end of the first onActivityCreated; it gates creating the container and
     * calling render, so the list is built once per fragment instance.
     */
    boolean created = false;

    /**
     * Pixel sizes computed once in the constructor; height is getHeightPixels minus
     * statusBarHeight.
     */
    int statusBarHeight,
            width,
            height,
            tabHeight,
            unitSize,
            actionHeight,
            elementSize,
            logoWidth;

    Typeface mediumfont;

    /**
     * The context must be a MainActivity, otherwise the cast throws ClassCastException before any
     * size is computed.
     */
    public LanguageListFragment(Context context) {
        activity = (MainActivity) context;
        statusBarHeight = Utils.getStatusBarHeight(activity);
        width = Utils.getWidthPixels(activity);
        height = Utils.getHeightPixels(activity) - statusBarHeight;
        tabHeight = (int) Utils.getTabHeight(activity);
        unitSize = (int) Utils.getUnitSize(activity);
        actionHeight = (int) Utils.getActionHeight(activity);
        // Row height scales against a 1920-pixel reference with integer division: height 1800
        // gives 1800*170/1920 = 159 px. In the same way, width 720 gives logoWidth 720*120/1080 =
        // 80 px.
        elementSize = height * 170 / 1920;
        logoWidth = width * 120 / 1080;
        mediumfont = Utils.getMediumFont(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Utils.hideKeyboard(activity);
        // Only the first creation makes a new container; later calls wrap the same container in a
        // fresh root.
        if (!created) {
            this.container = new FrameLayout(getActivity());
        }
        FrameLayout fRoot = new FrameLayout(getActivity());
        // A view may have only one parent, so the container is detached from the previous root
        // before being added to fRoot; otherwise addView throws IllegalStateException. The cast
        // holds because only an fRoot FrameLayout ever receives it here.
        if (this.container.getParent() != null)
            ((FrameLayout) this.container.getParent()).removeView(this.container);
        fRoot.addView(this.container);
        return fRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The action bar and the activity's bar visibility are redone on every call, so returning
        // to this fragment restores its header; layout and list creation happen only once.
        super.onActivityCreated(savedInstanceState);
        renderActionBar(activity.getActionBr());
        activity.setPlayBarVisiblity(false);
        activity.setTabBarVisibility(false);
        activity.setCurrentFragment(this);
        if (!created) {
            // Sized to the height left below the action bar and pushed down by a top margin of the
            // same amount, so the list starts just under the action bar.
            FrameLayout.LayoutParams cp = new FrameLayout.LayoutParams(width, height - actionHeight);
            cp.topMargin = actionHeight;
            container.setLayoutParams(cp);
            render();
            created = true;
        }

    }

    /**
     * Needs the container from onCreateView and is called once from onActivityCreated. It creates
     * the list and adapter, then fills them.
     */
    public void render() {
        FrameLayout.LayoutParams lvp = new FrameLayout.LayoutParams(width, height - actionHeight);
        listView = new ListView(activity);
        listView.setLayoutParams(lvp);
        listView.setDividerHeight(0);
        listView.setFocusable(false);
        adapter = new LanguageAdapter(activity);
        listView.setAdapter(adapter);
        container.addView(listView);
        getElements(jsonArray);
    }

    /**
     * Clears the adapter first, so a repeated call replaces rows rather than adding duplicates. It
     * then builds thirteen objects with a single "language" key and copies them into the adapter
     * in the order they are put into the array.
     */
    public void getElements(JSONArray jsonArray) {
        adapter.clear();

        JSONObject
                langFirst = new JSONObject(),
                langSecond = new JSONObject(),
                langThird = new JSONObject(),
                langFourth = new JSONObject(),
        langFifth = new JSONObject(),
        langSixth = new JSONObject(),
        langSeventh = new JSONObject(),
        langEighth = new JSONObject(),
        langNinth= new JSONObject(),
        langTenth = new JSONObject(),
        langEleventh  = new JSONObject(),
        langTwelve  = new JSONObject(),
        langThirteen  = new JSONObject();
        // Each put stores a non-null String under a fixed key; only JSONException is caught, and
        // it is printed.
        try {
            langFirst.put("language","Afganca");
            langSecond.put("language","Almanca");
            langThird.put("language","Arapça");
            langFourth.put("language","Arnavutça");
            langFifth.put("language","Azerice");
            langSixth.put("language","Bengalce");
            langSeventh.put("language","Beyaz Rusça");
            langEighth.put("language","Boşnakça");
            langNinth.put("language","Bulgarca");
            langTenth.put("language","Çekce");
            langEleventh.put("language","Çince");
            langTwelve.put("language","Danca");
            langThirteen.put("language","Fransızca");


        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The order of these put calls is the order in which the rows appear on screen.
        JSONArray languages = new JSONArray();
        languages.put(langFirst);
        languages.put(langSecond);
        languages.put(langThird);
        languages.put(langFourth);
        languages.put(langFifth);
        languages.put(langSixth);
        languages.put(langSeventh);
        languages.put(langEighth);
        languages.put(langNinth);
        languages.put(langTenth);
        languages.put(langEleventh);
        languages.put(langTwelve);
        languages.put(langThirteen);

        // The bound must equal the number of objects put above. languages.get throws
        // JSONException past the end, and extra entries would be left out silently.
        for (int i = 0; i < 13; i++) {
            try {
                adapter.add((JSONObject) languages.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Tells the ListView that the adapter's content changed, so it redraws with the new rows.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void renderActionBar(ActionBar
                                        actionBar) {
        // The ActionBar is shared with the activity; removeAllViews drops whatever another
        // fragment left there before the back button, title, search icon and divider are added in
        // that order, with later children drawn on top.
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
        // One third of actionHeight as padding on each side leaves the icon in the middle third:
        // actionHeight 150 gives 50 px padding and a 50x50 image stretched by FIT_XY.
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
        tp.leftMargin = Utils.getRight(backIcon);

        titleText = new TextView(activity);
        titleText.setLayoutParams(tp);

        titleText.setText("Dile Göre");

        titleText.setTypeface(mediumfont);

        // Size in pixels, evaluated left to right: a unit size of 160 gives 6*160/8 = 120, times
        // 0.53 = 63.6 px.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 6 * Utils.getUnitSize(activity) / 8 * 0.53F);
        titleText.setTextColor(Color.BLACK);
        actionContainer.addView(titleText);

        FrameLayout.LayoutParams
                sip = new FrameLayout.LayoutParams(actionHeight, actionHeight);
        // RIGHT gravity alone places the square search icon at the top-right corner of the action
        // bar.
        sip.gravity = Gravity.RIGHT;
        searchIcon = new ImageView(activity);
        searchIcon.setLayoutParams(sip);
        searchIcon.setImageResource(R.drawable.search_icon);
        searchIcon.setPadding(actionHeight / 3, actionHeight / 3, actionHeight / 3, actionHeight / 3);
        searchIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        // Each tap builds a full-width search row and adds it as the last child of
        // actionContainer, so it covers the back button, title and icon beneath it. Its own back
        // button removes it again and hides the keyboard.
        searchIcon.setOnClickListener(new OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                FrameLayout.LayoutParams
                        sfp = new FrameLayout.LayoutParams(width, actionHeight);
                sfp.gravity = Gravity.CENTER;
                FrameLayout searchFrame = new FrameLayout(activity);
                searchFrame.setLayoutParams(sfp);
                searchFrame.setBackgroundColor(Color.WHITE);

                FrameLayout.LayoutParams
                        bip = new FrameLayout.LayoutParams(actionHeight, actionHeight);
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
                        // actionContainer and searchFrame are effectively final locals captured by
                        // this listener; removeView takes out exactly this tap's frame.
                        actionContainer.removeView(searchFrame);
                        Utils.hideKeyboard(activity);
                    }
                });
                searchFrame.addView(backIcon);

                FrameLayout.LayoutParams
                        etp = new FrameLayout.LayoutParams(width - actionHeight * 2, actionHeight);
                etp.gravity = Gravity.CENTER_VERTICAL;
                etp.leftMargin = Utils.getRight(backIcon);
                EditText searchEt = new EditText(activity);
                searchEt.setLayoutParams(etp);
                searchEt.setHint(getResources().getString(R.string.SEARCH));
                searchEt.setTextSize(TypedValue.COMPLEX_UNIT_PX, 6 * Utils.getUnitSize(activity) / 8 * 0.48F);
                searchEt.setTextColor(Color.GRAY);
                searchEt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                searchFrame.addView(searchEt);


                FrameLayout.LayoutParams
                        mp = new FrameLayout.LayoutParams(actionHeight, actionHeight);
                mp.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;

                ImageButton microphoneIcon = new ImageButton(activity);
                microphoneIcon.setImageResource(R.drawable.microphone_icon);
                microphoneIcon.setLayoutParams(mp);
                // Quarter padding makes this icon larger than the others: actionHeight 150 gives
                // 37 px padding and a 76 px image.
                microphoneIcon.setPadding(actionHeight / 4, actionHeight / 4, actionHeight / 4, actionHeight / 4);
                microphoneIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                microphoneIcon.setBackgroundColor(Color.WHITE);
                microphoneIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                searchFrame.addView(microphoneIcon);
                actionContainer.addView(searchFrame);
            }
        });
        actionContainer.addView(searchIcon);

        // A divider whose height is 5/1920 of the screen height, placed at the bottom edge: height
        // 1800 gives 9000/1920 = 4 px.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height * 5 / 1920);
        lp.gravity = Gravity.BOTTOM;
        ImageView line = new ImageView(activity);
        line.setLayoutParams(lp);
        line.setBackgroundColor(Color.rgb(238, 238, 238));
        actionContainer.addView(line);
    }

    /**
     * Resource id 0 is passed to ArrayAdapter because getView below builds every row in code.
     */
    public class LanguageAdapter extends ArrayAdapter<JSONObject> {


        public LanguageAdapter(@NonNull Context context) {
            super(context, 0);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

            ViewHolder holder;
            // Recycles rows. A new FrameLayout and ViewHolder are made only when convertView is
            // null, with the holder stored as the tag; reused rows read the holder back from the
            // tag. Both paths rebind with setData, so a recycled row shows its current item. cp is
            // built on every call but is applied only to new rows.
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

        /**
         * Builds a row's frame and text view once; setData then changes only the text.
         */
        private class ViewHolder {
            FrameLayout mainFrame;
            TextView listText;

            JSONObject jData;

            public ViewHolder() {

                FrameLayout.LayoutParams mfp = new FrameLayout.LayoutParams(width, elementSize);
                mainFrame = new FrameLayout(activity);
                mainFrame.setLayoutParams(mfp);
                mainFrame.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

                // The text box is narrowed by the logo width and by 167/1080 of the width, and is
                // offset by a margin of 48/1080: width 1080 gives a box 793 px wide starting at
                // x=48.
                FrameLayout.LayoutParams ltp = new FrameLayout.LayoutParams(width - logoWidth - width*167/1080, elementSize);
                ltp.gravity = Gravity.CENTER_VERTICAL;

                ltp.leftMargin = width*48/1080;

                listText = new TextView(activity);
                listText.setLayoutParams(ltp);
                listText.setGravity(Gravity.CENTER_VERTICAL);
                listText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5 * Utils.getUnitSize(activity) / 8 * 0.48F);

                listText.setTextColor(Color.BLACK);
                mainFrame.addView(listText);

            }

            /**
             * Shows the "language" value. If the key is missing, getString throws, the exception
             * is printed, and a recycled row keeps the previous item's text.
             */
            public void setData(JSONObject jData) {
                this.jData = jData;
                try {
                    listText.setText(jData.getString("language"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
