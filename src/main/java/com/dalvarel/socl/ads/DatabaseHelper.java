/*
 * Defines the user database schema. When the database is first created it builds three tables:
 * history, favorites and a top list. Each row names a SoC by id, brand id and name, and the first
 * two tables also hold a date text.
 */
package com.dalvarel.socl.ads;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DatabaseHelper extends SQLiteOpenHelper {
    private String historySql = "CREATE TABLE socHistory (_id INTEGER PRIMARY KEY, idSoC INTEGER, idBrand INTEGER, nameSoC TEXT, date TEXT);";
    private String favoriteSql = "CREATE TABLE socFavorite (_id INTEGER PRIMARY KEY, idSoC INTEGER, idBrand INTEGER, nameSoC TEXT, date TEXT);";
    private String topSql = "CREATE TABLE socTop (_id INTEGER PRIMARY KEY, idSoC INTEGER, idBrand INTEGER, nameSoC TEXT);";

    public DatabaseHelper(Context context, String name) {
        // The schema version is fixed at 1 and the cursor factory is the default, so onCreate runs
        // only when the named database file is first created.
        super(context, name, null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL(historySql);
        db.execSQL(favoriteSql);
        db.execSQL(topSql);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
