/*
 * Walks folders one dialog at a time from the external storage root: each call lists the current
 * folder's sub-folders, tapping one moves there and opens a fresh dialog, and OK reports the
 * folder then shown. Plain files are never listed, and selectType only labels the title.
 */
package com.evletix.tpaiface.v1907.face.tpaiface;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Folder chooser: lists the sub-folders of the current folder; OK hands the current folder to the listener. */
public class SimpleFileDialog {

    public interface SimpleFileDialogListener {
        void onChosenDir(String chosenDir);
    }

    private final Context context;
    private final String selectType;
    private final SimpleFileDialogListener listener;
    private File dir = Environment.getExternalStorageDirectory();

    public SimpleFileDialog(Context context, String selectType, SimpleFileDialogListener listener) {
        this.context = context;
        this.selectType = selectType;
        this.listener = listener;
    }

    public void chooseFile_or_Dir() {
        final List<String> names = new ArrayList<>();
        // Omitted at the filesystem root, where getParentFile is null, so dir never becomes null.
        if (dir.getParentFile() != null) names.add("..");
        File[] files = dir.listFiles();
        List<String> subs = new ArrayList<>();
        // listFiles returns null for an unreadable folder, leaving only "..".
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) subs.add(f.getName());
            }
        }
        // Natural string order is case-sensitive, e.g. b, A, a sorts to A, a, b.
        Collections.sort(subs);
        names.addAll(subs);
        new AlertDialog.Builder(context)
                .setTitle(selectType + ": " + dir.getAbsolutePath())
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // which indexes names, so when ".." is present it is item 0 and folders
                        // start at 1.
                        String name = names.get(which);
                        dir = "..".equals(name) ? dir.getParentFile() : new File(dir, name);
                        chooseFile_or_Dir();
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) listener.onChosenDir(dir.getAbsolutePath());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
