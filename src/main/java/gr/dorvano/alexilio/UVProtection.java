/*
 * Shows the UV index, an enthalpy value and the reading's place and time, and turns the form's
 * answers into safe sun-exposure times. The update button checks that GPS is enabled and a network
 * is connected, then starts RetrieveWeatherTask with the GPS coordinates. The task downloads
 * current conditions, computes enthalpy and writes UVI, ENTHALPY, LOCATION and TIMESTAMP to the
 * preferences named Αλεξήλιο. updateViews and the results button read only those preferences, so
 * both reflect the last stored reading. The context field con is set in onStart and must be in
 * place before the task or the checks run.
 */
package gr.dorvano.alexilio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import gr.dorvano.alexilio.cost713.CombineData;
import gr.dorvano.alexilio.gps.GPSTracker;
import gr.dorvano.alexilio.textviewplus.TextViewPlus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.Timestamp;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class UVProtection extends Fragment {

	/**
	 * Receives the task's lifecycle events when set; it is cleared in onDetach, and every use
	 * checks for null first.
	 */
	private TaskCallbacks mCallbacks;

	/**
	 * Activity context captured in onStart. The task's progress dialog, the GPS and network checks
	 * and the toasts use it, so they only work after onStart has run.
	 */
	Context con;

	/**
	 * Progress spinner created in onPreExecute and dismissed in onPostExecute or onCancelled; each
	 * new task overwrites this one field.
	 */
	ProgressDialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_form_layout,
				container, false);

		return rootView;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps this fragment instance across configuration changes, so a running task, an inner
		// class bound to this instance, still finds the same fields when it finishes.
		setRetainInstance(true);

	}

	/**
	 * Clears the callbacks so a task still running after the fragment leaves its activity stops
	 * forwarding events.
	 */
	public void onDetach() {
		super.onDetach();
		mCallbacks = null;
	}

	/**
	 * Downloads current conditions as XML and parses them line by line; fields keep their sentinel
	 * values (-1, -99999, empty) when a tag is absent or holds no number; a failed request
	 * cancels the task, so nothing is stored.
	 */
	protected class RetrieveWeatherTask extends AsyncTask<Void, Integer, Void> {

		/**
		 * Set through setLatitude and setLongitude before execute; they form the query path.
		 */
		private double lat;
		private double lon;
		/**
		 * A uvi left at -1 leads to the "not available" toast and a dash on screen. Temperature,
		 * humidity, pressure or elevation still at their marker make calculateEnthalpy return
		 * -99999.
		 */
		private int uvi = -1;
		private String tempC = "";
		private int humidity = -1;
		private int pressureMb = -99999;
		private int elevation = -99999;
		private String location = "";

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(con);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("Loading…");
			dialog.setCancelable(true);
			dialog.show();

			if (mCallbacks != null) {
				mCallbacks.onPreExecute();
			}

		}

		@Override
		protected Void doInBackground(Void... arg0) {

			HttpClient httpClient = new DefaultHttpClient();
			HttpContext localContext = new BasicHttpContext();

			// Coordinates go straight into the path, e.g. 37.9,23.7 gives .../q/37.9,23.7.xml.
			// The system property weather.url sets the fixed part.
			String link = System.getProperty("weather.url",
					"http://api.wunderground.com/api/YOUR_API_KEY/conditions/q/")
					+ lat + "," + lon + ".xml";

			HttpGet httpGet = new HttpGet(link);

			try {
				HttpResponse response = httpClient.execute(httpGet,
						localContext);

				HttpEntity entity = response.getEntity();
				if (entity != null) {
					InputStream inputStream = entity.getContent();
					Reader in = new InputStreamReader(inputStream);
					BufferedReader bufferedreader = new BufferedReader(in);
					StringBuilder stringBuilder = new StringBuilder();

					String stringReadLine = null;

					// Line-based scan of the XML response for the wanted tags
					while ((stringReadLine = bufferedreader.readLine()) != null) {
						stringBuilder.append(stringReadLine + "\n");
						// Expects each tag and its value on one line; a value that is no number,
						// such as NA, leaves that field missing.
						if (stringReadLine.contains("<UV>")) {
							String uvStr = stringReadLine.replace("<UV>", "")
									.replace("</UV>", "");
							try {
								uvi = Double.valueOf(uvStr).intValue();
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							// Once a line matches a tag, the remaining checks are skipped and the
							// next line is read.
							continue;
						}

						if (stringReadLine.contains("<temp_c>")) {
							// Temperature is kept as text and only parsed in onPostExecute, where
							// an empty value becomes -99999.
							tempC = stringReadLine.replace(
									"<temp_c>", "").replace("</temp_c>", "");
							continue;
						}

						// A line such as <relative_humidity>65%</relative_humidity> is stripped to
						// 65 and stored as 65.
						if (stringReadLine.contains("<relative_humidity>")) {
							String humStr = stringReadLine.replace(
									"<relative_humidity>", "").replace(
									"</relative_humidity>", "").replace("%", "");

							try {
								humidity = Double.valueOf(humStr).intValue();
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							continue;
						}

						if (stringReadLine.contains("<pressure_mb>")) {
							String pressureStr = stringReadLine.replace(
									"<pressure_mb>", "").replace(
									"</pressure_mb>", "");

							try {
								pressureMb = Double.valueOf(pressureStr).intValue();
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							continue;
						}

						if (stringReadLine.contains("<display_location>")) {
							// Takes the location from the line after the opening display_location
							// tag, expecting it to hold the full element; tabs in that line, such
							// as indentation, become spaces.
							String nextline = bufferedreader.readLine();
							location = nextline.replace("<full>", "").replace(
									"</full>", "").replace("\t", " ");
							continue;
						}

						if (stringReadLine.contains("<elevation>")) {
							String elStr = stringReadLine.replace("<elevation>",
									"").replace("</elevation>", "");

							// Elevation given in feet is converted: for example, 500 ft gives 500
							// × 0.3048 = 152.4, stored as 152. A value without ft is stored as is.
							if (elStr.contains("ft")) {
								// feet to metres
								Double metres = Double.valueOf(elStr.replace("ft",
										"").trim()) * 0.3048;
								elevation = metres.intValue();
							} else
								elevation = Double.valueOf(elStr).intValue();
						}

					}
					Log.d("Query Result", stringBuilder.toString());
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				cancel(false);
			} catch (IOException e) {
				e.printStackTrace();
				cancel(false);
			} finally {
				httpClient.getConnectionManager().shutdown();
			}

			return null;

		}

		@Override
		protected void onPostExecute(Void ignore) {

			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			// The screen was left during the fetch, so nothing is stored or shown.
			if (getActivity() == null)
				return;

			double temperature;

			// An empty temperature becomes -99999, which makes calculateEnthalpy return its own
			// -99999 marker.
			if (!tempC.equals(""))
				temperature = Double.valueOf(tempC);
			else
				temperature = -99999;

			// Narrowed to float because the preferences store it with putFloat. -99999 survives
			// the cast exactly, so the later equality tests against -99999 still match.
			float enthalpy = (float) calculateEnthalpy(temperature, humidity,
					pressureMb, elevation);

			SharedPreferences prefs = getActivity().getSharedPreferences(
					"Αλεξήλιο", Context.MODE_PRIVATE);

			SharedPreferences.Editor prefEditor = prefs.edit();

			prefEditor.putInt("UVI", uvi);

			prefEditor.putFloat("ENTHALPY", enthalpy);

			prefEditor.putString("LOCATION", location);

			Date date = new Date();

			String time = new Timestamp(date.getTime()).toString();
			// Keeps the date and time to the second, the first 19 characters of the Timestamp
			// text, cutting the fractional seconds, whose digits vary in number.
			time = time.substring(0, 19);

			prefEditor.putString("TIMESTAMP", time);

			// commit writes synchronously, so updateViews right after it reads the values just
			// stored.
			prefEditor.commit();

			updateViews();

			// uvi still at -1 means the UV tag was missing or held no number.
			if (uvi == -1) {
				Toast.makeText(con, "UVI not available", Toast.LENGTH_SHORT)
						.show();
			}

			TextView timeText = (TextView) getActivity().findViewById(R.id.time);
			timeText.setText(time);

			if (mCallbacks != null) {
				mCallbacks.onPostExecute();
			}

		}

		@Override
		protected void onProgressUpdate(Integer... percent) {

			if (mCallbacks != null) {
				mCallbacks.onProgressUpdate(percent[0]);
			}
		}

		/**
		 * Called instead of onPostExecute after cancel, so the spinner must be dismissed here as
		 * well; no preferences are written on this path.
		 */
		@Override
		protected void onCancelled() {
			if (mCallbacks != null) {
				mCallbacks.onCancelled();
			}
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		public void setLatitude(double lat) {
			this.lat = lat;
		}

		public void setLongitude(double lon) {
			this.lon = lon;

		}

	}

	/**
	 * Returns -99999 if any input still holds its missing-value marker. Otherwise it lowers the
	 * pressure by elevation, computes saturationPressure from temperature, scales it by humidity
	 * into e, and combines temperature, e and P into the result.
	 */
	public double calculateEnthalpy(double Temp, int Hum, int Pres,
			int Elevation) {

		if (Temp == -99999 || Hum == -1 || Pres == -99999 || Elevation == -99999)
			return -99999;

		Log.d("PRESSURE_1", String.valueOf(Pres) + "\n");

		// Example: 1013 mb at 152 m gives 1013 × e^(−0.01824) ≈ 994.7.
		double P = Pres * Math.exp(-0.00012 * Elevation); // millibar

		Log.d("PRESSURE_mb", String.valueOf(P) + "\n");

		Log.d("PRESSURE_mmHg", String.valueOf(P) + "\n");

		// At 25 degrees: 17.625 × 25 / 268.04 ≈ 1.644, e^1.644 ≈ 5.175, and times 6.1094 this
		// gives ≈ 31.6.
		double saturationPressure = 6.1094
				* Math.exp(17.625 * Temp / (243.04 + Temp));

		Log.d("PIESH KORESMENWN YDRATMWN", String.valueOf(saturationPressure) + "\n");

		// With 50% humidity, e ≈ 0.5 × 31.6 ≈ 15.8.
		double e = Hum / 100.0 * saturationPressure; // in hPa

		Log.d("PIESH YDRATMWN", String.valueOf(e) + "\n");

		// Continuing the example: 0.24 × 25 = 6, plus 0.622 / (994.7 − 15.8) × 588.9 × 15.8 ≈ 5.9,
		// giving about 11.9.
		double Enthalpy = 0.24 * Temp + 0.622 / (P - e) * (1.86 * Temp
				+ 542.4) * e;

		Log.d("ENTHALPY", String.valueOf(Enthalpy) + "\n");

		return Enthalpy;
	}

	/**
	 * Fills the labels and the risk image from the stored preferences alone, so it shows the last
	 * saved reading even before any fetch. It is called from onStart and after each completed
	 * fetch.
	 */
	private void updateViews() {

		SharedPreferences prefs = getActivity().getSharedPreferences(
				"Αλεξήλιο", Context.MODE_PRIVATE);

		// -2 is the default when no reading was ever stored, distinct from -1 for a fetch without
		// UV; both are negative and shown as a dash.
		int uviValue = prefs.getInt("UVI", -2);
		double enthalpyValue = prefs.getFloat("ENTHALPY", -99999);

		String locat = prefs.getString("LOCATION", "Unknown location");
		// A stored empty location, left by a response without display_location, is shown as
		// unknown too.
		if (locat.equals(""))
			locat = "Unknown Location";

		TextView loc = (TextView) getActivity().findViewById(
				R.id.location_textview);

		loc.setText(locat + ":");

		String time = prefs.getString("TIMESTAMP", "-");
		TextView timeText = (TextView) getActivity().findViewById(R.id.time);
		timeText.setText(time);

		ImageView uviRiskImage = (ImageView) getActivity().findViewById(
				R.id.ic_uvb_danger);

		uviRiskImage.setImageResource(CombineData.getUVBRiskImage(uviValue,
				enthalpyValue));

		TextView uviText = (TextView) getActivity().findViewById(R.id.uvi_val);
		if (uviValue >= 0)
			uviText.setText(String.valueOf(uviValue));
		else
			uviText.setText("-");

		TextViewPlus enthalpyTextView = (TextViewPlus) getActivity()
				.findViewById(R.id.enthalpy_val);

		// Truncates the text to one decimal: 11.92 gives "11.9" from four characters, and 5.91
		// gives "5.9" from three.
		if (enthalpyValue == -99999)
			enthalpyTextView.setText("--");
		else if (enthalpyValue >= 10)
			enthalpyTextView.setText(String.valueOf(enthalpyValue).substring(0,
					4));
		else
			enthalpyTextView.setText(String.valueOf(enthalpyValue).substring(0,
					3));
	}

	@Override
	public void onStart() {
		super.onStart();

		updateViews();

		final Context context = getActivity();
		con = context;

		final Spinner eyeColorSpinner = (Spinner) getActivity().findViewById(
				R.id.eye_color_spinner);
		final Spinner hairColorSpinner = (Spinner) getActivity().findViewById(
				R.id.hair_color_spinner);
		final Spinner spfSpinner = (Spinner) getActivity().findViewById(
				R.id.spf_spinner);
		final Spinner sunburnSpinner = (Spinner) getActivity().findViewById(
				R.id.sunburn_spinner);
		final Spinner tanningSpinner = (Spinner) getActivity().findViewById(
				R.id.tanning_spinner);

		final CheckBox skinDiseasesCheckBox = (CheckBox) getActivity()
				.findViewById(R.id.skin_diseases_check);

		Button resultButton = (Button) getActivity().findViewById(
				R.id.get_results);

		resultButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences prefs = getActivity().getSharedPreferences(
						"Αλεξήλιο", Context.MODE_PRIVATE);

				// Reads the last stored reading rather than fetching. UVI is widened to double for
				// the exposure calculation and the comparisons below.
				double uviValue = prefs.getInt("UVI", -2);
				float enthalpyValue = prefs.getFloat("ENTHALPY", -99999);

				CombineData combine = new CombineData();

				// Passes the spinner positions, not their texts, so reordering a spinner's entries
				// changes the inputs. The result is treated as minutes below.
				int timeOfExposure = (int) combine.calculateTimeOfSafeExposure(
						tanningSpinner.getSelectedItemPosition(),
						sunburnSpinner.getSelectedItemPosition(),
						hairColorSpinner.getSelectedItemPosition(),
						eyeColorSpinner.getSelectedItemPosition(), uviValue);

				final Dialog dialog = new Dialog(context);
				dialog.setContentView(R.layout.custom);
				dialog.setTitle("Results...");

				TextView text = (TextView) dialog
						.findViewById(R.id.no_spf_time_text);
				TextView spftext = (TextView) dialog
						.findViewById(R.id.spf_time_text);

				// The SPF spinner position indexes R.array.spf_index, whose entries must parse as
				// integers for parseInt.
				String spfStr = context.getResources().getStringArray(
						R.array.spf_index)[spfSpinner.getSelectedItemPosition()];

				int spf = Integer.parseInt(spfStr);

				String timeOfExposureString = "";
				String spfTimeOfExposureString = "";

				// Example: 75 minutes with SPF 15 gives "1h 15min" and, at 1125 minutes, "18h
				// 45min". A UVI from 0 to below 2 shows ∞ instead, and a negative marker shows the
				// unavailable text.
				if (uviValue >= 2) {

					timeOfExposureString = Math.round(timeOfExposure) / 60
							+ "h " + Math.round(timeOfExposure) % 60 + "min";
					spfTimeOfExposureString = Math.round(timeOfExposure * spf)
							/ 60 + "h " + Math.round(timeOfExposure * spf) % 60
							+ "min";

					// Warns at UVI 6 or more when enthalpy is below 11; a stored -99999 for an
					// unknown enthalpy also counts as below 11.
					if (uviValue >= 6 && enthalpyValue < 11)
						text.setText("Be careful high UVI and low disforia index!\n\n"
								+ "Safe Exposure (no spf): "
								+ timeOfExposureString + " min");
					else
						text.setText("Safe Exposure (no spf): "
								+ timeOfExposureString + " min");

					spftext.setText("Safe Exposure (with spf): "
							+ spfTimeOfExposureString + " min");

				} else if (uviValue >= 0) {
					timeOfExposureString = "∞";
					spfTimeOfExposureString = "∞";

					text.setText("Low UV Radiation\n\n"
							+ "Safe Exposure (no spf): " + timeOfExposureString
							+ " min");
					spftext.setText("Safe Exposure (with spf): "
							+ spfTimeOfExposureString + " min");
				} else {
					text.setText("UVI currently unavailable to your location.");
					spftext.setText("Consider other sources of information.");
				}

				int dis;
				if (skinDiseasesCheckBox.isChecked())
					dis = 1;
				else
					dis = 0;

				ImageView image = (ImageView) dialog.findViewById(R.id.image);
				image.setImageResource(CombineData.getRiskImage(dis,
						timeOfExposure, uviValue));

				Button dialogButton = (Button) dialog
						.findViewById(R.id.dialogButtonOK);
				// if button is clicked, close the custom dialog
				dialogButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				dialog.show();
			}
		});

		Button updateUVIValue = (Button) getActivity().findViewById(
				R.id.update_uvi);

		updateUVIValue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Created before the provider check so its settings alert can be shown when GPS is
				// off. Coordinates are read from it only when GPS is enabled and a network is
				// available.
				GPSTracker gps = new GPSTracker(context);
				boolean gpsEnabled = ((LocationManager) con
						.getSystemService(Context.LOCATION_SERVICE))
						.isProviderEnabled(LocationManager.GPS_PROVIDER);

				if (gpsEnabled) {

					if (!isNetworkAvailable()) {
						Toast.makeText(getActivity(),
								"Please check your internet connection",
								Toast.LENGTH_SHORT).show();
						showNoConnectionDialog(con);
					} else {
						double latitude = gps.getLatitude();
						double longitude = gps.getLongitude();

						RetrieveWeatherTask task = new RetrieveWeatherTask();

						task.setLatitude(latitude);
						task.setLongitude(longitude);

						task.execute();
					}

				} else {
					Toast.makeText(getActivity(), "GPs not enabled",
							Toast.LENGTH_SHORT).show();
					// GPS is not enabled
					// Ask user to enable GPS in settings
					gps.showSettingsAlert();
				}

			}
		});

	}

	/**
	 * True only when an active network exists and reports itself connected; it relies on con from
	 * onStart.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) con
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return (info != null && info.isConnected());
	}

	/**
	 * Static and given its own context, so it can be called from any caller. Settings opens the
	 * wireless settings screen, and Cancel just closes the dialog.
	 */
	public static void showNoConnectionDialog(final Context ctx) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setCancelable(true);
		builder.setMessage("Please check your internet connection");
		builder.setTitle("No Internet Connection");
		builder.setPositiveButton("Settings",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						ctx.startActivity(new Intent(
								Settings.ACTION_WIRELESS_SETTINGS));
					}
				});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						// User cancelled the dialog
					}
				});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});
		builder.show();

	}

	/**
	 * Lifecycle hooks the task forwards to mCallbacks, each from the matching AsyncTask method.
	 */
	interface TaskCallbacks {
		void onPreExecute();

		void onProgressUpdate(int percent);

		void onCancelled();

		void onPostExecute();
	}
}
