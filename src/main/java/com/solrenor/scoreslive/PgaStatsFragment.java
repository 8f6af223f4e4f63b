/*
 * Shows a ranked list of golfers for a tour, loaded from a JSON feed, with a tour and date header
 * above it. onCreateView inflates the layout and tracks whether the list is scrolling.
 * onActivityCreated wires the retry button and swipe refresh, then starts the first load. Each
 * load goes through loadData, which checks connectivity on the host activity and runs a
 * Top10LoadTask that parses rows in the background and binds them to the list. Callers set
 * showProgress before loadData to choose whether the task shows its blocking dialog, and the task
 * writes tourName and date for the header.
 */
package com.solrenor.scoreslive;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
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
import android.widget.ListAdapter;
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

public class PgaStatsFragment extends Fragment {

	/**
	 * Cleared when the activity is created, then set to the tour and date once a load finishes.
	 */
	private TextView headerView;

	/**
	 * Backs the list adapter: one map per golfer with keys pos, golfer, thur, score and round.
	 * Each finished load replaces the whole list rather than appending to it.
	 */
	ArrayList<HashMap<String, String>> rows;

	JSONArray positions = null;
	JSONArray cachedArray = null;
	/**
	 * Read in onPreExecute to decide whether the dialog appears; cleared only after a visible
	 * dialog is dismissed. Swipe refresh never sets it, so a pull-to-refresh normally shows only
	 * the swipe spinner.
	 */
	boolean showProgress = false;
	private ProgressDialog progressDialog;
	/**
	 * Static, so it is shared by every instance; each parsed row overwrites it, and the header
	 * shows the last row's value.
	 */
	private static String tourName;
	private String date;
	final String prefsFileName = "MyPrefsFile";
	/**
	 * Counts rows with an empty golfer name and is never reset, so it accumulates across all loads
	 * of this instance.
	 */
	int missingGolferCount;
	JsonParser jsonParser = new JsonParser();
	private ListView listView;
	private SwipeRefreshLayout swipeRefresh;
	/**
	 * True whenever the list is idle, whatever its scroll position; the reload menu item only acts
	 * while it is true.
	 */
	boolean atListTop = true;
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

	/**
	 * Sets up SwipeRefreshLayout.
	 */
	private void initSwipeRefresh() {
		// getView() is non-null here because this runs from onActivityCreated, after onCreateView
		// has returned the root.
		swipeRefresh = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadData();
				atListTop = true;
			}
		});
		swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light,
				android.R.color.holo_green_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
	}

	/**
	 * Requires the host to be MainActivity; each cast fails with ClassCastException otherwise.
	 */
	private void loadData() {
		if (((MainActivity) getActivity()).isNetworkConnected()) {
			new Top10LoadTask().execute();
			((MainActivity) getActivity()).adCounter++;
			((MainActivity) getActivity()).maybeShowLargeAd();
		} else {
			Toast toast = Toast.makeText(getActivity()
					.getApplicationContext(), "Could not connect!", Toast.LENGTH_SHORT);
			toast.setDuration(3);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			// No task runs on this branch, so the spinner must be stopped here or it would keep
			// spinning.
			swipeRefresh.setRefreshing(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Returns true even when a scroll in progress blocks the reload.
		if (id == R.id.menu_load) {
			if (atListTop) {
				showProgress = true;
				loadData();
			}
			return true;
		} else if (id == R.id.action_golftee) {
			((MainActivity) getActivity()).displayView(15);
		} else if (id == R.id.action_golfgreen) {
			((MainActivity) getActivity()).displayView(16);
		} else if (id == R.id.action_golfball) {
			((MainActivity) getActivity()).displayView(19);
			return true;
		} else if (id == R.id.action_settings) {
			Intent intent = new Intent(getActivity(), MyPreferencesActivity.class);
			startActivity(intent);
		} else if (id == R.id.action_top10) {
			((MainActivity) getActivity()).displayView(9);
		}

		// Every branch ends up returning true, so the fragment consumes all item selections.
		return true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((MainActivity) getActivity()).setTitle("US: Top 10s");
		// Counts one more use each time the fragment's activity is created.
		AppPrefs.setTimesUsed(getActivity(), AppPrefs.getTimesUsed(getActivity()) + 1);
		// Empty until the first load's rows replace it.
		rows = new ArrayList<HashMap<String, String>>();
		final Button retryButton = (Button) getView().findViewById(R.id.buttonRetry);
		retryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike swipe refresh, a retry always shows the blocking dialog.
				showProgress = true;
				loadData();
			}
		});
		initSwipeRefresh();
		((MainActivity) getActivity()).trackScreenView("US TOP 10");
		((MainActivity) getActivity()).loadBannerAd();
		((MainActivity) getActivity()).loadInterstitial();
		showProgress = true;
		loadData();
		// The header stays blank until onPostExecute writes the tour and date.
		headerView = (TextView) getView().findViewById(R.id.textView6);
		headerView.setText("");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Hides every listed action for this screen, including the reload item.
		if (menu != null) {
			menu.findItem(R.id.action_settings).setVisible(false);
			menu.findItem(R.id.action_add).setVisible(false);
			menu.findItem(R.id.action_cal).setVisible(false);
			menu.findItem(R.id.action_men).setVisible(false);
			menu.findItem(R.id.action_women).setVisible(false);
			menu.findItem(R.id.action_eucal).setVisible(false);
			menu.findItem(R.id.action_calgirls).setVisible(false);
			menu.findItem(R.id.action_calseniors).setVisible(false);
			menu.findItem(R.id.menu_load).setVisible(false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager attaches the returned view itself.
		final View rootView = inflater.inflate(R.layout.pgastats_list, container, false);
		
		setHasOptionsMenu(true);

		listView = (ListView) rootView.findViewById(R.id.list);

		/**
		 * Tracks whether the list is idle; reloading from the menu is only allowed then.
		 */
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					atListTop = true;
				} else {
					atListTop = false;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {

			}
		});

		// Turns off StrictMode's thread checks on API levels above 9, so disk or network calls on
		// the main thread are not flagged.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll()
					.build();
			StrictMode.setThreadPolicy(policy);
		}

		return rootView;
	}

	/**
	 * Background Async Task to load the US top 10 list by making HTTP Request
	 * */
	class Top10LoadTask extends AsyncTask<String, String, String> {

		// This load's rows, filled in the background and shown by onPostExecute.
		ArrayList<HashMap<String, String>> loadedRows = new ArrayList<HashMap<String, String>>();

		/**
		 * getting All data from url
		 * */
		@Override
		protected String doInBackground(String... args) {
			// Empty, so the GET request carries no query parameters.
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			// getting JSON string from URL
			JSONObject json = jsonParser.makeHttpRequest("http://www.scores-feed.example/oer/getpgatop10.php",
					"GET", params);

			// Check your log cat for JSON response
			Log.d("Inbox JSON: ", json.toString());

			// A missing key throws and ends the loop; rows parsed before the failure stay in
			// loadedRows and are still shown.
			try {
				// positions JSONArray 
				positions = json.getJSONArray("pos");

				positions.toString();
				// looping through all positions
				for (int i = 0; i < positions.length(); i++) {
					JSONObject c = positions.getJSONObject(i);

					// Storing each json item in variable
					String pos = c.getString("pos");
					// Overwritten on every row, so only the last row's tour and date reach the
					// header.
					tourName = c.getString("tour");
					String round = "--";
					date = c.getString("date");
					String score = null;
					String golfer = c.getString("golfer");
					if (golfer == null || golfer.isEmpty()) {
						missingGolferCount++;
						golfer = "--";
					}
					String thur = c.getString("thur");
					if (thur == null || thur.isEmpty()) thur = "--";
					String roundScore = c.getString("round");
					if (roundScore == null || roundScore.isEmpty()) roundScore = "--";
					score = c.getString("score");
					// the round is only shown when a score is present
					if (score != null && !score.isEmpty()) round = roundScore;
					// Buid each row map
					HashMap<String, String> map = new HashMap<String, String>();

					// These keys must match the from array given to the SimpleAdapter in
					// onPostExecute.
					map.put("pos", pos);
					map.put("golfer", golfer);
					map.put("thur", thur);
					map.put("score", score);
					map.put("round", round);

					// adding HashList to ArrayList
					loadedRows.add(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The result is unused; onPostExecute reads loadedRows instead.
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(String file_url) {
			// Nothing is shown when the screen was left while the load ran.
			if (getView() == null) {
				// A null view means the fragment's view was destroyed; returning here leaves rows
				// and the list untouched.
				return;
			}
			rows = loadedRows;
			// dismiss the dialog after getting all rows
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
				showProgress = false;
			}
			// updating UI from Background Thread
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					/**
					 * Updating parsed JSON data into
					 * ListView
					 * */
					headerView = (TextView) getView().findViewById(R.id.textView6);
					// Gives, for example, "  Open - Sunday", with two leading spaces.
					headerView.setText("  " + tourName + " - " + date);
					// Maps by position: pos to from, golfer to subject, score to date, thur to
					// mail, round to roundscore.
					ListAdapter adapter = new SimpleAdapter(
							getActivity(), rows,
							R.layout.pgastats_list_item,
							new String[] { "pos", "golfer", "score", "thur", "round" },
							new int[] { R.id.from, R.id.subject, R.id.date, R.id.mail,
									R.id.roundscore }) {
						@Override
						public View getView(int position, View convertView, ViewGroup parent) {
							View view = super.getView(position, convertView, parent);

							// Position 0 gets listbgwhite and position 1 gets listbg, alternating
							// down the list.
							view.setBackgroundResource(position % 2 == 1 ? R.drawable.listbg
									: R.drawable.listbgwhite);
							return view;
						}
					};

					listView.setAdapter(adapter);
					// The empty view appears when rows is empty, for example when the very first
					// JSON row fails to parse.
					listView.setEmptyView(PgaStatsFragment.this.getView().findViewById(android.R.id.empty));
				}
			});
			// Undoes the disabling done in onPreExecute and stops any swipe spinner.
			listView.setEnabled(true);
			swipeRefresh.setRefreshing(false);
		}

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			// Disabled so rows cannot be touched while they are about to be replaced.
			listView.setEnabled(false);
			// A new dialog for each load; the field keeps only the latest, and that is the one
			// onDestroyView dismisses.
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("Loading US Tour Statistics ...");
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			// Not cancelable, so only onPostExecute or onDestroyView closes it.
			if (showProgress) progressDialog.show();
		}
	}
}
