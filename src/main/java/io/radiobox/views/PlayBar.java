/*
 * Builds the whole player overlay as one full-screen FrameLayout with three stacked layers: a
 * collapsed play bar at the top, a "now playing" action bar, and an expanded panel with cover art,
 * like and more buttons, song text and transport buttons. Every tap is passed to MainActivity, and
 * the overlay is refreshed from outside through handleMetadataChanged (titles, favorite state,
 * iTunes album art) and playPause (play, stop and loading indicators). While isFirst is true, the
 * first play, back or next tap starts the last-played list instead of steering the current
 * session. The sleep timer and recording share state with the dialogs and with the static Recorder
 * fields.
 */
package io.radiobox.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.wang.avi.AVLoadingIndicatorView;

import io.radiobox.R;
import io.radiobox.activity.MainActivity;
import io.radiobox.fragment.CarModeFragment;
import io.radiobox.fragment.ChannelsFragment;
import io.radiobox.fragment.LocalRadiosFragment;
import io.radiobox.remote.Remotable;
import io.radiobox.remote.Remote;
import io.radiobox.session.Session;
import io.radiobox.utils.Constants;
import io.radiobox.utils.MediaItemHelper;
import io.radiobox.utils.Recorder;
import io.radiobox.utils.Utils;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayBar extends FrameLayout {
    MainActivity activity;
    /**
     * Set only by onPanelStateChanged; true exactly while the panel state is EXPANDED.
     */
    boolean isExpanded = false;
    ImageView backPlayImage;
    ImageView playImage;
    RoundedImageView radioImage;
    ImageView nextPlayImage;
    ImageView logoIv;
    TextView channelNameTv;
    TextView playingMusicTv;
    /**
     * Stays true until metadata first arrives or a transport tap starts the last-played list.
     * While true, clickBack, clickPlay and clickNext call playRadio instead of the session's skip
     * and play controls.
     */
    boolean isFirst = true;
    Session session;
    FrameLayout playFrame;
    FrameLayout countDownFrame;
    TextView timeTv;
    /**
     * The running sleep timer, or null before one is first chosen. The dialog buttons and
     * createAllertTv reach it through getCountDownTimer and setCountDownTimer so they can cancel
     * and replace it.
     */
    CountDownTimer countDownTimer = null;
    FrameLayout playBarFrame;
    FrameLayout actionBarView;
    FrameLayout containerChoose;
    TextView songName;
    TextView radioName;
    ImageButton likeIcon;
    FrameLayout likeAndRadioNameFrame;
    ImageButton moreIcon;
    int width;
    /**
     * Screen height without the status bar; the panel and play frame sizes are fractions of it.
     */
    int height;
    boolean isLiked = false;
    AVLoadingIndicatorView bigLoadingView;
    AVLoadingIndicatorView smallLoadingView;
    AVLoadingIndicatorView recordAnimationView;
    AVLoadingIndicatorView smallRecordAnimationView;
    Boolean isMusicAdded = false;
    private DisplayImageOptions playBarImageOptions;
    int tabHeight;
    int actionHeight;
    FrameLayout playImageFrame;
    /**
     * The last state reported to onPanelStateChanged, returned by getPanelState; it starts as
     * COLLAPSED.
     */
    SlidingUpPanelLayout.PanelState panelState = SlidingUpPanelLayout.PanelState.COLLAPSED;
    int categoriIvHeight;
    int statusBarHeight;
    int playBarHeight;
    int shadowSize;
    int radioImageWidth;

    private ImageLoadingListener animateFirstListener = new MainActivity.AnimateFirstDisplayListener();
   Typeface mediumfont;
    JSONArray lastPlayedMusic;
    /**
     * True when render found last-played items, and from the first metadata onward. isVisible
     * returns it, and the car mode and sleep mode actions are gated on it.
     */
    boolean isActive;
    /**
     * The last value passed to playPause: -1 shows play, 1 shows stop, and any other value shows
     * the loading indicators. moreMenuPopup offers recording only when this is 1.
     */
    int playMediaState = -1;
    /**
     * Comes from the first last-played item at render and from each metadata update; it stays null
     * when neither exists, which is why the like handler checks it.
     */
    MediaDescriptionCompat description;
    /**
     * One reused record of the current song. handleMetadataChanged fills in the title and
     * subtitle, and the iTunes reply later overwrites albumArtUrl before saving it again.
     */
    JSONObject song = new JSONObject();
    /**
     * Subtitle of the most recent art lookup. It lets handleMetadataChanged skip a repeated lookup
     * for the same subtitle and lets the reply handler drop answers for an earlier track.
     */
    String iTunesImageRequest ="";

    /**
     * Sizes are scaled from a 1080-wide reference. With a 720 px wide screen, shadowSize is
     * 720*36/768 = 33 and radioImageWidth is 720*736/1080 = 490 plus 33, so 523. All size fields
     * must be set before render() runs, because every layout call reads them.
     */
    public PlayBar(Context context) {
        super(context);
        isActive = false;
        // The context must be the MainActivity itself; any other context fails this cast.
        activity = (MainActivity) context;
        statusBarHeight = Utils.getStatusBarHeight(activity);
        width = Utils.getWidthPixels(activity);
        height = Utils.getHeightPixels(activity) - statusBarHeight;
        tabHeight = (int) Utils.getTabHeight(activity);
        actionHeight = (int) Utils.getActionHeight(activity);
        categoriIvHeight = (height * 445) / 1920;
        playBarHeight = Utils.getPlayBarHeight(context);
        shadowSize = (width * 36) / 768;
        radioImageWidth = (width * 736) / 1080 + shadowSize;
        session = Session.getSession(activity);
       mediumfont = Utils.getMediumFont(activity);
        render();
        // Loading and empty URIs show a transparent drawable, a failed load shows the default
        // radio icon, and the image is cached in memory and on disk.
        ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);
        playBarImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(drawable)
                .showImageForEmptyUri(drawable)
                .showImageOnFail(R.drawable.default_radio_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }



    /**
     * Reads the last-played list once to decide isActive and the initial description, then builds
     * the layers in order. Later children of a FrameLayout draw above earlier ones, so the panel
     * added last covers the action bar where they overlap.
     */
    public void render() {
        List<MediaBrowserCompat.MediaItem> mediaItems = MediaItemHelper.getLastPlayedMediaItems(activity);
        isActive = mediaItems.size() != 0;
        if(isActive) {
            description = mediaItems.get(0).getDescription();
            // The initial like state comes from the item's extras, with false as the default when
            // the key is missing.
            isLiked = description.getExtras().getBoolean("liked", false);
        }
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        createAVLoadingIndicatorView();
        // Only this container is disabled; the child views keep their own click listeners.
        setEnabled(false);
        renderPlayBar();
        renderActionBar();
        renderChooseRadio();
        // radioImage and actionBarView exist only after the render calls above. These are the two
        // views whose alpha onSliding changes, so they get hardware layers.
        radioImage.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        actionBarView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    /**
     * Makes the four animated indicators once, and playPause and startRecord later swap them in
     * and out. The big ones are 120/1080 of the width and sit centered in the panel's play button.
     * The small ones are as large as the bar and match its background, so they cover mainIcon at
     * the bar's right end.
     */
    private void createAVLoadingIndicatorView() {

        FrameLayout.LayoutParams avlp = new FrameLayout.LayoutParams((width * 120) / 1080, (width * 120) / 1080);
        avlp.gravity = Gravity.CENTER;
        bigLoadingView = new AVLoadingIndicatorView(getContext());
        bigLoadingView.setLayoutParams(avlp);
        bigLoadingView.setIndicator("LineScalePulseOutIndicator");
        bigLoadingView.setIndicator(new MyLineScaleIndicator());
        bigLoadingView.setIndicatorColor(Color.WHITE);

        FrameLayout.LayoutParams avlp1 = new FrameLayout.LayoutParams(playBarHeight, playBarHeight);
        avlp1.gravity = Gravity.RIGHT;
        smallLoadingView = new AVLoadingIndicatorView(getContext());
        smallLoadingView.setBackgroundColor(Color.rgb(69, 90, 100));
        smallLoadingView.setLayoutParams(avlp1);
        smallLoadingView.setPadding((width * 43) / 1080, (width * 43) / 1080, (width * 43) / 1080, (width * 43) / 1080);
        smallLoadingView.setIndicator(new MyLineScaleIndicator());
        smallLoadingView.setIndicatorColor(Color.WHITE);

        FrameLayout.LayoutParams avlp2 = new FrameLayout.LayoutParams((width * 120) / 1080, (width * 120) / 1080);
        avlp2.gravity = Gravity.CENTER;
        recordAnimationView = new AVLoadingIndicatorView(getContext());
        recordAnimationView.setLayoutParams(avlp2);
        recordAnimationView.setIndicator("BallClipRotatePulseIndicator");
        recordAnimationView.setIndicatorColor(Color.WHITE);


        FrameLayout.LayoutParams avlp3 = new FrameLayout.LayoutParams(playBarHeight, playBarHeight);
        avlp3.gravity = Gravity.RIGHT;
        smallRecordAnimationView = new AVLoadingIndicatorView(getContext());
        smallRecordAnimationView.setBackgroundColor(Color.rgb(69, 90, 100));
        smallRecordAnimationView.setLayoutParams(avlp3);
        smallRecordAnimationView.setPadding((width * 43) / 1080, (width * 43) / 1080, (width * 43) / 1080, (width * 43) / 1080);
        smallRecordAnimationView.setIndicator("BallClipRotatePulseIndicator");
        smallRecordAnimationView.setIndicatorColor(Color.WHITE);
    }

    /**
     * Builds the collapsed bar: logo, station name, scrolling song line and play button. A tap
     * anywhere else on the bar expands the panel.
     */
    public void renderPlayBar() {
        FrameLayout.LayoutParams pbp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, playBarHeight);
        pbp.gravity = Gravity.TOP;
        playBarFrame = new FrameLayout(activity);
        playBarFrame.setLayoutParams(pbp);
        playBarFrame.setBackgroundColor(Color.rgb(69, 90, 100));
        playBarFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        });

        FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(playBarHeight, playBarHeight);
        logoParams.gravity = Gravity.BOTTOM;
        logoIv = new ImageView(activity);
        logoIv.setLayoutParams(logoParams);
        logoIv.setImageResource(R.drawable.default_radio_icon);
        // A bitmap in the description is used directly; otherwise the icon URI is loaded
        // asynchronously through ImageLoader.
        if (isActive) {
            if (description.getIconBitmap() != null)
                logoIv.setImageBitmap(description.getIconBitmap());
            else
                ImageLoader.getInstance().displayImage(description.getIconUri().toString(), logoIv,playBarImageOptions , animateFirstListener);
        }
        logoIv.setPadding((width * 27) / 1080, (width * 27) / 1080, (width * 27) / 1080, (width * 27) / 1080);
        logoIv.setScaleType(ImageView.ScaleType.FIT_XY);
        playBarFrame.addView(logoIv);

        // Station name and song line share the space right of the logo. handleMetadataChanged
        // moves the name's top margin from 50/1080 to 10/1080 of the width when there is a
        // subtitle, so both lines fit.
        FrameLayout.LayoutParams cnp = new FrameLayout.LayoutParams((width * 720) / 1080, (width * 70) / 1080);
        cnp.leftMargin = playBarHeight;
        cnp.topMargin = (width * 50) / 1080;
        channelNameTv = new TextView(activity);
        channelNameTv.setLayoutParams(cnp);
        channelNameTv.setGravity(Gravity.BOTTOM);
        channelNameTv.setSingleLine();
        channelNameTv.setEllipsize(TextUtils.TruncateAt.END);
        if (isActive)
            channelNameTv.setText(description.getTitle().toString());
        channelNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Utils.getUnitSize(activity) * 5) / 8 * 0.5f);
        channelNameTv.setTextColor(Color.WHITE);
        channelNameTv.setTypeface(Typeface.DEFAULT_BOLD);
        playBarFrame.addView(channelNameTv);

        FrameLayout.LayoutParams pmp = new FrameLayout.LayoutParams((width * 720) / 1080, (width * 70) / 1080);
        pmp.topMargin = (width * 80) / 1080;
        pmp.leftMargin = playBarHeight;
        playingMusicTv = new TextView(activity);
        playingMusicTv.setLayoutParams(pmp);
        playingMusicTv.setGravity(Gravity.TOP);
        playingMusicTv.setText("");
        playingMusicTv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        playingMusicTv.setSingleLine(true);
        // A repeat limit of -1 keeps the marquee scrolling forever; the view also has to be
        // selected for the marquee to run at all.
        playingMusicTv.setMarqueeRepeatLimit(-1);
        playingMusicTv.setSelected(true);
        playingMusicTv.setTypeface(mediumfont);
        playingMusicTv.setGravity(Gravity.CENTER_VERTICAL);
        playingMusicTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((Utils.getUnitSize(activity) * 4) / 8) * 0.4f);
        playingMusicTv.setTextColor(Color.rgb(154, 154, 154));
        playBarFrame.addView(playingMusicTv);


        // Same size and right gravity as smallLoadingView, so the loading indicator covers this
        // button while buffering.
        FrameLayout.LayoutParams mip = new FrameLayout.LayoutParams(playBarHeight, playBarHeight);
        mip.gravity = Gravity.RIGHT;
        mainIcon = new ImageView(activity);
        mainIcon.setPadding((width * 43) / 1080, (width * 43) / 1080, (width * 43) / 1080, (width * 43) / 1080);
        mainIcon.setLayoutParams(mip);
        mainIcon.setImageResource(R.drawable.playbar_play);
        mainIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                clickPlay();
            }
        });
        playBarFrame.addView(mainIcon);
        addView(playBarFrame);
    }


    /**
     * The action bar starts fully transparent one bar height down, and onSliding moves it up and
     * fades it in as the panel opens. The back arrow collapses the panel.
     */
    public void renderActionBar() {
        FrameLayout.LayoutParams ip = new FrameLayout.LayoutParams(width, playBarHeight);
        ip.topMargin = playBarHeight;
        actionBarView = new FrameLayout(activity);
        actionBarView.setLayoutParams(ip);
        actionBarView.setBackgroundColor(Color.WHITE);
        int iconSize = (int) Utils.getUnitSize(activity) / 2;
        FrameLayout.LayoutParams bip = new FrameLayout.LayoutParams(playBarHeight, playBarHeight);
        bip.gravity = Gravity.CENTER_VERTICAL;
        bip.leftMargin = (width * 15) / 1080;
        ImageButton backIcon = new ImageButton(activity);
        backIcon.setLayoutParams(bip);
        backIcon.setBackgroundColor(Color.WHITE);
        backIcon.setImageResource(R.drawable.down_arrow);
        backIcon.setPadding(actionHeight / 3, actionHeight / 3, actionHeight / 3, actionHeight / 3);
        backIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        backIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });
        actionBarView.addView(backIcon);

        FrameLayout.LayoutParams tvp = new FrameLayout.LayoutParams((width - (playBarHeight * 2)), iconSize);
        tvp.gravity = Gravity.CENTER;
        TextView title = new TextView(activity);
        title.setLayoutParams(tvp);
        title.setGravity(Gravity.CENTER);
        title.setText(getResources().getString(R.string.NOW_PLAYING));
        title.setTextColor(Color.BLACK);
        title.setTypeface(mediumfont);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((Utils.getUnitSize(activity) * 6) / 8) * 0.53f);
        actionBarView.addView(title);

        FrameLayout.LayoutParams bip1 = new FrameLayout.LayoutParams(playBarHeight, playBarHeight);
        bip1.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        ImageButton carModeIcon = new ImageButton(activity);
        carModeIcon.setLayoutParams(bip1);
        carModeIcon.setBackgroundColor(Color.WHITE);
        carModeIcon.setImageResource(R.drawable.car_mode_icon);
        carModeIcon.setPadding(actionHeight / 4, actionHeight / 4, actionHeight / 4, actionHeight / 4);
        carModeIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        carModeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Car mode opens only when the bar is active, meaning something has played or is
                // listed as last played.
                if(activity.getPlayBar().isVisible()){
                    CarModeFragment carModeFragment = new CarModeFragment(activity);
                    activity.addFragment(carModeFragment);
                }
            }
        });
        actionBarView.addView(carModeIcon);

        actionBarView.setAlpha(0);

        addView(actionBarView);
    }

    /**
     * Assigned in renderPlayBar; playPause switches its image between play and stop.
     */
    ImageView mainIcon;

    /**
     * Builds the expanded panel from top to bottom. Each block's top margin is Utils.getBottom of
     * the block above it, so each block's layout must be set before the next one reads it.
     */
    public void renderChooseRadio() {
        FrameLayout.LayoutParams cpp = new FrameLayout.LayoutParams(width, height - playBarHeight);
        cpp.topMargin = playBarHeight;
        containerChoose = new FrameLayout(activity);
        containerChoose.setLayoutParams(cpp);
        containerChoose.setBackgroundColor(Color.WHITE);

        FrameLayout.LayoutParams rip = new FrameLayout.LayoutParams(radioImageWidth, radioImageWidth);
        rip.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        radioImage = new RoundedImageView(activity);
        radioImage.setLayoutParams(rip);
        radioImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        radioImage.setCornerRadius((width * 50) / 1080f);
        radioImage.setImageResource(R.drawable.default_album_cover);
        // The padding leaves room for the shadow background around the rounded cover; shadowSize
        // was added to radioImageWidth in the constructor for this.
        radioImage.setPadding(shadowSize, shadowSize, shadowSize, shadowSize);
        radioImage.setBackgroundResource(R.drawable.shadow_1500);
        containerChoose.addView(radioImage);

        FrameLayout.LayoutParams cdfp = new FrameLayout.LayoutParams((width * 200) / 1080, (width * 70) / 1080);
        cdfp.gravity = Gravity.CENTER_HORIZONTAL;
        cdfp.topMargin = Utils.getBottom(radioImage);
        countDownFrame = new FrameLayout(activity);
        countDownFrame.setLayoutParams(cdfp);

        FrameLayout.LayoutParams sip = new FrameLayout.LayoutParams((width * 45) / 1080, (width * 45) / 1080);
        sip.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        ImageView sleepIcon = new ImageView(activity);
        sleepIcon.setLayoutParams(sip);
        sleepIcon.setImageResource(R.drawable.sleep_icon);
        countDownFrame.addView(sleepIcon);

        FrameLayout.LayoutParams ttp = new FrameLayout.LayoutParams((width * 150) / 1080, (height * 45) / 1080);
        ttp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        timeTv = new TextView(activity);
        timeTv.setLayoutParams(ttp);
        timeTv.setText("");
        timeTv.setTextColor(Color.BLACK);
        timeTv.setGravity(Gravity.CENTER);
        countDownFrame.addView(timeTv);

        // Stays hidden until a sleep time is chosen in createAllertTv, and is hidden again when
        // the timer finishes or is cancelled.
        countDownFrame.setVisibility(View.INVISIBLE);

        containerChoose.addView(countDownFrame);

        FrameLayout.LayoutParams larnp = new FrameLayout.LayoutParams(width, actionHeight);
        larnp.topMargin = Utils.getBottom(countDownFrame);
        likeAndRadioNameFrame = new FrameLayout(activity);
        likeAndRadioNameFrame.setLayoutParams(larnp);

        FrameLayout.LayoutParams lip = new FrameLayout.LayoutParams(actionHeight, actionHeight);
        lip.leftMargin = (width * 64) / 1080;
        lip.gravity = Gravity.CENTER_VERTICAL;
        likeIcon = new ImageButton(activity);
        likeIcon.setLayoutParams(lip);
        likeIcon.setBackgroundColor(Color.WHITE);
        if (isLiked) {
            likeIcon.setImageResource(R.drawable.like_active);
        } else {
            likeIcon.setImageResource(R.drawable.like_passive);
        }
        likeIcon.setPadding(actionHeight / 5, actionHeight / 5, actionHeight / 5, actionHeight / 5);
        likeIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        likeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored when there is no current media ID, and also while the list with parent
                // ID "__RECORD__" is the current one. Otherwise the icon flips and the new
                // favorite flag is saved through MediaItemHelper.
                if(description !=null && !Utils.isEmpty(description.getMediaId())){
                    if (!activity.checkListParentId("__RECORD__")) {
                        if (isLiked) {
                            likeIcon.setImageResource(R.drawable.like_passive);
                            MediaItemHelper.updateFavoriteFieldAndSession(activity.getMediaItemById(description.getMediaId()), false, activity);
                            isLiked = false;
                        } else {
                            likeIcon.setImageResource(R.drawable.like_active);
                            MediaItemHelper.updateFavoriteFieldAndSession(activity.getMediaItemById(description.getMediaId()), true, activity);
                            isLiked = true;
                        }
                    }
                }
            }
        });
        likeAndRadioNameFrame.addView(likeIcon);

        // The name takes the width left between the two action-height buttons and their two
        // 64/1080 side margins.
        FrameLayout.LayoutParams rnp = new FrameLayout.LayoutParams(width - (actionHeight * 2 + (width * 128) / 1080), (height * 90) / 1920);
        rnp.gravity = Gravity.CENTER;
        radioName = new TextView(activity);
        radioName.setLayoutParams(rnp);
        radioName.setText("");
        radioName.setSingleLine();
        radioName.setEllipsize(TextUtils.TruncateAt.END);
        radioName.setTextColor(Color.BLACK);
        radioName.setTypeface(Typeface.DEFAULT_BOLD);
        radioName.setGravity(Gravity.CENTER);
        radioName.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((Utils.getUnitSize(activity) * 7) / 8) * 0.45f);
        likeAndRadioNameFrame.addView(radioName);

        FrameLayout.LayoutParams mip = new FrameLayout.LayoutParams(actionHeight, actionHeight);
        mip.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        mip.rightMargin = (width * 64) / 1080;
        moreIcon = new ImageButton(activity);
        moreIcon.setImageResource(R.drawable.more_icon);
        moreIcon.setLayoutParams(mip);
        moreIcon.setPadding(actionHeight / 5, actionHeight / 5, actionHeight / 5, actionHeight / 5);
        moreIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        moreIcon.setBackgroundColor(Color.WHITE);
        moreIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moreMenuPopup();
            }
        });
        likeAndRadioNameFrame.addView(moreIcon);

        containerChoose.addView(likeAndRadioNameFrame);

        FrameLayout.LayoutParams snp = new FrameLayout.LayoutParams((width * 4) / 5, (height * 120) / 1920);
        snp.gravity = Gravity.CENTER_HORIZONTAL;
        snp.topMargin = Utils.getBottom(likeAndRadioNameFrame);
        songName = new TextView(activity);
        songName.setLayoutParams(snp);
        songName.setText("");
        songName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        songName.setSingleLine(true);
        songName.setMarqueeRepeatLimit(-1);
        songName.setSelected(true);
        songName.setTextColor(Color.rgb(190, 190, 190));
        songName.setGravity(Gravity.CENTER);
        songName.setTypeface(mediumfont);
        songName.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((Utils.getUnitSize(activity) * 4) / 8) * 0.45f);
        containerChoose.addView(songName);

        // Anchored to the bottom of the panel, 90/1920 of the height up, instead of being stacked
        // under the song name.
        FrameLayout.LayoutParams pfp = new FrameLayout.LayoutParams(width, (height * 440) / 1920);
        pfp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        pfp.bottomMargin = (height * 90) / 1920;
        playFrame = new FrameLayout(activity);
        playFrame.setLayoutParams(pfp);

        FrameLayout.LayoutParams bpip = new FrameLayout.LayoutParams((width * 200) / 1080, (width * 200) / 1080);
        bpip.gravity = Gravity.CENTER_VERTICAL;
        bpip.leftMargin = (width * 120) / 1080;
        backPlayImage = new ImageView(activity);
        backPlayImage.setImageResource(R.drawable.back_music_icon);
        backPlayImage.setLayoutParams(bpip);
        backPlayImage.setScaleType(ImageView.ScaleType.FIT_XY);
        backPlayImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickBack();
            }
        });
        playFrame.addView(backPlayImage);

        FrameLayout.LayoutParams pifp = new FrameLayout.LayoutParams((width * 280) / 1080, (width * 280) / 1080);
        pifp.gravity = Gravity.CENTER;
        // Holds exactly one child at a time: playImage, bigLoadingView or recordAnimationView.
        // playPause and startRecord empty it before adding the next one.
        playImageFrame = new FrameLayout(activity);
        playImageFrame.setBackgroundResource(R.drawable.play_background);
        playImageFrame.setLayoutParams(pifp);
        playImageFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickPlay();
            }
        });

        FrameLayout.LayoutParams pip = new FrameLayout.LayoutParams((width * 120) / 1080, (width * 120) / 1080);
        pip.gravity = Gravity.CENTER;
        playImage = new ImageView(activity);

        playImage.setLayoutParams(pip);
        playImage.setImageResource(R.drawable.playbar_play);

        playImageFrame.addView(playImage);
        playFrame.addView(playImageFrame);
        FrameLayout.LayoutParams npip = new FrameLayout.LayoutParams((width * 200) / 1080, (width * 200) / 1080);
        npip.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        npip.rightMargin = (width * 120) / 1080;
        nextPlayImage = new ImageView(activity);
        nextPlayImage.setImageResource(R.drawable.next_music_icon);
        nextPlayImage.setLayoutParams(npip);
        nextPlayImage.setScaleType(ImageView.ScaleType.FIT_XY);
        nextPlayImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickNext();
            }
        });
        playFrame.addView(nextPlayImage);

        containerChoose.addView(playFrame);

        if (isActive)
            radioName.setText(description.getTitle().toString());

        addView(containerChoose);
    }

    /**
     * Called with each new track or station. It marks playback as started so later taps go to the
     * session controls, and keeps the bar hidden while car mode is the current fragment. It then
     * refreshes titles, cover, song lines and the like icon.
     */
    public void handleMetadataChanged(MediaMetadataCompat metadata) {
        isFirst = false;
        isActive = true;
        if (activity.getCurrentFragment() instanceof CarModeFragment)
            activity.setPlayBarVisiblity(false);
        else
            activity.setPlayBarVisiblity(true);
        description = metadata.getDescription();
        channelNameTv.setText(description.getTitle());
        radioName.setText(description.getTitle());
        if (description.getIconBitmap() != null)
            logoIv.setImageBitmap(description.getIconBitmap());
        // With no subtitle, the margin returns to the one-line position, the cover is reset to a
        // fixed drawable URI and both song lines are cleared.
        if (Utils.isEmpty(description.getSubtitle())) {
            Utils.setViewTopMargin(channelNameTv, (width * 50) / 1080);
            ImageLoader.getInstance().displayImage("drawable://2131165322", radioImage);
            playingMusicTv.setText("");
            songName.setText("");
        } else {
            Utils.setViewTopMargin(channelNameTv, (width * 10) / 1080);
            playingMusicTv.setText(Utils.firstLetterToUpper(description.getSubtitle().toString()));
            songName.setText(Utils.firstLetterToUpper(description.getSubtitle().toString()));
            // Saving the song and looking up art happen only for a new subtitle with a '-' in it.
            // For "Artist - Song", the split gives two parts, so the song is saved with a
            // placeholder art URL and the iTunes lookup starts.
            if(!iTunesImageRequest.equals(description.getSubtitle().toString())) {
                String s[] = description.getSubtitle().toString().split("-");
                if (s.length > 1) {
                    try {
                        song.put("title", description.getTitle());
                        song.put("subTitle", description.getSubtitle());
                        song.put("albumArtUrl", "drawable://2131165324");
                        MediaItemHelper.updateLastSongFromSession(song, activity);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    getImageUrlFromITunnes(description.getSubtitle().toString());
                }
            }
        }
        // Recorded after the check above so the same subtitle arriving again starts no second
        // lookup; an empty subtitle resets it to "".
        iTunesImageRequest = (Utils.isEmpty(description.getSubtitle()) ? "" : description.getSubtitle().toString()) ;
        // The like state is read back from storage by media ID on every update rather than carried
        // over from the previous track.
        isLiked = MediaItemHelper.checkFavori(description.getMediaId(), activity);
        if (isLiked) {
            likeIcon.setImageResource(R.drawable.like_active);
        } else {
            likeIcon.setImageResource(R.drawable.like_passive);
        }
    }

    public MediaDescriptionCompat getDescription() {
        return description;
    }

    // Looks up album art on iTunes for an "artist - song" subtitle
    public void getImageUrlFromITunnes(String subTitle) {
        // Set before the request so the reply handler can compare its own subtitle with the newest
        // one.
        iTunesImageRequest = subTitle;
        String s[] = subTitle.split("-");
        if (s.length >= 2) {
            Remote remote = new Remote(activity, new Remotable() {
                @Override
                public void responsed(String origin, JSONObject response) {
                    try {
                        if (response.has("results")) {
                            JSONArray array = response.getJSONArray("results");
                            if (array.length() != 0 ) {
                                // Takes the first search result's 100x100 artwork URL and asks for
                                // the 400x400 size by swapping that part of the URL.
                                String imgUrl = array.getJSONObject(0).getString("artworkUrl100").replace("100x100", "400x400");
                                // The cover view and the song record are only touched on the UI
                                // thread.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A reply for an earlier track is dropped, so its art
                                        // goes neither on the cover nor into the new song.
                                        if (!subTitle.equals(iTunesImageRequest)) {
                                            return;
                                        }
                                        Utils.setImageFromWeb(imgUrl, radioImage, activity);
                                        try {
                                            song.put("albumArtUrl", imgUrl);
                                            MediaItemHelper.updateLastSongByTitleAndSubTitle(song, activity);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // A failed lookup changes nothing, so the cover keeps its current image.
                @Override
                public void failed(String errorCode, JSONObject error) {

                }
            });
            // Only the first two '-' parts are used, trimmed, and only their spaces are replaced
            // with %20. For "Daft Punk - Around the World" the query is
            // term=Daft%20Punk+Around%20the%20World&entity=song.
            remote.callAsync("GET", Constants.ITUNES_URL + "search?term=" + s[0].trim().replace(" ", "%20") + "+" + s[1].trim().replace(" ", "%20") + "&entity=song", new JSONObject(), "url", false);
        }

    }

    /**
     * Returns the active flag, not the view's Android visibility.
     */
    public boolean isVisible() {
        return isActive;
    }

    public void setBottomMargin(int margin) {

    }

    /**
     * Updates the play controls for a playback state: -1 shows play, 1 shows stop, and any other
     * value shows both loading indicators.
     */
    public void playPause(int playState) {
        playMediaState = playState;
        // While recording and playing, nothing is removed, so the recording animation stays in
        // place and the state-1 branch below leaves it there too. In every other case the big
        // frame is emptied and both small indicators are removed before the new ones are added.
        if(!Recorder.isRec || playMediaState != 1) {
            playImageFrame.removeAllViewsInLayout();
            playBarFrame.removeView(smallLoadingView);
            playBarFrame.removeView(smallRecordAnimationView);
        }
        if (playState == -1) {
            mainIcon.setImageDrawable(getResources().getDrawable(R.drawable.playbar_play));
            playImage.setImageDrawable(getResources().getDrawable(R.drawable.playbar_play));
            playImageFrame.addView(playImage);
        } else if (playState == 1) {
            if(!Recorder.isRec) {
                mainIcon.setImageDrawable(getResources().getDrawable(R.drawable.playbar_stop));
                playImage.setImageDrawable(getResources().getDrawable(R.drawable.playbar_stop));
                playImageFrame.addView(playImage);
            }
        } else {
            mainIcon.setImageDrawable(getResources().getDrawable(R.drawable.playbar_play));
            playImageFrame.addView(bigLoadingView);
            playBarFrame.addView(smallLoadingView);
        }
        // Leaving the playing state while recording ends the recording through writeRecordFile,
        // which calls this method again with the same state.
        if(Recorder.isRec && playMediaState != 1)
            writeRecordFile();
    }

    /**
     * The record item is kept only while playing outside the "__RECORD__" list, and the first item
     * is retitled to stop recording while a recording runs. Picking it starts or stops recording;
     * picking sleep mode opens the timer dialog.
     */
    public void moreMenuPopup() {
        PopupMenu popup = new PopupMenu(activity, moreIcon);
        popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
        if (playMediaState == 1 && !activity.checkListParentId("__RECORD__")){
            if(Recorder.isRec) {
                popup.getMenu().getItem(0).setTitle(R.string.STOP_RECORDING);
            }
        } else {
            popup.getMenu().removeItem(R.id.record);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.record:
                        if (!Recorder.isRec)
                            startRecord();
                        else
                            writeRecordFile();
                        break;
                    case R.id.sleepMode:
                        openSleepMode(activity);
                        break;
                }

                return true;
            }
        });

        popup.show();
    }

    /**
     * Does nothing without write permission. It expects description and its icon URI to be set,
     * copies the track details and start time in milliseconds into the static Recorder fields, and
     * swaps in the recording animations.
     */
    public void startRecord() {
        if (activity.isWriteStoragePermissionGranted()) {
            File file = new File(Constants.RECORD_PATH);
            if(!file.isDirectory())
                file.mkdirs();
            Recorder.isRec = true;
            Recorder.title = description.getTitle().toString();
            Recorder.subTitle = (Utils.isEmpty(description.getSubtitle()) ? "" : description.getSubtitle().toString());
            Recorder.imageUrl = description.getIconUri().toString();
            Recorder.date = new Date().getTime();
            playImageFrame.removeAllViewsInLayout();
            playImageFrame.addView(recordAnimationView);
            // Removing before adding keeps a second start from adding a view that already has a
            // parent, which addView would reject.
            playBarFrame.removeView(smallRecordAnimationView);
            playBarFrame.addView(smallRecordAnimationView);
        }
    }

    /**
     * Writes the recording and then calls playPause with the last state to restore the normal
     * indicators.
     */
    public void writeRecordFile() {
        MediaCodecAudioRenderer.writeFile();
        playPause(playMediaState);
    }

    /**
     * slideOffset runs from 0 when collapsed to 1 when expanded. With tabHeight 150 and offset
     * 0.5, the bar moves up 75 px, the action bar sits 75 px down, and the cover and action bar
     * are half transparent. At 1 the action bar reaches the top and is fully opaque.
     */
    public void onSliding(float slideOffset) {
        Utils.setViewTopMargin(playBarFrame, -((int) (tabHeight * slideOffset)));
        Utils.setViewTopMargin(actionBarView, tabHeight - ((int) (tabHeight * slideOffset)));
        radioImage.setAlpha(slideOffset);
        actionBarView.setAlpha(slideOffset);
    }

    /**
     * Stores the new state and, on the UI thread, asks the current fragment to redraw its splash
     * bitmap if it is a LocalRadiosFragment or a ChannelsFragment.
     */
    public void onPanelStateChanged(SlidingUpPanelLayout.PanelState newState) {
        panelState = newState;
        isExpanded = newState == SlidingUpPanelLayout.PanelState.EXPANDED;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.getCurrentFragment() instanceof LocalRadiosFragment) {
                    ((LocalRadiosFragment) activity.getCurrentFragment()).changeSplashBitmap();
                } else if (activity.getCurrentFragment() instanceof ChannelsFragment) {
                    ((ChannelsFragment) activity.getCurrentFragment()).changeSplashBitmap();
                }
            }
        });
    }

    public SlidingUpPanelLayout.PanelState getPanelState() {
        return panelState;
    }

    /**
     * On the first tap, plays the last-played list from its start instead of skipping back.
     */
    public void clickBack() {
        if(isFirst) {
            List<MediaBrowserCompat.MediaItem> mediaItems = MediaItemHelper.getLastPlayedMediaItems(activity);
            activity.playRadio(mediaItems, 0);
            isFirst = false;
        } else {
            activity.skipToPrevious();
        }
    }
    /**
     * On the first tap, starts the last-played list at index 0. After that it toggles the session:
     * a missing playback state counts as STATE_NONE and starts playback, and states other than
     * paused, stopped, none or playing, such as buffering, do nothing.
     */
    public void clickPlay() {
        if(isFirst) {
            List<MediaBrowserCompat.MediaItem> mediaItems = MediaItemHelper.getLastPlayedMediaItems(activity);
            activity.playRadio(mediaItems, 0);
            isFirst = false;
        } else {
            int state = activity.mPlaybackState != null ? activity.mPlaybackState.getState() : PlaybackStateCompat.STATE_NONE;
            if (state == PlaybackStateCompat.STATE_PAUSED ||
                    state == PlaybackStateCompat.STATE_STOPPED ||
                    state == PlaybackStateCompat.STATE_NONE) {
                activity.mMediaResourcesManager.transportControlsPlay();
            } else if (state == PlaybackStateCompat.STATE_PLAYING) {
                activity.mMediaResourcesManager.transportControlsPause();
            }
        }
    }

    /**
     * On the first tap, starts the last-played list at its second entry when there are at least
     * two. A list of 1 starts at index 0, and a list of 3 starts at index 1.
     */
    public void clickNext() {
        if(isFirst) {
            List<MediaBrowserCompat.MediaItem> mediaItems = MediaItemHelper.getLastPlayedMediaItems(activity);
            int currentIndex = mediaItems.size() <= 1 ? 0 : 1;
            activity.playRadio(mediaItems, currentIndex);
            isFirst = false;
        } else {
            activity.skipToNext();
        }
    }

    /**
     * Shows a toast when nothing is active. Otherwise it lists 5, 10, 15, 30 and 60 minutes
     * between divider lines. Both dialog buttons cancel any running timer and hide the countdown.
     */
    public void openSleepMode(Context context) {
        if (!activity.getPlayBar().isVisible()) {
            Toast.makeText(activity, getResources().getString(R.string.HAS_NO_MUSIC), Toast.LENGTH_SHORT).show();
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setTitle(context.getResources().getString(R.string.SLEEP_MODE));
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(Utils.getLine(context));
            layout.addView(Utils.getLine(context));
            layout.addView(createAllertTv(alertDialog, 5, context));
            layout.addView(Utils.getLine(context));
            layout.addView(createAllertTv(alertDialog, 10, context));
            layout.addView(Utils.getLine(context));
            layout.addView(createAllertTv(alertDialog, 15, context));
            layout.addView(Utils.getLine(context));
            layout.addView(createAllertTv(alertDialog, 30, context));
            layout.addView(Utils.getLine(context));
            layout.addView(createAllertTv(alertDialog, 60, context));
            layout.addView(Utils.getLine(context));
            alertDialog.setView(layout);
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (((MainActivity) context).getPlayBar().getCountDownTimer() != null) {
                        ((MainActivity) context).getPlayBar().getCountDownTimer().cancel();
                        ((MainActivity) context).getPlayBar().getCountDownFrame().setVisibility(View.INVISIBLE);
                    }
                }
            });
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, context.getResources().getString(R.string.INVALIDATE), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (((MainActivity) context).getPlayBar().getCountDownTimer() != null) {
                        ((MainActivity) context).getPlayBar().getCountDownTimer().cancel();
                        ((MainActivity) context).getPlayBar().getCountDownFrame().setVisibility(View.INVISIBLE);
                    }

                }
            });
            alertDialog.show();
        }
    }

    /**
     * The timer is held in a one-element array so the click listener can replace it. A tap cancels
     * any timer that existed when the dialog was built, starts a new one for the chosen minutes
     * ticking every second, stores it on the play bar, confirms with a toast and closes the
     * dialog.
     */
    public TextView createAllertTv(AlertDialog alertDialog, int time, Context context) {
        PlayBar playBar = ((MainActivity) context).getPlayBar();
        CountDownTimer[] countDownTimer = {playBar.getCountDownTimer()};
        TextView tv = new TextView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(lp);
        tv.setPadding(0, (int) Utils.getActionHeight(context) / 5, 0, (int) Utils.getActionHeight(context) / 5);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((Utils.getUnitSize(context) * 4) / 8) * 0.53f);
        tv.setText(time + " " + context.getResources().getString(R.string.MINUTE));
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int[] minute = new int[1];
                int[] second = new int[1];
                // The two branches differ only in cancelling the old timer first; both register
                // the new timer so the dialog buttons can cancel it later.
                if (countDownTimer[0] == null) {
                    playBar.getCountDownFrame().setVisibility(View.VISIBLE);
                    countDownTimer[0] = new CountDownTimer(time * 60 * 1000, 1000) {
                        public void onTick(long millisUntilFinished) {
                            // Whole seconds left are split into zero-padded minutes and seconds.
                            // For example, 754000 ms is 754 s, which shows as "12:34", and 65000
                            // ms shows as "01:05".
                            minute[0] = (int) ((millisUntilFinished / 1000) / 60);
                            second[0] = (int) ((millisUntilFinished / 1000) % 60);
                            playBar.getTimeTv().setText(((String.valueOf(minute[0]).length() == 1) ? "0" : "") + String.valueOf(minute[0]) + ":" + ((String.valueOf(second[0]).length() == 1) ? "0" : "") + String.valueOf(second[0]));
                        }

                        // When the time runs out, the countdown is hidden and playback is paused
                        // through the session controls.
                        public void onFinish() {
                            playBar.getCountDownFrame().setVisibility(View.INVISIBLE);
                            ((MainActivity) context).mMediaResourcesManager.transportControlsPause();
                        }
                    }.start();
                    playBar.setCountDownTimer(countDownTimer[0]);
                    Toast.makeText(context.getApplicationContext(), time + " " + context.getResources().getString(R.string.TIME_STOPED_ALERT), Toast.LENGTH_SHORT).show();
                    alertDialog.cancel();
                } else {
                    countDownTimer[0].cancel();
                    playBar.getCountDownFrame().setVisibility(View.VISIBLE);
                    countDownTimer[0] = new CountDownTimer(time * 60 * 1000, 1000) {
                        public void onTick(long millisUntilFinished) {
                            minute[0] = (int) ((millisUntilFinished / 1000) / 60);
                            second[0] = (int) ((millisUntilFinished / 1000) % 60);
                            playBar.getTimeTv().setText(((String.valueOf(minute[0]).length() == 1) ? "0" : "") + String.valueOf(minute[0]) + ":" + ((String.valueOf(second[0]).length() == 1) ? "0" : "") + String.valueOf(second[0]));
                        }

                        public void onFinish() {
                            playBar.getCountDownFrame().setVisibility(View.INVISIBLE);
                            ((MainActivity) context).mMediaResourcesManager.transportControlsPause();
                        }
                    }.start();
                    playBar.setCountDownTimer(countDownTimer[0]);
                    Toast.makeText(context.getApplicationContext(), time + " " + context.getResources().getString(R.string.TIME_STOPED_ALERT), Toast.LENGTH_SHORT).show();
                    alertDialog.cancel();
                }
            }
        });
        return tv;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public boolean isFirst() {
        return isFirst;
    }

    /**
     * Setter overload of isFirst. Setting it back to true makes the next transport tap restart the
     * last-played list.
     */
    public void isFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    public TextView getTimeTv() {
        return timeTv;
    }

    public FrameLayout getCountDownFrame() {
        return countDownFrame;
    }

    public CountDownTimer getCountDownTimer() {
        return countDownTimer;
    }

    public void setCountDownTimer(CountDownTimer countDownTimer) {
        this.countDownTimer = countDownTimer;
    }

    public JSONArray getLastPlayedMusicList() {
        return lastPlayedMusic;
    }


    /**
     * Capitalizes the first letter of each space-separated word and lowercases the rest. For
     * example, "hELLO  wORLD" gives "Hello  World" and " hELLO" gives " Hello". An empty input
     * gives "", and trailing spaces are dropped because split discards trailing empty strings.
     */
    public String capitalizeWords(String input) {
        // A null input throws a NullPointerException here.
        String[] words = input.split(" ");
        StringBuilder sb = new StringBuilder();
        if (words[0].length() > 0) {
            // A one-letter word gives an empty rest, so "a" becomes "A".
            sb.append(Character.toUpperCase(words[0].charAt(0)) + words[0].subSequence(1, words[0].length()).toString().toLowerCase());
        }
        for (int i = 1; i < words.length; i++) {
            sb.append(" ");
            // consecutive spaces yield empty words
            if (words[i].length() > 0) {
                sb.append(Character.toUpperCase(words[i].charAt(0)) + words[i].subSequence(1, words[i].length()).toString().toLowerCase());
            }
        }
        return sb.toString();
    }


}
