// Stand-in for the OS's MediaStore provider (authority "media"), which Robolectric doesn't bring: it
// keeps the inserted rows and the bytes written to them. Registered under Robolectric only (README).
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MediaProvider extends ContentProvider {
    /** Row uri -> its values. */
    private final Map<Uri, ContentValues> rows = new LinkedHashMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = nextId++;
        Uri row = ContentUris.withAppendedId(uri, id);
        ContentValues copy = new ContentValues(values);
        copy.put(BaseColumns._ID, id);
        rows.put(row, copy);
        return row;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = rows.get(uri);
        if (row == null) return 0;
        row.putAll(values);
        return 1;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only an exact row uri deletes here, since the selection is ignored, whereas the platform
        // provider also deletes the matching rows of a collection uri.
        if (rows.remove(uri) == null) return 0;
        file(uri).delete();
        return 1;
    }

    /** The rows of a collection (or the one row of a row uri), with the columns asked for. */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The selection, its arguments and sortOrder are ignored here, so every row of the
        // collection comes back in insertion order, unlike the platform's media provider, which
        // filters and sorts them.
        List<ContentValues> found = new ArrayList<>();
        for (Map.Entry<Uri, ContentValues> e : rows.entrySet()) {
            if (e.getKey().equals(uri) || uri.equals(e.getKey().buildUpon().path(e.getKey().getPath().replaceAll("/\\d+$", "")).build())) {
                found.add(e.getValue());
            }
        }
        String[] columns = projection != null ? projection
                : found.isEmpty() ? new String[] {BaseColumns._ID} : found.get(0).keySet().toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : found) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) values[i] = row.get(columns[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        ContentValues row = rows.get(uri);
        return row == null ? null : row.getAsString("mime_type");
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (!rows.containsKey(uri)) throw new FileNotFoundException("No row " + uri);
        File file = file(uri);
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    private File file(Uri uri) {
        return new File(getContext().getCacheDir(), "media-store" + uri.getPath());
    }
}
