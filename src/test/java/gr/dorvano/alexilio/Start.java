package gr.dorvano.alexilio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.WeatherStub;

/**
 * The start, not a test (the test run leaves it out): runs MainActivity in Robolectric with the
 * weather stand-in running and the app pointed at it, and saves the screen as target/start.png.
 * With -Dfix=lat,lon it first taps Update UVI at that GPS fix.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class Start {

    /**
     * It asserts nothing; its only output is the image.
     */
    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, and url() reads the chosen one.
        HttpServer server = WeatherStub.start(0);
        // Set before the activity exists, so every request it makes goes to this server.
        System.setProperty("weather.url", WeatherStub.url(server));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        String fix = System.getProperty("fix");
        if (fix != null) {
            // The format is not checked. A value without a comma throws
            // ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException.
            String[] latLon = fix.split(",");
            UpdateUviTest.tapUpdateAt(activity, LocationManager.GPS_PROVIDER,
                    Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]));
        }
        View screen = activity.getWindow().getDecorView();
        // A zero width or height would make createBitmap throw, so the decor view must already be
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target folder must exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server.stop(0);
    }
}
