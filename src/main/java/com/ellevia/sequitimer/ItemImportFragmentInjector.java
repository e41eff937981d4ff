package com.ellevia.sequitimer;

import dagger.android.AndroidInjector;

/**
 * Adds no methods. It and Factory only bind their parent types to ItemImportFragment.
 */
public interface ItemImportFragmentInjector extends AndroidInjector<ItemImportFragment> {
    interface Factory extends AndroidInjector.Factory<ItemImportFragment> {}
}
