/*
 * Shows a scrollable list of radio categories that come from a media browser, and opens a channel
 * list when a row is tapped. The constructor sizes everything from the screen, scaling against a
 * 1080x1920 reference layout. onCreateView keeps a single container across view recreations, and
 * onActivityCreated either resizes that container or builds the list once through render. render
 * asks the activity to load the "__CATEGORIES__" node, and onChildrenLoaded fills the adapter with
 * the reply. TitleFilter narrows the rows by title, always starting from the last full list in
 * mediaItems.
 */
package io.radiobox.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.radiobox.R;
import io.radiobox.activity.MainActivity;
import io.radiobox.utils.Utils;
import io.radiobox.views.PlayBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes the hosting context as a MainActivity, so it must be created from that activity. It shares
 * the play bar and the loading indicator with the activity.
 */
public class CategoryFragment extends BaseFragment implements PlayListFragment {
    MainActivity activity;
    Typeface mediumfont;
    CategoriesAdapter adapter;
    PlayBar playBar;

    FrameLayout container;

    ListView listView;
    FrameLayout.LayoutParams lvp;

    int statusBarHeight;

    int height;
    int width;
    int frameHeight;
    int tabHeight;
    int unitSize;
    int actionHeight;
    /**
     * Row height and logo side in pixels, scaled from 170 of 1920 rows and 120 of 1080 columns; on
     * a 720-pixel-wide screen logoWidth is 720*120/1080 = 80.
     */
    int elementSize;
    int logoWidth;

    /**
     * Holds the unfiltered categories from the last load, so a filter can always restore every
     * row.
     */
    List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();

    public CategoryFragment(Context context) {
        activity = (MainActivity) context;

        statusBarHeight = Utils.getStatusBarHeight(activity);

        width = Utils.getWidthPixels(activity);
        // Usable height excludes the status bar, and every later height is worked out from it.
        height = Utils.getHeightPixels(activity) - statusBarHeight;

        tabHeight = (int) Utils.getTabHeight(activity);
        unitSize = (int) Utils.getUnitSize(activity);
        actionHeight = (int) Utils.getActionHeight(activity);

        elementSize = height * 170 / 1920;
        logoWidth = width * 120 / 1080;

        playBar = activity.getPlayBar();
        mediumfont = Utils.getMediumFont(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup cont, Bundle savedInstanceState) {
        Utils.hideKeyboard(activity);
        // The container is built only on the first pass, so the list and its adapter outlive the
        // fragment's view being destroyed and recreated.
        if (!created) {
            container = new FrameLayout(getActivity());
        }

        FrameLayout fRoot = new FrameLayout(getActivity());
        // A view may have only one parent, so the reused container is detached from the root of
        // the previous view before it joins the new one.
        if (container.getParent() != null) {
            ((FrameLayout) container.getParent()).removeView(container);
        }

        fRoot.addView(container);
        return fRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity.getActionBr().render();
        activity.setTabBarVisibility(true);
        activity.setPlayBarVisiblity(true);
        activity.setCurrentFragment(this);

        // The list area is the usable height minus the action bar and tab bar, and also minus the
        // play bar when it shows: 1856 - (160 + 150 + 170) = 1376.
        if (activity.getPlayBar().isVisible()) {
            frameHeight = height - (actionHeight + tabHeight + Utils.getPlayBarHeight(activity));
        } else {
            frameHeight = height - (actionHeight + tabHeight);
        }

        // On later passes only the height is refreshed, because the play bar may have appeared or
        // gone since the list was built.
        if (created) {
            Utils.setViewHeight(container, frameHeight);
            Utils.setViewHeight(listView, frameHeight);

        } else {
            FrameLayout.LayoutParams cp = new FrameLayout.LayoutParams(width, frameHeight);
            // The top margin leaves room for the action bar above the list.
            cp.topMargin = actionHeight;
            container.setLayoutParams(cp);
            // render must run before created is set, so that the list exists before any later pass
            // resizes it.
            render();
            created = true;
        }
    }

    public void render() {
        lvp = new FrameLayout.LayoutParams(width, frameHeight);
        listView = new ListView(activity);
        listView.setLayoutParams(lvp);
        listView.setDividerHeight(0);
        listView.setFocusable(false);

        adapter = new CategoriesAdapter(activity);
        listView.setAdapter(adapter);

        if (playBar.isVisible()) {
            // This repeats the height from onActivityCreated and also moves the play bar up so it
            // sits just above the tab bar.
            setListViewParams(height - (actionHeight + tabHeight + Utils.getPlayBarHeight(activity)));
            playBar.setBottomMargin(tabHeight);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped category item is passed to the new ChannelsFragment, which the
                // activity then adds.
                ChannelsFragment channelsFragment = new ChannelsFragment(activity, adapter.getItem(position));
                activity.addFragment(channelsFragment);
            }
        });

        container.addView(listView);

        // Loading starts only once the list and adapter exist, because the reply is written into
        // the adapter.
        getCategories();
    }

    public void getCategories() {
        activity.showLoadingActivity();
        // Pushes the categories node id. The children arrive later through onChildrenLoaded, which
        // checks for this same prefix.
        activity.addMediaItemToStack("__CATEGORIES__");
    }

    @Override
    public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
        // The loading indicator is dismissed for any reply, but only a categories reply replaces
        // the rows.
        activity.dismisLoadingActivity();
        if (parentId.startsWith("__CATEGORIES__")) {
            // The list is replaced, not merged, and becomes the source that TitleFilter searches.
            mediaItems = children;
            adapter.clear();
            adapter.addAll(mediaItems);
            adapter.notifyDataSetChanged();
        }

    }

    public void setListViewParams(int size) {
        // Reuses the list's own layout params, so only the height changes and the width stays at
        // the screen width.
        lvp.height = size;
        listView.setLayoutParams(lvp);
    }

    public Filter getFilter() {
        return adapter.getFilter();
    }

    /**
     * Matches case-insensitively on a substring of each title. The Filter class runs
     * performFiltering on a worker thread and publishResults on the UI thread.
     */
    public class TitleFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Lowercasing the query here and each title below makes "Rock" match "Classic Rock",
            // since "classic rock" contains "rock".
            CharSequence sequence = constraint == null ? null : constraint.toString().toLowerCase();
            FilterResults newFilterResults = new FilterResults();
            try {
                List<MediaBrowserCompat.MediaItem> data = new ArrayList<>();
                // A null or empty query returns every category.
                if (sequence != null && sequence.length() > 0) {
                    for (int i = 0; i < mediaItems.size(); i++) {
                        MediaBrowserCompat.MediaItem mediaItem = mediaItems.get(i);
                        if (mediaItem.getDescription().getTitle().toString().toLowerCase().contains(sequence)) {
                            data.add(mediaItem);
                        }
                    }
                    newFilterResults.count = data.size();
                    newFilterResults.values = data;
                } else {
                    newFilterResults.count = mediaItems.size();
                    newFilterResults.values = mediaItems;
                }
            } catch (Exception ignored) {
            }
            return newFilterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Clears the adapter and adds the results one at a time, then refreshes the list once
            // at the end.
            ArrayList<MediaBrowserCompat.MediaItem> resultData = (ArrayList<MediaBrowserCompat.MediaItem>) results.values;
            adapter.clear();
            for (int i = 0; i < resultData.size(); i++) {
                adapter.add(resultData.get(i));
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds each row in code instead of inflating a layout, which is why the resource id passed
     * to super is 0.
     */
    public class CategoriesAdapter extends ArrayAdapter<MediaBrowserCompat.MediaItem> {
        Filter filter;
        private DisplayImageOptions options;
        private ImageLoadingListener animateFirstListener = new MainActivity.AnimateFirstDisplayListener();

        public CategoriesAdapter(Context context) {
            super(context, 0);
            Drawable transparentDrawable = new ColorDrawable(Color.TRANSPARENT);
            // Shows a transparent image while loading or when there is no icon URI, and the
            // default category icon if loading fails. Images are cached in memory and on disk, so
            // recycled rows redraw without fetching again.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(transparentDrawable)
                    .showImageForEmptyUri(transparentDrawable)
                    .showImageOnFail(R.drawable.default_category_icon)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
        }

        @Override
        public Filter getFilter() {
            // Creates the filter on first use and reuses it, so every search through
            // CategoryFragment.getFilter goes through the same TitleFilter.
            if (filter == null) {
                filter = new TitleFilter();
            }
            return filter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            AbsListView.LayoutParams cp = new AbsListView.LayoutParams(width, elementSize);
            // New rows get a frame sized to the screen width and elementSize; recycled rows take
            // their ViewHolder back from the tag and only get new data.
            if (convertView == null) {
                convertView = new FrameLayout(activity);
                convertView.setLayoutParams(cp);

                holder = new ViewHolder();
                ((FrameLayout) convertView).addView(holder.mainFrame);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            MediaBrowserCompat.MediaItem mediaItem = getItem(position);
            holder.setData(mediaItem);

            return convertView;
        }

        /**
         * Lays out one row: a square logo with a left margin, a title, a right arrow 70/1080 of
         * the width from the right edge, and a thin separator along the bottom.
         */
        private class ViewHolder {
            FrameLayout mainFrame;
            ImageView categoriesLogo;
            TextView categoriesText;
            ImageView rightArrow;
            int logoSize = width * 120 / 1080;
            MediaBrowserCompat.MediaItem mediaItem;

            public ViewHolder() {
                FrameLayout.LayoutParams mfp = new FrameLayout.LayoutParams(width, elementSize);
                mainFrame = new FrameLayout(activity);
                mainFrame.setLayoutParams(mfp);

                FrameLayout.LayoutParams clp = new FrameLayout.LayoutParams(logoWidth, logoWidth);
                clp.leftMargin = width * 48 / 1080;
                clp.gravity = Gravity.CENTER_VERTICAL;

                categoriesLogo = new ImageView(activity);
                categoriesLogo.setLayoutParams(clp);
                mainFrame.addView(categoriesLogo);

                // The title width leaves room for the logo and the margins. At a width of 1080
                // this is 1080 - 120 - 167 = 793 pixels.
                FrameLayout.LayoutParams ctp = new FrameLayout.LayoutParams(width - logoWidth - width * 167 / 1080, elementSize);
                ctp.gravity = Gravity.CENTER_VERTICAL;
                ctp.leftMargin = Utils.getRight(categoriesLogo) + width * 48 / 1080;
                categoriesText = new TextView(activity);
                categoriesText.setLayoutParams(ctp);
                categoriesText.setGravity(Gravity.CENTER_VERTICAL);
                // Text size is unitSize * 5/8 * 0.48, which is 0.3 of the unit size in pixels.
                categoriesText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getUnitSize(activity) * 5f / 8 * 0.48f);
                categoriesText.setTextColor(Color.BLACK);
                mainFrame.addView(categoriesText);

                FrameLayout.LayoutParams rap = new FrameLayout.LayoutParams(width * 27 / 1080, width * 27 / 1080);
                rap.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                rap.rightMargin = width * 70 / 1080;
                rightArrow = new ImageView(activity);
                rightArrow.setBackgroundResource(R.drawable.right_arrow);
                rightArrow.setLayoutParams(rap);
                mainFrame.addView(rightArrow);

                // Bottom separator line
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width - width * 20 / 1080, height * 2 / 1920);
                lp.gravity = Gravity.BOTTOM;
                lp.leftMargin = width * 20 / 1080;
                ImageView line = new ImageView(activity);
                line.setLayoutParams(lp);
                line.setBackgroundColor(Color.rgb(238, 238, 238));

                mainFrame.addView(line);
            }

            public void setData(MediaBrowserCompat.MediaItem mediaItem) {
                // The item is stored with the holder so the row keeps a reference to the item it
                // is showing.
                this.mediaItem = mediaItem;
                MediaDescriptionCompat description = mediaItem.getDescription();
                categoriesText.setText(description.getTitle());

                // A missing icon URI becomes null, and the loader treats null as an empty URI, so
                // the row shows the transparent drawable.
                String iconUri = description.getIconUri() != null ? description.getIconUri().toString() : null;
                ImageLoader.getInstance().displayImage(iconUri, categoriesLogo, options, animateFirstListener);
            }
        }

    }

}
