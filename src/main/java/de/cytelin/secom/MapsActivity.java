/*
 * Shows a Google map that either lets the user pick a location to send back or displays a location
 * passed in the launch extras. onCreate reads the extras and preferences, and initMap requests the
 * map once Play services check out. onMapReady then asks for location permission and places the
 * received marker when extras exist. Long presses, search results and fused location fixes put
 * markers into shared marker fields. Send, StartGoogleMaps and onItemClick read those fields, and
 * Send returns the chosen point formatted with the label text as the activity result. The search
 * bar geocodes typed text off the UI thread into fields the list adapter reads on the next edit.
 */
package de.cytelin.secom;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.Task;

import de.syvolio.misc.OptionsDialog;
import de.syvolio.callback.BatchListener;
import de.cytelin.secom.basics.ParallelAsyncTask;
import de.cytelin.secom.basics.GeoPoint;
import de.cytelin.secom.basics.SecomHelpers;
import de.cytelin.secom.basics.ImageUtils;
import de.cytelin.secom.wrapper.cp2psl.IChat;
import de.cytelin.secom.wrapper.cp2psl.impl.ChatUser;

import java.lang.ref.WeakReference;
import java.util.List;

public class MapsActivity extends APermissionActivity implements GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, OnMapsSdkInitializedCallback, AdapterView.OnItemClickListener, OnMapReadyCallback {
	/**
	 * Extras key for an int chat user id; because getInt yields 0 when the key is absent, 0
	 * selects the local user instead of a database lookup.
	 */
	public static String CHAT_USER_KEY = "ChatUser";
	/**
	 * Key of the formatted location string, used both in the incoming extras and in the result
	 * bundle built by Send.
	 */
	public static String COORDS_KEY = "Coords";

	/**
	 * Request code handed to the Play services error dialog.
	 */
	private static final int REQUEST_CODE_PLAY_SERVICES = 9012;
	/**
	 * Used for every camera move here and as the z parameter of the geo URI in StartGoogleMaps.
	 */
	private final int zoomLevel = 17;

	private GoogleMap map;
	/**
	 * Each marker is paired with its MarkerOptions; Send and StartGoogleMaps read positions from
	 * the options, so both must be replaced together.
	 */
	private Marker receivedMarker;
	private Marker myPositionMarker;
	private Marker pressedMarker;
	private MarkerOptions receivedMarkerOptions;
	private MarkerOptions myPositionMarkerOptions;
	private MarkerOptions pressedMarkerOptions;
	private RelativeLayout markerSpace;
	private Button googleMapsButton;
	private ImageView sendButton;
	private ImageView viewChangeButton;
	private TextView labelText;
	/**
	 * Non-null means a location was passed in, which makes the map read-only and stops
	 * own-position fixes from moving the camera.
	 */
	private Bundle extras;
	private boolean readOnly = false;
	/**
	 * True means the next ChangeView switches to satellite, so the flag describes the upcoming
	 * type, not the current one.
	 */
	private boolean satelliteView = true;

	private ListView searchList;
	private EditText searchField;
	private boolean searchBarVisible = false;
	/**
	 * searchResults and addresses are assigned together on the UI thread by the lookup task;
	 * shownAddresses is the copy matching the adapter currently shown.
	 */
	private String[] searchResults;
	private List<Address> addresses;
	private List<Address> shownAddresses;
	private FusedLocationProviderClient locationClient;
	private LocationCallback locationCallback;
	/**
	 * Boxed preference value, unboxed when the permission callback tests it.
	 */
	private Boolean automaticLocation;

	/**
	 * Returns true only on SUCCESS; on a resolvable error it shows a dialog that finishes the
	 * activity when dismissed, otherwise it toasts and finishes at once, and either way initMap
	 * skips requesting the map.
	 */
	private boolean checkPlayServices() {
		int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
				final MapsActivity activity = this;
                GoogleApiAvailability.getInstance().getErrorDialog(this, resultCode, REQUEST_CODE_PLAY_SERVICES,
                        di -> activity.closeOnDialogDismiss(di)).show();
			} else {
				Toast.makeText(getApplicationContext(),
						getString(de.syvolio.R.string.activity_maps_device_not_supported),
						Toast.LENGTH_LONG).show();
				finish();
			}
			return false;
		} else {
			// device supported
			return true;
		}
	}

	public static void launch(final Context context) {
	}

	/**
	 * readOnly is stored before the async map request so onMapReady sees it; any exception while
	 * finding the fragment ends the activity.
	 */
	private void initMap(final boolean readOnly) {
		try {
			this.readOnly = readOnly;
			if (checkPlayServices()) {
				((SupportMapFragment) getSupportFragmentManager().findFragmentById(de.syvolio.R.id.activity_maps_map)).getMapAsync(this);
			}
		} catch (Exception e) {
			Log.e("MapsActivity", "initMap", e);
			finish();
		}
	}

	/**
	 * Dismiss listener for the Play services error dialog; the dialog argument is not needed.
	 */
	private void closeOnDialogDismiss(final DialogInterface dialog) {
		finish();
	}

	/**
	 * Requires map to be non-null, so it is only reached from map-ready paths.
	 */
	private void moveCamera(final LatLng latlng, final int zoom) {
		map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
				.target(latlng).zoom(zoom).build()));
	}

	/**
	 * Acts only on a real change of state, so repeated calls with the same value do nothing. The
	 * text watcher is attached only while the bar is visible, so text changes in a hidden field
	 * start no geocoding.
	 */
	private void setSearchBarVisible(final boolean visible) {
		try {
			if (searchBarVisible && !visible) {
				searchList.setVisibility(View.INVISIBLE);
				searchField.setVisibility(View.INVISIBLE);
				searchField.removeTextChangedListener(searchWatcher);
				try {
					View view = MapsActivity.this.getCurrentFocus();
					if (view != null) {
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			} else if (!searchBarVisible && visible) {
				searchList.setVisibility(View.VISIBLE);
				searchField.setVisibility(View.VISIBLE);
				searchField.addTextChangedListener(searchWatcher);
				searchField.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Set outside the try so the flag follows the request even if a view call above threw.
		searchBarVisible = visible;
	}

	/**
	 * Runs the Geocoder lookup off the UI thread and hands addresses and searchResults together to
	 * the activity on the UI thread. It does not update the list itself; onTextChanged shows whatever
	 * searchResults holds when it next runs.
	 */
	private static class AfterTextChangedAsyncTask extends ParallelAsyncTask<Void, Void, Void> {
		private final Editable s;

		/**
		 * Weak so a pending lookup does not keep a finished activity alive; doInBackground returns
		 * early once it has been collected.
		 */
		private final WeakReference<MapsActivity> activityRef;

		AfterTextChangedAsyncTask(final MapsActivity activity, final Editable s) {
			this.s = s;
			activityRef = new WeakReference<>(activity);
		}

        private static void showLocationNotFound(final MapsActivity activity) {
            Toast.makeText(activity.getApplicationContext(), activity.getString(de.syvolio.R.string.activity_maps_location_not_found),
                    Toast.LENGTH_SHORT).show();
        }

		@Override
		protected Void doInBackground(final Void... voids) {
			final MapsActivity activity = activityRef.get();
			if (activity == null) {
				return null;
			}
			try {
				if (activity.map != null) {
					// Caps both the geocoder request and the result array; with 2 addresses found
					// the array has length 2 and the loop stops at i = 2.
					final int maxAddresses = 3;
					final List<Address> found = new Geocoder(activity.getApplicationContext()).getFromLocationName(s.toString(), maxAddresses);
					final String[] results = new String[Math.min(found.size(), maxAddresses)];
					for (int i = 0; i < maxAddresses && i < found.size(); i++) {
						results[i] = ""; // default
						// getMaxAddressLineIndex is -1 for an address without lines, leaving the
						// entry as the empty default; lines "A" and "B" join to "A, B".
						for (int j = 0; j <= found.get(i).getMaxAddressLineIndex(); j++) {
							results[i] += ((j > 0) ? ", " : "") + found.get(i).getAddressLine(j);
						}
					}
					// Both fields are assigned in one UI-thread step so onTextChanged never pairs
					// labels from one lookup with addresses from another.
					activity.runOnUiThread(() -> {
						activity.addresses = found;
						activity.searchResults = results;
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A failed lookup only toasts; the previous searchResults and addresses stay in
				// place.
				activity.runOnUiThread(() -> showLocationNotFound(activity));
			}
			return null;
		}
	}

	private final TextWatcher searchWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (searchResults != null) { // may be null in case of error on asynctask
				// Snapshot taken with the adapter so row positions in onItemClick index the same
				// list, even after a later lookup replaces addresses.
				shownAddresses = addresses;
				searchList.setAdapter(new ArrayAdapter<>(MapsActivity.this, de.syvolio.R.layout.my_simple_list_layout, searchResults));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(final Editable s) {
            // Every edit starts its own parallel lookup, and results are stored in whatever order
            // the lookups finish.
            new AfterTextChangedAsyncTask(MapsActivity.this, s).executeParallel();
		}
	};

	/**
	 * Toggles between satellite and normal: starting with satelliteView true, the first tap shows
	 * satellite with the hybrid icon and clears the flag, and the next tap returns to normal.
	 */
	public void ChangeView(View v) {
		try {
			if (map != null) {
				if (satelliteView) {
					map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
					viewChangeButton.setImageResource(de.syvolio.R.drawable.hybrid);
				} else {
					map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					viewChangeButton.setImageResource(de.syvolio.R.drawable.maps_btn);
				}
				satelliteView = !satelliteView;
			}
		} catch (Exception ex) {
			Log.e("GMaps", ex.getMessage());
		}
	}

	/**
	 * A long-pressed marker takes precedence over the own-position marker; the label text is
	 * folded into the formatted string. Without either marker it toasts and the activity stays
	 * open.
	 */
	public void Send(View v) {
		Bundle bundle;
		if (pressedMarker != null) {
			bundle = new Bundle();
			bundle.putString(COORDS_KEY, SecomHelpers.formatLocation(pressedMarkerOptions.getPosition().latitude, pressedMarkerOptions.getPosition().longitude, labelText.getText().toString()));
		} else if (myPositionMarker != null) {
			bundle = new Bundle();
			bundle.putString(COORDS_KEY, SecomHelpers.formatLocation(myPositionMarkerOptions.getPosition().latitude, myPositionMarkerOptions.getPosition().longitude, labelText.getText().toString()));
		} else {
			Toast toast = Toast.makeText(this, getString(de.syvolio.R.string.activity_maps_no_marker), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		Intent intent = new Intent(this, MapsActivity.class);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Priority is pressed, then received, then own position; for a marker at 52.5,13.4 titled T
	 * this builds geo:52.5,13.4?z=17&q=52.5,13.4(T). With no marker the URI stays empty and
	 * nothing opens.
	 */
	public void StartGoogleMaps(View view) {
		String uri = "";
        if (pressedMarker != null) {
            uri = "geo:" + pressedMarkerOptions.getPosition().latitude + "," + pressedMarkerOptions.getPosition().longitude + "?z=" + zoomLevel
                    + "&q=" + pressedMarkerOptions.getPosition().latitude + "," + pressedMarkerOptions.getPosition().longitude
                    + '(' + pressedMarker.getTitle() + ')';
        } else if (receivedMarker != null) {
            uri = "geo:" + receivedMarkerOptions.getPosition().latitude + "," + receivedMarkerOptions.getPosition().longitude + "?z=" + zoomLevel
                    + "&q=" + receivedMarkerOptions.getPosition().latitude + "," + receivedMarkerOptions.getPosition().longitude
                    + '(' + receivedMarker.getTitle() + ')';
        } else if (myPositionMarker != null) {
            uri = "geo:" + myPositionMarkerOptions.getPosition().latitude + "," + myPositionMarkerOptions.getPosition().longitude + "?z=" + zoomLevel
                    + "&q=" + myPositionMarkerOptions.getPosition().latitude + "," + myPositionMarkerOptions.getPosition().longitude
                    + '(' + myPositionMarker.getTitle() + ')';
        }
        if (uri.isEmpty()) return;
		// OptionsDialog receives the view intent instead of it being started directly.
		Intent movieIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		new OptionsDialog(this, movieIntent).show();
	}

	/**
	 * Each fix replaces the previous own-position marker; a null location removes the old marker
	 * without placing a new one.
	 */
	public void showMyLocation(final Location location) {
		if (map != null) {
			if (myPositionMarker != null) {
				myPositionMarker.remove();
			}
			if (location != null) {
                myPositionMarkerOptions = new MarkerOptions()
						.position(new LatLng(location.getLatitude(), location.getLongitude()));
                myPositionMarker = map.addMarker(myPositionMarkerOptions
                        .title(getString(de.syvolio.R.string.activity_maps_my_position)));
                if (myPositionMarker != null) {
                    myPositionMarker.showInfoWindow();
                }
                // extras != null -> zoom into the remote location
				if (extras == null) {
					moveCamera(myPositionMarkerOptions.getPosition(), zoomLevel);
				}
			}
		}
	}

	/**
	 * Called only from long presses, which are registered only when not read-only.
	 */
	public void placeMarker(LatLng latlng) {
		if (pressedMarker != null) {
			pressedMarker.remove();
		}
		if (myPositionMarker != null) {
			myPositionMarker.remove();
		}

		// format and then parse the pressed location
		GeoPoint geo = SecomHelpers.parseLocation(SecomHelpers.formatLocation(latlng.latitude, latlng.longitude, ""));
		pressedMarkerOptions = new MarkerOptions().position(new LatLng(geo.latitude, geo.longitude))
				.title(getString(de.syvolio.R.string.activity_maps_position));
		if (geo.getLabel() != null) {
			pressedMarkerOptions.snippet(geo.getLabel());
		}
		pressedMarker = map.addMarker(pressedMarkerOptions);
		// The label field and send button appear only once a point has been chosen.
		labelText.setVisibility(View.VISIBLE);
		sendButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onMapClick(LatLng latLng) {
	}

	@Override
	public void onMapLongClick(LatLng latLng) {
		placeMarker(latLng);
	}

	@Override
	public void onBackPressed() {
		// Back closes an open search bar first; only a second press leaves the activity.
		if (searchBarVisible) {
			setSearchBarVisible(false);
		}
		else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Asks for the latest renderer; which one is used is reported to onMapsSdkInitialized.
		MapsInitializer.initialize(getApplicationContext(), MapsInitializer.Renderer.LATEST, this);
		setContentView(de.syvolio.R.layout.activity_maps);
		extras = getIntent().getExtras();
		locationClient = LocationServices.getFusedLocationProviderClient(this);
		// Falls back to the resource default when the preference is unset.
		automaticLocation = SeComPrefs.getBooleanPrefOr(this,
                getString(de.syvolio.R.string.pref_automatic_location_key), getResources().getBoolean(de.syvolio.R.bool.pref_automatic_location_default));
        sendButton = findViewById(de.syvolio.R.id.activity_maps_btn_send);
		googleMapsButton = findViewById(de.syvolio.R.id.activity_maps_btn_googlemaps);
		searchField = findViewById(de.syvolio.R.id.activity_maps_search);
		viewChangeButton = findViewById(de.syvolio.R.id.activity_maps_btn_viewchange);
		// Stays hidden until onMapReady shows a received location.
		googleMapsButton.setVisibility(View.INVISIBLE);
		labelText = findViewById(de.syvolio.R.id.activity_maps_text_label);
		markerSpace = findViewById(de.syvolio.R.id.activity_maps_markerspace);
		searchList = findViewById(de.syvolio.R.id.activity_maps_search_list);
		searchList.setOnItemClickListener(this);
		// Read-only exactly when launch extras exist.
		initMap(extras != null);
	}

	@Override
	protected void onDestroy() {
		// Stops pending fused location callbacks so none arrive after the activity is gone.
		if (locationClient != null && locationCallback != null) {
			locationClient.removeLocationUpdates(locationCallback);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The resume, pause and interaction hooks each forward to static MainActivityClass
		// methods, keeping its lock handling in step with this screen.
		MainActivityClass.checkLockOnResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MainActivityClass.onActivityPaused(this);
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		MainActivityClass.resetLockTimer();
	}

	/**
	 * The row index matches the shownAddresses index because the shown searchResults were built from
	 * them in the same order. The chosen place becomes the own-position marker, titled with the current
	 * label text.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		if (pressedMarker != null) {
			pressedMarker.remove();
			// Cleared so Send falls back to the search result now held as the own-position marker.
			pressedMarker = null;
		}
		if (myPositionMarker != null) {
			myPositionMarker.remove();
		}
        myPositionMarkerOptions = new MarkerOptions()
                .position(new LatLng(shownAddresses.get(position).getLatitude(), shownAddresses.get(position).getLongitude()));
        myPositionMarker = map.addMarker(myPositionMarkerOptions
                .title(labelText.getText().toString()));
        if (myPositionMarker != null) {
            myPositionMarker.showInfoWindow();
        }
        moveCamera(myPositionMarkerOptions.getPosition(), zoomLevel);
		// Hiding the bar also drops the text watcher and the keyboard.
		setSearchBarVisible(false);
	}

	@Override
	public void onMapsSdkInitialized(final MapsInitializer.Renderer renderer) {
		// Renderer values other than these two log nothing.
		switch (renderer) {
			case LATEST:
				Log.d("Syvolio GMaps", "The latest version of the renderer is used.");
				break;
			case LEGACY:
				Log.d("Syvolio GMaps", "The legacy version of the renderer is used.");
				break;
		}
	}

	@Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

		// get my position
		requestPermissionBatch(new String[]{ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION}, new BatchListener() {
			// A refused location permission leaves the own position off.
			@Override
			public void onAdded(String[] permissions) {
			}

			@Override
			public void onRemoved(String[] permissions) {
			}

			@Override
            public void onUpdated(String[] permissions, boolean isGranted) {
				// High-accuracy updates every 5000 ms, though the callback below unregisters
				// itself after its first result, so in effect one fix is taken.
				LocationRequest locationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval(5000);
				if (automaticLocation) {
					locationCallback = new LocationCallback() {
						@Override
						public void onLocationResult(LocationResult locationResult) {
                            for (Location location : locationResult.getLocations()) {
								showMyLocation(location);
							}
							if (locationClient != null) {
								// Unregisters after the first batch; later positions come only
								// from the my-location layer.
								locationClient.removeLocationUpdates(locationCallback);
							}
						}
					};
					// Results are delivered on the looper of the thread running this callback.
					locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());

					try {
						if (map != null) {
							// setMyLocationEnabled throws SecurityException without location
							// permission, which is caught below.
							map.setMyLocationEnabled(true);
							map.getUiSettings().setMyLocationButtonEnabled(true);
						}
						if (extras == null) { // no incoming sent location, show our own
							final Task<Location> locationTask = locationClient.getLastLocation();
							locationTask.addOnSuccessListener(MapsActivity.this, location -> showMyLocation(location));
						}
                    } catch (SecurityException ex) {
                        ex.printStackTrace();
                    }
                } else {
					// default the location to disabled
					map.setMyLocationEnabled(false);
					map.getUiSettings().setMyLocationButtonEnabled(false);
				}
			}

        });

		UiSettings uiSettings = map.getUiSettings();
		// Enabled here up front; the permission callback may later switch it off when automatic
		// location is disabled.
		uiSettings.setMyLocationButtonEnabled(true);
		uiSettings.setAllGesturesEnabled(true);
		uiSettings.setCompassEnabled(true);
		uiSettings.setZoomControlsEnabled(true);
		// Long presses place markers only in picking mode.
		if (!readOnly) {
			map.setOnMapLongClickListener(this);
		}

		if (extras != null) {  // map is in read-only mode, show marker for remote location
			IChat chatUser;
			// In read-only mode the marker area collapses to height 0 and sending is hidden.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) markerSpace.getLayoutParams();
			params.height = 0;
			markerSpace.setLayoutParams(params);
			sendButton.setVisibility(View.INVISIBLE);

			final int chatId = extras.getInt(CHAT_USER_KEY);
			if (chatId != 0) { // incoming chat message
                chatUser = MainActivityClass.getDatabase(getApplicationContext()).getUserTable().getUserById(chatId);
			} else { // own location?
				chatUser = new ChatUser(getApplicationContext());
			}
			GeoPoint geo = SecomHelpers.parseLocation(extras.getString(COORDS_KEY));
            // The sender's avatar is decoded at the marker size, cropped to a circle and used as
            // the icon; without an avatar the default account icon is used.
            receivedMarkerOptions = new MarkerOptions()
					.position(new LatLng(geo.latitude, geo.longitude))
					.icon(chatUser.hasAvatar()
                            ? BitmapDescriptorFactory.fromBitmap(ImageUtils.centerCropCircle(ImageUtils.decodeScaled(chatUser.getAvatarFile(),
                            ImageUtils.getSquareDimensions(chatUser.getAvatarFile(), (int) getResources().getDimension(de.syvolio.R.dimen.activity_map_marker_size)))))
							: BitmapDescriptorFactory.fromResource(de.syvolio.R.drawable.ic_account_circle_white_24px))
					.title(chatUser.getName());
			if (geo.getLabel() != null) {
				receivedMarkerOptions.snippet(geo.getLabel());
			}
			receivedMarker = map.addMarker(receivedMarkerOptions);
			// The camera centers on the received point, and the Google Maps button becomes
			// available for it.
			moveCamera(receivedMarkerOptions.getPosition(), zoomLevel);
			receivedMarker.showInfoWindow();
			googleMapsButton.setVisibility(View.VISIBLE);
		}
	}

	public void showSearchBar(View view) {
		// Toggles, so the same button both opens and closes the bar.
		setSearchBarVisible(!searchBarVisible);
	}

}
