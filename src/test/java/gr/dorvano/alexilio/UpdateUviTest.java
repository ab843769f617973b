/*
 * Robolectric tests of the Update UVI button, run against a local WeatherStub server started once
 * for the class. The server's URL is passed to the app in the weather.url system property.
 * tapUpdateAt plants a last-known fix for a provider, taps the button, and runs the main looper
 * until the weather task has closed its progress dialog. Start also uses it. The tests cover what
 * is shown and stored, a station with no UV value, leaving the screen during a fetch, GPS turned
 * off, no network, and how calculateEnthalpy handles missing inputs.
 */
package gr.dorvano.alexilio;

import static gr.dorvano.alexilio.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.WeatherStub;

@RunWith(RobolectricTestRunner.class)
public class UpdateUviTest {

    private static HttpServer server;

    @BeforeClass
    public static void startStandIn() throws Exception {
        // Port 0 lets the system choose a free port; url reads the chosen port back from the
        // server.
        server = WeatherStub.start(0);
        // Set before any test creates an activity, so every fetch goes to this server.
        System.setProperty("weather.url", WeatherStub.url(server));
    }

    @AfterClass
    public static void stopStandIn() {
        server.stop(0);
    }

    /** Sets a provider's fix, taps update UVI and waits until the weather task has finished. */
    static void tapUpdateAt(Activity activity, String provider, double lat, double lon)
            throws Exception {
        Location fix = new Location(provider);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // GPSTracker reads this cached fix. GPS is tried first, so a network fix is used only
        // while GPS has none.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(provider, fix);
        activity.findViewById(R.id.update_uvi).performClick();
        // The dialog shown right after the tap is taken to be the task's progress dialog.
        waitForTask(ShadowDialog.getLatestDialog());
    }

    /** Runs the main looper until the weather task has closed its progress dialog. */
    private static void waitForTask(Dialog progress) throws Exception {
        // Each pass sleeps so the request can run off the main thread, then idles the main looper
        // so the task's result handling, which closes the dialog, can run. The limit is 500 passes
        // of 20 ms, about 10 seconds.
        for (int i = 0; progress.isShowing(); i++) {
            assertTrue("weather task still running", i < 500);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static int riskImage(Activity activity) {
        return MainActivityTest.image(activity.findViewById(R.id.ic_uvb_danger));
    }

    @Test
    public void tapShowsAndStoresTheNearestStationsConditions() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        SharedPreferences prefs = activity.getSharedPreferences("Αλεξήλιο", Context.MODE_PRIVATE);

        tapUpdateAt(activity, LocationManager.GPS_PROVIDER, 37.9, 23.7);
        assertEquals("Athens:", text(activity, R.id.location_textview));
        // UVI 9 falls in category 3, very high; enthalpy 13.4 is not below 11, so there is no
        // raise.
        assertEquals("9", text(activity, R.id.uvi_val));
        assertEquals("13.3", text(activity, R.id.enthalpy_val));
        assertEquals(R.drawable.uv_very_high, riskImage(activity));
        // The default -2 makes a missing key fail distinctly rather than match.
        assertEquals(9, prefs.getInt("UVI", -2));
        assertEquals(13.40, prefs.getFloat("ENTHALPY", 0), 0.01);
        assertEquals("Athens", prefs.getString("LOCATION", null));
        String time = prefs.getString("TIMESTAMP", null);
        // The stored timestamp has the form yyyy-MM-dd HH:mm:ss and is the same text shown in the
        // time field.
        assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(time, text(activity, R.id.time));

        // A mountain station: UVI 7 on a cool day is shown one category higher.
        tapUpdateAt(activity, LocationManager.GPS_PROVIDER, 39.8, 21.2);
        assertEquals("Metsovo:", text(activity, R.id.location_textview));
        assertEquals("7", text(activity, R.id.uvi_val));
        assertEquals("6.8", text(activity, R.id.enthalpy_val));
        // UVI 7 is category 2, high; enthalpy 6.8 is below 11, so it is raised to very high.
        assertEquals(R.drawable.uv_very_high, riskImage(activity));
    }

    @Test
    public void networkFixNearStationWithoutUvSaysUviNotAvailable() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // A fresh run has no GPS fix, so GPSTracker falls back to this network fix; the nearest
        // station gives no UV value.
        tapUpdateAt(activity, LocationManager.NETWORK_PROVIDER, 38.2, 21.7);
        assertEquals("UVI not available", ShadowToast.getTextOfLatestToast());
        assertEquals("Patras:", text(activity, R.id.location_textview));
        assertEquals("-", text(activity, R.id.uvi_val));
        assertEquals("--", text(activity, R.id.enthalpy_val));
        assertEquals(R.drawable.uv_no_data, riskImage(activity));
    }

    @Test
    public void leavingTheScreenDuringTheFetchDoesNotCrash() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class);
        screen.setup().get().findViewById(R.id.update_uvi).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The activity is destroyed while the task is still running; waitForTask then lets the
        // task finish, and the test passes if nothing throws.
        screen.pause().stop().destroy();
        waitForTask(progress);
    }

    @Test
    public void gpsOffAsksToOpenLocationSettings() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        activity.findViewById(R.id.update_uvi).performClick();
        assertEquals("GPs not enabled", ShadowToast.getTextOfLatestToast());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs queued main-thread work before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void noNetworkShowsTheNoConnectionDialog() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // No active network makes the app show the no-connection toast and dialog.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        activity.findViewById(R.id.update_uvi).performClick();
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("No Internet Connection", shadowOf(alert).getTitle());
    }

    @Test
    public void calculateEnthalpyGivesMissingForAnyMissingInput() {
        UVProtection form = new UVProtection();
        // 20 °C, 50 % humidity, 1013 hPa and elevation 0 give about 9.0.
        assertEquals(9.0, form.calculateEnthalpy(20, 50, 1013, 0), 0.05);
        // -99999 marks a missing value; any one missing input, or a negative humidity, gives
        // -99999 back.
        assertEquals(-99999, form.calculateEnthalpy(-99999, 50, 1013, 0), 0);
        assertEquals(-99999, form.calculateEnthalpy(20, -1, 1013, 0), 0);
        assertEquals(-99999, form.calculateEnthalpy(20, 50, -99999, 0), 0);
        assertEquals(-99999, form.calculateEnthalpy(20, 50, 1013, -99999), 0);
    }
}
