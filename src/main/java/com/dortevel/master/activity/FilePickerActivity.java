/*
 * Browses folders in a ListView built in code, starting at the external storage root. show() fills
 * names with ".." where allowed, followed by the sorted entries of the current folder that do not
 * start with a dot. A tap either calls show() on a folder or returns the file. The result is set
 * to RESULT_CANCELED before the first listing, so leaving without a pick reports a cancel. The
 * static getPath does not depend on the screen: it reads a path back from this picker's result or
 * from another picker's Uri.
 */
package com.dortevel.master.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lets the user pick a file from the device storage. Folders open on a tap ("..": up one level);
 * a file ends the activity with RESULT_OK, its path in the extra EXTRA_FILE_PATH and its file
 * Uri as the data. Back cancels. getPath turns any picker's result into a file path.
 */
public class FilePickerActivity extends Activity {

    public static final String EXTRA_FILE_PATH = "file_path";
    private static final String PARENT = "..";

    /**
     * The top of the tree; show() offers no ".." here, so the list cannot climb above it.
     */
    private File root;
    private File current;
    /**
     * Backs the adapter. show() clears and refills this list in place and then notifies, so the
     * adapter is never replaced.
     */
    private final List<String> names = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        setContentView(listView);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = names.get(position);
                // ".." resolves against current, giving the parent of the folder on view. Any
                // chosen entry that is not a directory is returned as the picked file.
                File chosen = name.equals(PARENT) ? current.getParentFile() : new File(current, name);
                if (chosen.isDirectory()) {
                    show(chosen);
                } else {
                    Intent result = new Intent();
                    result.putExtra(EXTRA_FILE_PATH, chosen.getAbsolutePath());
                    result.setData(Uri.fromFile(chosen));
                    setResult(RESULT_OK, result);
                    finish();
                }
            }
        });
        root = Environment.getExternalStorageDirectory();
        // Set before any pick, so Back or any other finish without a choice reports a cancel.
        setResult(RESULT_CANCELED);
        show(root);
    }

    /**
     * The file path of a picker's result: this picker's EXTRA_FILE_PATH, a file Uri's path, or for a
     * content Uri (document pickers) a copy of the content in the app's cache. Null when unreadable.
     */
    public static String getPath(Context context, Intent data) {
        if (data == null) {
            return null;
        }
        String path = data.getStringExtra(EXTRA_FILE_PATH);
        Uri uri = data.getData();
        // A path in EXTRA_FILE_PATH takes precedence over the data Uri; with neither present, the
        // result is null.
        if (path != null || uri == null) {
            return path;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // The Uri's last segment is the name used when the provider gives no display name.
        String name = uri.getLastPathSegment();
        Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        // Only the last part of the name is kept, so the copy lands directly in the cache
        // directory. With no name, the copy is called "upload". A later pick with the same name
        // overwrites the earlier copy.
        File copy = new File(context.getCacheDir(), new File(name == null ? "upload" : name).getName());
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(copy);
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns no more bytes.
            for (int read = in.read(buffer); read > 0; read = in.read(buffer)) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();
            return copy.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void show(File folder) {
        current = folder;
        setTitle(folder.getAbsolutePath());
        names.clear();
        // ".." is left out at root and at a folder that has no parent.
        if (!folder.equals(root) && folder.getParentFile() != null) {
            names.add(PARENT);
        }
        // list() gives null for a folder that cannot be read, which then shows at most "..". Names
        // starting with a dot are hidden.
        String[] list = folder.list();
        if (list != null) {
            Arrays.sort(list);
            for (String name : list) {
                if (!name.startsWith(".")) {
                    names.add(name);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
}
