/*
 * Stateless static helpers: brand name lookup through a fixed array and a two-way index map,
 * resource-backed labels and a default top list, HTML and number parsing, a hex digest of the
 * package name, a connectivity check, unit formatting for memory sizes and clock speeds, and
 * building SQL IN placeholders. Each call builds its own arrays, maps and formatters, so nothing
 * is shared between calls. The brand map's keys and values both run from 0 to 17, which is also
 * the range of indexes getBrandName accepts.
 */
package com.dalvarel.socl.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import com.dalvarel.socl.R;
import com.dalvarel.socl.model.TopSoc;

import org.apache.commons.collections4.BidiMap;
import org.apache.commons.collections4.bidimap.DualHashBidiMap;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public final class SocUtils {

    /**
     * A new 18-entry array is returned on each call, so callers may change it. The order fixes
     * each name's index.
     */
    public static String[] getBrandNames() {
        return new String[] {"Apple", "HiSilicon", "MediaTek", "NVIDIA", "Qualcomm", "Samsung", "Xiaomi", "Allwinner",
                "Broadcom", "Freescale", "Rockchip", "Spreadtrum", "ST-Ericsson", "Texas Instruments", "Amlogic",
                "Leadcore", "LG", "Cavium"};
    }

    /**
     * An index outside 0 to 17 yields an empty string rather than throwing. For example, 18 or -1
     * returns "".
     */
    public static String getBrandName(final int index) {
        String[] names = getBrandNames();
        String name = "";
        if (index >= 0 && index < names.length) {
            name = names[index];
        }
        return name;
    }

    /**
     * The values are a permutation of 0 to 17, which lets the BidiMap be read in both directions.
     * A duplicate value would make put drop the earlier key that held it. For example, key 2 maps
     * to 0, and inverseBidiMap().get(0) gives 2.
     */
    public static BidiMap<Integer, Integer> getBrandIndexMap() {
        BidiMap<Integer, Integer> map = new DualHashBidiMap<>();
        map.put(0, 7);
        map.put(1, 14);
        map.put(2, 0);
        map.put(3, 8);
        map.put(4, 17);
        map.put(5, 9);
        map.put(6, 1);
        map.put(7, 15);
        map.put(8, 16);
        map.put(9, 2);
        map.put(10, 3);
        map.put(11, 4);
        map.put(12, 10);
        map.put(13, 5);
        map.put(14, 11);
        map.put(15, 12);
        map.put(16, 13);
        map.put(17, 6);
        return map;
    }

    /**
     * The result is unboxed to int, so brand_id must be a key from 0 to 17. Any other id gets null
     * from the map and throws NullPointerException.
     */
    public static int getBrandIndex(final int brand_id) {
        BidiMap<Integer, Integer> map = getBrandIndexMap();
        return map.get(brand_id);
    }

    /**
     * Most keys match soc_data column names. The "cmp_" keys are section headings, and the map's
     * iteration order does not follow the order of the put calls.
     */
    public static HashMap<String, String> getSocDetailLabels(Context context) {
        HashMap<String, String> labels = new HashMap<>();
        labels.put("cmp_general", context.getString(R.string.cmp_general));
        labels.put("name", context.getString(R.string.soc_name));
        labels.put("model", context.getString(R.string.soc_model));
        labels.put("variant", context.getString(R.string.soc_variant));
        labels.put("launch", context.getString(R.string.soc_lauch));
        labels.put("fab", context.getString(R.string.soc_fab));
        labels.put("transistor_count", context.getString(R.string.soc_transistor));
        labels.put("die_size", context.getString(R.string.soc_die));
        labels.put("pkg_size", context.getString(R.string.soc_pkgsize));
        labels.put("tdp", context.getString(R.string.soc_tdp));
        labels.put("socket", context.getString(R.string.soc_socket));
        labels.put("cmp_cpu", context.getString(R.string.cmp_cpu));
        labels.put("data_width", context.getString(R.string.soc_instructionset));
        labels.put("num_cores", context.getString(R.string.soc_cores));
        labels.put("num_threads", context.getString(R.string.soc_threads));
        labels.put("cores", context.getString(R.string.soc_configcores));
        labels.put("core_march", context.getString(R.string.soc_coremarch));
        labels.put("core_clk", context.getString(R.string.soc_coreclk));
        labels.put("core_clk_max", context.getString(R.string.soc_coreclkmax));
        labels.put("cache_l1_inst", context.getString(R.string.soc_cachel1inst));
        labels.put("cache_l1_data", context.getString(R.string.soc_cachel1data));
        labels.put("cache_l2", context.getString(R.string.soc_cachel2));
        labels.put("cache_l3", context.getString(R.string.soc_cachel3));
        labels.put("cmp_memory", context.getString(R.string.cmp_memory));
        labels.put("mem_type", context.getString(R.string.soc_memtype));
        labels.put("mem_clk", context.getString(R.string.soc_memclk));
        labels.put("mem_buswidth", context.getString(R.string.soc_membus));
        labels.put("mem_channels", context.getString(R.string.soc_memchannel));
        labels.put("mem_bandwidth", context.getString(R.string.soc_membw));
        labels.put("mem_max", context.getString(R.string.soc_memmax));
        labels.put("mem_ecc", context.getString(R.string.soc_memecc));
        labels.put("cmp_gpu", context.getString(R.string.cmp_graphics));
        labels.put("graphics_name", context.getString(R.string.soc_graphics));
        labels.put("graphics_clk", context.getString(R.string.soc_graphicsclk));
        labels.put("graphics_clk_max", context.getString(R.string.soc_graphicsclkmax));
        labels.put("graphics_cores", context.getString(R.string.soc_graphicscores));
        labels.put("graphics_gflops_simple", context.getString(R.string.soc_graphicsgflops));
        labels.put("graphics_gflops_simple_max", context.getString(R.string.soc_graphicsgflopsmax));
        labels.put("cmp_network", context.getString(R.string.cmp_network));
        labels.put("wireless_cellular", context.getString(R.string.soc_wireless_cellular));
        labels.put("wireless_wlan", context.getString(R.string.soc_wireless_wlan));
        labels.put("wireless_bluetooth", context.getString(R.string.soc_wireless_bluetooth));
        labels.put("wireless_others", context.getString(R.string.soc_wireless_others));
        labels.put("cmp_features", context.getString(R.string.cmp_features));
        labels.put("features", context.getString(R.string.soc_features));
        labels.put("display_resolution", context.getString(R.string.soc_display));
        labels.put("camera_support", context.getString(R.string.soc_camera));
        labels.put("cmp_others", context.getString(R.string.cmp_others));
        labels.put("notes", context.getString(R.string.soc_notes));
        return labels;
    }

    /**
     * Each resource entry is expected as "int:int:text" and split on ":". For example, "5:42:x"
     * becomes TopSoc(5, 42, "x"). Pieces after the third are ignored. A non-numeric field or fewer
     * than three pieces throws, which stops the loop.
     */
    public static ArrayList<TopSoc> loadDefaultTopList(Context context) {
        ArrayList<TopSoc> items = new ArrayList<>();
        String[] default_top_list = context.getResources().getStringArray(R.array.default_top_list);
        try {
            for (String top_list : default_top_list) {
                String[] raw = top_list.split(":");
                items.add(new TopSoc(Integer.parseInt(raw[0]), Integer.parseInt(raw[1]), raw[2]));
            }
        } catch (Exception e) {
            // the entries parsed before the bad one are returned
        }
        return items;
    }

    /**
     * From API 24 the flag-taking overload is used with legacy mode; older releases only have the
     * one-argument form.
     */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        Spanned result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }

    /**
     * Returns null for text that is not a float. A null argument makes parseFloat throw
     * NullPointerException, which is not caught here.
     */
    public static Float parseFloatOrNull(final String value) {
        try {
            return Float.parseFloat(value);
        } catch (final NumberFormatException e) {
            return null;
        }
    }

    /**
     * Returns null for text that is not an int, for a value outside int range, and for null input,
     * since parseInt reports all three as NumberFormatException.
     */
    public static Integer parseIntOrNull(final String value) {
        try {
            return Integer.parseInt(value);
        } catch (final NumberFormatException e) {
            return null;
        }

    }

    /**
     * Hashes the package name with the algorithm named by a string resource and returns lowercase
     * hex, two characters per digest byte. An unknown algorithm gives an empty string.
     */
    public static String getPackageHash(Context context) {
        String hex = "";
        String algorithm = context.getString(R.string.hash);
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            // getBytes uses the platform default charset.
            digest.update(context.getPackageName().getBytes());
            byte[] digest_bytes = digest.digest();

            StringBuilder sb = new StringBuilder();
            for (byte b : digest_bytes) {
                // Masking with 0xFF stops negative bytes from being sign-extended. For example,
                // byte -1 becomes 255 and then "ff" instead of "ffffffff".
                String hex_string = Integer.toHexString(0xFF & b);
                // Pads single-digit values. For example, byte 10 gives "a", which becomes "0a", so
                // every byte takes exactly two characters.
                while (hex_string.length() < 2) {
                    hex_string = "0" + hex_string;
                }
                sb.append(hex_string);
            }
            hex = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // unknown algorithm: fall through with an empty hash
        }

        return hex;
    }

    public static boolean isNetworkAvailable(Context context) {
        boolean is_network_available = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The result is null when no network is active, which leaves the method returning false.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // The network must be both available and connected. A network that is available but still
        // connecting counts as offline.
        if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
            is_network_available = true;
        }
        return is_network_available;
    }

    /**
     * The "####.##" pattern drops trailing zeros, and DecimalFormat follows the default locale's
     * decimal separator. For example, 512 gives "512 KB", 1536 gives "1.5 MB" and 2048 gives "2
     * MB".
     */
    public static String formatKilobytes(int memory) {
        String mem_format;
        DecimalFormat df = new DecimalFormat("####.##");
        if (memory < 1024) {
            mem_format = memory + " KB";
        } else {
            mem_format = df.format(memory / 1024f) + " MB";
        }
        return mem_format;
    }

    /**
     * Works like formatKilobytes one unit higher. For example, 3072 gives "3 GB".
     */
    public static String formatMegabytes(int memory) {
        String mem_format;
        DecimalFormat df = new DecimalFormat("####.##");
        if (memory < 1024) {
            mem_format = memory + " MB";
        } else {
            mem_format = df.format(memory / 1024f) + " GB";
        }
        return mem_format;
    }

    /**
     * The "0#" after the point keeps at least one decimal. For example, 2000 gives "2.0 GHz" and
     * 1500 gives "1.5 GHz". Only values of 1000 or more reach the formatter, so a bare leading
     * point never appears.
     */
    public static String formatMegahertz(int hertz) {
        String hertz_format;
        DecimalFormat df = new DecimalFormat("####.0#");
        if (hertz < 1000) {
            hertz_format = hertz + " MHz";
        } else {
            hertz_format = df.format(hertz / 1000f) + " GHz";
        }
        return hertz_format;
    }

    /**
     * The unit is chosen from high alone, so both ends share one unit. For example, (800, 2000)
     * gives "0.8 - 2.0 GHz", and the "0" before the point turns 0.8 into "0.8" rather than ".8".
     */
    public static String formatFrequencyRange(int low, int high) {
        String freq;
        DecimalFormat df = new DecimalFormat("###0.0#");
        if (high < 1000) {
            freq = low + " - " + high + " MHz";
        } else {
            freq = df.format(low / 1000f) + " - " + df.format(high / 1000f) + " GHz";
        }
        return freq;
    }

    /**
     * Returns one "?" per argument for binding. For example, 3 gives "IN(?,?,?)". Zero or a
     * negative length gives an empty string with no IN keyword.
     */
    public static String buildInPlaceholders(final int array_length) {
        String in_query = "";
        if (array_length > 0) {
            in_query += "IN(";
            // The loop writes length minus one "?," pieces, so the closing "?)" supplies the last
            // placeholder without a trailing comma.
            for (int i = 0; i < array_length - 1; i++) {
                in_query += "?,";
            }
            in_query += "?)";
        }
        return in_query;
    }

}
