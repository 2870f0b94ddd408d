package com.jalretra.uci.android.location;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.jalretra.uci.android.JalreTraApplication;
import com.brivetia.crashlog.AndroidLog;

/**
 * One-shot lookup that listens to both the network and GPS providers and reports one fix. GPS is
 * preferred only when isBetterLocation rates it above the network fix.
 */
public class LocationFinder {

    private static final String TAG = LocationFinder.class.getName();
    /**
     * 120000 ms. Within this window, accuracy rather than age decides between two fixes.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;
    private static final String GPS_LOCATION_PROVIDER = LocationManager.GPS_PROVIDER;
    private static final String NETWORK_LOCATION_PROVIDER = LocationManager.NETWORK_PROVIDER;

    private LocationManager locationManager = null;
    private LocationResultListener locationResultListener = null;
    private Location location = null;
    private Location gpsLocation = null;
    private boolean isNetworkLocationProviderEnabled = false;
    private boolean isGpsLocationProviderEnabled = false;
    private boolean isCancelled = false;
    private ProgressDialog dialogGettingLocation = null;
    private AlertDialog dialogLocationProvider = null;
    private Handler handler = new Handler();
    private Context context = null;

    private final int DIALOG_ID_LOCATION_PROVIDER = 123456;
    // Time to wait for a location provider to respond.
    private final long WAITING_FOR_LOCATION_DURATION_THRESHOLD = 10000;

    public LocationFinder(Context context) {
        this.context = context;
    }

    /**
     * Always returns true; the outcome arrives only through the listener. It calls
     * providerNotAvailable, or retrievingLocation followed by gotLocation with a fix, or
     * gotLocation with null after 10 seconds.
     */
    public boolean getLocation(LocationResultListener locationResult) {
        if (locationManager == null) {
            // Uses the application context, and the manager is cached for later calls.
            locationManager = (LocationManager) JalreTraApplication.getAppContext().getSystemService(
                    Context.LOCATION_SERVICE);
        }

        // The flags are not reset first, so if these checks throw they keep the values from the
        // previous call (false on the first call).
        try {
            if (null != locationManager) {
                // exceptions will be thrown if provider is not permitted.
                isNetworkLocationProviderEnabled = locationManager.isProviderEnabled(NETWORK_LOCATION_PROVIDER);
                isGpsLocationProviderEnabled = locationManager.isProviderEnabled(GPS_LOCATION_PROVIDER);
            }
        } catch (SecurityException e) {
            AndroidLog.printStackTrace(TAG, e);
        } catch (IllegalArgumentException iae) {
            AndroidLog.printStackTrace(TAG, iae);
        }

        // Save the variable
        this.locationResultListener = locationResult;

        // don't start listeners if no provider is enabled
        if (!isNetworkLocationProviderEnabled && !isGpsLocationProviderEnabled) {
            // locationResult must not be null; this call and the timeout both invoke it without a
            // null check.
            this.locationResultListener.providerNotAvailable();

        } else if (null != locationManager) {
            // Initialize location and cancellation request flag.
            location = null;
            // Clears a cancel left over from an earlier request, so the dismiss listener does not
            // suppress this result.
            isCancelled = false;

            /***
             * Call each enabled location provider.
             ***/
            if (isNetworkLocationProviderEnabled) {
                // Zero time and distance accept the first update at once. The first fix from
                // either provider ends the lookup through locationFound, which removes both
                // listeners.
                locationManager.requestLocationUpdates(NETWORK_LOCATION_PROVIDER, 0, 0, networkLocationListener);
            }
            if (isGpsLocationProviderEnabled) {
                locationManager.requestLocationUpdates(GPS_LOCATION_PROVIDER, 0, 0, gpsLocationListener);
            }

            // Tell the listener that the location is being retrieved.
            locationResultListener.retrievingLocation();

            // Runnable executed after getting time out for getting location.
            handler.postDelayed(runnable, WAITING_FOR_LOCATION_DURATION_THRESHOLD);
        }
        return true;
    }

    /**
     * 
     * @description Remove the native location providers.
     */
    public void removeUpdates() {
        // Removes both listeners regardless of which providers were requested.
        if (null != locationManager) {
            locationManager.removeUpdates(networkLocationListener);
            locationManager.removeUpdates(gpsLocationListener);
        }
    }

    /**
     * 
     * @description Shows a dialog offering the location source settings.
     * @param dialogId
     *            id of the shown dialog.
     */
    private void showDialog(int dialogId) {
        if (dialogId == DIALOG_ID_LOCATION_PROVIDER) {
            // The dialog is built once and shown again on later calls.
            if (null == dialogLocationProvider) {
                dialogLocationProvider = new AlertDialog.Builder(context).setTitle("").setMessage("")
                        .setPositiveButton("", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                context.startActivity(intent);
                            }
                        }).setNegativeButton("", null).create();
            }
            dialogLocationProvider.show();
        }
    }

    /**
     * @description cancels ongoing location retrieval process when called.
     */
    private DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            // A cancelled dialog is also dismissed, so this flag tells onDismiss to deliver
            // nothing. The timeout is dropped as well.
            isCancelled = true;
            handler.removeCallbacks(runnable);
        }
    };

    private DialogInterface.OnDismissListener onDismissListerner = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (isCancelled == false) {
                // Last-known fixes are read only when no network fix arrived, and reading them
                // replaces any GPS fix already held.
                if (location == null && null != locationManager) {
                    location = locationManager.getLastKnownLocation(NETWORK_LOCATION_PROVIDER);
                    gpsLocation = locationManager.getLastKnownLocation(GPS_LOCATION_PROVIDER);
                }
                boolean isGpsBetterLocation = false;
                if (gpsLocation != null) {
                    // GPS wins only when rated better than the network fix; otherwise the network
                    // location is delivered, which may be null.
                    isGpsBetterLocation = isBetterLocation(gpsLocation, location);
                }

                if (locationResultListener != null) {
                    if (isGpsBetterLocation) {
                        locationResultListener.gotLocation(gpsLocation);
                    } else {
                        locationResultListener.gotLocation(location);
                    }
                }
            }

            // Removing the location providers.
            removeUpdates();
        }
    };

    /**
     * {@link Runnable} having code used to execute at once when time out for
     * getting location is occurred.
     * 
     * @description Used to indicate the <code>LocationFinder</code>'s result
     *              have not retrieved.
     */
    private Runnable runnable = new Runnable() {

        // Reports null on timeout. The provider listeners are removed, so a fix arriving later
        // does not reach gotLocation.
        @Override
        public void run() {
            // Dismiss Progress Dialog which indicating getting address is in
            // progress.
            if (null != dialogGettingLocation && dialogGettingLocation.isShowing()) {
                dialogGettingLocation.dismiss();
            }

            // Removing the location providers.
            removeUpdates();

            // Indicating that location is failed to retrieved.
            locationResultListener.gotLocation(null);
        }
    };

    /**
     * {@link LocationListener} used to receive the notification from network
     * providers whenever the device location is changed.
     * 
     * @description responsible for receiving updates from network providers of
     *              location and returns the location.
     */
    private LocationListener networkLocationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            AndroidLog.d(TAG, "onLocationChanged of Network Provider called...");
            AndroidLog.d(TAG, "Latitude and Longitude ==> " + location.getLatitude() + " " + location.getLongitude());
            // Writes the outer field, which the parameter shadows.
            LocationFinder.this.location = location;
            locationFound();
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * @description responsible for receiving updates from GPS providers of
     *              location and returns the location.
     */
    private LocationListener gpsLocationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            AndroidLog.d(TAG, "onLocationChanged of GPS Provider called...");
            AndroidLog.d(TAG, "Latitude and Longitude ==> " + location.getLatitude() + " " + location.getLongitude());
            // Kept apart from the network fix so the two can be compared.
            gpsLocation = location;
            locationFound();
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * @description Determines whether one Location reading is better than the
     *              current Location fix
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        // Example: a fix 30 s newer with 50 m accuracy against one with 40 m gives accuracyDelta
        // 10, so it wins only if it comes from the same provider. At 300 m against 40 m (delta
        // 260) it loses.
        boolean isBetter = false;
        if (currentBestLocation == null) {
            // A new location is always better than no location
            isBetter = true;
        } else {
            // Check whether the new location fix is newer or older
            long timeDelta = location.getTime() - currentBestLocation.getTime();
            // A delta of exactly two minutes in either direction falls through to the accuracy
            // checks.
            boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
            boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
            boolean isNewer = timeDelta > 0;

            // If it's been more than two minutes since the current location,
            // use the new location
            if (isSignificantlyNewer) {
                isBetter = true;
            } else if (isSignificantlyOlder) {
                isBetter = false;
            } else {

                // Check whether the new location fix is more or less accurate
                int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
                boolean isLessAccurate = accuracyDelta > 0;
                boolean isMoreAccurate = accuracyDelta < 0;
                boolean isSignificantlyLessAccurate = accuracyDelta > 200;

                // Check if the old and new location are from the same provider
                boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

                // Determine location quality using a combination of timeliness
                // and accuracy
                if (isMoreAccurate) {
                    // A more accurate fix wins even when it is up to two minutes older.
                    isBetter = true;
                } else if (isNewer && !isLessAccurate) {
                    isBetter = true;
                } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
                    isBetter = true;
                }
            }
        }
        return isBetter;
    }

    /**
     * Checks whether two providers are the same
     */
    private boolean isSameProvider(String provider1, String provider2) {
        // Two null providers count as the same.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    /**
     * 
     * @description called when the location is found.
     */
    private void locationFound() {
        // Remove the time out callback.
        handler.removeCallbacks(runnable);

        // When reached from a GPS update before any network fix, this replaces that fresh GPS fix
        // with the last known one.
        if (location == null && null != locationManager) {
            location = locationManager.getLastKnownLocation(NETWORK_LOCATION_PROVIDER);
            gpsLocation = locationManager.getLastKnownLocation(GPS_LOCATION_PROVIDER);
        }

        boolean isGpsBetterLocation = false;
        if (gpsLocation != null) {
            isGpsBetterLocation = isBetterLocation(gpsLocation, location);
        }

        if (locationResultListener != null) {
            if (isGpsBetterLocation) {
                locationResultListener.gotLocation(gpsLocation);
            } else {
                locationResultListener.gotLocation(location);
            }
        }

        // Removing the location providers.
        removeUpdates();
    }

    /**
     * gotLocation may receive null, either on timeout or when neither a fix nor a last-known
     * location exists.
     */
    public static abstract class LocationResultListener {

        public abstract void gotLocation(Location location);

        public abstract void providerNotAvailable();

        public abstract void retrievingLocation();
    }
}
