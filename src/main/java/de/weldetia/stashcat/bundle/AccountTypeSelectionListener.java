/*
 * Adjusts the owning CreateChannelFragment's form whenever a channel access type is picked: the
 * password field is shown only for types that need a password, the hidden switch is always hidden,
 * and the invite-managers switch is hidden only for COMPANY.
 */
package de.weldetia.stashcat.bundle;

import android.view.View;
import android.widget.AdapterView;

import de.weldetia.stashcat.model.settings.ChannelAccessType;

class AccountTypeSelectionListener implements AdapterView.OnItemSelectedListener {
    final CreateChannelFragment owner;

    AccountTypeSelectionListener(CreateChannelFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        ChannelAccessType accessType = (ChannelAccessType) parent.getItemAtPosition(position);
        owner.passwordLayout.setVisibility(accessType.needsPassword() ? View.VISIBLE : View.GONE);
        // Once the field is hidden, any password typed for an earlier type is cleared so that it
        // does not linger unseen in the input.
        if (!accessType.needsPassword() && owner.passwordInput.getText().length() > 0) {
            owner.passwordInput.setText(null);
        }

        owner.hiddenSwitch.setVisibility(View.GONE);
        owner.inviteManagersSwitch.setVisibility(accessType == ChannelAccessType.COMPANY ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
