package com.ellevia.sequitimer;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import b.a.n.b_2;

/**
 * ListsFragment variant that hides the import item in both the options menu and the action-mode
 * menu.
 */
public class ItemImportFragment extends ListsFragment {
    @Override
    public void Q() {
        super.Q();
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
    }

    @Override
    public void a(Menu menu, MenuInflater inflater) {
        super.a(menu, inflater);
        // Must run after super so the inherited item exists when it is removed. Menu.removeItem
        // does nothing if the item is absent.
        menu.removeItem(R.id.itemImport);
    }

    @Override
    protected b_2.a_2 createActionModeCallback() {
        return new ImportlessActionModeCallback();
    }

    // Action mode callback that hides the import item
    protected class ImportlessActionModeCallback extends ActionModeCallback {
        protected ImportlessActionModeCallback() {
            super();
        }

        @Override
        public boolean a(b_2 mode, Menu menu) {
            // Same order as the options menu: the parent populates the menu first, then import is
            // removed.
            super.a(mode, menu);
            menu.removeItem(R.id.itemImport);
            return true;
        }
    }

}
