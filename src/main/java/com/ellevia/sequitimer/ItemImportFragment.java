/*
 * Reuses the list screen from ListsFragment but removes the import item from both the options menu
 * and the contextual action-mode menu. The action-mode callback is replaced through
 * createActionModeCallback with a subclass that removes the item after the inherited preparation
 * runs.
 */
package com.ellevia.sequitimer;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import androidx.appcompat.view.ActionMode;

public class ItemImportFragment extends ListsFragment {
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The removal comes after the super call so that the inherited menu is built first.
        menu.removeItem(R.id.itemImport);
    }

    @Override
    protected ActionMode.Callback createActionModeCallback() {
        return new ImportlessActionModeCallback();
    }

    // Action mode callback that hides the import item
    protected class ImportlessActionModeCallback extends ActionModeCallback {
        protected ImportlessActionModeCallback() {
            super();
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            super.onPrepareActionMode(mode, menu);
            menu.removeItem(R.id.itemImport);
            return true;
        }
    }

}
