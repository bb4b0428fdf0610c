/*
 * Reacts to the proxy-type spinner of ServerUrlSettingsFragment by showing or hiding the owner's
 * proxy field groups, then calls owner.resetChecks after every selection. NONE hides both groups.
 * HTTP shows the proxy group, and shows the authentication group only when its checkbox is ticked.
 */
package de.weldetia.stashcat.settings;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import de.weldetia.stashcat.model.settings.ProxyType;

class ServerProtocolListener implements AdapterView.OnItemSelectedListener {
  final ServerUrlSettingsFragment owner;
  final Context context;
  final ArrayAdapter adapter;

  ServerProtocolListener(ServerUrlSettingsFragment owner, Context context, ArrayAdapter adapter) {
    this.owner = owner;
    this.context = context;
    this.adapter = adapter;
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    ProxyType selected = (ProxyType) parent.getSelectedItem();
    switch (selected) {
      case NONE:
        owner.proxyGroup.setVisibility(View.GONE);
        owner.proxyAuthGroup.setVisibility(View.GONE);
        break;
      case AUTO:
        // Below API 17, AUTO shows a warning whose callback switches the spinner to HTTP, which
        // fires this listener again. From API 17 up, AUTO hides both groups.
        if (Build.VERSION.SDK_INT < 17) {
          owner.showProxyWarning(context,
              (dialog, which) -> owner.proxyOptionsSpinner.setSelection(adapter.getPosition(ProxyType.HTTP)));
        } else {
          owner.proxyGroup.setVisibility(View.GONE);
          owner.proxyAuthGroup.setVisibility(View.GONE);
        }
        break;
      case HTTP:
        owner.proxyGroup.setVisibility(View.VISIBLE);
        if (owner.proxyAuthCheckBox.isChecked()) owner.proxyAuthGroup.setVisibility(View.VISIBLE);
        break;
      default:
        break;
    }
    owner.resetChecks();
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
  }
}
