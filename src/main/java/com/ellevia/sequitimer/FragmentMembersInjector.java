/*
 * Static setters that write dependencies straight into ListsFragment fields. The parameter and
 * field names differ: setPreferenceStore fills sequenceLoader and setFragmentProvider fills
 * fragmentMap.
 */
package com.ellevia.sequitimer;

import android.app.Fragment;

import com.ellevia.sequitimer.db.TimerDao;
import com.ellevia.sequitimer.model.TimerRepository;

import dagger.android.DispatchingAndroidInjector;

public final class FragmentMembersInjector {
    public static void setDatabase(ListsFragment fragment, TimerDao database) {
        fragment.database = database;
    }

    public static void setPreferenceStore(ListsFragment fragment, TimerRepository preferenceStore) {
        fragment.sequenceLoader = preferenceStore;
    }

    public static void setFragmentProvider(ListsFragment fragment, DispatchingAndroidInjector<Fragment> fragmentProvider) {
        fragment.fragmentMap = fragmentProvider;
    }
}
