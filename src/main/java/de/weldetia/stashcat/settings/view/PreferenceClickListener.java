/*
 * One click handler for the display-preferences screen. It compares the clicked view with the
 * fragment's fields, then either opens the matching choice dialog or saves a switch's state.
 */
package de.weldetia.stashcat.settings.view;

import android.view.View;

class PreferenceClickListener implements View.OnClickListener {

    final PreferenceViewFragment fragment;

    PreferenceClickListener(PreferenceViewFragment preferenceViewFragment) {
        this.fragment = preferenceViewFragment;
    }

    @Override
    public void onClick(View view) {
        // Identity comparison works because each field holds the exact view that onViewCreated
        // registered with this listener.
        if (view == fragment.sortByLayout) {
            fragment.showSortByDialog();
        } else if (view == fragment.sortOrderLayout) {
            fragment.showSortOrderDialog();
        } else if (view == fragment.badgeChatLayout) {
            fragment.showBadgeDialog();
        } else if (view == fragment.highlightSwitch) {
            // When onClick runs, the switch has already toggled, so isChecked is the new value to
            // save.
            fragment.settings.setSearchHighlightFoundMessage(fragment.highlightSwitch.isChecked());
        } else if (view == fragment.hideMutedSwitch) {
            fragment.settings.setBadgeChatHideMuted(fragment.hideMutedSwitch.isChecked());
        }
    }
}
