package de.weldetia.stashcat.callbacks;

import java.io.File;

/**
 * Receives a result either as a File object or as a path string.
 */
public interface FileCallbacks {
    void onFile(File file);
    void onPath(String path);
}
