/*
 * Looks up the device position once through two location providers and reports it as latitude and
 * longitude strings through a LocationCallback. The constructor checks two permissions, gets the
 * system LocationManager and finds which providers are enabled. With network access it registers a
 * listener for each enabled provider; the first fix is handled and both listeners are removed.
 * Without network access it reads the last known location instead, preferring the primary
 * provider, and handles it at once. handleLocation checks the fix, stores it with its accuracy and
 * provider in DeviceInfo2, then calls onResult with false, or with true and null when no usable
 * fix exists.
 */
package com.velnovex.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

final class LocationFinder {
    private static final byte[] encodedLocationStrings;
    private static int locationSeed;
    /**
     * Every use checks it for null, so a null callback only suppresses results.
     */
    private LocationCallback<String[]> callback = null;
    /**
     * Listener for the primary provider; its first fix is handled as source 1.
     */
    private LocationListener primaryListener = new LocationListener() {
        @Override
        public final void onProviderDisabled(String provider) {
        }

        @Override
        public final void onProviderEnabled(String provider) {
        }

        @Override
        public final void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public final void onLocationChanged(Location location) {
            try {
                LocationFinder.this.handleLocation(location, 1);
                // Removing both listeners stops the other provider from reporting a second fix
                // later.
                LocationFinder.this.locationManager.removeUpdates(this);
                LocationFinder.this.locationManager.removeUpdates(LocationFinder.this.secondaryListener);
            } catch (SecurityException e) {
                Logger.logWarning("Error occurred while removing location updates: " + e.getMessage());
            } catch (Exception e) {
                Logger.logWarning("Error occurred while removing location updates: " + e.getMessage());
            }
        }
    };
    private boolean primaryProviderEnabled = false;
    private LocationManager locationManager;
    /**
     * Mirrors the primary listener, but tags its fix as source 2 and unregisters the primary
     * listener.
     */
    private LocationListener secondaryListener = new LocationListener() {
        @Override
        public final void onProviderDisabled(String provider) {
        }

        @Override
        public final void onProviderEnabled(String provider) {
        }

        @Override
        public final void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public final void onLocationChanged(Location location) {
            try {
                LocationFinder.this.handleLocation(location, 2);
                LocationFinder.this.locationManager.removeUpdates(this);
                LocationFinder.this.locationManager.removeUpdates(LocationFinder.this.primaryListener);
            } catch (SecurityException e) {
                Logger.logWarning("Error occurred while removing location updates: " + e.getMessage());
            } catch (Exception e) {
                Logger.logWarning("Error occurred while removing location updates: " + e.getMessage());
            }
        }
    };
    private boolean secondaryProviderEnabled = false;

    public LocationFinder(Context context, LocationCallback<String[]> locationCallback) {
        boolean firstPermissionGranted;
        Location location;
        try {
            this.callback = locationCallback;
            boolean secondPermissionGranted = true;
            // The first permission alone allows only the primary provider check; the second allows
            // both provider checks below.
            if (context.getPackageManager().checkPermission(decodeLocationString(encodedLocationStrings[26], encodedLocationStrings[8], 186), context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                firstPermissionGranted = true;
            } else {
                firstPermissionGranted = false;
            }
            if (context.getPackageManager().checkPermission(decodeLocationString(encodedLocationStrings[26], encodedLocationStrings[66], encodedLocationStrings[25] - 1), context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                secondPermissionGranted = false;
            }
            // With neither permission granted, the constructor returns without ever calling the
            // callback.
            if (!firstPermissionGranted && !secondPermissionGranted) {
                Logger.logWarning(decodeLocationString(31, encodedLocationStrings[67], 252));
                return;
            }
            this.locationManager = (LocationManager) context.getSystemService(decodeLocationString(encodedLocationStrings[28], encodedLocationStrings[28] | 36, 291));
            // A missing LocationManager also ends construction without a callback.
            if (this.locationManager == null) {
                return;
            }
            if (secondPermissionGranted) {
                try {
                    // A failure here is ignored and leaves the flag false, so this provider is
                    // skipped afterwards.
                    this.secondaryProviderEnabled = this.locationManager.isProviderEnabled(decodeLocationString(encodedLocationStrings[66], encodedLocationStrings[123], 231));
                } catch (Exception ignored) {
                }
            }
            if (firstPermissionGranted || secondPermissionGranted) {
                try {
                    byte key = encodedLocationStrings[13];
                    this.primaryProviderEnabled = this.locationManager.isProviderEnabled(decodeLocationString(key, key | 39, 246));
                } catch (Exception ignored) {
                }
            }
            // With neither provider enabled, a warning is logged and no result is ever reported.
            if (!this.secondaryProviderEnabled) {
                if (!this.primaryProviderEnabled) {
                    Logger.logWarning(decodeLocationString(-encodedLocationStrings[49], encodedLocationStrings[0], 120));
                    return;
                }
            }
            // Zero minimum time and distance ask for updates as soon as possible; results arrive
            // later through the listeners, not inside this constructor.
            if (HttpPostTask.isNetworkAvailable(context)) {
                if (this.secondaryProviderEnabled) {
                    this.locationManager.requestLocationUpdates(decodeLocationString(encodedLocationStrings[66], encodedLocationStrings[123], 231), 0, 0.0f, this.secondaryListener);
                }
                if (this.primaryProviderEnabled) {
                    byte key = encodedLocationStrings[13];
                    this.locationManager.requestLocationUpdates(decodeLocationString(key, key | 39, 246), 0, 0.0f, this.primaryListener);
                }
            } else {
                decodeLocationString(-encodedLocationStrings[2], encodedLocationStrings[13], encodedLocationStrings[81]);
                Logger.noOp();
                // The primary provider's cached fix is used first; the secondary provider is read
                // only when the primary is disabled. A null last-known location still reaches
                // handleLocation and is reported as an error.
                if (this.primaryProviderEnabled) {
                    byte key = encodedLocationStrings[13];
                    location = this.locationManager.getLastKnownLocation(decodeLocationString(key, key | 39, 246));
                } else if (this.secondaryProviderEnabled) {
                    location = this.locationManager.getLastKnownLocation(decodeLocationString(encodedLocationStrings[66], encodedLocationStrings[123], 231));
                } else {
                    location = null;
                }
                // Source 1 is passed even when the fix came from the secondary provider.
                handleLocation(location, 1);
            }
        } catch (Exception e) {
            // Any other failure, such as a SecurityException from requestLocationUpdates, is only
            // logged, and no result is reported.
            Logger.logWarning(decodeLocationString(41, encodedLocationStrings[67], 147) + e.getMessage());
        }
    }

    /**
     * Called from the constructor or from either listener; source is 1 or 2 and is stored in
     * DeviceInfo2 as a string.
     */
    private void handleLocation(Location location, int source) {
        try {
            // A missing fix is reported as onResult(true, null).
            if (location == null) {
                decodeLocationString(-encodedLocationStrings[49], encodedLocationStrings[92], encodedLocationStrings[92] | 75);
                Logger.noOp();
                if (this.callback != null) {
                    this.callback.onResult(true, null);
                    return;
                }
                return;
            }
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            // Coordinates outside the range of 90 degrees latitude or 180 degrees longitude are
            // handled the same as a missing fix.
            if (!isValidCoordinates(latitude, longitude)) {
                decodeLocationString(-encodedLocationStrings[49], encodedLocationStrings[92], encodedLocationStrings[92] | 75);
                Logger.noOp();
                if (this.callback != null) {
                    this.callback.onResult(true, null);
                    return;
                }
                return;
            }
            // String.valueOf gives Java's double text, so 51.5 stays 51.5 while 0.0001 becomes
            // 1.0E-4.
            String latitudeText = String.valueOf(location.getLatitude());
            String longitudeText = String.valueOf(location.getLongitude());
            // DeviceInfo2 is updated before the callback, so its values are already set when
            // onResult runs.
            DeviceInfo2.setNetworkName(source + "");
            DeviceInfo2.setScale(location.getAccuracy());
            DeviceInfo2.setSdkKey(location.getProvider());
            new StringBuilder().append(decodeLocationString(-encodedLocationStrings[49], -encodedLocationStrings[257], -encodedLocationStrings[152])).append(latitudeText).append(decodeLocationString(encodedLocationStrings[79] + 1, 40, 226)).append(longitudeText);
            Logger.noOp();
            DeviceInfo2.setLatitude(latitudeText);
            DeviceInfo2.setLongitude(longitudeText);
            if (this.callback != null) {
                // The array always holds latitude first, then longitude.
                this.callback.onResult(false, new String[]{latitudeText, longitudeText});
            }
        } catch (Exception e) {
            // Any failure after the checks, in DeviceInfo2 or in the callback, is logged and
            // reported as an error; if onResult itself threw, it is called a second time.
            Logger.ignoreError(decodeLocationString(-encodedLocationStrings[49], -encodedLocationStrings[257], -encodedLocationStrings[257] | 201), e);
            if (this.callback != null) {
                this.callback.onResult(true, null);
            }
        }
    }

    // Decodes a string from the encoded table.
    private static String decodeLocationString(int start, int length, int offset) {
        // Builds 46 - length bytes. The first is 110 - start, and each later byte is the previous
        // one minus the next table entry plus 1, reading from index offset + 5 onward. For
        // example, length 40 gives a 6-byte string.
        int index = offset + 4;
        int value = 110 - start;
        byte[] data = encodedLocationStrings;
        int size = 46 - length;
        byte[] out = new byte[size];
        int last = size - 1;
        int pos;
        if (data == null) {
            value = index + -last + 1;
            pos = 0;
        } else {
            pos = 0;
        }
        while (true) {
            out[pos] = (byte) value;
            if (pos == last) {
                // Each byte becomes one char with a zero high byte, and the result is interned.
                return new String(out, 0).intern();
            }
            index++;
            pos++;
            value = value + -data[index] + 1;
        }
    }

    /**
     * The bounds are inclusive, so a latitude of exactly 90 or a longitude of exactly -180 passes.
     */
    private static boolean isValidCoordinates(double latitude, double longitude) {
        return !(latitude < -90.0d) && !(latitude > 90.0d) && !(longitude < -180.0d) && !(longitude > 180.0d);
    }

    static {
    encodedLocationStrings = new byte[]{18,60,-37,86,-36,-5,16,-12,5,10,-14,85,-77,0,-4,85,-64,-20,22,-7,-2,12,0,-9,8,58,13,-69,2,-14,18,-4,0,-4,8,72,-75,12,-17,0,85,-75,-2,13,3,-18,12,-5,2,-34,13,3,-18,12,-5,2,53,27,-75,12,-18,85,-12,11,-13,4,7,6,55,-65,12,-12,6,5,-9,1,11,-5,2,65,-18,-1,1,-1,-13,1,-11,26,-2,-4,10,-25,20,-2,13,3,-18,12,-5,2,-34,13,3,-18,12,-5,2,79,-77,-6,10,1,77,-78,-2,83,-72,-4,-7,22,-10,4,6,43,27,-34,13,3,-18,12,-5,2,79,-79,-1,4,-6,14,6,0,-12,0,84,-67,-4,-9,19,0,-9,8,2,55,-44,1,4,-2,83,-78,13,1,-17,4,1,14,2,69,-86,16,0,-2,8,70,-69,2,-14,18,-4,0,-4,8,72,-75,-2,13,3,-18,12,-5,2,53,27,-12,11,-13,4,7,6,55,-65,12,-12,6,5,-9,1,11,-5,2,65,-18,-1,1,-1,-13,1,-11,29,-11,15,-16,0,15,-25,20,-2,13,3,-18,12,-5,2,13,-75,-2,2,79,-8,-2,-34,13,3,-18,12,-5,2,79,-68,-12,1,4,-2,10,-14,-2,9,-2,8,-32,-3,12,-5,2,14,-10,77,-75,-2,13,3,-18,12,-5,2,79,-79,12,-12,6,5,-9,1,11,-5,2,-4,84,-77,0,-4,85,-69,-8,-5,8,11,55,-2,13,3,-18,12,-5,2};
    locationSeed = 153;
    }
}
