/*
 * Reads the device's last known position once, when constructed, taking the GPS provider's fix and
 * using the network provider's only when GPS has none. The result is kept in a final field, so it
 * is never refreshed and a newer position needs a new instance. With no fix from either provider
 * both getters give 0. showSettingsAlert is separate from the position: it builds a dialog on the
 * constructor's context whose positive button opens the system location settings and whose
 * negative button only closes it.
 */
package gr.dorvano.alexilio.gps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Gives the device's last known position, from GPS or else from the network, and asks the user to
 * turn GPS on when it is off.
 */
public class GPSTracker {

    private final Context mContext;

    // Null when neither provider has a fix; the getters then give 0.
    private final Location location;

    public GPSTracker(Context context) {
        mContext = context;
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        // getLastKnownLocation gives null when the provider has no cached fix, which is what sends
        // the code on to the network provider.
        Location fix = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (fix == null)
            fix = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        location = fix;
    }

    public double getLatitude() {
        // Latitude and longitude come from the same stored Location, so they always belong to the
        // same fix.
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle("GPS settings");
        alertDialog.setMessage("GPS is not enabled. Do you want to go to the settings menu?");
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The settings screen is started from mContext, the context given to the
                // constructor.
                mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // The dialog is shown on mContext, so that context has to be able to show a window, as an
        // activity can.
        alertDialog.show();
    }
}
