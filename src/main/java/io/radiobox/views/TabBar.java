/*
 * Builds the app's bottom tab navigation on a FragmentTabHost. It puts a sliding-up panel over the
 * screen; the panel's main area holds the action bar and the tab content, and the panel itself is
 * the play bar. The tab strip sits at the bottom with four tabs: category, favorite, search and
 * browse, each backed by a root fragment class. As the panel slides, the play bar is told the
 * offset and the tab strip is pushed down off the screen. Changing tabs repaints the icon and text
 * colors, and selecting the tab that is already shown first clears that tab's fragment stack.
 */
package io.radiobox.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import io.radiobox.R;
import io.radiobox.activity.MainActivity;
import io.radiobox.fragment.root.BrowseRootFragment;
import io.radiobox.fragment.root.CategoryRootFragment;
import io.radiobox.fragment.root.FavoriteRootFragment;
import io.radiobox.fragment.root.SearchRootFragment;
import io.radiobox.fragment.root.TabFragment;
import io.radiobox.utils.Constants;
import io.radiobox.utils.Utils;

public class TabBar extends FragmentTabHost {
    MainActivity activity;
    int currentAction = 0;
    int width;
    int height;
    int textSize;
    int textTopMargin;
    int iconTopMargin;
    int imageSize;
    int elementWitdh;
    int tabHeight;

    ActionBar actionBar;
    TabWidget tabBar;
    PlayBar playBar;
    Typeface font;

    ImageView categoriesImage;
    ImageView myFavariesImage;
    ImageView searchImage;
    ImageView browseImage;

    TextView categoriesText;
    TextView myFavoriesText;
    TextView searchText;
    TextView browseText;

    FrameLayout categoriesFrame;
    FrameLayout myFavoriesFrame;
    FrameLayout searchFrame;
    FrameLayout browseFrame;
    /**
     * Layout params for the four tab frames, kept as fields so each frame can be sized to a
     * quarter of the width.
     */
    FrameLayout.LayoutParams cfp, mffp, rfp, bfp, rp;
    FragmentManager fragmentManager;
    SlidingUpPanelLayout slidingUpPanelLayout;

    /**
     * Every size is derived before render, because render reads these fields when it builds the
     * views.
     */
    public TabBar(Context context, FragmentManager fragmentManager) {
        super(context);
        activity = (MainActivity) context;
        this.fragmentManager = fragmentManager;

        width = Utils.getWidthPixels(activity);
        height = Utils.getHeightPixels(activity);
        tabHeight = (int) Utils.getTabHeight(activity);

        // Four tabs share the width equally; at 1080 px each is 270 px.
        elementWitdh = width / 4;
        // These ratios are designed for a 1080 px width. At 720 px they give an image size of 46,
        // a text height of 36, an icon top margin of 29 and a text top margin of 76, after integer
        // division.
        imageSize = width * 70 / 1080;
        textSize = width * 54 / 1080;
        iconTopMargin = width * 44 / 1080;
        textTopMargin = width * 115 / 1080;
        render();
    }

    private void render() {
        FrameLayout.LayoutParams cp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(cp);
        // FragmentTabHost and TabHost find their parts by these framework ids: tabhost here, then
        // tabcontent and tabs below.
        setId(android.R.id.tabhost);
        setBackgroundColor(Color.WHITE);

        slidingUpPanelLayout = new SlidingUpPanelLayout(activity);
        slidingUpPanelLayout.setLayoutParams(cp);
        slidingUpPanelLayout.setGravity(Gravity.BOTTOM);
        // The collapsed panel reserves room for both the tab strip and the play bar, so the play
        // bar shows just above the tabs.
        slidingUpPanelLayout.setPanelHeight(tabHeight + Utils.getPlayBarHeight(activity));
        slidingUpPanelLayout.setShadowHeight(width * 5 / 1080);
        slidingUpPanelLayout.setClickable(false);
      /*
      * sliding panel is sliding
      * */
        slidingUpPanelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            // The offset runs from 0 when collapsed to 1 when expanded. With tabHeight 150 and an
            // offset of 0.5, the tab strip's bottom margin becomes -75, so it slides half its
            // height off the screen and is fully hidden at 1.
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                playBar.onSliding(slideOffset);
                Utils.setViewBottomMargin(tabBar, -(int) (tabHeight * slideOffset));
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // Passes the new state on so the play bar can switch between its collapsed and
                // expanded looks.
                playBar.onPanelStateChanged(newState);
            }
        });
        /*
        * actionBar and tab content
        * */
        actionBar = new ActionBar(activity);
         /*play bar*/
        playBar = new PlayBar(activity);
        /*tab content*/
        FrameLayout.LayoutParams cp1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        FrameLayout tabContent = new FrameLayout(activity);
        tabContent.setLayoutParams(cp1);
        tabContent.setId(android.R.id.tabcontent);
        tabContent.setBackgroundColor(Color.WHITE);
        // The action bar lives inside the tab content, so it is covered by the panel together with
        // the fragments.
        tabContent.addView(actionBar);
        /*
        * tab bar
        * */
        FrameLayout.LayoutParams cp2 = new FrameLayout.LayoutParams(width, tabHeight);
        // Pinned to the bottom of the host and added after the panel, so it is drawn over the
        // panel's lower edge.
        cp2.gravity = Gravity.BOTTOM;
        tabBar = new TabWidget(activity);
        tabBar.setLayoutParams(cp2);
        tabBar.setId(android.R.id.tabs);
        tabBar.setBackgroundColor(Color.rgb(238, 238, 238));
        tabBar.setPadding(0, width * 4 / 1080, 0, 0);
        tabBar.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);

        FrameLayout.LayoutParams line = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        line.gravity = Gravity.BOTTOM;

        // The first child is the panel's main content and the second is the sliding panel, so this
        // order decides which view slides.
        slidingUpPanelLayout.addView(tabContent);
        slidingUpPanelLayout.addView(playBar);
        addView(slidingUpPanelLayout);
        addView(tabBar);
        // Called after the views with the tabs and tabcontent ids are attached, so the host uses
        // them instead of creating its own.
        setup(activity, fragmentManager, android.R.id.tabcontent);

        /*rendering categories tab*/
        cfp = new FrameLayout.LayoutParams(elementWitdh, tabHeight);
        categoriesFrame = new FrameLayout(activity);
        categoriesFrame.setLayoutParams(cfp);
        categoriesFrame.setBackgroundColor(Color.WHITE);
        /*category image view*/
        FrameLayout.LayoutParams cip = new FrameLayout.LayoutParams(imageSize, imageSize);
        cip.topMargin = iconTopMargin;
        cip.gravity = Gravity.CENTER_HORIZONTAL;
        categoriesImage = new ImageView(activity);
        categoriesImage.setLayoutParams(cip);
        categoriesFrame.addView(categoriesImage);
        /*category text view*/
        FrameLayout.LayoutParams rctp = new FrameLayout.LayoutParams(elementWitdh, textSize);
        rctp.topMargin = textTopMargin;
        rctp.gravity = Gravity.CENTER_HORIZONTAL;
        categoriesText = new TextView(activity);
        categoriesText.setGravity(Gravity.CENTER_HORIZONTAL);
        categoriesText.setLayoutParams(rctp);
        categoriesText.setText(getResources().getString(R.string.CATEGORIES));
        categoriesText.setPadding(0, 0, 0, 0);
        // The same font scale is used on all four labels, so they match in size.
        categoriesText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getUnitSize(activity) * 4 / 8 * 0.465f);
        categoriesText.setTypeface(font, Typeface.BOLD);
        categoriesFrame.addView(categoriesText);
        /*myFavorite*/
        mffp = new FrameLayout.LayoutParams(elementWitdh, tabHeight);
        myFavoriesFrame = new FrameLayout(activity);
        myFavoriesFrame.setLayoutParams(mffp);
        myFavoriesFrame.setBackgroundColor(Color.WHITE);
        /*myFavoriteimage*/
        FrameLayout.LayoutParams mfip = new FrameLayout.LayoutParams(imageSize, imageSize);
        mfip.topMargin = iconTopMargin;
        mfip.gravity = Gravity.CENTER_HORIZONTAL;
        myFavariesImage = new ImageView(activity);
        myFavariesImage.setLayoutParams(mfip);
        myFavoriesFrame.addView(myFavariesImage);
        /*myfavoriteText*/
        FrameLayout.LayoutParams mftp = new FrameLayout.LayoutParams(elementWitdh, textSize);
        mftp.topMargin = textTopMargin;
        mftp.gravity = Gravity.CENTER_HORIZONTAL;
        myFavoriesText = new TextView(activity);
        myFavoriesText.setGravity(Gravity.CENTER_HORIZONTAL);
        myFavoriesText.setLayoutParams(mftp);
        myFavoriesText.setText(getResources().getString(R.string.FAVORITES));
        myFavoriesText.setPadding(0, 0, 0, 0);
        myFavoriesText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getUnitSize(activity) * 4 / 8 * 0.465f);
        myFavoriesText.setTypeface(font, Typeface.BOLD);
        myFavoriesFrame.addView(myFavoriesText);
        /*rendering search tab*/
        rfp = new FrameLayout.LayoutParams(elementWitdh, tabHeight);
        searchFrame = new FrameLayout(activity);
        searchFrame.setLayoutParams(rfp);
        searchFrame.setBackgroundColor(Color.WHITE);
        FrameLayout.LayoutParams sip = new FrameLayout.LayoutParams(imageSize, imageSize);
        sip.topMargin = iconTopMargin;
        sip.gravity = Gravity.CENTER_HORIZONTAL;
        searchImage = new ImageView(activity);
        searchImage.setLayoutParams(sip);
        searchFrame.addView(searchImage);

        FrameLayout.LayoutParams rtp = new FrameLayout.LayoutParams(elementWitdh, textSize);
        rtp.topMargin = textTopMargin;
        rtp.gravity = Gravity.CENTER_HORIZONTAL;
        searchText = new TextView(activity);
        searchText.setGravity(Gravity.CENTER_HORIZONTAL);
        searchText.setLayoutParams(rtp);
        searchText.setText(getResources().getString(R.string.SEARCH));
        searchText.setPadding(0, 0, 0, 0);
        searchText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getUnitSize(activity) * 4 / 8 * 0.465f);
        searchText.setTypeface(font, Typeface.BOLD);
        searchFrame.addView(searchText);

        /*rendering browse tab*/
        bfp = new FrameLayout.LayoutParams(elementWitdh, tabHeight);
        browseFrame = new FrameLayout(activity);
        browseFrame.setLayoutParams(bfp);
        browseFrame.setBackgroundColor(Color.WHITE);

        FrameLayout.LayoutParams bip = new FrameLayout.LayoutParams(imageSize, imageSize);
        bip.topMargin = iconTopMargin;
        bip.gravity = Gravity.CENTER_HORIZONTAL;
        browseImage = new ImageView(activity);
        browseImage.setLayoutParams(bip);
        browseFrame.addView(browseImage);

        // This label is a third of the width rather than a quarter. It is centred, so it spreads
        // past the 270 px frame at 1080 px.
        FrameLayout.LayoutParams btp = new FrameLayout.LayoutParams(width * 360 / 1080, textSize);
        btp.topMargin = textTopMargin;
        btp.gravity = Gravity.CENTER_HORIZONTAL;
        browseText = new TextView(activity);
        browseText.setGravity(Gravity.CENTER_HORIZONTAL);
        browseText.setLayoutParams(btp);
        browseText.setText(getResources().getString(R.string.BROWSE));
        browseText.setPadding(0, 0, 0, 0);
        browseText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getUnitSize(activity) * 4 / 8 * 0.465f);
        browseText.setTypeface(font, Typeface.BOLD);
        browseFrame.addView(browseText);
        // All four frames are fully built before the first tab is added. Adding the first tab
        // makes TabHost call setCurrentTab(0), which reaches tabBarRender and touches every image
        // view. getCurrentTab is still -1 then, so no stack is cleared.
        addTab(newTabSpec("category").setIndicator(categoriesFrame), CategoryRootFragment.class, null);
        addTab(newTabSpec("favorite").setIndicator(myFavoriesFrame), FavoriteRootFragment.class, null);
        addTab(newTabSpec("search").setIndicator(searchFrame), SearchRootFragment.class, null);
        addTab(newTabSpec("browse").setIndicator(browseFrame), BrowseRootFragment.class, null);
    }

    /**
     * Only the category and search root fragments are told about a country change. A tab whose
     * fragment has not been created yet has no tag entry and is skipped.
     */
    public void onCountryChanged() {
        if (fragmentManager.findFragmentByTag("category") != null) {
            ((CategoryRootFragment) fragmentManager.findFragmentByTag("category")).onCountryChange();
        }
        if (fragmentManager.findFragmentByTag("search") != null) {
            ((SearchRootFragment) fragmentManager.findFragmentByTag("search")).onCountryChange();
        }


    }


    public ActionBar getActionBar() {
        return actionBar;
    }

    public PlayBar getPlayBar() {
        return playBar;
    }


    /**
     * INVISIBLE keeps the strip's space in the layout.
     */
    public void visibleTabBar(boolean isVisible) {
        if (isVisible)
            tabBar.setVisibility(View.VISIBLE);
        else
            tabBar.setVisibility(View.INVISIBLE);
    }

    /**
     * The panel shows only when asked to and when the play bar reports itself active. Otherwise a
     * height and shadow of 0 hide the panel and its shadow completely.
     */
    public void setPlayBarVisiblity(boolean visiblity) {
        if (visiblity && playBar.isActive) {
            slidingUpPanelLayout.setPanelHeight(tabHeight + Utils.getPlayBarHeight(activity));
            slidingUpPanelLayout.setShadowHeight(width * 5 / 1080);

        } else {
            slidingUpPanelLayout.setPanelHeight(0);
            slidingUpPanelLayout.setShadowHeight(0);
        }

    }

    public void setPanelState(SlidingUpPanelLayout.PanelState panelState) {
        slidingUpPanelLayout.setPanelState(panelState);
    }


    @Override
    public void onTabChanged(String tabId) {
        super.onTabChanged(tabId);
    }

    /**
     * A tap on the tab already shown clears that tab's fragment stack, so the tab returns to its
     * root. The colors are repainted after every switch.
     */
    @Override
    public void setCurrentTab(int index) {
        if (this.getCurrentTab() == index)
           clearStackFragmentByTab();
        super.setCurrentTab(index);
        tabBarRender(index);
    }
    /**
     * Finds the root fragment tagged Constants.TABS at the current index, and does nothing if it
     * does not exist yet.
     */
    public void clearStackFragmentByTab(){
        if (fragmentManager.findFragmentByTag(Constants.TABS[getCurrentTab()]) != null){
            ((TabFragment)fragmentManager.findFragmentByTag(Constants.TABS[getCurrentTab()])).clearStackFragment();
        }
    }


    /**
     * Every tab is first reset to passive, and only the chosen index is then marked active.
     * Indices 0 to 3 follow the order in which the tabs were added; any other value leaves all
     * four passive but is still stored in currentAction.
     */
    public void tabBarRender(int action) {
        setImage();
        currentAction = action;
        if (action == 0) {
            categoriesImage.setBackgroundResource(R.drawable.categories_active);
            categoriesText.setTextColor(Color.rgb(69, 90, 100));
        } else if (action == 1) {
            myFavariesImage.setBackgroundResource(R.drawable.favorites_active);
            myFavoriesText.setTextColor(Color.rgb(69, 90, 100));
        } else if (action == 2) {
            searchImage.setBackgroundResource(R.drawable.search_active);
            searchText.setTextColor(Color.rgb(69, 90, 100));
        } else if (action == 3) {
            browseImage.setBackgroundResource(R.drawable.browse_active);
            browseText.setTextColor(Color.rgb(69, 90, 100));
        }
    }

    /**
     * Sets every tab to its passive drawable and a light grey-blue text color; tabBarRender then
     * colors the active tab in a darker shade.
     */
    public void setImage() {
        categoriesImage.setBackgroundResource(R.drawable.categories_passive);
        categoriesText.setTextColor(Color.rgb(144, 164, 174));
        myFavariesImage.setBackgroundResource(R.drawable.favorites_passive);
        myFavoriesText.setTextColor(Color.rgb(144, 164, 174));
        searchImage.setBackgroundResource(R.drawable.search_passive);
        searchText.setTextColor(Color.rgb(144, 164, 174));
        browseImage.setBackgroundResource(R.drawable.browse_passive);
        browseText.setTextColor(Color.rgb(144, 164, 174));
    }

}
