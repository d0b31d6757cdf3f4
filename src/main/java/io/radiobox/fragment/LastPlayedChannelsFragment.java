/*
 * Shows a listening-history screen in which a two-tab strip switches one list between recently
 * played radio channels (MediaItems from MediaItemHelper) and recently played songs (a JSON array
 * the session stores under "lastSongs"). One container FrameLayout is kept across view
 * recreations: onCreateView moves it into a fresh root, and onActivityCreated either builds it
 * once through render() or refills the channel adapter and resizes it on later visits. Tapping a
 * channel row hands the shown items to the activity's player and resizes the views for the play
 * bar. The action bar gets a title, a back button and a search overlay whose text drives
 * TitleFilter over the channel list, and changeRootView overlays an EmptyView when no channels
 * have been played.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that also draws its own content into the activity's shared ActionBar through the
 * IActionBar callback, which onActivityCreated calls on every visit.
 */
public class LastPlayedChannelsFragment extends Fragment implements IActionBar
{
    /**
     * Owning activity, cast from the constructor's Context, so this fragment can only be built
     * with a MainActivity.
     */
    MainActivity activity;

    /**
     * Full list of last played channels; TitleFilter always searches this list rather than the
     * adapter's current rows, so a shorter query can widen the results again.
     */
    List<MediaBrowserCompat.MediaItem> mediaItems;
    /**
     * Screen metrics in pixels, cached once in the constructor; height already excludes the status
     * bar.
     */
    int width,height,statusBarHeight;
    int tabHeight,unitSize,actionHeight;
    /**
     * frameHeight is the list height below the tab strip and is recomputed in onActivityCreated
     * because it depends on whether the play bar is visible.
     */
    int frameHeight,elementSize,logoWidth;

    /**
     * Set once render() has built the views; it separates the first build from a refresh when the
     * fragment is shown again.
     */
    boolean created=false;
    /**
     * Tab selection: 0 after the channels tab is tapped, 1 after the songs tab.
     */
    int status=0;

    FrameLayout container;
    /**
     * chooseFrame is the two-tab strip; line is the white underline that slides under the selected
     * tab.
     */
    FrameLayout chooseFrame,line;
    TextView radiosTv,songsTv;
    ListView listView;
    /**
     * Both adapters are replaced with new instances whenever their tab is tapped, so the list
     * listeners read them through these fields.
     */
    ChannelsAdapter adapter;
    SongsAdapter songsAdapter;

    /**
     * Created lazily by changeRootView and then reused.
     */
    EmptyView emptyView;

    TextView titleText;
    ImageView searchIcon;

    /**
     * Built anew each time the search overlay opens; the voice-input button passes this field to
     * the activity.
     */
    EditText searchEt;
    Session session;
    Typeface mediumfont;

    /**
     * Caches screen metrics and derived sizes once; the sizes scale against a 1080x1920 reference,
     * so on a screen height of 1776 px a row is 1776*170/1920 = 157 px high.
     */
    public LastPlayedChannelsFragment(Context context)
    {
        // Fails with ClassCastException if the context is not a MainActivity.
        activity= (MainActivity) context;

        statusBarHeight= Utils.getStatusBarHeight(activity);
        width= Utils.getWidthPixels(activity);
        height= Utils.getHeightPixels(activity)-statusBarHeight;
        tabHeight= (int) Utils.getTabHeight(activity);
        unitSize= (int) Utils.getUnitSize(activity);
        actionHeight=(int) Utils.getActionHeight(activity);
        elementSize=height*170/1920;

        // Logo width is 120 of every 1080 horizontal pixels, e.g. 120 px on a 1080 px wide screen.
        logoWidth=width*120/1080;

        session=Session.getSession(activity);
        mediumfont= Utils.getMediumFont(activity);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The search overlay may have left the keyboard open when the user navigated away and
        // back.
        Utils.hideKeyboard(activity);

        // The container is created only on the first call and kept afterwards, so the views built
        // by render() survive when the fragment's view is recreated.
        if(!created)
        {
            this.container=new FrameLayout(getActivity());

        }

        FrameLayout fRoot=new FrameLayout(getActivity());

        // A View can have only one parent; the kept container is detached from the previous root
        // before being added to the new one, otherwise addView would throw.
        if(this.container.getParent()!=null)
        {
            ((FrameLayout)this.container.getParent()).removeView(this.container);
        }

        fRoot.addView(this.container);

        return fRoot;

    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Reloaded on every visit so channels played since the last visit appear.
        mediaItems= MediaItemHelper.getLastPlayedMediaItems(activity);

        // Redraws the action bar each time because other screens replace its contents.
        renderActionBar(activity.getActionBr());

        activity.visibleTabBar(true);
        activity.setPlayBarVisiblity(true);
        activity.setCurrentFragment(this);

        // Height left for the list is the screen height minus action bar, tab bar, play bar when
        // shown, and the 120/1920 tab strip; for example height 1920, action 150, tab 150, play
        // bar hidden gives 1920-300-120 = 1500 px.
        if(activity.getPlayBar().isVisible())
            frameHeight=height-(actionHeight+tabHeight+Utils.getPlayBarHeight(activity))-height*120/1920;
        else
            frameHeight=height-(actionHeight+tabHeight)-height*120/1920;


        // On later visits the existing views are reused: the channel adapter is refilled, the
        // container and list are resized to the new frameHeight, and the empty view is
        // re-evaluated.
        if(created) {
            adapter.clear();
            adapter.addAll(mediaItems);
            Utils.setViewHeight(container,frameHeight+height*120/1920);
            Utils.setViewHeight(listView,frameHeight);
            changeRootView();
        }
        else
        {

            // The container is the list height plus the tab strip and sits just below the action
            // bar through its top margin.
            FrameLayout.LayoutParams cp=new FrameLayout.LayoutParams(width,frameHeight+height*120/1920);
            cp.topMargin=actionHeight;
            container.setLayoutParams(cp);

            render();
            created=true;
        }





    }
    /**
     * Builds the tab strip with its underline and two tab labels, then the initial channel list,
     * all inside the kept container; it is called once, before created is set.
     */
    public void render()
    {

        // The strip is 120 of every 1920 pixels of height, the same amount subtracted when
        // frameHeight is computed.
        FrameLayout.LayoutParams mfp=new FrameLayout.LayoutParams(width,height*120/1920);

        chooseFrame=new FrameLayout(activity);
        chooseFrame.setLayoutParams(mfp);
        chooseFrame.setBackgroundColor(Color.rgb(69,90,100));

        // One shared params object for the underline; the tab listeners only change its gravity to
        // move the line between the left and right half, with the width fixed at half the screen.
        final FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(width/2,height*6/1920);
        lp.gravity= Gravity.BOTTOM;

        line=new FrameLayout(activity);
        line.setLayoutParams(lp);
        line.setBackgroundColor(Color.WHITE);

        chooseFrame.addView(line);

        // Each tab label covers half the width, so the two labels fill the strip side by side.
        final FrameLayout.LayoutParams rtp=new FrameLayout.LayoutParams(width/2,height*120/1920);
        radiosTv=new TextView(activity);
        radiosTv.setLayoutParams(rtp);
        radiosTv.setGravity(Gravity.CENTER);
        radiosTv.setText(getResources().getString(R.string.RADIOS));
        radiosTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,((Utils.getUnitSize(activity)*5/8)*0.52f));
        radiosTv.setTextColor(Color.WHITE);

        // Rebuilds the channel list from scratch rather than reusing the old ListView, so
        // switching back from songs gets a new ChannelsAdapter filled from mediaItems.
        radiosTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                status=0;

                // Re-applying the same params object is what makes the underline move to the left
                // half.
                lp.gravity=Gravity.BOTTOM| Gravity.LEFT;
                line.setLayoutParams(lp);

                // Removes whichever list is currently shown, channels or songs, before adding the
                // replacement.
                container.removeView(listView);

                FrameLayout.LayoutParams lvp=new FrameLayout.LayoutParams(width,frameHeight);
                lvp.topMargin=Utils.getBottom(chooseFrame);

                listView=new ListView(activity);
                listView.setLayoutParams(lvp);
                listView.setDividerHeight(0);
                listView.setFocusable(false);

                // The adapter field is replaced here, so the search filter and the click listener
                // below work on this new adapter.
                adapter=new ChannelsAdapter(activity);
                adapter.addAll(mediaItems);
                listView.setAdapter(adapter);

                // Same listener as the one in render's initial list: it plays the tapped channel
                // and resizes for the play bar.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The rows shown, which the filter may narrow, and the tapped position go
                        // to the player.
                        activity.playRadio(Utils.shownItems(adapter),position);

                        // After playback starts the sizes are recomputed with the play bar
                        // included: the container loses the play bar height and the list is the
                        // container minus the 120/1920 tab strip.
                        Utils.setViewHeight(listView,height-(actionHeight+tabHeight+Utils.getPlayBarHeight(activity))-height*120/1920);
                        Utils.setViewHeight(container,height-(actionHeight+tabHeight+Utils.getPlayBarHeight(activity)));
                    }
                });

                container.addView(listView);

                // Called after the new list is added so an existing empty view is re-added on top
                // of it.
                changeRootView();

            }
        });

        chooseFrame.addView(radiosTv);

        final FrameLayout.LayoutParams stp=new FrameLayout.LayoutParams(width/2,height*120/1920);
        stp.gravity=Gravity.RIGHT;
        songsTv=new TextView(activity);
        songsTv.setLayoutParams(stp);
        songsTv.setGravity(Gravity.CENTER);
        songsTv.setText(getResources().getString(R.string.SONGS));
        songsTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,((Utils.getUnitSize(activity)*5/8)*0.52f));
        songsTv.setTextColor(Color.WHITE);
        // Shows the song history: the JSON text saved in the session under "lastSongs" is parsed
        // and loaded into a new SongsAdapter.
        songsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                status=1;

                // Starts empty, so a missing key or unparsable text yields an empty song list
                // instead of an error.
                JSONArray lastPlayedMusic=new JSONArray();

                try
                {
                    // Only the parse can fail here; the exception is printed and the empty array
                    // kept.
                    if(session.has("lastSongs"))
                    {
                        lastPlayedMusic=new JSONArray(session.getString("lastSongs"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Moves the underline to the right half under the songs label.
                lp.gravity=Gravity.BOTTOM| Gravity.RIGHT;
                line.setLayoutParams(lp);

                container.removeView(listView);

                FrameLayout.LayoutParams lvp=new FrameLayout.LayoutParams(width,frameHeight);
                lvp.topMargin=Utils.getBottom(chooseFrame);

                listView=new ListView(activity);
                listView.setLayoutParams(lvp);
                listView.setDividerHeight(0);
                listView.setFocusable(false);

                // The adapter is attached to the list before setElements fills it, since
                // setElements uses the songsAdapter field.
                songsAdapter= new SongsAdapter(activity);

                listView.setAdapter(songsAdapter);

                setElements(lastPlayedMusic);

                container.addView(listView);

            }
        });

        chooseFrame.addView(songsTv);


        // The strip is added to the container before the list so its params exist when
        // Utils.getBottom reads them for the list's top margin.
        container.addView(chooseFrame);


        // Initial channel list shown on the first build; it matches what the channels tab rebuilds
        // on a tap.
        FrameLayout.LayoutParams lvp=new FrameLayout.LayoutParams(width,frameHeight);
        lvp.topMargin=Utils.getBottom(chooseFrame);

        listView=new ListView(activity);
        listView.setLayoutParams(lvp);
        listView.setDividerHeight(0);
        listView.setFocusable(false);

        adapter=new ChannelsAdapter(activity);
        adapter.addAll(mediaItems);
        listView.setAdapter(adapter);

        // Passes the rows currently shown, which the search filter may have narrowed, with the
        // tapped position to the player.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                activity.playRadio(Utils.shownItems(adapter),position);

                Utils.setViewHeight(listView,height-(actionHeight+tabHeight+Utils.getPlayBarHeight(activity))-height*120/1920);
                Utils.setViewHeight(container,height-(actionHeight+tabHeight+Utils.getPlayBarHeight(activity)));
            }
        });

        container.addView(listView);
        // Decides whether the empty-history view must cover the freshly added list.
        changeRootView();



    }
    /**
     * Shows the empty-history view only while mediaItems is empty and removes it otherwise; the
     * check uses the full list, not the filtered adapter rows.
     */
    public void changeRootView()
    {
        if (mediaItems.size() == 0)
        {

            // The EmptyView is created on first need, with fixed message strings and the
            // "last_listened" key passed to its constructor.
            if(emptyView==null) {

                emptyView = new EmptyView(activity, "Henüz bir radyo dinlemediniz.", "Sizin için hazırladığımız listelerden istediğiniz radyoyu seçerek dinlemeye başlayın! ","last_listened");
                container.addView(emptyView);
            }

            else
            {
                // Removing and re-adding puts the empty view last among the container's children,
                // so it is drawn above any list added since.
                container.removeView(emptyView);
                container.addView(emptyView);
            }


        }

        else
        {
            // Removing a view that is not currently a child has no effect, so this is harmless
            // when it was never added.
            if(emptyView!=null)
                container.removeView(emptyView);
        }
    }
    /**
     * Replaces the shared action bar's contents with a back button, the history title, a search
     * icon and a bottom divider.
     */
    @Override
    public void renderActionBar(ActionBar actionContainer)
    {
        // Clears what the previous screen drew so repeated calls on each visit do not stack views.
        actionContainer.removeAllViews();
        actionContainer.setBackgroundColor(Color.WHITE);

        // Square buttons the size of the action bar height, with a third of that as padding on
        // each side around the icon.
        final FrameLayout.LayoutParams bip=new FrameLayout.LayoutParams(actionHeight,actionHeight);
        bip.gravity= Gravity.CENTER_VERTICAL;

        ImageButton backIcon=new ImageButton(activity);
        backIcon.setLayoutParams(bip);
        backIcon.setBackgroundColor(Color.WHITE);
        backIcon.setImageResource(R.drawable.back_icon);
        backIcon.setPadding(actionHeight/3,actionHeight/3,actionHeight/3,actionHeight/3);
        backIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                activity.onBackPressed();
            }
        });

        actionContainer.addView(backIcon);


        FrameLayout.LayoutParams tp=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        tp.gravity= Gravity.CENTER_VERTICAL;
        // The title starts at the right edge of the back button as given by Utils.getRight.
        tp.leftMargin=Utils.getRight(backIcon);
        titleText=new TextView(activity);
        titleText.setLayoutParams(tp);
        titleText.setText(getResources().getString(R.string.HISTORY));
        titleText.setTypeface(mediumfont);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,((Utils.getUnitSize(activity)*6/8)*0.53f));
        titleText.setTextColor(Color.BLACK);

        actionContainer.addView(titleText);

        // Right-aligned with no vertical gravity, so the icon sits at the top-right; it is the
        // same height as the bar.
        final FrameLayout.LayoutParams sip=new FrameLayout.LayoutParams(actionHeight,actionHeight);
        sip.gravity= Gravity.RIGHT;

        searchIcon=new ImageView(activity);
        searchIcon.setLayoutParams(sip);
        searchIcon.setImageResource(R.drawable.search_icon);
        searchIcon.setPadding(actionHeight/3,actionHeight/3,actionHeight/3,actionHeight/3);
        searchIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        // Each tap builds a new search overlay covering the whole action bar, with back, text
        // field and microphone, and adds it on top of the existing bar views.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // Full width and action bar height, centred, so it hides the title and icons
                // underneath.
                FrameLayout.LayoutParams sfp=new FrameLayout.LayoutParams(width,actionHeight);
                sfp.gravity=Gravity.CENTER;

                final FrameLayout searchFrame=new FrameLayout(activity);
                searchFrame.setLayoutParams(sfp);
                searchFrame.setBackgroundColor(Color.WHITE);

                FrameLayout.LayoutParams bip=new FrameLayout.LayoutParams(actionHeight,actionHeight);
                bip.gravity=Gravity.CENTER_VERTICAL;

                ImageButton backIcon=new ImageButton(activity);
                backIcon.setImageResource(R.drawable.search_back);
                backIcon.setLayoutParams(bip);
                backIcon.setPadding(actionHeight/3,actionHeight/3,actionHeight/3,actionHeight/3);
                backIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                backIcon.setBackgroundColor(Color.WHITE);
                // Two-step back: a non-empty query is cleared first, which through the text
                // watcher restores the full list; a second tap on an empty field closes the
                // overlay and hides the keyboard.
                backIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Comparing the text length to zero decides which of the two steps runs.
                        if(searchEt.getText().toString().length()==0) {
                            actionContainer.removeView(searchFrame);
                            Utils.hideKeyboard(activity);
                        }
                        else searchEt.setText("");
                    }
                });

                searchFrame.addView(backIcon);

                // The field's width leaves room for the back button on the left and the microphone
                // on the right, each actionHeight wide.
                FrameLayout.LayoutParams etp=new FrameLayout.LayoutParams(width-actionHeight*2,actionHeight);
                etp.gravity=Gravity.CENTER_VERTICAL;
                etp.leftMargin=Utils.getRight(backIcon);

                searchEt=new EditText(activity);
                searchEt.setLayoutParams(etp);
                searchEt.setHint(getResources().getString(R.string.SEARCH));
                searchEt.setTextSize(TypedValue.COMPLEX_UNIT_PX,((Utils.getUnitSize(activity)*6/8)*0.48f));
                searchEt.setTextColor(Color.GRAY);

                // Only onTextChanged does work; each keystroke starts a new filter pass.
                searchEt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Filters the channel adapter whichever tab is selected; Filter runs
                        // performFiltering off the UI thread and then publishResults on it.
                        adapter.getFilter().filter(s);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });


                searchFrame.addView(searchEt);

                FrameLayout.LayoutParams mp=new FrameLayout.LayoutParams(actionHeight,actionHeight);
                mp.gravity=Gravity.RIGHT|Gravity.CENTER_VERTICAL;

                ImageButton microphoneIcon=new ImageButton(activity);
                microphoneIcon.setImageResource(R.drawable.microphone_icon);
                microphoneIcon.setLayoutParams(mp);
                microphoneIcon.setPadding(actionHeight/4,actionHeight/4,actionHeight/4,actionHeight/4);
                microphoneIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                microphoneIcon.setBackgroundColor(Color.WHITE);

                // The activity receives the field itself so the recognised speech can be written
                // into it, which then triggers the text watcher.
                microphoneIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.startVoiceInput(searchEt);
                    }
                });

                searchFrame.addView(microphoneIcon);


                actionContainer.addView(searchFrame);

            }
        });

        actionContainer.addView(searchIcon);


        // Thin light-grey divider along the bottom of the action bar, 5 of every 1920 pixels of
        // height.
        final FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(width,height*5/1920);
        lp.gravity= Gravity.BOTTOM;

        ImageView line=new ImageView(activity);
        line.setLayoutParams(lp);
        line.setBackgroundColor(Color.rgb(238,238,238));

        actionContainer.addView(line);


    }

    /**
     * Replaces the song adapter's rows with the array's entries in order; callers must have
     * assigned songsAdapter first.
     */
    public void setElements(JSONArray songs)
    {
        songsAdapter.clear();

        for(int i=0;i<songs.length();i++)
        {
            try {
                // Each entry is cast to JSONObject; a JSONException from get is only printed, so
                // the loop goes on with the next entry.
                songsAdapter.add((JSONObject) songs.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Redraws the list once after all entries are added.
        songsAdapter.notifyDataSetChanged();
    }

    /**
     * Channel rows with logo, title and a like toggle; rows are plain FrameLayouts built in code
     * and recycled through a ViewHolder tag.
     */
    public class ChannelsAdapter extends ArrayAdapter<MediaBrowserCompat.MediaItem>
    {
        private DisplayImageOptions options;
        /**
         * Shared listener from MainActivity that handles first display of each loaded logo.
         */
        private ImageLoadingListener animateFirstListener = new MainActivity.AnimateFirstDisplayListener();
        Filter filter;

        public ChannelsAdapter(Context context)
        {
            super(context,0);

            Drawable d = new ColorDrawable(Color.TRANSPARENT);

            // Transparent placeholder while loading or when the URI is empty, the default radio
            // icon on failure, cached in memory and on disk, and EXIF orientation honoured.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(d)
                    .showImageForEmptyUri(d)
                    .showImageOnFail(R.drawable.default_radio_icon)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
        }

        /**
         * Creates one TitleFilter per adapter on first use and returns the same instance
         * afterwards.
         */
        @Override
        public Filter getFilter()
        {
            if (filter == null)
            {
                filter  = new TitleFilter();
            }

            return filter;
        }

        /**
         * Reuses a recycled row and its holder when one is passed in, otherwise builds a new row;
         * either way the holder is rebound to the item at this position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder=null;

            android.widget.AbsListView.LayoutParams cp=new android.widget.AbsListView.LayoutParams(width,elementSize);

            // A new row is width by elementSize, and its holder's frame is added as the only
            // child.
            if(convertView==null)
            {
                convertView=new FrameLayout(activity);
                convertView.setLayoutParams(cp);

                holder=new ViewHolder();

                ((FrameLayout) convertView).addView(holder.mainFrame);

                convertView.setTag(holder);

            }

            else
            {
                // Recycled rows always carry the holder set when they were created.
                holder=(ViewHolder)convertView.getTag();
            }

            // Rebinding is required on every call because a recycled holder still shows the
            // previous item.
            holder.setData(getItem(position));

            return convertView;

        }

        /**
         * Builds one row's views once and rebinds them to a new item in setData; isLiked and
         * mediaItem track the bound item for the like button.
         */
        private class ViewHolder
        {
            FrameLayout mainFrame;
            ImageView channelLogoIv,likeIconIv;
            TextView channelNameTv;

            /**
             * Same 120/1080 scaling as logoWidth, computed per holder.
             */
            int logoSize=width*120/1080;

            /**
             * Mirrors the "liked" extra of the bound item and is flipped by the like button;
             * setData resets it from the item.
             */
            boolean isLiked=false;

            MediaBrowserCompat.MediaItem mediaItem;

            public ViewHolder()
            {
                FrameLayout.LayoutParams mfp=new FrameLayout.LayoutParams(width,elementSize);

                mainFrame=new FrameLayout(activity);
                mainFrame.setLayoutParams(mfp);

                FrameLayout.LayoutParams clp=new FrameLayout.LayoutParams(logoSize,logoSize);
                clp.leftMargin=width*48/1080;
                clp.gravity= Gravity.CENTER_VERTICAL;

                channelLogoIv=new ImageView(activity);
                channelLogoIv.setLayoutParams(clp);

                mainFrame.addView(channelLogoIv);

                // The name starts 48/1080 of the width after the logo's right edge and its width
                // leaves room for the like icon, which is actionHeight wide at the right.
                FrameLayout.LayoutParams cnp=new FrameLayout.LayoutParams(width-(Utils.getRight(channelLogoIv)+actionHeight+width*48/1080),logoSize);
                cnp.leftMargin=Utils.getRight(channelLogoIv)+width*48/1080;
                cnp.gravity= Gravity.CENTER_VERTICAL;

                channelNameTv=new TextView(activity);
                channelNameTv.setSingleLine();
                channelNameTv.setEllipsize(TextUtils.TruncateAt.END);
                channelNameTv.setLayoutParams(cnp);
                channelNameTv.setGravity(Gravity.CENTER_VERTICAL);
                channelNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,((Utils.getUnitSize(activity)*5/8)*0.52f));
                channelNameTv.setTextColor(Color.BLACK);

                mainFrame.addView(channelNameTv);

                FrameLayout.LayoutParams lip=new FrameLayout.LayoutParams(actionHeight,actionHeight);
                lip.gravity=Gravity.CENTER_VERTICAL| Gravity.RIGHT;

                likeIconIv=new ImageView(activity);
                likeIconIv.setImageResource(R.drawable.like_passive);
                likeIconIv.setLayoutParams(lip);
                likeIconIv.setPadding(actionHeight/3,actionHeight/3,actionHeight/3,actionHeight/3);
                likeIconIv.setScaleType(ImageView.ScaleType.FIT_XY);

                // Toggles the like state: flips isLiked, swaps the icon, and stores the new
                // favourite state through MediaItemHelper for the currently bound item.
                likeIconIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(isLiked) {
                            isLiked=false;
                            likeIconIv.setImageResource(R.drawable.like_passive);
                            MediaItemHelper.updateFavoriteFieldAndSession(mediaItem,false,activity);
                        }
                        else
                        {
                            isLiked=true;
                            likeIconIv.setImageResource(R.drawable.like_active);
                            MediaItemHelper.updateFavoriteFieldAndSession(mediaItem,true,activity);
                        }
                    }
                });

                mainFrame.addView(likeIconIv);




                {
                    // Divider under the row starting where the text starts (48/1080 margin + logo
                    // + 48/1080 gap = logoSize + 96/1080) and ending before the like icon.
                    FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(width-(logoSize+width*96/1080+actionHeight),height*5/1920);
                    lp.gravity= Gravity.BOTTOM;
                    lp.leftMargin=logoSize+width*96/1080;

                    ImageView line=new ImageView(activity);
                    line.setLayoutParams(lp);
                    line.setBackgroundColor(Color.rgb(238,238,238));


                    mainFrame.addView(line);
                }

            }

            /**
             * Binds a channel: stores it for the like button, sets the like icon from its extras,
             * the title, and starts loading its logo.
             */
            public void setData(MediaBrowserCompat.MediaItem mediaItem)
            {
                this.mediaItem=mediaItem;

                MediaDescriptionCompat descriptionCompat=mediaItem.getDescription();

                // Reads "liked" from the description extras, defaulting to false when the key is
                // absent.
                isLiked=descriptionCompat.getExtras().getBoolean("liked",false);

                if(isLiked)
                    likeIconIv.setImageResource(R.drawable.like_active);
                else likeIconIv.setImageResource(R.drawable.like_passive);


                channelNameTv.setText(descriptionCompat.getTitle());

                // The image loader draws into the recycled ImageView, using the adapter's options
                // and the shared first-display listener.
                ImageLoader.getInstance().displayImage(descriptionCompat.getIconUri().toString(), channelLogoIv, options, animateFirstListener);

            }

        }

    }
    /**
     * Song rows built from the JSON objects of the "lastSongs" history, with album art, a
     * "subTitle" line and a "title" line.
     */
    public class SongsAdapter extends ArrayAdapter<JSONObject>
    {
        private DisplayImageOptions options;
        private ImageLoadingListener animateFirstListener = new MainActivity.AnimateFirstDisplayListener();
        Filter filter;

        public SongsAdapter(Context context)
        {
            super(context,0);

            Drawable d = new ColorDrawable(Color.TRANSPARENT);

            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(d)
                    .showImageForEmptyUri(d)
                    .showImageOnFail(R.drawable.default_radio_icon)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
        }

        @Override
        public Filter getFilter()
        {
            if (filter == null)
            {
                filter  = new TitleFilter();
            }

            return filter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder=null;

            // Rows use the same width by elementSize size as channel rows and recycle the holder
            // stored in the tag.
            android.widget.AbsListView.LayoutParams cp=new android.widget.AbsListView.LayoutParams(width,elementSize);

            if(convertView==null)
            {
                convertView=new FrameLayout(activity);
                convertView.setLayoutParams(cp);

                holder=new ViewHolder();

                ((FrameLayout) convertView).addView(holder.mainFrame);

                convertView.setTag(holder);

            }

            else
            {
                holder=(ViewHolder)convertView.getTag();
            }

            holder.setData(getItem(position));

            return convertView;

        }

        /**
         * Holds one song row's views, built once per row and rebound through setData.
         */
        private class ViewHolder
        {
            FrameLayout mainFrame;
            ImageView albumArtIv;
            TextView playingMusicTv;
            TextView channelNameTv;

            int logoSize=width*120/1080;

            JSONObject jSong;

            public ViewHolder()
            {
                FrameLayout.LayoutParams mfp=new FrameLayout.LayoutParams(width,elementSize);

                mainFrame=new FrameLayout(activity);
                mainFrame.setLayoutParams(mfp);
                mainFrame.setBackgroundColor(Color.WHITE);

                FrameLayout.LayoutParams clp=new FrameLayout.LayoutParams(logoSize,logoSize);
                clp.leftMargin=width*48/1080;
                clp.gravity= Gravity.CENTER_VERTICAL;

                albumArtIv=new ImageView(activity);
                albumArtIv.setLayoutParams(clp);

                mainFrame.addView(albumArtIv);

                // Two stacked half-height lines beside the art; the top one has a small 10/1920
                // top margin.
                FrameLayout.LayoutParams pmp=new FrameLayout.LayoutParams(width-logoSize-actionHeight,elementSize/2);
                pmp.leftMargin=Utils.getRight(albumArtIv)+width*48/1080;
                pmp.topMargin=height*10/1920;

                playingMusicTv=new TextView(activity);
                playingMusicTv.setLayoutParams(pmp);
                playingMusicTv.setGravity(Gravity.CENTER_VERTICAL);

                playingMusicTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,((Utils.getUnitSize(activity)*5/8)*0.52f));
                playingMusicTv.setTextColor(Color.BLACK);
                playingMusicTv.setMaxLines(1);
                playingMusicTv.setEllipsize(TextUtils.TruncateAt.END);

                mainFrame.addView(playingMusicTv);

                FrameLayout.LayoutParams cnp=new FrameLayout.LayoutParams(width-logoSize-actionHeight,elementSize/2);
                cnp.leftMargin=Utils.getRight(albumArtIv)+width*48/1080;
                // The second line is placed under the first through Utils.getBottom of the first
                // line's params.
                cnp.topMargin=Utils.getBottom(playingMusicTv);

                channelNameTv=new TextView(activity);
                channelNameTv.setLayoutParams(cnp);

                channelNameTv.setGravity(Gravity.TOP);
                channelNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,((Utils.getUnitSize(activity)*5/8)*0.5f));
                channelNameTv.setTextColor(Color.rgb(154,154,154));
                channelNameTv.setMaxLines(1);
                channelNameTv.setEllipsize(TextUtils.TruncateAt.END);

                mainFrame.addView(channelNameTv);

            }

            /**
             * Binds a song: "title" goes to the lower grey line and "subTitle" to the upper black
             * line, then album art is loaded from "albumArtUrl".
             */
            public void setData(JSONObject jSong)
            {
                this.jSong=jSong;

                try
                {
                    // Each getString throws JSONException on a missing key, which ends this block
                    // at that point; the exception is only printed.
                    channelNameTv.setText(jSong.getString("title"));
                    playingMusicTv.setText(jSong.getString("subTitle"));

                    ImageLoader.getInstance().displayImage(jSong.getString("albumArtUrl"), albumArtIv, options, animateFirstListener);


                } catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }

        }

    }
    /**
     * Case-insensitive substring search over channel titles, publishing its matches into the
     * channel adapter.
     */
    public class TitleFilter extends Filter
    {

        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            // Lowercasing both sides makes the match case-insensitive; for "Rock", a title
            // "Classic Rock FM" becomes "classic rock fm" and matches.
            final CharSequence value = constraint.toString().toLowerCase();

            final FilterResults filterResults = new FilterResults();

            try
            {
                final List<MediaBrowserCompat.MediaItem> list = new ArrayList<>();

                MediaBrowserCompat.MediaItem mediaItem;

                // A non-empty query collects matching items from the full mediaItems list; an
                // empty query publishes the whole list.
                if (value != null && value.length()>0)
                {
                    for(int i=0;i<mediaItems.size();i++)
                    {
                        mediaItem=mediaItems.get(i);

                        // Substring match anywhere in the title, so "fm" matches both "Rock FM"
                        // and "FM Haber".
                        if (mediaItem.getDescription().getTitle().toString().toLowerCase().contains(value))
                            list.add(mediaItem);
                    }

                    filterResults.count = list.size();
                    filterResults.values = list;
                }

                else
                {
                    // The empty-query case returns mediaItems itself, which restores every channel
                    // when the search text is cleared.
                    filterResults.count = mediaItems.size();
                    filterResults.values = mediaItems;
                }

            }

            catch(Exception e){}

            return filterResults;
        }

        /**
         * Runs on the UI thread and swaps the adapter's rows for the filter result.
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults filterResult)
        {
            ArrayList<MediaBrowserCompat.MediaItem> resultData = (ArrayList<MediaBrowserCompat.MediaItem>) filterResult.values;

            // Clearing and re-adding replaces the rows shown; mediaItems keeps the full list for
            // later searches.
            adapter.clear();

            for(int i=0;i<resultData.size();i++)
            {
                adapter.add(resultData.get(i));
            }

            adapter.notifyDataSetChanged();


        }
    }
}
