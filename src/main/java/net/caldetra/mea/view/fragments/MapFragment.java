/*
 * Shows one named location on a map, using a native map child fragment or, when
 * AppSettings.isBlackBerryOS is set, a WebView page. The location, title and zoom come from the
 * three-argument constructor or from the saved-state bundle, and onStart builds the chosen map. On
 * the native path a runnable polls until the child fragment yields a GoogleMap, then turns on the
 * my-location layer if permission is held and places a marker and the camera. On the WebView path
 * the page calls back through a JavaScript bridge to receive the location and to center on the
 * user. Orientation is unlocked in onStart and locked back to portrait in onDestroyView.
 */
package net.caldetra.mea.view.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.manager.MeaLocationManager;
import net.caldetra.mea.interfaces.BackButtonListener;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaHandler;
import net.caldetra.mea.util.PermissionHelper;

public class MapFragment extends MeaFragment implements BackButtonListener {
    private static final String TAG = "MapFragment";

	/**
	 * Static, so every MapFragment instance reads and overwrites the same name.
	 */
	private static String mName;
    private WebView mWebView;
    /**
     * Must be non-null by the time a map is ready, because the marker position, camera target and
     * bridge formatting all read it directly.
     */
    private LatLng mCurrentAddress = null;
    private String mLocationName = "";
	private float mZoomFactor;
    private MeaLocationManager mLocationManager;
	private MeaHandler updateHandler;
	private LinearLayout mTitleBar;
    private GoogleMap mGoogleMap;
    private Runnable updateRunnable;
    private PermissionHelper mPermissionHelper = new PermissionHelper();
    private TouchableMapFragment mMapFragment;

    /**
     * With this constructor the location fields are filled only from the bundle read in
     * onCreateView.
     */
    public MapFragment() {
    }

    public MapFragment(LatLng aCurrentAddress, String aLocationName, float aZoomFactor) {
		mCurrentAddress = aCurrentAddress;
		mLocationName = aLocationName;
		mZoomFactor = aZoomFactor;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		// "latitude" is saved only when a location existed, so its presence gates restoring all
		// four values; without it the constructor values stay.
		if (savedInstanceState != null && savedInstanceState.containsKey("latitude")) {
			mCurrentAddress = new LatLng(savedInstanceState.getDouble("latitude"), savedInstanceState.getDouble("longitude"));
			mLocationName = savedInstanceState.getString("locationName");
			mZoomFactor = savedInstanceState.getFloat("zoomFactor");
		}
		View layout = inflater.inflate(R.layout.map_fragment, container,
				false);

        mTitleBar = (LinearLayout) layout.findViewById(R.id.titlebarLayout);
		mLocationManager = MeaLocationManager.getInstance();

		return layout;
	}

	@Override
	public void onStart() {
		Log.d(TAG, "onStart");
		mPiwikTracker.trackScreenView("map", null, mActivity.getApplicationContext());
		setTitle(mLocationName);
		enableBackButton();

        // Both builders return early when their map already exists, so a later onStart after a
        // stop does not add a second map.
        if (AppSettings.isBlackBerryOS) {
            blackberryMap();
        } else {
            nativeMap();
        }
		super.onStart();

		// Any sensor orientation is allowed only while the map is shown; onDestroyView locks
		// portrait again.
		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Coordinates are written only when known, matching the restore check on "latitude" in
		// onCreateView.
		if (mCurrentAddress != null) {
			outState.putDouble("latitude", mCurrentAddress.latitude);
			outState.putDouble("longitude", mCurrentAddress.longitude);
		}
		outState.putString("locationName", mLocationName);
		outState.putFloat("zoomFactor", mZoomFactor);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Landscape removes the title bar from the layout (GONE frees its space); every other
		// orientation shows it.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mTitleBar.setVisibility(View.GONE);
		} else {
			mTitleBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
		// The handler is the one created in nativeMap for the map polling runnable.
		updateHandler.resumeHandler();

        if (!AppSettings.isBlackBerryOS) {
			// Location tracking runs only between onResume and onPause, and only on the native map
			// path.
			mLocationManager.enableLocationTracking();
		}
	}

	@Override
	public void onPause() {
		Log.d(TAG, "onPause");
		updateHandler.pauseHandler();

        if (!AppSettings.isBlackBerryOS) {
			mLocationManager.disableLocationTracking();
		}

		super.onPause();
	}

	@Override
	public void onDestroyView() {
		Log.d(TAG, "onDestroyView");
		// Dropping the pending runnable stops polling once the view is gone, and clearing
		// mMapFragment lets nativeMap add a new child map when the view is recreated.
		updateHandler.removeCallbacks(updateRunnable);
		mMapFragment = null;
		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		enableMenuButton();
		super.onDestroyView();
	}

	@Override
	public void backButtonPressed() {
		mActivity.handleBackButton();
	}

    /**
     * Null until the polling runnable in nativeMap finds the map.
     */
    public GoogleMap getMap() {
        return mGoogleMap;
    }

	@Override
	public String getName() {
		return mName;
	}

	@Override
	public void setName(String aName) {
		mName = aName;
	}

    private void nativeMap() {

        if (mMapFragment != null) {
            return;
        }
        // Kept so the anonymous runnable can pass the outer fragment to the permission helper.
        final MapFragment fragment = this;
        final TouchableMapFragment mapFragment = new TouchableMapFragment();
        mMapFragment = mapFragment;
        mapFragment.setListener(null);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction =
                fragmentManager.beginTransaction();
        // The transaction is committed asynchronously, so the child map is not ready at once; the
        // runnable below polls for it.
        fragmentTransaction.add(R.id.mapContainer, mapFragment).commit();

        updateHandler = new MeaHandler();
        // Polls until the map is available, then sets it up
        updateRunnable = new Runnable() {
            @Override
            public void run() {
                mGoogleMap = mapFragment.getMap();
                // Retries every 1000 ms until the child fragment returns a map.
                if (mGoogleMap == null) {
                    updateHandler.postDelayed(this, 1000);
                } else {
                    // Permission has already been granted
                    if (mPermissionHelper.requestLocationPermission(fragment) && mGoogleMap != null) {
                        Log.e(TAG, "Location permission granted");
                        mGoogleMap.setMyLocationEnabled(true);
                        mGoogleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                            @Override
                            public boolean onMyLocationButtonClick() {
                                // Returning false keeps the default behaviour of moving the camera
                                // to the user's position.
                                return false;
                            }
                        });
                    } else {
                        Log.e(TAG, "Location permission denied");
                    }
                    // The marker is placed whether or not the permission was granted.
                    MarkerOptions markerOption = new MarkerOptions().position(mCurrentAddress).title(mLocationName);
                    Marker currentMarker = mGoogleMap.addMarker(markerOption);
                    currentMarker.showInfoWindow();
                    // moveCamera jumps to the location at mZoomFactor; the animateCamera call then
                    // targets that same zoom level.
                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mCurrentAddress, mZoomFactor));
                    mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(mZoomFactor));
                }
            }
        };
        // The first attempt runs immediately; only retries wait 1000 ms.
        updateRunnable.run();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult triggered");

        // Only the first result is checked; an empty array or a grant arriving before mGoogleMap
        // is set also goes to the else branch.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && mGoogleMap != null) {
            Log.d(TAG, "PERMISSION_GRANTED");
            Toast.makeText(mActivity, "Location permission is now granted", Toast.LENGTH_SHORT).show();
            mGoogleMap.setMyLocationEnabled(true);
            mGoogleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                @Override
                public boolean onMyLocationButtonClick() {
                    return false;
                }
            });
        } else {
            Log.d(TAG, "PERMISSION_DENIED");
            boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
            // A true rationale means the request may still be shown again, so a toast is enough;
            // false leads to the settings shortcut below.
            if (!showRationale) {
                // The user clicked 'Never Ask Again', let him go to the settings
                Snackbar snackbar = Snackbar.make(getView(), "To get position, you need to allow location permission.", Snackbar.LENGTH_LONG);
                snackbar.setAction("Settings", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the system app-details screen for the package given by
                        // R.string.custom_schema.
                        mActivity.startActivityForResult(
                                new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                        .addCategory(Intent.CATEGORY_DEFAULT)
                                        .setData(Uri.parse("package:" + getActivity().getString(R.string.custom_schema))), 0);
                    }
                });
                snackbar.show();
            } else {
                Toast.makeText(mActivity, "Location permission was not granted", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The mapView id marks an existing WebView, so the page is built and loaded at most once per
     * view.
     */
    private void blackberryMap() {
        LinearLayout layout = (LinearLayout) getView().findViewById(R.id.mapContainer);

        if (layout.findViewById(R.id.mapView) == null) {
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            mWebView = new WebView(mActivity);
            mWebView.setLayoutParams(params);
            // JavaScript must be on for the page script and for the bridge calls.
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.setId(R.id.mapView);

            // Determine screen size in pixels
            Display display = mActivity.getWindowManager().getDefaultDisplay();
            display.getSize(new Point());

            mWebView.loadUrl("file:///android_asset/html/maps.html");
            // Registered as "android", so the page reaches mapLoaded and myLocationButtonClick
            // through that name.
            mWebView.addJavascriptInterface(new JavaScriptInterface(mCurrentAddress, mLocationName, mZoomFactor), "android");
            mWebView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Every layout change, such as a rotation, asks the page to resize its map.
                    mWebView.loadUrl("javascript:adjustMapSize();");
                }
            });

            layout.addView(mWebView);
        }
    }

    /**
     * Holds its own copies of the location values taken when blackberryMap runs, so later changes
     * to the outer fields do not reach the page.
     */
    private class JavaScriptInterface {
        private LatLng mCurrentAddress;
        private String mLocationName;
        /**
         * Passed to the page cast to int, so a zoom of 14.7 arrives as 14.
         */
        private float mZoom;

        public JavaScriptInterface(LatLng currentAddress, String locationName, float zoom){
            mCurrentAddress = currentAddress;
            mZoom = zoom;
            mLocationName = locationName;
        }

        // Escapes a value for use inside a single-quoted JavaScript string
        private String escapeJs(String value) {
            if (value == null) {
                return null;
            }
            // Backslashes are doubled before quotes are escaped so the added escapes are not
            // doubled again; for example it's\a becomes it\'s\\a.
            return value.replace("\\", "\\\\").replace("'", "\\'");
        }

        @JavascriptInterface
        public void mapLoaded() {
            // Bridge methods are called on a WebView background thread, while loadUrl must run on
            // the UI thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl("javascript:adjustMapSize(%d, %d);");
                    // Locale.ENGLISH keeps a dot as decimal separator, so 48.1371 becomes 48.13710
                    // and not 48,13710 under a comma locale; five decimals are kept.
                    mWebView.loadUrl(String.format(Locale.ENGLISH, "javascript:initMap(%.5f, %.5f, %d, '%s');", mCurrentAddress.latitude, mCurrentAddress.longitude, (int)mZoom, escapeJs(mLocationName)));
                    mWebView.loadUrl(String.format(Locale.ENGLISH, "javascript:showMarkerInfo('%s');", escapeJs(mLocationName)));
                }
            });
        }

        @JavascriptInterface
        public void myLocationButtonClick() {
            final Location lastLocation = mLocationManager.getUserLocation();
            // Without GPS a toast is shown; with GPS but no known location nothing happens;
            // otherwise the page centers on the last location.
            if(!mLocationManager.isGPSAvailable()){
                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.noGPS), Toast.LENGTH_SHORT).show();
            } else if (lastLocation != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl(String.format(Locale.ENGLISH, "javascript:centerMyPosition(%.5f, %.5f);", lastLocation.getLatitude(), lastLocation.getLongitude()));
                    }
                });
            }
        }
    }
}
