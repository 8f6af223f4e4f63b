/*
 * Shows a points table fetched as JSON from a remote service in a swipe-to-refresh list, with a
 * header naming a tour and a date. onActivityCreated wires the retry button and the swipe gesture
 * and starts the first load, and every load path goes through loadData, which checks the network
 * through MainActivity and starts a DubaiLoadTask. The task disables the list and may show a modal
 * dialog, then parses the "pos" array off the UI thread into one map per golfer. Back on the UI
 * thread it swaps in the new rows, binds them through a SimpleAdapter and re-enables the list. The
 * showProgress and canRefresh flags are shared by the menu, the scroll listener, the swipe handler
 * and the task, and decide when the dialog appears and when a menu reload is allowed.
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

import com.solrenor.scores.live.MyPreferencesActivity;
import com.solrenor.scores.live.R;

import app.scores.AppPrefs;
import app.scores.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DubaiFragment extends Fragment {

    /**
     * Set from the "date" of the last item in each load and shown after the headline in the
     * header.
     */
    private String subtitle;

    private SwipeRefreshLayout swipeRefresh;
    /**
     * Counts items whose golfer was empty; it is never reset, so it keeps growing across loads for
     * the life of the fragment.
     */
    int missingCount;
    private TextView headerView;
    private ListView listView;
    /**
     * Bound to the list; each finished load replaces it with a new list rather than appending to
     * it.
     */
    ArrayList<HashMap<String, String>> rows;
    JsonParser parser = new JsonParser();
    final String prefsName = "MyPrefsFile";
    /**
     * Every load creates a new dialog in onPreExecute, and only the newest one is kept here for
     * dismissal.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds the last parsed "pos" array and is written from the background thread.
     */
    JSONArray items = null;
    JSONArray cachedItems = null;
    /**
     * Static, so every instance of this fragment shares it; each load leaves it holding the "tour"
     * of the last item parsed.
     */
    private static String headline;
    /**
     * When true, the next load shows the blocking dialog; the explicit load paths set it, and it
     * is cleared once that dialog is dismissed.
     */
    boolean showProgress = false;
    // false while the list is being scrolled
    boolean canRefresh = true;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Raises the stored use count by one on each call, e.g. 4 becomes 5.
        AppPrefs.setTimesUsed(getActivity(), AppPrefs.getTimesUsed(getActivity()) + 1);

        // Starts empty so that rows has a value before any load completes.
        rows = new ArrayList<HashMap<String, String>>();
        Button retryButton = (Button) getView().findViewById(R.id.buttonRetry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry is started by the user, so it shows the blocking dialog.
                showProgress = true;
                loadData();
            }
        });

        // Must run before loadData, because the offline branch of loadData calls setRefreshing on
        // swipeRefresh.
        initSwipeRefresh();
        ((MainActivity) getActivity()).trackScreenView("Dubai");
        ((MainActivity) getActivity()).loadBannerAd();
        ((MainActivity) getActivity()).loadInterstitial();
        showProgress = true;
        loadData();
        // The header stays blank until a load finishes and writes the tour and date into it.
        headerView = (TextView) getView().findViewById(R.id.textView6);
        headerView.setText("");
    }

    private void initSwipeRefresh() {
        swipeRefresh = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            /**
             * Called when a swipe gesture triggers a refresh.
             */
            @Override
            public void onRefresh() {
                // A swipe leaves showProgress as it is, so a swipe normally shows only the swipe
                // spinner and not the dialog.
                loadData();
                canRefresh = true;
            }
        });
        // Configure the refreshing colors
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    private void loadData() {
        // When offline, no task starts and the ad counter is left unchanged.
        if (((MainActivity) getActivity()).isNetworkConnected()) {
            // Each call starts its own task; if two loads overlap, whichever finishes last sets
            // the rows.
            new DubaiLoadTask().execute();
            ((MainActivity) getActivity()).adCounter++;
            ((MainActivity) getActivity()).maybeShowLargeAd();
        } else {
            Toast toast = Toast.makeText(getActivity().getApplicationContext(), "Could not connect!", Toast.LENGTH_SHORT);
            toast.setDuration(3);
            toast.setGravity(Gravity.CENTER, 0, 0);//specific cum vreau sa fie afisat si unde
            toast.show();
            // Stops the swipe spinner, since no task will reach onPostExecute to stop it.
            swipeRefresh.setRefreshing(false);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_settings:
                Intent i = new Intent(getActivity(), MyPreferencesActivity.class);
                startActivity(i);
                return true;
            case R.id.menu_load:
                // Menu reloads are ignored while the list is moving, because the scroll listener
                // sets canRefresh to false during a scroll.
                if (canRefresh) {
                    showProgress = true;
                    loadData();
                }
                return true;
            default:
                // Every other item is also reported as handled, so it is not passed on to anything
                // else.
                return true;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Adjusts the activity's shared menu so that only settings is shown among these items;
        // menu_load keeps whatever visibility it already had.
        if(menu != null) {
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dubai_list, container, false);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);

        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view,
                                             int scrollState) {
                // canRefresh is true only once the list has stopped moving.
                canRefresh = scrollState == SCROLL_STATE_IDLE;
            }
        });
        // From API level 10 up, turns off StrictMode's thread checks, so disk or network work on
        // the UI thread is no longer flagged.
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        return view;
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
     * Fetches one snapshot of the points table; each execute uses a new instance with its own
     * loadedRows, so rows from different loads never mix.
     */
    class DubaiLoadTask extends AsyncTask<String, String, String> {

        // This load's rows, filled in the background and shown by onPostExecute.
        ArrayList<HashMap<String, String>> loadedRows = new ArrayList<HashMap<String, String>>();

        /**
         * Before starting background thread
         * Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            // Disabled so old rows can't be tapped while new data loads; onPostExecute enables it
            // again.
            listView.setEnabled(false);
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading Race to Dubai Points ...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            // The dialog is built on every load but shown only for explicit loads; a swipe load
            // relies on the swipe spinner instead.
            if (showProgress) {
                progressDialog.show();
            }
        }

        /**
         * getting items from url
         */
        @Override
        protected String doInBackground(String... args) {

            // Building Parameters
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

            // Getting JSON from URL
            JSONObject json = parser.makeHttpRequest("http://www.golfdata.example/oer/getdubai.php","GET", params);
            Log.d("Inbox JSON: ", json.toString());//in LogCat vad ce object imi intoarce

            try {
                // A missing "pos" key throws here and leaves loadedRows empty, so the list falls
                // back to its empty view.
                items = json.getJSONArray("pos");

                for (int i = 0; i < items.length(); i++) {
                    // Storing each json item in variable
                    JSONObject c = items.getJSONObject(i);
                    // getString throws on a missing key and ends the loop, and rows added before
                    // that stay in loadedRows.
                    String pos = c.getString("pos");
                    // Overwritten by every item, so the header ends up with the tour and date of
                    // the last item.
                    headline = c.getString("tour");
                    subtitle = c.getString("date");
                    String golfer = c.getString("golfer");
                    // An empty value becomes the placeholder "--", e.g. "" is shown as "--".
                    if(golfer == null || golfer.isEmpty()){
                        golfer = "--";
                        missingCount++;
                    }
                    String thur = c.getString("thur");
                    if(thur == null || thur.isEmpty()){
                        thur = "--";
                    }
                    String roundscore = c.getString("round");
                    if(roundscore == null || roundscore.isEmpty()){
                        roundscore = "--";
                    }
                    String score = c.getString("score");
                    // without a score the round is not shown
                    if(score == null || score.isEmpty()){
                        roundscore = "--";
                    }

                    // creating new HashMap

                    HashMap<String, String> map = new HashMap<String, String>();

                    // adding each child node to HashMap key => value
                    map.put("pos", pos);
                    map.put("golfer", golfer);
                    map.put("thur", thur);
                    // The score is stored as received, even when it is empty.
                    map.put("score", score);
                    map.put("round", roundscore);
                    loadedRows.add(map);
                }

            } catch (JSONException e) {
                // The error is only logged; doInBackground still returns normally, so
                // onPostExecute runs with whatever rows were parsed.
                e.printStackTrace();
            }

            // The result is not used; onPostExecute reads loadedRows and the fields instead.
            return null;
        }

        /**
         * After completing background task
         * Dismiss the progress dialog
         **/
        @Override
        protected void onPostExecute(String file_url) {
            // Nothing is shown when the screen was left while the load ran.
            if (getView() == null) {
                return;
            }
            // Swaps in the whole new list; after a failed parse this can be empty and clears the
            // rows shown before.
            rows = loadedRows;
            // dismiss the dialog after getting all items
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                showProgress = false;
            }
            // updating UI
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    headerView = (TextView) getView().findViewById(R.id.textView6);
                    // For example, tour "Open" and date "May" give "  Open - May".
                    headerView.setText("  " + headline + " - " + subtitle);
                    /**
                     * Updating parsed JSON data into ListView
                     * */
                    SimpleAdapter adapter = new SimpleAdapter(
                            getActivity(), rows,
                            R.layout.dubai_list_item, new String[]{"pos",
                            "golfer", "score", "thur", "round"}, new int[]{R.id.from,
                            R.id.subject, R.id.date, R.id.mail, R.id.roundscore}) {
                        // Sets the background on every bind because recycled rows keep their old
                        // one: even positions (0, 2, …) get listbgwhite and odd ones get listbg.
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            final View row = super.getView(position, convertView, parent);
                            row.setBackgroundResource((position % 2 == 1) ? R.drawable.listbg : R.drawable.listbgwhite);
                            return row;
                        }
                    };
                    // updating listview
                    listView.setAdapter(adapter);
                    // The empty view is shown whenever rows is empty, e.g. after a failed fetch.
                    listView.setEmptyView(getView().findViewById(android.R.id.empty));
                }
            });
            listView.setEnabled(true);
            // Stops the swipe spinner whether or not this load started with a swipe.
            swipeRefresh.setRefreshing(false);
        }


    }

}
