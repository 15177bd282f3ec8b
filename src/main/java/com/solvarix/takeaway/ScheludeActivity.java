package com.solvarix.takeaway;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.gson.Gson;
import com.solvarix.takeaway.entities.Shop;

import java.util.ArrayList;
import java.util.List;

/**
 * Schedules of a shop (the shop comes as JSON in KEY_SHOP): one tab per type the shop offers,
 * takeaway first and delivery second.
 */
public class ScheludeActivity extends AppCompatActivity {

    public static final String KEY_SHOP = "KEY_SHOP";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schelude);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.main_schedule_title);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Shop shop = new Gson().fromJson(getIntent().getStringExtra(KEY_SHOP), Shop.class);
        if (shop == null) {
            shop = new Shop();
        }
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        SchedulePagerAdapter adapter = new SchedulePagerAdapter(getSupportFragmentManager());
        if (shop.isTakeawayAvailable()) {
            adapter.addFragment(ScheduleTakeAway.newInstance(new String[]{shop.getScheduleMonday(),
                    shop.getScheduleTuesday(), shop.getScheduleWednesday(), shop.getScheduleThursday(),
                    shop.getScheduleFriday(), shop.getScheduleSaturday(), shop.getScheduleSunday()}),
                    getString(R.string.main_schedule_takeaway));
        }
        if (shop.isDeliveryAvailable()) {
            adapter.addFragment(ScheduleTakeAway.newInstance(new String[]{shop.getDeliveryMonday(),
                    shop.getDeliveryTuesday(), shop.getDeliveryWednesday(), shop.getDeliveryThursday(),
                    shop.getDeliveryFriday(), shop.getDeliverySaturday(), shop.getDeliverySunday()}),
                    getString(R.string.main_schedule_delivery));
        }
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    static class SchedulePagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        SchedulePagerAdapter(FragmentManager manager) {
            super(manager);
        }

        void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
