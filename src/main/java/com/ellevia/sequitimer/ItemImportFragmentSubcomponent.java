package com.ellevia.sequitimer;

import d.c.b_2;

/**
 * Adds no methods. It and Factory only bind their parent types to ItemImportFragment.
 */
public interface ItemImportFragmentSubcomponent extends b_2<ItemImportFragment> {
    interface Factory extends b_2.b_3<ItemImportFragment> {}
}
