/*
 * Shows a live seniors-tour leaderboard in a swipe-to-refresh list and lets the user tap a row to
 * mark or unmark a golfer as a favourite. Each fetchScores call starts a FetchSeniorsTask. The
 * task reads a JSON feed in the background, turns each entry into a row map with the tee time
 * shifted from New York time to the device's zone, and puts favourites held in favDb at the top.
 * onPostExecute then builds a SimpleAdapter whose row views check the boxes of the leading
 * favourite rows. Tapping a row toggles that golfer in favDb and fetches again, so order and
 * checkboxes are rebuilt from the database rather than edited in place. The host must be
 * MainActivity, which supplies the network check, ads and screen tracking.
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
import app.scores.JsonParser;
import app.scores.SeniorsPlayersDb;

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

public class SeniorsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * Created anew by each fetch's onPreExecute and shown only when forceReload is set; it is
     * dismissed in onPostExecute or in onDestroyView.
     */
    private ProgressDialog progressDialog;
    /**
     * Rows backing the list adapter; each map holds pos, golfer, thur, score, round and country
     * strings, and the whole list is replaced after every fetch.
     */
    ArrayList<HashMap<String, String>> rows;
    private TextView headerView;
    /**
     * Preference key used by saveFavGolfer; onItemClick overwrites it with the tapped golfer's
     * name, and being static the change is seen by every instance.
     */
    public static String favGolferKey = "FavGolfer";
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("ONCONFIG","ONCONFIG");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A fetch still running would otherwise leave its dialog on the window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Must run after the view exists, since it finds the SwipeRefreshLayout through getView().
     */
    private void setupRefresh() {
        swipeRefresh = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull starts a fetch without forceReload, so no progress dialog appears; the
                // pull spinner is stopped when the task or the offline branch finishes.
                SeniorsFragment.this.fetchScores();
                atTop=true;
            }
        });
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    /**
     * Needs the host to be MainActivity. When online, each call starts a new task and counts one
     * more load toward the host's large ad; calls can overlap, and each finishing task replaces
     * rows in turn.
     */
    private void fetchScores() {
        if(((MainActivity)getActivity()).isNetworkConnected()==true) {
            new FetchSeniorsTask().execute();
            // Request ad after loading anything in the main screen
            ((MainActivity) getActivity()).adCounter++;
            ((MainActivity) getActivity()).maybeShowLargeAd();
        }else
        {
            // Offline, the list is disabled and the pull spinner stopped; the list stays disabled
            // until a later fetch completes.
            Toast toast = Toast.makeText(getActivity().getApplicationContext(), "Could not connect!", Toast.LENGTH_SHORT);
            toast.setDuration(3);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            listView.setEnabled(false);
            swipeRefresh.setRefreshing(false);


        }
    }

    public SeniorsFragment() {
    }

    /**
     * These initialisers run once, when the fragment object is built, so the zone offsets reflect
     * the daylight-saving rules in force at that moment.
     */
    TimeZone timeZone = TimeZone.getDefault();
    String timeZoneId = timeZone.getID();
    long startTimeMillis = System.currentTimeMillis();
    //Get the current time and define two time zones: (1) gmt/NY offset, and (2) local offset

    int newYorkOffset = TimeZone.getTimeZone("America/New_York").getOffset(startTimeMillis);
    int localOffset = TimeZone.getTimeZone(timeZoneId).getOffset(startTimeMillis);
    /**
     * Device at UTC+5:30 while New York is at UTC-5: the difference is 37,800,000 ms, so
     * offsetHours is 10 (integer division drops the half hour), offsetMinutes 630 and
     * offsetMinutesRemainder 30. A device at UTC+1 gives 6, 360 and 0.
     */
    int offsetHours = (localOffset - newYorkOffset) / (60*60*1000);
    int offsetMinutes = (localOffset - newYorkOffset) / (60 * 1000);
    int offsetMinutesRemainder = offsetMinutes - (offsetHours*60);
    String offsetLabel = offsetHours + " hours";

    /**
     * Number of favourite rows at the head of rows; set from each fetch's count and read by the
     * adapter's getView to decide which checkboxes are checked.
     */
    int favGolfersShown = 0;
    int favCount;
    int addedFavCount = 0;
    int addedCount = 0;
    int zeroCounterB = 0;
    int zeroCounterC = 0;
    /**
     * Position of the last tapped row, saved under GolfNoTEXT2; loadedClickPosition holds the
     * value read back.
     */
    int clickPosition;
    int loadedClickPosition;
    private int loadedFavCount;
    private boolean unusedFlag = false;
    public int unusedCounter = 0;
    final String prefsFileName = "MyPrefsFile";
    final String prefsFileName2 = "MyPrefsFile2";
    final String prefsFileName4 = "MyPrefsFile4";
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Store of favourite golfer names; created in onCreateView and queried for every feed entry to
     * order the rows.
     */
    private SeniorsPlayersDb favDb;
    JsonParser jsonClient = new JsonParser();
    JSONArray seniorsArray = null;

    /**
     * date and tour are overwritten by each feed entry, so the header shows those of the last
     * entry parsed; tour and countryCode are static and shared across instances.
     */
    private String date;
    private static String tour;
    private static String countryCode;
    /**
     * Static name of the golfer last tapped; onActivityCreated appends it to the app's favourites
     * usage record.
     */
    public static String golferName;
    int blankGolferCount;
    ArrayList<HashMap<String, String>> unusedRows;
    ArrayList<HashMap<String, String>> pendingRows;
    private ListView listViewAlt;
    JSONArray unusedArray = null;
    public int refreshInterval = 4;
    private ListView listView;
    /**
     * When true at the start of a fetch, the progress dialog is shown; on completion the row click
     * listener is installed and the flag cleared.
     */
    boolean forceReload = false;
    /**
     * Set by the scroll listener and by pull refresh; menu_load only reloads while it is true.
     */
    boolean atTop = true;
    int unusedInt =0;
    boolean favSelectFlag = false;
    boolean favSelectDefault = true;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    /**
     * Returns true for every item, so any selection is reported as handled here. Clearing all
     * favourites refetches so the former favourites drop back to their feed positions.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case R.id.action_settings:
                Intent settingsIntent = new Intent(getActivity(), MyPreferencesActivity.class);
                startActivity(settingsIntent);
                break;
            case R.id.menu_load:
                // A reload from the menu is only allowed while the list is not scrolling, and it
                // is forced so the dialog shows.
                if(atTop==true){
                    forceReload = true;
                    fetchScores();}
                break;
            case R.id.action_add:
                favDb.deleteAll();
                fetchScores();
                Toast.makeText(getActivity(), "All Senior Favs Removed", Toast.LENGTH_LONG).show();
                break;
        }
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Every id listed must be present in the menu, since findItem returns null for an absent
        // item and the chained setVisible would then throw.
        if(menu!=null)
        {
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

    /**
     * Reads back the value saveFavCount stored under GolfNoTEXT in SHARED_PREFS, or 0 if none was
     * ever saved.
     */
    public void loadFavCount() {
        SharedPreferences prefs = getActivity().getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        loadedFavCount = prefs.getInt("GolfNoTEXT", 0); //0 is the default value.
        Log.d("Load Number of times Fav selected in Memory ", "" + loadedFavCount);
    }
    /**
     * Reads back what saveClickPosition stored under GolfNoTEXT2, or 0 if nothing was saved.
     */
    public void loadClickPosition() {
        SharedPreferences prefs = getActivity().getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        loadedClickPosition = prefs.getInt("GolfNoTEXT2", 0); //0 is the default value.
        Log.d("Load current click position in Memory ", "" + loadedClickPosition);
    }
    /**
     * Writes the static golferName into SHARED_PREFS under the current favGolferKey, using apply
     * so the disk write happens asynchronously.
     */
    public void saveFavGolfer(String key, String name){

        SharedPreferences prefs = getActivity().getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(favGolferKey, golferName);

        editor.apply();
        Log.d("This is the 1st Golfers Name Saved ", "" + favGolferKey);


    }



    /**
     * Stores the favCount field under GolfNoTEXT; apply updates the in-memory preferences at once,
     * so an immediate loadFavCount sees the new value.
     */
    public void saveFavCount(String key, int remember){

        SharedPreferences prefs = getActivity().getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("GolfNoTEXT", favCount);

        editor.apply();
        Log.d("Saved Number of times Fav selected ", "" + favCount);

    }
    /**
     * Stores the clickPosition field under GolfNoTEXT2, the entry loadClickPosition reads.
     */
    public void saveClickPosition(String key, int remember){

        SharedPreferences prefs = getActivity().getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("GolfNoTEXT2", clickPosition);

        editor.apply();
        Log.d("Saved current click position ", "" + clickPosition);

    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so listView and favDb already exist when the first fetch starts
        // below.
        super.onActivityCreated(savedInstanceState);

        // Counts each time this screen is set up, including after the fragment is recreated.
        AppPrefs.setTimesUsed(getActivity(), AppPrefs.getTimesUsed(getActivity()) + 1);
        AppPrefs.setFavsUsed(getActivity(), AppPrefs.getFavsUsed(getActivity()) + golferName);

        // rows stays empty until the first fetch's rows replace it.
        rows = new ArrayList<HashMap<String, String>>();
        unusedRows = new ArrayList<HashMap<String, String>>();
        pendingRows = new ArrayList<HashMap<String, String>>();

        Button retry=(Button)getView().findViewById(R.id.buttonRetry);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                forceReload = true;
                SeniorsFragment.this.fetchScores();
            }
        });

        // swipeRefresh must exist before fetchScores, whose offline branch calls setRefreshing on
        // it.
        setupRefresh();

        ((MainActivity) getActivity()).trackScreenView("Seniors");
        ((MainActivity) getActivity()).loadBannerAd();
        ((MainActivity) getActivity()).loadInterstitial();
        // Forcing the first load shows the progress dialog and makes onPostExecute install the row
        // click listener.
        forceReload = true;
        fetchScores();
        // This is the Custom listview text
        headerView = (TextView) getView().findViewById(R.id.textView6);
        // Stays empty until onPostExecute fills in tour and date.
        headerView.setText("");



    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // favDb is created before the first fetch, whose background loop queries it for every feed
        // entry.
        favDb = new SeniorsPlayersDb(getActivity());

        View rootView = inflater.inflate(R.layout.senior_list, container, false);
        setHasOptionsMenu(true);
        SharedPreferences settings =
                getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences settings2 =
                getActivity().getSharedPreferences("pref2", Context.MODE_PRIVATE);
        listView = (ListView) rootView.findViewById(R.id.list);
        listViewAlt = (ListView) rootView.findViewById(R.id.list);
        // Adjust the shift in times between New York and the user's location

        if (localOffset <= newYorkOffset) {
            offsetHours = Math.abs(offsetHours) * -1;
        }

        listView.setOnScrollListener(
                new AbsListView.OnScrollListener() {
                    @Override
                    public void onScroll(AbsListView view,
                                         int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    }

                    @Override
                    public void onScrollStateChanged(AbsListView view,
                                                     int scrollState) {
                        // atTop means the list has stopped scrolling, not where it rests.
                        if (scrollState == SCROLL_STATE_IDLE) {
                            atTop = true;
                        } else atTop = false;
                    }
                }
        );


        // Lifts StrictMode's thread checks for the calling thread on API levels above 9.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        return rootView;
    }


    /**
     * One task per fetch. onPreExecute and onPostExecute run on the main thread and doInBackground
     * on a worker; the background step also writes the fragment's seniorsArray, tour, date and
     * countryCode fields.
     */
    class FetchSeniorsTask extends AsyncTask<String, String, String> {
        // This fetch's rows and favourites, filled in the background and shown by onPostExecute
        // as rows and favGolfersShown.
        ArrayList<HashMap<String, String>> loadedRows = new ArrayList<HashMap<String, String>>();
        int loadedFavGolfersShown = 0;

        @Override
        protected void onPreExecute() {
            // The list stays disabled until onPostExecute, so rows cannot be tapped while a fetch
            // runs.
            listView.setEnabled(false);
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading Seniors Tour Scores ...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            // Only forced loads show the dialog; pull refreshes and refetches after a tap rely on
            // the swipe spinner or show nothing.
            if(forceReload==true){
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... args) {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            // The request sends no parameters. Each entry of the response's pos array must carry
            // pos, tour, country, date, golfer, thur, round and score, as getString throws on a
            // missing key.
            JSONObject json = jsonClient.makeHttpRequest("http://golfdata.example/oer/getseniors.php", "GET", params);

            // A JSONException, including a missing key in any entry, ends the loop; rows built
            // before it are kept and still shown.
            try {
                // looping through All Seniors
                seniorsArray = json.getJSONArray("pos");
                for (int i = 0; i < seniorsArray.length(); i++) {
                    JSONObject c = seniorsArray.getJSONObject(i);

                    // Adding each child node to HashMap key => value
                    String pos = c.getString("pos");
                    tour = c.getString("tour");
                    String country = c.getString("country");
                    // Lookup from the feed's country value, an image file name, to a short code;
                    // the map is rebuilt for every entry.
                    HashMap<String, String> imageCountry = new HashMap<String, String>();
                    imageCountry.put("476067.gif", "NIR");
                    imageCountry.put("475594.gif", "ALB");
                    imageCountry.put("475608.gif", "AUS");
                    imageCountry.put("475595.gif", "ZIM");
                    imageCountry.put("475600.gif", "ZAM");
                    imageCountry.put("475604.gif", "ARG");
                    imageCountry.put("475609.gif", "AUT");
                    imageCountry.put("475612.gif", "BAN");
                    imageCountry.put("475615.gif", "BEL");
                    imageCountry.put("475619.gif", "BOL");
                    imageCountry.put("475623.gif", "BRA");
                    imageCountry.put("475634.gif", "VEN");
                    imageCountry.put("475635.gif", "CAN");
                    imageCountry.put("475643.gif", "CHL");
                    imageCountry.put("475644.gif", "CHN");
                    imageCountry.put("475654.gif", "GBR");
                    imageCountry.put("475682.gif", "THA");
                    imageCountry.put("475687.gif", "DEN");
                    imageCountry.put("475696.gif", "SWE");
                    imageCountry.put("475706.gif", "FIN");
                    imageCountry.put("475707.gif", "FRA");
                    imageCountry.put("475711.gif", "GER");
                    imageCountry.put("475724.gif", "HKG");
                    imageCountry.put("475727.gif", "IND");
                    imageCountry.put("475728.gif", "IDN");
                    imageCountry.put("475731.gif", "ITA");
                    imageCountry.put("475733.gif", "JPN");
                    imageCountry.put("475734.gif", "KAZ");
                    imageCountry.put("475741.gif", "KOR");
                    imageCountry.put("475645.gif", "COL");
                    imageCountry.put("475705.gif", "FJI");
                    imageCountry.put("475853.gif", "VNM");
                    imageCountry.put("475730.gif", "ISR");
                    imageCountry.put("475754.gif", "MAS");
                    imageCountry.put("475761.gif", "MEX");
                    imageCountry.put("475765.gif", "MAR");
                    imageCountry.put("475770.gif", "NED");
                    imageCountry.put("475773.gif", "NZL");
                    imageCountry.put("475778.gif", "NOR");
                    imageCountry.put("475780.gif", "PAK");
                    imageCountry.put("475783.gif", "PAR");
                    imageCountry.put("475787.gif", "POR");
                    imageCountry.put("475788.gif", "CUB");
                    imageCountry.put("475823.gif", "SIN");
                    imageCountry.put("475833.gif", "ESP");
                    imageCountry.put("475842.png", "SCO");
                    imageCountry.put("475845.png", "WAL");
                    imageCountry.put("475845sa.png", "RSA");
                    imageCountry.put("5845sa.png", "RSA");
                    imageCountry.put("475832.gif", "RSA");
                    imageCountry.put("475851.gif", "USA");
                    imageCountry.put("476063.gif", "ENG");
                    imageCountry.put("476066.gif", "IRL");
                    imageCountry.put("475785.gif", "PHI");
                    imageCountry.put("482142.png", "TPE");
                    imageCountry.put("475767.gif", "MMR");
                    imageCountry.put("482142.jpg", "TPE");
                    // Scans every entry for a key equal to country; on a match country becomes the
                    // mapped code, otherwise it keeps the feed's value.
                    for (Map.Entry entry : imageCountry.entrySet()) {
                        if (entry.getKey().equals(country)) {
                            countryCode = (String) entry.getValue();
                            country = countryCode;
                        }
                    }
                    // Values longer than four characters, such as an unmatched image file name,
                    // are blanked so the country column shows nothing.
                    if (country.length() > 4){
                        country = "";
                    }

                    date = c.getString("date");
                    String golfer = c.getString("golfer");
                    golfer = golfer.trim();
                    // A name that is blank after trimming becomes --, and blankGolferCount counts
                    // such entries.
                    if (golfer == null || golfer.isEmpty()){
                        golfer = "--";
                        blankGolferCount++;

                    }
                    String thur = c.getString("thur");
                    if (thur == null || thur.isEmpty()){
                        thur = "--";
                    }else if(thur.length()>2){
                        SimpleDateFormat displayFormat = new SimpleDateFormat("h:mm a", Locale.US);
                        Calendar cal = Calendar.getInstance();
                        try {
                            Date thursTime = displayFormat.parse(thur);
                            cal.setTime(thursTime);
                            cal.add(Calendar.HOUR,offsetHours);
                            cal.add(Calendar.MINUTE, offsetMinutesRemainder);
                            thur = displayFormat.format(cal.getTime());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }
                    String round = c.getString("round");
                    if (round == null || round.isEmpty()){
                        round = "--";
                    }
                    String score = c.getString("score");
                    if (score == null || score.isEmpty()){
                        score = "--";
                    }
                    // tmp hashmap for single calendar
                    HashMap<String, String> rowMap = new HashMap<String, String>();
                    HashMap<String, String> favRowMap = new HashMap<String, String>();


                    if (favDb.hasPlayer(golfer) == false) {
                        rowMap.put("pos", pos);
                        rowMap.put("golfer", golfer);
                        rowMap.put("thur", thur);
                        rowMap.put("score", score);
                        rowMap.put("round", round);
                        rowMap.put("country", country);
                        loadedRows.add(rowMap);
                        Log.d("I am NOT in the FAV DB", "" + golfer);
                    } else {
                        Log.d("I am in the FAV DB", "Add me to top of list" + golfer);
                        // Counts the rows at the head of loadedRows that are favourites, which
                        // getView later uses to check their boxes.
                        loadedFavGolfersShown++;
                        favRowMap.put("pos", pos);
                        favRowMap.put("golfer", golfer);
                        favRowMap.put("thur", thur);
                        favRowMap.put("score", score);
                        favRowMap.put("round", round);
                        favRowMap.put("country", country);
                        loadedRows.add(0, favRowMap);

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            // Nothing is shown when the screen was left while the fetch ran.
            if (getView() == null) {
                return;
            }
            // Replacing rows before building the adapter makes the new adapter show this fetch's
            // list.
            rows = loadedRows;
            favGolfersShown = loadedFavGolfersShown;



            // The dialog is only showing for forced loads, so the click listener is installed and
            // forceReload cleared only then; the listener stays on the list through later fetches.
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
                forceReload = false;


                AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                        Log.d("NumofFavs count AS OF onitemClick", "" + favCount);
                        // Saves the tapped position to SHARED_PREFS and reads it straight back
                        // into loadedClickPosition.
                        clickPosition = position;
                        saveClickPosition("GoolfNoTEXT2", position);
                        loadClickPosition();

                        Log.d("NumofFavs increase by 1 in onItemClick", "" + favCount);

                        CheckBox checkBox = (CheckBox)v.findViewById(R.id.checkBox1);
                        String value = parent.getItemAtPosition(position).toString();
                        // The golfer name comes from the tapped row's map, the same string favDb
                        // stores and looks up.
                        String golfer = (String) ((Map<?, ?>) listView.getItemAtPosition(position)).get("golfer");
                        Log.d( "SCORE DATA:", "" + golfer);
                        Log.d("VALUE BEFORE SUBSTRING:", "" + value);
                        golferName = golfer;

                        boolean keyCheckBoolean = favDb.hasPlayer(golferName);
                        long keyCount = favDb.countPlayers();

                        boolean hasKey = favDb.hasPlayer(golferName);
                        // Toggles membership: an absent golfer is saved and added, a present one
                        // deleted. favGolfersShown is lowered at once, ahead of the refetch that
                        // recounts it.
                        if (hasKey==false){

                            Log.d("This golfer is not in the fav database - add them", "" + golferName);
                            addedCount=addedCount+1;
                            addedFavCount++;
                            favGolferKey=golferName;
                            saveFavGolfer("FavGolfer", golferName);
                            favDb.addPlayer(favGolferKey);
                            Toast.makeText(getActivity(), "Senior Favourite Selected", Toast.LENGTH_LONG).show();
                        }else{
                            Log.d("This golfer IS IN the fav database", "" + golferName);
                            favDb.deletePlayer(golferName);
                            favGolfersShown--;
                            Toast.makeText(getActivity(), "Senior Favourite Removed", Toast.LENGTH_LONG).show();
                            Log.d("Deseleted the golfer - delete them", "" + golferName);

                        }

                        // Refetches so the toggled golfer moves into or out of the favourite
                        // block; this fetch is not forced, so no dialog shows.
                        fetchScores();
                        Log.d("",""+golferName);


                        saveFavCount("GolfNoTEXT", favCount);
                        loadFavCount();



                        }

                };
                listView.setOnItemClickListener(itemClickListener);


            }



            // onPostExecute already runs on the main thread, so runOnUiThread runs this block at
            // once.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    headerView = (TextView) getView().findViewById(R.id.textView6);
                    headerView.setText("  "+tour+" - "+date);

                    // Columns pos, golfer, country, score, thur and round fill the row layout's
                    // from, subject, country, date, mail and roundscore views in that order.
                    SimpleAdapter adapter = new SimpleAdapter(getActivity(), rows,
                            R.layout.senior_list_item, new String[]{"pos","golfer","country","score","thur", "round"}, new int[]{
                            R.id.from, R.id.subject, R.id.country, R.id.date, R.id.mail, R.id.roundscore}){
                        @Override

                        public View getView(int pos, View inView, ViewGroup parent)
                        {
                            System.out.println("getview:" + pos + " " + inView);
                            // super.getView may hand back a recycled row, so the checkbox state is
                            // set explicitly for every position.
                            View v = super.getView(pos, inView, parent);
                            final CheckBox cb = (CheckBox) v.findViewById(R.id.checkBox1);
                            TextView textView2 = (TextView)v.findViewById(R.id.textView2);
                            Log.d("Condition", "Totals: " + addedCount + zeroCounterB + zeroCounterC);
                            Log.d("In Getview", "favselect: "+favSelectFlag+favSelectDefault+addedFavCount);
                            long favRows = favGolfersShown;
                            long keyCounter = favDb.countPlayers();
                            Log.d("Counter","Databases Counter "+keyCounter);
                            Log.d("FAV Counter","Fav Counter "+favRows);
                            // Favourites sit at the top of the list, so the first rows are checked
                            for (int i = 0; i < favRows; i++) {
                                if (pos==i){
                                    cb.setChecked(true);
                                }
                            }
                                // Alternates backgrounds: odd positions use listbg, even ones
                                // listbgwhite.
                                if(pos%2==1){
                                    v.setBackgroundResource(R.drawable.listbg);
                                }else {
                                    v.setBackgroundResource(R.drawable.listbgwhite);
                                }
                            boolean favFirstRow = favSelectFlag & pos==0;
                            if(!favSelectDefault & favFirstRow){
                                cb.setChecked(true);
                            }
                            // Clears any check a recycled view carried over from a favourite row.
                            if(pos>=favRows){
                                cb.setChecked(false);
                            }
                            return v;
                        }
                    };

                    listView.setAdapter(adapter);
                    // The layout's android.R.id.empty view is shown while rows is empty.
                    listView.setEmptyView(getView().findViewById(android.R.id.empty));

                }
            });
            // Re-enables the list and stops the pull spinner whichever path started the fetch.
            listView.setEnabled(true);
            swipeRefresh.setRefreshing(false);

        }
    }

}
