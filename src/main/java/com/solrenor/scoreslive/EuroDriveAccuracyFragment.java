/*
 * Shows a European tour driving-accuracy table in a list that can be refreshed by swiping, loaded
 * from a remote JSON feed. onActivityCreated wires the retry button and the swipe gesture, then
 * starts the first load. Every load goes through loadData, which checks the network through
 * MainActivity and then runs a FetchDriveAccuracyTask. That task parses entries on a background
 * thread into its own row list. Its onPostExecute, on the main thread, swaps that list into
 * results, fills the header with the tour and date of the last parsed entry, and binds a new
 * SimpleAdapter.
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

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EuroDriveAccuracyFragment extends Fragment {

    final String PREFS_NAME = "MyPrefsFile";

    private ProgressDialog progressDialog;
    /**
     * Counts entries whose golfer text was empty. The count grows across loads, and this class
     * never resets or reads it.
     */
    int missingGolferCount;
    JsonParser jsonParser = new JsonParser();
    /**
     * Rows bound to the list. Each finished load replaces the whole list, so the adapter never
     * sees a list that is still being filled.
     */
    ArrayList<HashMap<String, String>> results;

    /**
     * Holds the pos array of the latest load and is written from the background thread.
     */
    JSONArray positions = null;
    JSONArray arrayTest = null;

    boolean forceRefresh = false; // when true the progress dialog is shown while loading
    /**
     * Static, so every instance of this fragment shares it. Each load leaves it at the tour of its
     * last parsed entry, and it keeps its earlier value when a load parses no entry.
     */
    private static String tourName;
    /**
     * Like tourName, this is left at the date of the last parsed entry.
     */
    private String eventDate;

    private TextView statusText;

    private SwipeRefreshLayout swipeRefresh;
    private ListView resultsList;

    boolean mCanRefresh = true; // true while the list is not scrolling


    /**
     * Each findItem result is used without a null check, so every id listed here must exist in the
     * menu the activity inflates.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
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
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot set to false, because the fragment manager itself adds the
        // returned view to the container.
        View rootView = inflater.inflate(R.layout.eurodrives_list, container, false);

        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never called for
        // this fragment.
        setHasOptionsMenu(true);
        resultsList = (ListView) rootView.findViewById(R.id.list);

        resultsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A menu reload is accepted only while the list is at rest.
                mCanRefresh = (scrollState == SCROLL_STATE_IDLE);
            }
        });

        // permitAll lifts the StrictMode thread checks for the calling main thread. Network or
        // disk work done there is then not flagged, although the feed itself is read in
        // doInBackground.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity)getActivity()).setTitle("EU: Drive Acc %");

        // Bumps a use counter kept by AppPrefs each time the activity around this fragment is
        // created.
        AppPrefs.setTimesUsed(getActivity(), AppPrefs.getTimesUsed(getActivity()) + 1);

        // Starts empty, so results is never null before the first load finishes.
        results = new ArrayList<>();

        Button retryButton = (Button) getView().findViewById(R.id.buttonRetry);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forceRefresh = true; // show the progress dialog
                loadData();
            }
        });

        // Must run before the first loadData call below, because its offline branch calls
        // swipeRefresh.setRefreshing and would fail on a null field.
        setupSwipeRefresh();

        ((MainActivity) getActivity()).trackScreenView("Eurodrives Points");
        ((MainActivity) getActivity()).loadBannerAd();
        ((MainActivity) getActivity()).loadInterstitial();

        forceRefresh = true;  // show the progress dialog on the first load
        loadData();

        // This clearing runs after the load starts but still comes first. onPostExecute is posted
        // to the main thread and cannot run until this method returns, so the header stays blank
        // until the load writes the tour and date.
        statusText = (TextView) getView().findViewById(R.id.textView6);
        statusText.setText("");
    }


    private void setupSwipeRefresh() {
        swipeRefresh = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe leaves forceRefresh as it is. The dialog therefore shows only if a
                // forced load left the flag true without showing a dialog, for example one stopped
                // by the offline branch.
                loadData();
                mCanRefresh = true;
            }
        });

        swipeRefresh.setColorSchemeResources(
                android.R.color.holo_blue_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
    }

    /**
     * Every reload comes through here. When offline, it shows a toast and starts no task, leaving
     * forceRefresh as the caller set it. When online, it starts a new task on each call,
     * increments the activity's adCounter and then calls maybeShowLargeAd.
     */
    private void loadData() {
        // if we have no internet show message before attempting read in backgound
        if (!((MainActivity)getActivity()).isNetworkConnected()) {
            Toast toast = Toast.makeText(getActivity().getApplicationContext(),
                    "Could not connect!", Toast.LENGTH_SHORT);
            toast.setDuration(3);
            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
            toast.show();

            // Stops any spinner a swipe may have started, since no task will reach onPostExecute
            // to do it.
            swipeRefresh.setRefreshing(false);
        } else {
            new FetchDriveAccuracyTask().execute();

            ((MainActivity) getActivity()).adCounter++;
            ((MainActivity) getActivity()).maybeShowLargeAd();
        }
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
     * Returns true for every item, including ids not listed here, so each selection is treated as
     * handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        switch (item.getItemId()) {
            case R.id.menu_load:
                // Ignored while the list is scrolling or flinging, but the item still counts as
                // handled.
                if (mCanRefresh) {
                    forceRefresh = true; // show the progress dialog
                    loadData();
                }
                return true;

            case R.id.action_golftee:
                ((MainActivity)getActivity()).displayView(17);
                return true;
            case R.id.action_golfgreen:
                ((MainActivity)getActivity()).displayView(18);
                return true;
            case R.id.action_golfball:
                ((MainActivity)getActivity()).displayView(20);
                return true;

            case R.id.action_top10:
                ((MainActivity)getActivity()).displayView(10);
                return true;

            case R.id.action_settings:
                startActivity(new Intent(getActivity(), MyPreferencesActivity.class));
                return true;

            default:
                break;
        }
        return true;
    }


    /**
     * Performs one load. onPreExecute disables the list and prepares a dialog, doInBackground
     * reads and parses the feed off the main thread, and onPostExecute puts the rows on screen.
     * The task takes no arguments and always returns null.
     */
    class FetchDriveAccuracyTask extends AsyncTask<String, String, String> {

        // This load's rows, filled in the background and shown by onPostExecute.
        ArrayList<HashMap<String, String>> loadedResults = new ArrayList<HashMap<String, String>>();


        @Override
        protected void onPreExecute() {
            resultsList.setEnabled(false);
            // A new dialog per load replaces the field, so the field refers to the dialog of the
            // most recently started load.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading Driving Accuracy Stats ...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            if (forceRefresh) progressDialog.show(); // only show when forcing refresh
        }


        @Override
        protected String doInBackground(String... args) {
            // Left empty, so the GET request carries no extra parameters.
            ArrayList<NameValuePair> params = new ArrayList<>();
            // getting JSON string from URL
            JSONObject json = jsonParser.makeHttpRequest( "http://www.scores-feed.example/oer/geteurostatsdrives.php","GET",params);
            Log.d("Inbox JSON: ", json.toString());

            try {
                // Expects an object whose pos array holds entries with the fields pos, tour, date,
                // golfer, thur, round and score.
                positions = json.getJSONArray("pos");
                // Entry fields are read in order and getString throws JSONException for a missing
                // key, as Double.valueOf throws for a round that is not a number. Parsing then
                // stops, but rows added before that entry stay in the list.
                positions.toString();
                for (int i = 0; i < positions.length(); i++) {
                    JSONObject c = positions.getJSONObject(i);
                    String pos = c.getString("pos").toString(); // pos
                    tourName = c.getString ("tour").toString(); // tour
                    eventDate = c.getString("date").toString();

                    String golfer = c.getString("golfer").toString(); //golfer
                    // Empty golfer text becomes the placeholder and is added to
                    // missingGolferCount.
                    if (golfer == null || golfer.isEmpty()) {
                        missingGolferCount++;
                        golfer = "--";
                    }

                    String thur = c.getString("thur").toString();
                    if (thur == null || thur.isEmpty()) {
                        thur = "--";
                    }

                    // fraction to percentage with two decimals
                    long tmpLong = Math.round(   Double.valueOf(c.getString("round")) * 100 * 100  );
                    double tmpDouble = Double.valueOf(tmpLong);

                    String roundScore = Double.toString(tmpDouble / 100) ;
                    if (roundScore == null || roundScore.isEmpty()) {
                        roundScore = "--";
                    }


                    String score = c.getString("score").toString();
                    if (score == null || score.isEmpty()) {
                        roundScore = "--";
                    }

                    // tmp hash map for single score
                    HashMap<String, String> map = new HashMap<>();

                    // adding each child node to HashMap key => value
                    map.put("pos", pos);
                    map.put("golfer", golfer);
                    map.put("thur", thur);
                    map.put("score", score);
                    map.put("round", roundScore);

                    // adding HashMap to this load's results
                    loadedResults.add(map);

                }
            } catch (JSONException | NumberFormatException e) {
                // The error is only logged. The task still returns, and onPostExecute shows
                // whatever rows were parsed, possibly none.
                e.printStackTrace();
            }
            return null;
        }


        /**
         * After completing background task Dismiss the progress dialog **
         */
        protected void onPostExecute(String file_url) {
            // Nothing is shown when the screen was left while the load ran.
            if (getView() == null) {
                return;
            }
            // Swapped in only after the view check, so a screen that was left keeps its old rows.
            results = loadedResults;
            // dismiss the dialog after getting all data
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                // Cleared only when a dialog was showing, so a load that was not forced leaves
                // forceRefresh as it found it.
                forceRefresh = false;
            }

            // updating parsed JSON data into ListView
            getActivity().runOnUiThread(new Runnable() {
                // onPostExecute already runs on the main thread, so runOnUiThread runs this at
                // once, before the list is re-enabled below.
                public void run() {


                    statusText = (TextView) getView().findViewById(R.id.textView6);
                    statusText.setText("  " + tourName + " - " + eventDate);

                    // Maps keys to views by position: pos to from, golfer to subject, score to
                    // date, thur to mail and round to roundscore.
                    SimpleAdapter adapter = new SimpleAdapter(
                            getActivity(),
                            results,
                            R.layout.eurodrives_list_item,
                            new String[]{"pos", "golfer", "score", "thur", "round"},
                            new int[]{R.id.from, R.id.subject, R.id.date, R.id.mail, R.id.roundscore}
                    ) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);

                            // Alternates row backgrounds: position 0 gets listbgwhite, 1 gets
                            // listbg, 2 gets white again, and so on. It is set on every call
                            // because a reused convertView may still carry the other background.
                            if (position % 2 == 1) {
                                view.setBackgroundResource(R.drawable.listbg);
                            } else {
                                view.setBackgroundResource(R.drawable.listbgwhite);
                            }
                            return view;
                        }
                    };
                    resultsList.setAdapter(adapter);
                    // The empty view appears whenever results has no rows, for example after the
                    // first entry fails to parse.
                    resultsList.setEmptyView(getView().findViewById(android.R.id.empty));
                }
            });
            resultsList.setEnabled(true);
            // Stops the swipe spinner whichever trigger started this load. The list has been
            // disabled since onPreExecute.
            swipeRefresh.setRefreshing(false);

        }

    }

}
