package de.weldetia.stashcat.actionmode;

import android.content.Context;
import android.view.ActionMode;

import de.weldetia.stashcat.activities.TopBarActivity;
import de.weldetia.stashcat.model.DoNotDisturb;
import de.weldetia.stashcat.model.DoNotDisturbManager;

/**
 * Controls the action mode for DND settings entries; selectedId and dndState describe the current
 * entry.
 */
public class DndActionController {
    // Context of the hosting TopBarActivity
    private Context context;

    // Listener für Auswahl- und DND-Änderungen
    ActionModeDNDListener listener;

    // Instance of DoNotDisturbManager
    DoNotDisturbManager dndRepository;

    // Current ActionMode instance or null
    ActionMode actionMode;

    // Die ID des ausgewählten Eintrags oder -1 falls keiner ausgewählt
    int selectedId = -1;

    // Der ausgewählte DoNotDisturb Zustand. 'null' falls kein Item ausgewählt
    DoNotDisturb dndState;

    /**
     * Interface für Auswahl- und DND-Änderungen
     */
    public interface ActionModeDNDListener {
        /**
         * Called with the selected id when editing is chosen.
         */
        void onItemSelected(int notificationSetting);

        void onItemDndChanged(int notificationSettingsID, boolean dndEnabled);

        void onItemDeselected(int notificationSettingsID);

        void removeItem(int notificationSettingsID);
    }


    /**
     * Konstruktor
     *
     * @param context  Der Context der TopBarActivity Instanz
     * @param listener ActionModeDNDListener
     */
    public DndActionController(Context context, ActionModeDNDListener listener) {
        this.context = context;
        this.listener = listener;
        // The repository is created from the context given here and kept for the controller's
        // lifetime.
        dndRepository = new DoNotDisturbManager(context);
    }

    // Update actionmode selection or create new one for settings with given id
    public void selectItem(int id) {
        // The selection and cached state are updated before the mode is started or invalidated, so
        // prepare sees the new entry.
        selectedId = id;
        dndState = dndRepository.getDoNotDisturb(selectedId);

        // The listener receives onItemDeselected with the newly selected id on every selection.
        listener.onItemDeselected(id);

        // Update selection in actionmode
        if (actionMode != null) {
            actionMode.invalidate();
        } else {
            // Assumes the context is a TopBarActivity.
            actionMode = ((TopBarActivity) context).getToolbar()
                    .startActionMode(new DndActionCallback(this));
        }
    }

    // Finish the ActionMode
    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    // Refresh menu
    public void refreshActionMode() {
        if (actionMode != null) {
            actionMode.invalidate();
        }
    }

    public void setDndEnabled(int id, boolean enabled) {
        dndRepository.setDoNotDisturbEnabled(id, enabled);

        // The cached state is updated only for the selected entry; other ids are just persisted.
        if (selectedId == id) {
            dndState.setActive(enabled);
            refreshActionMode();
        }
    }
}
