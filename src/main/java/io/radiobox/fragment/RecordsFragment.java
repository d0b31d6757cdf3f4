/*
 * Shows saved recordings in a list below a custom action bar and lets the user play one or delete
 * several. The fragment keeps one container frame across view re-creation: onCreateView re-parents
 * it, and onActivityCreated loads items from Recorder, rebuilds the action bar, sizes the frame
 * and builds the list only the first time. A long press starts selection mode; taps then toggle a
 * "selected" flag kept in each item's description extras, and the action bar's delete icon removes
 * the marked files after confirmation. Row sizes scale from screen width and height against a 1080
 * by 1920 reference.
 */
package io.radiobox.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.MediaDescriptionCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.radiobox.R;
import io.radiobox.activity.MainActivity;
import io.radiobox.session.Session;
import io.radiobox.utils.Recorder;
import io.radiobox.utils.Utils;
import io.radiobox.views.ActionBar;
import io.radiobox.views.EmptyView;

import java.util.ArrayList;
import java.util.List;

public class RecordsFragment extends Fragment implements IActionBar{
    /**
     * Set to true after the first onActivityCreated; later passes reuse the container, list and
     * adapter instead of rebuilding them.
     */
    boolean created = false;
    ListView listView;
    RecordsAdapter adapter;
    List<MediaItem> mediaItems = new ArrayList<MediaItem>();
    FrameLayout container;
    TextView titleText;
    /**
     * While true, item taps toggle marks instead of playing, and rows show their tick icon when
     * marked.
     */
    Boolean isSelection = false;
    /**
     * Count of marked rows; it is set to 1 by the long press and reaching 0 ends selection mode.
     */
    int selectedSize = 0;
    MainActivity activity;

    int statusBarHeight, width, height, actionHeight, tabHeight, frameHeight, elementSize;
    EmptyView emptyView;

    Session session;
    Typeface mediumfont;

    ImageView deleteIcon;
    /**
     * Screen metrics are read once here; elementSize scales a 170 px row from a 1920 px height,
     * e.g. height 1280 gives 1280*170/1920 = 113.
     */
    public RecordsFragment(Context context){
        activity = (MainActivity) context;
        statusBarHeight = Utils.getStatusBarHeight(activity);
        width = Utils.getWidthPixels(activity);
        height = Utils.getHeightPixels(activity) - statusBarHeight;
        actionHeight = (int) Utils.getActionHeight(activity);
        tabHeight = (int) Utils.getTabHeight(activity);
        elementSize = height * 170 /1920;
        session = Session.getSession(activity);
        mediumfont = Utils.getMediumFont(activity);
    }
    /**
     * A view can have only one parent, so the kept container is detached from the old root before
     * being added to a new one; without that, addView would throw.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle){
        Utils.hideKeyboard(activity);
        if(!created){
            container = new FrameLayout(getActivity());
        }
        FrameLayout fRoot = new FrameLayout (getActivity());
        if(container.getParent() != null)
            ((FrameLayout) container.getParent()).removeView(container);
        fRoot.addView(container);
        return fRoot;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // deleteIcon is created by renderActionBar, and the list listeners and
        // cancelSelectionProcess use it, so the action bar must be built before any item can be
        // clicked.
        getAndRefleshList();
        renderActionBar(activity.getActionBr());
        activity.setPlayBarVisiblity(true);
        activity.setTabBarVisibility(true);
        activity.setCurrentFragment(this);

        // Frame height is what remains below the action, tab and play bars, e.g. 1800 - (150 + 150
        // + 150) = 1350 when the play bar shows.
        if(activity.getPlayBar().isVisible())
            frameHeight = height - (actionHeight + tabHeight + Utils.getPlayBarHeight(activity));
        else
            frameHeight = height - (actionHeight + tabHeight);
        // On re-creation the list is refilled from the freshly loaded items and resized, since the
        // play bar may have appeared or gone.
        if(created){
            adapter.clear();
            adapter.addAll(mediaItems);
            Utils.setViewHeight(container, frameHeight);
            Utils.setViewHeight(listView, frameHeight);
            changeRootView();
        }
        else{
            LayoutParams cp = new LayoutParams(width, frameHeight);
            // The top margin places the list directly below the action bar.
            cp.topMargin = actionHeight;
            container.setLayoutParams(cp);
            render();
            created = true;
        }
    }
    /**
     * Builds the list, its click handlers and adapter, and adds it to the container; called only
     * once per fragment instance.
     */
    public void render(){
        LayoutParams lvp = new LayoutParams(width, frameHeight);
        listView=new ListView(activity);
        listView.setLayoutParams(lvp);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(!isSelection){
                    // Playing shows the play bar, so the list and container shrink by its height
                    // right after.
                    activity.playRadio(mediaItems, position);
                    Utils.setViewHeight(listView, height - (actionHeight + tabHeight + Utils.getPlayBarHeight(activity)));
                    Utils.setViewHeight(container, height - (actionHeight + tabHeight + Utils.getPlayBarHeight(activity)));
                }
                else{
                    MediaDescriptionCompat description = adapter.getItem(position).getDescription();
                    // The mark lives in the item's extras bundle, so it stays with the item across
                    // row recycling and is what the delete handler reads.
                    if(description.getExtras().getBoolean("selected", false)){
                        description.getExtras().putBoolean("selected", false);
                        selectedSize--;
                    }
                    else{
                        description.getExtras().putBoolean("selected",true);
                        selectedSize++;
                    }
                    // Clearing the last mark leaves selection mode and hides the delete icon.
                    if(selectedSize == 0){
                        isSelection = false;
                        deleteIcon.setVisibility(View.INVISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // During selection a long press is not consumed, so selection mode is not
                // restarted.
                if(isSelection){
                    return false;
                }
                else{
                    // Starts selection with the pressed item already marked, hence the count of 1.
                    isSelection = true;
                    deleteIcon.setVisibility(View.VISIBLE);
                    adapter.getItem(position).getDescription().getExtras().putBoolean("selected", true);
                    selectedSize = 1;
                    adapter.notifyDataSetChanged();
                    return true;
                }
            }
        });
        adapter=new RecordsAdapter(activity);
        adapter.addAll(mediaItems);
        listView.setAdapter(adapter);
        container.addView(listView);
        changeRootView();
    }
    /**
     * Replaces mediaItems with a fresh list from Recorder; before render has run the adapter is
     * null, and render fills it later from mediaItems.
     */
    public void getAndRefleshList(){
        mediaItems = Recorder.getList(activity);
        if(adapter!= null){
            adapter.clear();
            adapter.addAll(mediaItems);
            adapter.notifyDataSetChanged();
            changeRootView();
        }
    }
    /**
     * Used after the delete dialog closes either way, so the list reflects any removed files.
     */
    public void cancelSelectionProcess(){
        isSelection = false;
        deleteIcon.setVisibility(View.INVISIBLE);
        getAndRefleshList();
    }
    public Boolean getSelection(){
        return isSelection;
    }
    /**
     * Shows the empty-state view only when there are no items; removing and re-adding it puts it
     * last in the frame, so it draws above the list.
     */
    public void changeRootView(){
        if (mediaItems.size() == 0){
                if(emptyView == null){
                    emptyView = new EmptyView(activity, getResources().getString(R.string.RECORD_EMPTY), getResources().getString(R.string.RECORD_EXPLANATION), "record");
                    container.addView(emptyView);
                }
                else {
                    container.removeView(emptyView);
                    container.addView(emptyView);
                }
        }
        else{
            if(emptyView != null) {
                container.removeView(emptyView);
            }
        }
    }
    /**
     * Rows are built in code by getView, so the resource id passed to ArrayAdapter is 0.
     */
    public class RecordsAdapter extends ArrayAdapter<MediaItem> {
        private ImageLoadingListener animateFirstListener = new MainActivity.AnimateFirstDisplayListener();
        public RecordsAdapter(Context context) {
            super(context, 0);
        }
        @Override
        public void addAll(MediaItem... items) {
            for(MediaItem mediaItem : items){
                mediaItem.getDescription().getExtras().putBoolean("selected", false);
                adapter.add(mediaItem);
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            AbsListView.LayoutParams cp = new AbsListView.LayoutParams(width, elementSize);
            if (convertView == null) {
                convertView = new FrameLayout(activity);
                convertView.setLayoutParams(cp);
                holder = new ViewHolder();
                ((FrameLayout)convertView).addView(holder.mainFrame);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.setData(getItem(position), position);
            return convertView;
        }
        private class ViewHolder{
            TextView nameTv, dateTv, lengthTv;
            ImageView logoIv, selectedIv;
            FrameLayout mainFrame;
            MediaItem mediaItem;

            int position;
            /**
             * Logo edge scales 120 px from a 1080 px width, e.g. 720 wide gives 80.
             */
            int logoSize = width *120/1080;

            public ViewHolder(){

/************************************************************************Main Frame************************************************************************/
                FrameLayout.LayoutParams mfp = new FrameLayout.LayoutParams(width, elementSize);
                mainFrame = new FrameLayout(activity);
                mainFrame.setLayoutParams(mfp);

/************************************************************************Logo Image************************************************************************/
                FrameLayout.LayoutParams clp = new FrameLayout.LayoutParams(logoSize, logoSize);
                // Logo sits 48/1080 of the width from the left, vertically centred in the row.
                clp.leftMargin = width * 48 / 1080;
                clp.gravity = Gravity.CENTER_VERTICAL;
                logoIv = new ImageView (activity);
                logoIv.setLayoutParams(clp);
                mainFrame.addView(logoIv);

/********************************************************************************Name**************************************************************************/
                FrameLayout.LayoutParams cnp = new FrameLayout.LayoutParams(width - (Utils.getRight(logoIv) + logoSize), logoSize);
                // The name starts after the logo plus the same 48/1080 gap and is cut to two lines
                // with an ellipsis.
                cnp.leftMargin = Utils.getRight(logoIv) + width * 48 / 1080;
                nameTv = new TextView(activity);
                nameTv.setMaxLines(2);
                nameTv.setEllipsize(TextUtils.TruncateAt.END);
                nameTv.setLayoutParams(cnp);
                nameTv.setGravity(Gravity.CENTER_VERTICAL);
                nameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getUnitSize(activity) * 4/8 * 0.55f);
                nameTv.setTextColor(Color.BLACK);
                nameTv.setTypeface(mediumfont);
                mainFrame.addView(nameTv);
/**********************************************************Date*****************************************************************************************************************/
                FrameLayout.LayoutParams dtp = new FrameLayout.LayoutParams(width - (Utils.getRight(logoIv) *3/2 + width *96/1080), width * 50 / 1080);
                dtp.leftMargin =  Utils.getRight(logoIv) + width * 48 / 1080;
                // The date is pinned to the bottom of the row, under the name, with the name's
                // left margin.
                dtp.gravity = Gravity.BOTTOM;
                dateTv = new TextView(activity);
                dateTv.setLayoutParams(dtp);
                dateTv.setGravity(Gravity.CENTER_VERTICAL);
                dateTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getUnitSize(activity) * 3/8 * 0.52f );
                dateTv.setTextColor(Color.BLACK);
                dateTv.setTypeface(mediumfont);
                mainFrame.addView(dateTv);
/******************************************************************Length of the Record************************************************************************************************/
                FrameLayout.LayoutParams ltp = new FrameLayout.LayoutParams(logoSize, width * 50 / 1080);
                ltp.rightMargin =  width * 30 / 1080;
                // Duration text is pinned to the bottom right corner, 30/1080 of the width from
                // the edge.
                ltp.gravity = Gravity.RIGHT|Gravity.BOTTOM;
                lengthTv = new TextView(activity);
                lengthTv.setLayoutParams(ltp);
                lengthTv.setGravity(Gravity.CENTER_VERTICAL);
                lengthTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getUnitSize(activity) * 3/8 * 0.52f);
                lengthTv.setTextColor(Color.BLACK);
                lengthTv.setTypeface(mediumfont);
                mainFrame.addView(lengthTv);
/**************************************************************************Selection Icon***********************************************************************************************************/
                FrameLayout.LayoutParams ip =  new FrameLayout.LayoutParams(logoSize, logoSize);
                // The tick sits at the top right and stays hidden until setData sees a marked item
                // in selection mode.
                ip.gravity = Gravity.RIGHT;
                selectedIv = new ImageView(activity);
                selectedIv.setLayoutParams(ip);
                selectedIv.setPadding(actionHeight/4, actionHeight/4, actionHeight/4, actionHeight/4);
                selectedIv.setImageResource(R.drawable.choose_tick);
                selectedIv.setVisibility(View.INVISIBLE);
                mainFrame.addView(selectedIv);
/***************************************************************Setting Line************************************************************************************************************************/
                LayoutParams lp = new LayoutParams(width - width *20/1080, height * 2/1920);
                lp.gravity = Gravity.BOTTOM;
                lp.leftMargin = width * 20 /1080;
                ImageView line = new ImageView(activity);
                line.setLayoutParams(lp);
                line.setBackgroundColor(Color.rgb(238, 238, 238));
                mainFrame.addView(line);
            }

            public void setData(MediaItem mediaItem, int position){
                this.position = position;
                this.mediaItem = mediaItem;
                MediaDescriptionCompat descriptionCompat = mediaItem.getDescription();
                // Builds the label as the title, plus " - " and the subtitle when the subtitle is
                // not empty, e.g. "News" and "Morning" give "News - Morning".
                String recordName = descriptionCompat.getTitle().toString() + (Utils.isEmpty(descriptionCompat.getSubtitle()) ? "" : " - " + descriptionCompat.getSubtitle().toString());
                nameTv.setText(recordName);
                // The "date" extra is a long passed to Utils.getStringDate for display.
                dateTv.setText(Utils.getStringDate(descriptionCompat.getExtras().getLong("date")));
                lengthTv.setText(mediaItem.getDescription().getDescription());

                // Loads the icon URI through Universal Image Loader with the options below:
                // transparent while loading or on an empty URI, the default radio icon on failure.
                ImageLoader.getInstance().displayImage(descriptionCompat.getIconUri().toString(), logoIv, options, animateFirstListener);
                // Visibility is set in every case because a recycled row may still show the tick
                // from its previous item.
                if(isSelection){
                    if(descriptionCompat.getExtras().getBoolean("selected", false))
                        selectedIv.setVisibility(View.VISIBLE);
                    else
                        selectedIv.setVisibility(View.INVISIBLE);
                }
                else{
                    selectedIv.setVisibility(View.INVISIBLE);
                }
            }
        }
        /**
         * Built by the instance initializer below when the adapter is created, and used for every
         * row's icon, with memory and disk caching on.
         */
        private DisplayImageOptions options;
        {
            Drawable transparentDrawable = new ColorDrawable(Color.TRANSPARENT);
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(transparentDrawable)
                    .showImageForEmptyUri(transparentDrawable)
                    .showImageOnFail(R.drawable.default_radio_icon)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
        };
    }

    @Override
    public void renderActionBar(final ActionBar actionBar){
        actionBar.removeAllViews();
        actionBar.setBackgroundColor(Color.WHITE);

/********************************************Title****************************************************/
        FrameLayout.LayoutParams tp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        tp.gravity = Gravity.CENTER_VERTICAL;
        tp.leftMargin = width * 50 /1080;
        titleText = new TextView(activity);
        titleText.setLayoutParams(tp);
        titleText.setText(getResources().getString(R.string.RECORD));
        titleText.setTypeface(mediumfont);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getUnitSize(activity) * 6/8 * 0.53f);
        titleText.setTextColor(Color.BLACK);
        actionBar.addView(titleText);

/******************************************Delete Icon*************************************************/
        FrameLayout.LayoutParams sip = new FrameLayout.LayoutParams(actionHeight, actionHeight);
        sip.gravity = Gravity.RIGHT;
        deleteIcon = new ImageView(activity);
        deleteIcon.setLayoutParams(sip);
        deleteIcon.setImageResource(R.drawable.delete_icon);
        deleteIcon.setPadding(actionHeight /3,actionHeight /3,actionHeight /3,actionHeight /3);
        deleteIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        deleteIcon.setVisibility(View.INVISIBLE);
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion asks for confirmation first; tapping outside only dismisses the dialog,
                // leaving selection mode on.
                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .create();
                dialog.setTitle(R.string.app_name);
                dialog.setMessage(getResources().getString(R.string.RECORD_DELETE_EXPLANATION));
                dialog.setCanceledOnTouchOutside(true);
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, Utils.getStringFromRes(activity, R.string.DELETE), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Walks every adapter row and removes each marked recording through
                        // Recorder by its media URI string, then ends selection, which reloads the
                        // list so deleted rows disappear.
                        for(int i = 0 ; i< adapter.getCount() ; i++){
                            MediaDescriptionCompat description = adapter.getItem(i).getDescription();
                            if(description.getExtras().getBoolean("selected", false)) {
                                Recorder.removeByPath(activity, description.getMediaUri().toString());
                            }
                        }
                        cancelSelectionProcess();
                    }
                });
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, Utils.getStringFromRes(activity, R.string.CANCEL), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling also ends selection mode and reloads the list.
                        cancelSelectionProcess();
                    }
                });
                dialog.show();
            }
        });
        actionBar.addView(deleteIcon);


/***********************************************Setting Line*******************************************/

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height * 5/1920);
        lp.gravity = Gravity.BOTTOM;
        ImageView line = new ImageView(activity);
        line.setLayoutParams(lp);
        line.setBackgroundColor(Color.rgb(238, 238, 238));
        actionBar.addView(line);


    }
}
