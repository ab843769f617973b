package gr.dorvano.alexilio;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * Launcher: holds the form (UVProtection) and the info buttons (InfoFragment) in one layout,
 * since both look their views up through the activity.
 */
public class MainActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the form and the info buttons; their views exist only after this call.
        setContentView(R.layout.activity_main);
    }
}
