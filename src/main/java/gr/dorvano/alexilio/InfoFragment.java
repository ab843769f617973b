/*
 * Shows a screen of info buttons and, when one is tapped, opens UVInfoActivity with a Bundle
 * naming the string resources to display. onCreateView inflates the layout. onStart then looks the
 * six buttons up through the hosting activity, gives them a font loaded from assets and attaches
 * one shared click listener. That listener tells the buttons apart by comparing the clicked view
 * with each button found by id, and packs TITLE, TEXT and IMAGE keys for the activity to read.
 */
package gr.dorvano.alexilio;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class InfoFragment extends Fragment {
    public static final String ARG_ITEM_ID = "item_id";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_info, container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the font and listener are set again each time the fragment
        // becomes visible. The buttons are looked up through the activity, which needs the layout
        // inflated in onCreateView to be attached by this point.
        changeButtonFonts();
    }

    private class MyOnClickListener implements View.OnClickListener {

        /**
         * Compares by reference, so it relies on findViewById returning the same button object
         * that was clicked; the IMAGE flag is true only for the credits button.
         */
        public void showUVInfo(View v) {

            Intent intent = new Intent(getActivity(), UVInfoActivity.class);
            Bundle paketo = new Bundle();

            if (v == getActivity().findViewById(R.id.health_button)) {
                paketo.putInt("TITLE", R.string.health_token);
                paketo.putInt("TEXT", R.string.health_essay);
                paketo.putBoolean("IMAGE", false);
            } else if (v == getActivity().findViewById(R.id.credits_button)) {
                paketo.putInt("TITLE", R.string.credits);
                paketo.putInt("TEXT", R.string.credits_essay);
                paketo.putBoolean("IMAGE", true);
            } else if (v == getActivity().findViewById(R.id.enthalpy_button)) {
                paketo.putInt("TITLE", R.string.air_enthalpy_token);
                paketo.putInt("TEXT", R.string.air_enthalpy_essay);
                paketo.putBoolean("IMAGE", false);
            } else if (v == getActivity().findViewById(R.id.alexilio_button)) {
                paketo.putInt("TITLE", R.string.alexilio_token);
                paketo.putInt("TEXT", R.string.alexilio_essay);
                paketo.putBoolean("IMAGE", false);
            } else if (v == getActivity().findViewById(R.id.cost_button)) {
                paketo.putInt("TITLE", R.string.cost_713);
                paketo.putInt("TEXT", R.string.cost_713_essay);
                paketo.putBoolean("IMAGE", false);
            } else { // sunlight button
                paketo.putInt("TEXT", R.string.sunlight_essay);
                paketo.putBoolean("IMAGE", false);
            }

            intent.putExtras(paketo);
            startActivity(intent);
        }

        @Override
        public void onClick(View v) {
            showUVInfo(v);
        }

    }

    /*
     * Loads a font (OpenSans-Semibold) from the asset resources. The font is
     * then applied to the info buttons, which also get the click listener.
     */

    private void changeButtonFonts() {

        String font_path = "OpenSans-Semibold.ttf";
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), font_path);

        Button sunlightButton = (Button) getActivity().findViewById(R.id.sunlight_button);
        sunlightButton.setTypeface(tf);
        // One listener instance serves all six buttons, since showUVInfo works out which button
        // was tapped from the view it receives.
        MyOnClickListener onClick = new MyOnClickListener();
        sunlightButton.setOnClickListener(onClick);
        Button healthButton = (Button) getActivity().findViewById(R.id.health_button);
        healthButton.setTypeface(tf);
        healthButton.setOnClickListener(onClick);

        Button costButton = (Button) getActivity().findViewById(R.id.cost_button);
        costButton.setTypeface(tf);
        costButton.setOnClickListener(onClick);

        Button enthalpyButton = (Button) getActivity().findViewById(R.id.enthalpy_button);
        enthalpyButton.setTypeface(tf);
        enthalpyButton.setOnClickListener(onClick);

        Button alexilioButton = (Button) getActivity().findViewById(R.id.alexilio_button);
        alexilioButton.setTypeface(tf);
        alexilioButton.setOnClickListener(onClick);

        Button creditsButton = (Button) getActivity().findViewById(R.id.credits_button);
        creditsButton.setTypeface(tf);
        creditsButton.setOnClickListener(onClick);
    }

}
