/*
 * Holds the outcome of one update check, with public fields that callers read directly. The
 * no-argument constructor means there is nothing to download; the four-argument constructor
 * describes exactly one available release.
 */
package com.dalvarel.socl.model;

import java.net.URL;

/**
 * Result of an update check. With no update, updateCount is 0 and the other fields are unset.
 */
public final class UpdateInfo {

    public int updateCount;
    public int release;
    public URL url;
    public int sizeKb;

    public UpdateInfo() {
        // release, url and sizeKb keep their defaults of 0 and null, so callers check updateCount
        // before reading them.
        this.updateCount = 0;
    }

    /**
     * An available release of the database, in the given format version, of sizeKb kilobytes.
     */
    public UpdateInfo(int release, URL url, int formatVersion, int sizeKb) {
        this.updateCount = 1;
        this.release = release;
        this.url = url;
        this.sizeKb = sizeKb;
    }
}
