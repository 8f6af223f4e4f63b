/*
 * Loads a golf tour event schedule from a JSON feed and shows it as a striped list under a title
 * line. The first load starts in onActivityCreated, and the retry button, swipe-to-refresh and the
 * load menu item reload through reloadData, which asks the host MainActivity about connectivity
 * before running a fresh ScheduleLoadTask. The task disables the list and prepares a dialog,
 * parses the feed's "dates" array into row maps in the background, then replaces rows, sets the
 * title from the last entry and binds a SimpleAdapter. The showProgress and atTop flags are shared
 * by these paths.
 */
package com.solrenor.scoreslive;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.scores.AppPrefs;
import app.scores.JsonParser;

import com.solrenor.scores.live.MyPreferencesActivity;
import com.solrenor.scores.live.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PgaScheduleFragment extends Fragment {

	final String prefsFileName = "MyPrefsFile";

	JsonParser jsonParser;
	ArrayList<HashMap<String, String>> rows;

	private ListView resultList;
	private SwipeRefreshLayout swipeRefresh;
	/**
	 * Counts entries whose tour value arrived empty; it is not reset here, so it sums over every
	 * load of this instance.
	 */
	int missingCount;
	JSONArray entries = null;
	private ProgressDialog progressDialog;
	JSONArray spareArray = null;
	/**
	 * When true the next load shows its dialog; the initial, retry and menu paths set it, and
	 * dismissing a shown dialog clears it, so a later swipe refresh uses only the swipe indicator.
	 */
	boolean showProgress;
	/**
	 * True only while the list is idle; the load menu item is ignored during a touch scroll or
	 * fling.
	 */
	boolean atTop;
	/**
	 * Static, so shared by every instance of this fragment; each load leaves it holding the last
	 * entry's title.
	 */
	private static String headline;
	private String subtitle;
	private TextView headerText;


	public PgaScheduleFragment() {
		jsonParser = new JsonParser();
		showProgress = false;
		atTop = true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {


			// Asks the host to switch to the screen with the given index; the cast requires a
			// MainActivity host.
			case R.id.action_eucal:
				((MainActivity) getActivity()).displayView(13);

				break;
			case R.id.action_settings:
				Intent i = new Intent(getActivity(), MyPreferencesActivity.class);
				startActivity(i);
				break;
			case R.id.menu_load:
				if (atTop == true) {
					showProgress = true;
					reloadData();
				}

				break;

		}
		// Every item, matched or not, is reported as handled.
		return true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((MainActivity) getActivity()).setTitle("US Events");
		// Adds one to the stored use count each time the fragment's activity is created.
		AppPrefs.setTimesUsed(getActivity(), AppPrefs.getTimesUsed(getActivity()) + 1);
		rows = new ArrayList<HashMap<String, String>>();
		Button retryButton = (Button)getView().findViewById(R.id.buttonRetry);
		retryButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
			showProgress = true;
			reloadData();

			}
		});

		setupSwipeRefresh();
		((MainActivity) getActivity()).trackScreenView("PGASchedule");
		((MainActivity) getActivity()).loadBannerAd();
		((MainActivity) getActivity()).loadInterstitial();

		// The first load shows the blocking dialog.
		showProgress = true;
		reloadData();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d("ONCONFIG", "ONCONFIG");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A load still running would otherwise leave its dialog on the window.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	private void setupSwipeRefresh() {
		swipeRefresh = ((SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh));
		// This path does not set showProgress, so once a dialog has been dismissed a swipe refresh
		// shows no dialog.
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			public void onRefresh() {
				reloadData();
				atTop = true;
			}
		});

		// set the color scheme of the refresh indicator
		swipeRefresh.setColorSchemeResources(
				android.R.color.holo_blue_light,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light
		);
	}

	/**
	 * Starts a load only when the host reports a connection, and each started load advances the
	 * host's ad counter before it may show a large ad; offline it shows a centered toast and stops
	 * the swipe indicator, which no task would otherwise stop.
	 */
	private void reloadData()
	{
		if(((MainActivity)getActivity()).isNetworkConnected())
		{
			ScheduleLoadTask task = new ScheduleLoadTask();
			task.execute();
			((MainActivity) getActivity()).adCounter++;
			((MainActivity) getActivity()).maybeShowLargeAd();


		}else {
			Toast toast = Toast.makeText(getActivity().getApplicationContext(),
					"Could not connect!",
					Toast.LENGTH_SHORT);
			toast.setDuration(3);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			swipeRefresh.setRefreshing(false);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Leaves settings visible and hides the other listed entries of the host's menu while this
		// screen is shown.
		if (menu != null) {
			menu.findItem(R.id.action_settings).setVisible(true);
			menu.findItem(R.id.action_add).setVisible(false);
			menu.findItem(R.id.action_cal).setVisible(false);
			menu.findItem(R.id.action_men).setVisible(false);
			menu.findItem(R.id.action_women).setVisible(false);
			menu.findItem(R.id.menu_load).setVisible(false);
			menu.findItem(R.id.action_calgirls).setVisible(false);
			menu.findItem(R.id.action_calseniors).setVisible(false);
			menu.findItem(R.id.action_golftee).setVisible(false);
			menu.findItem(R.id.action_top10).setVisible(false);
			menu.findItem(R.id.action_golfgreen).setVisible(false);
			menu.findItem(R.id.action_golfball).setVisible(false);

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.pgaschedule_list, container, false);
		setHasOptionsMenu(true);

		resultList = (ListView) rootView.findViewById(R.id.list);
		resultList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				atTop = scrollState == SCROLL_STATE_IDLE;

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		// From API 10 up, this thread's StrictMode policy is replaced by one that permits every
		// operation.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		return rootView;
	}

	/**
	 * Fetches the feed off the UI thread into loadedRows, then binds them to the list as rows when
	 * done.
	 */
	class ScheduleLoadTask extends AsyncTask<String, String, String> {

		// This load's rows, filled in the background and shown by onPostExecute.
		ArrayList<HashMap<String, String>> loadedRows = new ArrayList<HashMap<String, String>>();

		/**
		 * Before starting background thread Show Progress Dialog
		 */
		@Override
		protected void onPreExecute() {
			// Disabled here and re-enabled at the end of onPostExecute.
			resultList.setEnabled(false);
			// A dialog is created for every load so it can always be dismissed later, but it only
			// appears when showProgress is set.
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("Loading US Tour Events ...");
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			if(showProgress == true) { progressDialog.show();}

		}

		/**
		 * getting all schedule entries from url
		 */
		protected String doInBackground(String... args) {

			// Building Parameters
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

			// getting JSON string from URL
			JSONObject json = jsonParser.makeHttpRequest("http://scores-feed.example/oer/getpgaschedule.php", "GET", params);

			// Check your log cat for JSON reponse
			Log.d("Inbox JSON: ", json.toString());

			// A missing key makes getString throw and stops the loop, so entries parsed before it
			// are kept; a missing "dates" array leaves the list empty.
			try {

				entries = json.getJSONArray("dates");
				entries.toString();

				for (int i = 0; i < entries.length(); i++) {
					JSONObject c = entries.getJSONObject(i);

					// Storing each json item in variable
					String date = c.getString("date");
					String tour = c.getString("tour");
					// An empty tour, such as "", is shown as "--" and counted in missingCount;
					// course, prize and fedex are stored as received.
					if (tour == null || tour.isEmpty()) {
						tour = "--";
						missingCount++;
					}
					String course = c.getString("course");
					// Overwritten on each entry, so the title line reflects the last entry parsed.
					headline = c.getString("title");
					subtitle = c.getString("titleyear");
					String prize = c.getString("prize");
					String fedex = c.getString("fedex");
					// creating new HashMap
					HashMap<String, String> map = new HashMap<String, String>();


					// adding each child node to HashMap key => value
					map.put("date", date);
					map.put("tour", tour);
					map.put("course", course);
					map.put("prize", prize);
					map.put("fedex", fedex);
					loadedRows.add(map);

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Rows are handed over in loadedRows, so onPostExecute always receives null.
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// Nothing is shown when the screen was left while the load ran.
			if (getView() == null) {
				return;
			}
			// Points rows at this load's own list instead of filling the previous one, so an
			// adapter from an earlier load is left with its rows.
			rows = loadedRows;
			// dismiss the dialog after getting all entries
			if(progressDialog.isShowing()) {
				progressDialog.dismiss();
				showProgress = false;}
			// updating UI on the UI thread
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					headerText = (TextView) getView().findViewById(R.id.textView6);
					// Title and subtitle are joined with no separator, so any spacing must come
					// from the feed values; before any entry is parsed, null values print as
					// "null".
					headerText.setText("  "+headline + subtitle);

					// Keys bind to views by position: date to from, tour to subject, course to
					// mail, prize to roundscore, fedex to fedex.
					SimpleAdapter adapter = new SimpleAdapter(getActivity(),
							rows, R.layout.pgaschedule_list_item, new String[] {
							"date", "tour", "course", "prize","fedex" }, new int[] {
							R.id.from, R.id.subject, R.id.mail, R.id.roundscore, R.id.fedex}) {
						@Override
						public View getView(int position, View convertView,
								ViewGroup parent) {
							// Get the current item from ListView
							View view = super.getView(position, convertView, parent);

							// Odd positions get listbg and even positions listbgwhite, giving
							// striped rows.
							if (position %2 == 1) {
								view.setBackgroundResource(R.drawable.listbg);
							} else
							{
								view.setBackgroundResource(R.drawable.listbgwhite);
							}
							return view;
						}
					};

					resultList.setAdapter(adapter);
					resultList.setEmptyView(getView().findViewById(android.R.id.empty));
				}
			});
			resultList.setEnabled(true);
			swipeRefresh.setRefreshing(false);
		}

	}
}
