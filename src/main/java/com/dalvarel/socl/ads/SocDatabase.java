/*
 * Loads SoC reference data into an SQLCipher database and reads it back as display-ready
 * structures. importData takes the JSON that AssetDecrypter writes to disk, rebuilds the
 * soc_series, soc_list and soc_data tables in one pass, and then updates stored favorite names to
 * match the new soc_list. The readers getSeries, getSocList, getSocSpecs and getSocComparison
 * share one connection rule. A caller may pass an open database, which is left open; if it passes
 * null or a closed one, the method opens its own through openDatabase and closes it before
 * returning. Every reader accepts only brand ids 0 to 17 and returns an empty result for any other
 * id without opening the database.
 */
package com.dalvarel.socl.ads;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.JsonReader;
import android.util.SparseArray;

import com.dalvarel.socl.AddFavoriteTask;
import com.dalvarel.socl.R;
import com.dalvarel.socl.model.Brand;
import com.dalvarel.socl.model.IdNamePair;
import com.dalvarel.socl.model.Serie;
import com.dalvarel.socl.model.SocDetail;
import com.dalvarel.socl.model.SocEntry;
import com.dalvarel.socl.model.SocGroup;
import com.dalvarel.socl.model.SocRecord;
import com.dalvarel.socl.model.SocSummary;
import com.dalvarel.socl.model.SoCSpec;
import com.dalvarel.socl.model.TopSoc;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Holds only static methods, so it is never instantiated for state. Every method works on the
 * database named "socs" that openDatabase returns.
 */
public final class SocDatabase {

    /**
     * Builds a helper for the database named "socs" and opens it readable, keyed with the
     * passphrase from SocUtils.getPackageHash. A new helper is built on every call. Callers close
     * what they get back, as every method here does when it opened the connection itself.
     */
    public static SQLiteDatabase openDatabase(Context context) {
        SocDatabaseHelper databaseHelper = new SocDatabaseHelper(context, "socs");
        return databaseHelper.getReadableDatabase(SocUtils.getPackageHash(context));
    }

    /**
     * Returns whatever status AssetDecrypter.decryptToFile gives. Only 0 lets the import run; any
     * other value comes back unchanged and no table is touched. After a decrypt status of 0, the
     * result is 0 on success and -3 if anything throws. The method is synchronized on the class,
     * so two imports cannot interleave over the shared temporary files and the table wipes.
     */
    public static synchronized int importData(boolean fromAssets, int releaseId,
                                              Context context) {
        int status = AssetDecrypter.decryptToFile(fromAssets, context);
        if (status == 0) {
            JsonReader jr = null;
            InputStream is = null;
            File decryptedFile = null;
            SQLiteDatabase db = null;
            try {
                // Reads the decrypted file from the app files directory under tmp_dc. If it is not
                // there, the FileInputStream constructor throws, the catch runs, and the method
                // returns -3 with the tables untouched.
                decryptedFile = new File(context.getFilesDir() + "/tmp_dc");
                is = new FileInputStream(decryptedFile);
                // The DbOk flag is cleared before the tables are wiped and set true again only
                // after a full import. If any step in between throws, the flag stays false and
                // shows that the data is incomplete.
                SettingsPrefs.setDbOk(false, context);
                db = openDatabase(context);

                // The three tables are emptied before the transaction begins, so the deletes are
                // not part of it. The inserts that follow are committed only by
                // setTransactionSuccessful and endTransaction. An exception skips both, which
                // leaves these tables empty rather than restoring the old rows.
                db.delete("soc_series", null, null);
                db.delete("soc_list", null, null);
                db.delete("soc_data", null, null);
                db.beginTransaction();

                // Expects one top-level JSON object whose keys are table names, each holding an
                // array of row objects, for example {"soc_series":[{...},{...}],"soc_list":[...]}.
                // The keys may come in any order. For an unknown key, the array is still entered
                // and each element is skipped one at a time.
                jr = new JsonReader(new InputStreamReader(is, "UTF-8"));
                jr.beginObject();
                while (jr.hasNext()) {
                    String tableName = jr.nextName();
                    jr.beginArray();
                    while (jr.hasNext()) {
                        // Runs once for each array element. Each case must consume exactly one
                        // JSON value from jr, through a model constructor or skipValue; otherwise
                        // the next hasNext or endArray call reads from the wrong position and the
                        // import throws.
                        switch (tableName) {
                            case "soc_series":
                                // The Serie constructor reads one object from jr, and its fields
                                // are copied into columns of the same meaning. The JSON key itself
                                // is the insert target, so a key is stored only when it equals a
                                // table name handled by a case label.
                                Serie serie = new Serie(jr);
                                ContentValues values =  new ContentValues();
                                values.put("_id", serie.id);
                                values.put("id_brand ", serie.brandId);
                                values.put("serie_name", serie.serieName);
                                values.put("family", serie.family);
                                values.put("order_family", serie.orderFamily);
                                // With the standard SQLiteDatabase.insert contract, a constraint
                                // conflict such as a repeated _id returns -1 instead of throwing.
                                // That row is dropped and the import goes on.
                                db.insert(tableName, null, values);
                                break;
                            case "soc_list":
                                // soc_list rows carry id_serie, which getSocList filters on with
                                // id_serie greater than 0, and launch, which it sorts on.
                                SocSummary socList = new SocSummary(jr);
                                values =  new ContentValues();
                                values.put("_id", socList.id);
                                values.put("id_brand", socList.brandId);
                                values.put("id_serie", socList.serieId);
                                values.put("order_number", socList.orderNumber);
                                values.put("name", socList.name);
                                values.put("launch", socList.launch);
                                values.put("cores", socList.cores);
                                db.insert(tableName, null, values);
                                break;
                            case "soc_data":
                                // soc_data can hold several rows for one id_soc. getSocSpecs and
                                // getSocComparison turn each matching row into its own entry.
                                // image_soc and released must be numeric strings here, because
                                // getSocSpecs parses them with Integer.parseInt.
                                SocDetail soc = new SocDetail(jr);
                                values =  new ContentValues();
                                values.put("_id", soc.id);
                                values.put("id_brand", soc.idBrand);
                                values.put("id_soc", soc.idSoc);
                                values.put("name", soc.socName);
                                values.put("model", soc.model);
                                values.put("variant", soc.variant);
                                values.put("launch", soc.launch);
                                values.put("fab", soc.fab);
                                values.put("transistor_count", soc.transistorCount);
                                values.put("die_size", soc.dieSize);
                                values.put("pkg_size", soc.pkgSize);
                                values.put("tdp", soc.tdp);
                                values.put("socket", soc.socket);
                                values.put("instruction_set", soc.instructionSet);
                                values.put("data_width", soc.dataWidth);
                                values.put("num_cores", soc.numCores);
                                values.put("num_threads", soc.numThreads);
                                values.put("cores", soc.cores);
                                values.put("core_march", soc.coreMarch);
                                values.put("core_clk", soc.coreClock);
                                values.put("core_clk_max", soc.coreClockMax);
                                values.put("cache_l1_inst", soc.cacheL1Inst);
                                values.put("cache_l1_data", soc.cacheL1Data);
                                values.put("cache_l2", soc.cacheL2);
                                values.put("cache_l3", soc.cacheL3);
                                values.put("mem_type", soc.memType);
                                values.put("mem_clk", soc.memClock);
                                values.put("mem_buswidth", soc.memBuswidth);
                                values.put("mem_channels", soc.memChannels);
                                values.put("mem_bandwidth", soc.memBandwidth);
                                values.put("mem_max", soc.memMax);
                                values.put("mem_ecc", soc.memEcc);
                                values.put("graphics_name", soc.graphicsName);
                                values.put("graphics_clk", soc.graphicsClock);
                                values.put("graphics_clk_max", soc.graphicsClockMax);
                                values.put("graphics_cores", soc.graphicsCores);
                                values.put("graphics_gflops_simple", soc.graphicsGflopsSimple);
                                values.put("graphics_gflops_simple_max", soc.graphicsGflopsSimpleMax);
                                values.put("display_resolution", soc.displayResolution);
                                values.put("camera_support", soc.cameraSupport);
                                values.put("wireless_cellular", soc.wirelessCellular);
                                values.put("wireless_wlan", soc.wirelessWlan);
                                values.put("wireless_bluetooth", soc.wirelessBluetooth);
                                values.put("wireless_others", soc.wirelessOthers);
                                values.put("features", soc.features);
                                values.put("notes", soc.notes);
                                values.put("released", soc.released);
                                values.put("image_soc", soc.imageSoc);
                                values.put("image_author", soc.imageAuthor);
                                db.insert(tableName, null, values);
                                break;
                            default:
                                // Skips one element of an array whose key matches no handled
                                // table.
                                jr.skipValue();
                        }
                    }
                    // Closes the current table's array before the next key name is read.
                    jr.endArray();
                }
                jr.endObject();
                // The commit happens at endTransaction after setTransactionSuccessful.
                // refreshListNames then receives the still-open db, so it reads the freshly
                // committed soc_list without opening a second connection.
                db.setTransactionSuccessful();
                db.endTransaction();
                refreshListNames(context, db);

                SettingsPrefs.setDbOk(true, context);
                // With readAgain false, the defaults from user_settings are applied only if they
                // were never applied before, so existing user choices are not overwritten. The
                // release id is then saved under release_main_db; apply writes it asynchronously.
                PreferenceManager.setDefaultValues(context, R.xml.user_settings, false);
                SharedPreferences preferences =
                        PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor prefEditor = preferences.edit();
                prefEditor.putInt("release_main_db", releaseId);
                prefEditor.apply();
            } catch (Exception Ex) {
                Ex.printStackTrace();
                status = -3;
            } finally {
                // The database closes first, then the reader and the stream. Close errors are
                // ignored so that the temporary-file cleanup below still runs.
                if (db != null){
                    db.close();
                }
                try {
                    if (jr != null){
                        jr.close();
                    }

                    if (is != null){
                        is.close();
                    }
                } catch (Exception ignore) {
                }
                // Both tmp_dl and the decrypted tmp_dc are deleted on success and on failure
                // alike, so the decrypted data never stays on disk after an import attempt.
                File fileDownload = new File(context.getFilesDir() + "/tmp_dl");
                if (fileDownload.exists()){
                    fileDownload.delete();
                }
                if (decryptedFile != null && decryptedFile.exists()) {
                    decryptedFile.delete();
                }
            }
        }
        return status;
    }

    /**
     * Brings the stored names of favorites in line with soc_list after an import. It collects the
     * favorite ids, fetches their current names in one query, and passes only the favorites whose
     * name changed to SocDao.updateFavoriteNames. For example, a favorite with id 12 stored as
     * "X1", where soc_list row 12 is now "X1 Pro", is renamed; a favorite whose id is missing from
     * soc_list keeps its old name. With no favorites, the database is not touched. Any exception
     * ends the refresh silently.
     */
    private static void refreshListNames(Context context, SQLiteDatabase db){
        try {
            ArrayList<TopSoc> favs = SocDao.getFavoriteSocs(context);
            if (favs.size() > 0) {
                ArrayList<TopSoc> updateFavs = new ArrayList<>();
                boolean openDb = false;
                // openDb records whether the connection was opened here, so only a connection this
                // method opened is closed at the end. A connection passed in by the caller stays
                // open.
                if (db == null) {
                    db = openDatabase(context);
                    openDb = true;
                } else if (!db.isOpen()) {
                    db = openDatabase(context);
                    openDb = true;
                }
                // The ids become strings so they can be bound as selection arguments. There is one
                // per favorite, in list order.
                String[] queryArr = new String[favs.size()];
                int count = 0;
                for(TopSoc socData : favs) {
                    queryArr[count] = String.valueOf(socData.id);
                    count++;
                }
                // The selection is "_id " followed by the text that SocUtils.buildInPlaceholders
                // returns for the number of ids. Each entry of queryArr is bound to it as an
                // argument, so the placeholder count has to equal queryArr.length.
                String selection = "_id " + buildInPlaceholders(queryArr.length);
                Cursor cName = db.query("soc_list", new String[]{"_id", "name"}, selection,
                        queryArr, null, null, null);
                // Maps each returned _id to its current name, so the loop below can look up each
                // favorite without scanning the cursor again.
                SparseArray<String> names = new SparseArray<>();
                while (cName.moveToNext()){
                    names.put(cName.getInt(0), cName.getString(1));
                }
                cName.close();

                for (count = 0; count < favs.size(); count++){
                    TopSoc socData = favs.get(count);
                    // The null default separates a favorite with no matching soc_list row from one
                    // that has a name.
                    String nameCur = names.get(socData.id, null);
                    if (nameCur != null) {
                        // Only changed names are queued. The favorite object is updated in place
                        // before being added, so updateFavs carries the new name.
                        if (!socData.name.equals(nameCur)) {
                            socData.name = nameCur;
                            updateFavs.add(socData);
                        }
                    }
                }
                // Called even when updateFavs is empty.
                SocDao.updateFavoriteNames(updateFavs, context);

                if (openDb){
                    db.close();
                }
            }
        } catch (Exception Ex) {
            // a failed refresh leaves the names as they were
        }
    }

    private static String buildInPlaceholders(int count) {
        return SocUtils.buildInPlaceholders(count);
    }

    /**
     * Returns (id, serie_name) pairs for one brand, ordered by order_family from high to low. Rows
     * with equal order_family come back in whatever order SQLite yields.
     */
    public static ArrayList<IdNamePair> getSeries(int idBrand, Context context, SQLiteDatabase db){
        ArrayList<IdNamePair> listSerie = new ArrayList<>();
        if (idBrand >= 0 && idBrand <= 17) {
            boolean openDb = false;
            if (db == null) {
                db = openDatabase(context);
                openDb = true;
            } else if (!db.isOpen()) {
                db = openDatabase(context);
                openDb = true;
            }
            // The brand id is bound as an argument, not concatenated into the SQL.
            String selection = "id_brand=?";
            String[] queryArr = new String[]{String.valueOf(idBrand)};
            Cursor curSeries = db.query("soc_series", new String[]{"_id", "serie_name"}, selection
                    , queryArr, null, null, "order_family DESC");
            while (curSeries.moveToNext()) {
                listSerie.add(new IdNamePair(curSeries.getInt(0), curSeries.getString(1)));
            }
            curSeries.close();
            // Closes only a connection opened above; a caller's open connection is left as it was.
            if (openDb) {
                db.close();
            }
        }
        return listSerie;
    }

    /**
     * Returns at most 50 SoCs of one brand whose id_serie is greater than 0. The newest launch
     * comes first, and ties are broken by the higher _id. Each TopSoc is built from the row's _id,
     * the requested idBrand and the name.
     */
    public static ArrayList<TopSoc> getSocList(int idBrand, Context context, SQLiteDatabase db){
        ArrayList<TopSoc> listSoc = new ArrayList<>();
        if (idBrand >= 0 && idBrand <= 17) {
            boolean openDb = false;
            if (db == null) {
                db = openDatabase(context);
                openDb = true;
            } else if (!db.isOpen()) {
                db = openDatabase(context);
                openDb = true;
            }
            String selection = "id_brand=? AND id_serie>" + "?";
            // The second argument binds the 0 that id_serie is compared against, so only rows with
            // id_serie above 0 are returned.
            String[] queryArr = new String[]{String.valueOf(idBrand), "0"};
            Cursor curSoc = db.query("soc_list", new String[]{"_id", "order_number", "name"},
                    selection, queryArr, null, null,
                    "launch DESC, _id DESC", "50");
            while (curSoc.moveToNext()) {
                listSoc.add(new TopSoc(curSoc.getInt(0),
                        idBrand, curSoc.getString(2)));
            }
            curSoc.close();
            if (openDb) {
                db.close();
            }
        }
        return listSoc;
    }

    /**
     * Builds a SocGroup with one SocEntry for each soc_data row whose id_soc equals idSoc. Each
     * entry holds the SoCSpec rows laid out by the items table, along with release, image data and
     * a Brand summary. When saveHistory is true, the SoC is also recorded through an
     * AddFavoriteTask with Constants.ADD_HISTORY.
     */
    public static SocGroup getSocSpecs(int idSoc, int idBrand, boolean saveHistory,
                                       Context context, SQLiteDatabase db){
        ArrayList<SocEntry> socEntries = new ArrayList<>();
        // Only idBrand is range-checked, 0 to 17 inclusive; idSoc goes into the query as a bound
        // argument. Out of range, a group with an empty name and no entries is returned and the
        // database is not opened.
        if (idBrand >= 0 && idBrand <= 17) {
            boolean openDb = false;
            String nameSoc = "";
            // name must stay at index 0 and variant at index 1, because both are read by position.
            // Every other column is looked up by name, except the last three, which the comment
            // below covers. instruction_set, cores, core_clk_max, graphics_clk_max and
            // graphics_gflops_simple_max have no entry of their own in items. They are read only
            // as companions of data_width, num_cores, core_clk, graphics_clk and
            // graphics_gflops_simple.
            final String[] columns = {"name", "variant", "model",
                    "launch", "fab", "transistor_count", "die_size", "pkg_size",
                    "tdp", "socket", "data_width", "instruction_set",
                    "num_cores", "num_threads", "cores", "core_march", "core_clk", "core_clk_max",
                    "cache_l1_inst", "cache_l1_data", "cache_l2", "cache_l3",
                    "mem_type", "mem_clk", "mem_buswidth", "mem_channels",
                    "mem_bandwidth", "mem_max", "mem_ecc",
                    "graphics_name", "graphics_clk", "graphics_clk_max", "graphics_cores",
                    "graphics_gflops_simple", "graphics_gflops_simple_max",
                    "wireless_cellular", "wireless_wlan", "wireless_bluetooth", "wireless_others",
                    "features", "display_resolution", "camera_support",
                    "notes", "released", "image_soc", "image_author"};
            // Each entry is {type, key, suffix}, and the order of entries is the display order.
            // Type 0 shows the column named by key, with the suffix appended (fab "7" becomes "7
            // nm"). Type 1 is a section header labelled by key. Type 2 shows notes text. Type 3
            // adds an empty summary row. Type 4 adds an empty marker only for unreleased SoCs.
            // Every key of type 0 or 2 has to appear in columns, because it is resolved with
            // getColumnIndex.
            final String[][] items =
                    {{"4", "released", ""}, {"3", "summary", ""},
                            {"1", "cmp_general", ""}, {"0","model", ""}, {"0","launch", ""},
                            {"0","fab", " nm"}, {"0","transistor_count", ""},
                            {"0","die_size", " mm\u00B2"}, {"0","pkg_size", " cm"},
                            {"0","tdp", " W"}, {"0", "socket", ""},
                            {"1", "cmp_cpu", ""}, {"0", "data_width", " bits"},
                            {"0", "num_cores", ""}, {"0", "num_threads", ""},
                            {"0", "core_march", ""}, {"0", "core_clk", " MHz"},
                            {"0", "cache_l1_inst", ""}, {"0", "cache_l1_data", ""},
                            {"0", "cache_l2", ""}, {"0", "cache_l3", ""},
                            {"1", "cmp_memory", ""}, {"0", "mem_type", ""},
                            {"0", "mem_clk", " MHz"}, {"0", "mem_buswidth", " bits"},
                            {"0", "mem_channels", ""}, {"0", "mem_bandwidth", ""},
                            {"0", "mem_max", ""}, {"0", "mem_ecc", ""},
                            {"1", "cmp_gpu", ""}, {"0", "graphics_name", ""},
                            {"0", "graphics_clk", " MHz"}, {"0", "graphics_cores", ""},
                            {"0", "graphics_gflops_simple", " GFlops"},
                            {"1", "cmp_network", ""}, {"0", "wireless_cellular", ""},
                            {"0", "wireless_wlan", ""}, {"0", "wireless_bluetooth", ""},
                            {"0", "wireless_others", ""},
                            {"1", "cmp_features", ""}, {"0", "features", ""},
                            {"0", "display_resolution", ""}, {"0", "camera_support", ""},
                            {"1", "cmp_others", ""}, {"2", "notes", ""}};
            // Display labels keyed by column or section name. A key missing from this map gives a
            // SoCSpec with a null name.
            HashMap<String, String> detailNames = SocUtils.getSocDetailLabels(context);
            if (db == null) {
                db = openDatabase(context);
                openDb = true;
            } else if (!db.isOpen()) {
                db = openDatabase(context);
                openDb = true;
            }
            String selection = "id_soc=?";
            String[] queryArr = new String[]{String.valueOf(idSoc)};
            Cursor curSoc = db.query("soc_data", columns, selection, queryArr, null, null, null);
            // release starts at 1. If the released column is null, the type 4 marker is therefore
            // left out.
            int release = 1;
            int imageSoc = 0;
            String dataWidthLabel = "";
            String imageAuthor = "";
            int coreCount = 0;
            int clockSpeedMax = 0;
            int dataWidth = 0;
            while (curSoc.moveToNext()) {
                String modelName, modelKey, modelValue;
                String modelFullName = "";
                String subItemValue;
                ArrayList<SoCSpec> subItems = new ArrayList<>();
                // nameSoc is overwritten on every row, so the group and the history entry get the
                // name of the last row.
                nameSoc = curSoc.getString(0);
                if (curSoc.getString(1) != null) {
                    modelFullName = curSoc.getString(1);
                }

                // The last three names in columns are released, image_soc and image_author, and
                // they are read here by position from the end. They must stay last and in this
                // order, or release, imageSoc and imageAuthor pick up other columns. These variables
                // are declared outside the row loop, so a null in a later row keeps the value from
                // the previous row.
                if (curSoc.getString(curSoc.getColumnCount() - 3) != null){
                    release = Integer.parseInt(curSoc.getString(
                            curSoc.getColumnCount() - 3));
                }

                if (curSoc.getString(curSoc.getColumnCount() - 2) != null){
                    imageSoc = Integer.parseInt(curSoc.getString(
                            curSoc.getColumnCount() - 2));
                }

                if (curSoc.getString(curSoc.getColumnCount() - 1) != null){
                    imageAuthor = curSoc.getString(
                            curSoc.getColumnCount() - 1);
                }
                // Walks items in order for the current row and fills subItems in that same order.
                for (int count = 0; count < items.length; count++) {
                    switch (items[count][0]) {
                        case "0":
                            modelKey = items[count][1];
                            // A null column produces no row for that key at all, not an empty one.
                            modelValue = curSoc.getString(curSoc.getColumnIndex(modelKey));
                            if (modelValue != null) {
                                try {
                                    modelName = detailNames.get(modelKey);
                                    // The instruction set goes first: instruction_set "ARMv8" with
                                    // data_width "64" gives "ARMv8 64 bits". Without it the result
                                    // is "64 bits". Either result also becomes dataWidthLabel for
                                    // Brand.
                                    if (modelKey.equals("data_width")) {
                                        subItemValue = curSoc.getString(curSoc.
                                                getColumnIndex("instruction_set"));
                                        if (subItemValue != null){
                                            modelValue = subItemValue + " " + modelValue
                                                    + items[count][2];
                                            dataWidthLabel = modelValue;
                                            subItems.add(new SoCSpec(modelName, modelValue,
                                                    0));
                                        } else{
                                            modelValue += items[count][2];
                                            dataWidthLabel = modelValue;
                                            subItems.add(new SoCSpec(modelName, modelValue,
                                                    0));
                                        }
                                    } else if (modelKey.equals("num_cores")) {
                                        // Appends the cores text in parentheses. num_cores "8"
                                        // with cores "2+6" gives "8 (2+6)". Without cores it gives
                                        // "8".
                                        subItemValue = curSoc.getString(curSoc.
                                                getColumnIndex("cores"));
                                        if (subItemValue != null) {
                                            modelValue = modelValue + " (" + subItemValue + ")" +
                                                    items[count][2];
                                            subItems.add(new SoCSpec(modelName, modelValue,
                                                    0));
                                        } else{
                                            modelValue += items[count][2];
                                            subItems.add(new SoCSpec(modelName, modelValue,
                                                    0));
                                        }
                                    } else if (modelKey.equals("core_march")){
                                        // Each semicolon in core_march starts a new line, so
                                        // "A76;A55" is shown on two lines.
                                        modelValue = modelValue.replace(";", "\n") + items[count][2];
                                        subItems.add(new SoCSpec(modelName, modelValue,
                                                0));
                                    } else if (modelKey.equals("core_clk")){
                                        // A base clock of "0" is shown as "N/A" and sets
                                        // clockSpeedMax to 0. Otherwise clockSpeedMax takes the
                                        // maximum clock when there is one, else the base clock.
                                        // For example, core_clk "1800" with core_clk_max "2400"
                                        // gives the txtUpTo text followed by
                                        // SocUtils.formatFrequencyRange(1800, 2400), and
                                        // clockSpeedMax becomes 2400.
                                        if (modelValue.equals("0")) {
                                            subItems.add(new SoCSpec(modelName, "N/A",
                                                    0));
                                            clockSpeedMax = Integer.parseInt(modelValue);
                                        } else{
                                            subItemValue = curSoc.getString(
                                                    curSoc.getColumnIndex("core_clk_max"));
                                            if (subItemValue != null){
                                                modelValue = context.getString(R.string.txtUpTo) +
                                                        " " + SocUtils.formatFrequencyRange(
                                                        Integer.parseInt(modelValue),
                                                        Integer.parseInt(subItemValue));
                                                subItems.add(new SoCSpec(modelName, modelValue,
                                                        0));
                                                clockSpeedMax = Integer.parseInt(subItemValue);
                                            } else{
                                                clockSpeedMax = Integer.parseInt(modelValue);
                                                modelValue = context.getString(R.string.txtUpTo) +
                                                        " " + SocUtils.formatMegahertz(
                                                        Integer.parseInt(modelValue));
                                                subItems.add(new SoCSpec(modelName, modelValue,
                                                        0));
                                            }
                                        }
                                    } else if (modelKey.equals("cache_l1_inst") ||
                                            modelKey.equals("cache_l1_data") ||
                                            modelKey.equals("cache_l2") ||
                                            modelKey.equals("cache_l3")){
                                        // The four cache columns hold whole numbers that
                                        // SocUtils.formatKilobytes turns into text. A non-numeric
                                        // value throws, and the catch below drops that row.
                                        modelValue = SocUtils.formatKilobytes(
                                                Integer.parseInt(modelValue)) + items[count][2];
                                        subItems.add(new SoCSpec(modelName, modelValue,
                                                0));
                                    } else if (modelKey.equals("mem_max")){
                                        // mem_max goes through SocUtils.formatMegabytes. Its
                                        // suffix in items is empty, so nothing is appended.
                                        modelValue = SocUtils.formatMegabytes(
                                                Integer.parseInt(modelValue));
                                        subItems.add(new SoCSpec(modelName, modelValue,
                                                0));
                                    } else if (modelKey.equals("mem_ecc")){
                                        // The ECC row appears only when mem_type is present. "1"
                                        // shows the txtyes string, and any other value shows
                                        // txtno.
                                        subItemValue = curSoc.getString(
                                                curSoc.getColumnIndex("mem_type"));
                                        if (subItemValue != null) {
                                            if (modelValue.equals("1")) {
                                                subItems.add(new SoCSpec(modelName, context.
                                                        getString(R.string.txtyes),
                                                        0));
                                            } else {
                                                subItems.add(new SoCSpec(modelName, context.
                                                        getString(R.string.txtno),
                                                        0));
                                            }
                                        }
                                    } else if (modelKey.equals("graphics_clk")){
                                        // With a maximum graphics clock, the row shows
                                        // SocUtils.formatFrequencyRange(base, max); without one it
                                        // shows SocUtils.formatMegahertz(base). Both values must
                                        // parse as integers.
                                        subItemValue = curSoc.getString(
                                                curSoc.getColumnIndex("graphics_clk_max"));
                                        if (subItemValue != null){
                                            modelValue = SocUtils.formatFrequencyRange(
                                                    Integer.parseInt(modelValue),
                                                    Integer.parseInt(subItemValue));
                                            subItems.add(new SoCSpec(modelName, modelValue,
                                                    0));
                                        } else{
                                            modelValue = SocUtils.formatMegahertz(
                                                    Integer.parseInt(modelValue));
                                            subItems.add(new SoCSpec(modelName, modelValue,
                                                    0));
                                        }
                                    } else if (modelKey.equals("graphics_gflops_simple")){
                                        // "100" with a maximum of "150" gives "100 - 150 GFlops";
                                        // without a maximum it gives "100 GFlops".
                                        subItemValue = curSoc.getString(
                                                curSoc.getColumnIndex("graphics_gflops_simple_max"));
                                        if (subItemValue != null){
                                            modelValue = modelValue + " - " + subItemValue +
                                                    items[count][2];
                                            subItems.add(new SoCSpec(modelName, modelValue,
                                                    0));
                                        } else{
                                            modelValue += items[count][2];
                                            subItems.add(new SoCSpec(modelName, modelValue,
                                                    0));
                                        }
                                    } else if (modelKey.equals("camera_support")){
                                        // The camera value is prefixed with the txtUpTo string and
                                        // a space.
                                        modelValue = context.getString(R.string.txtUpTo) +
                                                " " + modelValue + items[count][2];
                                        subItems.add(new SoCSpec(modelName, modelValue,
                                                0));
                                    } else {
                                        // Any other key shows its raw value plus the suffix from
                                        // items.
                                        modelValue += items[count][2];
                                        subItems.add(new SoCSpec(modelName, modelValue,
                                                0));
                                    }
                                } catch (NumberFormatException Nfe) {
                                    // continue moves on to the next items entry. A value that
                                    // fails to parse therefore adds no row and also skips the
                                    // coreCount and dataWidth updates below.
                                    continue;
                                }
                                // Numeric values kept for the summary; a bad number keeps the previous one
                                if (modelKey.equals("num_cores")) {
                                    try {
                                        // The column is read again from the cursor because
                                        // modelValue already holds display text such as "8 (2+6)"
                                        // or "ARMv8 64 bits", which would not parse.
                                        coreCount = Integer.parseInt(
                                                curSoc.getString(curSoc.getColumnIndex(modelKey)));
                                    } catch (NumberFormatException Nfe) {
                                    }
                                } else if (modelKey.equals("data_width")) {
                                    try {
                                        dataWidth = Integer.parseInt(
                                                curSoc.getString(curSoc.getColumnIndex(modelKey)));
                                    } catch (NumberFormatException Nfe) {
                                    }
                                }
                            }
                            break;
                        case "1":
                            // Before a new header is added, a header left directly before it is
                            // removed. A section with no values shows nothing; if every wireless
                            // column is null, for example, the cmp_network header is dropped when
                            // cmp_features arrives. Because of this, two headers are never
                            // adjacent in subItems.
                            if (subItems.size() > 0 && subItems.get(subItems.size() -1)
                                    .type == 1){
                                subItems.remove(subItems.size() -1);
                            }
                            modelName = detailNames.get(items[count][1]);
                            modelValue = "";
                            subItems.add(new SoCSpec(modelName, modelValue, 1));
                            break;
                        case "2":
                            modelKey = items[count][1];
                            modelValue = curSoc.getString(curSoc.getColumnIndex(modelKey));
                            if (modelValue != null) {
                                modelName = detailNames.get(modelKey);
                                // Turns each backslash-quote sequence in the stored notes into a
                                // plain double quote.
                                modelValue = modelValue.replace("\\\"", "\"");
                                subItems.add(new SoCSpec(modelName, modelValue,
                                        2));
                            }
                            break;
                        case "3":
                            // The summary placeholder is added for every row, with an empty name
                            // and value and type 3.
                            modelName = "";
                            modelValue = "";
                            subItems.add(new SoCSpec(modelName, modelValue,
                                    3));
                            break;
                        case "4":
                            modelName = "";
                            modelValue = "";
                            // release comes from this row's released column, or from an earlier
                            // row or the default of 1 when that column is null. Only 0 adds the
                            // type 4 marker.
                            if (release == 0){
                                subItems.add(new SoCSpec(modelName, modelValue,
                                        4));
                            }
                            break;
                    }
                }
                // A header can still end the list when its section is empty. If notes is null, for
                // example, cmp_others is last and is removed here. Since headers are never
                // adjacent, one removal is enough.
                if (subItems.size() > 0 && subItems.get(subItems.size() -1)
                        .type == 1){
                    subItems.remove(subItems.size() -1);
                }
                // coreCount, clockSpeedMax, dataWidth and dataWidthLabel are declared outside the
                // row loop. A row lacking these fields therefore passes the previous row's values
                // to Brand.
                Brand brand = new Brand(coreCount, clockSpeedMax, dataWidth, dataWidthLabel);
                // Each row becomes its own SocEntry under the requested idSoc. The variant text is
                // stored as the entry's full model name, and it is empty when variant is null.
                socEntries.add(new SocEntry(idSoc, nameSoc, modelFullName, release, imageSoc,
                        imageAuthor, brand, subItems));
            }
            curSoc.close();
            // The history entry is stored with the name from the last
            // row read, which is empty when no row matched. The listener discards the result.
            if (saveHistory){
                // The bundle keys use the mixed capitalization idSoC and nameSoC. Anything reading
                // the bundle must use the same spelling.
                Bundle bKeys = new Bundle();
                bKeys.putInt("idSoC", idSoc);
                bKeys.putInt("idBrand", idBrand);
                bKeys.putString("nameSoC", nameSoc);
                AddFavoriteTask addFav = new AddFavoriteTask(Constants.ADD_HISTORY, bKeys, context,
                        new AddFavoriteTask.ResultListener() {
                            @Override
                            public void onResult(int result) {
                                //Doesn't do anything
                            }
                        });
                addFav.execute();
            }
            // Closes the connection only if it was opened above. The history task receives the
            // context, not this db.
            if (openDb){
                db.close();
            }
            // The group's name is taken from the last row read. If no row matched, the name is
            // empty and the entry list is empty.
            return new SocGroup(idSoc, nameSoc, socEntries);
        } else {
            return new SocGroup(idSoc, "", socEntries);
        }
    }

    /**
     * Builds one map per soc_data row for idSoc, from column name to display text, for
     * side-by-side comparison. Unlike getSocSpecs, every special case here is chosen by position.
     * The indices used below, such as 10 for data_width, 16 for core_clk and 28 for mem_ecc,
     * depend on the exact order of columns, and units must stay the same length and order as
     * columns.
     */
    public static SocRecord getSocComparison(int idSoc, int idBrand, Context context, SQLiteDatabase db){
        ArrayList<HashMap<String, String>> socEntries = new ArrayList<>();
        // The same range rule applies as in getSocSpecs: only idBrand is checked.
        if (idBrand >= 0 && idBrand <= 17) {
            boolean openDb = false;
            String nameSoc = "";
            final String[] columns = {"name", "variant", "model",
                    "launch", "fab", "transistor_count", "die_size", "pkg_size",
                    "tdp", "socket", "data_width", "instruction_set",
                    "num_cores", "cores", "num_threads", "core_march", "core_clk", "core_clk_max",
                    "cache_l1_inst", "cache_l1_data", "cache_l2", "cache_l3",
                    "mem_type", "mem_clk", "mem_buswidth", "mem_channels",
                    "mem_bandwidth", "mem_max", "mem_ecc",
                    "graphics_name", "graphics_clk", "graphics_clk_max", "graphics_cores",
                    "graphics_gflops_simple", "graphics_gflops_simple_max",
                    "wireless_cellular", "wireless_wlan", "wireless_bluetooth", "wireless_others",
                    "features", "display_resolution", "camera_support", "notes"};

            // Unit suffixes parallel to columns, index by index. units[4] " nm" belongs to fab,
            // units[16] and units[17] " MHz" to the core clocks, and units[33] " GFlops" to
            // graphics_gflops_simple.
            final String[] units = {"", "", "", "", " nm", "", " mm\u00B2", " cm",
                    " W", "", "", "", "", "", "", "", " MHz", " MHz", "", "", "", "",
                    "", " MHz", " bits", "", "", "", "", "", " MHz", " MHz", "",
                    " GFlops", " GFlops", "", "", "", "", "", "", "", ""};

            if (db == null) {
                db = openDatabase(context);
                openDb = true;
            } else if (!db.isOpen()) {
                db = openDatabase(context);
                openDb = true;
            }
            String selection = "id_soc=?";
            String[] queryArr = new String[]{String.valueOf(idSoc)};
            Cursor curSoC = db.query("soc_data", columns, selection, queryArr, null, null, null);
            while (curSoC.moveToNext()) {
                HashMap<String, String> subItems = new HashMap<>();

                // As in getSocSpecs, the record's name ends up as the name of the last row.
                nameSoc = curSoC.getString(0);
                // A null variant is stored as an empty string rather than "N/A", and name is
                // stored as read.
                if (curSoC.getString(1) != null) {
                    subItems.put(curSoC.getColumnName(1), curSoC.getString(1));
                } else{
                    subItems.put(curSoC.getColumnName(1), "");
                }
                subItems.put(curSoC.getColumnName(0), curSoC.getString(0));
                // Starts at 2 because name and variant are already stored. Any null column from
                // index 2 on is stored as "N/A". This includes the companion columns 11, 13, 17,
                // 31 and 34, which get no entry of their own when they hold a value.
                for (int count = 2; count < curSoC.getColumnCount(); count++){
                    if (curSoC.getString(count) != null) {
                        // Unlike getSocSpecs, the width comes first. data_width "64" with
                        // instruction_set "ARMv8" gives "64 bits ARMv8". units[10] is empty, so
                        // without an instruction set the value stays "64".
                        if (count == 10){
                            try {
                                if (curSoC.getString(11) != null){
                                    subItems.put(curSoC.getColumnName(count),
                                            curSoC.getString(count) + " bits " +
                                                    curSoC.getString(11));
                                } else{
                                    subItems.put(curSoC.getColumnName(count),
                                            curSoC.getString(count) + units[count]);
                                }
                            } catch (NumberFormatException Nfe) {
                                //Skip current column
                                continue;
                            }
                        } else{
                            try {
                                if (count == 12) {
                                    // num_cores gets cores in parentheses, so "8" with cores "2+6"
                                    // becomes "8 (2+6)".
                                    if (curSoC.getString(13) != null){
                                        subItems.put(curSoC.getColumnName(count),
                                                curSoC.getString(count) + " (" +
                                                        curSoC.getString(13) + ")" + units[count]);
                                    } else{
                                        subItems.put(curSoC.getColumnName(count),
                                                curSoC.getString(count) + units[count]);
                                    }
                                } else if (count == 15){
                                    // Each semicolon in core_march starts a new line.
                                    subItems.put(curSoC.getColumnName(count),
                                            curSoC.getString(count).replace(";", "\n") +
                                                    units[count]);
                                } else if (count == 16){
                                    // A core clock of "0" shows "N/A". Otherwise the row shows the
                                    // txtUpTo text followed by a frequency range when core_clk_max
                                    // (index 17) is present, or a single frequency when it is not.
                                    if (curSoC.getString(16).equals("0")){
                                        subItems.put(curSoC.getColumnName(count), "N/A");
                                    } else{
                                        if (curSoC.getString(17) != null) {
                                            subItems.put(curSoC.getColumnName(count),
                                                    context.getString(R.string.txtUpTo) + " " +
                                                            SocUtils.formatFrequencyRange(
                                                                    Integer.parseInt(
                                                                            curSoC.getString(count)),
                                                                    Integer.parseInt(
                                                                            curSoC.getString(17))));
                                        } else {
                                            subItems.put(curSoC.getColumnName(count),
                                                    context.getString(R.string.txtUpTo) + " " +
                                                            SocUtils.formatMegahertz(
                                                                    Integer.parseInt(
                                                                            curSoC.getString(count))
                                                            ));
                                        }
                                    }
                                } else if (count == 18){
                                    //Caches
                                    subItems.put(curSoC.getColumnName(count),
                                            SocUtils.formatKilobytes(
                                                    Integer.parseInt(curSoC.getString(count))) +
                                                    units[count]);
                                } else if (count == 19){
                                    //Caches
                                    subItems.put(curSoC.getColumnName(count),
                                            SocUtils.formatKilobytes(
                                                    Integer.parseInt(curSoC.getString(count))) +
                                                    units[count]);
                                } else if (count == 20){
                                    //Caches
                                    subItems.put(curSoC.getColumnName(count),
                                            SocUtils.formatKilobytes(
                                                    Integer.parseInt(curSoC.getString(count))) +
                                                    units[count]);
                                } else if (count == 21){
                                    //Caches
                                    subItems.put(curSoC.getColumnName(count),
                                            SocUtils.formatKilobytes(
                                                    Integer.parseInt(curSoC.getString(count))) +
                                                    units[count]);
                                } else if (count == 27){
                                    // mem_max is formatted by SocUtils.formatMegabytes. units[27]
                                    // is empty.
                                    subItems.put(curSoC.getColumnName(count),
                                            SocUtils.formatMegabytes(
                                                    Integer.parseInt(curSoC.getString(count))) +
                                                    units[count]);
                                } else if (count == 28){
                                    // mem_ecc gets an entry only when mem_type (index 22) is
                                    // present: txtyes for "1", txtno for anything else. Otherwise
                                    // the map has no mem_ecc key at all.
                                    if (curSoC.getString(22) != null){
                                        if (curSoC.getString(count).equals("1")) {
                                            subItems.put(curSoC.getColumnName(count),
                                                    context.getString(R.string.txtyes));
                                        } else {
                                            subItems.put(curSoC.getColumnName(count),
                                                    context.getString(R.string.txtno));
                                        }
                                    }
                                } else if (count == 30){
                                    // Both graphics clocks are parsed as integers and joined
                                    // directly, so "500" and "850" give "500 - 850 MHz", without
                                    // SocUtils formatting. A value that is not numeric throws, and
                                    // that column is skipped.
                                    if (curSoC.getString(31) != null){
                                        subItems.put(curSoC.getColumnName(count),
                                                Integer.parseInt(curSoC.getString(count)) + " - " +
                                                        Integer.parseInt(curSoC.getString(31)) +
                                                        " MHz");
                                    } else{
                                        subItems.put(curSoC.getColumnName(count),
                                                Integer.parseInt(curSoC.getString(count)) +
                                                        " MHz");
                                    }
                                } else if (count == 33){
                                    // graphics_gflops_simple with its maximum at index 34 gives
                                    // "100 - 150 GFlops".
                                    if (curSoC.getString(34) != null) {
                                        subItems.put(curSoC.getColumnName(count),
                                                curSoC.getString(count) + " - " +
                                                        curSoC.getString(34) + units[count]);
                                    } else {
                                        subItems.put(curSoC.getColumnName(count),
                                                curSoC.getString(count) + units[count]);
                                    }
                                } else if (count == 41){
                                    // camera_support is prefixed with the txtUpTo string;
                                    // units[41] is empty.
                                    subItems.put(curSoC.getColumnName(count),
                                            context.getString(R.string.txtUpTo) + " " +
                                                    curSoC.getString(count) + units[count]);
                                } else if (count != 11 && count != 13 && count != 17 && count != 31
                                        && count != 34) {
                                    // Every remaining column that is not a companion value gets
                                    // its raw text plus its unit.
                                    subItems.put(curSoC.getColumnName(count),
                                            curSoC.getString(count) + units[count]);
                                }
                            } catch (NumberFormatException Nfe) {
                                //Skip current column
                                continue;
                            }
                        }
                    } else{
                        // Columns read by position that are null are shown as "N/A".
                        subItems.put(curSoC.getColumnName(count), "N/A");
                    }
                }
                // One map per matching row, in cursor order.
                socEntries.add(subItems);
            }
            curSoC.close();
            if (openDb){
                db.close();
            }
            // With no matching rows, the name is empty and the list is empty.
            return new SocRecord(idSoc, nameSoc, socEntries);
        } else {
            return new SocRecord(idSoc, "", socEntries);
        }
    }
}
