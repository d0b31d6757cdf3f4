/*
 * Shows a discover screen built from a remote channel list. On the first pass only,
 * onActivityCreated calls getChannels, which starts an asynchronous request. responsed keeps the
 * channels whose ids appear in discoverBuilder, stores them in discoverPopularArray and calls
 * render. render lays out two headings, two see-all links showing the channel count and two
 * ViewPagers fed by that same array. Most sizes are scaled from a 1080 by 1920 reference against
 * the cached width and the height minus the status bar, and the created flag plus the reused
 * container keep the built layout when the fragment's view is recreated.
 */
package io.radiobox.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
import io.radiobox.remote.Remotable;
import io.radiobox.remote.Remote;
import io.radiobox.session.Session;
import io.radiobox.utils.Constants;
import io.radiobox.utils.Utils;
import io.radiobox.views.ActionBar;
import io.radiobox.views.PlayBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverListFragment  extends Fragment implements IActionBar, Remotable {

    boolean created = false, likeStatus = false, playStatus = false;
    MainActivity activity;
    FrameLayout container;
    ViewPager viewPager;
    int statusBarHeight, width, height, actionHeight, tabHeight,
        elementHeight, radiosCount;
    Session session;
    StringBuilder discoverBuilder;
    Typeface mediumfont;
    FrameLayout.LayoutParams cp;
    TextView myChooseTv, seeAllTv, populerRadiosTv, seeAllRadiosTv;
    PlayBar playBar;
    JSONArray discoverPopularArray;

    public DiscoverListFragment(Context context) {
        activity = (MainActivity)context;
        statusBarHeight = Utils.getStatusBarHeight(activity);
        width = Utils.getWidthPixels(activity);
        // height excludes the status bar, so every proportional height below is taken from the
        // usable screen height.
        height = Utils.getHeightPixels(activity) - statusBarHeight;
        actionHeight = (int) Utils.getActionHeight(activity);
        tabHeight = (int) Utils.getTabHeight(activity);
        elementHeight = (height - (height * 340 / 1920) - actionHeight) / 8;
        session = Session.getSession(activity);
        playBar = activity.getPlayBar();
        // Comma-separated channel ids to pick out of the response; responsed and
        // checkDiscoverChannel both split it on commas.
        discoverBuilder = new StringBuilder(",86,105,124,729,819,650,52,127,180");
        mediumfont = Utils.getMediumFont(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Utils.hideKeyboard(activity);
        // The container is created once and reused, keeping the rendered pagers when the view is
        // rebuilt.
        if (!created) this.container = new FrameLayout(getActivity());
        FrameLayout fRoot = new FrameLayout(getActivity());

        // The reused container still sits in the previous root; it is detached because a view can
        // have only one parent.
        if (this.container.getParent() != null)
            ((FrameLayout)this.container.getParent()).removeView(this.container);

        fRoot.addView(this.container);
        return fRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        renderActionBar(activity.getActionBr());
        // Registered on every activation so the activity knows which fragment is current, not only
        // on first creation.
        activity.setCurrentFragment(this);

        // Fetching only on the first pass avoids a second request and a second set of children in
        // the reused container.
        if (!created) {
            getChannels();
            created = true;
        }
    }

    /**
     * Builds the whole screen into the container from discoverPopularArray, so it must run after
     * responsed has filled that array; it adds children without clearing, so calling it again
     * would add a second set.
     */
    public void render() {
        // The container sits below the action bar: its top margin equals actionHeight and its
        // height is the rest of the usable height.
        cp = new FrameLayout.LayoutParams(width, height - actionHeight);
        cp.topMargin = actionHeight;
        container.setLayoutParams(cp);
        container.setBackgroundColor(Color.WHITE);
        // myChooseTextView
        FrameLayout.LayoutParams myChooseParams = new FrameLayout.LayoutParams((width * 500)/1080, height * 120/1920);
        myChooseParams.leftMargin = width * 50/1080;
        myChooseTv = new TextView(activity);
        myChooseTv.setLayoutParams(myChooseParams);
        myChooseTv.setGravity(Gravity.CENTER_VERTICAL);
        myChooseTv.setText("Bizim Seçtiklerimiz");
        // Text size is in raw pixels: five eighths of the unit size, times 0.53 for headings and
        // 0.42 for the see-all links.
        myChooseTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,((Utils.getUnitSize(activity) * 5f) / 8f) * 0.53f);
        myChooseTv.setGravity(Gravity.CENTER_VERTICAL);
        myChooseTv.setTextColor(Color.rgb(51,51,51));
        container.addView(myChooseTv);

        // see all
        FrameLayout.LayoutParams seeAllParams = new FrameLayout.LayoutParams((width * 350)/1080, height * 120/1920);
        // RIGHT gravity with no top margin puts this link on the same row as the first heading.
        seeAllParams.gravity = Gravity.RIGHT;
        seeAllTv = new TextView(activity);
        seeAllTv.setLayoutParams(seeAllParams);
        seeAllTv.setGravity(Gravity.CENTER_VERTICAL);
        seeAllTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,((Utils.getUnitSize(activity) * 5f) / 8f) * 0.42f);
        seeAllTv.setGravity(Gravity.CENTER_VERTICAL);
        seeAllTv.setTextColor(Color.rgb(69,90,100));
        seeAllTv.setTypeface(Typeface.DEFAULT_BOLD);
        seeAllTv.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Opens a list of all selected channels, passing the same filtered array the top
                // pager shows.
                MyChooseRadiosFragment myChooseRadiosFragment = new MyChooseRadiosFragment(activity);
                myChooseRadiosFragment.setChannels(discoverPopularArray);
                activity.addFragment(myChooseRadiosFragment);
            }
        });
        container.addView(seeAllTv);

        // viewPager
        FrameLayout.LayoutParams viewPagerParams = new FrameLayout.LayoutParams(width, (height * 750)/1920);
        viewPagerParams.gravity = Gravity.CENTER_HORIZONTAL;
        viewPagerParams.topMargin = Utils.getBottom(seeAllTv);
        viewPager = new ViewPager(activity);
        viewPager.setLayoutParams(viewPagerParams);
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(discoverPopularArray);
        viewPager.setAdapter(viewPagerAdapter);
        // The label shows the number of filtered channels, e.g. three matches give Hepsini Gör(3).
        seeAllTv.setText("Hepsini Gör(" + String.valueOf(viewPagerAdapter.getCount()) + ")");
        container.addView(viewPager);

        // populer radios text view
        FrameLayout.LayoutParams populerRadiosParams = new FrameLayout.LayoutParams((width * 500)/1080, height * 120/1920);
        populerRadiosParams.topMargin = Utils.getBottom(viewPager);
        populerRadiosParams.leftMargin = width * 50/1080;
        populerRadiosTv = new TextView(activity);
        populerRadiosTv.setLayoutParams(populerRadiosParams);
        populerRadiosTv.setGravity(Gravity.CENTER_VERTICAL);
        populerRadiosTv.setText("Popüler Radyolar");
        populerRadiosTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,((Utils.getUnitSize(activity) * 5f) / 8f) * 0.53f);
        populerRadiosTv.setGravity(Gravity.CENTER_VERTICAL);
        populerRadiosTv.setTextColor(Color.rgb(51,51,51));
        container.addView(populerRadiosTv);

        // see all radios text view
        FrameLayout.LayoutParams seeAllRadiosParams = new FrameLayout.LayoutParams((width * 350)/1080, height * 120/1920);
        // Shares the heading's top margin so the link sits at the right end of the same row.
        seeAllRadiosParams.topMargin = Utils.getBottom(viewPager);
        seeAllRadiosParams.gravity = Gravity.RIGHT;
        seeAllRadiosTv = new TextView(activity);
        seeAllRadiosTv.setLayoutParams(seeAllRadiosParams);
        seeAllRadiosTv.setGravity(Gravity.CENTER_VERTICAL);
        seeAllRadiosTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,((Utils.getUnitSize(activity) * 5f) / 8f) * 0.42f);
        seeAllRadiosTv.setGravity(Gravity.CENTER_VERTICAL);
        seeAllRadiosTv.setTextColor(Color.rgb(69,90,100));
        seeAllRadiosTv.setTypeface(Typeface.DEFAULT_BOLD);
        seeAllRadiosTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        container.addView(seeAllRadiosTv);

        // bottom viewPager
        FrameLayout.LayoutParams bottomViewPagerParams = new FrameLayout.LayoutParams(width, (height * 500)/1920);
        bottomViewPagerParams.topMargin = Utils.getBottom(seeAllRadiosTv) + ((height * 20)/1920);
        // The viewPager field now points to the bottom pager; the top pager stays in the container
        // but the field no longer refers to it.
        viewPager = new ViewPager(activity);
        viewPager.setLayoutParams(bottomViewPagerParams);
        // Both pagers get the same filtered array, so the two see-all counts are always equal.
        BottomViewPagerAdapter bottomViewPagerAdapter = new BottomViewPagerAdapter(discoverPopularArray);
        viewPager.setAdapter(bottomViewPagerAdapter);
        seeAllRadiosTv.setText("Hepsini Gör(" + String.valueOf(bottomViewPagerAdapter.getCount()) + ")");
        container.addView(viewPager);
    }

    @Override
    public void renderActionBar(final ActionBar actionBar) {
        // The action bar belongs to the activity and is shared, so it is cleared before this
        // fragment's back button, title and divider are added.
        FrameLayout actionContainer = actionBar;
        actionContainer.removeAllViews();
        actionContainer.setBackgroundColor(Color.WHITE);

        // The cast applies to the unit size before halving, so the division is integer: a unit of
        // 101.7 gives 101 / 2 = 50.
        int iconSize = (int)Utils.getUnitSize(activity) / 2;
        FrameLayout.LayoutParams backIconParams = new FrameLayout.LayoutParams(actionHeight, actionHeight);
        backIconParams.gravity = Gravity.CENTER_VERTICAL;
        final ImageButton backIcon = new ImageButton(activity);
        backIcon.setLayoutParams(backIconParams);
        backIcon.setBackgroundColor(Color.WHITE);
        backIcon.setImageResource(R.drawable.back_icon);
        // A third of actionHeight on each side leaves the image a third of the button, e.g. 150
        // pixels gives 50 pixels of padding and a 50 pixel image.
        backIcon.setPadding(actionHeight / 3, actionHeight / 3, actionHeight / 3, actionHeight / 3);
        backIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        actionContainer.addView(backIcon);
        // Title
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(width - (iconSize * 4), iconSize);
        titleParams.gravity = Gravity.CENTER_VERTICAL;
        titleParams.leftMargin = Utils.getRight(backIcon) + (width * 40)/1080;
        TextView title = new TextView(activity);
        title.setLayoutParams(titleParams);
        title.setText(getResources().getString(R.string.SURVEY_LIST));
        title.setTextColor(Color.BLACK);
        title.setTypeface(mediumfont);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,((Utils.getUnitSize(activity) * 6f) / 8f) * 0.53f);
        actionContainer.addView(title);
        // Hr line
        FrameLayout.LayoutParams lineParams = new FrameLayout.LayoutParams(width, (height * 3)/1334);
        lineParams.gravity = Gravity.BOTTOM;
        ImageView line = new ImageView(activity);
        line.setLayoutParams(lineParams);
        line.setBackgroundColor(Color.rgb(238,238,238));
        actionContainer.addView(line);
    }

    /**
     * cp is only assigned in render, so this must be called after render; it changes only the
     * height and keeps the top margin.
     */
    public void setContainerParams(int size) {
        cp.height =  size;
        container.setLayoutParams(cp);
    }

    public void getChannels() {
        // The request is tagged getLastPlayed, and responsed handles only replies that carry that
        // tag.
        Remote remote = new Remote(activity, this);
        JSONObject params = new JSONObject();
        remote.callJsonAsync("GET",
                Constants.URL + "radios/country/tr/lang/tr_tr/city/all",
                params, "getLastPlayed", true);
    }

    /**
     * Scans the id list token by token and returns true on the first exact string match; ids are
     * compared as text, so 086 does not match 86.
     */
    public boolean checkDiscoverChannel(String id) {
        String[] discoverBuilderArray = discoverBuilder.toString().split(",");
        boolean found = false;
        for(int i =0; i < discoverBuilderArray.length ; i++) {
            if(discoverBuilderArray[i].equals(id)) {
                found = true;
                break;
            }
        }
        return found;
    }

    @Override
    public void responsed(final String origin, final JSONObject response) {
        if (origin.equals("getLastPlayed")) {
            // Parsing and render run on the UI thread because render creates and adds views.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONArray allChannel = response.getJSONArray("array");
                        String[] discoverBuilderArray = discoverBuilder.toString().split(",");
                        discoverPopularArray = new JSONArray();
                        int index = 0;
                        // the id list starts with a comma, so its first element is empty
                        for(int i = 0; i < allChannel.length(); i++)
                        {
                            // A channel is added once for each matching token, in the order
                            // channels appear in the response, not the order of the id list.
                            for(int j = 1; j < discoverBuilderArray.length; j++)
                            {
                                if(discoverBuilderArray[j].equals(allChannel.getJSONObject(i).getString("id"))){
                                    // Each kept channel gets a running index written into the
                                    // response object itself: the first match gets 0, the next 1,
                                    // and so on.
                                    allChannel.getJSONObject(i).put("index", index);
                                    discoverPopularArray.put(allChannel.getJSONObject(i));
                                    index++;
                                }
                            }
                        }
                        // Any JSONException, such as a missing array or id key, skips render and
                        // leaves the container empty.
                        render();
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void failed(String errorCode, JSONObject error) {

    }

    /**
     * Adapter for the top pager: one full-width page per filtered channel, each an inflated layout
     * whose image is loaded from the channel's logopath.
     */
    public class ViewPagerAdapter extends PagerAdapter{
        private Context context;
        private LayoutInflater layoutInflater;
        private JSONArray popularJsonArray;

        public ViewPagerAdapter(JSONArray popularJsonArray) {
            this.popularJsonArray = popularJsonArray;
        }

        @Override
        public int getCount() {
            return popularJsonArray.length();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity check is
            // enough to match a view to its key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            layoutInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.custom_layout, null);
            ImageView imageView = (ImageView)view.findViewById(R.id.imageView);
            // The image is 975/1080 of the screen width and the same 750/1920 of the height as the
            // pager.
            imageView.getLayoutParams().width = (width * 975)/1080;
            imageView.getLayoutParams().height = (height * 750)/1920;
            try {
                Utils.setImageFromWeb(popularJsonArray.getJSONObject(position).getString("logopath"),
                        imageView,
                        activity);
            }
            catch (JSONException e){
                // A channel lacking logopath only leaves that page's image unset; the other pages
                // still load.
                e.printStackTrace();
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // The page is inserted as the pager's first child, and destroyItem removes this same
            // view when the pager drops the page.
            container.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }
    }

    /**
     * Adapter for the bottom pager: the same pages with smaller images, and pages narrower than
     * the pager so that the next page shows at the edge.
     */
    public class BottomViewPagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;
        private Integer [] images = {R.drawable.radio_channel_image, R.drawable.radio_channel_image,
                R.drawable.radio_channel_image, R.drawable.radio_channel_image, R.drawable.radio_channel_image};
        private JSONArray popularJsonArray;

        public BottomViewPagerAdapter(JSONArray popularJsonArray) {
            this.popularJsonArray = popularJsonArray;
        }

        @Override
        public int getCount() {
            return popularJsonArray.length();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            layoutInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.custom_layout, null);
            ImageView imageView = (ImageView)view.findViewById(R.id.imageView);
            // 660/1080 of the width is close to the 0.6 page width below, e.g. a width of 1080
            // gives a 660 pixel image on a 648 pixel page.
            imageView.getLayoutParams().width = (width * 660)/1080;
            imageView.getLayoutParams().height = (height * 500)/1920;
            try {
                Utils.setImageFromWeb(popularJsonArray.getJSONObject(position).getString("logopath"),
                        imageView,
                        activity);
            }
            catch (JSONException e){
                e.printStackTrace();
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            container.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public float getPageWidth(int position) {
            // Each page takes 60 percent of the pager width, so part of the next page stays
            // visible.
            return 0.6f;
        }
    }
}
