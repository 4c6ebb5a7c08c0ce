/*
 * Stores wishlist items in the WISHLIST SQLite table reached through DataBaseHelper. insert checks
 * itemExists by itemId and then either updates the row or adds a new one, using getContentValues
 * to turn a WishItemBean into column values. Reads return WishItemBeans or item ids. insert and
 * deleteWishListItem also refresh the main activity's menu from Utility.getCategories. Several
 * methods close the writable database in finally, so each call reopens it through
 * openWritableDatabase.
 */
package catalog.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import catalog.beans.WishItemBean;
import catalog.utils.Utility;

import com.dortevel.master.global.AppGlobals;

import java.util.ArrayList;

public class WishlistDBHelper {
    public static final String TABLE_WISHLIST = "WISHLIST";
    /**
     * itemId is UNIQUE NOT NULL, so a second row with the same id is rejected; a null title,
     * imageurl or actualPrice also breaks a NOT NULL rule and makes insertOrThrow throw.
     */
    protected static final String CREATE_WISHLIST_TABLE_QUERY = "CREATE TABLE IF NOT EXISTS WISHLIST( "
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "itemId TEXT UNIQUE NOT NULL, "
            + "title TEXT NOT NULL, "
            + "imageurl TEXT NOT NULL, "
            + "actualPrice TEXT NOT NULL, "
            + "price TEXT, "
            + "size TEXT, "
            + "color TEXT, "
            + "material TEXT, "
            + "quantity INTEGER);";
    /**
     * Taken from AppGlobals when the object is built; used only when dbHelper is null at open
     * time.
     */
    private Context context = AppGlobals.getInstance().mainActivity;
    private static WishlistDBHelper wishlistDBHelper;


    private DataBaseHelper dbHelper;

    private WishlistDBHelper(Context context) {
        dbHelper = DataBaseHelper.getDataBaseHelper(context);
    }

    /**
     * The context matters only on the first call of an application; later calls return the existing instance
     * whatever is passed.
     */
    public static WishlistDBHelper getInstance(Context context) {
        // getDataBaseHelper(context) is called on every call, and the instance is rebuilt whenever
        // it returns a different object from the held one, compared by reference.
        if (wishlistDBHelper == null || wishlistDBHelper.dbHelper != DataBaseHelper.getDataBaseHelper(context)) {
            wishlistDBHelper = new WishlistDBHelper(context);
        }
        return wishlistDBHelper;
    }

    public SQLiteDatabase openWritableDatabase() {
        if (dbHelper == null)
            dbHelper = DataBaseHelper.getDataBaseHelper(context);
        return dbHelper.getWritableDatabase();
    }

    private SQLiteDatabase openReadableDatabase() {
        if (dbHelper == null)
            dbHelper = DataBaseHelper.getDataBaseHelper(context);
        return dbHelper.getReadableDatabase();
    }

    /**
     * If a getter throws, the exception is printed and the values put so far are returned.
     */
    protected ContentValues getContentValues(WishItemBean wishItemBean) {
        ContentValues values = new ContentValues();
        try {
            values.put("title", wishItemBean.getTitle());
            values.put("imageurl", wishItemBean.getImageUrl());
            values.put("itemId", wishItemBean.getItemId());
            values.put("actualPrice", wishItemBean.getActualPrice());
            values.put("price", wishItemBean.getPrice());
            // A null size, color or material is stored as an empty string, not NULL.
            String sizeValue = "";
            if (wishItemBean.getSize() != null)
                sizeValue = wishItemBean.getSize();
            values.put("size", sizeValue);

            String colorValue = "";
            if (wishItemBean.getColor() != null)
                colorValue = wishItemBean.getColor();
            values.put("color", colorValue);

            String materialValue = "";
            if (wishItemBean.getMaterial() != null)
                materialValue = wishItemBean.getMaterial();
            values.put("material", materialValue);
            values.put("quantity", Integer.valueOf(wishItemBean.getQuantity()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return values;
    }


    public long insert(WishItemBean wishItemBean) {
        long returnValue = 0;
        try {
            // Returns a row id for a new item but the updated row count (at most 1, since itemId
            // is unique) for an existing one, so callers cannot tell the cases apart by value
            // alone; a caught SQLiteException leaves 0.
            if (itemExists(wishItemBean)) {
                returnValue = updateItem(wishItemBean);
            } else {
                SQLiteDatabase database = openWritableDatabase();
                returnValue = database.insertOrThrow(TABLE_WISHLIST, null, getContentValues(wishItemBean));
            }

        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            // Runs even after a failure; it may open the database only to close it.
            openWritableDatabase().close();
        }

        // The menu refresh and the DO_ANIMATION flag run after every call, even when the write
        // failed; errors here are printed and the write result is still returned.
        try {
            AppGlobals.getInstance().mainActivity.updateMenu(Utility.getCategories());
            Utility.getAppPreferences(AppGlobals.getInstance().mainActivity).edit().putBoolean("DO_ANIMATION", true).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return returnValue;
    }

    public boolean itemExists(WishItemBean wishItemBean) {
        boolean returnValue = false;
        try {
            String selection = "itemId" + " " + "=" + " ?";
            String[] args = new String[1];
            args[0] = String.valueOf(wishItemBean.getItemId());
            SQLiteDatabase writableDatabase = openWritableDatabase();
            // An empty column array selects all columns; only the row count is used.
            Cursor cursor = writableDatabase.query(TABLE_WISHLIST, new String[0], selection, args, null, null, null);
            final int count = cursor.getCount();
            cursor.close();
            if (count > 0) {
                returnValue = true;
            }
        } catch (Exception e) {
            // Any error reports false, so insert will then try a fresh insert.
            returnValue = false;
        } finally {
            openWritableDatabase().close();
        }
        return returnValue;
    }

    /**
     * Does not close the database; when called from insert, insert's finally closes it.
     */
    public long updateItem(WishItemBean wishItemBean) {
        int affectedRows = 0;
        try {
            String whereClause = "itemId" + " " + "=" + " ?";
            String[] args = new String[1];
            args[0] = wishItemBean.getItemId();
            SQLiteDatabase writableDatabase = openWritableDatabase();
            affectedRows = writableDatabase.update(TABLE_WISHLIST, getContentValues(wishItemBean), whereClause, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return affectedRows;
    }

    /**
     * Sets only five columns, so size, color, material and quantity stay NULL; insert returns -1
     * on a failure such as a duplicate itemId. Neither the database is closed nor the menu
     * refreshed.
     */
    public long addWishList(String title, String imageUrl, String itemId, String actualPrice, String price) {
        long returnValue = -1;
        ContentValues contentValues = new ContentValues();
        try {
            contentValues.put("title", title);
            contentValues.put("imageurl", imageUrl);
            contentValues.put("itemId", itemId);
            contentValues.put("actualPrice", actualPrice);
            contentValues.put("price", price);
            SQLiteDatabase writeableWishListDB = openWritableDatabase();
            returnValue = writeableWishListDB.insert(TABLE_WISHLIST, null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnValue;
    }


    public ArrayList<WishItemBean> getWishList() {
        ArrayList<WishItemBean> returnValue = new ArrayList<WishItemBean>();
        try {
            // Only these five columns are loaded into each bean; with no ORDER BY, the row order
            // is whatever SQLite returns.
            String[] columnsToReturn = {"title", "imageurl", "itemId",
                    "actualPrice", "price"};
            SQLiteDatabase readableDatabase = openReadableDatabase();
            Cursor cursor = readableDatabase.query(TABLE_WISHLIST, columnsToReturn, null, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    returnValue.add(new WishItemBean(cursor.getString(cursor.getColumnIndex("title")),
                            cursor.getString(cursor.getColumnIndex("imageurl")),
                            cursor.getString(cursor.getColumnIndex("itemId")),
                            cursor.getString(cursor.getColumnIndex("actualPrice")),
                            cursor.getString(cursor.getColumnIndex("price"))));
                }
                cursor.close();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }


        return returnValue;
    }

    /**
     * @return return list itemId of stored wishlist items
     */
    public ArrayList<String> getWishItemIds() {
        ArrayList<String> returnValue = new ArrayList<String>();
        try {
            String[] columns = {"itemId"};
            SQLiteDatabase readableDatabase = openReadableDatabase();
            // On an SQLite or other error the list built so far, possibly empty, is returned.
            final Cursor cursor = readableDatabase.query(TABLE_WISHLIST, columns, null, null, null, null, null, null);
            if (cursor != null) {
                returnValue = new ArrayList<String>();
                while (cursor.moveToNext()) {
                    returnValue.add(cursor.getString(cursor.getColumnIndex("itemId")));
                }
                cursor.close();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    public void deleteWishListItem(String wishlistId) {
        try {
            String[] args = new String[1];
            args[0] = wishlistId;
            SQLiteDatabase writeableWishListDB = openWritableDatabase();
            // SQLite column names are case-insensitive, so "itemid" matches the itemId column; the
            // argument is an item id, not the _id key.
            writeableWishListDB.delete(TABLE_WISHLIST, "itemid" + " =  ?", args);
            // Reached only if the delete did not throw.
            AppGlobals.getInstance().mainActivity.updateMenu(Utility.getCategories());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            openWritableDatabase().close();
        }

    }

    /**
     * Counts rows, not bytes, and has no try, so SQLite errors reach the caller; count(*) always
     * yields one row, so moveToFirst succeeds.
     */
    public int getDatabaseSize() {
        String query = "SELECT count(*) FROM " + TABLE_WISHLIST;
        SQLiteDatabase writeableWishListDB = openWritableDatabase();
        Cursor cursor = writeableWishListDB.rawQuery(query, null);
        cursor.moveToFirst();
        int size = cursor.getInt(0);
        cursor.close();
        return size;
    }

    public int clearTable() {
        int returnValue = 0;
        try {
            SQLiteDatabase writableDatabase = openWritableDatabase();
            // A null where clause deletes every row and returns how many were removed; the menu is
            // not refreshed and the database stays open.
            returnValue = writableDatabase.delete(TABLE_WISHLIST, null, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return returnValue;
    }

}
