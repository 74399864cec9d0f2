/*
 * Keeps a SQLite table of installed host library records, one row per successful update, through
 * SQLiteOpenHelper. UpdateChecker gets the shared instance from getInstance and calls insertLib
 * after each install, and queryAll reads every row back as LibEntry objects. Every column is TEXT,
 * so numeric versions are stored as strings.
 */
package com.talvirio.adfirewall.update;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.talvirio.adfirewall.util.liblist.LibListDB;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class LibListDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "liblist.db";
    private static final int DB_VERSION = 1;
    
    /**
     * Single shared helper created lazily by getInstance, built with the context of its first
     * caller.
     */
    private static LibListDbHelper instance = null;

    private static List<LibListDB.OnTableCreatedListener> listeners = new ArrayList<LibListDB.OnTableCreatedListener>();
    public LibListDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static LibListDbHelper getInstance(Context context) {
        // Later calls ignore their context argument and return the same helper.
        if (instance == null) {
            instance = new LibListDbHelper(context);
        }
        return instance;
    }
    

    
    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    private void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE lib"
                + "("
                + "id TEXT,"
                + "version TEXT,"
                + "date TEXT,"
                + "count TEXT,"
                + "des TEXT"
                + ")");
    }    
    
    private SQLiteDatabase getDatabase(boolean writable) throws SQLiteException {
        // The first open of the database runs onCreate, which creates the lib table.
        SQLiteDatabase database = writable ? getWritableDatabase()
                : getReadableDatabase();
        if (database == null) {
            throw new SQLiteException("database not opened!");
        } else {
            return database;
        }
    }
    
    
    public void insertLib(LibEntry item) {
        String sql = null;
        String[] bindArgs = null;

        if (item != null) {
            sql = "insert into lib(id,version,date,count,des) values(?,?,?,?,?)";
            // Argument order must match the column list in the SQL; UpdateChecker passes empty
            // strings for count and description.
            bindArgs = new String[] { item.id, item.version, item.date, item.count,item.description };
        }
        try {
            // Errors are printed and not rethrown, so the caller always returns normally.
            getDatabase(true).execSQL(sql, bindArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public Vector<LibEntry> queryAll() {

        Vector<LibEntry> list = null;
        try {
            Cursor cursor = getDatabase(false).rawQuery("select * from lib",
                    null);
            // With no rows the method returns null, not an empty Vector, and null is also returned
            // after any exception, so callers must check for null.
            if (cursor.getCount() >= 1) {
                cursor.moveToFirst();
                int counter = cursor.getCount();
                Vector<LibEntry> entries = new Vector<LibEntry>();
                // Columns are read by position and rely on select * returning them in CREATE TABLE
                // order: 0 id, 1 version, 2 date, 3 count, 4 des.
                for (int i = 0; i < counter && !cursor.isAfterLast(); i++) {
                    LibEntry item = new LibEntry();
                    item.id = cursor.getString(0);
                    item.version = cursor.getString(1);
                    item.date = cursor.getString(2);
                    item.count = cursor.getString(3);
                    item.description = cursor.getString(4);
                    entries.addElement(item);
                    cursor.moveToNext();
                }
                cursor.close();
                list = entries;
            } else {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }    
    

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        createTable(db);
    }

}
