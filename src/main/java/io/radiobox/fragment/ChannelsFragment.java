/*
 * Shows the channel list for one genre: a header row with the genre's splash image and title, then
 * one row per playable channel, with a search box in the action bar that filters rows by title. On
 * the first onActivityCreated, render builds the list and getChannels asks the activity to load
 * the genre's children. The results come back through onChildrenLoaded, which refills the adapter
 * with the header followed by the children. The container view is kept across onCreateView calls
 * and moved into a fresh root each time, so a returning fragment reuses its list and only
 * refreshes heights and favorite flags. Tapping a channel hands a list and index to
 * activity.playRadio, and the like icon writes favorite state through MediaItemHelper.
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
import io.radiobox.net.UrlBuilder;
import io.radiobox.session.Session;
import io.radiobox.utils.MediaIDHelper;
import io.radiobox.utils.MediaItemHelper;
import io.radiobox.utils.Utils;
import io.radiobox.views.ActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives loaded children through onChildrenLoaded and draws its own action bar through
 * renderActionBar.
 */
public class ChannelsFragment extends BaseFragment implements IActionBar, PlayListFragment {

    MainActivity activity;
    ListView listView;
    ImageView searchIcon;
    EditText searchEt;
    TextView titleText;
    MediaBrowserCompat.MediaItem genreItem;
    ChannelsAdapter adapter;
    /**
     * Pixel sizes are scaled from a 1080x1920 reference; with a usable height of 1800, elementSize
     * is 1800*170/1920 = 159 and categoryIvHeight is 1800*445/1920 = 417, and with a width of 720,
     * logoSize is 720*120/1080 = 80.
     */
    int width, height, statusBarHeight, tabHeight, actionHeight, elementSize, categoryIvHeight, logoSize;
    /**
     * Full, unfiltered channel list from the last accepted load; the adapter may show a filtered
     * subset, and the click handler compares the two counts to tell which one is on screen.
     */
    List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
    Session session;
    /**
     * Space between the action bar and the tab bar, minus the play bar when that is showing; it is
     * set in onActivityCreated before render reads it.
     */
    int frameHeight;
    Typeface mediumfont;
    FrameLayout container;
    /**
     * Image-loader URI for the header image, set in every onActivityCreated and read when the
     * header row is bound.
     */
    String splashUrl;
    String parentId;

    /**
     * The context is cast to MainActivity, so the fragment can only be created from that activity;
     * the screen metrics are read once here, and height excludes the status bar.
     */
    public ChannelsFragment(Context context, MediaBrowserCompat.MediaItem genreItem) {
        this.activity = (MainActivity) context;
        this.genreItem = genreItem;
        statusBarHeight = Utils.getStatusBarHeight(activity);
        width = Utils.getWidthPixels(activity);
        height = Utils.getHeightPixels(activity) - statusBarHeight;
        tabHeight = (int) Utils.getTabHeight(activity);
        actionHeight = (int) Utils.getActionHeight(activity);
        elementSize = (height * 170) / 1920;
        categoryIvHeight = (height * 445) / 1920;
        logoSize = (width * 120) / 1080;
        session = Session.getSession(activity);
        mediumfont = Utils.getMediumFont(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup cont, Bundle savedInstanceState) {
        Utils.hideKeyboard(activity);
        // container is created only before the first render; later view creations reuse it
        // together with its list.
        if (!created) {
            container = new FrameLayout(getActivity());
        }

        // A view can have only one parent, so the kept container is detached from its previous
        // root before it is added to the new one; otherwise addView throws.
        FrameLayout fRoot = new FrameLayout(getActivity());
        if (container.getParent() != null)
            ((FrameLayout) container.getParent()).removeView(container);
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

        // The drawable name is the lowercased sample id plus "_splash"; a dotless ı, which
        // lowercasing can produce under a Turkish locale, is turned into i so the name matches
        // ASCII resource names, so sample id "Pop" looks up pop_splash.
        int iconId = getResources().getIdentifier(MediaIDHelper.getSampleId(genreItem.getDescription().getMediaId()).toLowerCase().replace("ı", "i") + "_splash", "drawable", getContext().getPackageName());
        // getIdentifier returns 0 when no such drawable exists, and a fixed drawable id is used
        // instead.
        if (iconId == 0)
            splashUrl = "drawable://2131165385";
        else
            splashUrl = "drawable://" + iconId;


        // With a height of 1800, an action bar and a tab bar of 150 each and a play bar of 120,
        // frameHeight is 1380 with the play bar and 1500 without it.
        if (activity.getPlayBar().isVisible()) {
            frameHeight = height - (actionHeight + tabHeight + Utils.getPlayBarHeight(activity));
        } else {
            frameHeight = height - (actionHeight + tabHeight);
        }
        // The first pass builds the list and requests the channels; later passes keep the existing
        // list, resize it, refresh the liked flags in mediaItems and rebuild the rows.
        if (!created) {
            render();
            created = true;
        } else {
            Utils.setViewHeight(container, frameHeight);
            Utils.setViewHeight(listView, frameHeight);
            MediaItemHelper.updateMediaItemsForFavorite(mediaItems, activity);
            // The header always goes first, so adapter position equals the mediaItems index plus
            // one.
            adapter.clear();
            adapter.add(genreItem);
            adapter.addAll(mediaItems);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Re-binding the rows makes the header call displayImage again with the current splashUrl.
     */
    public void changeSplashBitmap() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Needs frameHeight to be computed first; the top margin pushes the list below the action bar.
     */
    public void render() {
        FrameLayout.LayoutParams cp = new FrameLayout.LayoutParams(width, frameHeight);
        cp.topMargin = actionHeight;
        container.setLayoutParams(cp);

        FrameLayout.LayoutParams lvp = new FrameLayout.LayoutParams(width, frameHeight);
        listView = new ListView(activity);
        listView.setLayoutParams(lvp);
        listView.setDividerHeight(0);
        adapter = new ChannelsAdapter(activity);
        // Until children arrive, the adapter holds only the header row.
        adapter.add(genreItem);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Rows with other flags, such as the browsable genre header, ignore taps.
                if (adapter.getItem(position).getFlags() == MediaBrowserCompat.MediaItem.FLAG_PLAYABLE) {
                    // When the adapter holds the header plus every item, the stored list is played
                    // and the position shifts past the header: with 10 channels the count is 11,
                    // and tapping row 4 plays index 3. Otherwise a filter is active and the
                    // visible rows are copied and played at the tapped position.
                    if (adapter.getCount() - 1 != mediaItems.size()) {
                        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<MediaBrowserCompat.MediaItem>();

                        for (int i = 0; i < adapter.getCount(); i++) {
                            mediaItems.add(adapter.getItem(i));
                        }
                        activity.playRadio(mediaItems, position);
                    } else {
                        activity.playRadio(ChannelsFragment.this.mediaItems, position - 1);
                    }
                    // Playback makes the play bar show, so the list and the container shrink by
                    // its height.
                    Utils.setViewHeight(listView, height - (actionHeight + tabHeight + Utils.getPlayBarHeight(activity)));
                    Utils.setViewHeight(container, height - (actionHeight + tabHeight + Utils.getPlayBarHeight(activity)));
                }
            }
        });

        container.addView(listView);

        // runOnUiThread runs the action at once when it is called on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getChannels();
            }
        });


    }


    /**
     * Shows the loading screen, stores the genre key in the static UrlBuilder.SELECTED_GENRE, and
     * pushes the genre's media id to the activity; the answer arrives in onChildrenLoaded.
     */
    public void getChannels() {
        activity.showLoadingActivity();

        // Unlike the splash lookup, this key is lowercased without the ı replacement.
        UrlBuilder.SELECTED_GENRE = MediaIDHelper.getSampleId(genreItem.getDescription().getMediaId()).toLowerCase();
        activity.addMediaItemToStack(genreItem.getDescription().getMediaId());
    }

    @Override
    public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
        // The loading screen is dismissed before the parent check, so a load for another id also
        // clears it.
        activity.dismisLoadingActivity();
        // Children for any other parent id are dropped and the list is left untouched.
        if (!parentId.equals(genreItem.getDescription().getMediaId()))
            return;
        this.parentId = parentId;
        adapter.clear();
        adapter.add(genreItem);
        // With null children only the header remains, and mediaItems keeps its previous contents.
        if (children != null) {
            // Keeps a reference to the passed list, which TitleFilter then searches.
            mediaItems = children;
            adapter.addAll(children);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Clears the shared action bar and adds a back button, the genre title, a search icon and a
     * bottom divider, in that order.
     */
    @Override
    public void renderActionBar(final ActionBar actionContainer) {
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
        // The title starts at the back icon's right edge as reported by Utils.getRight.
        tp.leftMargin = Utils.getRight(backIcon);
        titleText = new TextView(activity);
        titleText.setLayoutParams(tp);
        titleText.setText(genreItem.getDescription().getTitle());
        titleText.setTypeface(mediumfont);
        // The size is 0.3975 of the unit size, so a unit of 100 px gives 39.75 px text.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Utils.getUnitSize(activity) * 6.0f / 8.0f) * 0.53f);
        titleText.setTextColor(Color.BLACK);
        actionContainer.addView(titleText);


        FrameLayout.LayoutParams sip = new FrameLayout.LayoutParams(actionHeight, actionHeight);
        sip.gravity = Gravity.RIGHT;

        searchIcon = new ImageView(activity);
        searchIcon.setLayoutParams(sip);
        searchIcon.setImageResource(R.drawable.search_icon);
        searchIcon.setPadding(actionHeight / 3, actionHeight / 3, actionHeight / 3, actionHeight / 3);
        searchIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        // Each tap builds a new search frame over the whole bar and replaces searchEt with a new
        // EditText that carries its own filter watcher.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FrameLayout.LayoutParams sfp = new FrameLayout.LayoutParams(width, actionHeight);
                sfp.gravity = Gravity.CENTER;
                final FrameLayout searchFrame = new FrameLayout(activity);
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
                        // With text present, the back button clears it, which re-filters to the
                        // full list; with the field empty, it closes the search frame and hides
                        // the keyboard.
                        if (searchEt.getText().toString().length() == 0) {
                            actionContainer.removeView(searchFrame);
                            Utils.hideKeyboard(activity);
                        } else
                            searchEt.setText("");
                    }
                });
                searchFrame.addView(backIcon);

                // The field's width leaves room for the back and microphone buttons, each
                // actionHeight wide.
                FrameLayout.LayoutParams etp = new FrameLayout.LayoutParams(width - (actionHeight * 2), actionHeight);
                etp.gravity = Gravity.CENTER_VERTICAL;
                etp.leftMargin = Utils.getRight(backIcon);

                searchEt = new EditText(activity);
                searchEt.setLayoutParams(etp);
                searchEt.setHint(getResources().getString(R.string.SEARCH));
                searchEt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Utils.getUnitSize(activity) * 6.0f / 8.0f) * 0.48f);
                searchEt.setTextColor(Color.GRAY);
                searchEt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Every change re-runs the filter; Filter runs performFiltering on a
                        // worker thread and publishResults on the UI thread.
                        adapter.getFilter().filter(s);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                searchFrame.addView(searchEt);


                FrameLayout.LayoutParams mp = new FrameLayout.LayoutParams(actionHeight, actionHeight);
                mp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;

                ImageButton microphoneIcon = new ImageButton(activity);
                microphoneIcon.setImageResource(R.drawable.microphone_icon);
                microphoneIcon.setLayoutParams(mp);
                microphoneIcon.setPadding(actionHeight / 4, actionHeight / 4, actionHeight / 4, actionHeight / 4);
                microphoneIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                microphoneIcon.setBackgroundColor(Color.WHITE);
                microphoneIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Voice input is given the current search field.
                        activity.startVoiceInput(searchEt);
                    }
                });
                searchFrame.addView(microphoneIcon);

                actionContainer.addView(searchFrame);
            }
        });

        actionContainer.addView(searchIcon);


        // A divider 5/1920 of the height tall sits at the bottom of the bar; a height of 1800
        // gives 9000/1920 = 4 px.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, (height * 5) / 1920);
        lp.gravity = Gravity.BOTTOM;
        ImageView line = new ImageView(activity);
        line.setLayoutParams(lp);
        line.setBackgroundColor(Color.rgb(238, 238, 238));
        actionContainer.addView(line);
    }

    /**
     * Rows are built in code, and every row holds both the header layout and the channel layout,
     * so a recycled row can show either kind depending on the bound item.
     */
    public class ChannelsAdapter extends ArrayAdapter<MediaBrowserCompat.MediaItem> {

        private DisplayImageOptions options;
        private DisplayImageOptions splashOptions;
        /**
         * Applied only to channel logos, not to the splash header.
         */
        private ImageLoadingListener animateFirstListener = new MainActivity.AnimateFirstDisplayListener();
        /**
         * Created on first request and reused afterwards.
         */
        Filter filter;

        public ChannelsAdapter(Context context) {
            super(context, 0);

            Drawable transparentDrawable = new ColorDrawable(Color.TRANSPARENT);
            // Channel logos show transparent while loading or with no URI, and fall back to the
            // default radio icon on failure. The splash header uses splashOptions, which has no
            // placeholders.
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
            if (filter == null)
                filter = new TitleFilter();
            return filter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A new row takes its initial height from the holder's mainFrame, which starts at
            // elementSize.
            if (convertView == null) {
                convertView = new FrameLayout(activity);
                holder = new ViewHolder();

                FrameLayout.LayoutParams mp = (FrameLayout.LayoutParams) holder.mainFrame.getLayoutParams();
                ((FrameLayout) convertView).addView(holder.mainFrame);

                convertView.setTag(holder);

                AbsListView.LayoutParams cp = new AbsListView.LayoutParams(width, mp.height);
                convertView.setLayoutParams(cp);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // setData resizes mainFrame for the item kind, so the row's params are rebuilt
            // afterwards; otherwise a recycled header row would keep the 417 px header height for
            // a 159 px channel row.
            holder.setData(getItem(position), position);

            FrameLayout.LayoutParams mp = (FrameLayout.LayoutParams) holder.mainFrame.getLayoutParams();
            AbsListView.LayoutParams cp = new AbsListView.LayoutParams(width, mp.height);
            convertView.setLayoutParams(cp);
            return convertView;
        }


        /**
         * Holds the views of one row plus the item it currently shows.
         */
        private class ViewHolder {
            int position = 0;
            MediaBrowserCompat.MediaItem mediaItem;
            FrameLayout mainFrame, categoryImageFrame, channelFrame;
            ImageView categoryIv, channelLogoIv, likeIconIv;
            TextView categoryTv, channelNameTv;
            boolean isLiked = false;


            /**
             * mainFrame stacks the category frame for the header and the channel frame for a
             * channel, and setData chooses which one is visible.
             */
            public ViewHolder() {
                FrameLayout.LayoutParams mfp = new FrameLayout.LayoutParams(width, elementSize);
                mainFrame = new FrameLayout(activity);
                mainFrame.setLayoutParams(mfp);


                FrameLayout.LayoutParams cfp = new FrameLayout.LayoutParams(width, categoryIvHeight);
                categoryImageFrame = new FrameLayout(activity);
                categoryImageFrame.setLayoutParams(cfp);


                FrameLayout.LayoutParams cip = new FrameLayout.LayoutParams(width, categoryIvHeight);
                categoryIv = new ImageView(activity);
                categoryIv.setLayoutParams(cip);
                categoryIv.setScaleType(ImageView.ScaleType.FIT_XY);
                categoryImageFrame.addView(categoryIv);

                // With a height of 1800, the genre title is 126 px tall and starts 215 px from the
                // top of the splash image.
                FrameLayout.LayoutParams ctp = new FrameLayout.LayoutParams(width, (height * 135) / 1920);
                ctp.gravity = Gravity.CENTER_HORIZONTAL;
                ctp.topMargin = (height * 230) / 1920;
                categoryTv = new TextView(activity);
                categoryTv.setGravity(Gravity.CENTER);
                categoryTv.setLayoutParams(ctp);
                categoryTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Utils.getUnitSize(activity) * 5.0f / 8.0f) * 0.95f);
                categoryTv.setTextColor(Color.WHITE);
                categoryTv.setTypeface(Typeface.DEFAULT_BOLD);
                // The genre title is set once, because every header row shows the same genre.
                categoryTv.setText(genreItem.getDescription().getTitle());
                categoryImageFrame.addView(categoryTv);
                mainFrame.addView(categoryImageFrame);


                FrameLayout.LayoutParams cp = new FrameLayout.LayoutParams(width, elementSize);
                channelFrame = new FrameLayout(activity);
                channelFrame.setLayoutParams(cp);


                FrameLayout.LayoutParams clp = new FrameLayout.LayoutParams(logoSize, logoSize);
                clp.leftMargin = (width * 48) / 1080;
                clp.gravity = Gravity.CENTER_VERTICAL;
                channelLogoIv = new ImageView(activity);
                channelLogoIv.setLayoutParams(clp);
                channelFrame.addView(channelLogoIv);

                // The name takes the width left after the logo, the 48/1080 gap and the like icon;
                // at a width of 1080 with an 80 px logo and an actionHeight of 150, that is 1080 -
                // (128 + 150 + 48) = 754 if Utils.getRight reports 128.
                FrameLayout.LayoutParams cnp = new FrameLayout.LayoutParams(width - (Utils.getRight(channelLogoIv) + actionHeight + ((width * 48) / 1080)), logoSize);
                cnp.leftMargin = Utils.getRight(channelLogoIv) + (width * 48) / 1080;
                cnp.gravity = Gravity.CENTER_VERTICAL;
                channelNameTv = new TextView(activity);
                channelNameTv.setSingleLine();
                channelNameTv.setEllipsize(TextUtils.TruncateAt.END);
                channelNameTv.setLayoutParams(cnp);
                channelNameTv.setGravity(Gravity.CENTER_VERTICAL);
                channelNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Utils.getUnitSize(activity) * 5.0f / 8.0f) * 0.52f);
                channelNameTv.setTextColor(Color.BLACK);
                channelFrame.addView(channelNameTv);

                FrameLayout.LayoutParams lip = new FrameLayout.LayoutParams(actionHeight, actionHeight);
                lip.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;

                likeIconIv = new ImageView(activity);
                likeIconIv.setImageResource(R.drawable.like_passive);
                likeIconIv.setLayoutParams(lip);
                likeIconIv.setPadding(actionHeight / 3, actionHeight / 3, actionHeight / 3, actionHeight / 3);
                likeIconIv.setScaleType(ImageView.ScaleType.FIT_XY);
                // Flips the liked state and the icon, then saves it for the item last bound by
                // setData, which is the one this recycled row shows now.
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


                // Row divider inset 20/1080 of the width from the left edge.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width - ((width * 20) / 1080), (height * 2) / 1920);
                lp.gravity = Gravity.BOTTOM;
                lp.leftMargin = (width * 20) / 1080;
                ImageView line = new ImageView(activity);
                line.setLayoutParams(lp);
                line.setBackgroundColor(Color.rgb(238, 238, 238));
                channelFrame.addView(line);

                mainFrame.addView(channelFrame);
            }


            public void setData(MediaBrowserCompat.MediaItem mediaItem, int position) {
                this.position = position;
                this.mediaItem = mediaItem;

                MediaDescriptionCompat descriptionCompat = mediaItem.getDescription();
                // Only an item whose flags equal FLAG_BROWSABLE is drawn as the header; the hidden
                // frame stays laid out, and the row height decides what shows.
                if (mediaItem.getFlags() == MediaBrowserCompat.MediaItem.FLAG_BROWSABLE) {
                    ImageLoader.getInstance().displayImage(splashUrl, categoryIv, ChannelsAdapter.this.splashOptions);
                    categoryImageFrame.setVisibility(View.VISIBLE);
                    channelFrame.setVisibility(View.INVISIBLE);
                    Utils.setViewHeight(mainFrame, categoryIvHeight);
                } else {
                    categoryImageFrame.setVisibility(View.INVISIBLE);
                    channelFrame.setVisibility(View.VISIBLE);
                    Utils.setViewHeight(mainFrame, elementSize);
                    // The liked state is read again on every bind, so a recycled row does not keep
                    // the previous item's heart.
                    isLiked = descriptionCompat.getExtras().getBoolean("liked", false);
                    if (isLiked)
                        likeIconIv.setImageResource(R.drawable.like_active);
                    else
                        likeIconIv.setImageResource(R.drawable.like_passive);

                    channelNameTv.setText(descriptionCompat.getTitle());
                    ImageLoader.getInstance().displayImage(descriptionCompat.getIconUri().toString(), channelLogoIv, ChannelsAdapter.this.options, ChannelsAdapter.this.animateFirstListener);
                }
            }
        }

    }

    /**
     * Matches a case-insensitive substring of the title against the full mediaItems, not the
     * current rows, so a query can be narrowed and then widened again.
     */
    public class TitleFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The query is lowercased once, so titles and query are compared in the same case.
            CharSequence sequence = constraint.toString().toLowerCase();
            FilterResults newFilterResults = new FilterResults();
            try {
                List<MediaBrowserCompat.MediaItem> data = new ArrayList<>();
                if (sequence != null && sequence.length() > 0) {

                    for (int i = 0; i < mediaItems.size(); i++) {
                        MediaBrowserCompat.MediaItem mediaItem = mediaItems.get(i);
                        if (mediaItem.getDescription().getTitle().toString().toLowerCase().contains(sequence))
                            data.add(mediaItem);
                    }
                    newFilterResults.count = data.size();
                    newFilterResults.values = data;
                } else {
                    // An empty query returns the full stored list.
                    newFilterResults.count = mediaItems.size();
                    newFilterResults.values = mediaItems;
                }

            } catch (Exception e) {

            }
            return newFilterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<MediaBrowserCompat.MediaItem> resultData = (ArrayList<MediaBrowserCompat.MediaItem>) results.values;
            adapter.clear();
            // The header is put back only for an empty query, so a filtered list has no header
            // row, and this is why the click handler compares counts.
            if (constraint == null || constraint.length() <= 0)
                adapter.add(genreItem);
            // Matches are added in mediaItems order.
            for (int i = 0; i < resultData.size(); i++)
                adapter.add(resultData.get(i));
            adapter.notifyDataSetChanged();
        }
    }


}
