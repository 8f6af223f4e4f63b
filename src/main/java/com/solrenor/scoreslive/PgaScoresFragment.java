/*
 * Shows a golf leaderboard from a JSON feed in a list, with golfers stored in a favourites
 * database pinned to the top and ticked. refreshScores starts a ScoresLoadTask when the host
 * MainActivity reports a connection. The task builds rows in doInBackground, and onPostExecute
 * swaps them into scoreRows and favCount and binds a SimpleAdapter whose getView ticks the first
 * favCount rows. Tapping a row adds or removes that golfer in the database and reloads. Tee times
 * are moved from New York time to the device's zone using offsets worked out once, when the
 * fragment object is built.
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
import app.scores.PlayersDb;

import com.solrenor.scores.live.MyPreferencesActivity;
import com.solrenor.scores.live.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows PGA Tour scores
 *
 */
public class PgaScoresFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    final String prefsNameOne = "MyPrefsFile";
    final String prefsNameTwo = "MyPrefsFile2";
    final String prefsNameFour = "MyPrefsFile4";

    private SwipeRefreshLayout swipeRefresh;
    private ProgressDialog progressDialog;
    private ListView scoresList;
    /**
     * Static, so shared by every instance. The row click handler sets it to the tapped golfer's
     * name, and onActivityCreated appends whatever it holds to the stored favourites text.
     */
    public static String golferName;
    /**
     * Written by the background task for each row and read on the main thread for the header, so
     * the header shows the values from the last row parsed.
     */
    private static String tourName, countryCode;
    /**
     * Starts as "FavGolfer", but the click handler overwrites it with the golfer's name before
     * calling saveFavGolfer. From the first added favourite on, the preference key is therefore
     * the golfer's own name.
     */
    public static String favGolferKey = "FavGolfer";

    //timezone code
    TimeZone userTimeZone = TimeZone.getDefault();
    String userZoneId = userTimeZone.getID();
    long startTimeMillis =  System.currentTimeMillis();
    /**
     * Both offsets are taken at the instant the fragment is built, so they include daylight saving
     * as it stands then and are not updated while the fragment lives.
     */
    int etOffsetMillis =  TimeZone.getTimeZone("America/New_York").getOffset(startTimeMillis);
    int gmtOffsetMillis =  TimeZone.getTimeZone(userZoneId).getOffset(startTimeMillis);
    /**
     * Integer division truncates toward zero. For example, a device at UTC+5:30 while New York is
     * at UTC-4 gives 19800000 - (-14400000) = 34200000 ms, so hourDifference is 9.
     */
    int hourDifference =(gmtOffsetMillis-etOffsetMillis)/(60 * 60 * 1000);
    //use this value to convert times on leaderboard
    int totalMinuteDiff =(gmtOffsetMillis-etOffsetMillis) / 60000;
    /**
     * Holds the minutes left over from the whole hours, with the same sign as the difference. In
     * the UTC+5:30 example totalMinuteDiff is 570, so this is 570 - 540 = 30. For a zone 5.5 hours
     * behind New York it is -330 - (-300) = -30.
     */
    int minuteRemainder = totalMinuteDiff - (hourDifference*60);
    /**
     * Built when the field is set, so later changes to hourDifference in onCreateView do not
     * affect this text.
     */
    String timeDifferenceText = hourDifference + " hours";

    //Database Stuff...
    private PlayersDb  favDatabase;
    /**
     * The list the adapter is bound to. onPostExecute replaces it with the task's own list rather
     * than filling it, so the background thread never changes a list the adapter holds.
     */
    ArrayList<HashMap<String, String>> scoreRows;
    ArrayList<HashMap<String, String>> altScoreRows;
    ArrayList<HashMap<String, String>> extraScoreRows;

    JsonParser jsonClient = new JsonParser();
    JSONArray positionArray = null;
    JSONArray tourArray = null;

    public int maxRetries = 4;
    private TextView headerText;
    private ListView secondScoresList;
    private String roundDate;
    /**
     * Decides two things: whether onPreExecute shows the progress dialog, and so whether
     * onPostExecute installs the row click listener. Swipe refresh and row taps do not set it.
     */
    boolean refreshRequested = false;
    int missingNameCount, lastFavCount, clickPosition, savedClickPosition;
    private int savedFavTimes;


    // Create instance variables
    int addedFavCount = 0;
    int sessionAddCount = 0;
    int removeCounter = 0;
    int pendingCounter = 0;
    /**
     * Number of favourite rows at the top of the current scoreRows. getView ticks exactly those
     * positions, and onPostExecute resets it from the task's recount after every load.
     */
    int favCount = 0;

    //scroll or not
    boolean scrollIdle = true;
    private boolean loadingPending = false;
    public int unusedCounter = 0;
    int spareCounter = 0;


    //noinspection ConstantConditions
    private void setupSwipeRefresh() {
        // Needs the fragment's view to exist, so this can only run from onActivityCreated or
        // later.
        swipeRefresh = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshScores();
                // Set after the load has started; swipe-to-refresh always counts as idle.
                scrollIdle = true;
            }
        });
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }



    private void refreshScores() {
        // Casts the host to MainActivity, so the fragment only works inside that activity. Every
        // started load also counts toward the large ad.
        if (((MainActivity) getActivity()).isNetworkConnected()) {
            new ScoresLoadTask().execute();
            ((MainActivity) getActivity()).adCounter++;
            ((MainActivity) getActivity()).maybeShowLargeAd();
        } else {
            Toast toast = Toast.makeText(getActivity().getApplicationContext(), "Could not connect!", Toast.LENGTH_SHORT);
            toast.setDuration(3);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            // Disables the list and stops the spinner here because no task will do it. Only a
            // later successful load enables the list again, in onPostExecute.
            scoresList.setEnabled(false);
            swipeRefresh.setRefreshing(false);
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_add) {
            // Empties the favourites database, then reloads so that the previously pinned golfers
            // drop back into feed order and lose their ticks.
            favDatabase.deleteAll();
            refreshScores();
            Toast.makeText(getActivity(), "All PGA Favs Removed", Toast.LENGTH_LONG).show();
            return true;
        }

        if (id == R.id.action_settings) {
            Intent myIntent = new Intent(getActivity(), MyPreferencesActivity.class);
            startActivity(myIntent);
            return true;
        }

        if (id == R.id.menu_load) {
            // While the list is scrolling, no refresh starts and control falls through to the
            // final return, so the tap is still consumed.
            if (scrollIdle) { //only try and refresh if scrolling isn't going on.
                refreshRequested = true;
                refreshScores();
                return true;

            }}

        // Every item, including unknown ones, is reported as handled.
        return true;
    }


    /**
     * Reads back the count that saveFavCount stored under "GolfNoTEXT", or 0 before anything has
     * been saved.
     */
    public void loadFavCount(){
        SharedPreferences sharedPreferences = getActivity().   getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        savedFavTimes = sharedPreferences.getInt("GolfNoTEXT", 0);
        Log.d("Load Number of times Fav selected in Memory ", "" + savedFavTimes);
    }
    /**
     * Reads back the position that saveClickPosition stored under "GolfNoTEXT2", or 0 by default.
     */
    public void loadClickPosition(){
        SharedPreferences sharedPreferences = getActivity().   getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        savedClickPosition = sharedPreferences.getInt("GolfNoTEXT2", 0);
        Log.d("Load current click position in Memory ", "" + savedClickPosition);
    }

    /**
     * Stores the static golferName under whatever favGolferKey holds at the time, in the same
     * "SHARED_PREFS" file the counters use.
     */
    public void saveFavGolfer (String key,String value){
        SharedPreferences sharedPreferences =getActivity().     getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(favGolferKey, golferName);
        editor.apply();
        Log.d("This is the 1st Golfers Name Saved ", "" + favGolferKey);
    }

    /**
     * Stores the current favCount field under "GolfNoTEXT", the key loadFavCount reads.
     */
    public void saveFavCount(String golfNoTEXT, int savedFavTimes) {
        SharedPreferences sharedPreferences = getActivity().   getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("GolfNoTEXT", favCount);
        editor.apply();
        Log.d("Saved Number of times Fav selected ", "" + favCount);
    }
    /**
     * Stores the current clickPosition field under "GolfNoTEXT2", the key loadClickPosition reads.
     */
    public void saveClickPosition(String golfNoTEXT, int savedClickPosition) {
        SharedPreferences sharedPreferences = getActivity().   getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("GolfNoTEXT2", clickPosition);
        editor.apply();
        Log.d("Saved current click position ", "" + clickPosition);
    }


    @Override
    //Activity, initialize variables and View.
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Counts one use each time the host activity is created for this fragment, including
        // re-creation after rotation.
        AppPrefs.setTimesUsed(getActivity(), AppPrefs.getTimesUsed(getActivity()) + 1);
        // Appends the current static golferName to the stored favourites text.
        AppPrefs.setFavsUsed(getActivity(), AppPrefs.getFavsUsed(getActivity()) + golferName);

        //declare scoreRows/array lists
        scoreRows = new ArrayList<HashMap<String, String>>();
        altScoreRows = new ArrayList<HashMap<String, String>>();
        extraScoreRows = new ArrayList<HashMap<String, String>>();


        // Retry sets refreshRequested, so its load shows the dialog and installs the row click
        // listener.
        Button retryButton = (Button) getView().findViewById(R.id.buttonRetry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshRequested = true;
                refreshScores();
            }
        });


        //swiperefresh
        setupSwipeRefresh();


        ((MainActivity) getActivity()).trackScreenView("PGA");

        ((MainActivity) getActivity()).loadBannerAd();
        ((MainActivity) getActivity()).loadInterstitial();

        //initial load of scores
        refreshRequested = true;
        // The first load shows the dialog, which is what makes onPostExecute attach the row click
        // listener.
        refreshScores();

        // Safe to clear after the load has started: onPostExecute runs on the main thread only
        // after this method returns, so it writes the header afterwards.
        headerText = (TextView) getView().findViewById(R.id.textView6);
        headerText.setText("");

    }

    /**
     * Required by CompoundButton.OnCheckedChangeListener; checkbox changes are handled through row
     * clicks instead.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {

    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Only logs; the fragment does no extra handling of configuration changes.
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



    //Make settings and remove-favourites items visible, hide the other menu items.
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Guards against a null menu; every listed item must exist in the inflated menu, or
        // findItem returns null and setVisible throws.
        if (menu != null) {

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

    boolean favSelected = false;
    boolean showAllFavs = true;
    //Initialize Database and create View for Main Activity
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        //LOAD FAVS PLAYERS DATABASE
        favDatabase = new PlayersDb(getActivity());

        View rootView = inflater.inflate(R.layout.pga_list, container, false);
        setHasOptionsMenu(true);

        SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences prefs2 = getActivity().getSharedPreferences("pref2", Context.MODE_PRIVATE);

        // Both fields refer to the same ListView, R.id.list.
        scoresList = (ListView) rootView.findViewById(R.id.list);
        secondScoresList = (ListView) rootView.findViewById(R.id.list);

        //timezone code
        Log.d("Timezone","Users Time Zone"+userZoneId);
        Log.d("Timezone","Difference between User Time & ET Time"+ timeDifferenceText);
        Log.d("Timezone","EDTOFFSET"+ etOffsetMillis);
        Log.d("Timezone","GMTOFFSET"+ gmtOffsetMillis);
        Log.d("Timezone","HOURDIF"+ hourDifference);
        Log.d("Timezone","MIN"+ totalMinuteDiff);
        int defaultHourDifference;
        // For a device zone at or behind New York time, this keeps hourDifference at zero or
        // below.
        if (gmtOffsetMillis<=etOffsetMillis) {
            defaultHourDifference = Math.abs(hourDifference) * -1;
            hourDifference=defaultHourDifference;
            Log.d("Timezone","TRUE - NEW HOUR DIF"+ hourDifference);
        }



        //scroll change
        scoresList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Idle only in SCROLL_STATE_IDLE; touch scrolling and flinging both block the Load
                // menu refresh.
                scrollIdle = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
            }
        });

        if (Build.VERSION.SDK_INT > 9) { //allow network calls on the main thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // The inflated view is returned unattached, because the container is handled by the
        // fragment framework.
        return rootView;
    }


    /**
     * Loads the leaderboard in the background, builds its rows with favourites first and binds them
     * to the list as scoreRows on the main thread.
     */
    class ScoresLoadTask extends AsyncTask<String, String, String> {

        // This load's rows and favourites, counted afresh, filled in the background and shown by
        // onPostExecute as scoreRows and favCount: getView checks the first favCount rows.
        ArrayList<HashMap<String, String>> loadedScoreRows = new ArrayList<HashMap<String, String>>();
        /**
         * Incremented once for each row whose golfer is in the favourites database.
         */
        int loadedFavCount = 0;

        @Override
        protected String doInBackground(String... args) {

            int i;
            // Sent empty, so the GET request carries no query parameters.
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            String dateKey = "date";

            // Getting JSON from URL.
            JSONObject json = jsonClient.makeHttpRequest("http://scores-feed.example/oer/getusa.php", "GET", params);

            // A JSONException from any row ends the loop. Rows added before it stay in
            // loadedScoreRows and are still shown.
            try {

                final String KEY_POS = "pos";
                final String KEY_THUR = "thur";
                final String KEY_GOLFER = "golfer";
                final String KEY_ROUND = "round";
                final String KEY_SCORE = "score";
                final String KEY_COUNTRY = "country";

                // Each element of the "pos" array becomes one list row. Its fields "pos", "tour",
                // "country", "date", "golfer", "thur", "round" and "score" are read with
                // getString, which throws JSONException when a key is absent.
                positionArray = json.getJSONArray("pos");

                for (i = 0; i < positionArray.length(); i++) {
                    JSONObject position = positionArray.getJSONObject(i);
                    String position_value = position.getString(KEY_POS);
                    tourName = position.getString("tour");

                    String country = position.getString(KEY_COUNTRY);
                    // Looks up the feed's country value in this table and replaces it with the
                    // matching short code. The table is rebuilt for every row.
                    Map<String, String> flagCodes = new HashMap<String, String>();
                    flagCodes.put("476067.gif", "NIR");
                    flagCodes.put("475594.gif", "ALB");
                    flagCodes.put("475608.gif", "AUS");
                    flagCodes.put("475595.gif", "ZIM");
                    flagCodes.put("475600.gif", "ZAM");
                    flagCodes.put("475604.gif", "ARG");
                    flagCodes.put("475609.gif", "AUT");
                    flagCodes.put("475612.gif", "BAN");
                    flagCodes.put("475615.gif", "BEL");
                    flagCodes.put("475619.gif", "BOL");
                    flagCodes.put("475623.gif", "BRA");
                    flagCodes.put("475634.gif", "VEN");
                    flagCodes.put("475635.gif", "CAN");
                    flagCodes.put("475643.gif", "CHL");
                    flagCodes.put("475644.gif", "CHN");
                    flagCodes.put("475654.gif", "GBR");
                    flagCodes.put("475682.gif", "THA");
                    flagCodes.put("475687.gif", "DEN");
                    flagCodes.put("475696.gif", "SWE");
                    flagCodes.put("475706.gif", "FIN");
                    flagCodes.put("475707.gif", "FRA");
                    flagCodes.put("475711.gif", "GER");
                    flagCodes.put("475724.gif", "HKG");
                    flagCodes.put("475727.gif", "IND");
                    flagCodes.put("475728.gif", "IDN");
                    flagCodes.put("475731.gif", "ITA");
                    flagCodes.put("475733.gif", "JPN");
                    flagCodes.put("475734.gif", "KAZ");
                    flagCodes.put("475741.gif", "KOR");
                    flagCodes.put("475645.gif", "COL");
                    flagCodes.put("475705.gif", "FJI");
                    flagCodes.put("475853.gif", "VNM");
                    flagCodes.put("475730.gif", "ISR");
                    flagCodes.put("475754.gif", "MAS");
                    flagCodes.put("475761.gif", "MEX");
                    flagCodes.put("475765.gif", "MAR");
                    flagCodes.put("475770.gif", "NED");
                    flagCodes.put("475773.gif", "NZL");
                    flagCodes.put("475778.gif", "NOR");
                    flagCodes.put("475780.gif", "PAK");
                    flagCodes.put("475783.gif", "PAR");
                    flagCodes.put("475787.gif", "POR");
                    flagCodes.put("475788.gif", "CUB");
                    flagCodes.put("475823.gif", "SIN");
                    flagCodes.put("475833.gif", "ESP");
                    flagCodes.put("475842.png", "SCO");
                    flagCodes.put("475845.png", "WAL");
                    flagCodes.put("475845sa.png", "RSA");
                    flagCodes.put("475832.gif", "RSA");
                    flagCodes.put("5845sa.png", "RSA");
                    flagCodes.put("475851.gif", "USA");
                    flagCodes.put("476063.gif", "ENG");
                    flagCodes.put("476066.gif", "IRL");
                    flagCodes.put("475825.gif", "SVK");
                    flagCodes.put("483109.png", "TWN");
                    flagCodes.put("475785.gif", "PHI");
                    flagCodes.put("482142.png", "TPE");
                    flagCodes.put("475767.gif", "MMR");
                    flagCodes.put("482142.jpg", "TPE");

                    // Walks every entry and compares keys. A map's keys are unique, so at most one
                    // entry matches, and the static countryCode is also set to the match.
                    Set set = flagCodes.entrySet();
                    Iterator iterator = set.iterator();
                    while (iterator.hasNext()) {
                        Map.Entry mappedCountry = (Map.Entry) iterator.next();
                        if (mappedCountry.getKey().equals(country)) {
                            countryCode = (String) mappedCountry.getValue();
                            country = countryCode;
                        }
                    }
                    // A value that matched nothing and is longer than four characters is blanked.
                    // For example, an unmatched "123456.gif" becomes "", while a value of four
                    // characters or fewer passes through unchanged.
                    if (country.length() > 4) { //if no country returned.
                        country = "";
                    }
                    roundDate = position.getString(dateKey);

                    //Golfer Names.
                    String golfer_value = position.getString(KEY_GOLFER).trim();
                    if (golfer_value == null || golfer_value.isEmpty()) {
                        missingNameCount++;
                        golfer_value = "--";
                    }

                    //Tee Times
                        String thur_value = position.getString(KEY_THUR);

                    // An empty tee time shows as "--". A value of two characters or fewer is kept
                    // as sent, and longer values are read as "h:mm a" times.
                    if (thur_value == null || thur_value.isEmpty()) {
                        thur_value = "--";
                    } else {
                        if (thur_value.length() > 2) {

                            //timezone code

                            SimpleDateFormat inFormat = new SimpleDateFormat("h:mm a", Locale.US);
                            Date date = null;
                            Calendar cal;
                            try {
                                date = inFormat.parse(thur_value);
                                cal = Calendar.getInstance();
                                cal.setTime(date);
                                //use remainder to catch countries where time zone difference isnt in whole hours.
                                cal.add(Calendar.HOUR, hourDifference);
                                cal.add(Calendar.MINUTE, minuteRemainder);
                                thur_value = inFormat.format(cal.getTime());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                //Rounds
                String round_value = position.getString(KEY_ROUND);
                // Empty round and score values are shown as "--", like the other columns.
                if (round_value == null || round_value.isEmpty()) {
                    round_value = "--";
                }

                //Scores
                String score_value = position.getString(KEY_SCORE);
                if (score_value == null || score_value.isEmpty()) {
                    score_value = "--";
                }

                // Only one of these two maps is filled for each row, depending on whether the
                // golfer is a favourite.
                HashMap<String, String> map = new HashMap<String, String>();
                HashMap<String, String> favMap = new HashMap<String, String>();

                // Favourites are inserted at index 0, so they sit above all other rows in reverse
                // feed order. For example, feed order A, B, C with B and C favourites gives C, B,
                // A. loadedFavCount is the number of rows at the top that are favourites.
                if (!favDatabase.hasPlayer(golfer_value)) { //if the golfer isn't in the favs database.
                    Log.d("I am NOT in the FAV DB", "" + golfer_value);
                    map.put(KEY_POS, position_value);
                    map.put(KEY_GOLFER, golfer_value);
                    map.put(KEY_THUR, thur_value);
                    map.put(KEY_SCORE, score_value);
                    map.put(KEY_ROUND, round_value);
                    map.put(KEY_COUNTRY, country);
                    loadedScoreRows.add(map);

                } else {

                    Log.d("I am in the FAV DB", "Add me to top of list" + golfer_value);
                    loadedFavCount++;
                    favMap.put(KEY_POS, position_value);
                    favMap.put(KEY_GOLFER, golfer_value);
                    favMap.put(KEY_THUR, thur_value);
                    favMap.put(KEY_SCORE, score_value);
                    favMap.put(KEY_ROUND, round_value);
                    favMap.put(KEY_COUNTRY, country);
                    loadedScoreRows.add(0, favMap);
                }
            }
        } catch(JSONException e){
            e.printStackTrace();
        }
        // Nothing is returned; onPostExecute reads the task's own fields instead.
        return null;
    }

        @Override
        protected void onPostExecute(String result) {
            // Nothing is shown when the screen was left while the load ran.
            if (getView() == null) {
                return;
            }
            // Swapped on the main thread, so the adapter built below and the click handler see the
            // new rows and count together.
            scoreRows = loadedScoreRows;
            favCount = loadedFavCount;

            // The listener is attached only for loads that showed the dialog, that is, ones
            // started with refreshRequested set. Later loads keep the listener attached earlier;
            // it reads scoresList and the fields, so it still sees the current rows.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                refreshRequested = false;

                AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int position, long id) {
                        // Order on each tap: persist and reload the click position, look up the
                        // row's golfer, add or remove that golfer in the database, start a reload,
                        // then persist favCount.
                        loadFavCount();
                        Log.d("NumofFavs count AS OF onitemClick", "" + lastFavCount);

                        clickPosition = position;
                        saveClickPosition("GoolfNoTEXT2", position );
                        loadClickPosition();
                        Log.d("NumofFavs increase by 1 in onItemClick", "" + lastFavCount);
                        CheckBox checkBox = (CheckBox) arg1.findViewById(R.id.checkBox1);
                        String value = arg0.getItemAtPosition(position).toString();
                        // The position counts favourites first, so the map comes from the
                        // reordered list, not from feed order.
                        Map<String, String> map = (Map<String, String>) scoresList.getItemAtPosition(position);
                        String resultValue = map.get("golfer");
                        Log.d("GOLFER DATA:", "" + resultValue);
                        Log.d("VALUE BEFORE SUBSTRING:", "" + value);
                        golferName = resultValue;

                        boolean hasGolfer;
                        hasGolfer = favDatabase.hasPlayer(golferName);
                        long number = favDatabase.countPlayers();

                        // Adds or removes the golfer depending on whether the name is already in
                        // the database.
                        if (favDatabase.hasPlayer(golferName) == false) {
                            Log.d("This golfer is not in the fav database - add them", "" + golferName);
                            sessionAddCount++;
                            addedFavCount++;
                            // Setting favGolferKey first makes saveFavGolfer store the name under
                            // a key equal to the name. The same string is then added to the
                            // database.
                            favGolferKey = golferName;
                            saveFavGolfer("FavGolfer", golferName);
                            favDatabase.addPlayer(favGolferKey);

                            // favCount is not raised here; the reload below recounts favourites
                            // and resets it.
                            Log.d("Number of favs (AFTER ADD)", "" + favCount);

                            Toast.makeText(getActivity(), "PGA Favourite Selected", Toast.LENGTH_LONG).show();

                        } else {
                            Log.d("This golfer IS IN the fav database", "" + golferName);
                            favDatabase.deletePlayer(golferName);
                            // Lowered at once, but the reload below sets it again from the
                            // database when it finishes.
                            favCount--;

                            Toast.makeText(getActivity(), "PGA Favourite Removed", Toast.LENGTH_LONG).show();

                            Log.d("Deseleted the golfer - delete them", "" + golferName);
                            Log.d("Number of favs (AFTER DELETE", "" + favCount);
                        }
                        // This reload shows the dialog only if refreshRequested has been set again
                        // since the last dialog load.
                        refreshScores();
                        Log.d("", "" + golferName);
                        // Persists favCount as it is now, before the reload started above has
                        // finished.
                        saveFavCount("GolfNoTEXT", favCount);
                        loadFavCount();
                    }
                };
                scoresList.setOnItemClickListener(listClickListener);
            }

            //Populate List View
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    headerText = (TextView) getView().findViewById(R.id.textView6);
                    headerText.setText("  " + tourName + " - " + roundDate);

                    // Binds each row map's keys to views in pairs: pos to from, golfer to subject,
                    // country to country, score to date, thur to mail and round to roundscore.
                    SimpleAdapter adapter = new SimpleAdapter(getActivity(), scoreRows, R.layout.pga_list_item,
                            new String[]{"pos", "golfer", "country", "score", "thur", "round"}, new int[]{R.id.from, R.id.subject, R.id.country, R.id.date, R.id.mail, R.id.roundscore}) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            System.out.println("getview:" + position + " " + convertView);
                            View view = super.getView(position, convertView, parent);

                            final CheckBox cb = (CheckBox) view.findViewById(R.id.checkBox1);
                            TextView tv2 = (TextView) view.findViewById(R.id.textView2);

                            Log.d("Condition", "Totals: " + sessionAddCount
                                    + "" + removeCounter + "" +  pendingCounter);

                            Log.d("In Getview", "favselect: " + favSelected + "" +  showAllFavs + "" + addedFavCount);
                            long favNum = favCount;
                            Log.d("Counter", "Databases Counter " + favDatabase.countPlayers());
                            Log.d("FAV Counter", "Fav Counter " + favNum);

                            //works for checking top x ones, if favs database is bigger than top x on the list. The may be a conflict.
                            for (int j = 0; j < (favNum); j++) {
                                if (position == j) {
                                    cb.setChecked(true);

                                }
                            }
                            // Changing the background color for alternate rows
                            if (position % 2 == 1) {
                                view.setBackgroundResource(R.drawable.listbg);

                            } else {
                                view.setBackgroundResource(R.drawable.listbgwhite);

                            }
                            // Uses non-short-circuit & on booleans, so all three parts are always
                            // evaluated. It ticks row 0 only when favSelected is true and
                            // showAllFavs is false.
                            if (favSelected & !showAllFavs & position == 0) {
                                cb.setChecked(true);
                            }
                            // Runs after the other checks, so it overrides them for every row past
                            // the favourites.
                            if (position >= (favNum)) {
                                cb.setChecked(false);
                            }

                            return view;
                        }

                    };
                    // A new adapter is built over the new scoreRows on every load.
                    scoresList.setAdapter(adapter);
                    // The empty view appears when no rows were parsed, for example when the first
                    // "pos" element throws JSONException.
                    scoresList.setEmptyView(getView().findViewById(android.R.id.empty));
                }
            }
        );

        // Re-enables the list that onPreExecute or a failed connection disabled, and stops the
        // swipe spinner.
        scoresList.setEnabled(true);
        swipeRefresh.setRefreshing(false);
    }
    @Override
    protected void onPreExecute() {
        // The list cannot be tapped during the load, so a tap cannot read rows that are about to
        // be replaced.
        scoresList.setEnabled(false);
        // Each load creates a new dialog and stores it in the shared field. onPostExecute and
        // onDestroyView act on whichever dialog is stored last.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading USA Tour Scores ...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);

        // Only retries, the first load and the Load menu item set refreshRequested, so swipe
        // refreshes and row taps load without the dialog.
        if (refreshRequested) {
            progressDialog.show();


        }
    }
}
}
