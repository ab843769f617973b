/*
 * Displays one info page whose title text, body text and image visibility come from the starting
 * Intent's extras, each applied only when its key is present.
 */
package gr.dorvano.alexilio;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class UVInfoActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_uvinfo);
        // Assumes the Intent carries extras. TEXT and TITLE hold string resource ids, so setText
        // looks up the text rather than showing the number.
        Bundle paketo = getIntent().getExtras();

        if (paketo.containsKey("TEXT")) {
            TextView txtv = (TextView) findViewById(R.id.essay);
            txtv.setText(paketo.getInt("TEXT"));
            // Lets the essay wrap over many lines, anchored at the top of the view.
            txtv.setSingleLine(false);
            txtv.setGravity(Gravity.TOP);
        }
        if (paketo.containsKey("TITLE")) {
            TextView title = (TextView) findViewById(R.id.widget40);
            title.setText(paketo.getInt("TITLE"));
        }
        if (paketo.containsKey("IMAGE")) {
            ImageView img = (ImageView) findViewById(R.id.credit_image);
            // INVISIBLE hides the image but keeps its space in the layout.
            if (paketo.getBoolean("IMAGE"))
                img.setVisibility(View.VISIBLE);
            else
                img.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.uvinfo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        // The settings item is consumed here with no further action; other items go to the default
        // handling.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
