/*
 * Shows the saved timer lists from the content provider in a multi-choice ListView, loaded by a
 * CursorLoader sorted by label, and lets the user create, rename, delete, duplicate, open, load
 * and export them. A long press starts an AppCompat action mode. Its callback sets actionMode and
 * inActionMode and puts the CheckableCursorAdapter into selection mode. Taps then toggle rows, and
 * each change invalidates the mode so onPrepareActionMode rebuilds the title and menu from the
 * selected count. Loader results swap the adapter cursor, and an empty result ends the mode.
 * Export checks the storage write permission, asks SelectFile for a file name, then writes through
 * TimerDao.
 */
package com.ellevia.sequitimer;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.AndroidSupportInjection;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ellevia.sequitimer.db.TimerDao;
import com.ellevia.sequitimer.model.TimerRepository;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

/**
 * Acts as its own LoaderManager callback for loader id 0. setupAdapter starts that loader and
 * showListDialog restarts it.
 */
public class ListsFragment extends
        ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG =  ListsFragment.class.getName();


    /**
     * Built in onViewCreated as a centred indeterminate spinner. It is the list's empty view while
     * a load runs, and onLoadFinished detaches it so an empty result does not keep spinning.
     */
    RelativeLayout emptyView;

    /**
     * Non-null only between onCreateActionMode and onDestroyActionMode. Click handlers test it to
     * decide whether a tap toggles a selection or opens a list.
     */
    protected ActionMode actionMode;

    /**
     * Created in setupAdapter during onCreate, so it already exists when onViewCreated attaches it
     * to the list.
     */
    protected CheckableCursorAdapter adapter;

    /**
     * The itemLoad action calls select(id) on this with the chosen row id before it starts
     * SequiTimerActivity.
     */
    TimerRepository sequenceLoader;


    /**
     * Columns requested by the CursorLoader; CursorAdapter subclasses need the "_id" column to
     * supply row ids.
     */
    private static final String[] PROJECTION = {
            "_id",
            "label",
            "sound_begin",
            "sound_end",
            "sound_alarm"
    };


    DispatchingAndroidInjector<Fragment> fragmentMap;

    /**
     * Queried in the background by showListDialog for label clashes, and used by exportList to
     * write the export stream.
     */
    TimerDao database;

    /**
     * Set in onCreate; logSelectContent depends on it being non-null.
     */
    private FirebaseAnalytics analytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analytics = FirebaseAnalytics.getInstance(getContext());
        // Builds the adapter and starts loader 0 before any view exists.
        setupAdapter();
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context context){
        // Injection runs before super.onAttach, so the injected fields are set before onCreate and
        // later callbacks read them.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.lists_fragment_actions, menu);
        // Both toolbar icons are tinted to the current theme through ThemeUtils.
        menu.findItem(R.id.itemNew).setIcon(ThemeUtils.getTintedDrawable(getContext(), R.drawable.ic_add_black_48dp));
        menu.findItem(R.id.itemImport).setIcon(ThemeUtils.getTintedDrawable(getContext(), R.drawable.ic_import_black_48dp));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onViewCreated(final View v, final Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // The spinner view is built in code rather than inflated, and it fills the list area with
        // the bar centred.
        emptyView = new RelativeLayout(getActivity());
        LayoutParams params0 = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        emptyView.setLayoutParams(params0);
        emptyView.setGravity(Gravity.CENTER);
        ProgressBar bar = new ProgressBar(getActivity());
        LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        bar.setLayoutParams(params1);
        bar.setIndeterminate(true);
        emptyView.addView(bar);
        getListView().setEmptyView(emptyView);



        // Multiple choice lets several rows be checked at once for delete and export.
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A long press while the mode is already active returns false, so the event is not
                // consumed and no second mode starts.
                if(actionMode != null){
                    return false;
                }
                // The pressed row is marked before the mode starts, so it is part of the first
                // selection count.
                adapter.setChecked(i, true);
                ((AppCompatActivity)getActivity()).startSupportActionMode(createActionModeCallback());
                // Relies on actionMode having been assigned by ActionModeCallback.onCreateActionMode.
                actionMode.invalidate();
                return true;
            }
        });


        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // In selection mode a tap toggles the row. Otherwise it opens Intervals with that
                // row's id under "_id".
                if(actionMode != null) {
                    adapter.toggle(position);
                    actionMode.invalidate();
                }
                else {
                    Intent intent = new Intent(getActivity(), Intervals.class);
                    intent.putExtra("_id", adapter.getRowId(position));
                    getActivity().startActivity(intent);
                }
            }
        });

        setListAdapter(adapter);

        // Any selection change invalidates the mode, so the title and menu follow the count, and a
        // count of zero finishes the mode in onPrepareActionMode.
        adapter.setSelectionListener(new CheckableCursorAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(Object checked) {
                if(actionMode != null) {
                    actionMode.invalidate();
                }
            }
        });


        Log.d(TAG, "saved instance state " + savedInstanceState);
        // Restores selection mode after recreation; the ids come from the list that onSaveInstanceState stored
        // under "actionModeChecked".
        if(savedInstanceState != null && savedInstanceState.getBoolean("isActionMode", false)){
            ((AppCompatActivity)getActivity()).startSupportActionMode(createActionModeCallback());
            // The positions are applied after startSupportActionMode, which means after
            // onCreateActionMode has called enterSelectionMode on the adapter.
            adapter.setSelectedPositions(savedInstanceState.getIntegerArrayList("actionModeChecked"));
            actionMode.invalidate();
        }

    }

    /**
     * Set and cleared together with actionMode in ActionModeCallback; this flag is what gets saved
     * in onSaveInstanceState.
     */
    private boolean inActionMode = false;

    @Override
        public void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "action mode " + actionMode + " " + inActionMode);
        // The saved flag is what onViewCreated reads back to decide whether to restart the mode.
        outState.putBoolean("isActionMode", inActionMode);
        if(actionMode != null) {
            // The cast requires getSelectedPositions to return an ArrayList; any other List type
            // throws ClassCastException here.
            outState.putIntegerArrayList("actionModeChecked", (ArrayList<Integer>) adapter.getSelectedPositions());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.sentenceSavedLists);
    }

    @Override
    public void onDestroyView() {
        // Finishing the mode runs onDestroyActionMode, which clears actionMode, inActionMode and
        // the adapter's selection mode before the views go away.
        if(actionMode != null){
            actionMode.finish();
        }
        super.onDestroyView();
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Log.d("SequiTimer", "onCreateLoader");

        Uri providerUri = TimerApplication.getInstance().getProviderUri();

        // A reload puts the spinner back as the empty view until onLoadFinished removes it.
        if(emptyView != null) {
            getListView().setEmptyView(emptyView);
        }

        // There is no selection or arguments, so every row is loaded, ordered by the label column.
        return new CursorLoader(
                getActivity(),
                providerUri,
                PROJECTION,
                null,
                null,
                "label"
        );
    }

    protected String getExportDirectory(){
        // The directory lies under the root of external storage. startFileSave passes it to the
        // picker, and onActivityResult passes it to exportList.
        return Environment.getExternalStorageDirectory() + "/SequiTimer/";
    }

    protected void startFileSave(){
        Intent i = new Intent(getActivity(), SelectFile.class);
        i.putExtra("path", getExportDirectory()).putExtra("save", true);
        // Request code 1004 is matched in onActivityResult. The "save" extra asks SelectFile to
        // choose a file name to write to.
        startActivityForResult(i, 1004);
    }

    /**
     * Builds the comma-separated bind markers for an IN clause. For len 3 it returns "?,?,?", and
     * the capacity of 2*3-1 = 5 chars fits exactly. A len below 1 throws RuntimeException.
     */
    private String placeholders(int len) {
        if (len < 1) {

            throw new RuntimeException("No placeholders");
        } else {
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");

            for(int i = 1; i < len; ++i) {
                sb.append(",?");
            }

            return sb.toString();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a confirmed result from the file picker is handled. The name under "file" is
        // written into the export directory, and then the action mode is finished.
        if (requestCode == 1004 && resultCode == Activity.RESULT_OK) {
            String file = intent.getStringExtra("file");
            exportList(file, getExportDirectory());
            actionMode.finish();
        }
        else{
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 1001 is the code that the export action passes to requestPermissions.
        if (requestCode == 1001) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PERMISSION_GRANTED) {
                // Once permission is granted, the export resumes at the file-picker step.
                startFileSave();
            } else {
                // On denial or cancellation the user only sees the export-failed toast.
                Toast.makeText(getContext(), R.string.export_failed, Toast.LENGTH_SHORT).show();
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        Log.d(TAG, "clicked " + position + " " + id);
        Log.d(TAG, "selection " + listView.getSelectedItemId() + " " + listView.getSelectedItemPosition() + " " + getSelectedItemPosition());
        // Toggling here matches the item click listener set in onViewCreated.
        if(actionMode != null) {
            adapter.toggle(position);
            actionMode.invalidate();
            Log.d(TAG, "On CLick");
        }
        super.onListItemClick(listView, view, position, id);
    }



    /**
     * Keeps actionMode and inActionMode in step with the contextual mode. Both are set in
     * onCreateActionMode and cleared in onDestroyActionMode.
     */
    protected class ActionModeCallback implements ActionMode.Callback {


        /**
         * Needs all six items present in the menu, because findItem returns null for a missing
         * item. It therefore runs right after inflation and before any removeItem.
         */
        private void setMenuIcons(Menu menu){
            menu.findItem(R.id.itemDelete).setIcon(ThemeUtils.getTintedDrawable(getContext(), R.drawable.ic_close_black_48dp));
            menu.findItem(R.id.itemExport).setIcon(ThemeUtils.getTintedDrawable(getContext(), R.drawable.ic_export_black_48dp));
            menu.findItem(R.id.itemEdit).setIcon(ThemeUtils.getTintedDrawable(getContext(), R.drawable.ic_create_black_48dp));
            menu.findItem(R.id.itemView).setIcon(ThemeUtils.getTintedDrawable(getContext(), R.drawable.ic_visibility_black_48dp));
            menu.findItem(R.id.itemLoad).setIcon(ThemeUtils.getTintedDrawable(getContext(), R.drawable.ic_folder_open_black_48dp));
            menu.findItem(R.id.itemDuplicate).setIcon(ThemeUtils.getTintedDrawable(getContext(), R.drawable.ic_content_copy_black_48dp));
        }

        // the following method is called each time
        // the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            Log.d(TAG, "onPrepareActionMode");
            // The menu is cleared before re-inflating, because this runs on every invalidate and
            // would otherwise pile up duplicate items.
            menu.clear();
            int count = adapter.getSelectedCount();
            // The title shows the current selection count through the sentenceSelected format
            // string.
            mode.setTitle(String.format(getResources().getString(R.string.sentenceSelected), count));
            Log.d(TAG, String.format(getResources().getString(R.string.sentenceSelected), count));

            switch (count){
                case 0:
                    // Deselecting the last row ends the mode, which in turn calls
                    // onDestroyActionMode.
                    mode.finish();
                    break;
                case 1:
                    getActivity().getMenuInflater().inflate(R.menu.lists_fragment_selected, menu);
                    setMenuIcons(menu);
                    menu.removeItem(R.id.itemDelete);
                    menu.removeItem(R.id.itemExport);

                default:
                    getActivity().getMenuInflater().inflate(R.menu.lists_fragment_selected, menu);
                    setMenuIcons(menu);
                    menu.removeItem(R.id.itemEdit);
                    menu.removeItem(R.id.itemView);
                    menu.removeItem(R.id.itemLoad);
                    menu.removeItem(R.id.itemDuplicate);

            }


            return true;
        }

        // called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            // Delete needs at least one selected row. The labels of the selected positions are
            // joined with ", " for the confirmation message.
            if (item.getItemId() == R.id.itemDelete && adapter.getSelectedCount() > 0) {
                logSelectContent("itemDelete", "action");

                int count     = adapter.getSelectedCount();
                List<Integer> positions = adapter.getSelectedPositions();
                String[] names = new String[count];

                for(int i = 0; i < count; i++){
                    names[i] = adapter.getLabel(positions.get(i));
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.Delete_list);
                builder.setMessage(String.format(getResources().getString(R.string.sentenceConfirmDeleteList), TextUtils.join(", ",names)));
                builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Row ids are read when the user confirms, not when the dialog opens.
                        List<Integer>  selectedRowIds = adapter.getSelectedRowIds();

                        String[] stringIds = new String[selectedRowIds.size()];
                        for(int i = 0; i < selectedRowIds.size(); i++){
                            stringIds[i] = selectedRowIds.get(i).toString();
                        }
                        Uri providerUri = TimerApplication.getInstance().getProviderUri();
                        // Deletes every selected row in one call. For ids 4 and 9 the where clause
                        // is "_ID IN (?,?)" with args {"4","9"}.
                        getActivity().getContentResolver().delete(providerUri, "_ID IN (" + placeholders(selectedRowIds.size()) + ")", stringIds);
                        adapter.clearSelection();
                    }
                });
                builder.setNegativeButton(R.string.No, null);
                builder.show();

                return true;
            }

            if(item.getItemId() == R.id.itemEdit){
                logSelectContent("itemEdit", "action");
                // Edit acts on the first selected row only, passing its id and current label to
                // the rename dialog.
                int id = adapter.getFirstSelectedId();
                showListDialog(id, adapter.getFirstSelectedLabel());
                adapter.clearSelection();

                return true;
            }

            if(item.getItemId() == R.id.itemLoad){
                logSelectContent("itemLoad", "action");
                int id = adapter.getFirstSelectedId();
                // The selection is stored in the repository before SequiTimerActivity starts, and
                // that activity opens with no extras.
                sequenceLoader.select(id);
                Intent intent = new Intent(getActivity(), SequiTimerActivity.class);
                getActivity().startActivity(intent);
                return true;
            }

            if(item.getItemId() == R.id.itemView){
                logSelectContent("itemView", "action");
                // Opens the first selected list in Intervals, the same way a tap outside selection
                // mode does.
                int id = adapter.getFirstSelectedId();
                Intent intent = new Intent(getActivity(), Intervals.class);
                intent.putExtra("_id", id);
                getActivity().startActivity(intent);
                return true;
            }

            if(item.getItemId() == R.id.itemDuplicate){
                logSelectContent("itemDuplicate", "action");
                int id = adapter.getFirstSelectedId();
                Uri uri = TimerApplication.getInstance().getProviderUri();
                // The row id travels only in the URI path. The insert has null values, so the
                // provider builds the copy from that id.
                uri = Uri.withAppendedPath(uri, "/" + id);
                getActivity().getContentResolver().insert(uri, null);
                adapter.clearSelection();

                return true;
            }

            if(item.getItemId() == R.id.itemExport){
                logSelectContent("itemExport", "action");
                String permission = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

                // The file picker is only reached once storage write permission is held. Otherwise
                // the permission request's result continues in onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(getActivity(), permission) != PERMISSION_GRANTED) {

                    // Should we show an explanation?
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {

                        // Show an explanation to the user *asynchronously* -- don't block
                        // this thread waiting for the user's response! After the user
                        // sees the explanation, try again to request the permission.

                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                        builder.setMessage("To write the export file to an external storage on your device, you must allow following permission.");


                        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The request is made only after the user dismisses the
                                // explanation dialog.
                                ListsFragment.this.requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
                            }
                        });

                        builder.show();



                    } else {

                        // No explanation needed, we can request the permission.

                        ListsFragment.this.requestPermissions(
                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                1001
                        );

                    }
                }
                else{
                    // With permission already held, export goes straight to choosing a file name.
                    startFileSave();
                }

                return true;
            }

            // Unhandled items return false so other handlers can process them.
            return false;
        }

        // called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing both fields here makes later taps open lists again and makes
            // onSaveInstanceState record that no mode is active.
            inActionMode = false;
            adapter.exitSelectionMode();
            actionMode = null;
            Log.d(TAG, "actionMode destroyed");
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Selection mode is entered and actionMode assigned before returning. Callers
            // invalidate actionMode right after startSupportActionMode.
            adapter.enterSelectionMode();
            actionMode = mode;
            inActionMode = true;
            return true;
        }
    };

    /**
     * The long press and the restore in onViewCreated both get their callback here, so overriding
     * this changes both.
     */
    protected ActionMode.Callback createActionModeCallback(){
        return new ActionModeCallback();
    }

    protected void setupAdapter(){
        String[] fromColumns = { "label" };
        int[] toViews = { R.id.text };

        // The cursor starts null and is supplied later by onLoadFinished. The label column fills
        // R.id.text in each lists_row.
        adapter = new CheckableCursorAdapter(getActivity(), R.layout.lists_row, null, fromColumns, toViews, 0);

        // Loader 0 reports back through this fragment's LoaderCallbacks methods.
        LoaderManager.getInstance(getActivity()).initLoader(0, null, this);
    }

    /**
     * An id of View.NO_ID means a new list, which is inserted; any other id renames that row. A
     * null label picks the New title, otherwise Rename.
     */
    private void showListDialog(final long id, String label){
        final EditText input = new EditText(getActivity());
        input.setMaxLines(1);
        input.setSingleLine(true);
        input.setText(label);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(input);
        builder.setTitle(label == null ? R.string.New : R.string.Rename);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ContentValues values = new ContentValues();
                values.put("label", input.getText().toString());

                Uri providerUri = TimerApplication.getInstance().getProviderUri();

                // New lists are inserted. Existing ones are updated by _ID, with the id passed as
                // a string argument.
                if (id == View.NO_ID) {
                    getActivity().getContentResolver().insert(providerUri, values);
                } else {
                    getActivity().getContentResolver().update(providerUri, values, "_ID=?", new String[]{Long.valueOf(id).toString()});
                }
                // The loader restarts so the list reloads with the new or renamed label.
                LoaderManager.getInstance(ListsFragment.this).restartLoader(0, null, ListsFragment.this);

            }
        });
        builder.setNegativeButton(R.string.Cancel, null);
        final AlertDialog dialog = builder.show();
        // The positive button is fetched after show(), because AlertDialog creates its buttons
        // only then. It stays disabled until a valid label is typed.
        final Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setEnabled(false);

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each non-empty edit checks existsByLabel on a background thread and enables OK
                // only if no list has that label. For example, typing the name of an existing list
                // keeps OK disabled, and so does leaving a rename's label unchanged.
                if(s.length() > 0) {
                    new AsyncTask<String, Integer, Boolean>() {

                        @Override
                        protected Boolean doInBackground(String ... cs) {
                            return database.existsByLabel(cs[0]);
                        }

                        @Override
                        protected void onPostExecute(Boolean exists) {
                            button.setEnabled(! exists.booleanValue());
                            super.onPostExecute(exists);
                        }
                    }.execute(new String[]{input.getText().toString()});
                }
                else {
                    // An empty label always disables OK.
                    button.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Logs a SELECT_CONTENT analytics event, with the action name as item id and the given content
     * type.
     */
    private void logSelectContent(String id, String type){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        if(menuItem.getItemId() == R.id.itemNew){
            // A new list has no row id yet, so NO_ID and a null label open the dialog in create
            // mode.
            showListDialog(View.NO_ID, null);
            return true;
        }

        if(menuItem.getItemId() == R.id.itemEdit){
            Log.d(TAG, "EDIT");
            showListDialog(getSelectedItemId(), adapter.getFirstSelectedLabel());
            return true;
        }


        return super.onOptionsItemSelected(menuItem);
    }


    @Override
    public void  onLoaderReset(Loader<Cursor> loader) {
        Log.d("SequiTimer", "onLoaderReset");

        // The adapter drops its cursor because the loader's data is going away. Any selection mode
        // then ends, since its rows no longer exist.
        adapter.swapCursor(null);

        if(actionMode != null){
            actionMode.finish();
        }

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Log.d("SequiTimer", "onLoadFinished");

        adapter.swapCursor(data);

        if(actionMode != null){
            // When a reload leaves no rows the mode ends. Otherwise it is invalidated so the count
            // and menu match the new data.
            if(data.getCount() == 0){
                actionMode.finish();
            }
            else {
                actionMode.invalidate();
            }
        }

        if(emptyView != null) {
            // Once data has arrived the spinner is detached, so an empty list shows nothing.
            getListView().setEmptyView(null);
        }
    }


    /**
     * Each stage (directory, file creation, stream, write) runs only if the earlier ones
     * succeeded. The three flags decide whether the success or failure toast is shown.
     */
    private void exportList(String filename, String directoryName){

        boolean validPath = true;
        boolean validFile = true;
        boolean written      = true;

        File dir = new File(directoryName);
        // The directory is created only when missing; a thrown exception marks the path invalid.
        if(!dir.exists()){
                try {
                    dir.mkdir();
                }
                catch (Exception ex) {
                    Log.e("SequiTimer", "Mkdir: " + ex.getMessage(), ex);
                    validPath = false;
                }
        }


        File file     = null;
        FileOutputStream out = null;


        if(validPath){
            // The file is created in the SequiTimer folder of external storage under the chosen
            // name.
            file = new File(Environment.getExternalStorageDirectory()  + "/SequiTimer/" + filename);
            try {
                file.createNewFile();
            } catch (IOException e) {
                Log.e("SequiTimer", "IOException " + e.getMessage(), e);
                validFile = false;
            }
        }


        if(validPath && validFile ){
            try {
                out =  new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                Log.e("SequiTimer", "FileNotFoundException " + e.getMessage());
                written = false;
            }
        }


        if(written && validPath && validFile  && out != null) {
            try {
                // The whole database is written to the stream. Any exception, or a failure to
                // close in the finally block, counts as a failed export.
                database.exportTo(out);
            } catch (Exception e) {
                Log.e("SequiTimer", "Exception " + e.getMessage());
                written = false;
            } finally {
                try { out.close(); } catch (IOException e) { written = false; }
            }
        }

        // Success shows a short toast. Any failed stage shows the failure toast for the long
        // duration.
        Toast toast = written && validPath && validFile ?
                Toast.makeText(getActivity(), R.string.export_ok, Toast.LENGTH_SHORT) : Toast.makeText(getActivity(), R.string.export_failed, Toast.LENGTH_LONG);
        toast.show();

    }


}
