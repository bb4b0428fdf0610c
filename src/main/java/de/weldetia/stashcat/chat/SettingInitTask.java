/*
 * Posted on DataHolder's handler. Each run replaces settingController with a new
 * GlobalSettingsController wired to a SettingTaskListener.
 */
package de.weldetia.stashcat.chat;

import de.weldetia.stashcat.results.GlobalSettingsController;

class SettingInitTask
        implements Runnable {
    final DataHolder dataHolder;

    SettingInitTask(DataHolder dataHolder) {
        this.dataHolder = dataHolder;
    }

    @Override
    public void run() {
        dataHolder.settingController = new GlobalSettingsController(new SettingTaskListener(this));
    }
}
