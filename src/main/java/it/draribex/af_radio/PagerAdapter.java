/*
 * Feeds a tabbed pager its pages: position 0 yields sicurezzaFragment, 1 domoticaFragment and 2
 * altroFragment, each a new instance per call, while getCount returns the tab count given to the
 * constructor. FragmentStatePagerAdapter may drop pages and later rebuild them by calling getItem
 * again; positions past 2 return null.
 */
package it.draribex.af_radio;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class PagerAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;

    public PagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                sicurezzaFragment tab1 = new sicurezzaFragment();
                return tab1;
            case 1:
                domoticaFragment tab2 = new domoticaFragment();
                return tab2;
            case 2:
                altroFragment tab3 = new altroFragment();
                return tab3;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
