/*
 * Builds a series record from one JSON object read by a JsonReader, keeping the fields it knows
 * and skipping the rest.
 */
package com.dalvarel.socl.model;

import android.util.JsonReader;

import java.io.IOException;

public final class Serie {

    public int id;
    public int brandId;
    public String serieName;
    public String family;
    public int orderFamily;

    public Serie(JsonReader reader) throws IOException {
        reader.beginObject();

        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "id":
                    // nextString also accepts a bare JSON number, so ids may arrive quoted or not;
                    // non-numeric text throws NumberFormatException, and a JSON null makes
                    // nextString throw because nothing checks for it.
                    this.id = Integer.parseInt(reader.nextString());
                    break;
                case "id_brand":
                    this.brandId = Integer.parseInt(reader.nextString());
                    break;
                case "serie_name":
                    this.serieName = reader.nextString();
                    break;
                case "family":
                    this.family = reader.nextString();
                    break;
                case "order_family":
                    this.orderFamily = Integer.parseInt(reader.nextString());
                    break;
                // Unknown keys are skipped so extra fields do not break parsing; keys that never
                // appear keep 0 or null.
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
    }
}
