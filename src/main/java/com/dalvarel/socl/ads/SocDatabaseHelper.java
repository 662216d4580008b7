/*
 * Defines the SQLCipher schema of three tables (series rows, list rows, and wide per-chip detail
 * rows) and tells the open helper how to build it on first open and how to bring older files up to
 * version 5. onCreate runs the three stored CREATE statements in turn. onUpgrade rebuilds only the
 * detail table, so series and list rows survive an upgrade while every detail row is dropped and
 * must be filled again by other code.
 */
package com.dalvarel.socl.ads;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public final class SocDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes the helper call onUpgrade on existing files; any new old-version
     * value also needs its own case in the switch below.
     */
    private static final int DATABASE_VERSION = 5;

    /**
     * The column types are written in MySQL style; SQLite maps them by type affinity (int(n) to
     * INTEGER, varchar to TEXT, float to REAL). No primary key is declared, so the table itself
     * accepts duplicate _id values.
     */
    private String series_table_sql = "CREATE TABLE `soc_series` ("
            + "`_id` int(11) NOT NULL, "
            + "`id_brand` int(4) NOT NULL, "
            + "`serie_name` varchar(50) NOT NULL, "
            + "`family` varchar(30) NOT NULL, "
            + "`order_family` int(4) NOT NULL DEFAULT '0'"
            + ")";

    /**
     * The id_brand and id_serie columns hold the ids that tie a list row to a brand and a series
     * row, but no foreign key is declared.
     */
    private String list_table_sql = "CREATE TABLE `soc_list` ("
            + "`_id` int(11) NOT NULL, "
            + "`id_brand` int(4) NOT NULL, "
            + "`id_serie` int(11) NOT NULL, "
            + "`order_number` int(4) NOT NULL DEFAULT '0', "
            + "`name` varchar(50) NOT NULL, "
            + "`launch` int(5) NOT NULL, "
            + "`cores` int(4) NOT NULL"
            + ")";

    /**
     * This string is used both on create and in recreateDataTable, so a column added here reaches
     * new installs and upgraded files alike.
     */
    private String data_table_sql = "CREATE TABLE `soc_data` ("
            + "`_id` int(11) NOT NULL, "
            + "`id_brand` int(4) NOT NULL, "
            + "`id_soc` int(11) NOT NULL, "
            + "`name` varchar(50) NOT NULL, "
            + "`model` varchar(40) DEFAULT NULL, "
            + "`variant` varchar(30) DEFAULT NULL, "
            + "`launch` varchar(30) DEFAULT NULL, "
            + "`fab` int(5) DEFAULT NULL, "
            + "`transistor_count` float(8,1) DEFAULT NULL, "
            + "`die_size` float(8,1) DEFAULT NULL, "
            + "`pkg_size` varchar(30) DEFAULT NULL, "
            + "`tdp` float(4,1) DEFAULT NULL, "
            + "`socket` varchar(30) NOT NULL, "
            + "`instruction_set` varchar(40) DEFAULT NULL, "
            + "`data_width` int(4) NOT NULL DEFAULT '64', "
            + "`num_cores` int(4) NOT NULL, "
            + "`num_threads` int(4) NOT NULL, "
            + "`cores` varchar(20) DEFAULT NULL, "
            + "`core_march` varchar(80) NOT NULL, "
            + "`core_clk` int(8) NOT NULL, "
            + "`core_clk_max` int(8) DEFAULT NULL, "
            + "`cache_l1_inst` int(8) DEFAULT NULL, "
            + "`cache_l1_data` int(8) DEFAULT NULL, "
            + "`cache_l2` int(8) DEFAULT NULL, "
            + "`cache_l3` int(8) DEFAULT NULL, "
            + "`mem_type` varchar(32) DEFAULT NULL, "
            + "`mem_clk` int(8) DEFAULT NULL, "
            + "`mem_buswidth` int(4) DEFAULT NULL, "
            + "`mem_channels` int(2) DEFAULT NULL, "
            + "`mem_bandwidth` varchar(16) DEFAULT NULL, "
            + "`mem_max` int(8) DEFAULT NULL, "
            + "`mem_ecc` int(1) DEFAULT '0', "
            + "`graphics_name` varchar(30) DEFAULT NULL, "
            + "`graphics_clk` int(8) DEFAULT NULL, "
            + "`graphics_clk_max` int(8) DEFAULT NULL, "
            + "`graphics_cores` varchar(45) DEFAULT NULL, "
            + "`graphics_gflops_simple` float(10,2) DEFAULT NULL, "
            + "`graphics_gflops_simple_max` float(10,2) DEFAULT NULL, "
            + "`display_resolution` varchar(16) DEFAULT NULL, "
            + "`camera_support` varchar(45) DEFAULT NULL, "
            + "`wireless_cellular` varchar(127) DEFAULT NULL, "
            + "`wireless_wlan` varchar(127) DEFAULT NULL, "
            + "`wireless_bluetooth` varchar(127) DEFAULT NULL, "
            + "`wireless_others` varchar(127) DEFAULT NULL, "
            + "`features` varchar(127) DEFAULT NULL, "
            + "`notes` varchar(127) DEFAULT NULL, "
            + "`released` int(1) NOT NULL DEFAULT '1', "
            + "`image_soc` int(8) NOT NULL DEFAULT '0', "
            + "`image_author` varchar(80) DEFAULT NULL"
            + ")";

    /**
     * The databasePath argument is handed on as the helper's database name. The cursor factory is
     * null, so the library's default cursor is used.
     */
    public SocDatabaseHelper(final Context context, final String databasePath) {
        super(context, databasePath, null, DATABASE_VERSION);
    }

    @Override
    public final void onCreate(final SQLiteDatabase db) {
        // The three tables have no dependencies on each other, so the order of these statements
        // does not matter.
        db.execSQL(series_table_sql);
        db.execSQL(list_table_sql);
        db.execSQL(data_table_sql);
    }

    @Override
    public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Each case from 1 to 4 ends in a break and does the same rebuild, so a file at any of
        // those versions reaches version 5 in a single step. Only soc_data changes; soc_series and
        // soc_list keep their rows.
        switch (oldVersion) {
            case 1:
                recreateDataTable(db);
                break;
            case 2:
                recreateDataTable(db);
                break;
            case 3:
                recreateDataTable(db);
                break;
            case 4:
                recreateDataTable(db);
                break;
            // An oldVersion of 5 or more matches no case and changes nothing.
            default:
                break;
        }
    }

    /**
     * Dropping before creating avoids an "already exists" failure. IF EXISTS keeps the drop from
     * failing when the table is absent.
     */
    private void recreateDataTable(final SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS soc_data");
        db.execSQL(data_table_sql);
    }

}
