/*
 * Drives the toolbar action mode for one selected do-not-disturb entry, using the selected id, its
 * DoNotDisturb state, the repository and the listener held in fields of DndActionController. The
 * menu is inflated once, and each prepare pass shows only the toggle that flips the current state.
 * A toggle click stores the change, tells the listener, updates the cached state and invalidates
 * the mode so prepare runs again. Edit and remove end the mode, and destruction clears the
 * controller's reference to it.
 */
package de.weldetia.stashcat.actionmode;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import de.weldetia.stashcat.R;

class DndActionCallback implements ActionMode.Callback {
    // controller vor business logic
    final DndActionController controller;

    DndActionCallback(DndActionController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Inflait menu
        mode.getMenuInflater().inflate(R.menu.menu_dnd_context, menu);

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Set all buttons invisible
        menu.findItem(R.id.mi_dnd_off).setVisible(false).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.findItem(R.id.mi_dnd_on).setVisible(false).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Then show the toggle that switches the selected entry's state.
        menu.findItem(controller.dndState.isActive() ? R.id.mi_dnd_off : R.id.mi_dnd_on).setVisible(true);

        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Example: with dndState inactive only mi_dnd_on is visible; clicking it stores true,
        // reports true to the listener, marks the state active and invalidates, so the next
        // prepare shows mi_dnd_off.
        switch (item.getItemId()) {
            case R.id.mi_dnd_off:
                controller.dndRepository.setDoNotDisturbEnabled(controller.selectedId, false);
                controller.listener.onItemDndChanged(controller.selectedId, false);
                controller.dndState.setActive(false);
                mode.invalidate();
                break;
            case R.id.mi_dnd_on:
                controller.dndRepository.setDoNotDisturbEnabled(controller.selectedId, true);
                controller.listener.onItemDndChanged(controller.selectedId, true);
                controller.dndState.setActive(true);
                mode.invalidate();
                break;
            case R.id.mi_edit:
                controller.listener.onItemSelected(controller.selectedId);
                mode.finish();
                break;
            // The listener removes the item first, then the repository entry is dropped and the
            // mode ends.
            case R.id.mi_remove:
                controller.listener.removeItem(controller.selectedId);
                controller.dndRepository.removeDoNotDisturb(controller.selectedId);
                mode.finish();
                break;
            default:
                // Close ActionMode
                mode.finish();
                return true;
        }

        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // With the reference cleared, the controller's next selectItem starts a new action mode
        // instead of invalidating this finished one; -1 is passed as the deselected id.
        controller.actionMode = null;
        controller.listener.onItemDeselected(-1);
    }
}
