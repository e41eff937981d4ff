package com.ellevia.sequitimer;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The interval editor's three tabs: time, text and sounds, each a TimerEditorFragment page.
 */
public class EditorPagerAdapter extends FragmentPagerAdapter {

    private static final int[] TITLES = {R.string.editor_tab_time, R.string.editor_tab_text,
            R.string.editor_tab_sounds};

    private final Context context;

    public EditorPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public Fragment getItem(int position) {
        return TimerEditorFragment.newInstance(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(TITLES[position]);
    }
}
