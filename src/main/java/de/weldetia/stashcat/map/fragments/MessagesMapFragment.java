/*
 * Shows each message's location as a marker on a map. Callers pass a map from a key to a message,
 * either directly through newInstance or wrapped in target arguments, and readArguments restores
 * it into messages. initViews builds an info-window adapter that finds a message by the marker
 * title, which is that same key. Once the map is ready, onInitialized places the markers and
 * animates the camera to fit them all.
 */
package de.weldetia.stashcat.map.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.plugins.localization.LocalizationPlugin;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.chat.UserDataManager;
import de.weldetia.stashcat.customs.RoundedImageView;
import de.weldetia.stashcat.customs.image.AvatarLoader;
import de.weldetia.stashcat.files.ChatTextUtils;
import de.weldetia.stashcat.files.ComponentUtils;
import de.weldetia.stashcat.files.DateUtils;
import de.weldetia.stashcat.files.LocationUrls;
import de.weldetia.stashcat.media.TargetImageProperties;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat_api.model.messages.Message;
import de.weldetia.stashcat_api.model.user.Location;
import de.weldetia.stashcat_api.model.user.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class MessagesMapFragment extends MapBaseFragment {

    private Map<String, Message> messages;
    private LocalizationPlugin localizationPlugin;
    private MapboxMap.InfoWindowAdapter infoWindowAdapter;

    /**
     * A null bundle is replaced with a new one, so callers may pass null; the message map is
     * stored under the key that readArguments reads back.
     */
    public static MessagesMapFragment newInstance(Bundle bundle, HashMap<String, Message> messages) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        MessagesMapFragment fragment = new MessagesMapFragment();
        bundle.putSerializable("messagesMap", messages);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map_view_mapbox, container, false);
    }

    /**
     * Unlike newInstance, this creates no fragment: it nests the message bundle under params
     * beside the fragment class, for a host that builds the target fragment itself.
     */
    public static Bundle createTargetArguments(Bundle bundle, HashMap<String, Message> messages) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putSerializable("messagesMap", messages);
        Bundle targetArgs = new Bundle();
        targetArgs.putSerializable("targetFragment", MessagesMapFragment.class);
        targetArgs.putBundle("params", bundle);
        return targetArgs;
    }


    @Override
    protected void readArguments(Bundle args) {
        // Unchecked cast of the serialized map, covered by the class-level suppression.
        messages = (HashMap<String, Message>) args.getSerializable("messagesMap");
    }

    @Override
    public void updateTitle() {
        actionBar.setTitle(getResources().getString(R.string.map));
    }

    @SuppressLint("InflateParams")
    @Override
    protected void initViews(View v, Context context) {
        progressBar6 = v.findViewById(R.id.progressBar);
        mapView = v.findViewById(R.id.mapView);

        company = LocationUrls.getServer(mapView);
        fab = v.findViewById(R.id.fab);
        // The server chooser button is shown only when the company server offers more than one map
        // style.
        if (company != null && company.getStyles().size() > 1) {
            fab.setOnClickListener(v1 -> LocationUrls.showServerChooser(getContext(), company, mapView));
            fab.show();
        }

        // The adapter is only stored here; onInitialized hands it to the map once the map is
        // ready.
        infoWindowAdapter = marker -> {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                View view = inflater.inflate(R.layout.map_info_window, null);

                final TextView title = view.findViewById(R.id.title);
                final TextView detail = view.findViewById(R.id.detail);
                final RoundedImageView logo = view.findViewById(R.id.logo);
                final ImageView iconLink = view.findViewById(R.id.icon_map);

                // Marker titles are the keys of messages, set when the markers are built, so this
                // lookup finds the message the marker was made for.
                final Message message = messages.get(marker.getTitle());
                final User sender = UserDataManager.INSTANCE.getUser(message.getSenderId());

                final String messageTimestamp = DateUtils.formatDateTime(context, message.getTime());
                // The window shows the sender's name as its title and the formatted send time as
                // detail, and the avatar loads into the logo view with a placeholder until it
                // arrives.
                String userName = ChatTextUtils.getUserNameById(message.getSenderId());

                title.setText(userName);

                detail.setText(messageTimestamp);

                final String finalUserName = userName;
                TargetImageProperties.TargetImagePropertiesBuilder builder = new TargetImageProperties.TargetImagePropertiesBuilder(logo);
                builder.placeholder(R.drawable.ic_account_circle_white_48px);
                AvatarLoader.loadAvatar(builder.build(), sender, false);

                iconLink.setOnClickListener(v1 -> {
                    String userNameOpenMaps = finalUserName;
                    LatLng position = marker.getPosition();
                    // When user names are hidden in settings, the external maps app receives the
                    // generic location label instead of the sender's name.
                    if (!App.getAppComponent().showUserNames()) {
                        userNameOpenMaps = getString(R.string.location);
                    }
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        ComponentUtils.openLocationExternal(activity, new Location(position.getLatitude(), position.getLongitude()), userNameOpenMaps);
                    }
                });
                return view;
            }
            // A null view is returned only when the inflater service is unavailable.
            return null;
        };
    }

    @Override
    protected void onInitialized(@Nullable Bundle savedInstanceState) {
        super.onInitialized(savedInstanceState);
        // The map view must receive onCreate with the saved state before getMapAsync; the base
        // class forwards the later lifecycle calls.
        mapView.onCreate(savedInstanceState);

        mapView.getMapAsync(map -> {
            // Setup waits 500 ms after the map is ready and returns early if the view was
            // destroyed in the meantime, for example when the user left the screen quickly.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (mapView.isDestroyed()) {
                    return;
                }
                localizationPlugin = new LocalizationPlugin(mapView, map);
                localizationPlugin.matchMapLanguageWithDeviceDefault();
                progressBar6.setVisibility(View.GONE);
                map.setInfoWindowAdapter(infoWindowAdapter);
                // Raw ArrayList sized to the message count; one marker is built for each entry.
                List<MarkerOptions> markers = new ArrayList(messages.size());
                // Bounding box of all message locations
                double minLat = Double.NaN;
                double minLon = Double.NaN;
                double maxLat = Double.NaN;
                double maxLon = Double.NaN;
                for (Map.Entry<String, Message> entry : messages.entrySet()) {
                    final Message message = entry.getValue();
                    double lat = message.getLocation().getLatitude();
                    double lon = message.getLocation().getLongitude();

                    String messageTimestamp = DateUtils.formatDateTime(mapView.getContext(), message.getTime());

                    final String nameOrId = entry.getKey();
                    LatLng latLng = new LatLng(lat, lon);
                    MarkerOptions marker = new MarkerOptions()
                            .position(latLng)
                            .title(nameOrId)
                            .snippet(messageTimestamp);
                    markers.add(marker);

                    // All four bounds start as NaN and are set together, so this test singles out
                    // the first entry, which seeds the box with its own point; for example, a
                    // first point (50, 8) makes both min and max (50, 8).
                    if (Double.isNaN(minLat) && Double.isNaN(minLon) && Double.isNaN(maxLat) && Double.isNaN(maxLon)) {
                        minLat = lat;
                        maxLat = lat;
                        minLon = lon;
                        maxLon = lon;
                    } else {
                        // The else-if is enough because a value below the minimum can never also
                        // exceed the maximum; for example, with a latitude range of 50 to 52,
                        // latitude 49 lowers minLat and latitude 53 raises maxLat.
                        if (minLat > lat) {
                            minLat = lat;
                        } else if (maxLat < lat) {
                            maxLat = lat;
                        }
                        if (minLon > lon) {
                            minLon = lon;
                        } else if (maxLon < lon) {
                            maxLon = lon;
                        }
                    }

                }

                // No locations: fall back to a fixed default area
                if (Double.isNaN(minLat) && Double.isNaN(minLon) && Double.isNaN(maxLat) && Double.isNaN(maxLon)) {
                    minLat = 47D;
                    minLon = 6D;
                    maxLat = 55D;
                    maxLon = 15D;
                }

                // A single point, or points that share a latitude or a longitude, gives a
                // zero-sized box that cannot be fitted, so the camera zooms to level 15 on the max
                // corner instead; for one message at (50, 8), min and max are both (50, 8) and
                // that point is centred.
                if (minLat == maxLat || minLon == maxLon) {
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(maxLat, maxLon), 15), 3000);
                } else {
                    LatLngBounds latLngBounds = new LatLngBounds.Builder()
                            .include(new LatLng(maxLat, maxLon))
                            .include(new LatLng(minLat, minLon))
                            .build();
                    // Otherwise the camera fits the box with 64 pixels of padding, animating over
                    // 3000 ms.
                    map.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, (int) (64)), 3000);
                }
                // Markers are added 1500 ms after the camera starts moving; this handler uses the
                // current thread's looper, which is the main one because this code already runs in
                // a main-thread post, and the destroyed check again covers a closed screen.
                new Handler().postDelayed(() -> {
                    if (!mapView.isDestroyed()) {
                        map.addMarkers(markers);
                    }
                }, 1500);
            }, 500);
        });
    }
}
