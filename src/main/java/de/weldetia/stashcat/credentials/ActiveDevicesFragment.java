/*
 * Shows the account's active devices in a pull-to-refresh list and lets the user inspect or
 * deactivate one. Every refresh, whether from a swipe, the first layout pass or a
 * connect/disconnect event on the socket event bus, goes through loadDevices. That method merges
 * the server's list into the adapter and then drops entries the server no longer reports. A tap on
 * a row opens a bottom sheet with the device's details, and its deactivate button sends a removal
 * request. On success the device is removed locally, without a reload.
 */
package de.weldetia.stashcat.credentials;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.SortedList;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.common.eventbus.Subscribe;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.adapters.ActiveDeviceAdapter;
import de.weldetia.stashcat.events.SocketEvents;
import de.weldetia.stashcat.files.ComponentUtils;
import de.weldetia.stashcat.files.DateUtils;
import de.weldetia.stashcat.files.DeviceUtils;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.fragments.BaseFragment;
import de.weldetia.stashcat.fragments.ViewInitFragment;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.other.ListDividerDecoration;
import de.weldetia.stashcat.other.SocketManager;
import de.weldetia.stashcat_api.ApiConfig;
import de.weldetia.stashcat_api.endpoints.AccountApi;
import de.weldetia.stashcat_api.model.account.ActiveDevice;
import de.weldetia.stashcat_api.params.account.RemoveDeviceParams;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment, that shows the connected devices. The list is updated on device connect or disconnect.
 *
 */
public class ActiveDevicesFragment extends ViewInitFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Its spinner is switched on before each initial load and switched off by both the success and
     * the error callback of loadDevices.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    private RecyclerView recyclerView;
    private TextView emptyView;
    /**
     * Created in initViews; every loader and detail method reads it, so they need the view to be
     * initialised first.
     */
    private ActiveDeviceAdapter deviceAdapter;
    /**
     * Created at construction so it already exists when initViews hands it to the adapter.
     */
    private OnDeviceClickListener deviceClickListener = new ActiveDeviceListener();

    @Override
    protected void readArguments(Bundle bundle) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so socket events keep arriving
        // while the view is torn down and rebuilt in between.
        SocketManager.eventBus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_active_devices, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guava's EventBus throws IllegalArgumentException when the object is not registered, so a
        // failed unregister is only logged and does not crash teardown.
        try {
            SocketManager.eventBus.unregister(this);
        } catch (IllegalArgumentException ex) {
            StashLogger.error(BaseFragment.TAG, "event bus unregister error", ex);
        }
    }

    @Override
    protected void initToolbar(AppCompatActivity activity) {
        setHasOptionsMenu(true);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24px);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getText(R.string.active_devices));
        actionBar.setDisplayShowCustomEnabled(false);
    }

    @Override
    protected void initViews(View view, Context context) {
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        emptyView = view.findViewById(R.id.tv_no_results);
        recyclerView = view.findViewById(R.id.recycler);
        // A vertical, non-reversed list, so position 0 is the top row that loadDevices scrolls
        // back to.
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new ListDividerDecoration(recyclerView.getContext(), true));
        deviceAdapter = new ActiveDeviceAdapter(context, deviceClickListener);
        recyclerView.setAdapter(deviceAdapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Posted so the spinner is started once the layout is attached. onRefresh is called by
        // hand because setRefreshing(true) does not invoke the refresh listener.
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            onRefresh();
        });
    }

    /**
     * Loads all devices in the background and updates the list.
     */
    private void loadDevices() {
        // The success callback receives the server's device list, here named listener, and does
        // all its UI work through runOnUiThreadSafely.
        BaseFragment.getApi().getAccountApi().listActiveDevices((AccountApi.ActiveDevicesListener) listener -> ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
            // New and changed devices are merged first. Devices the server no longer returns are
            // removed a few lines later, from the result of findRemovedDevices.
            deviceAdapter.updateItems(listener);
            updateEmptyView();
            // Must run while the adapter still holds the old entries. For example, with A, B and C
            // shown and a response of A and C, it returns B.
            List<ActiveDevice> deviceList = findRemovedDevices(listener);
            deviceAdapter.removeItems(deviceList);
            swipeRefreshLayout.setRefreshing(false);
            // Half a second after the update the list jumps back to its top row.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                recyclerView.scrollToPosition(0);
            }, 500);
        }), error -> ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
            ComponentUtils.handleApiError(error);
            // On failure the devices already shown stay in place, and the empty hint appears only
            // when nothing has ever been loaded.
            if (deviceAdapter.getItemCount() <= 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
            swipeRefreshLayout.setRefreshing(false);
        }));
    }

    /**
     * Shows the "no results" text only for zero items and hides it otherwise.
     */
    private void updateEmptyView() {
        if (deviceAdapter.getItemCount() < 1) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void deactivateDevice(ActiveDevice device) {
        String deviceId = device.getDeviceId();
        RemoveDeviceParams params = new RemoveDeviceParams(deviceId);
        // On success only the one device is taken out of the adapter, with no full reload. A later
        // connect or disconnect event will resync the list anyway.
        BaseFragment.getApi().getAccountApi().deactivateDevice(params, (AccountApi.DeactivateDeviceListener) response -> {
            ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
                Toast.makeText(getContext(), R.string.device_deactivated, Toast.LENGTH_SHORT).show();
                deviceAdapter.removeItem(device);
                updateEmptyView();
            });
        }, error -> {
            // The error arrives outside runOnUiThreadSafely, so a detached fragment (null
            // activity) skips the dialog.
            if (getActivity() == null) {
                return;
            }
            ViewUtils.showErrorDialog(getActivity(), error);
        });
    }

    /**
     * Returns the devices of the adapter that are missing in the given list.
     *
     * @param currentDevices the current list of devices
     * @return list of removed devices
     */
    private List<ActiveDevice> findRemovedDevices(List<ActiveDevice> currentDevices) {
        // Built by scanning the adapter's SortedList by index. The membership test uses
        // List.contains and so depends on ActiveDevice.equals.
        List<ActiveDevice> deviceList = new ArrayList<ActiveDevice>();
        SortedList<ActiveDevice> all = deviceAdapter.getItems();
        for (int i = 0; i < all.size(); i++) {
            ActiveDevice d = all.get(i);

            if (!currentDevices.contains(d)) {
                deviceList.add(d);
            }
        }
        return deviceList;
    }

    private void showDeviceDetails(ActiveDevice device) {
        // A detached fragment has no context for the dialog, so the tap is ignored.
        if (getContext() == null) {
            return;
        }
        BottomSheetDialog dialog = new BottomSheetDialog(getContext());
        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_active_devices, null);
        // The colours are read from the application context, so they do not depend on this
        // fragment still being attached.
        int green = ContextCompat.getColor(App.getAppContext(), R.color.state_ok);
        int red = ContextCompat.getColor(App.getAppContext(), R.color.state_danger);
        int grey = ContextCompat.getColor(App.getAppContext(), R.color.background_link_share);
        TextView tvCurrentDevice = (TextView) view.findViewById(R.id.tv_current_device);
        TextView tvDeviceName = (TextView) view.findViewById(R.id.tv_device_name);
        TextView tvOnline = (TextView) view.findViewById(R.id.tv_online);
        TextView tvAuth = (TextView) view.findViewById(R.id.tv_authenticated);
        TextView tvExpire = (TextView) view.findViewById(R.id.tv_login_expiry);
        TextView tvLastActive = (TextView) view.findViewById(R.id.tv_last_active);
        TextView tvIp = (TextView) view.findViewById(R.id.tv_ip);
        TextView tvE2E = (TextView) view.findViewById(R.id.tv_e2e);
        TextView tvSocketId = (TextView) view.findViewById(R.id.tv_socket_id);
        TextView tvCanNoDeactivate = (TextView) view.findViewById(R.id.tv_can_not_deactivate);
        Button buttonDeactivate = (Button) view.findViewById(R.id.button_deactivate);
        Group groupSocket = (Group) view.findViewById(R.id.group_socket_id);
        ImageView ivDevice = (ImageView) view.findViewById(R.id.iv_device);
        tvDeviceName.setText(device.getAppName());
        // An empty socket string counts as offline (red); any other value counts as online
        // (green).
        tvOnline.setText(device.getSocket().isEmpty() ? R.string.offline : R.string.online);
        tvOnline.setTextColor(device.getSocket().isEmpty() ? red : green);
        tvAuth.setText(DateUtils.formatDateTime(tvAuth.getContext(), device.getLastLogin()));
        tvExpire.setText(DateUtils.formatDateTime(tvExpire.getContext(), device.getLease()));
        tvLastActive.setText(DateUtils.formatDateTime(tvLastActive.getContext(), device.getLastRequest()));
        tvIp.setText(device.getIpAddress());
        tvE2E.setText(device.isEncryption() ? R.string.active : R.string.not_active);
        tvE2E.setTextColor(device.isEncryption() ? green : red);
        tvSocketId.setText(device.getSocketId());
        // The socket row is hidden only when both the socket and the socket id are empty. If just
        // one of them is set, the row stays visible.
        groupSocket.setVisibility(device.getSocket().isEmpty() && device.getSocketId().isEmpty() ? View.GONE : View.VISIBLE);
        ivDevice.setImageResource(DeviceUtils.getDeviceIconSmall(device));
        // The icon is green only when both values are non-empty. For example, a socket with an
        // empty socket id shows the socket row but a grey icon.
        if (device.getSocket().isEmpty() || device.getSocketId().isEmpty()) {
            ivDevice.setColorFilter(grey);
        } else {
            ivDevice.setColorFilter(green);
        }
        // A device whose id equals the stored user key is the one running this app. It is labelled
        // as current and offered no deactivate button.
        if (device.getDeviceId().equals(ApiConfig.getUserKey())) {
            tvCurrentDevice.setVisibility(View.VISIBLE);
            buttonDeactivate.setVisibility(View.GONE);
            tvCanNoDeactivate.setVisibility(View.VISIBLE);
        }
        // The sheet closes at once, while the request is still pending. The toast or error dialog
        // from deactivateDevice reports the result later.
        buttonDeactivate.setOnClickListener((View v) -> {
            deactivateDevice(device);
            dialog.dismiss();
        });
        dialog.setContentView(view);
        dialog.show();
    }

    @Override
    public void onRefresh() {
        loadDevices();
    }

    /**
     * Triggers when device connects to account. Loads devices from background to ensure for the most actual state.
     *
     * @param deviceConnectedEvent receives on device connect
     */
    @Subscribe
    public void onDeviceConnected(SocketEvents.DeviceConnectedEvent deviceConnectedEvent) {
        loadDevices();
    }

    /**
     * Triggers when device disconnects to account. Loads devices from background to ensure for the most actual state.
     *
     * @param deviceDisconnectedEvent receives on device disconnect
     */
    @Subscribe
    public void onDeviceDisconnected(SocketEvents.DeviceDisconnectedEvent deviceDisconnectedEvent) {
        loadDevices();
    }

    /**
     * Callbacks for clicks on a device.
     */
    public interface OnDeviceClickListener {
        /**
         * The adapter supplies the row position with the device; this fragment uses only the
         * device.
         */
        void onDeviceClick(int position, ActiveDevice device);

        void onDeviceLongClick(int position, ActiveDevice device);

        void onDeviceDeactivate(int position, ActiveDevice device);
    }

    /**
     * Listener to handle device clicks.
     */
    private class ActiveDeviceListener implements OnDeviceClickListener {

        @Override
        public void onDeviceClick(int position, ActiveDevice device) {
            // A plain tap only opens the detail sheet. Deactivation is offered only from inside
            // that sheet.
            showDeviceDetails(device);
        }

        @Override
        public void onDeviceLongClick(int position, ActiveDevice device) {
        }

        @Override
        public void onDeviceDeactivate(int position, ActiveDevice device) {
        }
    }
}
