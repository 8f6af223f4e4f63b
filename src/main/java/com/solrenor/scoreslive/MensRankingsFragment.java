/*
 * Shows the men's world golf rankings as a list. loadRankings checks the connection through the
 * hosting MainActivity and starts a MensRankingsLoadTask. That task fetches a JSON object in the
 * background and turns each entry of its "pos" array into a row map, then onPostExecute swaps the
 * rows into rankings, binds them with a SimpleAdapter and fills the header. Loads start once from
 * onActivityCreated, then from the retry button, a swipe refresh, or the reload item while the
 * list is idle. The task reads listView and swipeRefresh, so onCreateView and setupSwipeRefresh
 * must run before any load.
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

public class MensRankingsFragment extends Fragment {
	public MensRankingsFragment() {
	}
	
	final String prefsFileName = "MyPrefsFile";
	
	JsonParser jsonParser = new JsonParser();
    private TextView tourHeader;

    JSONArray positions = null;
    JSONArray spareArray = null;
    
    /**
     * Counts entries whose golfer was empty. It is added to on every load and never reset, so it
     * totals across all loads of this instance.
     */
    int missingGolferCount;
    
    private static final String TAG_POS = "pos";
    private static final String TAG_TOUR = "tour";
    private static final String TAG_DATE = "date";
    private static final String TAG_GOLFER = "golfer";
    
	private static final String TAG_THURSCORE = "thur";
	private static final String TAG_SCORE = "score";
    private static final String TAG_ROUND = "round";
    
    /**
     * Holds the date of the last entry parsed in the latest load and only feeds the header text.
     */
    private String date;
	/**
	 * Static, so every instance of this class shares it; each load overwrites it with the tour of
	 * the last entry parsed.
	 */
	private static String tourName;

    private ListView listView;
	private SwipeRefreshLayout swipeRefresh;
	private ProgressDialog progressDialog;
	/**
	 * Set true before the first load, retry and reload item loads, so those show the dialog; a
	 * swipe refresh leaves it as it is and relies on its own spinner. It returns to false only
	 * when onPostExecute dismisses a showing dialog.
	 */
	boolean showProgress=false;
	/**
	 * False while the list is scrolling or flinging, as set by the scroll listener in
	 * onCreateView; the reload item does nothing while it is false.
	 */
	boolean listIdle=true;
		
	/**
	 * Created in onActivityCreated before the first load. Each load's rows replace it when the load
	 * ends, and the adapter reads it directly.
	 */
	ArrayList<HashMap<String, String>> rankings;
	
	/**
	 * One-shot load: loadRankings makes a new instance each time, since an AsyncTask runs once.
	 * The request and parsing run off the main thread, and all view work happens in onPreExecute
	 * and onPostExecute.
	 */
	class MensRankingsLoadTask extends AsyncTask<String, String, String>{

		// This load's rows, filled in the background and shown by onPostExecute.
		ArrayList<HashMap<String, String>> loadedRankings = new ArrayList<HashMap<String, String>>();
		
		@Override
		protected void onPreExecute() {
		    	// Taps on the list are ignored until onPostExecute enables it again.
		    	listView.setEnabled(false);
				// A new dialog is made for every load and replaces the field, so onDestroyView can
				// only dismiss the latest one.
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setMessage("Loading Mens World Rankings...");
				progressDialog.setIndeterminate(false);
				progressDialog.setCancelable(false);
				if (showProgress) progressDialog.show();
		}
		
		@Override
		protected String doInBackground(String... params) {
			
		    String myURL = "http://www.golfdata.example/oer/getrankings.php";

		    // Building Parameters
	    	ArrayList<NameValuePair> requestParams = new ArrayList<NameValuePair>();
	  		JSONObject json = jsonParser.makeHttpRequest(myURL, "GET",  requestParams);
	  		
	  		// Check your log cat for JSON response
			Log.d("Inbox JSON: ", json.toString());
			
			try {
			    // A missing "pos" array throws here and leaves loadedRankings empty, so the list
			    // shows its empty view.
			    positions = json.getJSONArray(TAG_POS);

			    positions.toString();

			    // getString throws JSONException for an absent key, and the catch below ends the
			    // whole loop while keeping the rows already added; if the third entry lacks
			    // "golfer", only two rows are shown.
			    for (int i = 0; i < positions.length(); i++) {
			    	
			        JSONObject c = positions.getJSONObject(i);

			        String position = c.getString(TAG_POS);
			        
			        // Overwritten per entry, so after the loop the header carries the tour and
			        // date of the last entry parsed.
			        tourName = c.getString(TAG_TOUR);
			        date = c.getString(TAG_DATE);
			        String golfer = c.getString(TAG_GOLFER);

			        if(golfer==null || golfer.isEmpty()){
			        	missingGolferCount += 1;
			        	golfer = "--";
			        }

			        String thrscore = c.getString(TAG_THURSCORE);
			        String round = c.getString(TAG_ROUND);
			        String score = c.getString(TAG_SCORE);

			        // the round is only shown when there is a score
			        if(score==null || score.isEmpty()){
			        	round = "--";
			        }
			        
			        // A blank day score becomes "--"; an empty total score is kept as it is and
			        // only blanks the round above.
			        if(thrscore==null || thrscore.isEmpty()){
			        	thrscore = "--";
			        }
			        
			        if(round==null || round.isEmpty()){
			        	round = "--";
			        }
			        
				    // These keys match the from array of the adapter in onPostExecute, which maps
				    // each one to a view of the row layout.
				    HashMap<String, String> map = new HashMap<String, String>();

				    map.put(TAG_POS, position);
				    map.put(TAG_GOLFER, golfer);
				    map.put(TAG_THURSCORE, thrscore);
				    map.put(TAG_SCORE, score);
				    
				    map.put(TAG_ROUND, round);

				    loadedRankings.add(map);
				    
			    }

			} catch (JSONException e) {

				e.printStackTrace();

			}
			
			
			// The result is unused; onPostExecute works from loadedRankings.
			return null;
	    }		

		@Override
		protected void onPostExecute(String file_url) {
			// Nothing is shown when the screen was left while the load ran.
			if (getView() == null) {
				return;
			}
			// Replaced only after the view check, so a load that ends after the view is gone
			// leaves rankings unchanged.
			rankings = loadedRankings;
			
			//dismiss the dialog after getting results
			if (progressDialog.isShowing()) {
			    progressDialog.dismiss();
			    // Reset only when a dialog was showing, so a swipe refresh with showProgress false
			    // keeps it false.
			    showProgress=false;
			}
			

            // onPostExecute already runs on the main thread, where runOnUiThread runs the Runnable
            // at once, so the adapter is set before the list is enabled below.
            getActivity().runOnUiThread(new Runnable() {
		    	   @Override
		    	   public void run() {
						
						tourHeader = (TextView) getView().findViewById(R.id.textView6);
						
						// For tour X and date Y from the last entry this gives "  X - Y"; a load
						// that parsed no entry keeps the values of an earlier load, or shows
						// "null" for both on the first.
						tourHeader.setText("  " + tourName + " - " + date);
						
					    SimpleAdapter simpleAdapter;
					    
		            	// Maps pos, golfer, score, thur and round, in that order, onto the row
		            	// views from, subject, date, mail and roundscore.
		            	simpleAdapter = new SimpleAdapter(getActivity(), rankings, R.layout.worldrankings_list_item, 
		                        new String[] {TAG_POS,TAG_GOLFER,TAG_SCORE,TAG_THURSCORE,TAG_ROUND}, new int[] {
		                                R.id.from, R.id.subject, R.id.date, R.id.mail, R.id.roundscore}) {
		            		@Override
		            	    public View getView(int position, View convertView, ViewGroup parent) { 		          		            		
		            	        // The background is set on every call because a recycled row keeps
		            	        // the one from its earlier position; row 0 gets listbgwhite, row 1
		            	        // listbg, row 2 listbgwhite again.
		            	        View view = super.getView(position, convertView, parent); 

		            	            // Alternate the row backgrounds
		            	            if (position%2 == 1) {
			            		        // Set the background color
		            	        	    view.setBackgroundResource(R.drawable.listbg);
			            				} else {
			            		    	// Set the background color
		            	        	    view.setBackgroundResource(R.drawable.listbgwhite);
			            				} 
		            	              
		            	        return view; 
		            	    } 

		            	};
		                
		                // Adding data into listview
		                listView.setAdapter(simpleAdapter);
		                // With zero rows the layout's empty view is shown in place of the list.
		                listView.setEmptyView(getView().findViewById(android.R.id.empty));

		    	   }
		    	});
			// Runs whatever the parse gave, so a failed load still re-enables the list and stops
			// the swipe spinner.
			listView.setEnabled(true);
			swipeRefresh.setRefreshing(false);
		}
	}

	private void setupSwipeRefresh() {
		// Must run before any load, since the offline branch of loadRankings and onPostExecute
		// both call setRefreshing on this field.
		swipeRefresh = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
		    @Override
		    public void onRefresh() {
		    	loadRankings();
		        listIdle=true;
		    }
		});
		
		swipeRefresh.setColorSchemeResources(
		        android.R.color.holo_blue_light,
		        android.R.color.holo_green_light,
		        android.R.color.holo_orange_light,
		        android.R.color.holo_red_light);		
	}
		
	private void loadRankings(){
		// The host must be a MainActivity; the cast fails for any other activity.
		if(((MainActivity)getActivity()).isNetworkConnected()){
		   	// Each started load adds one to MainActivity's adCounter before maybeShowLargeAd is
		   	// called.
		   	new MensRankingsLoadTask().execute();
	    	((MainActivity)getActivity()).adCounter++;
			((MainActivity)getActivity()).maybeShowLargeAd();
		}
			else{
			   	// When offline no task starts; only the toast shows and the swipe spinner is
			   	// stopped, while showProgress keeps the value the caller set.
			   	Toast toast = Toast.makeText(getActivity().getApplicationContext(), "Could not connect!", Toast.LENGTH_SHORT);
			   	toast.setDuration(3);
			   	toast.setGravity(Gravity.CENTER, 0, 0);
			   	toast.show();
			   	swipeRefresh.setRefreshing(false);
			   	
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    
		// Every item, handled here or not, ends in a return of true.
		switch (item.getItemId()) {
	    case R.id.action_settings:
	        // Start the Settings activity	
			startActivity(new Intent(getActivity(), MyPreferencesActivity.class));
			return true;
			
	    case R.id.action_men:
	         //Open Mens Rankings
	         ((MainActivity)getActivity()).displayView(6);
	         return true;
	    case R.id.action_women:
	         //show Womens Rankings
	         ((MainActivity)getActivity()).displayView(14);
	         return true;
	         
			
	    case R.id.menu_load:
	    	//reload only while the list is not scrolling
	    	if(listIdle){
	    		showProgress = true;
	    		loadRankings();
	    	}	
	         return true;

	    default:
	        break;
			
		}
	    
	    return true;
	}   
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);

	    ((MainActivity) getActivity()).setTitle("Mens Rankings");
	    //count the number of times the app has been used
	    int timesUsed = AppPrefs.getTimesUsed(getActivity());
	    // The count goes up on every call of onActivityCreated.
	    AppPrefs.setTimesUsed(getActivity(), timesUsed+1);
	    
    	// Empty until the first load's rows replace it.
    	rankings = new ArrayList<HashMap<String, String>>();
	       
		// Reads getView, so it relies on onCreateView having returned the layout; a retry always
		// asks for the dialog.
		Button retryButton = (Button) getView().findViewById(R.id.buttonRetry);
		
	    retryButton.setOnClickListener(new View.OnClickListener() {
	    	@Override
	        public void onClick(View view) {
	    		showProgress=true;
	    		loadRankings();
	        }			
		});
	    
	    // Set up before the first loadRankings below, which may call setRefreshing.
	    setupSwipeRefresh();

        ((MainActivity)getActivity()).trackScreenView("World Rankings");
        ((MainActivity)getActivity()).loadInterstitial();
	    
		showProgress=true;
		// execute returns at once and onPostExecute runs later on the main thread, so clearing the
		// header just below does not wipe the loaded text.
		loadRankings();
		
		tourHeader = (TextView) getView().findViewById(R.id.textView6);
		tourHeader.setText("");
}
	   	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
  	    super.onConfigurationChanged(newConfig);
        Log.d("ONCONFIG","ONCONFIG");
  	}   	

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A load still running would otherwise leave its dialog on the window.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    
	    if (menu != null) {
	    	
	    	// findItem returns null for an id the menu lacks, so each of these items must already
	    	// be in the menu the activity built.
	    	menu.findItem(R.id.action_settings).setVisible(true);
			menu.findItem(R.id.action_add).setVisible(false);
			menu.findItem(R.id.action_cal).setVisible(false);
			menu.findItem(R.id.action_men).setVisible(true);
			menu.findItem(R.id.action_women).setVisible(true);
			menu.findItem(R.id.action_eucal).setVisible(false);
			menu.findItem(R.id.action_calgirls).setVisible(false);
			menu.findItem(R.id.action_calseniors).setVisible(false);
			menu.findItem(R.id.menu_load).setVisible(false);
			menu.findItem(R.id.action_golftee).setVisible(false);
			menu.findItem(R.id.action_top10).setVisible(false);
			menu.findItem(R.id.action_golfgreen).setVisible(false);
			menu.findItem(R.id.action_golfball).setVisible(false);
	    }

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View itemView = inflater.inflate(R.layout.worldrankings_list, container, false);
        
        setHasOptionsMenu(true);
         
		// Looked up here so that onPreExecute of the first load, started from onActivityCreated,
		// finds it set.
		listView = (ListView)itemView.findViewById(R.id.list);
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
		    @Override
		    public void onScrollStateChanged(AbsListView view, int scrollState) {
		    	// Any other state marks the list as busy.
		    	if (scrollState == SCROLL_STATE_IDLE) {
		            listIdle=true;
		        } else {
		            listIdle=false;
		        }
		    }

		    @Override
		    public void onScroll(AbsListView view, int firstVisibleItem,
		            int visibleItemCount, int totalItemCount) {

		    }

		});
		
	    // allow network access on the main thread
	    if (Build.VERSION.SDK_INT > 9) {
	        // Sets a main-thread policy that permits all operations, on devices above API level 9.
	        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	        StrictMode.setThreadPolicy(policy);
	    }		
		return itemView;
	}	


}
