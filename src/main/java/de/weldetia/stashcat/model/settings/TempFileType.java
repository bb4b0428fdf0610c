/*
 * Maps each temporary file kind to a fixed dot-prefixed name string, returned by getName.
 */
package de.weldetia.stashcat.model.settings;

public enum TempFileType {

    TMP_DOWNLOAD(".scDownload"),
    TMP_ENCRYPTION(".scEncrypting");

    private final String name;

    TempFileType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
