/*
 * Removes a finished EncryptTask from its manager's list, so a later request for the same path
 * starts a new task.
 */
package de.weldetia.stashcat.globals;

import de.weldetia.stashcat.tasks.EncryptTask;

class EncryptionTaskCallbackImpl implements EncryptTask.EncryptionTaskCallback {
    final EncryptionManager manager;

    EncryptionTaskCallbackImpl(EncryptionManager manager) {
        this.manager = manager;
    }

    @Override
    public void onFinished(EncryptTask task) {
        manager.tasks.remove(task);
    }
}
