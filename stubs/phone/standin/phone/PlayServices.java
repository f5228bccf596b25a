/*
 * The phone's Google Play services, played under Robolectric: the real play-services packages
 * stay, but the maps renderer, the fused location provider and the geocoding backend they reach
 * live in the Play services app, which Robolectric lacks. These shadows stand in for those ends:
 * the map is a model (type, camera, markers, the long-press listener) that draws nothing; the
 * phone's position and the places its geocoder knows come from the script (see standin.core.Media:
 * position, place, mappress, map).
 */
package standin.phone;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public final class PlayServices {

    private PlayServices() {}

    /** The phone's GPS fix (null: none yet) and the places its geocoder knows. */
    static Location position;
    static final List<Address> places = new ArrayList<>();
    /** The map shown last: its type, camera target, markers (options, null once removed), long-press listener. */
    static int mapType = GoogleMap.MAP_TYPE_NORMAL;
    static LatLng camera;
    static final List<MarkerOptions> markers = new ArrayList<>();
    static Object longClickListener;
    static boolean myLocationEnabled;

    /** `position LAT LON`: the phone's location. */
    public static void setPosition(double lat, double lon) {
        position = new Location("fused");
        position.setLatitude(lat);
        position.setLongitude(lon);
        position.setTime(System.currentTimeMillis());
    }

    /** `place NAME LAT LON`: a place the geocoder finds by its name. */
    public static void addPlace(String name, double lat, double lon) {
        Address a = new Address(Locale.getDefault());
        a.setAddressLine(0, name);
        a.setLatitude(lat);
        a.setLongitude(lon);
        places.add(a);
    }

    /** `mappress LAT LON`: a long press on the map at that point. */
    public static void longPress(double lat, double lon) throws Exception {
        if (longClickListener == null) throw new IllegalStateException("the map takes no long press");
        longClickListener.getClass().getMethod("zzb", LatLng.class).invoke(longClickListener, new LatLng(lat, lon));
    }

    /** `map`: what the map shows (its type, the camera's centre, the markers). */
    public static String describe() {
        StringBuilder b = new StringBuilder("  [map] " + (mapType == GoogleMap.MAP_TYPE_SATELLITE ? "satellite" : "normal")
                + (camera != null ? String.format(Locale.US, ", centred on %.5f,%.5f", camera.latitude, camera.longitude) : "")
                + (myLocationEnabled ? ", own position on" : "") + "\n");
        for (MarkerOptions m : markers) {
            if (m != null) {
                b.append(String.format(Locale.US, "  [marker] %.5f,%.5f %s%s%n", m.getPosition().latitude, m.getPosition().longitude,
                        m.getTitle(), m.getSnippet() != null ? " - " + m.getSnippet() : ""));
            }
        }
        return b.toString();
    }

    @SuppressWarnings("unchecked")
    static <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }

    /** A default answer for a remote call the stand-in does not model. */
    static Object none(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == float.class) return 0f;
        return null;
    }

    static GoogleMap newMap() {
        markers.clear();
        longClickListener = null;
        mapType = GoogleMap.MAP_TYPE_NORMAL;
        camera = null;
        myLocationEnabled = false;
        Object ui = proxy(com.google.android.gms.maps.internal.IUiSettingsDelegate.class, (p, m, a) -> none(m.getReturnType()));
        return new GoogleMap(proxy(com.google.android.gms.maps.internal.IGoogleMapDelegate.class, (p, m, a) -> {
            switch (m.getName()) {
                case "getUiSettings": return ui;
                case "setMapType": mapType = (Integer) a[0]; return null;
                case "getMapType": return mapType;
                case "setMyLocationEnabled": myLocationEnabled = (Boolean) a[0]; return null;
                case "setOnMapLongClickListener": longClickListener = a[0]; return null;
                case "animateCamera":
                case "moveCamera": camera = ((CameraPosition) ObjectWrapper.unwrap((com.google.android.gms.dynamic.IObjectWrapper) a[0])).target; return null;
                case "addMarker": return marker((MarkerOptions) a[0]);
                default: return none(m.getReturnType());
            }
        }));
    }

    static Object marker(MarkerOptions options) {
        int index = markers.size();
        markers.add(options);
        return proxy(com.google.android.gms.internal.maps.zzah.class, (p, m, a) -> {
            switch (m.getName()) {
                case "zzj": return options.getPosition();   // getPosition
                case "zzl": return options.getSnippet();    // getSnippet
                case "zzm": return options.getTitle();      // getTitle
                case "zzo": markers.set(index, null); return null; // remove
                case "zzg": return index;                   // hashCode
                case "zzE": return a[0] == p;               // equals
                default: return none(m.getReturnType());
            }
        });
    }

    @Implements(className = "com.google.android.gms.common.GoogleApiAvailability", isInAndroidSdk = false)
    public static class ShadowGoogleApiAvailability {
        private static com.google.android.gms.common.GoogleApiAvailability instance;

        /** The class's own set-up reaches androidx.activity (for its resolution dialogs), which the build does not serve. */
        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected static synchronized com.google.android.gms.common.GoogleApiAvailability getInstance() {
            if (instance == null) instance = new com.google.android.gms.common.GoogleApiAvailability();
            return instance;
        }

        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return 0; // ConnectionResult.SUCCESS: the phone has Play services
        }
    }

    @Implements(value = MapsInitializer.class, isInAndroidSdk = false)
    public static class ShadowMapsInitializer {
        @Implementation
        protected static synchronized int initialize(Context context, MapsInitializer.Renderer renderer, OnMapsSdkInitializedCallback callback) {
            CameraUpdateFactory.zza(proxy(com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate.class, (p, m, a) ->
                    ObjectWrapper.wrap(a[0] instanceof CameraPosition ? a[0] : a.length > 0 && a[0] instanceof LatLng
                            ? new CameraPosition((LatLng) a[0], a.length > 1 ? (Float) a[1] : 0, 0, 0) : null)));
            BitmapDescriptorFactory.zza(proxy(com.google.android.gms.internal.maps.zzi.class, (p, m, a) -> ObjectWrapper.wrap(a == null ? "" : a[0])));
            if (callback != null) callback.onMapsSdkInitialized(MapsInitializer.Renderer.LATEST);
            return 0;
        }
    }

    @Implements(value = com.google.android.gms.maps.SupportMapFragment.class, isInAndroidSdk = false)
    public static class ShadowSupportMapFragment {
        /** The map's surface: Play services would draw the map into it. */
        @Implementation
        protected android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle state) {
            android.widget.FrameLayout surface = new android.widget.FrameLayout(inflater.getContext());
            surface.setContentDescription("map");
            return surface;
        }

        @Implementation
        protected void getMapAsync(OnMapReadyCallback callback) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(newMap()));
        }
    }

    @Implements(value = com.google.android.gms.location.LocationServices.class, isInAndroidSdk = false)
    public static class ShadowLocationServices {
        @Implementation
        protected static com.google.android.gms.location.FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
            return proxy(com.google.android.gms.location.FusedLocationProviderClient.class, (p, m, a) -> {
                switch (m.getName()) {
                    case "getLastLocation": return Tasks.forResult(position);
                    case "requestLocationUpdates":
                        for (Object o : a) {
                            if (o instanceof LocationCallback && position != null) {
                                new Handler(Looper.getMainLooper()).post(() ->
                                        ((LocationCallback) o).onLocationResult(LocationResult.create(Collections.singletonList(position))));
                            }
                        }
                        return Tasks.forResult(null);
                    case "removeLocationUpdates": return Tasks.forResult(null);
                    default: return none(m.getReturnType());
                }
            });
        }
    }

    /** The geocoding backend: the places the script named whose name contains the text. */
    @Implements(Geocoder.class)
    public static class ShadowPlayGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            List<Address> found = new ArrayList<>();
            for (Address a : places) {
                if (found.size() < maxResults && a.getAddressLine(0).toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT))) {
                    found.add(a);
                }
            }
            return found;
        }
    }
}
