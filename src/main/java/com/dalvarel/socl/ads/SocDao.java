/*
 * Reads and writes the user's SoC history, favorites and top list in the "db_user" database. Every
 * method is synchronized on the class, so calls run one at a time, and each opens its own
 * connection and closes it before returning. Errors are caught inside: writers report them as -1
 * or not at all, and readers return whatever rows were collected before the failure. Rows become
 * TopSoc objects built from columns 1 to 3 (id, brand id, name); the _id column is read but not
 * used.
 */
package com.dalvarel.socl.ads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvarel.socl.SOCL;
import com.dalvarel.socl.model.TopSoc;

import java.util.ArrayList;

public final class SocDao {
    /**
     * Removing any existing row for the same id and brand first means re-adding a SoC moves it to
     * the newest position instead of duplicating it. Example: with 20 rows and a new SoC, the
     * first row is deleted and the new one inserted, leaving 20.
     */
    public synchronized static void addToHistory(int socId, int brandId, String socName, Context context) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = new DatabaseHelper(context, "db_user").getWritableDatabase();
            if (db != null) {
                db.delete("socHistory", "idSoC=" + socId + " and idBrand=" + brandId, null);
                cursor = db.query("socHistory", null, null, null, null, null, null);
                if (cursor != null) {
                    // Keep the history bounded by dropping the oldest entry
                    if (cursor.getCount() >= 20) {
                        cursor.moveToFirst();
                        // Column 0 is _id, the rowid alias, so this deletes exactly that row.
                        db.delete("socHistory", "_id=" + cursor.getInt(0), null);
                    }
                    ContentValues cv = new ContentValues();
                    cv.put("idSoC", socId);
                    cv.put("idBrand", brandId);
                    cv.put("nameSoC", socName);
                    // History entries store "-" instead of a real date.
                    cv.put("date", "-");
                    db.insert("socHistory", null, cv);
                    db.close();
                    cursor.close();
                }
            }
        } catch (Exception e) {
        } finally {
            if (db != null) {
                db.close();
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    public synchronized static int removeFromHistory(int socId, int brandId, Context context) {
        SQLiteDatabase db = null;
        try {
            db = new DatabaseHelper(context, "db_user").getWritableDatabase();
            db.delete("socHistory", "idSoC=" + socId + " and idBrand=" + brandId, null);
            // Returns 0 even when no row matched, so 0 means no error, not that something was
            // removed.
            return 0;
        } catch (Exception e) {
            return -1;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    public synchronized static ArrayList<TopSoc> getHistorySocs(Context context) {
        ArrayList<TopSoc> topSocs = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = new DatabaseHelper(context, "db_user").getWritableDatabase();
            if (db != null) {
                cursor = db.query("socHistory", new String[] { "_id", "idSoC", "idBrand", "nameSoC" },
                        null, null, null, null, "_id DESC");
                while (cursor.moveToNext()) {
                    topSocs.add(new TopSoc(cursor.getInt(1), cursor.getInt(2), cursor.getString(3)));
                }
            }
        } catch (Exception e) {
            // the history read so far is returned
        } finally {
            if (db != null) {
                db.close();
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return topSocs;
    }

    public synchronized static Integer addToFavorites(int socId, int brandId, String socName, Context context) {
        Integer res;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        // The application context must be the SOCL application. This cast sits outside the try, so
        // a ClassCastException there reaches the caller instead of becoming -1.
        com.google.android.gms.analytics.Tracker tracker = ((SOCL) context.getApplicationContext()).getTracker();
        try {
            db = new DatabaseHelper(context, "db_user").getWritableDatabase();
            if (db != null) {
                // A parameterized lookup checks whether the pair is already a favorite, so each
                // SoC and brand pair is stored at most once.
                cursor = db.query("socFavorite", new String[] { "idSoC" },
                        "idSoC=? and idBrand=?",
                        new String[] { String.valueOf(socId), String.valueOf(brandId) }, null, null, null);
                if (!cursor.moveToNext()) {
                    ContentValues cv = new ContentValues();
                    cv.put("idSoC", socId);
                    cv.put("idBrand", brandId);
                    cv.put("nameSoC", socName);
                    cv.put("date", "-");
                    db.insert("socFavorite", null, cv);
                }
                // The analytics event is sent whether or not a new row was inserted, and the
                // result is 0 in both cases.
                if (tracker != null) {
                    tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Favorite").setAction(socName).build());
                }
                res = 0;
            } else {
                res = -1;
            }
        } catch (Exception e) {
            res = -1;
        } finally {
            if (db != null) {
                db.close();
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return res;
    }

    public synchronized static Integer removeFromFavorites(int socId, int brandId, Context context) {
        SQLiteDatabase db = null;
        try {
            db = new DatabaseHelper(context, "db_user").getWritableDatabase();
            // Like removeFromHistory, this returns 0 whether or not a row existed.
            db.delete("socFavorite", "idSoC=" + socId + " and idBrand=" + brandId, null);
            return 0;
        } catch (Exception e) {
            return -1;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    public synchronized static ArrayList<TopSoc> getFavoriteSocs(Context context) {
        ArrayList<TopSoc> topSocs = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = new DatabaseHelper(context, "db_user").getWritableDatabase();
            if (db != null) {
                cursor = db.query("socFavorite",
                        new String[] { "_id", "idSoC", "idBrand", "nameSoC" }, null, null, null, null,
                        null);
                while (cursor.moveToNext()) {
                    topSocs.add(new TopSoc(cursor.getInt(1), cursor.getInt(2), cursor.getString(3)));
                }
            }
        } catch (Exception e) {
            // the favorites read so far are returned
        } finally {
            if (db != null) {
                db.close();
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return topSocs;
    }

    public synchronized static void updateFavoriteNames(ArrayList<TopSoc> topSocs, Context context) {
        // An empty list returns at once without opening the database.
        if (topSocs.size() > 0) {
            SQLiteDatabase db = null;
            try {
                db = new DatabaseHelper(context, "db_user").getWritableDatabase();
                if (db != null) {
                    // All renames run in one transaction, so they are committed together when it
                    // ends.
                    db.beginTransaction();
                    for (TopSoc soc : topSocs) {
                        ContentValues cv = new ContentValues();
                        cv.put("nameSoC", soc.name);
                        // Only existing favorites matching both id and brand are renamed; entries
                        // that are not favorites change nothing.
                        db.update("socFavorite", cv, "idSoC=" + soc.id + " AND idBrand=" + soc.brandId, null);
                    }
                    db.setTransactionSuccessful();
                    db.endTransaction();
                }
            } catch (Exception e) {
                // a failed rename is not reported
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    public synchronized static ArrayList<TopSoc> getTopSocs(Context context) {
        ArrayList<TopSoc> topSocs = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = new DatabaseHelper(context, "db_user").getWritableDatabase();
            if (db != null) {
                cursor = db.query("socTop", new String[] { "_id", "idSoC", "idBrand", "nameSoC" },
                        null, null, null, null, null);
                while (cursor.moveToNext()) {
                    topSocs.add(new TopSoc(cursor.getInt(1), cursor.getInt(2), cursor.getString(3)));
                }
            }
        } catch (Exception e) {
            // the top list read so far is returned
        } finally {
            if (db != null) {
                db.close();
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return topSocs;
    }

    public synchronized static Integer setTopSocs(ArrayList<TopSoc> socs, Context context) {
        SQLiteDatabase db = null;
        try {
            db = new DatabaseHelper(context, "db_user").getWritableDatabase();
            if (db != null) {
                // The whole top list is replaced: old rows are cleared before the new entries are
                // inserted in one transaction.
                db.delete("socTop", null, null);
                db.beginTransaction();
                for (TopSoc topSoc : socs) {
                    ContentValues cv = new ContentValues();
                    cv.put("idSoC", topSoc.id);
                    cv.put("idBrand", topSoc.brandId);
                    cv.put("nameSoC", topSoc.name);
                    // SQLite table names are case-insensitive, so "SoCTop" refers to the socTop
                    // table.
                    db.insert("SoCTop", null, cv);
                }
                db.setTransactionSuccessful();
                db.endTransaction();
            }
            // Also returns 0 when no database was opened.
            return 0;
        } catch (Exception e) {
            return -1;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
}
