package io.radiobox.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import io.radiobox.R;
import io.radiobox.fragment.OnBoardingFragment;
import io.radiobox.session.Session;

/**
 * First-start introduction: three OnBoardingFragment pages in a pager. Skip or start marks the
 * introduction as learned and opens MainActivity.
 */
public class OnBoardingActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages are built here with this activity, so the framework is not handed the saved
        // ones to re-create.
        super.onCreate(null);
        final Fragment[] pages = {
                new OnBoardingFragment(this, Color.rgb(69, 90, 100), "Keşfet",
                        getResources().getString(R.string.FIND_YOUR_FAVORITE_STYLES_AND_RADIO_CHANNELS), 1),
                new OnBoardingFragment(this, Color.rgb(69, 90, 100), "Beğen",
                        "Beğendiğin radyolar ve dinlediğin şarkılar her zaman elinin altında.", 2),
                new OnBoardingFragment(this, Color.rgb(69, 90, 100), "Kaydet",
                        "Yayınları kaydet, uyku zamanlayıcısıyla radyo kendiliğinden dursun.", 3)};
        ViewPager pager = new ViewPager(this);
        pager.setId(R.id.onboarding_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        setContentView(pager);
    }

    public void start() {
        Session.getSession(this).putBoolean("isLearned", true);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
