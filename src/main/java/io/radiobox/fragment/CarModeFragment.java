/*
 * Builds a full-screen car-mode screen entirely in code. A white top band holds two dark
 * side-by-side lists, recent plays and favorites. Below it sit the current station's image, name,
 * song subtitle and like button, then previous/play/next controls and an exit button. The
 * constructor reads screen metrics and the current item from the host activity's play bar and
 * fills both adapters. onCreateView wraps one retained container, and onActivityCreated calls
 * render once to build every view. handleMetadataChanged and playPause later update the shown item
 * and play button, while taps are handed back to the activity or its play bar.
 */
package io.radiobox.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import io.radiobox.R;
import io.radiobox.activity.MainActivity;
import io.radiobox.session.Session;
import io.radiobox.utils.MediaItemHelper;
import io.radiobox.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Expects to be created with a MainActivity as its Context; the constructor casts it directly, so
 * any other Context fails with a ClassCastException.
 */
public class CarModeFragment extends Fragment{
    /**
     * Image options for the station artwork: transparent while loading or for an empty URI, the
     * default radio icon on failure, cached in memory and on disk.
     */
    private DisplayImageOptions carModeImageOptions;
    private ImageLoadingListener animateFirstListener = new MainActivity.AnimateFirstDisplayListener();

    MainActivity activity;
    /**
     * Pixel sizes scale a 1080x1920 design to the device with integer math, e.g. on 720x1280
     * logoSize = 720*100/1080 = 66 and elementSize = 1280*136/1920 = 90.
     */
    int width, height, statusBarHeight, actionHeight, logoSize, elementSize;
    float tabHeight;
    float cornerRadius;
    Typeface mediumfont;

    FrameLayout container, listsFrame, favorite, lastPlay;
    ImageView lastPlayedImage, favoriesImage, playImage, nextPlayImage, backPlayImage;
    RoundedImageView radioImage;
    TextView titleText, lastPlayTv, favoriesTv, radioName, songName, quitTv;
    ImageButton likeIcon;
    ListView  listViewLastPlay, listViewFavories;
    FrameLayout playFrame;

    Session session;
    boolean isLiked = false;
    MediaDescriptionCompat description;
    FavoriesAdapter adapterFavories;
    LastPlayAdapter adapterLastPlay;
    int listAreaWidth, listAreaHeight;

    /**
     * Does all its setup here, before any view exists: metrics, session, the current description,
     * the liked flag and both adapters. The play bar must already hold a description, because its
     * media id is read at once.
     */
    public CarModeFragment(Context context){
        activity = (MainActivity) context;
        width = Utils.getWidthPixels(activity);
        height = Utils.getHeightPixels(activity);
        statusBarHeight = Utils.getStatusBarHeight(activity);
        tabHeight = Utils.getTabHeight(activity);
        actionHeight = (int) Utils.getActionHeight(activity);
        elementSize = height*136/1920;
        logoSize =  width*100/1080;
        // Scales a 50-unit radius by the ratio of logo size to a 772-unit reference, e.g. at width
        // 1080: 50 * (100/772) ≈ 6.48 px.
        cornerRadius = (width*50/1080f)*(logoSize/(width*772/1080f));
        mediumfont = Utils.getMediumFont(activity);

        // Each list panel takes half the width minus 3 units, e.g. 540 - 3 = 537 at width 1080.
        // The two panels then leave a 6 px gap where the white listsFrame background shows through
        // as a divider.
        listAreaWidth  = (width/2)-(width*3/1080);
        // At 1920 high this is 870 px, while listsFrame is 876 px, so a 6 px white strip also
        // shows under the panels.
        listAreaHeight = height*870/1920;

        session = Session.getSession(activity);
        description = activity.getPlayBar().getDescription();
        // The like state is read once here for the current media id and is refreshed later only by
        // handleMetadataChanged or the like button.
        isLiked = MediaItemHelper.checkFavori(description.getMediaId(), activity);
        adapterLastPlay = new LastPlayAdapter(activity);
        // Both lists are filled from the helper's stored items at construction; nothing here
        // refreshes the history adapter afterwards.
        adapterLastPlay.addAll(MediaItemHelper.getLastPlayedMediaItems(context));
        adapterFavories = new FavoriesAdapter(activity);
        adapterFavories.addAll(MediaItemHelper.getFavoriteMediaItems(context));

        Drawable transparentDrawable = new ColorDrawable(Color.TRANSPARENT);
        carModeImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(transparentDrawable)
                .showImageForEmptyUri(transparentDrawable)
                .showImageOnFail(R.drawable.default_radio_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    /**
     * A view may have only one parent, so each call builds a fresh root and first detaches the
     * retained container from its previous root. Without that, addView would throw an
     * IllegalStateException when the view is recreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        Utils.statusBarDarkIconColorChange(activity);
        Utils.hideKeyboard(activity);

        // The container is created only on the first call. After render has run, later calls reuse
        // it with all its children, so the screen is not rebuilt.
        if(!created)
            container = new FrameLayout(getActivity());

        FrameLayout fRoot =  new FrameLayout(getActivity());

        if(container.getParent() != null)
            ((FrameLayout)container.getParent()).removeView(container);

        fRoot.addView(container);
        return fRoot;
    }

    /**
     * Hides the play bar and tab bar, collapses the sliding panel and registers this instance as
     * the activity's current fragment. The views are then built the first time only.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity.setPlayBarVisiblity(false);
        activity.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        activity.visibleTabBar(false);
        activity.setCurrentFragment(this);

        // created is set only after render, so the container built in onCreateView is always the
        // one render fills.
        if(!created) {
            render();
            created = true;
        }
    }

    /**
     * Shared guard between onCreateView and onActivityCreated; false until render has run once.
     */
    boolean created = false;


    /**
     * Builds the whole view tree into container. Several margins and widths are computed by Utils
     * helpers from views placed earlier (image, then label, then list), so the blocks must keep
     * this order.
     */
    public void render(){
        FrameLayout.LayoutParams cp = new FrameLayout.LayoutParams(width, height);
        container.setLayoutParams(cp);
        container.setBackgroundColor(Color.rgb(38, 38, 44));

        // Top band, full width and 876/1920 of the height; its white background shows through the
        // gaps left by the two dark panels.
        FrameLayout.LayoutParams lfp = new FrameLayout.LayoutParams(width, (height*876)/1920);
        lfp.gravity = Gravity.CENTER_HORIZONTAL;
        listsFrame = new FrameLayout(activity);
        listsFrame.setLayoutParams(lfp);
        listsFrame.setBackgroundColor(Color.WHITE);

        FrameLayout.LayoutParams lpp = new FrameLayout.LayoutParams(listAreaWidth, listAreaHeight);
        lastPlay = new FrameLayout(activity);
        lastPlay.setLayoutParams(lpp);
        lastPlay.setBackgroundColor(Color.rgb(38, 38, 44));

        // The section icon is 110/1080 of the width square, inset 40 units from the top and left.
        FrameLayout.LayoutParams lpip = new FrameLayout.LayoutParams(width*110/1080, width*110/1080);
        lpip.topMargin = width*40/1080; lpip.leftMargin = width * 40/1080;
        lastPlayedImage = new ImageView(activity);
        lastPlayedImage.setLayoutParams(lpip);
        lastPlayedImage.setBackgroundResource(R.drawable.last_played_icon);
        lastPlay.addView(lastPlayedImage);

        // The label starts 40 units right of the icon and is as tall as the icon, so
        // CENTER_VERTICAL lines its text up with the icon.
        FrameLayout.LayoutParams lptvp = new FrameLayout.LayoutParams(listAreaWidth - Utils.getRight(lastPlayedImage), width*110/1080);
        lptvp.topMargin = width*40/1080; lptvp.leftMargin = Utils.getRight(lastPlayedImage) + width*40/1080;
        lastPlayTv  = new TextView(activity);
        lastPlayTv.setLayoutParams(lptvp);
        lastPlayTv.setText(getResources().getString(R.string.HISTORY));
        lastPlayTv.setTextColor(Color.WHITE);
        lastPlayTv.setTypeface(null, Typeface.BOLD);
        lastPlayTv.setGravity(Gravity.CENTER_VERTICAL);
        // Text size is derived from Utils.getUnitSize: three quarters of the unit, times 0.53, in
        // raw pixels.
        lastPlayTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Utils.getUnitSize(activity) * 6f / 8f) * .53f);
        lastPlay.addView(lastPlayTv);

        // The list is five rows tall (elementSize each) and sits below the label, offset by the
        // label's bottom plus its top margin.
        FrameLayout.LayoutParams lplvp = new FrameLayout.LayoutParams(listAreaWidth, elementSize*5);
        lplvp.topMargin = Utils.getBottom(lastPlayTv) + Utils.getTopMargin(lastPlayTv);
        lplvp.gravity = Gravity.CENTER_HORIZONTAL;
        listViewLastPlay = new ListView(activity);
        listViewLastPlay.setLayoutParams(lplvp);
        listViewLastPlay.setDividerHeight(0);
        listViewLastPlay.setFocusable(false);
        listViewLastPlay.setBackgroundColor(Color.rgb(38, 38, 44));
        listViewLastPlay.setAdapter(adapterLastPlay);

        // A tap copies every history item, in adapter order, into a new list and hands it to the
        // activity with the tapped position. The whole history becomes the play queue, starting at
        // that row.
        listViewLastPlay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();

                for (int i = 0; i < adapterLastPlay.getCount(); i++) {
                    mediaItems.add(adapterLastPlay.getItem(i));
                }

                activity.playRadio(mediaItems, position);
            }
        });

        lastPlay.addView(listViewLastPlay);

        listsFrame.addView(lastPlay);

        // Same size as the history panel; RIGHT gravity pushes it to the opposite edge of
        // listsFrame.
        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(listAreaWidth, listAreaHeight);
        fp.gravity = Gravity.RIGHT;
        favorite = new FrameLayout(activity);
        favorite.setLayoutParams(fp);
        favorite.setBackgroundColor(Color.rgb(38, 38, 44));

        FrameLayout.LayoutParams fip = new FrameLayout.LayoutParams(width*110/1080, width*110/1080);
        fip.topMargin = width*40/1080; fip.leftMargin = width * 40/1080;
        favoriesImage = new ImageView(activity);
        favoriesImage.setLayoutParams(fip);
        favoriesImage.setBackgroundResource(R.drawable.favories_icon);
        favorite.addView(favoriesImage);


        FrameLayout.LayoutParams ftvp = new FrameLayout.LayoutParams(listAreaWidth - Utils.getRight(favoriesImage), width*110/1080);
        ftvp.topMargin = width*40/1080; ftvp.leftMargin = Utils.getRight(favoriesImage) + width*40/1080;
        favoriesTv  = new TextView(activity);
        favoriesTv.setLayoutParams(ftvp);
        favoriesTv.setText(getResources().getString(R.string.FAVORITES));
        favoriesTv.setTextColor(Color.WHITE);
        favoriesTv.setTypeface(null, Typeface.BOLD);
        favoriesTv.setGravity(Gravity.CENTER_VERTICAL);
        favoriesTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Utils.getUnitSize(activity) * 6f / 8f) * .53f);
        favorite.addView(favoriesTv);

        FrameLayout.LayoutParams flvp = new FrameLayout.LayoutParams(listAreaWidth, elementSize*5);
        flvp.topMargin = Utils.getBottom(favoriesTv)+ Utils.getTopMargin(favoriesTv);
        flvp.gravity = Gravity.CENTER_HORIZONTAL;
        listViewFavories = new ListView(activity);
        listViewFavories.setLayoutParams(flvp);
        listViewFavories.setDividerHeight(0);
        listViewFavories.setFocusable(false);
        listViewFavories.setBackgroundColor(Color.rgb(38, 38, 44));
        listViewFavories.setAdapter(adapterFavories);

        // Same as the history list: all favorites become the queue, starting at the tapped row.
        listViewFavories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();

                for (int i = 0; i < adapterFavories.getCount(); i++) {
                    mediaItems.add(adapterFavories.getItem(i));
                }

                activity.playRadio(mediaItems, position);
            }
        });

        favorite.addView(listViewFavories);

        listsFrame.addView(favorite);
        container.addView(listsFrame);


        // The station image is placed 60/1920 of the height below the top band, 30 units from the
        // left edge.
        FrameLayout.LayoutParams rip = new FrameLayout.LayoutParams(width*200/1080, width*200/1080);
        rip.leftMargin = width*30/1080; rip.topMargin = Utils.getBottom(listsFrame)+ (height*60/1920);
        radioImage = new RoundedImageView(activity);
        radioImage.setLayoutParams(rip);
        radioImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        radioImage.setCornerRadius(width*30/1080f);
        // Shown first so the view is never blank; it is replaced by the description's bitmap or by
        // the loader's result.
        radioImage.setImageResource(R.drawable.default_radio_icon); // DEFAULT

        // Prefers the bitmap carried in the description. Otherwise the icon URI is loaded through
        // the image loader, so a description without a bitmap must carry an icon URI.
        if(description.getIconBitmap() != null){
            radioImage.setImageBitmap(description.getIconBitmap());
        }else{
            ImageLoader.getInstance().displayImage(description.getIconUri().toString(),
                    radioImage, carModeImageOptions, animateFirstListener);
        }

        container.addView(radioImage);

        // A square button of actionHeight, anchored to the right edge below the top band.
        FrameLayout.LayoutParams lip = new FrameLayout.LayoutParams(actionHeight, actionHeight);
        lip.topMargin = Utils.getBottom(listsFrame)+ (height*40/1920); lip.rightMargin = width*64/1080;
        lip.gravity = Gravity.RIGHT;
        likeIcon = new ImageButton(activity);
        likeIcon.setLayoutParams(lip);
        likeIcon.setBackgroundColor(Color.rgb(38, 38, 44));
        if(isLiked)
            likeIcon.setImageResource(R.drawable.like_active);
        else
            likeIcon.setImageResource(R.drawable.icon_like_passive);

        // A third of the size on each side leaves the icon in the middle third, e.g. actionHeight
        // 168 gives padding 56 and a 56 px icon.
        likeIcon.setPadding(actionHeight/3, actionHeight/3, actionHeight/3, actionHeight/3);
        likeIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        likeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when a media id is present and the activity's list parent is not
                // "__RECORD__". It loads the last-played items into the activity first, so that
                // getMediaItemById looks the current item up among them.
                if(description != null && !Utils.isEmpty(description.getMediaId())) {
                    if (!activity.checkListParentId("__RECORD__")) {

                        List<MediaBrowserCompat.MediaItem> mediaItems = MediaItemHelper.getLastPlayedMediaItems(activity);

                        activity.setMediaItems(mediaItems);
                        MediaBrowserCompat.MediaItem mediaItem = activity.getMediaItemById(description.getMediaId());

                        // Unliking updates the stored favorite and rebuilds the favorites list
                        // from storage. Liking updates it and appends the item to the list. In
                        // both cases the icon and isLiked flip to the new state.
                        if (isLiked) {
                            likeIcon.setImageResource(R.drawable.icon_like_passive);
                            MediaItemHelper.updateFavoriteFieldAndSession(mediaItem, false, activity);
                            adapterFavories.clear();
                            adapterFavories.addAll(MediaItemHelper.getFavoriteMediaItems(activity));
                            adapterFavories.notifyDataSetChanged();
                            isLiked = false;
                        } else {
                            likeIcon.setImageResource(R.drawable.like_active);

                            MediaItemHelper.updateFavoriteFieldAndSession(activity.getMediaItemById(description.getMediaId()), true, activity);
                            adapterFavories.add(mediaItem);
                            isLiked = true;
                        }

                        adapterFavories.notifyDataSetChanged();

                    }
                }
            }
        });
        container.addView(likeIcon);

        // The width leaves room for the station image on the left and the like button on the
        // right, e.g. at width 1080 with actionHeight 168: 1080 - (168 + 324) = 588 px.
        FrameLayout.LayoutParams rnp = new FrameLayout.LayoutParams(width - (actionHeight+ width*324/1080), (height* 100/1920));
        rnp.topMargin = Utils.getBottom(listsFrame)+ (height*60/1920); rnp.leftMargin = width*260/1080;
        radioName = new TextView(activity);
        radioName.setLayoutParams(rnp);
        // The title is converted with toString, so the description must carry a title here.
        radioName.setText(description.getTitle().toString());
        radioName.setMaxLines(1);
        radioName.setEllipsize(TextUtils.TruncateAt.END);
        radioName.setTextColor(Color.WHITE);
        radioName.setGravity(Gravity.CENTER);
        radioName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Utils.getUnitSize(activity) * 6f / 8f) * .53f);
        container.addView(radioName);



        // Placed under the station name, with the same left inset.
        FrameLayout.LayoutParams snp = new FrameLayout.LayoutParams(width - width*324/1080, (height*60/1920));
        snp.topMargin = Utils.getBottom(radioName)+ (width*40/1080); snp.leftMargin = width*260/1080;
        songName = new TextView(activity);
        songName.setLayoutParams(snp);

        // An empty subtitle shows a blank line; otherwise its first letter is capitalised by
        // Utils.
        if(Utils.isEmpty(description.getSubtitle()))
            songName.setText("");
        else
            songName.setText(Utils.firstLetterToUpper(description.getSubtitle().toString()));

        // A marquee scrolls only while the view is selected. setSelected(true) starts it, and a
        // repeat limit of -1 makes it loop without end.
        songName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        songName.setSingleLine(true);
        songName.setMarqueeRepeatLimit(-1);
        songName.setSelected(true);

        songName.setGravity(Gravity.CENTER);
        songName.setTextColor(Color.WHITE);
        songName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Utils.getUnitSize(activity) * 4f / 8f) * .53f);
        container.addView(songName);

        // The top margin comes from songName's top margin, not its bottom, plus 100/1920 of the
        // height.
        FrameLayout.LayoutParams pfp = new FrameLayout.LayoutParams(width, height*380/1920);
        pfp.topMargin = Utils.getTopMargin(songName) + height*100/1920; pfp.gravity = Gravity.CENTER_HORIZONTAL;
        playFrame = new FrameLayout(activity);
        playFrame.setLayoutParams(pfp);

        // The back button sits 180 units in from the left, the play button in the centre and the
        // next button 180 units in from the right. Each tap is passed to the matching click
        // method.
        FrameLayout.LayoutParams bpip = new FrameLayout.LayoutParams(width*168/1080, width*168/1080);
        bpip.gravity = Gravity.CENTER_VERTICAL; bpip.leftMargin = width*180/1080;
        backPlayImage = new ImageView(activity);
        backPlayImage.setImageResource(R.drawable.car_mode_back);
        backPlayImage.setLayoutParams(bpip);
        backPlayImage.setScaleType(ImageView.ScaleType.FIT_XY);
        backPlayImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickPrevious();
            }
        });

        playFrame.addView(backPlayImage);

        FrameLayout.LayoutParams pip = new FrameLayout.LayoutParams(width*220/1080, width*220/1080);
        pip.gravity = Gravity.CENTER;
        playImage = new ImageView(activity);
        playImage.setImageResource(R.drawable.car_mode_play);
        // The button opens as the activity sets it for the current state: play when paused,
        // stopped or failed, stop otherwise.
        if (activity.mPlaybackState != null) {
            int state = activity.mPlaybackState.getState();
            playPause(state == PlaybackStateCompat.STATE_PAUSED || state == PlaybackStateCompat.STATE_STOPPED
                    || state == PlaybackStateCompat.STATE_ERROR);
        }
        playImage.setLayoutParams(pip);
        playImage.setScaleType(ImageView.ScaleType.FIT_XY);
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickPlay();
            }
        });

        playFrame.addView(playImage);

        FrameLayout.LayoutParams npip = new FrameLayout.LayoutParams(width*168/1080, width*168/1080);
        npip.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL; npip.rightMargin = width*180/1080;
        nextPlayImage = new ImageView(activity);
        nextPlayImage.setImageResource(R.drawable.car_mode_next);
        nextPlayImage.setLayoutParams(npip);
        nextPlayImage.setScaleType(ImageView.ScaleType.FIT_XY);
        nextPlayImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickNext();
            }
        });
        playFrame.addView(nextPlayImage);
        container.addView(playFrame);

        // ROUNDED SHAPE

        GradientDrawable gd = new GradientDrawable();
        // A white rounded rectangle used as the exit button background. Its radius and stroke are
        // fixed pixels, not scaled like the other sizes.
        gd.setShape (GradientDrawable.RECTANGLE);
        gd.setColor(Color.WHITE);
        gd.setCornerRadius(30);
        gd.setStroke(4, Color.WHITE);


        // The exit button is 600/1080 of the width, bottom-centred and lifted 150/1920 of the
        // height from the bottom.
        FrameLayout.LayoutParams qcmf = new FrameLayout.LayoutParams(width*600/1080, height*150/1920);
        qcmf.bottomMargin = height*150/1920; qcmf.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        quitTv = new TextView(activity);
        quitTv.setLayoutParams(qcmf);
        quitTv.setText(getResources().getString(R.string.EXIT_CARMODE));
        quitTv.setTextColor(Color.rgb(69, 90, 100));
        quitTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Utils.getUnitSize(activity) * 5f / 8f) * .53f);
        quitTv.setGravity(Gravity.CENTER);

        quitTv.setBackground(gd);
        // Leaving car mode goes through the activity's normal back handling.
        quitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });

        container.addView(quitTv);

    }

    /**
     * Must run only after render has built the views. The image changes only when the new metadata
     * carries a bitmap, so otherwise the previous image stays. The subtitle and liked state are
     * re-read for the new media id.
     */
    public void handleMetadataChanged(MediaMetadataCompat metadata) {
        description = metadata.getDescription();
        radioName.setText(description.getTitle());

        if(description.getIconBitmap() != null)
            radioImage.setImageBitmap(description.getIconBitmap());

        if(Utils.isEmpty(description.getSubtitle()))
            songName.setText("");
        else
            songName.setText(Utils.firstLetterToUpper(description.getSubtitle().toString()));

        isLiked = MediaItemHelper.checkFavori(description.getMediaId(), activity);

        if(isLiked)
            likeIcon.setImageResource(R.drawable.like_active);
        else
            likeIcon.setImageResource(R.drawable.icon_like_passive);

    }

    /**
     * true shows the play icon and false shows the stop icon. The caller decides from the playback
     * state, as render does; playImage must already exist.
     */
    public void playPause(boolean enablePlay){
        if(enablePlay){
            playImage.setImageDrawable(getResources().getDrawable(R.drawable.car_mode_play));
        }else{
            playImage.setImageDrawable(getResources().getDrawable(R.drawable.car_mode_stop));
        }
    }

    /**
     * The three transport actions are handled by the activity's play bar, so car mode and the play
     * bar share one control path.
     */
    public void clickPlay(){
        activity.getPlayBar().clickPlay();
    }

    public void clickPrevious(){
        activity.getPlayBar().clickBack();
    }

    public void clickNext() {
        activity.getPlayBar().clickNext();
    }

    /**
     * Resource id 0 is passed because getView builds every row in code; rows use the outer
     * fragment's metrics. Icons load with rounded corners of 23/1080 of the width and fall back to
     * the rounded default icon on failure.
     */
    public class FavoriesAdapter extends ArrayAdapter<MediaBrowserCompat.MediaItem> {

        private ImageLoadingListener animateFirstListener = new MainActivity.AnimateFirstDisplayListener();
        private DisplayImageOptions options;

        public FavoriesAdapter(Context context) {
            super(context, 0);
            Drawable transparentDrawable = new ColorDrawable(Color.TRANSPARENT);
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(transparentDrawable)
                    .showImageForEmptyUri(transparentDrawable)
                    .showImageOnFail(R.drawable.default_rounded_icon)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .displayer(new RoundedBitmapDisplayer(width*23/1080))
                    .build();
        }

        /**
         * A new row and holder are built only when no recycled view is offered. Otherwise the
         * holder is read back from the tag. In both cases setData rebinds the row to the item at
         * this position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            AbsListView.LayoutParams cp = new AbsListView.LayoutParams(listAreaWidth, elementSize);
            ViewHolder holder;
            if (convertView == null) {
                convertView = new FrameLayout(activity);
                convertView.setLayoutParams(cp);
                holder = new ViewHolder();
                ((FrameLayout)convertView).addView(holder.mainFrame);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.setData(getItem(position));
            return convertView;
        }

        /**
         * One row: an icon on the left, a single-line title and a small arrow on the right, all
         * inside mainFrame, which is added to the row view.
         */
        private class ViewHolder {
            MediaBrowserCompat.MediaItem mediaItem;

            FrameLayout mainFrame;
            ImageView iconIv;
            TextView channelTv;
            ImageView rightArrow;

            public ViewHolder() {

                FrameLayout.LayoutParams mfp = new FrameLayout.LayoutParams(listAreaWidth, elementSize);
                mainFrame = new FrameLayout(activity);
                mainFrame.setLayoutParams(mfp);

                FrameLayout.LayoutParams ip = new FrameLayout.LayoutParams(logoSize, logoSize);
                ip.gravity = Gravity.CENTER_VERTICAL; ip.leftMargin = width*30/1080;
                iconIv = new ImageView(activity);
                iconIv.setLayoutParams(ip);
                iconIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iconIv.setAdjustViewBounds(true);
                mainFrame.addView(iconIv);

                // The title width takes away the icon's right edge and 110 units kept for the
                // arrow. It starts 30 units after the icon.
                FrameLayout.LayoutParams ctp = new FrameLayout.LayoutParams(listAreaWidth - Utils.getRight(iconIv) - (width*110/1080), height*110/1920);
                ctp.gravity = Gravity.CENTER_VERTICAL;  ctp.leftMargin = Utils.getRight(iconIv)+(width*30/1080);
                channelTv = new TextView(activity);
                channelTv.setLayoutParams(ctp);
                channelTv.setGravity(Gravity.CENTER_VERTICAL);
                channelTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,(Utils.getUnitSize(activity) * 5f / 8f) * .48f);
                channelTv.setTextColor(Color.WHITE);
                channelTv.setMaxLines(1);
                channelTv.setEllipsize(TextUtils.TruncateAt.END);
                mainFrame.addView(channelTv);


                FrameLayout.LayoutParams rap = new FrameLayout.LayoutParams(width*30/1080, width*30/1080);
                rap.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT; rap.rightMargin = width*30/1080;
                rightArrow = new ImageView(activity);
                rightArrow.setBackgroundResource(R.drawable.right_arrow_white);
                rightArrow.setLayoutParams(rap);
                mainFrame.addView(rightArrow);

            }


            /**
             * Keeps the item and sets the title. The icon is loaded by URI into this row's
             * ImageView, so a recycled row receives the new item's image. Each item must carry an
             * icon URI.
             */
            public void setData(MediaBrowserCompat.MediaItem mediaItem) {
                this.mediaItem = mediaItem;

                MediaDescriptionCompat descriptionCompat = mediaItem.getDescription();

                channelTv.setText(descriptionCompat.getTitle());

                ImageLoader.getInstance().displayImage(descriptionCompat.getIconUri().toString(),
                        iconIv, options, animateFirstListener);
            }
        }
    }

    /**
     * Built the same way as FavoriesAdapter, but holds the last-played items used by the history
     * list.
     */
    public class LastPlayAdapter extends ArrayAdapter<MediaBrowserCompat.MediaItem> {

        private ImageLoadingListener animateFirstListener = new MainActivity.AnimateFirstDisplayListener();
        private DisplayImageOptions options;

        public LastPlayAdapter(Context context) {
            super(context, 0);
            Drawable transparentDrawable = new ColorDrawable(Color.TRANSPARENT);
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(transparentDrawable)
                    .showImageForEmptyUri(transparentDrawable)
                    .showImageOnFail(R.drawable.default_rounded_icon)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .displayer(new RoundedBitmapDisplayer(width*23/1080))
                    .build();
        }

        /**
         * Reuses a recycled row through its tagged holder, or builds a new one, then rebinds it to
         * the item at this position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            AbsListView.LayoutParams cp = new AbsListView.LayoutParams(listAreaWidth, elementSize);
            ViewHolder holder;
            if (convertView == null) {
                convertView = new FrameLayout(activity);
                convertView.setLayoutParams(cp);
                holder = new ViewHolder();
                ((FrameLayout)convertView).addView(holder.mainFrame);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.setData(getItem(position));
            return convertView;
        }

        /**
         * Same row layout as the favorites rows: icon, single-line title and right arrow.
         */
        private class ViewHolder {
            MediaBrowserCompat.MediaItem mediaItem;

            FrameLayout mainFrame;
            ImageView iconIv;
            TextView channelTv;
            ImageView rightArrow;

            public ViewHolder() {

                FrameLayout.LayoutParams mfp = new FrameLayout.LayoutParams(listAreaWidth, elementSize);
                mainFrame = new FrameLayout(activity);
                mainFrame.setLayoutParams(mfp);

                FrameLayout.LayoutParams ip = new FrameLayout.LayoutParams(logoSize, logoSize);
                ip.gravity = Gravity.CENTER_VERTICAL; ip.leftMargin = width*30/1080;
                iconIv = new ImageView(activity);
                iconIv.setLayoutParams(ip);
                iconIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iconIv.setAdjustViewBounds(true);
                mainFrame.addView(iconIv);

                FrameLayout.LayoutParams ctp = new FrameLayout.LayoutParams(listAreaWidth - Utils.getRight(iconIv) - (width*110/1080), height*110/1920);
                ctp.gravity = Gravity.CENTER_VERTICAL;  ctp.leftMargin = Utils.getRight(iconIv)+(width*30/1080);
                channelTv = new TextView(activity);
                channelTv.setLayoutParams(ctp);
                channelTv.setGravity(Gravity.CENTER_VERTICAL);
                channelTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,(Utils.getUnitSize(activity) * 5f / 8f) * .48f);
                channelTv.setTextColor(Color.WHITE);
                channelTv.setMaxLines(1);
                channelTv.setEllipsize(TextUtils.TruncateAt.END);
                mainFrame.addView(channelTv);


                FrameLayout.LayoutParams rap = new FrameLayout.LayoutParams(width*30/1080, width*30/1080);
                rap.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT; rap.rightMargin = width*30/1080;
                rightArrow = new ImageView(activity);
                rightArrow.setBackgroundResource(R.drawable.right_arrow_white);
                rightArrow.setLayoutParams(rap);
                mainFrame.addView(rightArrow);

            }


            /**
             * Sets the title and loads the icon into this row; each item must carry an icon URI.
             */
            public void setData(MediaBrowserCompat.MediaItem mediaItem) {
                this.mediaItem = mediaItem;

                MediaDescriptionCompat descriptionCompat = mediaItem.getDescription();

                channelTv.setText(descriptionCompat.getTitle());

                ImageLoader.getInstance().displayImage(descriptionCompat.getIconUri().toString(),
                        iconIv, options, animateFirstListener);
            }
        }
    }
}
