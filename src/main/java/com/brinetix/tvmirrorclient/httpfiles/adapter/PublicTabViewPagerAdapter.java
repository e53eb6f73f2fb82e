/*
 * Serves a fixed list of fragments to a ViewPager. Page i is fragments.get(i), and its title is
 * chosen from titles by position modulo the number of titles.
 */
package com.brinetix.tvmirrorclient.httpfiles.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class PublicTabViewPagerAdapter extends FragmentPagerAdapter {
    public List<String> titles;//tab名的列表
    public List<Fragment> fragments;

    public PublicTabViewPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // With 5 titles, position 6 would get titles.get(1). An empty title list makes the modulo
        // throw ArithmeticException.
        return titles.get(position % titles.size());
    }

}
