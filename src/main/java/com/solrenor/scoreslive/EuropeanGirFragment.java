/*
 * Loads a list of golf stat rows whose round value is turned from a fraction into a percentage,
 * and shows it in a swipe-refreshable list with a header. loadData checks the host's network state
 * and starts a GirStatsTask, whose background step builds one row map per entry of the response's
 * "pos" array and whose main-thread step binds those rows to the list and writes the tour name and
 * date into the header. The host must be MainActivity, because loads, menu actions and setup all
 * cast getActivity() to it. The task, the lifecycle callbacks, the menu handler and the scroll
 * listener share the showProgress, isAtTop, items, tourName and date fields, and onActivityCreated
 * needs the view inflated by onCreateView.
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
import android.view.View.OnClickListener;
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

public class EuropeanGirFragment extends Fragment  {

	private SwipeRefreshLayout swipeRefresh;
	final String prefsFileName = "MyPrefsFile";
	// Progress Dialog
	private ProgressDialog progressDialog;
	private ListView listView;

	ArrayList<HashMap<String, String>> items;

	// JSON parser class
	JsonParser jsonParser = new JsonParser();
	/**
	 * Holds the last response array parsed; each load replaces it.
	 */
	JSONArray positions = null;
	JSONArray golfers = null;

	/**
	 * Static, so every instance of this fragment shares it; each load leaves the tour name of its
	 * last row here.
	 */
	private static String tourName ;
	private String date;
	private TextView headerView = null;
	/**
	 * The first load, retry and the load menu item set this so their task shows a dialog; it is
	 * cleared only when a shown dialog is dismissed.
	 */
	boolean showProgress = false;
	/**
	 * Counts rows with an empty golfer and keeps growing across loads.
	 */
	int missingGolferCount ;
	/**
	 * Read by the load menu item; scroll state changes and swipe refreshes update it.
	 */
	boolean isAtTop = true;

	/**
	 * Keeps the public no-argument constructor the framework uses to recreate fragments.
	 */
	public EuropeanGirFragment(){


	}

	/**
	 * Called from onActivityCreated, because it looks the layout up through getView().
	 */
	private void setupSwipeRefresh() {
		swipeRefresh = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A swipe load leaves showProgress unchanged, so it normally shows only the pull
				// spinner.
				loadData();

				isAtTop = true;

			}

		});

		// sets the colors used in the refresh animation
		swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

	}
	/**
	 * With a network it starts a new task, bumps the host's adCounter and asks the host about a
	 * large ad; without one it shows a centred toast and stops the spinner, since no task will do
	 * so.
	 */
	private void loadData() {

	        if (((MainActivity) getActivity()).isNetworkConnected()) {



		
			new GirStatsTask().execute();

		    ((MainActivity) getActivity()).adCounter++;		                        //inc adCounter each time we load data
		    
		     ((MainActivity) getActivity()).maybeShowLargeAd();

		} else {
			// no network
			Toast toast = Toast.makeText(getActivity().getApplicationContext(),"Could not connect!",Toast.LENGTH_SHORT);
			toast.setDuration(3);
			toast.setGravity( Gravity.CENTER|Gravity.CENTER , 0, 0);
			toast.show();

			//stop spinny refresh
			swipeRefresh.setRefreshing(false);

		}

	}

	/**
	 * Each load runs on a new task instance, so loadedItems only ever holds that request's rows.
	 */
	class GirStatsTask extends AsyncTask<String, String, String> {

		// This load's rows, filled in the background and shown by onPostExecute.
		ArrayList<HashMap<String, String>> loadedItems = new ArrayList<HashMap<String, String>>();


		/**
		 * Before starting background thread
		 * Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {

			// Disabled until onPostExecute turns it back on.
			listView.setEnabled(false);
			// A new dialog is made per load and kept in the field, where onPostExecute and
			// onDestroyView find it; it is shown only when showProgress is true.
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("Loading GIR % Stats ...");
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			if (showProgress) {
				progressDialog.show();
			}
		}

		/**
		 * getting All JSON
		 * */
		@Override
		protected String doInBackground(String... args) {

			// Building Parameters
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();


			// Sent with an empty parameter list.
			JSONObject json = jsonParser.makeHttpRequest("http://api.golfdata.example/oer/geteurostatsgir.php", "GET", params);



			Log.d("Inbox JSON: ", json.toString());

			// A JSONException or a non-numeric round value ends the loop, and only the rows
			// already added are shown.
			try {
				// Getting JSON Array
				positions = json.getJSONArray("pos"); 
				positions.toString();


				for (int i = 0; i < positions.length(); i++) {
					JSONObject c = positions.getJSONObject(i);

					String pos = c.getString("pos");

					// Overwritten by every row, so the header reflects the last row parsed.
					tourName = c.getString("tour");
					date = c.getString("date");


					String golfer = c.getString("golfer"); 
					if (golfer == null || golfer.isEmpty()) {
						golfer = "--";
						missingGolferCount++;

					}

					String thur = c.getString("thur");
	
					if (thur == null || thur.isEmpty()) {
						thur = "--";
					}


					// fraction to percentage with two decimals
					long tmpLong = Math.round(Double.valueOf(c.getString("round")) * 100 * 100);

					double tmpDouble = tmpLong;

					// Dividing by 100 leaves two decimals: 6543 becomes 65.43, shown as "65.43",
					// while "0.5" gives 5000, then 50.0, shown as "50.0".
					tmpDouble = tmpDouble / 100;

					String roundScore = Double.toString(tmpDouble);
	
					if (roundScore == null || roundScore.isEmpty()) {
						roundScore = "--";
					}

					String score = c.getString("score");


					if (score == null || score.isEmpty()) {
						roundScore = "--";
					}




					// Adding value HashMap key => value
					HashMap<String, String> map = new HashMap<String, String>();

					// Keys must match the from array in onPostExecute's SimpleAdapter.
					map.put("pos", pos );
					map.put("golfer", golfer);

					map.put("thur", thur);
					map.put("score", score);
					map.put("round", roundScore);


					loadedItems.add(map);

				}  //end of for

			} catch (JSONException | NumberFormatException e) {
				e.printStackTrace();
			}

			// Rows reach onPostExecute through loadedItems, not through this result.
			return null;
		}



		/**
		 * Runs on the main thread once doInBackground has returned.
		 */
		protected void onPostExecute(String file_url) {
			// Nothing is shown when the screen was left while the load ran.
			if (getView() == null) {
				return;
			}
			// Replaced only after the view check, so a load that ends after the view is gone
			// leaves items unchanged.
			items = loadedItems;
			// dismiss the dialog
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
				showProgress = false;
			}

			// Already on the main thread, so this body runs at once, before the list is re-enabled
			// below.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					headerView = (TextView) getView().findViewById(R.id.textView6);


					// Tour "Open" and date "Sun" would show "  Open - Sun".
					headerView.setText("  " + tourName + " - " + date);


					// Keys map by index onto view ids: pos to from, golfer to subject, score to
					// date, thur to mail, round to roundscore.
					SimpleAdapter adapter = new SimpleAdapter(
							getActivity(), items,
							R.layout.eurogrid_list_item,
							new String[] { "pos", "golfer", "score", "thur", "round" },
							new int[] { R.id.from, R.id.subject, R.id.date, R.id.mail, R.id.roundscore }) {
								@Override
								public View getView(int position, View convertView, ViewGroup parent) {
									View view = super.getView(position, convertView, parent);

									// Alternates backgrounds by position, odd rows listbg and even
									// rows listbgwhite; each branch sets one because recycled
									// views keep the old background.
									if (position % 2 == 1 )
									{
										view.setBackgroundResource(R.drawable.listbg);
									} else {
										view.setBackgroundResource(R.drawable.listbgwhite);

									}

									return view;


								}
							};


					// updating listview
					listView.setAdapter(adapter);

					// for setting an empty view for any adapter 
					listView.setEmptyView( getView().findViewById(android.R.id.empty));

				}
			});

			listView.setEnabled(true);
			// Ends the pull spinner after every finished load.
			swipeRefresh.setRefreshing(false);

		}



	}

	/**
	 * Returns true for every item, including ones not listed.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {



		case R.id.action_settings:

			Intent settingsActivity = new Intent(getActivity(),
					MyPreferencesActivity.class);
			 startActivity(settingsActivity);
			return true;

		case R.id.action_golftee:

			((MainActivity) getActivity()).displayView(17);
			return true; 

		case R.id.action_golfgreen:

			((MainActivity) getActivity()).displayView(18);
			return true; 


		case R.id.action_golfball:

			((MainActivity) getActivity()).displayView(20);
			return true; 

		case R.id.action_top10:

			((MainActivity) getActivity()).displayView(10);
			return true; 

		case R.id.menu_load:
			
			// Ignored unless isAtTop is true, which holds after the list last went idle or after a
			// swipe refresh.
			if (isAtTop) {
			showProgress = true;
			loadData();
			}

			return true; 

		default:
			return true;
		}

	}


	/**
	 * Runs after onCreateView, so getView() returns the inflated layout here.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((MainActivity)getActivity()).setTitle("EU: GIR %");
		// Adds one to the stored use count on each run.
		AppPrefs.setTimesUsed(getActivity(), AppPrefs.getTimesUsed(getActivity()) + 1);
		// Empty until the first load's rows replace it.
		items = new ArrayList<HashMap<String, String>>();

		// perform click action on retry button
		Button retryButton = (Button)getView().findViewById(R.id.buttonRetry);
		retryButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showProgress = true;
				loadData();

			}
		});

		setupSwipeRefresh();
		((MainActivity)getActivity()).trackScreenView("European GIR");
		((MainActivity)getActivity()).loadBannerAd();
		((MainActivity)getActivity()).loadInterstitial();

		showProgress = true;
		// Starts the first load with its dialog shown.
		loadData();

		headerView = (TextView) getView().findViewById(R.id.textView6);

		// The load's result is delivered later on the main thread, so this blank header stays
		// until onPostExecute fills it.
		headerView.setText("");  //clear while loads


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


	/**
	 * Hides these ids in the menu built elsewhere; each must be in that menu, since findItem
	 * returns null for a missing id.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.eurogird_list, container, false);

		// Makes the framework call this fragment's menu callbacks.
		setHasOptionsMenu(true);

		// Set before onActivityCreated or any task uses it.
		listView = (ListView) view.findViewById(R.id.list);


		//Listview scroll listener for swipe refresh to monitor listview level
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// This is true whenever scrolling stops, at any position.
				isAtTop =  (scrollState == SCROLL_STATE_IDLE);

			}
		});


		// On API levels above 9 this swaps the calling thread's StrictMode policy for one that
		// permits everything, so no StrictMode penalty fires for work done on that thread.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		return view;
	}
}
