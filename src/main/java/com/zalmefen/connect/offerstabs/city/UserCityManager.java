/*
 * Looks up the locality of the network provider's last known location through `Geocoder` and
 * stores it under `CITY_KEY`, which `HomeFragment` shows as its title. Nothing is stored when the
 * permission is missing, no location is known, or the address has no locality, so an older city
 * then stays.
 */
package com.zalmefen.connect.offerstabs.city;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

import com.zalmefen.connect.utils.PrefsUtils;

import java.util.List;

/** Keeps the user's city, from the last known location, when the location permission is granted. */
public class UserCityManager {

    /**
     * Public, so every reader of the city uses the same key.
     */
    public static final String CITY_KEY = "user_city";
    private final Context context;

    public UserCityManager(Context context) {
        this.context = context;
    }

    /** Without force, a stored city is kept. */
    public void refresh(boolean force) {
        // The stored-city check comes first, so once a city is kept an unforced call makes no
        // location lookup.
        if (!force && PrefsUtils.getString(context, CITY_KEY) != null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                // Asks for a single address, and this call runs synchronously on the calling
                // thread.
                List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
                    PrefsUtils.put(context, CITY_KEY, addresses.get(0).getLocality());
                }
            }
        } catch (Exception e) {
            // Failures here, such as a geocoder error, are only printed, and the older city stays.
            e.printStackTrace();
        }
    }
}
