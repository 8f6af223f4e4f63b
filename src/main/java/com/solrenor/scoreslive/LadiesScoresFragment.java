/*
 * Shows a women's golf leaderboard fetched as JSON, with the user's favourite golfers pinned to
 * the top of the list and ticked. onCreateView opens the favourites database and wires up the
 * list, and onActivityCreated sets up retry and pull-to-refresh and then starts the first load.
 * Each load runs LoadScoresTask: its background step downloads and converts the rows, and
 * onPostExecute swaps them into scoreRows and favRowCount and rebuilds the adapter. Tapping a row
 * adds or removes that golfer in the favourites database and reloads, so the row moves to or from
 * the top. Tee times are shifted by the difference between the device zone and New York time.
 */
package com.solrenor.scoreslive;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import app.scores.JsonParser;
import app.scores.LadiesPlayersDb;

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

/**
 * The OnCheckedChangeListener body is empty; checkbox state is set only in the adapter's getView,
 * from favRowCount.
 */
public class LadiesScoresFragment extends Fragment implements CompoundButton.OnCheckedChangeListener  {

    private SwipeRefreshLayout swipeRefresh;
    private ListView listView, secondListView;
	private String roundDate;
	/**
	 * Static, so the last tour name parsed by any instance is shared, and the header shows it
	 * after each load.
	 */
	private static String tour;
	private static String countryCode;
	private TextView headerView;

	private ProgressDialog loadingDialog;
	/**
	 * Holds the last downloaded "pos" array and is written on the background thread.
	 */
	JSONArray scoreArray = null;
	JSONArray secondArray = null;
	ArrayList<HashMap<String, String>> scoreRows;
	ArrayList<HashMap<String, String>> pendingRows;
	ArrayList<HashMap<String, String>> tempRows;
	JsonParser jsonParser = new JsonParser();

	/**
	 * Counts rows with an empty golfer name; every load adds to it and nothing here resets it.
	 */
	int blankGolferCount;

	private int savedFavCount;
	int favSelectCount;
	int clickPosition;
	int savedClickPosition;

	private LadiesPlayersDb favDatabase;

	public int displayCount = 4;
	
	/**
	 * The zone fields below are evaluated once, when the fragment object is created, so a later
	 * zone or daylight-saving change only shows in a new instance.
	 */
	TimeZone tz = TimeZone.getDefault();
	String zone = tz.getID();
	long millis = System.currentTimeMillis();

	/**
	 * Both are offsets from UTC in milliseconds at that instant, with daylight saving included.
	 */
	int offset = TimeZone.getTimeZone(zone).getOffset(millis);
	int nyOffset = TimeZone.getTimeZone("America/New_York").getOffset(millis);

	/**
	 * Integer division truncates toward zero. On a device in Kolkata (+5:30) while New York is on
	 * EST (-5:00), the difference is 37,800,000 ms, which gives offsetHours 10, offsetMinutes 630
	 * and offsetMinutesRemainder 30. Los Angeles (-8:00) gives -3, -180 and 0.
	 */
	int offsetHours = (offset - nyOffset) / (60 * 60 * 1000);
 	int offsetMinutes = (offset - nyOffset) / (60 * 1000);
	int offsetMinutesRemainder = offsetMinutes - (offsetHours * 60);

	String localTime = offsetHours + " hours";
	
	/**
	 * Static: the golfer from the last row tap, and null until a tap happens. onActivityCreated
	 * adds it to the stored favourites value.
	 */
	public static String selectedGolfer;
	private boolean favSelectFlag = false;
	
	int favAddedCount = 0;
	int addedThisSession = 0;
	int bonusCount = 0;
	int extraCount =0;

	boolean favSelected = false;
	boolean favDefault = true;
	int favIndex;

	public LadiesScoresFragment() {};
	
	/**
	 * Static. Each add overwrites it with the tapped golfer's name, and saveFavGolfer uses it as
	 * the preference key.
	 */
	public static String favGolferKey = "FavGolfer";
	public int selectionCount;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Counts one more opening of this screen in the app's preferences.
		AppPrefs.setTimesUsed(getActivity(), AppPrefs.getTimesUsed(getActivity()) + 1);
		AppPrefs.setFavsUsed(getActivity(), AppPrefs.getFavsUsed(getActivity()) + selectedGolfer);

		// These lists must exist before the first load starts below.
		scoreRows = new ArrayList<HashMap<String, String>>();
		pendingRows = new ArrayList<HashMap<String, String>>();
		tempRows = new ArrayList<HashMap<String, String>>();

		//setup the click on the retry button
		final Button buttonRetry = (Button) getView().findViewById(R.id.buttonRetry);
        buttonRetry.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Retry shows the blocking dialog, which also makes onPostExecute install the
                // row-tap listener again.
                showDialog = true;
                loadScores();
            }});
		// Must run before loadScores, because its offline branch calls swipeRefresh.setRefreshing.
		setupSwipeRefresh();
		((MainActivity)this.getActivity()).trackScreenView("Women");
		((MainActivity)this.getActivity()).loadBannerAd();
		((MainActivity)this.getActivity()).loadInterstitial();
		showDialog = true;
		loadScores();
		
		// The task's onPostExecute is posted to the main thread and runs after this method
		// returns. So the header is filled when the load finishes, and it stays empty when
		// offline.
		headerView = (TextView) getView().findViewById(R.id.textView6);
		headerView.setText("");

		
	}

	private void setupSwipeRefresh() {
		swipeRefresh = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull leaves showDialog unchanged, which is false after the first dialog load.
				// So no dialog appears, and the tap listener already on the list stays in place.
				loadScores();
				atTop = true;
			}
		});

		// Configure the refreshing colors
		swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_green_light,	android.R.color.holo_orange_light, android.R.color.holo_red_light);
	}

	/**
	 * When online, this starts a LoadScoresTask and counts it toward the activity's ad pacing.
	 * When offline, it only shows a toast and stops the refresh spinner.
	 */
	private void loadScores() {
		//IF THEY ARE CONNECTED TO WIFI OR DATA RUN QUERY
		if (((MainActivity)this.getActivity()).isNetworkConnected()) {
			new LoadScoresTask().execute();
			((MainActivity)this.getActivity()).adCounter++;
			((MainActivity)this.getActivity()).maybeShowLargeAd();
		} else { 
			//IF THEY ARE NOT CONNECTED - SHOW NO CONNECTION/DATA WARNING
			Context context = getActivity().getApplicationContext();
			String text = "Could not connect!";
			Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
			toast.setDuration(3);
            toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();

			// The list stays disabled until a later load's onPostExecute enables it again.
			listView.setEnabled(false);
			swipeRefresh.setRefreshing(false);
		}
	}
	/**
	 * Set true by the first load, by retry and by the Refresh menu item. onPostExecute sets it
	 * false after dismissing the dialog.
	 */
	boolean showDialog;
	boolean atTop = true;
	int favRowCount =0;

	/**
	 * Each execution is a new task with its own row list, so overlapping loads never share rows;
	 * whichever finishes last decides what is shown.
	 */
	class LoadScoresTask extends AsyncTask<String, String, String> {

		// This load's rows and favourites, filled in the background and shown by onPostExecute
		// as scoreRows and favRowCount: getView ticks exactly the first favRowCount rows.
		ArrayList<HashMap<String, String>> loadedScoreRows = new ArrayList<HashMap<String, String>>();
		int loadedFavRowCount = 0;

		@Override
		protected void onPreExecute() {
			listView.setEnabled(false);
			loadingDialog = new ProgressDialog(getActivity());
			loadingDialog.setMessage("Loading Ladies Tour Scores ...");
			loadingDialog.setIndeterminate(false);
			loadingDialog.setCancelable(false);
			// The dialog is always built, so onPostExecute can test isShowing. It is only shown on
			// loads that set showDialog.
			if (showDialog) {
				loadingDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... values) {

			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			// Any missing key or bad row throws JSONException and ends the loop. Rows added before
			// that point stay in loadedScoreRows.
			JSONObject json = jsonParser.makeHttpRequest("http://scores.example/oer/getwomen.php","GET", params);

			try {
				
				scoreArray = json.getJSONArray("pos");
				scoreArray.toString();

				for (int i = 0; i < scoreArray.length(); i++) {
					JSONObject c = scoreArray.getJSONObject(i);

					//GET INDIVIDUAL SCORE DATA
					String pos = c.getString("pos");
					tour = c.getString("tour");
					String country = c.getString("country");
					
					// The lookup table is rebuilt for every row. Its keys are flag image file
					// names from the feed, and its values are three-letter codes.
					Map<String,String> countryMap = new HashMap<String,String>();  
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
					countryMap.put("5845sa.png", "RSA");
					countryMap.put("475851.gif", "USA");
					countryMap.put("476063.gif", "ENG");
					countryMap.put("476066.gif", "IRL");
					countryMap.put("475785.gif", "PHI");
					countryMap.put("482142.png", "TPE");
					countryMap.put("475767.gif", "MMR");
					countryMap.put("482142.jpg", "TPE");
					
					// A match replaces the file name, so 475608.gif becomes AUS. countryCode is
					// set too, and it keeps its old value when nothing matches.
					for (Map.Entry<String, String> entry : countryMap.entrySet()) {
						if(entry.getKey().equals(country)) {
							countryCode = entry.getValue();
							country = countryCode;
						}
					}
					// Unmatched names longer than four characters, such as any image file name,
					// are blanked, so the country column shows nothing.
					if (country.length() > 4){country = "";}
					
					// Each row overwrites roundDate, so the header shows the last row's date.
					roundDate = c.getString("date");
					String golfer = c.getString("golfer").trim();

					if ((golfer == null) || (golfer.isEmpty())) {
						golfer = "--";
						blankGolferCount++;
					}

					String tee1time = c.getString("thur");
					
					if ((tee1time == null) || (tee1time.isEmpty())) {
						tee1time = "--";
					} else {
						// Values of two characters or fewer are kept as they are.
						if (tee1time.length() > 2) {
							// The time is parsed with no date, shifted by the whole hours and then
							// the leftover minutes, and formatted back, so crossing midnight
							// simply wraps. With offsetHours 3, 11:30 PM becomes 2:30 AM. A value
							// that fails to parse is kept unchanged.
							SimpleDateFormat curFormater = new SimpleDateFormat("h:mm a", Locale.US); 
							Date dateObj;		    
							try {
								dateObj = curFormater.parse(tee1time);
								Calendar cal = Calendar.getInstance();
						   		cal.setTime(dateObj);
						   		cal.add(Calendar.HOUR, offsetHours);
						   		cal.add(Calendar.MINUTE, offsetMinutesRemainder);
						   		String newDateStr = curFormater.format(cal.getTime());
						   		tee1time = newDateStr;
						   		} catch (ParseException e) {
						   		e.printStackTrace();
						   		}
							}	}
					
					String round = c.getString("round");
					if ((round == null) || (round.isEmpty())) {
						round = "--";
					}
					
					String score = c.getString("score");
					if ((score == null) || (score.isEmpty())) {
						score = "--";
					}

					HashMap<String, String> map = new HashMap<String, String>();
					HashMap<String, String> favmap = new HashMap<String, String>();
						
					// If the golfer is not in the FAVDB then add to list 
						if (!favDatabase.hasPlayer(golfer)) {
							
							map.put("pos", pos);
							map.put("golfer", golfer);
							map.put("thur", tee1time);
							map.put("score", score);
							map.put("round", round);
							map.put("country", country);

							loadedScoreRows.add(map);
							Log.d("I am NOT in the FAV DB", "" + golfer);
							
						 // If the golfer IS in the FAVDB then add above all available in ArrayList<>
						} else {
							Log.d("I am in the FAV DB","Add me to top of list"+ golfer);
							loadedFavRowCount = loadedFavRowCount + 1;
							
							favmap.put("pos", pos);
							favmap.put("golfer", golfer);
							favmap.put("thur", tee1time);
							favmap.put("score", score);
							favmap.put("round", round);
							favmap.put("country", country);

							loadedScoreRows.add(0, favmap);
							}
						}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String result) {
			// Nothing is shown when the screen was left while the load ran.
			if (getView() == null) {
				return;
			}
			// The list is replaced whole, so the adapter below never sees a half-filled list.
			scoreRows = loadedScoreRows;
			favRowCount = loadedFavRowCount;

			// Only loads that showed the dialog reach this block: the first load, retry and the
			// Refresh menu item. On those the tap listener is set; otherwise the earlier listener
			// stays on the list.
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
				showDialog = false;

				AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Log.d("NumofFavs count AS OF onitemClick", "" +favSelectCount);
						// The position is written to preferences and read straight back into
						// savedClickPosition.
						clickPosition = position;
						saveClickPosition("GoolfNoTEXT2", clickPosition);
						loadClickPosition();
						
						Log.d("NumofFavs increase by 1 in onItemClick", "" + favSelectCount);
						CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox1);
						String data = parent.getItemAtPosition(position).toString();
						
						@SuppressWarnings("unchecked")
						HashMap<String, String> score = (HashMap<String, String>)listView.getItemAtPosition(position);
						String golfer = score.get("golfer");
						Log.d("SCORE DATA:", ""+golfer);
						Log.d("VALUE BEFORE SUBSTRING:", ""+data);

						selectedGolfer = golfer;

						favDatabase.hasPlayer(selectedGolfer);
						favDatabase.countPlayers();

						// A tap toggles membership: a golfer who is absent is added, and one who
						// is present is removed.
						if (favDatabase.hasPlayer(selectedGolfer) == false) {
							Log.d("This golfer is not in the fav database - add them", "" + selectedGolfer);
							addedThisSession++;
							favAddedCount++;
							favGolferKey = selectedGolfer;		    	
							saveFavGolfer("FavGolfer", selectedGolfer);
							favDatabase.addPlayer(favGolferKey);
							Toast.makeText(getActivity(), "LPGA Favourite Selected", Toast.LENGTH_LONG).show();

						} else {
							Log.d("This golfer IS IN the fav database", "" + selectedGolfer);
							favDatabase.deletePlayer(selectedGolfer);
							// Keeps the tick count one lower until the reload below replaces it
							// with a fresh count.
							favRowCount = favRowCount - 1;
							Toast.makeText(getActivity(), "LPGA Favourite Removed", Toast.LENGTH_LONG).show();
							Log.d("Deseleted the golfer - delete them", "" + selectedGolfer);
						}
						// The reload rebuilds the list, so the golfer moves to the top or back to
						// feed order.
						loadScores();
						Log.d("", "" + selectedGolfer);
						
						// Writes favSelectCount, which no code here changes, and reads it back
						// into savedFavCount.
						saveFavCount("GolfNoTEXT", favSelectCount);
						loadFavCount();
					}
			
				};

				listView.setOnItemClickListener(listener);
				
			}

			// onPostExecute already runs on the main thread, so runOnUiThread runs this at once
			// instead of posting it.
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() { 
					headerView = (TextView) getView().findViewById(R.id.textView6);
					// tour and roundDate hold the last parsed row's values. When a load yields no
					// rows, they keep whatever earlier loads left.
					headerView.setText("  " + tour + " - " + roundDate );
					SimpleAdapter adapter = new SimpleAdapter(getActivity(), scoreRows, R.layout.women_list_item, new String[] {"pos", "golfer", "country", "score", "thur", "round" },
							new int[] { R.id.from, R.id.subject,  R.id.country,  R.id.date, 
							R.id.mail, R.id.roundscore }) {

						@Override
						public View getView(final int position, View convertView, ViewGroup parent){
							System.out.println("getview:" + position +" "+convertView);  
							final View row = super.getView(position, convertView, parent);
							final CheckBox checkBox = (CheckBox) row.findViewById(R.id.checkBox1);
							final TextView textView2 = (TextView) row.findViewById(R.id.textView2);
							Log.d("Condition", "Totals: "+ addedThisSession+bonusCount+extraCount);
							Log.d ("In Getview", "favselect: "+favSelected + favDefault +favAddedCount);
							
							long favRows = favRowCount;
							Log.d("Counter", "Databases Counter "+favDatabase.countPlayers());
							Log.d("FAV Counter", "Fav Counter "+favRows);
							// favourites sit at the top of the list, so the first rows are checked
						    for(int i=0; i<favRows; i++){ 
						        if(position == i){
						            checkBox.setChecked(true);

						        }

						    }
							// Odd positions get listbg and even positions get listbgwhite, giving
							// alternating stripes.
							row.setBackgroundResource(position %2 == 1 ? R.drawable.listbg: R.drawable.listbgwhite);

							if(favSelected & position == 0) {
								if(favDefault == false){//if user sets default to false
									checkBox.setChecked(true);
								}
									
							}
							 // Recycled row views may arrive ticked, so rows past the favourite
							 // block are unticked here. Together with the loop, rows with position
							 // below favRows are ticked and all others are not.
							 if (position >= favRows) {
								 checkBox.setChecked(false);
							 } 
							
							return row;
							

						}
						
						
					};

					listView.setAdapter(adapter);
					// The empty view is shown when scoreRows has no rows, for example after a
					// failed parse.
					listView.setEmptyView(getView().findViewById(android.R.id.empty));
					
				    
				}

			});

			// The list was disabled in onPreExecute. Enabling it here, after the adapter swap,
			// keeps taps off a list that is being replaced.
			listView.setEnabled(true);
			swipeRefresh.setRefreshing(false);
		}
	}

	/**
	 * Reads the GolfNoTEXT count from SHARED_PREFS, defaulting to 0 when the key is absent.
	 */
	public void loadFavCount(){
		SharedPreferences prefs = getActivity().getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
		savedFavCount = prefs.getInt("GolfNoTEXT",0);
		Log.d("Load Number of times Fav selected in Memory ",""+savedFavCount);
	}
	
	/**
	 * Reads the GolfNoTEXT2 position from SHARED_PREFS, defaulting to 0.
	 */
	public void loadClickPosition(){
		SharedPreferences prefs = getActivity().getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
		savedClickPosition = prefs.getInt("GolfNoTEXT2",0);
		Log.d("Load current click position in Memory ",""+savedClickPosition);
	}
	
	/**
	 * The key and value arguments are not read. The entry goes under favGolferKey with
	 * selectedGolfer as its value, and since the tap handler sets both to the tapped golfer, the
	 * key and the value are the same name.
	 */
	public void saveFavGolfer(String key, String value){
		SharedPreferences prefs = getActivity().getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(favGolferKey,selectedGolfer);
		editor.apply();
		Log.d("This is the 1st Golfers Name Saved ",""+favGolferKey);
	}
	
	/**
	 * The arguments are not read. favSelectCount is stored under GolfNoTEXT, the key that
	 * loadFavCount reads.
	 */
	public void saveFavCount(String key, int value){
		SharedPreferences prefs = getActivity().getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("GolfNoTEXT",favSelectCount);
		editor.apply();
		Log.d("Saved Number of times Fav selected ",""+favSelectCount);
	}
	
	/**
	 * The arguments are not read. clickPosition is stored under GolfNoTEXT2, the key that
	 * loadClickPosition reads.
	 */
	public void saveClickPosition(String key, int value){
		SharedPreferences prefs = getActivity().getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("GolfNoTEXT2",clickPosition);
		editor.apply();
		Log.d("Saved current click position ",""+clickPosition);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){}

	final String prefsName = "MyPrefsFile";
	final String prefsName2 = "MyPrefsFile2";
	final String prefsName4 = "MyPrefsFile4"; 

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		Log.d("ONCONFIG", "ONCONFIG");
	} 

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// A load still running would otherwise leave its dialog on the window.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 // The database must exist before onActivityCreated loads scores, because every row is checked against
		 // it.
		 favDatabase = new LadiesPlayersDb(getActivity());
		{
		
		View rootView = inflater.inflate(R.layout.women_list, container, false);
		
		(this).setHasOptionsMenu(true);

		SharedPreferences setFav = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences getName = getActivity().getSharedPreferences("pref2", Context.MODE_PRIVATE);
		
		listView = (ListView) rootView.findViewById(R.id.list);
		secondListView = (ListView) rootView.findViewById(R.id.list);

		// Makes offsetHours zero or negative when the device zone is at or behind New York.
		// offsetMinutesRemainder is left as computed.
		if ( offset <= nyOffset ) {
			int absHours = Math.abs(offsetHours);
			offsetHours = absHours * (-1);
		} 
		 
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// atTop is true whenever the list is not being scrolled, and the Refresh menu item
				// only reloads then.
				atTop = (scrollState == SCROLL_STATE_IDLE);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		});

		// Lifts every StrictMode thread check for the calling thread, which here is the main
		// thread, on SDK levels above 9.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build(); 
			StrictMode.setThreadPolicy(policy); 
		}
	
		return rootView;
		}
	}
	 
	/**
	 * Returns true for every item, including ids not handled here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_settings: 
			Intent settingsIntent = new Intent(getActivity(), MyPreferencesActivity.class); 
			startActivity(settingsIntent);
			return true;
		// Clears every stored favourite and reloads, so all rows return to feed order unticked.
		case R.id.action_add:
			favDatabase.deleteAll();
			loadScores();
			Toast.makeText(getActivity(), "All LPGA Favs Removed", Toast.LENGTH_LONG).show();
			return true;
		case R.id.menu_load:
			if (atTop) {
				showDialog = true;
				loadScores();
			}
		}
		return true;
	}
	
	/**
	 * Only the settings item and the clear-favourites item are shown. The menu must already hold
	 * every id below, because findItem returns null for an id that is absent.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	 
		if(menu!=null) {
		menu.findItem(R.id.action_settings).setVisible(true); 
		menu.findItem(R.id.action_add).setVisible(true);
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
}
