/*
 * Hosts the app's main screen. It builds a TabBar that supplies the action bar and play bar, and
 * it connects a MediaResourcesManager to the media service. Two nested listener classes hold the
 * activity through weak references. They route browse results to a PlayListFragment, and playback
 * state and metadata to the play bar, plus a CarModeFragment when that is the current fragment.
 * The mediaItems list is the queue last handed over by playRadio, and mediaItemsStack keeps the
 * subscribed browse ids so that a new connection can resubscribe to the newest one. Most public
 * methods use tabBar, playBar or the manager, which only the started (non-onboarding) branch of
 * onCreate creates.
 */
package io.radiobox.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import cafe.adriel.androidaudioconverter.AndroidAudioConverter;
import cafe.adriel.androidaudioconverter.callback.ILoadCallback;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import io.radiobox.R;
import io.radiobox.business.MediaResourceManagerListener;
import io.radiobox.business.MediaResourcesManager;
import io.radiobox.fragment.CarModeFragment;
import io.radiobox.fragment.PlayListFragment;
import io.radiobox.fragment.root.TabFragment;
import io.radiobox.service.AppLocalBroadcastReceiver;
import io.radiobox.service.AudioJackReceiver;
import io.radiobox.service.OpenRadioService;
import io.radiobox.service.ScreenBroadcastReceiver;
import io.radiobox.session.Session;
import io.radiobox.utils.AppLogger;
import io.radiobox.utils.ImageFetcher;
import io.radiobox.utils.Recorder;
import io.radiobox.utils.Utils;
import io.radiobox.views.ActionBar;
import io.radiobox.views.PlayBar;
import io.radiobox.views.TabBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class MainActivity extends FragmentActivity {
  private static final String CLASS_NAME = MainActivity.class.getSimpleName();
  private static final int ACCOUNT_REQUEST_CODE = 400;
  private static final String TAG = "";
  private static final int RESOLVE_CONNECTION_REQUEST_CODE = 300;
  public MediaResourcesManager getmMediaResourcesManager(){
    return mMediaResourcesManager;
  }
  public void setPlayBarVisiblity(boolean b){
    this.tabBar.setPlayBarVisiblity(b);
  }
  public void setPanelState(SlidingUpPanelLayout.PanelState state){
    this.tabBar.setPanelState(state);
  }
  public void onCountryChanged()
  {
    this.tabBar.onCountryChanged();
  }

  /**
   * Tab fragment that receives back presses and added child fragments. It is assigned outside this
   * class and must be set before onBackPressed or addFragment runs.
   */
  public TabFragment activeFragment;
  private static final String BUNDLE_ARG_MEDIA_ITEMS_STACK = "BUNDLE_ARG_MEDIA_ITEMS_STACK";
  private static final String BUNDLE_ARG_LIST_1_VISIBLE_ID = "BUNDLE_ARG_LIST_1_VISIBLE_ID";
  private static final String BUNDLE_ARG_LIST_POSITION_MAP = "BUNDLE_ARG_LIST_POSITION_MAP";
  private final AppLocalBroadcastReceiver mAppLocalBroadcastReceiver = AppLocalBroadcastReceiver.getInstance();
  /**
   * Single subscription callback passed to every subscribe call here, so all browse results arrive
   * through the same weakly held path.
   */
  private final MediaBrowserCompat.SubscriptionCallback mMedSubscriptionCallback = new MediaBrowserSubscriptionCallback(this);
  /**
   * Parent id of the most recently loaded children, updated whether or not a playlist screen is
   * showing.
   */
  private String mCurrentParentId = "";
  private MediaBrowserCompat.MediaItem mPlayingMediaItem = null;
  private String mCurrentMediaId = "";
  private ImageFetcher mImageFetcher;
  public MediaResourcesManager mMediaResourcesManager;
  public MediaBrowserCompat.MediaItem mDragMediaItem;
  private MediaBrowserCompat.MediaItem mStartDragSelectedItem;

  /**
   * Last playback state reported through the listener or read on connect; onPlayPauseClick treats
   * null as STATE_NONE.
   */
  public PlaybackStateCompat mPlaybackState;
  ActionBar actionBar;
  PlayBar playBar;
  /**
   * Screen set through setCurrentFragment. The callbacks and onBackPressed check its type to
   * decide whether a PlayListFragment or CarModeFragment gets updates.
   */
  Fragment currentFragment;
  ProgressDialog dialog;
  Session session;
  /**
   * Text field that receives the recognised speech when the voice request returns.
   */
  EditText searchEt;
  /**
   * Stores the target field, then asks a speech recognizer for free-form input in the default
   * locale under request code 1, which onActivityResult matches. If no recognizer is installed,
   * the ActivityNotFoundException is swallowed and nothing happens.
   */
  public void startVoiceInput(EditText searchEt)
  {
    this.searchEt = searchEt;
    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,Locale.getDefault());
    intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Hello, How can I help you?");
    try {
      startActivityForResult(intent, 1);
    } catch (ActivityNotFoundException a) {

    }
  }
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case 1: {
        if (resultCode == RESULT_OK && null != data) {

          ArrayList<String> result = data
                  .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
          this.searchEt.setText(result.get(0));
        }
        break;
      }

    }
  }
  /**
   * Holds the activity weakly so a pending browse subscription does not keep a destroyed activity
   * alive; each callback checks the reference before use.
   */
  private static final class MediaBrowserSubscriptionCallback extends
          MediaBrowserCompat.SubscriptionCallback {
    private final WeakReference<MainActivity> mReference;

    private MediaBrowserSubscriptionCallback(MainActivity reference) {
      mReference = new WeakReference<>(reference);
    }

    @Override
    public void onChildrenLoaded(@NonNull String parentId, @NonNull List<MediaBrowserCompat.MediaItem> children) {
      AppLogger.i(CLASS_NAME + " On children loaded:" + parentId);
      MainActivity activity = mReference.get();
      if (activity == null) {
        AppLogger.w(CLASS_NAME + " On children loaded -> activity ref is null");
      } else {
        // Children are forwarded only when a PlayListFragment is current; other screens just get
        // the parent id recorded.
        activity.mCurrentParentId = parentId;

        if (activity.currentFragment instanceof PlayListFragment){
          PlayListFragment pf = (PlayListFragment) activity.currentFragment;
          pf.onChildrenLoaded(parentId, children);
        }

      }
    }

    @Override
    public void onError(@NonNull String id) {
      MainActivity activity = mReference.get();
      // A failed browse load is shown as a long toast, and no state is changed.
      if (activity != null) {
        Toast.makeText(activity.getApplicationContext(), R.string.error_loading_media, Toast.LENGTH_LONG).show();
      }
    }
  }
  /**
   * Maps a session state onto two UI signals. playMediaState goes to the play bar: 1 for none or
   * playing, 0 for buffering, -1 for stopped, paused or error. enablePlay goes to the car-mode
   * button and is true when a press should start playback. A null state stops the transport
   * instead of touching the UI.
   */
  private void onPlaybackStateChanged(PlaybackStateCompat state) {
    AppLogger.d(CLASS_NAME + " On Playback State Changed " + state);

    if (state == null) {
      mMediaResourcesManager.transportControlsStop();
    } else {
      // These defaults apply to CONNECTING and unknown states: the play bar gets 1 and the
      // car-mode button gets false.
      int playMediaState = 1;
      boolean enablePlay = false;
      StringBuilder statusBuilder = new StringBuilder("Status ");

      switch (state.getState()) {
        case PlaybackStateCompat.STATE_NONE:
          statusBuilder.append("none");
          playMediaState = 1;
          enablePlay = false;
          break;
        case PlaybackStateCompat.STATE_STOPPED:
          statusBuilder.append("ended");
          playMediaState = -1;
          enablePlay = true;
          // When the playing list's parentId is "__RECORD__", a stopped item moves straight to the
          // next one, so that list plays through in sequence.
          if(checkListParentId("__RECORD__"))
          {
            skipToNext();
          }
          break;
        case PlaybackStateCompat.STATE_BUFFERING:
          statusBuilder.append("buffering");
          playMediaState = 0;
          break;
        case PlaybackStateCompat.STATE_PLAYING:
          statusBuilder.append("playing");
          playMediaState = 1;
          enablePlay = false;
          break;
        case PlaybackStateCompat.STATE_PAUSED:
          statusBuilder.append("paused");
          playMediaState = -1;
          enablePlay = true;
          break;
        case PlaybackStateCompat.STATE_CONNECTING:
          statusBuilder.append("connecting");
          break;
        case PlaybackStateCompat.STATE_ERROR:
          statusBuilder.append("error: ").append(state.getErrorMessage());
          playMediaState = -1;
          enablePlay = true;
          break;
        default:
          statusBuilder.append(mPlaybackState);
      }
      statusBuilder.append(" -- At position: ").append(state.getPosition());
      AppLogger.d(CLASS_NAME + " " + statusBuilder.toString());

      playBar.playPause(playMediaState);
        if (this.currentFragment instanceof CarModeFragment)
        {
          ((CarModeFragment)this.currentFragment).playPause(enablePlay);
        }
    }
  }
  /**
   * List most recently passed to playRadio or setMediaItems. The parentId extra of its first item
   * names the list that is playing.
   */
  List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
  /**
   * Compares the first item's parentId extra with id. A null or empty list gives false rather than
   * a lookup.
   */
  public Boolean checkListParentId (String id)
  {
    if (mediaItems == null || mediaItems.size() == 0)
    {
      return false;
    }
      return mediaItems.get(0).getDescription().getExtras().getString("parentId").equals(id);
  }
  public void skipToPrevious (){
    this.mMediaResourcesManager.transportControlsPrevious();
  }
  public void skipToNext(){
    this.mMediaResourcesManager.transportControlsNext();
  }
  /**
   * playRadio passes a list position here as the queue item id.
   */
  public void skipToQueueItem(long id)
  {
    mMediaResourcesManager.transportControlsSkipToQueueItem(id);
  }
  /**
   * Hands the list and the chosen item's media id to OpenRadioService. When clearAndCopyNewList
   * returns true, the activity adopts the list and starts that item by media id; otherwise it
   * jumps to queue item pos. A null or empty list does nothing, and pos must be a valid index into
   * items.
   */
  public void playRadio(List<MediaBrowserCompat.MediaItem> items,int pos) {
    if(items == null || items.size() == 0)
    {
      return;
    }
    boolean isUpdateRadioStations = OpenRadioService.clearAndCopyNewList(items,items.get(pos).getMediaId(),this);
    if(isUpdateRadioStations)
    {
      this.mediaItems = items;
      MediaControllerCompat.getMediaController(this).getTransportControls()
              .playFromMediaId(items.get(pos).getMediaId(), null);
    }else{
      skipToQueueItem(pos);
    }

  }
  /**
   * Replaces the list reference without sending anything to the service queue.
   */
  public void setMediaItems(List<MediaBrowserCompat.MediaItem> items)
  {
    this.mediaItems = items;
  }
  /**
   * True only when an item is stored as playing and its media id equals the given item's media id.
   */
  public boolean checkMediaItem(MediaBrowserCompat.MediaItem item)
  {
    return mPlayingMediaItem != null && this.mPlayingMediaItem.getDescription().getMediaId().equals(item.getDescription().getMediaId());
  }
  /**
   * Linear scan by media id that returns the first match, or null when no item has that id.
   */
  public MediaBrowserCompat.MediaItem getMediaItemById(String id)
  {
    for(int i= 0;i<this.mediaItems.size();i++)
    {
      if(this.mediaItems.get(i).getMediaId().equals(id))
      {
        return this.mediaItems.get(i);
      }
    }
    return null;
  }
  /**
   * Returns an empty string when nothing is queued; otherwise returns the same parentId extra that
   * checkListParentId tests.
   */
  public String getPlayingListParentId(){
    if(this.mediaItems.size() == 0)
    {
      return "";
    }
    return this.mediaItems.get(0).getDescription().getExtras().getString("parentId");
  }
  /**
   * Forwards manager events to the activity through a weak reference. onCreate builds the manager
   * with it, so all session updates arrive here.
   */
  private static final class MediaResourceManagerListenerImpl implements
          MediaResourceManagerListener {
    private final WeakReference<MainActivity> mReference;

    private MediaResourceManagerListenerImpl(MainActivity reference) {
      mReference = new WeakReference<>(reference);
    }

    @Override
    public void onConnected(List<MediaSessionCompat.QueueItem> stack) {
      MainActivity activity = mReference.get();
      if (activity == null) {
        AppLogger.w(CLASS_NAME + " onConnected reference to MainActivity is null");
      } else {
        activity.mPlaybackState = activity.mMediaResourcesManager.getPlaybackState();
        AppLogger.i(CLASS_NAME + " Stack empty:" + activity.mediaItemsStack.isEmpty());


        // Calls this listener's own handler, which stores the state on the activity again and
        // forwards it. If the state is null, the activity stops the transport.
        this.onPlaybackStateChanged(activity.mPlaybackState);

        if (!activity.mediaItemsStack.isEmpty()) {
          activity.mMediaResourcesManager.subscribe(activity.mediaItemsStack.get(activity
                  .mediaItemsStack.size() - 1), activity.mMedSubscriptionCallback);
        }
      }
    }

    @Override
    public void onPlaybackStateChanged(@NonNull PlaybackStateCompat state) {
      MainActivity activity = mReference.get();
      if (activity != null) {
        AppLogger.d("Playback state changed to:" + state);
        activity.mPlaybackState = state;
        activity.onPlaybackStateChanged(state);
      }
    }

    /**
     * Queue changes are only logged; the activity's list is updated by playRadio instead.
     */
    @Override
    public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
      AppLogger.d("Queue changed to:" + queue);

    }



    @Override
    public void onMetadataChanged(MediaMetadataCompat metadata,List<MediaSessionCompat.QueueItem> queue) {
      MainActivity activity = mReference.get();
      if (activity == null) {
        AppLogger.w(CLASS_NAME + " onMetadataChanged reference to MainActivity is null");
      } else {
        if (metadata != null) {
          if (activity.currentFragment instanceof CarModeFragment)
          {

            CarModeFragment fragment = (CarModeFragment)activity.currentFragment;
            fragment.handleMetadataChanged(metadata);

          }
          activity.playBar.handleMetadataChanged(metadata);
        }
      }
    }
  }

  /**
   * Moves the id to the top of the stack. unsubscribeFromItem removes every copy and drops its
   * subscription, then a non-empty id is appended and subscribed again. Example: the stack [a, b]
   * with a added becomes [b, a]. An empty id is unsubscribed but not added.
   */
  public void addMediaItemToStack(String mediaItemId) {
    unsubscribeFromItem(mediaItemId);
    AppLogger.i(CLASS_NAME + " MediaItem Id added:" + mediaItemId);
    if (!TextUtils.isEmpty(mediaItemId)) {
      if (!mediaItemsStack.contains(mediaItemId)) {
        mediaItemsStack.add(mediaItemId);
      }
      mMediaResourcesManager.subscribe(mediaItemId, mMedSubscriptionCallback);
    }
  }

  /**
   * Removes every stack entry equal to the id and ends the manager's subscription for it, even if
   * the id was not on the stack.
   */
  public void unsubscribeFromItem(String mediaItemId) {
    for (int i = 0; i < mediaItemsStack.size(); i++) {
      if (mediaItemsStack.get(i).equals(mediaItemId)) {
        mediaItemsStack.remove(i);
        // Stepping back keeps the index on the element that slid into the removed slot. Example:
        // in [x, x, y], removing index 0 leaves [x, y], i returns to 0, and the second x is
        // removed too.
        i--;
      }
    }
    mMediaResourcesManager.unsubscribe(mediaItemId);
  }

  private volatile AtomicBoolean mIsOnSaveInstancePassed = new AtomicBoolean(false);
  private int mDropPosition = -1;
  public boolean mIsSortMode = false;
  /**
   * Browse ids in subscription order with the newest last; onConnected resubscribes to the last
   * entry.
   */
  private final List<String> mediaItemsStack = new LinkedList<>();
  private final Map<String, Integer> listPositionMap = new Hashtable<>();

  private final ScreenBroadcastReceiver mScreenBroadcastReceiver = new ScreenBroadcastReceiver();
  /**
   * Registered for headset plug broadcasts in onCreate and unregistered in onDestroy, both only on
   * the started path.
   */
  private final AudioJackReceiver mAudioJackReceiver = new AudioJackReceiver();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Every fragment is built here and by the tabs with this activity, so the framework is not
    // handed the saved ones to re-create: a recreated activity starts its screens afresh.
    super.onCreate(null);
    // The loading dialog cannot be dismissed by the user, only by dismisLoadingActivity.
    dialog = new ProgressDialog(this);
    dialog.setMessage(getResources().getString(R.string.LOADING));
    dialog.setCancelable(false);
    dialog.setInverseBackgroundForced(false);
    session = Session.getSession(this);
    // The country code is stored once: the SIM's ISO country when one is available, else "tr". The
    // language code is refreshed on every start.
    if(!session.has("countryCode"))
    {
      final TelephonyManager tm = (TelephonyManager) getSystemService(
              Context.TELEPHONY_SERVICE);
      String countryCode = tm.getSimCountryIso();
      session.put("countryCode",(!Utils.isEmpty(countryCode)?countryCode:"tr"));
    }
    session.put("countryLanguageCode", Locale.getDefault().toString());
    // Until the isLearned flag is set, the onboarding screen starts in a new, cleared task. None
    // of the UI, manager or receiver below is created, so those fields stay null on this path.
    if(!session.getBoolean("isLearned")){
      final Intent i = new Intent(this,OnBoardingActivity.class);
      i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      startActivity(i);
    }else{
      // loginCount counts starts, and the rating dialog appears only on the start where it reads
      // 3. Above 3 it is reset to 4 and then incremented to 5. Example: reads of 0, 1 and 2 show
      // nothing, 3 shows the dialog, and every later start reads 4 or 5 and stores 5.
      if(session.getInt("loginCount") > 3)
      {
        session.putInt("loginCount",4);
      }else if(session.getInt("loginCount") == 3)
      {
        final RatingDialog mRatingDialog = new RatingDialog.Builder(this)
                .threshold(5)
                .title(getResources().getString(R.string.RATE_US_EXPERİENCE))
                .positiveButtonText(getResources().getString(R.string.RATE_NOT_NOW))
                .negativeButtonText(getResources().getString(R.string.RATE_NEVER))
                .formTitle(getResources().getString(R.string.RATE_US_FEEDBACK))
                .formHint(getResources().getString(R.string.RATE_US_SUGGESTION))
                .formSubmitText(getResources().getString(R.string.RATE_US_SUBMIT))
                .formCancelText(getResources().getString(R.string.CANCEL))
                .playstoreUrl("http://play.google.com/store/apps/details?id=" + getPackageName())
                .onThresholdCleared(new RatingDialog.Builder.RatingThresholdClearedListener() {

                  @Override
                  public void onThresholdCleared(RatingDialog ratingDialog, float rating, boolean thresholdCleared) {
                    AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
                    alertDialog.setMessage(getResources().getString(R.string.RATE_WE_NEED_SUPPORT));

                    alertDialog.setCanceledOnTouchOutside(true);
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, Utils.getStringFromRes(MainActivity.this,R.string.OK),
                            new DialogInterface.OnClickListener() {
                              public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                                // These flags open the store in a separate task that is not kept
                                // in the history.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                try {
                                  startActivity(intent);
                                } catch (ActivityNotFoundException anfe) {
                                  startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                                }

                              }});
                    alertDialog.show();
                    ratingDialog.dismiss();
                  }
                })
                // Called when the user submit the rate action(pos / neg) with a feedback text
                .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {

                  @Override
                  public void onFormSubmitted(String feedback) {
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto", "feedback@support.example", null));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.APP_SUPPORT));
                    emailIntent.putExtra(Intent.EXTRA_TEXT, feedback);
                    startActivity(Intent.createChooser(emailIntent, null));
                  }
                }).build();
        mRatingDialog.show();
      }
      session.putInt("loginCount", session.getInt("loginCount")+1);

      Utils.statusBarLightIconColorChange(this);
      // The memory LRU holds 2097152 bytes, which is 2 × 1024 × 1024, or 2 MiB. The disk limit is
      // 52428800 bytes, which is 50 MiB, with at most 100 files, in the loader's own LRU disk cache.
      ImageLoaderConfiguration config;
      DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
              .cacheInMemory(true).cacheOnDisk(true).build();
      config = new ImageLoaderConfiguration.Builder(this)
              .defaultDisplayImageOptions(defaultOptions).memoryCache(new LruMemoryCache(2097152))
              .diskCacheSize(52428800).diskCacheFileCount(100)
              .build();
      // The loader must be initialised before any image display call that uses
      // ImageLoader.getInstance().
      ImageLoader.getInstance().init(config);
        // Screen width, and height minus the status bar, are kept in fields together with the tab
        // height.
        width = Utils.getWidthPixels(this);
      height = Utils.getHeightPixels(this)-Utils.getStatusBarHeight(this);
      // TabBar builds the whole UI, and the action bar and play bar are taken from it. The root
      // FrameLayout fits system windows so its content is laid out clear of the system bars.
      tabBar = new TabBar(this,getSupportFragmentManager());
      actionBar = tabBar.getActionBar();
      playBar = tabBar.getPlayBar();
      tabHeight = (int) Utils.getTabHeight(this);
      FrameLayout.LayoutParams cp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
      FrameLayout container = new FrameLayout(this);
      container.setLayoutParams(cp);
      container.addView(tabBar);
      container.setFitsSystemWindows(true);
      setContentView(container);
      this.setPlayBarVisiblity(true);
      // The manager is created and then connected. Once it connects, the listener's onConnected
      // refreshes the playback state and browse subscription.
      mMediaResourcesManager = new MediaResourcesManager(this,
              new MediaResourceManagerListenerImpl(this));
    mMediaResourcesManager.create();
    mMediaResourcesManager.connect();
    registerReceiver(mAudioJackReceiver,new IntentFilter(AudioManager.ACTION_HEADSET_PLUG));
    // Loads the audio converter asynchronously. Recorder.checkWavs runs only on success; on
    // failure nothing further happens.
    AndroidAudioConverter.load(this, new ILoadCallback() {
      @Override
      public void onSuccess() {
        Recorder.checkWavs(MainActivity.this);
      }
      @Override
      public void onFailure(Exception error) {
        // FFmpeg is not supported by device
      }
    });

    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Only the started app registered the receiver and connected; the introduction's path did not.
    if (mMediaResourcesManager != null) {
      unregisterReceiver(mAudioJackReceiver);
      mMediaResourcesManager.disconnect();
    }
  }
  /**
   * Returns true when writing is allowed now. On API 23 and up without the grant, it sends a
   * request with code 200 and returns false; onRequestPermissionsResult then starts recording if
   * the grant arrives.
   */
  public boolean isWriteStoragePermissionGranted()
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
    {
      if(this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)
      {
        ActivityCompat.requestPermissions(this,new String[]
                {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                },200);
        return false;
      }else{
        return true;
      }
    }else { //permission is automatically granted on sdk<23 upon installation
      return true;
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    switch (requestCode){
      case 200:
        // An empty result array means the request was interrupted, so recording starts only when
        // the first entry is granted.
        if(grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
          this.playBar.startRecord();
        }
        break;
    }
  }

  /**
   * Toggles from the stored state: none, stopped and paused start playback, and playing pauses.
   * Error, buffering, connecting and any other state leave the press without effect.
   */
  public void onPlayPauseClick(){
    int playbackState = (mPlaybackState == null) ? PlaybackStateCompat.STATE_NONE : mPlaybackState.getState();
    switch (playbackState) {
      case PlaybackStateCompat.STATE_NONE:
      case PlaybackStateCompat.STATE_STOPPED:
      case PlaybackStateCompat.STATE_PAUSED:
        getmMediaResourcesManager().transportControlsPlay();
        break;
      case PlaybackStateCompat.STATE_ERROR:
        break;
      case PlaybackStateCompat.STATE_PLAYING:
        getmMediaResourcesManager().transportControlsPause();
        break;
    }

  }

  public void showLoadingActivity() {
    dialog.show();

  }

  public void dismisLoadingActivity() {
    dialog.dismiss();
  }

  @Override
  public void onBackPressed() {
    if(currentFragment instanceof CarModeFragment)
    {
      Utils.statusBarLightIconColorChange(this);
    }
    if (playBar.isExpanded() && !(currentFragment instanceof CarModeFragment)) {
      this.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    } else {
      activeFragment.onBackPressed();
    }
  }

  boolean doubleBackToExitPressedOnce = false;
  /**
   * Adds the fragment through the active tab fragment, not through this activity's fragment
   * manager.
   */
  public void addFragment(Fragment fragment) {
    activeFragment.addFragment(fragment);
  }

  /**
   * Exits only on a second call within 2000 ms. The first call shows a toast and sets the flag,
   * and a delayed runnable clears it. Example: a call at 0 s shows the toast, a call at 1.5 s
   * exits, and a call at 2.5 s would show the toast again.
   */
  public void close() {
    if (doubleBackToExitPressedOnce) {
      super.onBackPressed();
    } else {
      this.doubleBackToExitPressedOnce = true;
      Toast.makeText(this, "Radyo'dan çıkmak için tekrar geriye basın.", Toast.LENGTH_SHORT).show();
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          doubleBackToExitPressedOnce = false;
        }
      }, 2000);
    }

  }

  /**
   * Fades an image in over 500 ms only the first time its URI finishes loading. The static
   * synchronized list remembers URIs across all listeners for the life of the process, and loads
   * with a null bitmap are not recorded.
   */
  public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

    static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
      if (loadedImage != null) {
        boolean firstDisplay = !displayedImages.contains(imageUri);
        if (firstDisplay) {
          FadeInBitmapDisplayer.animate(view, 500);
          displayedImages.add(imageUri);
        }
      }
    }
  }
  public ActionBar getActionBr(){
    return actionBar;
  }
  TabBar tabBar;
  public TabBar getTabBar(){
    return tabBar;
  }
  public void visibleTabBar(boolean _isVisible)
  {
    this.tabBar.visibleTabBar(_isVisible);
  }
  /**
   * Screen metrics set in onCreate on the started path and left at 0 otherwise.
   */
  int width,height,tabHeight;
  public void setTabBarVisibility(boolean visible){
    this.tabBar.visibleTabBar(visible);
  }
  boolean tabBarVisibility = true;
  public boolean getTabBarVisibility() {
    return this.tabBarVisibility;
  }
  public PlayBar getPlayBar(){
    return playBar;
  }

  /**
   * Callers set this when the visible screen changes; the media callbacks and back handling choose
   * their targets from it.
   */
  public void setCurrentFragment(Fragment fragment){
    this.currentFragment = fragment;
  }
  public Fragment getCurrentFragment(){
    return currentFragment;
  }

}
