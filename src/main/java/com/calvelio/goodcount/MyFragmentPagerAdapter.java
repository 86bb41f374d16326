/*
 * Builds a fresh MyFragment for each position, with that position's page name as its only
 * argument, and reports one page per name.
 */
package com.calvelio.goodcount;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * One MyFragment per page name, in the order of page_names.
 */
public class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {

    String[] page_names;
    Context context;

    public MyFragmentPagerAdapter(FragmentManager fm, String[] page_names, Context context) {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed; its
        // neighbours are held at started at most.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.page_names = page_names;
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        MyFragment fragment = new MyFragment();
        Bundle bundle = new Bundle();
        bundle.putString("page", page_names[position]);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return page_names.length;
    }
}
