/*
 * Opens and creates the catalogue's SQLite file through SQLiteOpenHelper, sharing one instance per
 * application context. Creating the database runs the wishlist table statement from
 * WishlistDBHelper; the same statement runs again when the version number rises.
 */
package catalog.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The catalogue's local database (the wishlist table).
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "catalog.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on a database already on the device.
     */
    private static final int DATABASE_VERSION = 1;
    private static DataBaseHelper dataBaseHelper;
    private final Context appContext;

    private DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        appContext = context;
    }

    /** One helper per application context (a new application gets its own database). */
    public static DataBaseHelper getDataBaseHelper(Context context) {
        // Compares by identity with the stored application context, so an activity and its
        // application share one helper.
        if (dataBaseHelper == null || dataBaseHelper.appContext != context.getApplicationContext()) {
            dataBaseHelper = new DataBaseHelper(context.getApplicationContext());
        }
        return dataBaseHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once, when catalog.db is first created.
        db.execSQL(WishlistDBHelper.CREATE_WISHLIST_TABLE_QUERY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(WishlistDBHelper.CREATE_WISHLIST_TABLE_QUERY);
    }
}
