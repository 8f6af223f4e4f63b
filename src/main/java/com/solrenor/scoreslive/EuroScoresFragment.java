/*
 * Shows a live European tour leaderboard in a list, with golfers the user has marked as favourites
 * pinned to the top and ticked. onCreateView creates the favourites database and the list, and
 * onActivityCreated wires the retry button and pull-to-refresh and starts the first load. Every
 * load goes through reloadScores, which runs a ScoresLoadTask only when the network is up. The
 * task fetches a JSON array of positions in the background, cleans each field, shifts tee times
 * from New York time to the device zone and puts favourites first. Its post step swaps the rows
 * into scoreRows and favTotal and rebuilds the adapter. Tapping a row adds or removes that golfer
 * in the favourites database and then reloads, so the new order and ticks only appear after a
 * fresh load.
 */
package com.solrenor.scoreslive;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.scores.AppPrefs;
import app.scores.EuroPlayersDb;
import app.scores.JsonParser;

import com.solrenor.scores.live.MyPreferencesActivity;
import com.solrenor.scores.live.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EuroScoresFragment extends Fragment implements
		CompoundButton.OnCheckedChangeListener {

	// key used in the fav db

	public static String favGolferName = "FavGolfer";
	/**
	 * Created again by each ScoresLoadTask in onPreExecute; onPostExecute and onDestroyView
	 * dismiss whichever dialog was created last.
	 */
	private ProgressDialog loadingDialog;
	/**
	 * scoreRows is what the list adapter shows; each finished load replaces it with that load's
	 * own list instead of adding to the old one.
	 */
	ArrayList<HashMap<String, String>> scoreRows, favRows, otherRows;
	private SwipeRefreshLayout swipeRefresh;
	private ListView scoresList;
	private ListView scoresListAlt;

	/**
	 * Static, so it is shared by every instance of this fragment; each parsed row overwrites it,
	 * and the header shows the value from the last row.
	 */
	private static String tourName;
	private String roundDate;

	private TextView headerText;

	/**
	 * Static; set by the last row tapped, and appended to the stored favourites string the next
	 * time onActivityCreated runs.
	 */
	public static String selectedGolfer;
	int favCheckCount, clickPosition, savedClickPosition, blankGolferCount;

	/**
	 * Created in onCreateView, which runs before onActivityCreated starts the first load, so the
	 * background task can always query it.
	 */
	private EuroPlayersDb favouritesDb;
	TimeZone tz = TimeZone.getDefault();
	String id = tz.getID();
	long dateInMillis = System.currentTimeMillis();
	// offset of New York from UTC
	int newyorkaddtime = TimeZone.getTimeZone("America/New_York").getOffset(
			dateInMillis);
	int offset = TimeZone.getTimeZone(id).getOffset(dateInMillis);
	/**
	 * Worked example: a device at UTC+5:30 against New York at UTC-5 gives a difference of
	 * 37,800,000 ms, so hoursToAdd is 10 (integer division drops the half hour), totalMinutesToAdd
	 * is 630 and minutesToAdd is 30.
	 */
	int hoursToAdd = (offset - newyorkaddtime) / (60 * 60 * 1000),
			totalMinutesToAdd = (offset - newyorkaddtime) / (60 * 1000),
			minutesToAdd = totalMinutesToAdd - (60 * hoursToAdd);
	int favAddCount, removeCount, spareCount, favSelectCount = 0;
	/**
	 * Built when the fragment is constructed, so it holds hoursToAdd before onCreateView can
	 * change its sign.
	 */
	String offsetHours = hoursToAdd + " hours";
	private boolean pendingReload;

	public int retryCount = 0;
	final String prefsFile = "MyPrefsFile";
	final String prefsFileAlt = "MyPrefsFile2";
	final String prefsFileAlt2 = "MyPrefsFile4";
	/**
	 * These keys are used both as field names in the JSON feed and as keys of the row maps that
	 * the SimpleAdapter binds to views.
	 */
	String TAG_POS = "pos";
	String TAG_GOLFER = "golfer";
	String TAG_THUR = "thur";
	String TAG_SCORE = "score";
	String TAG_ROUND = "round";
	String TAG_COUNTRY = "country";

	JsonParser jsonClient = new JsonParser();

	/**
	 * Overwritten by each load from the background thread.
	 */
	JSONArray positionsArray = null;
	JSONArray cachedArray = null;

	public int rowLimit = 4;

	/**
	 * atListTop is set by the scroll listener (true only while scrolling is idle) and gates the
	 * load menu item; showProgress decides whether the next load shows its dialog, and it is
	 * cleared after a shown dialog is dismissed.
	 */
	boolean showProgress = false, atListTop = true, favSelected,
			favAutoSelect = true;

	/**
	 * Number of favourite rows at the head of scoreRows; getView ticks exactly the rows below this
	 * index.
	 */
	int lastIndex = 0, favTotal = 0;

	private static String countryCode;

	/**
	 * Must run after onCreateView has returned, because it looks the layout up through getView().
	 */
	private void setupSwipeRefresh() {

		swipeRefresh = (SwipeRefreshLayout) getView().findViewById(
				R.id.swiperefresh);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull reloads without a progress dialog unless showProgress was already set,
				// since the dialog only shows when showProgress is true.
				reloadScores();
				atListTop = true;
			}
		});
		// Scheme colors for animation
		swipeRefresh.setColorSchemeResources(
				android.R.color.holo_blue_light,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
	}

	/**
	 * Shared entry point for every load: the first load, retry, swipe, menu items and row taps.
	 */
	private void reloadScores() {

		if (((MainActivity) getActivity()).isNetworkConnected()) {

			// When connected, each load also bumps the activity's ad counter and lets it decide
			// whether to show a large ad.
			new ScoresLoadTask().execute();
			((MainActivity) getActivity()).adCounter++;
			((MainActivity) getActivity()).maybeShowLargeAd();

		} else {
			// offline, just show the toast
			Context context = getActivity().getApplicationContext();
			CharSequence text = "Could not connect!";
			int duration = Toast.LENGTH_SHORT;

			Toast toast = Toast.makeText(context, text, duration);
			toast.setDuration(3);
			toast.setGravity(Gravity.CENTER, 0, 0);

			toast.show();
			// The list stays disabled until a later load finishes, because only onPostExecute
			// enables it again.
			scoresList.setEnabled(false);
			// Stops the swipe spinner, which would otherwise keep turning because no task will
			// finish to stop it.
			swipeRefresh.setRefreshing(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		if (id == R.id.action_settings) {
			Intent i = new Intent(getActivity(), MyPreferencesActivity.class);

			startActivity(i);
		}

		// Clears every stored favourite and then reloads, so the pinned rows and ticks disappear
		// once the new list arrives.
		if (id == R.id.action_add) {

			favouritesDb.deleteAll();
			reloadScores();
			Toast.makeText(getActivity(), "All European Favs Removed", Toast.LENGTH_LONG)
					.show();

		}

		if (id == R.id.menu_load) {

			// The load item only acts while the list is idle; taps during a scroll or fling are
			// ignored.
			if (atListTop) {

				showProgress = true;
				reloadScores();
			}

		}

		// Returns true for every item, including ones not handled here.
		return true;
	}

	public void restoreClickPosition() {

		SharedPreferences prefs = getActivity().getSharedPreferences(
				"SHARED_PREFS", Context.MODE_PRIVATE);
		// Reads back the position that saveClickPosition stores under the same key in the same
		// preferences file.
		savedClickPosition = prefs.getInt("GolfNoTEXT2", 0);
		// 0 is the default value.
		Log.d("Load current click position in Memory ", "" + savedClickPosition);
	}

	/**
	 * Always writes value under "GolfNoTEXT".
	 */
	public void saveFavTotal(String key, int value) {

		SharedPreferences prefs = getActivity().getSharedPreferences(
				"SHARED_PREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("GolfNoTEXT", value);
		editor.apply();
		Log.d("Saved Number of times Fav selected ", "" + value);
	}

	public void saveClickPosition(String key, int value) {

		SharedPreferences prefs = getActivity().getSharedPreferences(
				"SHARED_PREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("GolfNoTEXT2", clickPosition);
		editor.apply();
		Log.d("Saved current click position ", "" + clickPosition);
	}

	/**
	 * The order matters here: the row lists and the refresh view must exist before reloadScores,
	 * because the task's callbacks use them.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// Counts each time this screen is set up; the favourites string then gets the last tapped
		// golfer appended, which is null until a row has been tapped.
		AppPrefs.setTimesUsed(getActivity(),
				AppPrefs.getTimesUsed(getActivity()) + 1);
		AppPrefs.setFavsUsed(getActivity(),
				AppPrefs.getFavsUsed(getActivity()) + selectedGolfer);
		scoreRows = new ArrayList<HashMap<String, String>>();
		favRows = new ArrayList<HashMap<String, String>>();
		otherRows = new ArrayList<HashMap<String, String>>();

		// The retry button reloads the scores.
		Button btnRetry = (Button) getView().findViewById(R.id.buttonRetry);
		btnRetry.setOnClickListener(new View.OnClickListener()
			{
			@Override
			public void onClick(View v)
				{
				showProgress = true;
				reloadScores();
				}
			});

		// *************** Refresh Part *****************//
		setupSwipeRefresh();

		// ************** End Refresh Part ********************//
		((MainActivity) getActivity()).trackScreenView("Euro");

		((MainActivity) getActivity()).loadBannerAd();
		((MainActivity) getActivity()).loadInterstitial();

		// ------------Connect to JSON--------------------//

		showProgress = true;
		reloadScores(); // call data from internet async task
		// Cleared here; the load starts asynchronously, so it only fills this header later in
		// onPostExecute with the tour name and date.
		headerText = (TextView) getView().findViewById(R.id.textView6);
		headerText.setText("");

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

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
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Each of these ids must be in the menu passed in, because findItem returns null for a missing
	 * id and setVisible would then throw.
	 */
	@Override
	public void onCreateOptionsMenu(Menu inmenu, MenuInflater inflater) {
		// show settings and clear-favourites, hide the other menus for this view
		if (inmenu != null) {
			inmenu.findItem(R.id.action_settings).setVisible(true);
			inmenu.findItem(R.id.action_add).setVisible(true);
			inmenu.findItem(R.id.action_cal).setVisible(false);
			inmenu.findItem(R.id.action_men).setVisible(false);
			inmenu.findItem(R.id.action_women).setVisible(false);
			inmenu.findItem(R.id.action_eucal).setVisible(false);
			inmenu.findItem(R.id.action_calgirls).setVisible(false);
			inmenu.findItem(R.id.action_calseniors).setVisible(false);
			inmenu.findItem(R.id.action_golftee).setVisible(false);
			inmenu.findItem(R.id.action_top10).setVisible(false);
			inmenu.findItem(R.id.action_golfgreen).setVisible(false);
			inmenu.findItem(R.id.action_golfball).setVisible(false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		favouritesDb = new EuroPlayersDb(getActivity());

		View rootView = inflater.inflate(R.layout.euro_list, container, false);

		// Without this call the fragment gets neither onCreateOptionsMenu nor
		// onOptionsItemSelected.
		setHasOptionsMenu(true);

		// get the shared preferences.

		SharedPreferences settings = getActivity().getSharedPreferences("pref",
				Context.MODE_PRIVATE);

		SharedPreferences settings2 = getActivity().getSharedPreferences(
				"pref2", Context.MODE_PRIVATE);
		// **************** JSON Part***************//
		scoresList = (ListView) rootView.findViewById(R.id.list);
		scoresListAlt = (ListView) rootView.findViewById(R.id.list);
		// ************** JSON End ************//

		if (offset <= newyorkaddtime) {

			hoursToAdd = Math.abs(hoursToAdd) * -1;

		}

		scoresList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int scrollState) {

				// Only the idle state counts as being at rest; touch scrolling and flings both
				// clear the flag.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					atListTop = true;
				} else {
					atListTop = false;
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

			}

		});

		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		return rootView; // return the fragment view

	}

	/**
	 * Runs one load: onPreExecute disables the list and prepares the dialog, doInBackground builds
	 * its own row list off the main thread, and onPostExecute publishes that list and redraws.
	 */
	class ScoresLoadTask extends AsyncTask<String, String, String> {

		// This load's rows and favourites, filled in the background and shown by onPostExecute
		// as scoreRows and favTotal.
		ArrayList<HashMap<String, String>> loadedScoreRows = new ArrayList<HashMap<String, String>>();
		int loadedFavTotal = 0;

		/**
		 * Before starting background thread Show Progress Dialog
		 * */

		@Override
		protected void onPreExecute() {
			// disable the scores list while new data loads
			scoresList.setEnabled(false);

			// Not cancelable, so while it is shown the user cannot dismiss it; it goes away only
			// through onPostExecute or onDestroyView.
			loadingDialog = new ProgressDialog(getActivity());

			loadingDialog.setMessage("Loading European Scores ...");
			loadingDialog.setIndeterminate(false);
			loadingDialog.setCancelable(false);

			if (showProgress) {
				loadingDialog.show();
			}

		}

		/**
		 * getting All Scores
		 * */
		@Override
		protected String doInBackground(String... args) {

			// Building Parameters
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			String url = "http://golfscores.example/oer/geteuro.php";

			JSONObject json;

			// getting JSON string from URL
			json = jsonClient.makeHttpRequest(url, "GET", params);

			HashMap<String, String> map;
			HashMap<String, String> newFavouriteMap;

			// A JSONException stops the loop, and the rows parsed before it are still shown; a
			// feed without "pos" therefore gives an empty list.
			try {

				// Getting JSON Array
				positionsArray = json.getJSONArray("pos");

				positionsArray.toString();

				JSONObject positionObject;

				for (int i = 0; i < positionsArray.length(); i++) {
					positionObject = positionsArray.getJSONObject(i);
					// this is where we store the position no. TEXT
					String position = positionObject.getString(TAG_POS);
					// Both tourName and roundDate are overwritten by every row, so the header
					// shows the values from the last row.
					tourName = positionObject.getString("tour");
					String aCountry = positionObject.getString(TAG_COUNTRY);
					// flag image name -> country code
					Map<String, String> countryMap = new HashMap<String, String>();
					// Maps flag image names to country codes and is rebuilt for every row; three
					// image names map to RSA and two to TPE.
					countryMap.put("476067.gif", "NIR");
					countryMap.put("475594.gif", "ALB");
					countryMap.put("475608.gif", "AUS");
					countryMap.put("475595.gif", "ZIM");
					countryMap.put("475600.gif", "ZAM");
					countryMap.put("475604.gif", "ARG");
					countryMap.put("475609.gif", "AUT");
					countryMap.put("475612.gif", "BAN");
					countryMap.put("475615.gif", "BEL");
					countryMap.put("475619.gif", "BOL");
					countryMap.put("475623.gif", "BRA");
					countryMap.put("475634.gif", "VEN");
					countryMap.put("475635.gif", "CAN");
					countryMap.put("475643.gif", "CHL");
					countryMap.put("475644.gif", "CHN");
					countryMap.put("475654.gif", "GBR");
					countryMap.put("475682.gif", "THA");
					countryMap.put("475687.gif", "DEN");
					countryMap.put("475696.gif", "SWE");
					countryMap.put("475706.gif", "FIN");
					countryMap.put("475707.gif", "FRA");
					countryMap.put("475711.gif", "GER");
					countryMap.put("475724.gif", "HKG");
					countryMap.put("475727.gif", "IND");
					countryMap.put("475728.gif", "IDN");
					countryMap.put("475731.gif", "ITA");
					countryMap.put("475733.gif", "JPN");
					countryMap.put("475734.gif", "KAZ");
					countryMap.put("475741.gif", "KOR");
					countryMap.put("475645.gif", "COL");
					countryMap.put("475705.gif", "FJI");
					countryMap.put("475853.gif", "VNM");
					countryMap.put("475730.gif", "ISR");
					countryMap.put("475754.gif", "MAS");
					countryMap.put("475761.gif", "MEX");
					countryMap.put("475765.gif", "MAR");
					countryMap.put("475770.gif", "NED");
					countryMap.put("475773.gif", "NZL");
					countryMap.put("475778.gif", "NOR");
					countryMap.put("475780.gif", "PAK");
					countryMap.put("475783.gif", "PAR");
					countryMap.put("475787.gif", "POR");
					countryMap.put("475788.gif", "CUB");
					countryMap.put("475823.gif", "SIN");
					countryMap.put("475833.gif", "ESP");
					countryMap.put("475842.png", "SCO");
					countryMap.put("475845.png", "WAL");
					countryMap.put("475845sa.png", "RSA");
					countryMap.put("475832.gif", "RSA");
					countryMap.put("5845sa.png", "RSA");
					countryMap.put("475851.gif", "USA");
					countryMap.put("476063.gif", "ENG");
					countryMap.put("476066.gif", "IRL");
					countryMap.put("475825.gif", "SVK");
					countryMap.put("483109.png", "TWN");
					countryMap.put("475785.gif", "PHI");
					countryMap.put("482142.png", "TPE");
					countryMap.put("475767.gif", "MMR");
					countryMap.put("482142.jpg", "TPE");

					// Keys are unique, so at most one entry matches. When none matches, aCountry
					// keeps the raw image name and countryCode keeps its previous value.
					for (Map.Entry<String, String> entry : countryMap
							.entrySet()) {
						if (entry.getKey().equals(aCountry)) {
							countryCode = entry.getValue();
							aCountry = countryCode;
						}
					}

					// Removes unmatched image names: for example, "475608.gif" has already become
					// "AUS" and is kept, while an unknown "999.gif" is longer than four characters
					// and is cleared.
					if (aCountry.length() > 4) {

						aCountry = "";
					}

					roundDate = positionObject.getString("date");

					String golfer = positionObject.getString(TAG_GOLFER);

					golfer = golfer.trim();

					// A blank name is shown as "--". blankGolferCount is never reset, so it keeps
					// counting across loads.
					if (golfer == null || golfer.isEmpty()) {
						golfer = "--";
						blankGolferCount++;
					}

					String thur = positionObject.getString(TAG_THUR);
					if (thur != null && !thur.isEmpty()) {

						// Values of at most two characters are kept as they are; longer values are
						// parsed as a 12-hour time.
						if (thur.length() > 2) {

							// shift the tee off time from New York time to local time
							SimpleDateFormat inFormat = new SimpleDateFormat(
									"h:mm a", Locale.US);
							try {

								// Only the time of day is formatted afterwards, so a shift past
								// midnight wraps around: "8:00 PM" plus 6 hours becomes "2:00 AM".
								// If the value cannot be parsed, the stack trace is printed and
								// the value is kept unchanged.
								Date date = inFormat.parse(thur);
								Calendar calendar = Calendar.getInstance();
								calendar.setTime(date);

								calendar.add(Calendar.HOUR, hoursToAdd);
								calendar.add(Calendar.MINUTE, minutesToAdd);
								// overwrite the original time
								thur = inFormat
										.format(calendar.getTime());
							} catch (ParseException e) {
								e.printStackTrace();
							}

						}

					} else {
						thur = "--";

					}

					// Empty round and score values show as "--", the same as empty golfer and time
					// values.
					String round = positionObject.getString(TAG_ROUND);
					if (round == null || round.isEmpty()) {
						round = "--";
					}

					String score = positionObject.getString(TAG_SCORE);
					if (score == null || score.isEmpty()) {
						score = "--";
					}
					// tmp hashmap for single position

					map = new HashMap<String, String>();
					newFavouriteMap = new HashMap<String, String>();

					// Each favourite is inserted at index 0, so favourites end up above all other
					// rows in reverse feed order. loadedFavTotal counts them, and getView relies on
					// the first favTotal rows being the favourites.
					if (!favouritesDb.hasPlayer(golfer)) {

						// Rows for golfers who are not favourites keep the order of the feed.
						map.put(TAG_POS, position);
						map.put(TAG_GOLFER, golfer);
						map.put(TAG_THUR, thur);
						map.put(TAG_SCORE, score);
						map.put(TAG_ROUND, round);
						map.put(TAG_COUNTRY, aCountry);
						// adding position to position list
						loadedScoreRows.add(map);
						Log.d("I am NOT in the FAV DB", "" + golfer);

					} else {
						Log.d("I am in the FAV DB", "" + "Add me to top of list"
								+ golfer);
						Log.d("favs total", "" + loadedFavTotal);
						loadedFavTotal = loadedFavTotal + 1;

						// Stores the running count after each favourite, so once the loop ends the
						// stored value equals loadedFavTotal. It is not written when there are no
						// favourites.
						saveFavTotal("GolfNoTEXT", loadedFavTotal);

						newFavouriteMap.put(TAG_POS, position);
						newFavouriteMap.put(TAG_GOLFER, golfer);
						newFavouriteMap.put(TAG_THUR, thur);
						newFavouriteMap.put(TAG_SCORE, score);
						newFavouriteMap.put(TAG_ROUND, round);
						newFavouriteMap.put(TAG_COUNTRY, aCountry);
						// favourites go to the top of the list
						loadedScoreRows.add(0, newFavouriteMap);
					}

				}
			}

			catch (JSONException e) {
				e.printStackTrace();
			}

			// The result is not used; onPostExecute reads the task's own fields instead.
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog **
		 * *
		 * */
		@Override
		protected void onPostExecute(String file_url) {
			// Nothing is shown when the screen was left while the load ran.
			if (getView() == null) {
				return;
			}
			// Both fields are replaced together on the UI thread, so getView never pairs rows from
			// one load with a count from another.
			scoreRows = loadedScoreRows;
			favTotal = loadedFavTotal;
			// dismiss the dialog after loading the scores

			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
				showProgress = false;

				// on click listener for the list - select or deselect a favourite golfer

				AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
											int position, long id) {

						// ///////////// Click Position Save ///////////

						Log.d("NumofFavs count AS OF onitemClick", ""
								+ favCheckCount);

						// The tapped position indexes scoreRows directly, so a position below
						// favTotal is a favourite row.
						clickPosition = position;

						saveClickPosition("GoolfNoTEXT2", clickPosition);
						restoreClickPosition();
						Log.d("NumofFavs increase by 1 in onItemClick", ""
								+ favCheckCount);

						CheckBox cb = (CheckBox) v
								.findViewById(R.id.checkBox1);

						String value = parent.getItemAtPosition(position)
								.toString();

						Map<String, String> map = (Map<String, String>) scoresList
								.getItemAtPosition(position);

						String golfer = map.get("golfer");

						Log.d("SCORE DATA:", "" + golfer);

						Log.d("VALUE BEFORE SUBSTRING:", "" + value);

						// Shared with onActivityCreated through the static field.
						selectedGolfer = golfer;

						favouritesDb.hasPlayer(selectedGolfer);
						favouritesDb.countPlayers();

						// Check to see if golf person is already in FAV DB, if they are there do not rewrite to
						// the db or re-add them as a favourite (duplicate).

						if (!favouritesDb.hasPlayer(selectedGolfer)) {

							Log.d("This golfer is not in the fav database - add them", ""
									+ selectedGolfer);
							favAddCount++;
							favSelectCount += 1;

							favGolferName = selectedGolfer;

							// favGolferName is static and keeps the name of the last golfer added.
							favouritesDb.addPlayer(favGolferName);
							Toast.makeText(getActivity(),
									"European Favourite Selected", Toast.LENGTH_LONG).show();

						} else {

							Log.d("This golfer IS IN the fav database", ""
									+ selectedGolfer);

							favouritesDb.deletePlayer(selectedGolfer);
							// This only affects the display until the reload, whose count from the
							// database replaces favTotal.
							favTotal = favTotal - 1;

							//decrement total FAV count

							Log.d("favs = favs -1;", "result" + favTotal);
							Toast.makeText(getActivity(),
									"European Favourite Removed", Toast.LENGTH_LONG).show();
							Log.d("Deseleted the golfer - delete them", ""
									+ selectedGolfer);

						}

						// Reloads so the golfer moves into or out of the pinned block;
						// reloadScores shows a dialog only if showProgress is set, and a shown
						// dialog clears it on dismiss.
						reloadScores();

						Log.d("", ""
								+ selectedGolfer);
					}

				};

				scoresList.setOnItemClickListener(listClickListener);

				// //////////////////////////////////////////////////////////////

			}

			// onPostExecute already runs on the UI thread, and runOnUiThread runs the Runnable
			// straight away in that case.
			EuroScoresFragment.this.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// update ui here

					headerText = (TextView) getView().findViewById(
							R.id.textView6);
					// The result looks like "  <tour> - <date>", taken from the last row parsed;
					// if nothing was parsed, the values from the previous load are shown.
					headerText
							.setText("  " + tourName + " - " + roundDate);

					// Binds pos, golfer, country, score, thur and round to the views from,
					// subject, country, date, mail and roundscore, in that order.
					SimpleAdapter adapter = new SimpleAdapter(getActivity(),
							scoreRows, R.layout.euro_list_item, new String[] {
					TAG_POS, TAG_GOLFER, TAG_COUNTRY, TAG_SCORE, TAG_THUR,
							TAG_ROUND }, new int[]{R.id.from,
									R.id.subject, R.id.country, R.id.date,
									R.id.mail, R.id.roundscore }) {

								@Override
								public View getView(int position,
										View convertView, ViewGroup parent) {
									System.out.println("getview:" + position
											+ " " + convertView);
									View view = super.getView(position,
											convertView, parent);

									final CheckBox cb = (CheckBox) view
											.findViewById(R.id.checkBox1);

									final TextView tv2 = (TextView) view
											.findViewById(R.id.textView2);

									Log.d("Condition", "Totals: " + favAddCount
											+ removeCount + spareCount);
									Log.d("In Getview",
											"favselect: " + favSelected
													+ favAutoSelect
													+ favSelectCount);

									// favourites are at the top of the list, one row per fav

									long favNum = favTotal;
									Log.d("Counter", "Databases Counter "
											+ favouritesDb.countPlayers());
									Log.d("FAV Counter", "Fav Counter " + favNum);

									// Ticks the row only when position is less than favNum. With
									// favTotal 2, rows 0 and 1 are ticked and the check below
									// unticks rows 2 and later.
									for (int i = 0; i < favNum; i++) {

										if (position == i) {

											cb.setChecked(true);

										}
									}

									// alternate row backgrounds
									if (position % 2 == 1) {
										view.setBackgroundResource(R.drawable.listbg);
									} else {
										view.setBackgroundResource(R.drawable.listbgwhite);
									}

									// tick the first golfer when favSelected is set and auto select is off
									switch (position) {

									case 0:
										if (favSelected & position == 0) {
											if (!favAutoSelect & position == 0) {
												cb.setChecked(true);
											}
										}

										break;

									}

									// Rows from favTotal on are unticked, because recycled row
									// views can still carry a tick from an earlier favourite row.
									if (position >= favNum) {

										cb.setChecked(false);

									}

									return view;
								}
							};

					// A new adapter is created for each load, built over that load's scoreRows.
					scoresList.setAdapter(adapter); // add data to listview
															// adapter

					scoresList.setEmptyView(getView().findViewById(
							android.R.id.empty));

				}
			}); // end of Run

			// Enables the list again after onPreExecute or the offline path disabled it, and stops
			// any swipe spinner.
			scoresList.setEnabled(true);
			swipeRefresh.setRefreshing(false);
			scoresList.getAdapter().getCount();
		}
	}

}
