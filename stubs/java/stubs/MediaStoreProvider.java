// Stand-in for Android's media store (the "media" content provider), which Robolectric lacks: the
// images table, held in an in-memory SQLite table, reached through
// MediaStore.Images.Media.EXTERNAL_CONTENT_URI and its row uris .../<id>.
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaStoreProvider extends ContentProvider {
	private static final String TABLE = "images";

	private SQLiteDatabase mDb;

	@Override
	public boolean onCreate() {
		// The table lives only in memory, so rows vanish with the provider, unlike the device's
		// persistent media store.
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
				+ " title TEXT, _display_name TEXT, datetaken INTEGER, mime_type TEXT)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return mDb.query(TABLE, projection, where(uri, selection), args(uri, selectionArgs),
				null, null, sortOrder);
	}

	/** Returns the new row's uri, or null when no row was added (as for empty values). */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mDb.insert(TABLE, null, values);
		// The uri is ignored: every insert lands in the images table and answers an external
		// images row uri.
		return id < 0 ? null : ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mDb.delete(TABLE, where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return mDb.update(TABLE, values, where(uri, selection), args(uri, selectionArgs));
	}

	/** Every row is a JPEG; openTypedAssetFile (Thumbnails.getThumbnail) checks this. */
	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	/** Opens the file named by the row's _data, read only. */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		Cursor c = query(uri, new String[] {"_data"}, null, null, null);
		try {
			if (rowId(uri) == null || !c.moveToFirst() || c.isNull(0)) {
				throw new FileNotFoundException("no image row for " + uri);
			}
			return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
		} finally {
			c.close();
		}
	}

	/** The id of a row uri (.../media/<id>), or null for the table uri. */
	private static String rowId(Uri uri) {
		String last = uri.getLastPathSegment();
		return last != null && TextUtils.isDigitsOnly(last) ? last : null;
	}

	private static String where(Uri uri, String selection) {
		if (rowId(uri) == null) {
			return selection;
		}
		return TextUtils.isEmpty(selection) ? "_id=?" : "_id=? AND (" + selection + ")";
	}

	private static String[] args(Uri uri, String[] selectionArgs) {
		String id = rowId(uri);
		if (id == null) {
			return selectionArgs;
		}
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] ret = new String[n + 1];
		ret[0] = id;
		if (n > 0) {
			System.arraycopy(selectionArgs, 0, ret, 1, n);
		}
		return ret;
	}
}
