/*
 * Shows a radio search screen: the fragment rebuilds the activity's action bar with a back button,
 * a query field and a search button, and lays out below it a list of media items whose rows are
 * built in code. An empty query shows the search history read from the session. Three or more
 * typed characters, or the search button, store the query and ask the activity to browse
 * "__SEARCH__", and the results come back through onChildrenLoaded. The container and list survive
 * view recreation under the created flag, and changeRootView shows or hides an empty-state view
 * whenever mediaItems changes.
 */
package io.radiobox.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import io.radiobox.views.EmptyView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchFragment extends Fragment implements IActionBar,PlayListFragment {

    EditText searchEt;
    ListView listView;
    /**
     * Built once, while created is false, and then moved between root layouts; it holds the list
     * and, when shown, the empty view.
     */
    FrameLayout container ;
    EmptyView emptyView;
    TextView titleText;

    /**
     * Height in pixels of one list row, set in the constructor from the screen height.
     */
    int elementSize;
    /**
     * frameHeight is filled in onActivityCreated; all the others come from screen metrics in the
     * constructor.
     */
    int width,height,frameHeight,statusBarHeight,actionHeight,logoWidth,playBarHeight,tabHeight;
    String parentId;
    ArrayList<JSONObject> elements;
    Session session;

    /**
     * The context is cast to MainActivity, so any other context throws ClassCastException here;
     * every size used by the rows is fixed at this point.
     */
    public SearchFragment(Context context) {
        activity = (MainActivity) context;
        statusBarHeight = Utils.getStatusBarHeight(activity);
        width = Utils.getWidthPixels(activity);
        // The usable height leaves out the status bar, and the proportional sizes below are based
        // on it.
        height = Utils.getHeightPixels(activity)-statusBarHeight;
        tabHeight = (int) Utils.getTabHeight(activity);
        actionHeight = (int) Utils.getActionHeight(activity);
        playBarHeight = Utils.getPlayBarHeight(activity);

        // Rows and logos scale with the screen: a usable height of 1920 gives 170-pixel rows, and
        // a width of 1080 gives 120-pixel logos (960 gives 106).
        elementSize = height*170/1920;
        logoWidth=width*120/1080;
        elements = new ArrayList<>();
        session = Session.getSession(activity);
        mediaItems = MediaItemHelper.getLastSearchedChannelsFromSession(context);
        mediumfont = Utils.getMediumFont(activity);
    }

    SearchAdapter adapter;
    MainActivity activity;
    Typeface mediumfont;
    /**
     * Stays false until the first onActivityCreated builds the list; setCreated(false) makes the
     * next onCreateView build a fresh container.
     */
    boolean created = false;

    public void setCreated(boolean created) {
        this.created = created;
    }

    /**
     * Wraps the kept container in a new root each time, so the list and its scroll state survive
     * when the fragment's view is recreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Utils.hideKeyboard(activity);
        if (!created){
            this.container = new FrameLayout(getActivity());
        }
        FrameLayout fRoot = new FrameLayout(getActivity());
        // A view may have only one parent, and addView would throw IllegalStateException if the
        // container were still attached to the previous root.
        if(this.container.getParent() != null)
            ((FrameLayout)this.container.getParent()).removeView(this.container);
        fRoot.addView(this.container);
        return fRoot;
    }

    /**
     * Claims the action bar, the play and tab bars and the current-fragment slot, then either
     * builds the list or refreshes the existing one.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        renderActionBar(activity.getActionBr());
        activity.setPlayBarVisiblity(true);
        activity.setTabBarVisibility(true);
        activity.setCurrentFragment(this);
        // Example: height 1800 with actionHeight 150, tabHeight 150 and playBarHeight 200 gives
        // frameHeight 1300 with the play bar showing, or 1500 without it.
        if (activity.getPlayBar().isVisible())
            frameHeight = height - (actionHeight+tabHeight+playBarHeight);
        else
            frameHeight = height - (actionHeight+tabHeight);

        // Reuse path: the views already exist, so only their heights, the favorite state of the
        // items, the adapter contents and the empty view are refreshed.
        if(created){
            Utils.setViewHeight(container,frameHeight);
            Utils.setViewHeight(listView,frameHeight);
            // Runs before the adapter is refilled, so whatever this helper changes in mediaItems
            // is shown in the rows.
            MediaItemHelper.updateMediaItemsForFavorite(mediaItems,activity);
            adapter.clear();
            adapter.addAll(mediaItems);
            adapter.notifyDataSetChanged();
            changeRootView();
        }
        else{
            FrameLayout.LayoutParams cp = new FrameLayout.LayoutParams(width,frameHeight);
            // The top margin pushes the list below the action bar, which occupies the top
            // actionHeight pixels of the root.
            cp.topMargin = actionHeight;
            container.setLayoutParams(cp);
            container.setBackgroundColor(Color.WHITE);
            // render creates adapter, which the reuse path, the text watcher and onChildrenLoaded
            // all use, so it must run before created is set.
            render();
            created = true;
        }
    }

    /**
     * List shared by the adapter and the handlers: onChildrenLoaded and an emptied query replace
     * it, and the delete button removes from it in place.
     */
    List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();

    /**
     * Creates the ListView and its adapter from the current mediaItems, adds the list to the
     * container, and then lets changeRootView lay the empty view over it.
     */
    public void render(){

        FrameLayout.LayoutParams lvp = new FrameLayout.LayoutParams(this.width,this.frameHeight);
        this.listView = new ListView(activity);
        listView.setLayoutParams(lvp);
        listView.setDividerHeight(0);
        adapter = new SearchAdapter(activity);
        adapter.addAll(mediaItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The tapped item is saved to the session history first, and then the whole
                // current list and the position are passed on to play.
                MediaItemHelper.updateLastSearchedChannelsFromSession(adapter.getItem(position),activity);
                activity.playRadio(mediaItems,position);
                // Playing can bring up the play bar, so the list is shortened by playBarHeight to
                // stay above it.
                if(activity.getPlayBar().isVisible()) {
                    Utils.setViewHeight(container,height-(actionHeight+tabHeight+playBarHeight));
                    Utils.setViewHeight(listView,height-(actionHeight+tabHeight+playBarHeight));
                }
            }
        });

        container.addView(listView);
        changeRootView();
    }
    /**
     * Adds the empty view when mediaItems is empty and removes it otherwise. The empty view is
     * created once, on the first empty state, and reused.
     */
    public void changeRootView(){
        if (mediaItems.size() == 0){
            if (emptyView == null){
                emptyView = new EmptyView(activity, getResources().getString(R.string.SEARCH_ON_RADIO_BOX), getResources().getString(R.string.FIND_YOUR_FAVORITE_STYLES_AND_RADIO_CHANNELS), "search");
            }
            // Removing before adding keeps the view from gaining a second parent when the list is
            // already empty; adding it last draws it on top of the list.
            container.removeView(emptyView);
            container.addView(emptyView);
        }
        else{
             if(emptyView != null)
                 container.removeView(emptyView);
        }
    }
    /**
     * ArrayAdapter built with resource id 0, because getView makes every row itself instead of
     * inflating a layout.
     */
    public class SearchAdapter extends ArrayAdapter <MediaBrowserCompat.MediaItem>{

        private DisplayImageOptions options;
        private ImageLoadingListener animateFirstListener = new MainActivity.AnimateFirstDisplayListener();

        public SearchAdapter (Context context) {
            super(context , 0);
            Drawable transparentDrawable = new ColorDrawable(Color.TRANSPARENT);
            // Rows show a transparent image while loading or when the URI is empty, the default
            // radio icon on failure, and cache images in memory and on disk.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(transparentDrawable)
                    .showImageForEmptyUri(transparentDrawable)
                    .showImageOnFail(R.drawable.default_radio_icon)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
        }

        Filter filter;

        /**
         * Creates the filter on first request and then returns the same instance.
         */
        @Override
        public Filter getFilter() {
            if (filter == null) {
                filter = new CategoryFilter();
            }
            return filter;
        }

        /**
         * Recycles rows through the view tag: a new row gets a ViewHolder whose frame becomes its
         * only child, and every call rebinds data because a recycled row may have shown another
         * item.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            ViewHolder viewHolder;

            AbsListView.LayoutParams cp  = new AbsListView.LayoutParams (width,elementSize);
            if (convertView == null){
                convertView = new FrameLayout(activity);
                convertView.setLayoutParams(cp);
                viewHolder = new ViewHolder();
                ((FrameLayout)convertView).addView(viewHolder.mainFrame);
                convertView.setTag(viewHolder);
            }
            else
                viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.setData(getItem(position));
            return convertView;
        }
        /**
         * Builds one row: a logo at the left, a one-line title after it, the delete and like icons
         * at the right edge, and a thin divider along the bottom.
         */
        private class ViewHolder{
            FrameLayout mainFrame;
            ImageView channelLogo,likeIconIv,deleteIcon;
            /**
             * Mirrors the liked extra of the bound item; setData resets it and the like button
             * flips it.
             */
            boolean isLiked= false;
            MediaBrowserCompat.MediaItem mediaItem;
            TextView channelText;

            public ViewHolder() {
                FrameLayout.LayoutParams mfp = new FrameLayout.LayoutParams(width,elementSize);
                mainFrame = new FrameLayout(activity);
                mainFrame.setLayoutParams(mfp);
                FrameLayout.LayoutParams clp = new FrameLayout.LayoutParams(logoWidth,logoWidth);
                // The left margin scales with the width: 48 pixels when the width is 1080.
                clp.leftMargin = width*48/1080;
                clp.gravity = Gravity.CENTER_VERTICAL;
                channelLogo = new ImageView(activity);
                channelLogo.setLayoutParams(clp);
                mainFrame.addView(channelLogo);
                // The title stops short of the right-hand icon by leaving out actionHeight, and
                // longer names are cut with an ellipsis.
                FrameLayout.LayoutParams cnp = new FrameLayout.LayoutParams(width - (Utils.getRight(channelLogo)+actionHeight+width*48/1080),logoWidth);
                cnp.leftMargin = Utils.getRight(channelLogo)+width*48/1080;
                cnp.gravity = Gravity.CENTER_VERTICAL;
                channelText = new TextView(activity);
                channelText.setSingleLine();
                channelText.setEllipsize(TextUtils.TruncateAt.END);
                channelText.setLayoutParams(cnp);
                channelText.setGravity(Gravity.CENTER_VERTICAL);
                channelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getUnitSize(activity)*5/8*0.52f);
                channelText.setTextColor(Color.BLACK);
                mainFrame.addView(channelText);
                // The delete and like icons share the same size and gravity, so they overlap, and
                // setData makes exactly one of them visible.
                FrameLayout.LayoutParams rap = new FrameLayout.LayoutParams(actionHeight,actionHeight);
                rap.gravity = Gravity.RIGHT |Gravity.CENTER_VERTICAL;
                deleteIcon = new ImageView(activity);
                deleteIcon.setLayoutParams(rap);
                deleteIcon.setImageResource(R.drawable.cross_icon);
                deleteIcon.setPadding(actionHeight/3,actionHeight/3,actionHeight/3,actionHeight/3);
                deleteIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                deleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is looked up before the item leaves mediaItems, so it is
                        // the item's index in the list as it was shown.
                        MediaItemHelper.removeLastSearchedChannelFromSession(getContext(),adapter.getPosition(mediaItem));
                        // Removes the item from the shared list, rebuilds the adapter from it, and
                        // shows the empty view if this was the last entry.
                        mediaItems.remove(mediaItem);
                        adapter.clear();
                        adapter.addAll(mediaItems);
                        adapter.notifyDataSetChanged();
                        changeRootView();
                    }
                });
                mainFrame.addView(deleteIcon);
                FrameLayout.LayoutParams lip = new FrameLayout.LayoutParams(actionHeight,actionHeight);
                lip.gravity = Gravity.RIGHT |Gravity.CENTER_VERTICAL;
                likeIconIv = new ImageView(activity);
                likeIconIv.setImageResource(R.drawable.like_passive);
                likeIconIv.setLayoutParams(lip);
                likeIconIv.setPadding(actionHeight/3,actionHeight/3,actionHeight/3,actionHeight/3);
                likeIconIv.setScaleType(ImageView.ScaleType.FIT_XY);
                // Toggles the icon and the stored favorite together; isLiked is the only record of
                // the current state between taps.
                likeIconIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isLiked){
                            likeIconIv.setImageResource(R.drawable.like_passive);
                            MediaItemHelper.updateFavoriteFieldAndSession(mediaItem,false,activity);
                            isLiked = false;
                        }
                        else{
                            likeIconIv.setImageResource(R.drawable.like_active);
                            MediaItemHelper.updateFavoriteFieldAndSession(mediaItem,true,activity);
                            isLiked = true;
                        }
                    }
                });
                mainFrame.addView(likeIconIv);
                // A 5-pixel divider at a height of 1920, starting under the title and stopping
                // short of the right-hand icon.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width-(logoWidth+width*96/1080+actionHeight),height*5/1920);
                lp.gravity = Gravity.BOTTOM;
                lp.leftMargin  = logoWidth+width*96/1080;
                ImageView line = new ImageView(activity);
                line.setLayoutParams(lp);
                line.setBackgroundColor(Color.rgb(238,238,238));
                mainFrame.addView(line);
            }


            /**
             * The item must have an icon URI and extras holding a "parentId" string, or these
             * calls throw NullPointerException.
             */
            public void setData(MediaBrowserCompat.MediaItem res) {
                mediaItem = res;
                MediaDescriptionCompat descriptionCompat = res.getDescription();
                channelText.setText(descriptionCompat.getTitle());
                ImageLoader.getInstance().displayImage(descriptionCompat.getIconUri().toString(), channelLogo, options, animateFirstListener);
                // Entries from the search history get a delete button instead of the like button
                if (descriptionCompat.getExtras().getString("parentId").equals("__SEARCH__SESSION")){
                    likeIconIv.setVisibility(View.INVISIBLE);
                    deleteIcon.setVisibility(View.VISIBLE);
                }
                else{
                    likeIconIv.setVisibility(View.VISIBLE);
                    deleteIcon.setVisibility(View.INVISIBLE);
                    // Items without a "liked" extra count as not liked.
                    isLiked = descriptionCompat.getExtras().getBoolean("liked",false);
                    if (isLiked)
                        likeIconIv.setImageResource(R.drawable.like_active);
                    else
                        likeIconIv.setImageResource(R.drawable.like_passive);
                }
            }
        }
    }

    /**
     * Accepts every parent id that starts with "__SEARCH__"; other parents are ignored, and null
     * children become an empty list so the empty view appears.
     */
    @Override
    public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
        if (parentId.startsWith("__SEARCH__")) {
            this.parentId = parentId;
            adapter.clear();
            mediaItems = children == null ? new ArrayList<MediaBrowserCompat.MediaItem>() : children;
            changeRootView();
            adapter.addAll(mediaItems);
            adapter.notifyDataSetChanged();

        }
    }

    /**
     * Clears the activity's action bar and fills it with a back button, the query field and a
     * search button; searchEt is a new field on each call.
     */
    @Override
    public void renderActionBar(ActionBar actionBr) {
        FrameLayout actionContainer = actionBr;

        actionContainer.removeAllViews();
        actionContainer.setBackgroundColor(Color.WHITE);

        final FrameLayout.LayoutParams bip = new FrameLayout.LayoutParams(actionHeight, actionHeight);
        bip.gravity = Gravity.CENTER_VERTICAL;
        ImageButton backIcon = new ImageButton(activity);
        backIcon.setImageResource(R.drawable.back_icon);
        backIcon.setLayoutParams(bip);
        backIcon.setPadding(actionHeight/3,actionHeight/3,actionHeight/3,actionHeight/3);
        backIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        backIcon.setBackgroundColor(Color.WHITE);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires the watcher with length 0, which brings back the search
                // history.
                searchEt.setText("");
                Utils.hideKeyboard(activity);
            }
        });
        actionContainer.addView(backIcon);

        // The field leaves room for both buttons: a width of 1080 with actionHeight 150 gives 780
        // pixels.
        final FrameLayout.LayoutParams etp = new FrameLayout.LayoutParams(width-2*actionHeight, actionHeight);
        etp.gravity = Gravity.CENTER_VERTICAL;
        etp.leftMargin = Utils.getRight(backIcon);
        searchEt = new EditText(activity);
        searchEt.setLayoutParams(etp);
        searchEt.setHint(getResources().getString(R.string.SEARCH));
        searchEt.setTextSize(TypedValue.COMPLEX_UNIT_PX, 6*Utils.getUnitSize(activity)/8*0.48f);
        searchEt.setTextColor(Color.GRAY);
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // One or two characters do nothing; from three on, each change starts a search,
                // and an emptied field shows the session history again.
                if (s.length() > 2)
                    sendSearch();
                else if (s.length() == 0) {
                    mediaItems = MediaItemHelper.getLastSearchedChannelsFromSession(getContext());
                    adapter.clear();
                    adapter.addAll(mediaItems);
                    adapter.notifyDataSetChanged();
                    changeRootView();
                }
            }
            @Override public void afterTextChanged(Editable editable) {}
        });

        actionContainer.addView(searchEt);

        final FrameLayout.LayoutParams mp = new FrameLayout.LayoutParams(actionHeight, actionHeight);
        mp.gravity = Gravity.RIGHT |Gravity.CENTER_VERTICAL;
        ImageButton searchIcon = new ImageButton(activity);
        searchIcon.setImageResource(R.drawable.search_icon);
        searchIcon.setLayoutParams(mp);
        searchIcon.setPadding(actionHeight/3,actionHeight/3,actionHeight/3,actionHeight/3);
        searchIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        searchIcon.setBackgroundColor(Color.WHITE);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                sendSearch();
            }
        });
        actionContainer.addView(searchIcon);
    }

    /**
     * Ignores blank queries. It unsubscribes from "__SEARCH__" before storing the new query and
     * pushing that item again, so the results arrive through onChildrenLoaded.
     */
    public void sendSearch(){
        if (!Utils.isEmpty(searchEt.getText().toString())) {
            activity.unsubscribeFromItem("__SEARCH__");
            Utils.setSearchQuery(searchEt.getText().toString());
            activity.addMediaItemToStack("__SEARCH__");
        }
    }

    /**
     * Keeps the elements whose "categories" text contains the lowercase constraint, and passes all
     * elements through for an empty constraint.
     */
    public class CategoryFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // The constraint is lowercased here, and the categories text below is lowercased too,
            // so the match ignores case.
            CharSequence sequence = constraint.toString().toLowerCase();

            FilterResults newFilterResults = new FilterResults();

            // Any exception, such as an element without "categories", is caught, and the results
            // keep whatever was set before it was thrown.
            try {
                JSONObject element;
                ArrayList<JSONObject> data = new ArrayList<>();
                if (sequence != null && sequence.length() > 0) {
                    for (int i=0;i<elements.size();i++){
                        element = elements.get(i);
                        if (element.getString("categories").toLowerCase().contains(sequence))
                            data.add(element);
                    }

                    newFilterResults.count = data.size();
                    newFilterResults.values = data;
                } else {
                    newFilterResults.count = elements.size();
                    newFilterResults.values = elements;
                }

            } catch (Exception e) {
            }

            return newFilterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Replaces the adapter's contents with the filtered values, one add per element, and
            // redraws once at the end.
            ArrayList<MediaBrowserCompat.MediaItem> resultData = (ArrayList<MediaBrowserCompat.MediaItem>) results.values;
            adapter.clear();
            for (int i=0;i<resultData.size();i++)
                adapter.add(resultData.get(i));
            adapter.notifyDataSetChanged();
        }
    }
}
