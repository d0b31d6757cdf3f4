/*
 * Lets the user pick a country from a searchable list and stores the chosen code in the session
 * under "countryCode". The full list is read once from the countries string array into jsonArray,
 * and the adapter shows a subset of it that filter() rebuilds from that array. The container view
 * and list are built once, guarded by created, and reattached to a fresh root on each
 * onCreateView. renderActionBar replaces the shared action bar contents with a back button, a
 * title and a search icon that overlays a search field driving filter() on each keystroke.
 */
package io.radiobox.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryListFragment extends Fragment implements IActionBar {

    /**
     * Pixel sizes are computed once in the constructor from the screen metrics and reused by every
     * row and action bar view, so they do not follow later size changes.
     */
    int width, height, statusBarHeight, tabHeight, unitSize, actionHeight, elementSize;
    MainActivity activity;
    FrameLayout container;
    boolean created = false;
    ListView listView;
    CountryAdapter adapter;
    Session session;
    /**
     * Holds every country in resource order and is never filtered; filter() rebuilds the adapter
     * from it, so it must be filled before any search runs.
     */
    JSONArray jsonArray;
    /**
     * Code of the selected country; rows compare against it in setData to show the tick, so it
     * must be updated before notifyDataSetChanged.
     */
    String baseCountryCode = "";
    TextView titleText;
    ImageView searchIcon;
    Typeface mediumfont;
    int logoWidth;

    /**
     * Height excludes the status bar, so for a 1920 px screen with a 60 px status bar height is
     * 1860.
     */
    public CountryListFragment(Context context) {
        this.activity = (MainActivity) context;
        this.statusBarHeight = Utils.getStatusBarHeight(activity);
        this.width = Utils.getWidthPixels(activity);
        this.height = Utils.getHeightPixels(activity) - statusBarHeight;
        this.tabHeight = (int) Utils.getTabHeight(activity);
        this.unitSize = (int) Utils.getUnitSize(activity);
        this.actionHeight = (int) Utils.getActionHeight(activity);
        // Scales row height against a 1920 px reference, so height 1920 gives 170 px rows and
        // height 1860 gives 1860*170/1920 = 164 with integer division.
        this.elementSize = this.height * 170 / 1920;
        this.logoWidth = this.width * 120 / 1080;
        this.mediumfont = Utils.getMediumFont(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Utils.hideKeyboard(activity);
        // The container is made only on the first call and then kept, so the list and its scroll
        // state survive when the fragment view is recreated.
        if (!created)
            this.container = new FrameLayout(getActivity());
        FrameLayout fRoot = new FrameLayout(getActivity());
        // A view can have only one parent, so the kept container is detached from the previous
        // root before it is added to the new one; without this addView throws
        // IllegalStateException.
        if (this.container.getParent() != null)
            ((FrameLayout) this.container.getParent()).removeView(this.container);
        fRoot.addView(this.container);
        return fRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The action bar, bar visibility and current fragment are set on every activation, because
        // other fragments change the same shared views.
        renderActionBar(activity.getActionBr());
        activity.setTabBarVisibility(false);
        activity.setPlayBarVisiblity(false);
        activity.setCurrentFragment(this);
        this.session = Session.getSession(activity);
        // Reread on each activation so the tick follows a code stored elsewhere while this
        // fragment was away.
        this.baseCountryCode = session.getString("countryCode");
        // Layout and list building happen once; later activations reuse the existing list.
        if (!created) {
            FrameLayout.LayoutParams cp = new FrameLayout.LayoutParams(width, height - actionHeight);
            cp.topMargin = actionHeight;
            this.container.setLayoutParams(cp);
            render();
            created = true;
        }
    }

    public void render() {
        FrameLayout.LayoutParams lvp = new FrameLayout.LayoutParams(width, height - actionHeight);
        // The adapter is created before getCountries runs, because getCountries adds each country
        // to it directly.
        listView = new ListView(activity);
        listView.setBackgroundColor(Color.WHITE);
        listView.setLayoutParams(lvp);
        listView.setFocusable(false);
        adapter = new CountryAdapter(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // Position i is an index into the adapter's current, possibly filtered,
                    // contents, so the code comes from the adapter and not from jsonArray.
                    baseCountryCode = adapter.getItem(i).getString("code");
                    session.put("countryCode", baseCountryCode);
                    // Redraws visible rows so setData moves the tick to the new baseCountryCode
                    // before the activity is told of the change.
                    adapter.notifyDataSetChanged();
                    activity.onCountryChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        this.container.addView(this.listView);
        // A fresh array is made on each render, so getCountries never appends to an old list.
        this.jsonArray = new JSONArray();
        getCountries();
    }

    public void getCountries() {
        // Each entry is expected as "name-code"; the part before the first dash becomes the name
        // and the part after it, up to any next dash, the code.
        String[] countries = getResources().getStringArray(R.array.countries);
        for (int i = 0; i < countries.length; i++) {
            String[] separatedCountry = countries[i].split("-");
            try {
                JSONObject country = new JSONObject();
                country.put("name", separatedCountry[0]);
                country.put("code", separatedCountry[1]);
                jsonArray.put(country);
                // Each country goes into both jsonArray, which keeps the full list, and the
                // adapter, which shows it.
                adapter.add(country);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the countries whose names contain text, ignoring case; an empty text shows all.
     */
    public void filter(String text) {
        // Only the adapter is cleared; jsonArray stays whole, so a shorter query after a longer
        // one finds the dropped countries again.
        adapter.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject country = jsonArray.optJSONObject(i);
            // Matching is a lower-cased substring test, so "GER" matches "Germany" and "Algeria",
            // and "" matches every name.
            if (country.optString("name").toLowerCase().contains(text.toLowerCase()))
                adapter.add(country);
        }
    }

    @Override
    public void renderActionBar(ActionBar actionBar) {
        final FrameLayout actionContainer = actionBar;
        // The action bar is shared with other fragments, so its old children are removed before
        // this fragment's views are added.
        actionContainer.removeAllViews();
        actionContainer.setBackgroundColor(Color.WHITE);
        final FrameLayout.LayoutParams bip = new FrameLayout.LayoutParams(actionHeight, actionHeight);
        bip.gravity = Gravity.CENTER_VERTICAL;
        ImageButton backIcon = new ImageButton(activity);
        backIcon.setLayoutParams(bip);
        backIcon.setBackgroundColor(Color.WHITE);
        backIcon.setImageResource(R.drawable.back_icon);
        backIcon.setPadding(actionHeight / 3, actionHeight / 3, actionHeight / 3, actionHeight / 3);
        backIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });
        actionContainer.addView(backIcon);
        final FrameLayout.LayoutParams tp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        tp.gravity = Gravity.CENTER_VERTICAL;
        tp.leftMargin = Utils.getRight(backIcon);
        titleText = new TextView(activity);
        titleText.setLayoutParams(tp);
        titleText.setText(getResources().getString(R.string.BY_PLACE));
        titleText.setTypeface(mediumfont);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Utils.getUnitSize(activity) * 6 / 8) * 0.53f);
        titleText.setTextColor(Color.BLACK);
        actionContainer.addView(titleText);
        FrameLayout.LayoutParams sip = new FrameLayout.LayoutParams(actionHeight, actionHeight);
        sip.gravity = Gravity.RIGHT;
        searchIcon = new ImageView(activity);
        searchIcon.setLayoutParams(sip);
        searchIcon.setImageResource(R.drawable.search_icon);
        searchIcon.setPadding(actionHeight / 3, actionHeight / 3, actionHeight / 3, actionHeight / 3);
        searchIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        // Each tap builds a new search frame and adds it last to the action bar, so it is drawn
        // over the title and search icon.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View view) {
                FrameLayout.LayoutParams sfp = new FrameLayout.LayoutParams(width, actionHeight);
                sfp.gravity = Gravity.CENTER;
                final FrameLayout searchFrame = new FrameLayout(activity);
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
                backIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Closing the search removes the overlay, hides the keyboard and calls
                        // filter("") to show the full list again.
                        actionContainer.removeView(searchFrame);
                        Utils.hideKeyboard(activity);
                        filter("");
                    }
                });
                searchFrame.addView(backIcon);
                // The field fills the width left between the back button and the microphone
                // button, each actionHeight wide.
                FrameLayout.LayoutParams etp = new FrameLayout.LayoutParams(width - (actionHeight * 2), actionHeight);
                etp.gravity = Gravity.CENTER_VERTICAL;
                etp.leftMargin = Utils.getRight(backIcon);
                final EditText searchEt = new EditText(activity);
                searchEt.setLayoutParams(etp);
                searchEt.setHint(getResources().getString(R.string.SEARCH));
                searchEt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Utils.getUnitSize(activity) * 6 / 8) * 0.48f);
                searchEt.setTextColor(Color.GRAY);
                searchEt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // Filters on every text change, so each typed or deleted character
                        // rebuilds the adapter from jsonArray.
                        filter(charSequence.toString());
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
                searchFrame.addView(searchEt);
                FrameLayout.LayoutParams mp = new FrameLayout.LayoutParams(actionHeight, actionHeight);
                mp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                ImageButton microphoneIcon = new ImageButton(activity);
                microphoneIcon.setImageResource(R.drawable.microphone_icon);
                microphoneIcon.setLayoutParams(mp);
                microphoneIcon.setPadding(actionHeight / 4, actionHeight / 4, actionHeight / 4, actionHeight / 4);
                microphoneIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                microphoneIcon.setBackgroundColor(Color.WHITE);
                microphoneIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the search field to the activity; any text placed in it goes
                        // through the same TextWatcher and filters the list.
                        activity.startVoiceInput(searchEt);
                    }
                });
                searchFrame.addView(microphoneIcon);
                actionContainer.addView(searchFrame);
            }
        });
        actionContainer.addView(searchIcon);
        // Divider height scales against 1920, so height 1920 gives a 5 px line and height 1860
        // gives 4 px after integer division.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height * 5 / 1920);
        lp.gravity = Gravity.BOTTOM;
        ImageView line = new ImageView(activity);
        line.setLayoutParams(lp);
        line.setBackgroundColor(Color.rgb(238, 238, 238));
        actionContainer.addView(line);
    }

    /**
     * Built with resource id 0 because getView makes its own row views and never inflates a
     * layout.
     */
    public class CountryAdapter extends ArrayAdapter<JSONObject> {

        public CountryAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AbsListView.LayoutParams cp = new AbsListView.LayoutParams(width, elementSize);
            ViewHolder holder = null;
            // New rows get a holder stored as the tag; recycled rows reuse it, so the view tree is
            // built once per visible row.
            if (convertView == null) {
                convertView = new FrameLayout(activity);
                convertView.setLayoutParams(cp);
                holder = new ViewHolder();
                ((FrameLayout) convertView).addView(holder.mainFrame);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();
            holder.setData(getItem(position));
            return convertView;
        }

        /**
         * Builds one row's views and keeps references to the text and tick so setData can update a
         * recycled row without looking up views.
         */
        private class ViewHolder {
            JSONObject jData;
            FrameLayout mainFrame;
            TextView countryTv;
            ImageView tickIcon;

            public ViewHolder() {
                FrameLayout.LayoutParams mfp = new FrameLayout.LayoutParams(width, elementSize);
                mainFrame = new FrameLayout(activity);
                mainFrame.setLayoutParams(mfp);
                // With width 1080 and logoWidth 120 the text is 1080-120-167 = 793 px wide with a
                // 48 px left margin, leaving room for the tick on the right.
                FrameLayout.LayoutParams ltp = new FrameLayout.LayoutParams(width - logoWidth - (width * 167 / 1080), elementSize);
                ltp.gravity = Gravity.CENTER_VERTICAL;
                ltp.leftMargin = width * 48 / 1080;
                countryTv = new TextView(activity);
                countryTv.setLayoutParams(ltp);
                countryTv.setGravity(Gravity.CENTER_VERTICAL);
                countryTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Utils.getUnitSize(activity) * 5 / 8) * 0.48f);
                countryTv.setTextColor(Color.BLACK);
                mainFrame.addView(countryTv);
                FrameLayout.LayoutParams ip = new FrameLayout.LayoutParams(elementSize, elementSize);
                ip.gravity = Gravity.RIGHT;
                tickIcon = new ImageView(activity);
                tickIcon.setLayoutParams(ip);
                tickIcon.setPadding(actionHeight / 3, actionHeight / 3, actionHeight / 3, actionHeight / 3);
                tickIcon.setImageResource(R.drawable.choose_tick);
                // INVISIBLE keeps the tick's space, so the row layout stays the same whether or
                // not it is selected.
                tickIcon.setVisibility(View.INVISIBLE);
                mainFrame.addView(tickIcon);
            }

            public void setData(JSONObject jData) {
                this.jData = jData;
                try {
                    countryTv.setText(jData.getString("name"));
                    // Shows the tick only when the row code equals baseCountryCode and hides it
                    // otherwise, since a recycled row may still show a tick from its previous
                    // country.
                    if (baseCountryCode.equals(jData.getString("code")))
                        tickIcon.setVisibility(View.VISIBLE);
                    else
                        tickIcon.setVisibility(View.INVISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

    }

}
