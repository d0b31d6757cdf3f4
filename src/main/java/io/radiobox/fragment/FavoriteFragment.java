/*
 * Shows the user's favorite radio stations as a scrollable list below the action bar. A search
 * field narrows the list by title, and a heart button on each row removes that station from
 * favorites. The fragment keeps one content container across view re-creation: onCreateView
 * re-hosts it, and onActivityCreated either builds the list once through render or refills the
 * adapter from the stored favorites. mediaItems holds the full favorites list and is read by the
 * title filter and the remove handler, while the adapter holds only the rows currently shown.
 * changeRootView lays an empty-state view over the list whenever mediaItems is empty.
 */
package io.radiobox.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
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
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.radiobox.R;
import io.radiobox.activity.MainActivity;
import io.radiobox.activity.MainActivity.AnimateFirstDisplayListener;
import io.radiobox.session.Session;
import io.radiobox.utils.MediaItemHelper;
import io.radiobox.utils.Utils;
import io.radiobox.views.ActionBar;
import io.radiobox.views.EmptyView;

import java.util.ArrayList;
import java.util.List;

public class FavoriteFragment extends Fragment implements IActionBar {

    MainActivity activity;
    Session session;
    Typeface mediumfont;

    /**
     * Full favorites list; TitleFilter searches this list rather than the adapter's rows, so
     * clearing a query brings back every favorite.
     */
    List<MediaItem> mediaItems = new ArrayList<>();

    FrameLayout container;

    int statusBarHeight;
    int width;
    int height;
    int actionHeight;
    int tabHeight;

    TextView titleText;

    ImageView searchIcon;
    ListView listView;

    FavoriesAdapter adapter;

    int elementSize;

    int frameHeight;

    EditText searchEt;

    /**
     * Set after the first render; from then on onCreateView reuses container and onActivityCreated
     * refreshes the list instead of rebuilding it.
     */
    boolean created = false;

    EmptyView emptyView;

    /**
     * Takes the hosting MainActivity and caches screen metrics once; height excludes the status
     * bar, so every size derived from it is relative to the usable screen height.
     */
    public FavoriteFragment(Context ctx) {
        activity = (MainActivity) ctx;

        statusBarHeight = Utils.getStatusBarHeight(activity);
        width = Utils.getWidthPixels(activity);
        height = Utils.getHeightPixels(activity)-statusBarHeight;
        actionHeight = (int) Utils.getActionHeight(activity);
        tabHeight = (int) Utils.getTabHeight(activity);
        // Row height is scaled as 170 px per 1920 px of usable height, e.g. a height of 1800 gives
        // 1800 * 170 / 1920 = 159 after integer division.
        elementSize = height * 170 / 1920;

        session = Session.getSession(activity);

        mediumfont = Utils.getMediumFont(activity);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup containr,
                             Bundle savedInstanceState) {
        Utils.hideKeyboard(activity);
        // container is created only on the first call, so the list and its adapter survive when
        // the fragment's view is destroyed and built again.
        if (!created) {
            container = new FrameLayout(getActivity());
        }
        FrameLayout rootFrame = new FrameLayout(getActivity());
        // A view can have only one parent, so container is detached from the previous root frame
        // before being added to the new one; addView would throw otherwise.
        if(container.getParent()!=null){
            ((FrameLayout)container.getParent()).removeView(container);
        }
        rootFrame.addView(container);
        return rootFrame;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reloaded on each call so the list matches the stored favorites at that moment, not the
        // list from the previous visit.
        mediaItems = MediaItemHelper.getFavoriteMediaItems(activity);
        renderActionBar(activity.getActionBr());
        activity.setPlayBarVisiblity(true);
        activity.setTabBarVisibility(true);
        activity.setCurrentFragment(FavoriteFragment.this);
        // The list fills the space between the action bar and the tab bar, less the play bar when
        // it is visible; e.g. a height of 1776 with action, tab and play bars of 168 each gives
        // 1776 - 504 = 1272.
        if (activity.getPlayBar().isVisible()) {
            frameHeight = height - (actionHeight + tabHeight+ Utils.getPlayBarHeight(activity));
        } else {
            frameHeight = height - (actionHeight + tabHeight);
        }
        // On a later call the existing adapter is refilled from the fresh list and both views are
        // resized, since the play bar's visibility may have changed.
        if (created) {
            adapter.clear();
            adapter.addAll(mediaItems);
            Utils.setViewHeight(container,frameHeight);
            Utils.setViewHeight(listView,frameHeight);


            changeRootView();
        }
          else {

            android.widget.FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,
                    frameHeight);
            // A top margin of actionHeight places the list directly below the action bar.
            params.topMargin = actionHeight;
            container.setLayoutParams(params);

            render();
            created = true;
        }
    }


    /**
     * Builds the list once: creates the ListView, wires taps to playback, fills a new adapter from
     * mediaItems and adds the list to container before the empty-state check, so an empty view is
     * added after it and drawn above it.
     */
    public void render() {

        android.widget.FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,
                frameHeight);
        listView = new ListView(activity);
        listView.setLayoutParams(params);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A filtered list plays the rows shown, so the tapped row's station plays.
                activity.playRadio(Utils.shownItems(adapter), position);
                // After a tap, both views are sized to leave room for the play bar, whether or not
                // it was visible before.
                Utils.setViewHeight(listView, height - (actionHeight + tabHeight + Utils.getPlayBarHeight(activity)));
                Utils.setViewHeight(container, height - (actionHeight + tabHeight + Utils.getPlayBarHeight(activity)));
            }
        });
        adapter = new FavoriesAdapter(activity);
        adapter.addAll(mediaItems);
        listView.setAdapter(adapter);
        container.addView(listView);
        changeRootView();
    }


    /**
     * Shows the empty-state view only while mediaItems is empty. The view is created once; later
     * calls remove and re-add it so that it is the last child of container and drawn above the
     * list, and adding it while it already has a parent would throw.
     */
    public void changeRootView(){
        if(mediaItems.size()==0){
            if (emptyView==null){
                emptyView = new EmptyView(activity, getResources().getString(R.string.FAVORITE_EMPTY),getResources().getString(R.string.FAVORITE_EXPLANATION), "favorite");
                container.addView(emptyView);
            }
            else{
                container.removeView(emptyView);
                container.addView(emptyView);
            }
        }
        else if(emptyView!=null){
            container.removeView(emptyView);
        }
    }

    @Override
    public void renderActionBar(final ActionBar actionBar) {
        final FrameLayout actionContainer = actionBar;
        actionContainer.removeAllViews();
        actionContainer.setBackgroundColor(Color.WHITE);

        android.widget.FrameLayout.LayoutParams titleTextParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleTextParams.gravity = Gravity.CENTER_VERTICAL;
        // Margins scale with screen width against a 1080 px base: a width of 1080 gives 50 px, and
        // a width of 720 gives 720 * 50 / 1080 = 33.
        titleTextParams.leftMargin = width * 50 / 1080;
        titleText = new TextView(activity);
        titleText.setLayoutParams(titleTextParams);
        titleText.setText(getResources().getString(R.string.FAVORITES));
        titleText.setTypeface(mediumfont);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getUnitSize(activity) * 6 / 8*0.53f);
        titleText.setTextColor(Color.BLACK);
        actionContainer.addView(titleText);

        android.widget.FrameLayout.LayoutParams searchIconParams = new FrameLayout.LayoutParams(
                actionHeight, actionHeight);
        searchIconParams.gravity = Gravity.RIGHT;
        searchIcon = new ImageView(activity);
        searchIcon.setLayoutParams(searchIconParams);
        searchIcon.setImageResource(R.drawable.search_icon);
        searchIcon.setPadding(actionHeight / 3, actionHeight / 3, actionHeight / 3,
                actionHeight / 3);
        searchIcon.setScaleType(ScaleType.FIT_XY);
        // Each tap builds a new search bar spanning the whole action bar and points searchEt at
        // its new field; the back and microphone handlers read searchEt when they run.
        searchIcon.setOnClickListener(new View.OnClickListener() {

            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                android.widget.FrameLayout.LayoutParams searchFrmParams = new FrameLayout.LayoutParams(
                        width, actionHeight);
                searchFrmParams.gravity = Gravity.CENTER;
                final FrameLayout searchFrame = new FrameLayout(activity);
                searchFrame.setLayoutParams(searchFrmParams);

                searchFrame.setBackgroundColor(Color.WHITE);

                android.widget.FrameLayout.LayoutParams backIconParams = new FrameLayout.LayoutParams(
                        actionHeight, actionHeight);
                backIconParams.gravity = Gravity.CENTER_VERTICAL;
                ImageButton backIcon = new ImageButton(activity);
                backIcon.setImageResource(R.drawable.search_back);
                backIcon.setLayoutParams(backIconParams);
                backIcon.setPadding(actionHeight / 3, actionHeight / 3, actionHeight / 3,
                        actionHeight / 3);
                backIcon.setScaleType(ScaleType.FIT_XY);
                backIcon.setBackgroundColor(Color.WHITE);
                backIcon.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Back with an empty query closes the search bar and the keyboard; with
                        // text it only clears the query, which runs the filter again with an empty
                        // string and restores the full list.
                        if(searchEt.getText().toString().length()==0){
                            actionContainer.removeView(searchFrame);
                            Utils.hideKeyboard(activity);
                        }
                        else{
                            searchEt.setText("");
                        }

                    }
                });
                searchFrame.addView(backIcon);

                android.widget.FrameLayout.LayoutParams searchEtParams = new FrameLayout.LayoutParams(
                        width - 2 * actionHeight, actionHeight);
                searchEtParams.gravity = Gravity.CENTER_VERTICAL;
                searchEtParams.leftMargin = Utils.getRight(backIcon);
                searchEt = new EditText(activity);
                searchEt.setLayoutParams(searchEtParams);
                searchEt.setHint(getResources().getString(R.string.SEARCH));
                searchEt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getUnitSize(activity)* 6/ 8*0.48f);
                searchEt.setTextColor(Color.GRAY);
                searchEt.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Every text change sends the whole current text to the adapter's filter,
                        // which works off the main thread and publishes its result later.
                        adapter.getFilter().filter(s);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                searchFrame.addView(searchEt);

                android.widget.FrameLayout.LayoutParams microphoneIconParams = new FrameLayout.LayoutParams(
                        actionHeight, actionHeight);
                microphoneIconParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                ImageButton microphoneIcon = new ImageButton(activity);
                microphoneIcon.setImageResource(R.drawable.microphone_icon);
                microphoneIcon.setLayoutParams(microphoneIconParams);
                microphoneIcon.setPadding(actionHeight / 4, actionHeight / 4, actionHeight / 4,
                        actionHeight / 4);
                microphoneIcon.setScaleType(ScaleType.FIT_XY);
                microphoneIcon.setBackgroundColor(Color.WHITE);
                microphoneIcon.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Voice input is handed to the activity along with this search field.
                        activity.startVoiceInput(searchEt);
                    }
                });
                searchFrame.addView(microphoneIcon);
                // Added last, so it is drawn over the title and the search icon.
                actionContainer.addView(searchFrame);
            }

        });
        actionContainer.addView(searchIcon);


        // bottom line
        android.widget.FrameLayout.LayoutParams lineParams = new FrameLayout.LayoutParams(width,
                height * 5 / 1920);
        // The divider is 5 px per 1920 px of usable height and sits on the bottom edge of the bar.
        lineParams.gravity = Gravity.BOTTOM;
        ImageView line = new ImageView(activity);
        line.setLayoutParams(lineParams);
        line.setBackgroundColor(Color.rgb(238, 238, 238));
        actionContainer.addView(line);
    }

    /**
     * Holds only the rows currently shown; it starts empty and is filled by addAll or by
     * TitleFilter. Row views are built in code by getView, so no layout resource is passed to the
     * super constructor.
     */
    public class FavoriesAdapter extends ArrayAdapter<MediaItem>{
        private DisplayImageOptions options;

        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

        Filter filter;

        public FavoriesAdapter(Context context) {
            super(context, 0);
            Drawable transparentDrawable = new ColorDrawable(Color.TRANSPARENT);
            // Logos are transparent while loading or when the URI is empty, fall back to the
            // default radio icon on failure, and are cached both in memory and on disk.
            options = new DisplayImageOptions.Builder().showImageOnLoading(transparentDrawable)
                    .showImageForEmptyUri(transparentDrawable).showImageOnFail(R.drawable.default_radio_icon).cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true).build();
        }

        /**
         * The filter is created on first use and then reused, so every query goes through one
         * TitleFilter instance.
         */
        public Filter getFilter() {
            if (filter == null)
                filter = new TitleFilter();
            return filter;
        }
        /**
         * Builds one row's views once; setData rebinds them whenever the row is recycled, which
         * keeps mediaItem in step with the station the row displays.
         */
        private class ViewHolder{
            MediaItem mediaItem;
            int position;
            FrameLayout mainFrame;
            ImageView channelLogoIv;
            TextView channelNameTv;
            ImageView likeIconIv;
            /**
             * The logo side is 120 px per 1080 px of width, e.g. 120 on a 1080-wide screen or 80
             * on a 720-wide one.
             */
            int logoSize = width * 120 / 1080;

            public ViewHolder(){
                android.widget.FrameLayout.LayoutParams mainParams = new FrameLayout.LayoutParams(
                        width, elementSize);
                mainFrame = new FrameLayout(activity);
                mainFrame.setLayoutParams(mainParams);

                android.widget.FrameLayout.LayoutParams channelLogoParams = new FrameLayout.LayoutParams(
                        logoSize, logoSize);
                channelLogoParams.leftMargin = width * 48 / 1080;
                channelLogoParams.gravity = Gravity.CENTER_VERTICAL;
                channelLogoIv = new ImageView(activity);
                channelLogoIv.setLayoutParams(channelLogoParams);
                mainFrame.addView(channelLogoIv);

                android.widget.FrameLayout.LayoutParams channelNameTvParams = new FrameLayout.LayoutParams(
                        width - (Utils.getRight(channelLogoIv) + actionHeight + (width * 48 / 1080)), logoSize);
                channelNameTvParams.leftMargin = Utils.getRight(channelLogoIv) + width * 48 / 1080;
                channelNameTvParams.gravity = Gravity.CENTER_VERTICAL;

                channelNameTv = new TextView(activity);
                channelNameTv.setSingleLine();
                channelNameTv.setEllipsize(TextUtils.TruncateAt.END);
                channelNameTv.setLayoutParams(channelNameTvParams);
                channelNameTv.setGravity(Gravity.CENTER_VERTICAL);
                channelNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getUnitSize(activity) * 5 / 8*0.52f);
                channelNameTv.setTextColor(Color.BLACK);
                mainFrame.addView(channelNameTv);

                android.widget.FrameLayout.LayoutParams likeIconParams = new FrameLayout.LayoutParams(
                        actionHeight, actionHeight);
                likeIconParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                likeIconIv = new ImageView(activity);
                likeIconIv.setImageResource(R.drawable.like_active);
                likeIconIv.setLayoutParams(likeIconParams);
                likeIconIv.setPadding(actionHeight / 3, actionHeight / 3, actionHeight / 3, actionHeight / 3);
                likeIconIv.setScaleType(ScaleType.FIT_XY);
                likeIconIv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Un-favoriting removes the station from the list and its row right
                        // away, so the filter does not bring it back. mediaItem is the item last
                        // bound by setData, so a recycled row acts on the station it currently
                        // shows.
                        MediaItemHelper.updateFavoriteFieldAndSession(mediaItem, false,activity);
                        mediaItems.remove(mediaItem);
                        adapter.remove(mediaItem);
                        adapter.notifyDataSetChanged();
                        // This shows the empty view if the station just removed was the last
                        // favorite.
                        changeRootView();

                    }
                });
                mainFrame.addView(likeIconIv);

                android.widget.FrameLayout.LayoutParams lineHorParams = new FrameLayout.LayoutParams(
                        width - (logoSize + (width * 96 / 1080) + actionHeight), height * 5 / 1920);
                lineHorParams.gravity = Gravity.BOTTOM;
                lineHorParams.leftMargin = logoSize + (width * 96 / 1080);
                ImageView lineHor = new ImageView(activity);
                lineHor.setLayoutParams(lineHorParams);
                lineHor.setBackgroundColor(Color.rgb(238, 238, 238));
                mainFrame.addView(lineHor);
            }

            public void setData(MediaItem mediaItem, int position){
                this.position = position;
                this.mediaItem = mediaItem;
                MediaDescriptionCompat descriptionCompat = mediaItem.getDescription();
                channelNameTv.setText(descriptionCompat.getTitle());
                // The logo is loaded asynchronously into the row's ImageView using the shared
                // display options.
                ImageLoader.getInstance().displayImage(descriptionCompat.getIconUri().toString(), channelLogoIv, options,
                        animateFirstListener);
            }
        }

        /**
         * New rows get an outer FrameLayout with AbsListView layout params, which ListView needs
         * for its children, and keep their holder in the view's tag; recycled rows reuse that
         * holder and are only rebound.
         */
        public View getView(int position, View convertView, ViewGroup parent){
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, elementSize);
            ViewHolder holder;
            if(convertView==null){
                convertView = new FrameLayout(activity);
                convertView.setLayoutParams(params);
                holder = new ViewHolder();
                ((FrameLayout)convertView).addView(holder.mainFrame);
                convertView.setTag(holder);
            }
            else{
                holder = (ViewHolder)convertView.getTag();
            }
            holder.setData(getItem(position), position);
            return convertView;
        }

    }

    /**
     * performFiltering runs on a worker thread and keeps the items of mediaItems whose title
     * contains the query, ignoring case; e.g. the query "fm" keeps "Jazz FM". An empty query
     * returns all of mediaItems.
     */
    public class TitleFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String filterString = constraint.toString().toLowerCase();
            FilterResults newFilterResults = new FilterResults();
            try {
                List<MediaItem> data = new ArrayList<MediaItem>();

                int i;
                if (filterString!=null && filterString.length()>0) {
                    for (i = 0; i < mediaItems.size(); i++) {
                        MediaItem mediaItem = mediaItems.get(i);
                        String currName = mediaItem.getDescription().getTitle().toString()
                                .toLowerCase();
                        if (currName.contains(filterString))
                            data.add(mediaItem);
                    }
                    newFilterResults.count = data.size();
                    newFilterResults.values = data;
                } else {
                    newFilterResults.count = mediaItems.size();
                    newFilterResults.values = mediaItems;
                }

            } catch (Exception e) {
            }
            return newFilterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread and replaces the adapter's rows with the result, so list
            // positions in onItemClick refer to the filtered rows.
            ArrayList<MediaItem> resultData = (ArrayList<MediaItem>) results.values;
            adapter.clear();
            int i;
            for (i = 0; i < resultData.size(); i++) {
                adapter.add(resultData.get(i));
            }

            adapter.notifyDataSetChanged();
        }
    }
}
