/*
 * Shows a scrollable list of local radio stations beneath a custom action bar and starts playback
 * of the tapped station. The list loads asynchronously: getRadios asks the activity for the
 * "__LOCAL__" children, and onChildrenLoaded later stores the matching items in mediaItems and
 * refills the adapter. The adapter always puts a browsable splash item first, which is drawn as a
 * banner instead of a station row. The action bar's search field filters the same adapter through
 * TitleFilter. The container view and the created flag survive view recreation, so returning to
 * the fragment reuses the list instead of building it again.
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
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.MediaDescriptionCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import io.radiobox.session.Session;
import io.radiobox.utils.MediaItemHelper;
import io.radiobox.utils.Utils;
import io.radiobox.views.ActionBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LocalRadiosFragment extends Fragment implements IActionBar,PlayListFragment {

	FrameLayout container;
	MainActivity activity;
	boolean created = false;
	/**
	 * Pixel sizes scaled from a 1080x1920 reference layout; height excludes the status bar, and
	 * frameHeight is set in onActivityCreated before render uses it.
	 */
	int statusBarHeight, width, height, tabHeight, actionHeight, frameHeight, elementSize, logoSize, splashHeight;
	ListView listView;
	ChannelsAdapter adapter;
	Session session;
	/**
	 * Last complete set of stations delivered for this fragment's parent id; filtering and the
	 * item click handler both read it, so it must not be replaced by a filtered subset.
	 */
	ArrayList<JSONObject> elements;
	List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
	ImageView searchIcon;
	TextView titleText;
	Typeface mediumfont;
	EditText searchEt;
	MediaBrowserCompat.MediaItem splashItem;
	
	public LocalRadiosFragment(Context context) {
		activity = (MainActivity) context;
		statusBarHeight = Utils.getStatusBarHeight(activity);
		width = Utils.getWidthPixels(activity);
		height = Utils.getHeightPixels(activity) - statusBarHeight;
		tabHeight = (int) Utils.getTabHeight(activity);
		actionHeight = (int) Utils.getActionHeight(activity);
		// With width 720, logoSize becomes 720*120/1080 = 80 and splashHeight becomes 720*445/1080
		// = 296 after integer division; elementSize scales the same way from height.
		elementSize = height * 170 / 1920;
		logoSize = width * 120 / 1080;
		splashHeight = width * 445 / 1080;
		session = Session.getSession(activity);
		elements = new ArrayList<JSONObject>();
		mediumfont = Utils.getMediumFont(activity);

		// Builds the header item with empty text and FLAG_BROWSABLE, which is how the adapter and
		// click handler tell it apart from playable stations.
		MediaDescriptionCompat mediaDescription = new MediaDescriptionCompat.Builder()
				.setDescription("")
				.setMediaId("0")
				.setTitle("")
				.setSubtitle("")
				.setExtras(new Bundle())
				.setIconUri(
						Uri.parse("android.resource://"
								+ context.getPackageName() + "/drawable/"
								 + "mix_splash"))
				.setMediaUri(Uri
						.parse(""))
				.build();
		splashItem = new MediaBrowserCompat.MediaItem(
				mediaDescription, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
	}

	/**
	 * Only rebinds the visible rows, so the splash row reloads its image through setData.
	 */
	public void changeSplashBitmap(){
		adapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		Utils.hideKeyboard(activity);
		// The container is created once and kept across view recreations so the list and its
		// adapter survive navigation.
		if (!created)
			container = new FrameLayout(getActivity());
		FrameLayout fRoot = new FrameLayout(getActivity());
		// A view can have only one parent, so the kept container is detached from the previous
		// root before being added to the new one.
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
		// The list area is what remains after the action bar, tab bar and, when shown, the play
		// bar.
		if (activity.getPlayBar().isVisible())
			frameHeight = height - (actionHeight + tabHeight + Utils.getPlayBarHeight(activity));
		else
			frameHeight = height - (actionHeight + tabHeight);
		// On return, resize to the current frame height and rebuild the list from the cached
		// stations after refreshing their favorite flags, without reloading.
		if (created){
			Utils.setViewHeight(container, frameHeight);
			Utils.setViewHeight(listView, frameHeight);
			MediaItemHelper.updateMediaItemsForFavorite(mediaItems, activity);
			adapter.clear();
			adapter.add(splashItem);
			adapter.addAll(mediaItems);
			adapter.notifyDataSetChanged();
		}
		else
		{
			render();
			created = true;
		}
	}

	public void render() {
		FrameLayout.LayoutParams cp = new FrameLayout.LayoutParams(width,
				frameHeight);
		cp.topMargin = actionHeight;
		container.setLayoutParams(cp);

		FrameLayout.LayoutParams lvp = new FrameLayout.LayoutParams(width, frameHeight);
		listView = new ListView(activity);
		listView.setLayoutParams(lvp);
		listView.setDividerHeight(0);
		adapter = new ChannelsAdapter(activity);
		adapter.add(splashItem);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				// The splash row is browsable, so tapping it does nothing.
				if(adapter.getItem(position).getFlags() == MediaItem.FLAG_PLAYABLE){
					// A filtered list is shown: play from the adapter's current items
					if(adapter.getCount() - 1 != mediaItems.size()) {
						List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<MediaBrowserCompat.MediaItem>();
						for (int i = 0; i < adapter.getCount(); i++)
							mediaItems.add(adapter.getItem(i));
						activity.playRadio(mediaItems, position);

					}else
						activity.playRadio(mediaItems, position - 1);
					// Playback shows the play bar, so both views shrink to leave room for it.
					Utils.setViewHeight(listView, height - (actionHeight + tabHeight + Utils.getPlayBarHeight(activity)));
					Utils.setViewHeight(container, height - (actionHeight + tabHeight + Utils.getPlayBarHeight(activity)));
				}
			}
		});
		container.addView(listView);
		// Runs the load request later on the UI thread, after render has finished attaching the
		// list.
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				getRadios();
			}
		});
	}

	/**
	 * Starts the load; the children arrive through onChildrenLoaded, which also hides the loading
	 * indicator.
	 */
	public void getRadios(){
		activity.showLoadingActivity();
		activity.addMediaItemToStack("__LOCAL__");
	}
	
	@Override
	public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children){
		activity.dismisLoadingActivity();
		// Ignores results for other parents; the splash row is always re-added first so positions
		// stay shifted by one.
		if (parentId.startsWith("__LOCAL__")) {
			adapter.clear();
			adapter.add(splashItem);
			if (children != null) {
				List<MediaBrowserCompat.MediaItem> mediaItemList = new ArrayList<MediaBrowserCompat.MediaItem>();
				for (MediaBrowserCompat.MediaItem mediaItem : children) {
					// Keeps only children whose "parentId" extra equals parentId exactly; a null
					// children list leaves mediaItems unchanged and shows just the splash.
					if (parentId.equals(mediaItem.getDescription().getExtras().getString("parentId")))
						mediaItemList.add(mediaItem);
				}
				mediaItems = mediaItemList;
				adapter.addAll(mediaItemList);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void renderActionBar(ActionBar actionBar) {
		// The action bar is cleared and rebuilt on each call, so earlier views, including an open
		// search frame, are discarded.
		final FrameLayout actionContainer = actionBar;
		actionContainer.removeAllViews();
		actionContainer.setBackgroundColor(Color.WHITE);

		FrameLayout.LayoutParams bip = new FrameLayout.LayoutParams(
				actionHeight, actionHeight);
		bip.gravity = Gravity.CENTER_VERTICAL;

		ImageView backIcon = new ImageView(activity);
		backIcon.setLayoutParams(bip);
		backIcon.setImageResource(R.drawable.back_icon);
		backIcon.setPadding(actionHeight / 3, actionHeight / 3,
				actionHeight / 3, actionHeight / 3);
		backIcon.setScaleType(ScaleType.FIT_XY);
		backIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});
		actionContainer.addView(backIcon);

		FrameLayout.LayoutParams tp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		tp.gravity = Gravity.CENTER_VERTICAL;
		tp.leftMargin = Utils.getRight(backIcon);
		titleText = new TextView(activity);
		titleText.setLayoutParams(tp);
		titleText.setText(this.getResources().getString(R.string.LOCAL_RADIO));
		titleText.setTypeface(mediumfont);
		titleText.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				Utils.getUnitSize(activity) * 6.0f / 8 * 0.53f);
		titleText.setTextColor(Color.BLACK);
		actionContainer.addView(titleText);

		FrameLayout.LayoutParams sip = new FrameLayout.LayoutParams(
				actionHeight, actionHeight);
		sip.gravity = Gravity.RIGHT;

		searchIcon = new ImageView(activity);
		searchIcon.setLayoutParams(sip);
		searchIcon.setImageResource(R.drawable.search_icon);
		searchIcon.setPadding(actionHeight / 3, actionHeight / 3,
				actionHeight / 3, actionHeight / 3);
		searchIcon.setScaleType(ScaleType.FIT_XY);
		searchIcon.setOnClickListener(new OnClickListener(){
			@Override
			@RequiresApi(api = Build.VERSION_CODES.KITKAT)
			public void onClick(View v){
				// Opening search lays a full-width white frame over the action bar; it stays until
				// its back button closes it.
				FrameLayout.LayoutParams sfp = new FrameLayout.LayoutParams(
						width, actionHeight);
				sfp.gravity = Gravity.CENTER;
				final FrameLayout searchFrame = new FrameLayout(activity);
				searchFrame.setLayoutParams(sfp);
				searchFrame.setBackgroundColor(Color.WHITE);

				FrameLayout.LayoutParams bip = new FrameLayout.LayoutParams(actionHeight,actionHeight);
				bip.gravity = Gravity.CENTER_VERTICAL;
				ImageButton backIcon = new ImageButton(activity);
				backIcon.setImageResource(R.drawable.search_back);
				backIcon.setLayoutParams(bip);
				backIcon.setPadding(actionHeight / 3,actionHeight / 3, actionHeight / 3, actionHeight / 3);
				backIcon.setScaleType(ScaleType.FIT_XY);
				backIcon.setBackgroundColor(Color.WHITE);
				backIcon.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v){
						// Back first clears any query, which triggers the watcher and restores the
						// full list; only a second press on an empty field closes the search frame
						// and hides the keyboard.
						if(searchEt.getText().toString().length() == 0) {
							actionContainer.removeView(searchFrame);
							Utils.hideKeyboard(activity);
						}
						else
							searchEt.setText("");
					}

				});
				searchFrame.addView(backIcon);

				FrameLayout.LayoutParams etp = new FrameLayout.LayoutParams(width - (actionHeight * 2), actionHeight);
				etp.gravity = Gravity.CENTER_VERTICAL;
				etp.leftMargin = Utils.getRight(backIcon);

				searchEt = new EditText(activity);
				searchEt.setLayoutParams(etp);
				searchEt.setHint(getResources().getString(R.string.SEARCH));
				searchEt.setTextSize(
						TypedValue.COMPLEX_UNIT_PX,
						Utils.getUnitSize(activity) * 6.0f / 8 * 0.48f);
				searchEt.setTextColor(Color.GRAY);
				searchEt.addTextChangedListener(new TextWatcher(){
					@Override
					public void beforeTextChanged(CharSequence s, int start,
						  int count, int after){}
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count){
						// Every edit re-runs TitleFilter on the adapter, so results follow the
						// text as it is typed.
						adapter.getFilter().filter(s);
					}
					@Override
					public void afterTextChanged(Editable s){}
				});
				searchFrame.addView(searchEt);

				FrameLayout.LayoutParams mp = new FrameLayout.LayoutParams(actionHeight, actionHeight);
				mp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
				ImageButton microphoneIcon = new ImageButton(activity);
				microphoneIcon.setImageResource(R.drawable.microphone_icon);
				microphoneIcon.setLayoutParams(mp);
				microphoneIcon.setPadding(actionHeight / 4,actionHeight / 4, actionHeight / 4, actionHeight / 4);
				microphoneIcon.setScaleType(ScaleType.FIT_XY);
				microphoneIcon.setBackgroundColor(Color.WHITE);
				microphoneIcon.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v){
						// The activity receives the field itself, so spoken text can be put into
						// it and filtered like typed input.
						activity.startVoiceInput(searchEt);
					}

				});
				searchFrame.addView(microphoneIcon);
				actionContainer.addView(searchFrame);
			}
		});
		actionContainer.addView(searchIcon);

		// A thin grey rule along the bottom edge; with height 1920 it is 5 pixels tall.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height * 5 / 1920);
		lp.gravity = Gravity.BOTTOM;
		ImageView line = new ImageView(activity);
		line.setLayoutParams(lp);
		line.setBackgroundColor(Color.rgb(238, 238, 238));
		actionContainer.addView(line);
	}
	/**
	 * Binds both the splash item and station items to reusable rows; which layout a row shows
	 * depends on the item's flags.
	 */
	public class ChannelsAdapter extends ArrayAdapter<MediaBrowserCompat.MediaItem> {
		private DisplayImageOptions options;
		private DisplayImageOptions splashOptions;
		/**
		 * The listener comes from the activity and is passed only with station logo loads.
		 */
		private ImageLoadingListener animateFirstListener = new MainActivity.AnimateFirstDisplayListener();
		Filter filter;

		public ChannelsAdapter(Context context){
			super(context, 0);
			Drawable transparent = new ColorDrawable(Color.TRANSPARENT);
			// Logos are transparent while loading or when the URI is empty, and show the default
			// radio icon on failure. splashOptions sets no placeholders.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(transparent)
					.showImageForEmptyUri(transparent)
					.showImageOnFail(R.drawable.default_radio_icon).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true).build();
			splashOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
		}
		/**
		 * Replaces ArrayAdapter's own filter with TitleFilter, created lazily and reused for every
		 * query.
		 */
		@Override
		public Filter getFilter(){
			if (filter == null)
				filter = new TitleFilter();
			return filter;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent){
			ViewHolder holder;
			if (convertView == null) {
				convertView = new FrameLayout(activity);
				holder = new ViewHolder();

				// This value is taken before setData changes the row height, so the layout params
				// are set again after binding below.
				FrameLayout.LayoutParams mp = (FrameLayout.LayoutParams) holder.mainFrame.getLayoutParams();
				((FrameLayout) convertView).addView(holder.mainFrame);
				convertView.setTag(holder);
				AbsListView.LayoutParams cp = new AbsListView.LayoutParams(width,
						mp.height);
				convertView.setLayoutParams(cp);
			} else
				holder = (ViewHolder) convertView.getTag();
			// setData switches mainFrame between splashHeight and elementSize, so a recycled row
			// must get new list layout params each time or it keeps its previous height.
			holder.setData(getItem(position));
			FrameLayout.LayoutParams mp = (FrameLayout.LayoutParams) holder.mainFrame.getLayoutParams();
			AbsListView.LayoutParams cp = new AbsListView.LayoutParams(width,
					mp.height);
			convertView.setLayoutParams(cp);
			return convertView;
		}

		/**
		 * Each row builds both a splash frame and a station frame up front; setData toggles their
		 * visibility instead of rebuilding views.
		 */
		private class ViewHolder {
			FrameLayout channelFrame, splashFrame, mainFrame;
			ImageView channelLogoIv, likeIconIv, splashIv;
			TextView channelNameTv, splashTv;
			boolean isLiked = false;
			MediaBrowserCompat.MediaItem mediaItem;

			public ViewHolder() {
				FrameLayout.LayoutParams mfp = new FrameLayout.LayoutParams(
						width, elementSize);
				mainFrame = new FrameLayout(activity);
				mainFrame.setLayoutParams(mfp);

				FrameLayout.LayoutParams cfp = new FrameLayout.LayoutParams(
						width, splashHeight);
				splashFrame = new FrameLayout(activity);
				splashFrame.setLayoutParams(cfp);

				FrameLayout.LayoutParams cip = new FrameLayout.LayoutParams(
						width, splashHeight);
				splashIv = new ImageView(activity);
				splashIv.setLayoutParams(cip);
				splashIv.setScaleType(ScaleType.FIT_XY);
				splashFrame.addView(splashIv);

				FrameLayout.LayoutParams ctp = new FrameLayout.LayoutParams(
						width, height * 135 / 1920);
				ctp.gravity = Gravity.CENTER_HORIZONTAL;
				ctp.topMargin = height * 230 / 1920;
				splashTv = new TextView(activity);
				splashTv.setGravity(Gravity.CENTER);
				splashTv.setLayoutParams(ctp);
				splashTv.setTextSize(
						TypedValue.COMPLEX_UNIT_PX,
						Utils.getUnitSize(activity) * 5.0f / 8 * 0.95f);
				splashTv.setTextColor(Color.WHITE);
				splashTv.setTypeface(Typeface.DEFAULT_BOLD);
				splashTv.setText(getResources().getString(R.string.LOCAL_RADIO));
				
				splashFrame.addView(splashTv);
				
				mainFrame.addView(splashFrame);

				FrameLayout.LayoutParams cp = new FrameLayout.LayoutParams(width,
						elementSize);
				channelFrame = new FrameLayout(activity);
				channelFrame.setLayoutParams(cp);

				FrameLayout.LayoutParams clp = new FrameLayout.LayoutParams(logoSize,logoSize);
				clp.leftMargin = width * 48 / 1080;
				clp.gravity = Gravity.CENTER_VERTICAL;
				channelLogoIv = new ImageView(activity);
				channelLogoIv.setLayoutParams(clp);
				channelFrame.addView(channelLogoIv);

				// The name fills the space between the logo and the like icon, which is
				// actionHeight wide at the right edge.
				FrameLayout.LayoutParams cnp = new FrameLayout.LayoutParams(width - (Utils.getRight(channelLogoIv) + actionHeight + width * 48 / 1080), logoSize);
				cnp.leftMargin = Utils.getRight(channelLogoIv) + width * 48 / 1080;
				cnp.gravity = Gravity.CENTER_VERTICAL;
				channelNameTv = new TextView(activity);
				channelNameTv.setSingleLine();
				channelNameTv.setEllipsize(TextUtils.TruncateAt.END);
				channelNameTv.setLayoutParams(cnp);
				channelNameTv.setGravity(Gravity.CENTER_VERTICAL);
				channelNameTv.setTextSize(
						TypedValue.COMPLEX_UNIT_PX,
						Utils.getUnitSize(activity) * 5.0f / 8 * 0.52f);
				channelNameTv.setTextColor(Color.BLACK);
				
				channelFrame.addView(channelNameTv);

				FrameLayout.LayoutParams lip = new FrameLayout.LayoutParams(
						actionHeight,
						actionHeight);
				lip.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
				likeIconIv = new ImageView(activity);
				likeIconIv.setImageResource(R.drawable.like_passive);
				likeIconIv.setLayoutParams(lip);
				likeIconIv.setPadding(actionHeight / 3, actionHeight / 3, actionHeight / 3, actionHeight / 3);
				likeIconIv.setScaleType(ScaleType.FIT_XY);
				// Toggles the icon and saves the new favorite state for this row's current item;
				// isLiked is reloaded from the item's extras on every bind.
				likeIconIv.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if (isLiked) {
							likeIconIv.setImageResource(R.drawable.like_passive);
							MediaItemHelper.updateFavoriteFieldAndSession(mediaItem, false, activity);
							isLiked = false;
						} else {
							likeIconIv.setImageResource(R.drawable.like_active);
							MediaItemHelper.updateFavoriteFieldAndSession(mediaItem, true, activity);
							isLiked = true;
						}
					}
				});
				channelFrame.addView(likeIconIv);

				// The separator starts after the logo and its two 48-unit margins and stops before
				// the like icon.
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width - (logoSize + (width * 96 / 1080) + actionHeight), height * 5 / 1920);
				lp.gravity = Gravity.BOTTOM;
				lp.leftMargin = logoSize + (width * 96 / 1080);

				ImageView line = new ImageView(activity);
				line.setLayoutParams(lp);
				line.setBackgroundColor(Color.rgb(238, 238, 238));
				channelFrame.addView(line);
				mainFrame.addView(channelFrame);
			}

			public void setData(MediaBrowserCompat.MediaItem mediaItem) {
				this.mediaItem = mediaItem;
				MediaDescriptionCompat descriptionCompat = mediaItem.getDescription();
				// Flags are compared for equality, so only an item whose flags are exactly
				// FLAG_BROWSABLE is drawn as the splash.
				if (mediaItem.getFlags() == MediaItem.FLAG_BROWSABLE) {
					// Loads a fixed image URI into the banner, using the options without
					// placeholders.
					ImageLoader.getInstance().displayImage("drawable://2131165385", splashIv, splashOptions);
					splashFrame.setVisibility(View.VISIBLE);
					// INVISIBLE rather than GONE, so the hidden frame still takes part in layout
					// within mainFrame.
					channelFrame.setVisibility(View.INVISIBLE);
					Utils.setViewHeight(mainFrame, splashHeight);
				}else {
					splashFrame.setVisibility(View.INVISIBLE);
					channelFrame.setVisibility(View.VISIBLE);
					Utils.setViewHeight(mainFrame, elementSize);
					// A missing "liked" extra counts as not liked.
					isLiked = descriptionCompat.getExtras().getBoolean("liked", false);
					if (isLiked)
						likeIconIv.setImageResource(R.drawable.like_active);
					else
						likeIconIv.setImageResource(R.drawable.like_passive);
					channelNameTv.setText(descriptionCompat.getTitle());
					// Empty or loading logos stay transparent and failed loads show the default
					// radio icon, as set in the options.
					ImageLoader.getInstance().displayImage(descriptionCompat.getIconUri().toString(), channelLogoIv, options, animateFirstListener);
				}
			}
		}
	}
	
	/**
	 * Matches station titles against the query by lowercase substring, always searching the full
	 * mediaItems list, never the adapter's current rows.
	 */
	public class TitleFilter extends Filter{
		@Override
        protected FilterResults performFiltering(CharSequence constraint){
			// Both the query and the titles are lowercased, so "jazz" matches "Smooth JAZZ FM".
			constraint = constraint.toString().toLowerCase();
            FilterResults newFilterResults = new FilterResults();
            try{
                List<MediaBrowserCompat.MediaItem> data = new ArrayList<MediaBrowserCompat.MediaItem>();
				if(constraint != null && constraint.length() > 0){
					for (int i = 0; i < mediaItems.size(); i++){
						MediaBrowserCompat.MediaItem mediaItem = mediaItems.get(i);
						if(mediaItem.getDescription().getTitle().toString().toLowerCase().contains(constraint))
							data.add(mediaItem);
					}
					newFilterResults.count = data.size();
					newFilterResults.values = data;
				}else{
					newFilterResults.count = mediaItems.size();
					newFilterResults.values = mediaItems;
				}
            } catch (Exception e){}
            return newFilterResults;
		}
		@Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread after performFiltering, which Filter executes in the
            // background.
            ArrayList<MediaBrowserCompat.MediaItem> resultData = (ArrayList<MediaBrowserCompat.MediaItem>) results.values;
            adapter.clear();
			// The splash row is restored only for an empty query, so filtered rows start at
			// position 0, which the item click handler relies on.
			if(constraint == null || constraint.length() <=0)
				adapter.add(splashItem);
			for(int i = 0;i<resultData.size();i++)
				adapter.add(resultData.get(i));
            adapter.notifyDataSetChanged();
        }
    }
}
