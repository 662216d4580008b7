/*
 * Builds a full SoC specification from one JSON object read by a JsonReader, keyed by snake_case
 * names. Every field is a boxed type, so a key that is missing or holds JSON null leaves its field
 * null, distinct from a real 0. Each value is read as a string and then kept as text, parsed
 * strictly with Integer.parseInt, or handed to SocUtils.parseIntOrNull or parseFloatOrNull. The
 * reader must sit at the start of the object, and it is left just past the object's end.
 */
package com.dalvarel.socl.model;

import android.util.JsonReader;
import android.util.JsonToken;

import com.dalvarel.socl.ads.SocUtils;

import java.io.IOException;

public final class SocDetail {

    /**
     * The three ids are parsed strictly with Integer.parseInt, so text that is not a whole number
     * throws NumberFormatException out of the constructor.
     */
    public Integer id;
    public Integer idBrand;
    public Integer idSoc;
    public String socName;
    public String model;
    public String variant;
    /**
     * Kept as raw text, unlike SocSummary, which parses launch as an int.
     */
    public String launch;
    public Integer fab;
    /**
     * Float fields are filled only through SocUtils.parseFloatOrNull.
     */
    public Float transistorCount;
    public Integer dieSize;
    public String pkgSize;
    public Float tdp;
    public String socket;
    public String instructionSet;
    public Integer dataWidth;
    public Integer numCores;
    public Integer numThreads;
    public String cores;
    public String coreMarch;
    /**
     * coreClock is parsed strictly, while coreClockMax goes through the helper.
     */
    public Integer coreClock;
    public Integer coreClockMax;
    public Integer cacheL1Inst;
    public Integer cacheL1Data;
    public Integer cacheL2;
    public Integer cacheL3;
    /**
     * memType and memBandwidth stay text; the other memory figures go through parseIntOrNull.
     */
    public String memType;
    public Integer memClock;
    public Integer memBuswidth;
    public Integer memChannels;
    public String memBandwidth;
    public Integer memMax;
    public Integer memEcc;
    /**
     * graphicsCores stays text, the clocks use parseIntOrNull, and the GFLOPS figures use
     * parseFloatOrNull.
     */
    public String graphicsName;
    public Integer graphicsClock;
    public Integer graphicsClockMax;
    public String graphicsCores;
    public Float graphicsGflopsSimple;
    public Float graphicsGflopsSimpleMax;
    /**
     * Display, camera, wireless, features and notes are free text copied as given.
     */
    public String displayResolution;
    public String cameraSupport;
    public String wirelessCellular;
    public String wirelessWlan;
    public String wirelessBluetooth;
    public String wirelessOthers;
    public String features;
    public String notes;
    /**
     * released and imageSoc are parsed strictly, like the ids and the core counts.
     */
    public Integer released;
    public Integer imageSoc;
    public String imageAuthor;

    public SocDetail(JsonReader reader) throws IOException {

        // Throws if the next token does not begin an object, so the caller must position the
        // reader on the object.
        reader.beginObject();

        while (reader.hasNext()) {
            String name = reader.nextName();
            // Checked before the switch because nextString throws IllegalStateException on a JSON
            // null; for {"tdp": null} the value is skipped and tdp stays null.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
            } else {
                switch (name) {
                    case "id":
                        // nextString also returns a bare JSON number as text, so both "id": 7 and
                        // "id": "7" give 7.
                        this.id = Integer.parseInt(reader.nextString());
                        break;
                    case "id_brand":
                        this.idBrand = Integer.parseInt(reader.nextString());
                        break;
                    case "id_soc":
                        this.idSoc = Integer.parseInt(reader.nextString());
                        break;
                    // The JSON key is name, but the field filled is socName.
                    case "name":
                        this.socName = reader.nextString();
                        break;
                    case "model":
                        this.model = reader.nextString();
                        break;
                    case "variant":
                        this.variant = reader.nextString();
                        break;
                    case "launch":
                        this.launch = reader.nextString();
                        break;
                    case "fab":
                        // fab and the other helper-parsed fields take whatever
                        // SocUtils.parseIntOrNull returns for the text.
                        this.fab = SocUtils.parseIntOrNull(reader.nextString());
                        break;
                    case "transistor_count":
                        this.transistorCount = SocUtils.parseFloatOrNull(reader.nextString());
                        break;
                    case "die_size":
                        this.dieSize = SocUtils.parseIntOrNull(reader.nextString());
                        break;
                    case "pkg_size":
                        this.pkgSize = reader.nextString();
                        break;
                    case "tdp":
                        this.tdp = SocUtils.parseFloatOrNull(reader.nextString());
                        break;
                    case "socket":
                        this.socket = reader.nextString();
                        break;
                    case "instruction_set":
                        this.instructionSet = reader.nextString();
                        break;
                    // Data width and the core and thread counts use Integer.parseInt, so empty or
                    // non-numeric text here throws.
                    case "data_width":
                        this.dataWidth = Integer.parseInt(reader.nextString());
                        break;
                    case "num_cores":
                        this.numCores = Integer.parseInt(reader.nextString());
                        break;
                    case "num_threads":
                        this.numThreads = Integer.parseInt(reader.nextString());
                        break;
                    case "cores":
                        this.cores = reader.nextString();
                        break;
                    case "core_march":
                        this.coreMarch = reader.nextString();
                        break;
                    // A bad core_clk value fails the whole object, while a bad core_clk_max only
                    // affects what the helper returns.
                    case "core_clk":
                        this.coreClock = Integer.parseInt(reader.nextString());
                        break;
                    case "core_clk_max":
                        this.coreClockMax = SocUtils.parseIntOrNull(reader.nextString());
                        break;
                    case "cache_l1_inst":
                        this.cacheL1Inst = SocUtils.parseIntOrNull(reader.nextString());
                        break;
                    case "cache_l1_data":
                        this.cacheL1Data = SocUtils.parseIntOrNull(reader.nextString());
                        break;
                    case "cache_l2":
                        this.cacheL2 = SocUtils.parseIntOrNull(reader.nextString());
                        break;
                    case "cache_l3":
                        this.cacheL3 = SocUtils.parseIntOrNull(reader.nextString());
                        break;
                    case "mem_type":
                        this.memType = reader.nextString();
                        break;
                    case "mem_clk":
                        this.memClock = SocUtils.parseIntOrNull(reader.nextString());
                        break;
                    case "mem_buswidth":
                        this.memBuswidth = SocUtils.parseIntOrNull(reader.nextString());
                        break;
                    case "mem_channels":
                        this.memChannels = SocUtils.parseIntOrNull(reader.nextString());
                        break;
                    case "mem_bandwidth":
                        this.memBandwidth = reader.nextString();
                        break;
                    case "mem_max":
                        this.memMax = SocUtils.parseIntOrNull(reader.nextString());
                        break;
                    case "mem_ecc":
                        this.memEcc = SocUtils.parseIntOrNull(reader.nextString());
                        break;
                    case "graphics_name":
                        this.graphicsName = reader.nextString();
                        break;
                    case "graphics_clk":
                        this.graphicsClock = SocUtils.parseIntOrNull(reader.nextString());
                        break;
                    case "graphics_clk_max":
                        this.graphicsClockMax = SocUtils.parseIntOrNull(reader.nextString());
                        break;
                    case "graphics_cores":
                        this.graphicsCores = reader.nextString();
                        break;
                    case "graphics_gflops_simple":
                        this.graphicsGflopsSimple = SocUtils.parseFloatOrNull(reader.nextString());
                        break;
                    case "graphics_gflops_simple_max":
                        this.graphicsGflopsSimpleMax = SocUtils.parseFloatOrNull(reader.nextString());
                        break;
                    case "display_resolution":
                        this.displayResolution = reader.nextString();
                        break;
                    case "camera_support":
                        this.cameraSupport = reader.nextString();
                        break;
                    case "wireless_cellular":
                        this.wirelessCellular = reader.nextString();
                        break;
                    case "wireless_wlan":
                        this.wirelessWlan = reader.nextString();
                        break;
                    case "wireless_bluetooth":
                        this.wirelessBluetooth = reader.nextString();
                        break;
                    case "wireless_others":
                        this.wirelessOthers = reader.nextString();
                        break;
                    case "features":
                        this.features = reader.nextString();
                        break;
                    case "notes":
                        this.notes = reader.nextString();
                        break;
                    case "released":
                        this.released = Integer.parseInt(reader.nextString());
                        break;
                    case "image_soc":
                        this.imageSoc = Integer.parseInt(reader.nextString());
                        break;
                    case "image_author":
                        this.imageAuthor = reader.nextString();
                        break;
                    // Unknown keys are skipped so new keys do not break parsing; a key seen twice
                    // keeps its last value.
                    default:
                        reader.skipValue();
                        break;
                }
            }
        }
        // Consumes the closing brace so the caller can go on to the next value.
        reader.endObject();
    }
}
