/*
 * An in-memory ContentProvider that stands in for the contacts store. The first add registers it
 * under the contacts authority. Each add inserts a raw contact, then a name row and a number row
 * tied to it by RAW_CONTACT_ID. query joins each number row with its name row and returns only the
 * projected columns, whatever the URI or selection.
 */
package com.obrinor.app.business.friends;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

/** The phone's contacts (the host has none): name and number rows as the contacts app writes them, read as Phone.CONTENT_URI. */
public class PhoneBook extends ContentProvider {
    private final List<ContentValues> rows = new ArrayList<>();

    /** A raw contact, then its name and its number. */
    public static void add(String name, String number) {
        // Registers only when no provider holds the authority yet, so later adds reuse the same
        // instance and its rows.
        if (ShadowContentResolver.getProvider(ContactsContract.AUTHORITY_URI) == null) {
            Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        }
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        // Ids are list sizes after each append, and data rows count too. The first contact gets
        // raw id 1 with data rows 2 and 3, and the second contact gets raw id 4.
        long raw = ContentUris.parseId(cr.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        for (String[] kind : new String[][]{{StructuredName.CONTENT_ITEM_TYPE, name}, {Phone.CONTENT_ITEM_TYPE, number}}) {
            ContentValues v = new ContentValues();
            v.put(Data.RAW_CONTACT_ID, raw);
            v.put(Data.MIMETYPE, kind[0]);
            v.put(Data.DATA1, kind[1]);
            cr.insert(Data.CONTENT_URI, v);
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.add(values);
        // The returned id is the row count after the append, so ids start at 1.
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // The uri, selection, args and order are ignored, so every query returns all number rows
        // in insertion order.
        MatrixCursor c = new MatrixCursor(projection);
        for (ContentValues phone : rows) {
            if (!Phone.CONTENT_ITEM_TYPE.equals(phone.getAsString(Data.MIMETYPE))) continue;
            ContentValues row = new ContentValues(phone);
            for (ContentValues r : rows) {
                // The name row with the same raw contact id supplies DISPLAY_NAME. If there are
                // several, the last one wins.
                if (StructuredName.CONTENT_ITEM_TYPE.equals(r.getAsString(Data.MIMETYPE)) && r.get(Data.RAW_CONTACT_ID).equals(phone.get(Data.RAW_CONTACT_ID))) {
                    row.put(Phone.DISPLAY_NAME, r.getAsString(Data.DATA1));
                }
            }
            // CONTACT_ID reuses the raw contact id, so contact and raw contact ids coincide.
            row.put(Phone.CONTACT_ID, phone.getAsLong(Data.RAW_CONTACT_ID));
            Object[] values = new Object[projection.length];
            // Any projected column the row lacks comes back as null.
            for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
            c.addRow(values);
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
