/*
 * Lets the user choose or name an .xml file in the directory given by the "path" extra and returns
 * the name as the "file" result extra. The "save" extra, true by default, selects export mode,
 * with an editable name field and OK starting disabled, or import mode, where names come only from
 * tapping list rows. refreshFileList fills the list only after checking read-storage permission;
 * if that is missing it requests it, and onRequestPermissionsResult refills the list once granted.
 * A text watcher on the name field keeps OK enabled only for non-blank text.
 */
package com.ellevia.sequitimer;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;

public class SelectFile extends androidx.appcompat.app.AppCompatActivity {

    private EditText fileNameInput = null;
    private ListView fileList = null;
    private Button okButton = null;
    private File currentDir;

    /**
     * Builds a fresh adapter over currentDir on each call; without permission the list is left as
     * it was.
     */
    private void refreshFileList() {
        if (checkStoragePermission() == true) {
            FilenameFilter xmlFileOnlyFilter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // Matching is case-insensitive, so "Plan.XML" is listed as well as "plan.xml".
                    return (name.toLowerCase().endsWith(".xml"));
                }
            };
            fileList.setAdapter(new FileListAdapter(currentDir, xmlFileOnlyFilter));
        }
    }


    /**
     * Orders names ignoring case, e.g. "b.xml" before "C.xml" although plain String order puts "C"
     * first; both arguments must be Strings.
     */
    public class FileNameComparator implements Comparator<Object> {

        @Override
        public int compare(Object arg0, Object arg1) {
            String s0 = (String) arg0;
            String s1 = (String) arg1;
            return s0.toLowerCase().compareTo(s1.toLowerCase());
        }
    }

    public class FileListAdapter extends BaseAdapter {

        private String[] fileNames = null;

        /**
         * fileNames stays null when the directory does not exist or cannot be listed, and getCount
         * then reports 0 rows.
         */
        FileListAdapter(File dir, FilenameFilter filter) {
            if (dir.exists()) {
                String[] files = dir.list(filter);
                if (files != null) {
                    // Sorting before the field is set makes row positions follow sorted order,
                    // which the click handler relies on through getItem.
                    Arrays.sort(files, new FileNameComparator());
                }
                fileNames = files;
            }
        }

        @Override
        public int getCount() {
            return fileNames != null ? fileNames.length : 0;
        }

        @Override
        public Object getItem(int i) {
            // Out-of-range positions return null rather than throwing.
            if (fileNames != null && i >= 0 && i < fileNames.length) {
                return fileNames[i];
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses a recycled row when one is passed in and inflates a new row only otherwise.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.file, viewGroup, false);
            }
            TextView textView = (TextView) view.findViewById(R.id.textViewFile);
            textView.setText(fileNames[i]);
            return view;
        }
    }

    /**
     * Returns true only when read access is already granted, or on releases before Jelly Bean
     * where no check is made; otherwise it starts a request and returns false, leaving the refill
     * to onRequestPermissionsResult.
     */
    private boolean checkStoragePermission() {
        boolean success = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            int grantResult = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                androidx.core.app.ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        1);
            }
            if (grantResult != PackageManager.PERMISSION_GRANTED) success = false;
        }
        return success;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_file);
        fileNameInput = (EditText) findViewById(R.id.editTextFileName);
        fileList = (ListView) findViewById(R.id.listViewFiles);
        okButton = (Button) findViewById(R.id.buttonFileOk);
        Button cancel = (Button) findViewById(R.id.buttonFileCancel);

        Intent intent = getIntent();
        // A launch without the "save" extra opens in export mode.
        boolean isExport = intent.getBooleanExtra("save", true);
        if (isExport == true) {
            fileNameInput.setEnabled(true);
            okButton.setEnabled(false);
            setTitle(R.string.Export);
        } else {
            fileNameInput.setEnabled(false);
            setTitle(R.string.Import);
        }

        String path = intent.getStringExtra("path");
        // The "path" extra must be present, since a File cannot be built from null; the label
        // shows the same string.
        currentDir = new File(path);
        TextView textView = (TextView) findViewById(R.id.textViewPath);
        textView.setText(path);

        refreshFileList();

        okButton.setOnClickListener((view) -> {
            Intent fileIntent = new Intent();
            String newPath = fileNameInput.getText().toString();
            // Adds the extension when it is missing, so "plan" returns "plan.xml" while "Plan.XML"
            // is kept as typed.
            if (newPath.toLowerCase().endsWith(".xml") == false) newPath += ".xml";
            fileIntent.putExtra("file", newPath);
            setResult(RESULT_OK, fileIntent);
            finish();
        });
        cancel.setOnClickListener((view) -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        fileList.setOnItemClickListener((adapterView, view, pos, l) -> {
            // Copying the row name into the field also fires the text watcher, which enables OK.
            String name = (String) fileList.getAdapter().getItem(pos);
            fileNameInput.setText(name);
        });
        fileNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only input counts as empty, so "   " keeps OK disabled.
                boolean enabled = s.toString().trim().equalsIgnoreCase("") ? false : true;
                okButton.setEnabled(enabled);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Refills only for the request code used by checkStoragePermission and only when it was
        // granted; a denial leaves the list empty.
        if (requestCode == 1 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            refreshFileList();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
