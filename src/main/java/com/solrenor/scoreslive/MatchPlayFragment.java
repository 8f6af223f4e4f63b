/*
 * Fetches match-play golf scores as JSON over HTTP and shows them as a list with a header of tour
 * name and date. A load starts from pull-to-refresh, from the load menu item, from the retry
 * button, or once when the activity is created. Each of these goes through refreshScores, which
 * checks the host MainActivity's network state before starting a MatchPlayTask. In the background
 * the task turns each row of the "pos" array into a map of display strings. On the main thread it
 * then swaps those rows into scoreRows, binds them to the list and stops the dialog and spinner;
 * onPreExecute and onPostExecute share progressDialog, listView and the showProgressDialog flag.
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

public class MatchPlayFragment extends Fragment {
	private SwipeRefreshLayout refreshLayout;
	private ProgressDialog progressDialog;
	private ListView listView;
	private TextView headerText;
	/**
	 * Rows currently bound to the list; each finished load replaces the whole list rather than
	 * appending to it.
	 */
	ArrayList<HashMap<String, String>> scoreRows;
	final String prefsFileName = "MyPrefsFile";
	
	TimeZone userTimeZone = TimeZone.getDefault();
	String userZoneId = userTimeZone.getID();
	
	JsonParser jsonParser = new JsonParser();
	/**
	 * Written by the background task with the "pos" array of the latest response.
	 */
	JSONArray positionsArray = null;
	JSONArray fetchedArray = null;
	/**
	 * Static, so it is shared by every instance and keeps the last matched country code across
	 * loads and screens.
	 */
	private static String countryCode;
	private String eventDate;
	/**
	 * Only ever incremented, so it counts rows with an empty golfer across all loads of this
	 * instance.
	 */
	int missingGolferCount;
	private String tourName;
	private static String lastTour;
	private static String lastCountry;
	/**
	 * When true, onPreExecute shows the blocking dialog; onPostExecute resets it only if the
	 * dialog was actually showing.
	 */
	boolean showProgressDialog = false;
	/**
	 * False while the list is being scrolled, which makes the load menu item do nothing.
	 */
	boolean canRefresh = true;
	/**
	 * Needs the inflated view through getView(), so it can only run from onActivityCreated or
	 * later.
	 */
	private void initSwipeRefresh() {
		refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override public void onRefresh() {
				refreshScores();
				// Re-arms the menu refresh after a swipe, whatever the scroll state was.
				canRefresh = true;
			}
		});
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
	}
	/**
	 * The casts assume the host activity is MainActivity. Each started load also bumps the host's
	 * ad counter before asking it to maybe show a large ad.
	 */
	private void refreshScores() {
		if (((MainActivity)getActivity()).isNetworkConnected()) {
			new MatchPlayTask().execute();
			((MainActivity)getActivity()).adCounter++;
			((MainActivity)getActivity()).maybeShowLargeAd();
			} else {
			Toast toast=Toast.makeText(getActivity().getApplicationContext(), "Could not connect!", Toast.LENGTH_SHORT);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER,0,0);
			toast.show();
			// No task starts when offline, so the swipe spinner has to be stopped here or it would
			// keep spinning.
			refreshLayout.setRefreshing(false);
		}
	}
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case R.id.action_settings:
			startActivity(new Intent(getActivity() , MyPreferencesActivity.class));
			break;
		case R.id.menu_load:
			// Skipped while the list is scrolling. The method returns true for every item,
			// including ones it does not handle.
			if (canRefresh) {
				showProgressDialog = true;
				refreshScores();
			}
			break;
		}
		return true;
	}
	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		{
			// Increments the stored usage count by one each time the activity is created with this
			// fragment.
			AppPrefs.setTimesUsed(getActivity(), AppPrefs.getTimesUsed(getActivity()) + 1);
		}
		// Empty until the first load's rows replace it.
		scoreRows = new ArrayList<HashMap<String, String>>();
		((Button)getView().findViewById(R.id.buttonRetry)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgressDialog = true;
				refreshScores();
			}
		});
		initSwipeRefresh();
		((MainActivity)getActivity()).trackScreenView("MatchPlay");
		((MainActivity)getActivity()).loadBannerAd();
		((MainActivity)getActivity()).loadInterstitial();
		// The first load shows the blocking dialog; swipe refreshes only show one if the flag is
		// still set.
		showProgressDialog = true;
		refreshScores();
		headerText = (TextView)getView().findViewById(R.id.textView6);
		// Cleared here, but onPostExecute runs later on the main thread and fills it with the tour
		// and date.
		headerText.setText("");
		
	}
	@Override public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    Log.d("ONCONFIG","ONCONFIG");
	}
	@Override public void onDestroyView() {
		super.onDestroyView();
		// A load still running would otherwise leave its dialog on the window.
		if (progressDialog != null) progressDialog.dismiss();
	}
	@Override public void onCreateOptionsMenu(Menu menu , MenuInflater inflater) {
		// Only settings stays visible; the load item is left as the menu defines it.
		if (menu != null) {
			menu.findItem(R.id.action_settings).setVisible(true);
			menu.findItem(R.id.action_add).setVisible(false);
			menu.findItem(R.id.action_cal).setVisible(false);
			menu.findItem(R.id.action_men).setVisible(false);
			menu.findItem(R.id.action_women).setVisible(false);
			menu.findItem(R.id.action_eucal).setVisible(false);
			menu.findItem(R.id.action_calgirls).setVisible(false);
			menu.findItem(R.id.action_calseniors).setVisible(false);
			menu.findItem(R.id.action_golftee).setVisible(false);
			menu.findItem(R.id.action_top10).setVisible(false);
			menu.findItem(R.id.action_golfgreen).setVisible(false);
			menu.findItem(R.id.action_golfball).setVisible(false);
		}
	}
	@Override public View onCreateView(LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.matchplay_list, container, false);
		// Without this, onCreateOptionsMenu and onOptionsItemSelected would not be called for this
		// fragment.
		setHasOptionsMenu(true);
		listView = (ListView)rootView.findViewById(R.id.list);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override public void onScrollStateChanged(AbsListView view , int scrollState) {
				// Any state other than idle (touch scroll or fling) blocks the menu refresh until
				// scrolling stops.
				canRefresh = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
			}
			@Override public void onScroll(AbsListView view , int firstVisibleItem , int visibleItemCount , int totalItemCount) {
			}
		});
		if (android.os.Build.VERSION.SDK_INT > 9) {
		// Replaces the current thread policy with one that permits every operation.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		}
		return rootView;
	}
	/**
	 * Runs a single GET per execution. The background step only fills loadedRows and shared
	 * fields; all view work happens in onPreExecute and onPostExecute.
	 */
	class MatchPlayTask extends AsyncTask<String, String, String> {
		// This load's rows, filled in the background and shown by onPostExecute.
		ArrayList<HashMap<String, String>> loadedRows = new ArrayList<HashMap<String, String>>();
		@Override protected String doInBackground(String... params) {
			ArrayList<NameValuePair> requestParams = new ArrayList<NameValuePair>();
			
			// GET request with an empty parameter list.
			JSONObject json = jsonParser.makeHttpRequest("http://scores.example/oer/getmatchplay.php", "GET", requestParams);
			
			Log.d("Inbox JSON: " , json.toString());
			try {
				positionsArray = json.getJSONArray("pos");
				positionsArray.toString();
				// A JSONException on any row ends the whole loop. Rows already added stay in
				// loadedRows.
				for (int i = 0; i < positionsArray.length(); i++) {
					JSONObject c = positionsArray.getJSONObject(i);
					String position = c.getString("pos");
					lastTour = c.getString("tour");
					String shortname = c.getString("country");
					lastCountry = c.getString("country");
					// Maps flag image file names to country codes
					Map<String, String> flagCodes = new HashMap<String, String>();
					flagCodes.put("476067.gif", "NIR");
					flagCodes.put("475594.gif" , "ALB");
                    flagCodes.put("475608.gif" , "AUS");
					flagCodes.put("475595.gif" , "ZIM");
					flagCodes.put("475600.gif" , "ZAM");
					flagCodes.put("475604.gif" , "ARG");
					flagCodes.put("475609.gif" , "AUT");
					flagCodes.put("475612.gif" , "BAN");
					flagCodes.put("475615.gif" , "BEL");
					flagCodes.put("475619.gif" , "BOL");
					flagCodes.put("475623.gif" , "BRA");
					flagCodes.put("475634.gif" , "VEN");
					flagCodes.put("475635.gif" , "CAN");
					flagCodes.put("475643.gif" , "CHL");
					flagCodes.put("475644.gif" , "CHN");
					flagCodes.put("475654.gif" , "GBR");
					flagCodes.put("475682.gif" , "THA");
					flagCodes.put("475687.gif" , "DEN");
					flagCodes.put("475696.gif" , "SWE");
					flagCodes.put("475706.gif" , "FIN");
					flagCodes.put("475707.gif" , "FRA");
					flagCodes.put("475711.gif" , "GER");
					flagCodes.put("475724.gif" , "HKG");
					flagCodes.put("475727.gif" , "IND");
					flagCodes.put("475728.gif" , "IDN");
					flagCodes.put("475731.gif" , "ITA");
					flagCodes.put("475733.gif" , "JPN");
					flagCodes.put("475734.gif" , "KAZ");
					flagCodes.put("475741.gif" , "KOR");
					flagCodes.put("475645.gif" , "COL");
					flagCodes.put("475705.gif" , "FJI");
					flagCodes.put("475853.gif" , "VNM");
					flagCodes.put("475730.gif" , "ISR");
					flagCodes.put("475754.gif" , "MAS");
					flagCodes.put("475761.gif" , "MEX");
					flagCodes.put("475765.gif" , "MAR");
					flagCodes.put("475770.gif" , "NED");
					flagCodes.put("475773.gif" , "NZL");
					flagCodes.put("475778.gif" , "NOR");
					flagCodes.put("475780.gif" , "PAK");
					flagCodes.put("475783.gif" , "PAR");
					flagCodes.put("475787.gif" , "POR");
					flagCodes.put("475788.gif" , "CUB");
					flagCodes.put("475823.gif" , "SIN");
					flagCodes.put("475833.gif" , "ESP");
					flagCodes.put("475842.png" , "SCO");
					flagCodes.put("475845.png", "WAL");
					flagCodes.put("475845sa.png" , "RSA");
					flagCodes.put("5845sa.png" , "RSA");
					flagCodes.put("475851.gif" , "USA");
					flagCodes.put("476063.gif" , "ENG");
					flagCodes.put("476066.gif" , "IRL");
				    flagCodes.put("475785.gif" , "PHI");
					flagCodes.put("482142.png" , "TPE");
					flagCodes.put("475767.gif" , "MMR");
					flagCodes.put("482142.jpg" , "TPE");
					// Scans every entry for a key equal to the raw country value; on a match the
					// row shows the code and the static countryCode is overwritten.
					for (Map.Entry<String , String> entry: flagCodes.entrySet()) {
						if (entry.getKey().equals(shortname)) {
							Log.d("" , "" + entry.getValue());
							countryCode = entry.getValue();
							shortname = countryCode;
						}
					}
					// Unmatched values longer than four characters are blanked, so a file name
					// that is not in the map, such as "123456.gif" (10 characters), shows as an
					// empty country.
					if (shortname.length() > 4) {
						shortname = "";
					}
					eventDate = c.getString("date");
					// Overwritten by every row, so the header shows the date and tour of the last
					// row parsed. A load that parses no rows leaves the previous values in place.
					tourName = c.getString("tour");
					String golfer = c.getString("golfer");
					if (golfer == null || golfer.isEmpty()) {
						missingGolferCount++;
						// Empty golfer, round and score fields all become "--" so the list never
						// shows a blank cell for them.
						golfer = "--";
					}
					String thursday = c.getString("thur");
					Log.d("hererererererer" , "Scrolling..." + thursday);
					if (thursday == null || thursday.isEmpty()) {
						thursday = "--";
					} else {
						// Values of two characters or fewer are kept as they are. Longer ones are
						// parsed and re-formatted with the same pattern, for example "09:05 AM"
						// becomes "9:05 AM". If parsing fails, the original text is kept.
						if (thursday.length() > 2) {
							SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm a", Locale.US);
							Date date;
							try {
								date = dateFormat.parse(thursday);
								final Calendar cal = Calendar.getInstance();
								cal.setTime(date);
								thursday = dateFormat.format(cal.getTime());
								System.out.println(thursday);
								Log.d("Timezone" , "FUCKSS" + thursday);
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					}
					String round = c.getString("round");
					if (round == null || round.isEmpty()) {
						round = "--";
					}
					String score = c.getString("score");
					if (score == null || score.isEmpty()) {
						score = "--";
					}
					// Keys here must match the from-array of the SimpleAdapter; "thur" and
					// "country" are stored but are not bound there.
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("pos" , position);
					map.put("golfer" , golfer);
					map.put("thur" , thursday);
					map.put("score" , score);
					map.put("round" , round);
					map.put("country" , shortname);
					loadedRows.add(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The result is unused; onPostExecute reads loadedRows instead.
			return null;
		}
		@Override protected void onPostExecute(String file_url) {
			// Nothing is shown when the screen was left while the load ran.
			if (getView() == null) return;
			// Rows from a load that failed part-way still replace the old list, so a failed
			// request can leave the list empty.
			scoreRows = loadedRows;
			// progressDialog is always created in onPreExecute, so it is non-null here. Only a
			// dialog that was shown is dismissed.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
				showProgressDialog = false;
				
			}
			// Called on the main thread, runOnUiThread runs the Runnable at once, so the list is
			// bound before it is re-enabled below.
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					headerText = (TextView)getView().findViewById(R.id.textView6);
					headerText.setText(tourName + " - " + eventDate);
					// Binds "pos", "score", "golfer" and "round" in that order to the from,
					// country, subject and date views of each item.
					SimpleAdapter adapter = new SimpleAdapter(getActivity() , scoreRows , 
							R.layout.matchplay_list_item , new String[] {
							"pos" , "score" , "golfer" , "round" } , new int[] {  
							R.id.from,R.id.country, R.id.subject, R.id.date }) {
						@Override
						public View getView(int position , View convertView , ViewGroup parent) {
							View view = super.getView(position , convertView , parent);
							// Alternates backgrounds: row 0 gets listbgwhite, row 1 gets listbg,
							// row 2 gets listbgwhite again.
							if (position % 2 == 1) {
								view.setBackgroundResource(R.drawable.listbg);
							} else {
								view.setBackgroundResource(R.drawable.listbgwhite);
							}
							return view;
						}
						};
					listView.setAdapter(adapter);
					// An empty load shows the layout's empty view instead of a blank list.
					listView.setEmptyView(getView().findViewById(android.R.id.empty));
				}
			});
			listView.setEnabled(true);
			refreshLayout.setRefreshing(false);
		}
		@Override protected void onPreExecute() {
			listView.setEnabled(false);
			// A dialog is always created so that onPostExecute can query it, but it is only shown
			// when showProgressDialog is set.
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("Loading Match Play Scores ...");
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			if (showProgressDialog) {
				progressDialog.show();
			}
		}
	}
}
