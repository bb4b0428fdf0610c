/*
 * Receives GlobalSettingsController's verdict and drives the retry loop. Valid settings cancel
 * pending runs of DataHolder.task; invalid ones post it again after two seconds, which builds a
 * new controller.
 */
package de.weldetia.stashcat.chat;

import de.weldetia.stashcat.results.GlobalSettingsController;

class SettingTaskListener
        implements GlobalSettingsController.SettingHandleListener {
    final SettingInitTask settingInitTask;

    SettingTaskListener(SettingInitTask settingInitTask) {
        this.settingInitTask = settingInitTask;
    }

    @Override
    public void onSettingsValid() {
        settingInitTask.dataHolder.handler.removeCallbacks(settingInitTask.dataHolder.task);
    }

    @Override
    public void onSettingsInvalid() {
        settingInitTask.dataHolder.handler.postDelayed(settingInitTask.dataHolder.task, 2000); // time in milliseconds
    }
}
