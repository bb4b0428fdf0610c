/*
 * Keyboard listener that showFile attaches to the filename field; it only stores the drawer
 * controller it was created with.
 */
package de.weldetia.stashcat.filedrawer;

import de.weldetia.stashcat.customs.KeyboardEditText;

public final class FileDrawerKeyboardListener implements KeyboardEditText.KeyboardListener {
    private final FileDrawerViewController controller;

    public FileDrawerKeyboardListener(FileDrawerViewController controller) {

        this.controller = controller;
    }
}
