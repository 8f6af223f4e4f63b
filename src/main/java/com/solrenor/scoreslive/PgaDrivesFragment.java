/*
 * Loads a golf driving-accuracy table from a JSON feed and shows it as a striped list with a
 * header line. The initial load in onActivityCreated, the retry button, swipe-to-refresh and the
 * load menu item all go through reloadData, which checks connectivity with the host MainActivity
 * and then runs a fresh DrivesLoadTask. That task builds a progress dialog on the UI thread,
 * parses the feed's "pos" array into row maps off it, then swaps those rows in and binds a
 * SimpleAdapter. The fields showProgress and atTop are shared between these paths and decide
 * whether the dialog appears and whether a menu reload is accepted.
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

public class PgaDrivesFragment extends Fragment {

	final String prefsFileName = "MyPrefsFile";

	JsonParser jsonParser;
	ArrayList<HashMap<String, String>> rows;

	private ListView resultList;
	private SwipeRefreshLayout swipeRefresh;
	/**
	 * Counts entries whose golfer value arrived empty; nothing here resets it, so it sums over
	 * every load of this instance.
	 */
	int missingCount;
	JSONArray entries = null;
	private ProgressDialog progressDialog;
	JSONArray spareArray = null;
	/**
	 * Decides whether a load's dialog is shown: the initial, retry and menu paths set it true, and
	 * it drops to false once a shown dialog is dismissed, so a later swipe refresh shows only the
	 * swipe indicator.
	 */
	boolean showProgress;
	/**
	 * True while the list is idle and false during a touch scroll or fling; the load menu item
	 * only reloads while it is true.
	 */
	boolean atTop;
	/**
	 * Static, so every instance of this fragment shares it; each load leaves it holding the tour
	 * value of the last entry parsed.
	 */
	private static String headline;
	private String dateText;
	private TextView headerText;


	public PgaDrivesFragment() {
		jsonParser = new JsonParser();
		showProgress = false;
		atTop = true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection

		switch (item.getItemId()) {

			// Each navigation item asks the host to switch to the screen with the given index; the
			// cast requires the fragment to be hosted by MainActivity.
			case R.id.action_golfball:
				((MainActivity) getActivity()).displayView(19);
				return true;
			case R.id.action_golfgreen:
				((MainActivity) getActivity()).displayView(16);
				return true;
			case R.id.action_golftee:
				((MainActivity) getActivity()).displayView(15);
				return true;
			case R.id.action_settings:
				Intent i = new Intent(getActivity(), MyPreferencesActivity.class);
				startActivity(i);
				return true;
			case R.id.action_top10:
				((MainActivity) getActivity()).displayView(9);
				return true;

			case R.id.menu_load:
				if (atTop == true) {
					showProgress = true;
					reloadData();
				}
				return true;
			// Unmatched items are also reported as handled.
			default:
				return true;

		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((MainActivity) getActivity()).setTitle("US: Drive Acc %");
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
		((MainActivity) getActivity()).trackScreenView("PGA Drives");
		((MainActivity) getActivity()).loadBannerAd();
		((MainActivity) getActivity()).loadInterstitial();

		showProgress = true;
		reloadData();
		// Clearing the header here cannot erase loaded text, because onPostExecute is posted to
		// the UI thread and only runs after this method returns.
		headerText= (TextView)getView().findViewById(R.id.textView6);
		headerText.setText("");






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
		// Unlike the retry and menu paths, this leaves showProgress as it is, so after the first
		// dismissal the swipe indicator alone marks the load.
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
	 * Only starts a load when the host reports a connection, and each started load bumps the
	 * host's ad counter before it may show a large ad; when offline it shows a centered toast and
	 * stops the swipe indicator, since no task will run to stop it.
	 */
	private void reloadData()
	{
		if(((MainActivity)getActivity()).isNetworkConnected()) {
			DrivesLoadTask task = new DrivesLoadTask();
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
		// Hides these entries of the host's options menu while this screen is shown.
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
		View rootView = inflater.inflate(R.layout.pgadrives_list, container, false);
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
		// operation, so StrictMode reports nothing here.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		return rootView;
	}

	/**
	 * One load of the feed; reloadData creates a new instance each time because an AsyncTask
	 * instance can execute only once.
	 */
	class DrivesLoadTask extends AsyncTask<String, String, String> {

		// This load's rows, filled in the background and shown by onPostExecute.
		ArrayList<HashMap<String, String>> loadedRows = new ArrayList<HashMap<String, String>>();

		/**
		 * Before starting background thread Show Progress Dialog
		 */
		@Override
		protected void onPreExecute() {
			// The list stays disabled until onPostExecute re-enables it.
			resultList.setEnabled(false);
			// A dialog is built for every load, so onDestroyView and onPostExecute always have one
			// to dismiss, but it is only shown when showProgress is set.
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("Loading Driving Accuracy Stats ...");
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			if(showProgress == true) { progressDialog.show();}

		}

		/**
		 * getting all driving accuracy entries from url
		 */
		protected String doInBackground(String... args) {

			// Building Parameters
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

			// getting JSON string from URL
			JSONObject json = jsonParser.makeHttpRequest("http://scores-feed.example/oer/getpgastatsdrive.php", "GET", params);

			// Check your log cat for JSON reponse
			Log.d("Inbox JSON: ", json.toString());

			// A missing key makes getString throw and ends the loop, so entries parsed before the
			// failing one are still shown; a missing "pos" array leaves the list empty.
			try {

				entries = json.getJSONArray("pos");
				entries.toString();

				for (int i = 0; i < entries.length(); i++) {
					JSONObject c = entries.getJSONObject(i);

					// Storing each json item in variable
					String pos = c.getString("pos");
					// Overwritten on each entry, so the header shows the last entry's tour and
					// date.
					headline = c.getString("tour");
					dateText = c.getString("date");
					String golfer = c.getString("golfer");
					// An empty golfer, such as "", is shown as "--" and counted in missingCount.
					if (golfer == null || golfer.isEmpty()) {
						golfer = "--";
						missingCount++;
					}
					String thur = c.getString("thur");
					if (thur == null || thur.isEmpty()) {
						thur = "--";
					}
					String round = c.getString("round");
					if (round == null || round.isEmpty()) {
						round = "--";
					}
					String score = c.getString("score");
					// without a score the round is shown as "--"; the score itself stays as received
					if (score == null || score.isEmpty()) {
						round = "--";
					}

					// creating new HashMap
					HashMap<String, String> map = new HashMap<String, String>();


					// adding each child node to HashMap key => value
					map.put("pos", pos);
					map.put("golfer", golfer);
					map.put("thur", thur);
					map.put("score", score);
					map.put("round", round);
					loadedRows.add(map);

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Rows travel through loadedRows rather than the result, so onPostExecute always
			// receives null.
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
			// Replaces the list reference rather than filling the old list, so an adapter bound by
			// an earlier load keeps its own rows.
			rows = loadedRows;
			// dismiss the dialog after getting all entries
			if(progressDialog.isShowing()) {
				progressDialog.dismiss();
				showProgress = false;}
			// updating UI on the UI thread
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					headerText= (TextView)getView().findViewById(R.id.textView6);
					// For example, tour "Open" and date "Week 3" give "  Open - Week 3"; if no
					// entry was parsed yet, string concatenation prints null values as "null".
					headerText.setText("  "+headline +" - "+dateText);

					// Keys bind to views by position: pos to from, golfer to subject, score to
					// date, thur to mail, round to roundscore.
					SimpleAdapter adapter = new SimpleAdapter(getActivity(),
							rows, R.layout.pgadrives_list_item, new String[] {
							"pos", "golfer", "score", "thur", "round" }, new int[] {
							R.id.from, R.id.subject, R.id.date, R.id.mail, R.id.roundscore}) {
						@Override
						public View getView(int position, View convertView,
								ViewGroup parent) {
							// Get the current item from ListView
							View view = super.getView(position, convertView, parent);

							// Rows alternate backgrounds: positions 1, 3, 5 get listbg and 0, 2, 4
							// get listbgwhite.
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

	}}
