/*
 * Builds a short SoC record of ids, order, name, launch and core count from one JSON object read
 * by a JsonReader, skipping unknown keys.
 */
package com.dalvarel.socl.model;

import android.util.JsonReader;

import java.io.IOException;

public final class SocSummary {

    public int id;
    public int brandId;
    public int serieId;
    public int orderNumber;
    public String name;
    public int launch;
    public int cores;

    public SocSummary(JsonReader reader) throws IOException {
        reader.beginObject();

        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "id":
                    // Every number uses Integer.parseInt, so non-numeric text or a JSON null,
                    // which nextString rejects, throws; missing keys leave 0, and name stays null.
                    this.id = Integer.parseInt(reader.nextString());
                    break;
                case "id_brand":
                    this.brandId = Integer.parseInt(reader.nextString());
                    break;
                case "id_serie":
                    this.serieId = Integer.parseInt(reader.nextString());
                    break;
                case "order_number":
                    this.orderNumber = Integer.parseInt(reader.nextString());
                    break;
                case "name":
                    this.name = reader.nextString();
                    break;
                case "launch":
                    // launch is parsed to an int here, whereas SocDetail keeps it as a string.
                    this.launch = Integer.parseInt(reader.nextString());
                    break;
                case "cores":
                    this.cores = Integer.parseInt(reader.nextString());
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
    }

    @Override
    public String toString() {
        // A missing name prints as "SoC: null".
        return "SoC: " + name;
    }
}
