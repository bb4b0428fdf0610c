/*
 * Shows active devices as a selectable, searchable list whose order and change detection come from
 * ActiveDeviceDiffCallback. The constructor resolves the two tint colours once, so binding only
 * applies ready ints. Each row shows a type icon, the app name, the last login and the last
 * request time. The icon is tinted by whether the device has socket data. Row taps, long presses
 * and the more button are all forwarded to the fragment's listener with the row position and the
 * device.
 */
package de.weldetia.stashcat.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.adapter.SelectableListAdapter;
import de.weldetia.stashcat.viewholders.BaseViewHolder;
import de.weldetia.stashcat.files.DateUtils;
import de.weldetia.stashcat.files.DeviceUtils;
import de.weldetia.stashcat.credentials.ActiveDevicesFragment;
import de.weldetia.stashcat_api.model.account.ActiveDevice;

/** Adapter für die Liste der aktiven Geräte */
public class ActiveDeviceAdapter extends SelectableListAdapter<ActiveDevice, ActiveDeviceAdapter.ActiveDeviceViewHolder> {

    /** Die Geräte Klick-Schnittstelle
     * @see ActiveDevicesFragment.OnDeviceClickListener */
    private ActiveDevicesFragment.OnDeviceClickListener deviceClickListener;

    /** Int für Farben */
    private int okColor, linkColor;

    /** Konstruktor
     * @param context Context
     * @param deviceClickListener Die Geräte Klick-Schnittstelle */
    public ActiveDeviceAdapter(Context context, ActiveDevicesFragment.OnDeviceClickListener deviceClickListener) {
        super();
        // The adapter is passed twice, as owner and as the RecyclerView.Adapter the callback
        // notifies. The callback sorts in reverse of ActiveDevice's natural order, treats entries
        // as the same item by equals, and treats them as unchanged while isChanged is false.
        initAdapter(ActiveDevice.class, new ActiveDeviceDiffCallback(this, this));
        this.deviceClickListener = deviceClickListener;

        // okColor tints devices that have both socket fields filled; linkColor tints all others.
        okColor = ContextCompat.getColor(context, R.color.state_ok);
        linkColor = ContextCompat.getColor(context, R.color.background_link_share);
    }

    /** Suchtext
     * @param item Api Klasse ActiveDevice
     * @return Suchtext */
    @Override
    protected String getSearchText(ActiveDevice item) {
        return item.getAppName() + item.getIpAddress();
    }

    /** RecyclerView.ViewHolder für active geräte
     * @return ActiveDeviceViewHolder */
    @NonNull
    @Override
    public ActiveDeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params, while leaving the attaching to the RecyclerView.
        return new ActiveDeviceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_active_device, parent, false));
    }

    /** ViewHolder für ein aktives Gerät
     * @see BaseViewHolder */
    class ActiveDeviceViewHolder extends BaseViewHolder<ActiveDevice> {

        /** Symbol des Gerätetyps und Button für weitere Optionen */
        private ImageView deviceTypeIcon, moreButton;
        /** Textviews für Gerätename, Anmeldung und letzte Aktivität */
        private TextView deviceNameView, authenticatedView, lastActiveView;
        /** Container der Zeile */
        private ConstraintLayout container;

        /** Konstruktor
         * @param v View der Zeile */
        ActiveDeviceViewHolder(View v) {
            super(v);
            deviceTypeIcon = v.findViewById(R.id.iv_device_type);
            moreButton = v.findViewById(R.id.iv_more);
            deviceNameView = v.findViewById(R.id.tv_device_name);
            authenticatedView = v.findViewById(R.id.tv_authenticated);
            lastActiveView = v.findViewById(R.id.tv_last_active);
            container = v.findViewById(R.id.container);
        }

        /**
         * Removes the click listeners and colour filter left from the device this holder showed
         * before, and makes the more button visible again. bind sets the listeners anew.
         */
        @Override
        public void reset() {
            container.setOnClickListener(null);
            container.setOnLongClickListener(null);
            moreButton.setOnClickListener(null);
            moreButton.setVisibility(View.VISIBLE);
            deviceTypeIcon.clearColorFilter();
        }

        @Override
        public void bind(ActiveDevice device, boolean selectAll) {
            // The position is read once here, and all three listeners below report this captured
            // value rather than reading it at click time.
            int pos = getAdapterPosition();

            deviceTypeIcon.setImageResource(DeviceUtils.getDeviceIconSmall(device));
            deviceNameView.setText(device.getAppName());
            // Only a device with both socket and socket id non-empty gets okColor; missing either
            // one gives linkColor. Both getters must return non-null strings, because isEmpty is
            // called on them.
            if (device.getSocket().isEmpty() || device.getSocketId().isEmpty()) {
                deviceTypeIcon.setColorFilter(linkColor);
            } else {
                deviceTypeIcon.setColorFilter(okColor);
            }
            // A missing login or request date shows the unknown string instead of a formatted
            // date.
            if (device.getLastLogin() != null) {
                authenticatedView.setText(DateUtils.formatDateTime(authenticatedView.getContext(), device.getLastLogin()));
            } else {
                authenticatedView.setText(R.string.unknown);
            }
            if (device.getLastRequest() != null) {
                lastActiveView.setText(DateUtils.formatDateTime(lastActiveView.getContext(), device.getLastRequest()));
            } else {
                lastActiveView.setText(R.string.unknown);
            }
            // A plain tap on the row calls onDeviceDeactivate, while the more button calls
            // onDeviceClick. The long-press handler returns true so the event is consumed.
            container.setOnClickListener(v -> deviceClickListener.onDeviceDeactivate(pos, device));
            container.setOnLongClickListener(v -> {
                deviceClickListener.onDeviceLongClick(pos, device);
                return true;
            });
            moreButton.setOnClickListener(v -> deviceClickListener.onDeviceClick(pos, device));
        }
    }
}
