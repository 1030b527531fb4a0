/*
 * Builds the main screen: the toolbar becomes the action bar, three tabs get their titles from
 * string resources, and a ViewPager is bound to them. Two listeners keep the selected tab and the
 * pager position in step, so a swipe selects the matching tab and a tab tap moves the pager.
 */
package it.draribex.af_radio;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * Main screen: a toolbar and three tabs (security, home automation, other) over a ViewPager fed
 * by PagerAdapter. Tabs and pages follow each other both ways.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.sicurezza));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.domotica));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.altro));

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter is created after the three addTab calls, so getTabCount passes 3. Created
        // earlier, it would be given 0.
        viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount()));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }
}
