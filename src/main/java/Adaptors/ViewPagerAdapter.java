/*
 * Serves stored fragments and their tab titles from two parallel lists filled by addFrag. getItem
 * returns the stored instances instead of creating new ones, and getPageTitle reads the title at
 * the same index.
 */
package Adaptors;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class ViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Kept index-aligned with titles because addFrag is the only method in this class that adds to
     * either list.
     */
    ArrayList<Fragment> fragments = new ArrayList<>();
    ArrayList<String> titles = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Appends to both lists together, so for every index the fragment and its title match and the
     * two lists stay the same length.
     */
    public void addFrag(Fragment fragment,String title){
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
