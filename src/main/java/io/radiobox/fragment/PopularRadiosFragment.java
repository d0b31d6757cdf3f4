/*
 * Shows popular radio stations as a list: one splash header row, then one row per station, under a
 * custom action bar with back, title and a search field that can be opened. The fragment asks the
 * host activity to load the "__POPULAR_STATIONS__" children, and onChildrenLoaded stores them in
 * mediaItems and in the adapter. The view tree is built once in render and kept in container when
 * the view is created again, so later onActivityCreated calls only resize it and refresh favorite
 * flags. Tapping a station row passes a list and an index to activity.playRadio. Typing in the
 * search field runs TitleFilter over mediaItems and refills the adapter.
 */
package io.radiobox.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.text.Editable;
import android.text.TextUtils;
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
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.radiobox.R;
import io.radiobox.activity.MainActivity;
import io.radiobox.session.Session;
import io.radiobox.utils.MediaItemHelper;
import io.radiobox.utils.Utils;
import io.radiobox.views.ActionBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PopularRadiosFragment extends Fragment implements IActionBar, PlayListFragment {
    /**
     * Set once render has run; onCreateView and onActivityCreated check it to reuse container,
     * listView and adapter instead of building them again.
     */
    boolean created = false;
    FrameLayout container;
    PopularChannelsAdapter adapter;
    ListView listView;
    /**
     * Last full station list from onChildrenLoaded, without the splash item; TitleFilter and the
     * click index mapping both read it.
     */
    List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
    MainActivity activity;
    TextView titleText;
    ImageView searchIcon;
    EditText searchEt;
    /**
     * Pixel sizes computed in the constructor; frameHeight is set later in onActivityCreated,
     * before render uses it.
     */
    int width, height, sb, tabHeight, actionHeight, elementSize, frameHeight, logoSize, splashHeight;
    Session session;
    ArrayList<JSONObject> elements;
    Typeface mediumfont;
    /**
     * Placeholder header row; its FLAG_BROWSABLE flag is what the adapter and click handler use to
     * tell it apart from station rows.
     */
    MediaBrowserCompat.MediaItem splashItem;

    /**
     * The context must be a MainActivity, or the cast throws ClassCastException. Sizes scale from
     * a 1920x1080 reference with integer division: for height 1800, elementSize = 1800*170/1920 =
     * 159 and splashHeight = 1800*445/1920 = 417; for width 1080, logoSize = 120.
     */
    public PopularRadiosFragment(Context context) {
        activity = (MainActivity) context;
        sb = Utils.getStatusBarHeight(activity);
        width = Utils.getWidthPixels(activity);
        height = Utils.getHeightPixels(activity) - sb;
        tabHeight = (int) Utils.getTabHeight(activity);
        actionHeight = (int) Utils.getActionHeight(activity);
        elementSize = height * 170 / 1920;
        logoSize = width * 120 / 1080;
        splashHeight = height * 445 / 1920;
        session = Session.getSession(activity);
        elements = new ArrayList<>();
        mediumfont = Utils.getMediumFont(activity);
        // Every text field and URI is empty; only the item's flag is read later.
        MediaDescriptionCompat mediaDescription = new MediaDescriptionCompat.Builder()
                .setDescription("")
                .setMediaId("0")
                .setTitle("")
                .setSubtitle("")
                .setExtras(new Bundle())
                .setIconUri(Uri.parse(""))
                .setMediaUri(Uri.parse(""))
                .build();
        splashItem = new MediaBrowserCompat.MediaItem(mediaDescription, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup cont, Bundle savedInstanceState) {
        Utils.hideKeyboard(activity);
        // container survives across onCreateView calls, so the list and its scroll state are built
        // only once.
        if (!created) {
            container = new FrameLayout(getActivity());
        }
        FrameLayout fRoot = new FrameLayout(getActivity());

        // A view can have only one parent, so container is detached from the previous root before
        // going into the new one; otherwise addView would throw IllegalStateException.
        if (container.getParent() != null) {
            ((FrameLayout) container.getParent()).removeView(container);
        }
        fRoot.addView(container);
        return fRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        renderActionBar(activity.getActionBr());
        activity.setPlayBarVisiblity(true);
        activity.setTabBarVisibility(true);
        activity.setCurrentFragment(this);
        // The list area is the screen minus action bar, tab bar and, if shown, play bar: with
        // height 1800 and each bar 150 px, frameHeight is 1350 with the play bar and 1500 without
        // it.
        if (activity.getPlayBar().isVisible()) {
            frameHeight = height - (actionHeight + tabHeight + Utils.getPlayBarHeight(activity));
        } else {
            frameHeight = height - (actionHeight + tabHeight);
        }
        // When the fragment comes back, favorite flags may have changed elsewhere, so mediaItems
        // are refreshed and the adapter is rebuilt as splash plus all items.
        if (created) {
            Utils.setViewHeight(container, frameHeight);
            Utils.setViewHeight(listView, frameHeight);
            MediaItemHelper.updateMediaItemsForFavorite(mediaItems, activity);
            adapter.clear();
            adapter.add(splashItem);
            adapter.addAll(mediaItems);
            adapter.notifyDataSetChanged();
        } else {
            // render reads frameHeight, so it must run after the height is computed above.
            render();
            created = true;
        }
    }

    public void render() {
        FrameLayout.LayoutParams cp = new FrameLayout.LayoutParams(width, frameHeight);
        // The top margin keeps the list below the action bar, which sits in the same area.
        cp.topMargin = actionHeight;
        container.setLayoutParams(cp);


        FrameLayout.LayoutParams lvp = new FrameLayout.LayoutParams(width, frameHeight);
        listView = new ListView(activity);
        listView.setLayoutParams(lvp);
        listView.setDividerHeight(0);
        adapter = new PopularChannelsAdapter(activity);
        // Until stations arrive, the adapter holds only the splash row.
        adapter.add(splashItem);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only playable rows react to taps. The splash header is built with
                // FLAG_BROWSABLE, and every playable item carries FLAG_PLAYABLE.
                if (adapter.getItem(position).getFlags() == MediaBrowserCompat.MediaItem.FLAG_PLAYABLE) {
                    // If the adapter holds splash plus all of mediaItems, row position minus one
                    // indexes mediaItems: with 10 items and 11 rows, tapping position 3 plays
                    // index 2. After filtering with a non-empty query there is no splash row and
                    // the count differs, so the visible rows are copied and the position is used
                    // as is.
                    if (adapter.getCount() - 1 != mediaItems.size()) {
                        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
                        for (int i = 0; i < adapter.getCount(); i++)
                            mediaItems.add(adapter.getItem(i));
                        activity.playRadio(mediaItems, position);
                    } else
                        activity.playRadio(mediaItems, position - 1);
                    // After playback starts, the list and container shrink by the play bar height
                    // so the last rows are not covered.
                    Utils.setViewHeight(listView, height - (actionHeight + tabHeight + Utils.getPlayBarHeight(activity)));
                    Utils.setViewHeight(container, height - (actionHeight + tabHeight + Utils.getPlayBarHeight(activity)));
                }
            }
        });
        container.addView(listView);

        // runOnUiThread runs the request at once when already on the UI thread and otherwise posts
        // it there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getRadios();

            }
        });
    }

    /**
     * Shows the loading screen and asks the activity to load the popular stations id; the result
     * arrives through onChildrenLoaded, which dismisses it.
     */
    public void getRadios() {
        activity.showLoadingActivity();
        activity.addMediaItemToStack("__POPULAR_STATIONS__");

    }

    @Override
    public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
        // The loading screen is dismissed for any parentId, but only ids starting with the popular
        // prefix change the list.
        activity.dismisLoadingActivity();

        if (parentId.startsWith("__POPULAR_STATIONS__")) {
            adapter.clear();
            adapter.add(splashItem);
            // With null children the adapter keeps only the splash row and mediaItems keeps its
            // previous contents.
            if (children != null) {
                List<MediaBrowserCompat.MediaItem> mediaItemList = new ArrayList<>();
                for (MediaBrowserCompat.MediaItem mediaItem : children) {
                    // A child is kept only when the "parentId" string in its extras equals the
                    // requested parentId exactly, so children delivered for other requests are
                    // dropped.
                    if (parentId.equals(mediaItem.getDescription().getExtras().getString("parentId")))
                        mediaItemList.add(mediaItem);
                }
                mediaItems = mediaItemList;
                adapter.addAll(mediaItemList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Clears the shared action bar and fills it with a back icon, the title, a search icon and a
     * bottom divider; it runs on every onActivityCreated, so nothing from an earlier fragment
     * stays.
     */
    @Override
    public void renderActionBar(final ActionBar actionBar) {
        FrameLayout actionContainer = actionBar;
        actionContainer.removeAllViews();
        actionContainer.setBackgroundColor(Color.WHITE);

        FrameLayout.LayoutParams bip = new FrameLayout.LayoutParams(actionHeight, actionHeight);
        bip.gravity = Gravity.CENTER_VERTICAL;
        ImageView backIcon = new ImageView(activity);
        backIcon.setLayoutParams(bip);
        backIcon.setImageResource(R.drawable.back_icon);
        backIcon.setPadding(actionHeight / 3, actionHeight / 3, actionHeight / 3, actionHeight / 3);
        backIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        actionContainer.addView(backIcon);

        FrameLayout.LayoutParams tp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        tp.gravity = Gravity.CENTER_VERTICAL;
        // The title's left margin is taken from Utils.getRight on the back icon, so the title sits
        // to the right of it.
        tp.leftMargin = Utils.getRight(backIcon);
        titleText = new TextView(activity);
        titleText.setLayoutParams(tp);
        titleText.setText(getResources().getString(R.string.POPULAR_RADIOS));
        titleText.setTypeface(mediumfont);
        // Text size is a fraction of Utils.getUnitSize: with a unit of 100 px, 6*100/8*0.53 gives
        // 39.75 px.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 6f * Utils.getUnitSize(activity) / 8f * 0.53f);
        titleText.setTextColor(Color.BLACK);
        actionContainer.addView(titleText);

        FrameLayout.LayoutParams sip = new FrameLayout.LayoutParams(actionHeight, actionHeight);
        sip.gravity = Gravity.RIGHT;
        searchIcon = new ImageView(activity);
        searchIcon.setLayoutParams(sip);
        searchIcon.setImageResource(R.drawable.search_icon);
        searchIcon.setPadding(actionHeight / 3, actionHeight / 3, actionHeight / 3, actionHeight / 3);
        searchIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        // Each tap builds a new search frame over the action bar with back button, text field and
        // microphone, and replaces the searchEt reference with the new field.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void onClick(View v) {

                FrameLayout.LayoutParams sfp = new FrameLayout.LayoutParams(width, actionHeight);
                sfp.gravity = Gravity.CENTER;
                FrameLayout searchFrame = new FrameLayout(activity);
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
                    public void onClick(View v) {
                        // With empty text the back button closes the search frame and hides the
                        // keyboard; with text it clears the field first, which filters with an
                        // empty string and brings back the full list, so a second tap closes the
                        // frame.
                        if (searchEt.getText().toString().length() == 0) {
                            actionContainer.removeView(searchFrame);
                            Utils.hideKeyboard(activity);
                        } else {
                            searchEt.setText("");
                        }
                    }
                });
                searchFrame.addView(backIcon);

                // The field's width leaves room for the two icons of actionHeight on each side.
                FrameLayout.LayoutParams etp = new FrameLayout.LayoutParams(width - 2 * actionHeight, actionHeight);
                etp.gravity = Gravity.CENTER_VERTICAL;
                etp.leftMargin = Utils.getRight(backIcon);
                searchEt = new EditText(activity);
                searchEt.setLayoutParams(etp);
                searchEt.setHint(getResources().getString(R.string.SEARCH));
                searchEt.setTextSize(TypedValue.COMPLEX_UNIT_PX, 6f * Utils.getUnitSize(activity) / 8f * 0.48f);
                searchEt.setTextColor(Color.GRAY);
                searchEt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Every edit re-filters the adapter; Filter runs the matching off the UI
                        // thread and publishes on it.
                        adapter.getFilter().filter(s);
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
                microphoneIcon.setPadding(actionHeight / 4, actionHeight / 4, actionHeight / 4, actionHeight / 4);
                microphoneIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                microphoneIcon.setBackgroundColor(Color.WHITE);
                microphoneIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The activity fills searchEt from voice input, which then goes through
                        // the same text watcher.
                        activity.startVoiceInput(searchEt);
                    }
                });
                searchFrame.addView(microphoneIcon);

                actionContainer.addView(searchFrame);
            }
        });
        actionContainer.addView(searchIcon);


        // The divider height scales with the screen: for height 1800, 1800*5/1920 = 4 px.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height * 5 / 1920);
        lp.gravity = Gravity.BOTTOM;
        ImageView line = new ImageView(activity);
        line.setLayoutParams(lp);
        line.setBackgroundColor(Color.rgb(238, 238, 238));
        actionContainer.addView(line);
    }

    /**
     * Matches station titles against the search text, case-insensitive, and rebuilds the adapter
     * with the matches.
     */
    public class TitleFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Both the query and each title are lowercased, so "Rock" matches the title "Classic
            // Rock FM" through contains.
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            try {
                List<MediaBrowserCompat.MediaItem> data = new ArrayList<>();

                if (filterString != null && filterString.length() > 0) {
                    for (int i = 0; i < mediaItems.size(); i++) {
                        MediaBrowserCompat.MediaItem mediaItem = mediaItems.get(i);
                        String filterableString = mediaItem.getDescription().getTitle().toString().toLowerCase();
                        if (filterableString.contains(filterString))
                            data.add(mediaItem);
                    }
                    results.count = data.size();
                    results.values = data;
                } else {
                    // An empty query returns the mediaItems list object itself, so the full list
                    // comes back.
                    results.count = mediaItems.size();
                    results.values = mediaItems;
                }
            } catch (Exception e) {
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. The adapter is cleared and the splash row is added back only
            // for an empty query, so filtered lists have no header; the click handler's count
            // check depends on this.
            @SuppressWarnings("unchecked")
            ArrayList<MediaBrowserCompat.MediaItem> resultData = (ArrayList<MediaBrowserCompat.MediaItem>) results.values;
            adapter.clear();
            if ((constraint == null || constraint.length() <= 0)) {
                adapter.add(splashItem);
            }
            for (int i = 0; i < resultData.size(); i++)
                adapter.add(resultData.get(i));
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Station icons show a transparent drawable while loading or for an empty URI and a default
     * radio icon on failure; both option sets cache in memory and on disk.
     */
    public class PopularChannelsAdapter extends ArrayAdapter<MediaBrowserCompat.MediaItem> {
        Filter filter;
        private ImageLoadingListener animateFirstListener = new MainActivity.AnimateFirstDisplayListener();
        private DisplayImageOptions options, splashOptions;

        public PopularChannelsAdapter(Context context) {
            super(context, 0);
            Drawable transparentDrawable = new ColorDrawable(Color.TRANSPARENT);
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(transparentDrawable)
                    .showImageForEmptyUri(transparentDrawable)
                    .showImageOnFail(R.drawable.default_radio_icon)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();

            splashOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
        }

        @Override
        public Filter getFilter() {
            // One TitleFilter is created lazily and reused for every query.
            if (filter == null) filter = new TitleFilter();
            return filter;
        }

        /**
         * Each row is a FrameLayout wrapping a ViewHolder's mainFrame; the holder is stored as the
         * row's tag, so recycled rows skip building the layout again.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PopularChannelsAdapter.ViewHolder holder;
            if (convertView == null) {
                convertView = new FrameLayout(activity);
                holder = new PopularChannelsAdapter.ViewHolder();

                FrameLayout.LayoutParams mp = (FrameLayout.LayoutParams) holder.mainFrame.getLayoutParams();
                ((FrameLayout) convertView).addView(holder.mainFrame);
                convertView.setTag(holder);
                AbsListView.LayoutParams cp = new AbsListView.LayoutParams(width, mp.height);
                convertView.setLayoutParams(cp);
            } else {
                holder = (PopularChannelsAdapter.ViewHolder) convertView.getTag();
            }

            holder.setData(getItem(position));
            // setData switches mainFrame between splashHeight and elementSize, so the row's list
            // layout params are reset after every bind; otherwise a recycled row would keep the
            // height of the row it showed before.
            FrameLayout.LayoutParams mp = (FrameLayout.LayoutParams) holder.mainFrame.getLayoutParams();
            AbsListView.LayoutParams cp = new AbsListView.LayoutParams(width, mp.height);
            convertView.setLayoutParams(cp);
            return convertView;
        }


        /**
         * Builds both the splash layout and the station layout once per row view; setData shows
         * one and hides the other.
         */
        private class ViewHolder {
            FrameLayout splashFrame, channelFrame, mainFrame;
            ImageView channelLogoIv, splashIv, likeIconIv;
            TextView channelNameTv, splashTv;
            MediaBrowserCompat.MediaItem mediaItem;
            /**
             * Mirrors the "liked" extra of the bound item and is read again on every setData, so
             * it does not carry over between recycled rows.
             */
            boolean isLiked = false;


            public ViewHolder() {
                FrameLayout.LayoutParams mfp = new FrameLayout.LayoutParams(width, elementSize);
                mainFrame = new FrameLayout(activity);
                mainFrame.setLayoutParams(mfp);


                FrameLayout.LayoutParams cfp = new FrameLayout.LayoutParams(width, splashHeight);
                splashFrame = new FrameLayout(activity);
                splashFrame.setLayoutParams(cfp);


                FrameLayout.LayoutParams cip = new FrameLayout.LayoutParams(width, splashHeight);
                splashIv = new ImageView(activity);
                splashIv.setLayoutParams(cip);
                splashIv.setScaleType(ImageView.ScaleType.FIT_XY);
                splashFrame.addView(splashIv);

                // The splash title is placed inside the splash image: for height 1800 its top
                // margin is 215 px and its height 126 px.
                FrameLayout.LayoutParams ctp = new FrameLayout.LayoutParams(width, height * 135 / 1920);
                ctp.gravity = Gravity.CENTER_HORIZONTAL;
                ctp.topMargin = height * 230 / 1920;
                splashTv = new TextView(activity);
                splashTv.setGravity(Gravity.CENTER);
                splashTv.setLayoutParams(ctp);
                splashTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5f * Utils.getUnitSize(activity) / 8f * 0.95f);
                splashTv.setTextColor(Color.WHITE);
                splashTv.setTypeface(Typeface.DEFAULT_BOLD);
                splashTv.setText(getResources().getString(R.string.POPULAR_RADIOS));
                splashFrame.addView(splashTv);
                mainFrame.addView(splashFrame);


                FrameLayout.LayoutParams cp = new FrameLayout.LayoutParams(width, elementSize);
                channelFrame = new FrameLayout(activity);
                channelFrame.setLayoutParams(cp);


                FrameLayout.LayoutParams clp = new FrameLayout.LayoutParams(logoSize, logoSize);
                clp.leftMargin = width * 48 / 1080;
                clp.gravity = Gravity.CENTER_VERTICAL;
                channelLogoIv = new ImageView(activity);
                channelLogoIv.setLayoutParams(clp);
                channelFrame.addView(channelLogoIv);


                // The name fills what is left of the width after the logo's right edge, its left
                // margin and the like icon on the right.
                FrameLayout.LayoutParams cnp = new FrameLayout.LayoutParams(width - (Utils.getRight(channelLogoIv) +
                        actionHeight + width * 48 / 1080), logoSize);

                cnp.leftMargin = Utils.getRight(channelLogoIv) + width * 48 / 1080;
                cnp.gravity = Gravity.CENTER_VERTICAL;
                channelNameTv = new TextView(activity);
                channelNameTv.setSingleLine();
                channelNameTv.setEllipsize(TextUtils.TruncateAt.END);
                channelNameTv.setLayoutParams(cnp);
                channelNameTv.setGravity(Gravity.CENTER_VERTICAL);
                channelNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5f * Utils.getUnitSize(activity) / 8f * 0.52f);
                channelNameTv.setTextColor(Color.BLACK);
                channelFrame.addView(channelNameTv);


                FrameLayout.LayoutParams lip = new FrameLayout.LayoutParams(actionHeight, actionHeight);
                lip.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                likeIconIv = new ImageView(activity);
                likeIconIv.setImageResource(R.drawable.like_passive);
                likeIconIv.setLayoutParams(lip);
                likeIconIv.setPadding(actionHeight / 3, actionHeight / 3, actionHeight / 3, actionHeight / 3);
                likeIconIv.setScaleType(ImageView.ScaleType.FIT_XY);
                // Toggling flips isLiked and the icon, and stores the new state through
                // MediaItemHelper for the bound item.
                likeIconIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (isLiked) {
                            isLiked = false;
                            likeIconIv.setImageResource(R.drawable.like_passive);
                            MediaItemHelper.updateFavoriteFieldAndSession(mediaItem, false, activity);
                        } else {
                            isLiked = true;
                            likeIconIv.setImageResource(R.drawable.like_active);
                            MediaItemHelper.updateFavoriteFieldAndSession(mediaItem, true, activity);

                        }
                    }
                });
                channelFrame.addView(likeIconIv);

                // The row divider starts after the logo and its two margins and stops before the
                // like icon: for width 1080 its left margin is 120+96 = 216 and its width is
                // 1080-(216+actionHeight).
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width - (logoSize + width * 96 / 1080 + actionHeight), height * 5 / 1920);
                lp.gravity = Gravity.BOTTOM;
                lp.leftMargin = logoSize + width * 96 / 1080;
                ImageView line = new ImageView(activity);
                line.setLayoutParams(lp);
                line.setBackgroundColor(Color.rgb(238, 238, 238));
                channelFrame.addView(line);

                mainFrame.addView(channelFrame);
            }

            public void setData(MediaBrowserCompat.MediaItem mediaItem) {
                this.mediaItem = mediaItem;
                MediaDescriptionCompat descriptionCompat = mediaItem.getDescription();


                // Only the splash item carries FLAG_BROWSABLE; it gets a fixed drawable URI as its
                // image, and the height of mainFrame decides how much of the hidden frame could
                // show.
                if (mediaItem.getFlags() == MediaBrowserCompat.MediaItem.FLAG_BROWSABLE) { //splash
                    ImageLoader.getInstance().displayImage("drawable://2131165385", splashIv, splashOptions);
                    splashFrame.setVisibility(View.VISIBLE);
                    channelFrame.setVisibility(View.INVISIBLE);
                    Utils.setViewHeight(mainFrame, splashHeight);

                } else {
                    splashFrame.setVisibility(View.INVISIBLE);
                    channelFrame.setVisibility(View.VISIBLE);
                    Utils.setViewHeight(mainFrame, elementSize);

                    // A missing "liked" extra counts as not liked.
                    isLiked = descriptionCompat.getExtras().getBoolean("liked", false);
                    if (isLiked) likeIconIv.setImageResource(R.drawable.like_active);
                    else likeIconIv.setImageResource(R.drawable.like_passive);
                    channelNameTv.setText(descriptionCompat.getTitle());

                    // The icon URI is turned into a string and loaded with the cached options and
                    // the listener built above.
                    ImageLoader.getInstance().displayImage(descriptionCompat.getIconUri().toString(), channelLogoIv, options, animateFirstListener);
                }
            }
        }
    }
}
