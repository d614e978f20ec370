/*
 * Shows six fragments as swipeable pages with icon-only tabs. setupViewPager fills the adapter
 * first, the start page is chosen from APUser.APBADGECOUNT, and then the TabLayout is bound and
 * each tab gets its icon. Back presses are ignored.
 */
package com.solveren.employeetrackerlocation;

import android.os.Bundle;
import android.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        viewPager = findViewById(R.id.view_pager);
        setupViewPager(viewPager);
        // The badge count is compared as a string: "0" opens the Temperature page at index 1, and
        // any other value opens the Badge page at index 0.
        if(APUser.APBADGECOUNT.equals("0")) {
            //DEFAULT DISPLAYED ITEM
            viewPager.setCurrentItem(1);
        } else {
            //DEFAULT DISPLAYED ITEM
            viewPager.setCurrentItem(0);
        }

        tabLayout = findViewById(R.id.tabs);
        // Binding builds the tabs from the adapter, so icons can only be set after this call.
        tabLayout.setupWithViewPager(viewPager);

        setupTabIcons();
    }

    /**
     * Icon order must match the addFrag order in setupViewPager. getTabAt(5) needs at least six
     * pages.
     */
    private void setupTabIcons() {
        int[] tabIcons = {
                R.drawable.apbadgewhite,
                R.drawable.aptemppwhite,
                R.drawable.checklistwhite,
                R.drawable.apvaccineshieldwhite,
                R.drawable.aphistorywhite,
                R.drawable.apmonitorwhite
        };

        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
        tabLayout.getTabAt(1).setIcon(tabIcons[1]);
        tabLayout.getTabAt(2).setIcon(tabIcons[2]);
        tabLayout.getTabAt(3).setIcon(tabIcons[3]);
        tabLayout.getTabAt(4).setIcon(tabIcons[4]);
        tabLayout.getTabAt(5).setIcon(tabIcons[5]);
    }

    /**
     * The order of addFrag calls sets each page's tab position.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new Badge(), "Badge");
        adapter.addFrag(new Temperature(), "Temperature");
        adapter.addFrag(new Checklist(), "Checklist");
        adapter.addFrag(new VaccineStatus(), "Vaccine Status");
        adapter.addFrag(new History(), "APHistory");
        adapter.addFrag(new APHealthFragment(), "APHealth");
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        //OFF BACK BUTTON
    }

    /**
     * Keeps fragments and titles in two parallel lists filled only through addFrag. getPageTitle
     * returns null, so the tabs show icons only.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }
}
