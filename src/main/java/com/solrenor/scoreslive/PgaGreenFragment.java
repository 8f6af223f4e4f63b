/*
 * Shows a putting-average leaderboard as a list filled from a JSON web service. Every load goes
 * through loadStats: the first one on creation, then from the retry button, pull-to-refresh or the
 * reload menu item. loadStats checks the host activity's network state and starts a StatsLoadTask.
 * The task disables the list and may show a modal dialog, parses the response into row maps off
 * the main thread, then swaps them into rows, rebuilds the adapter and header, and re-enables the
 * list. The shared flags showProgress and scrollIdle decide whether a dialog appears and whether a
 * menu reload is accepted.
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

public class PgaGreenFragment extends Fragment {

	/**
	 * Created anew by each task's onPreExecute; onDestroyView dismisses whichever one is current.
	 */
	private ProgressDialog progressDialog;
	private ListView listView;
	private SwipeRefreshLayout swipeRefresh;
	final String prefsFileName = "MyPrefsFile";
	/**
	 * Row maps keyed pos, golfer, thur, score and round, handed to the adapter built in
	 * onPostExecute.
	 */
	ArrayList<HashMap<String, String>> rows;
	JsonParser jsonParser = new JsonParser();
	JSONArray resultArray = null;
	JSONArray resultArrayCal = null;	
	/**
	 * Whether the next load shows the modal dialog; set before the first load, the retry and the
	 * menu reload, and cleared once a shown dialog is dismissed, so a later pull-to-refresh relies
	 * on the swipe spinner alone.
	 */
	boolean showProgress = false;
	/**
	 * False while the list is dragged or flung; the reload menu item only starts a load when this
	 * is true.
	 */
	boolean scrollIdle = true;
	private TextView headerText;
	/**
	 * Written by the background parse together with date, and read for the header text in
	 * onPostExecute.
	 */
	private static String tourName;
	private String date;
	int missingGolferCount;	
	
	
	public PgaGreenFragment() {

	}

	/**
	 * Looks the layout up through getView, so it can only run after onCreateView has returned, as
	 * it does from onActivityCreated.
	 */
	private void initSwipeRefresh() 
	{
		swipeRefresh = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh);

		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			public void onRefresh() 
			{
				loadStats();
				scrollIdle = true;
			}


		});

		swipeRefresh.setColorSchemeResources(
				android.R.color.holo_blue_light, 
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light, 
				android.R.color.holo_red_light);
	}

	
	/**
	 * The network check from the host activity decides between starting a task and only reporting
	 * the failure.
	 */
	private void loadStats() 
	{
		boolean isNetworkConnected = ((MainActivity) getActivity()).isNetworkConnected();
		if(isNetworkConnected)
		{
			// The task runs asynchronously, so the ad counter and ad check below happen while the
			// load is still in flight.
			new StatsLoadTask().execute();
			((MainActivity) getActivity()).adCounter ++;
			((MainActivity) getActivity()).maybeShowLargeAd();
		}
		else
		{
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), "Could not connect!", Toast.LENGTH_SHORT);
			toast.setDuration(3);	
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			// No task will run to stop the pull-to-refresh spinner, so it is stopped here.
			swipeRefresh.setRefreshing(false);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Navigation items pass a screen number to the host activity as it stands.
		switch (item.getItemId())
	      {		      	
         	case R.id.action_golftee:
         		((MainActivity) getActivity()).displayView(15);
         		break;
         	case R.id.action_golfball:
         		((MainActivity) getActivity()).displayView(19);
         		break;
         	case R.id.action_golfgreen:
         		((MainActivity) getActivity()).displayView(16);
         		break;
         	case R.id.action_top10:
         		((MainActivity) getActivity()).displayView(9);
         		break;
         	case R.id.action_settings:
         		Intent myIntent = new Intent(getActivity(), MyPreferencesActivity.class);
    		    startActivity(myIntent);
		    	return true;         		
         	case R.id.menu_load:
     	          // A reload is ignored while the list is scrolling, but the item still counts as
     	          // handled.
     	          if (scrollIdle)
     	          {
     	        	  showProgress = true;
     		    	  loadStats();
     	          }
     	          return true;     		
	      } 
	      // Unmatched ids also report the event as consumed.
	      return true;
	}
	
	public void onActivityCreated(Bundle savedInstanceState) 
	{
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).setTitle("US: Putt Avg");
        AppPrefs.setTimesUsed(getActivity(), AppPrefs.getTimesUsed(getActivity()) + 1);   
        // Empty until the first load's rows replace it.
        rows = new ArrayList<HashMap<String, String>>();
        
	    Button buttonRetry = (Button)getView().findViewById(R.id.buttonRetry);
	    buttonRetry.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) 
	        {
	            showProgress = true;
	            loadStats();
	        }

	    });		    
	    // Must come before the first loadStats below, because the offline branch calls
	    // setRefreshing on swipeRefresh, which is still null until this runs.
	    initSwipeRefresh();
	    ((MainActivity) getActivity()).trackScreenView("PGAgreen Stats");	   
	    ((MainActivity) getActivity()).loadBannerAd();
	    ((MainActivity) getActivity()).loadInterstitial();    
	    showProgress = true; 
	    loadStats();	   
	    // Clearing the header after starting the load is fine: onPostExecute runs on this main
	    // thread only after this method returns, and then writes tour and date.
	    headerText = (TextView)getView().findViewById(R.id.textView6);
	    headerText.setText("");	   
	}
	
	/**
	 * Only logs; nothing in the view is rebuilt here.
	 */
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
		if (progressDialog != null)
			progressDialog.dismiss();
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
   {    
	   // findItem returns null for an id that is not in the menu, so each of these nine ids must
	   // exist in the inflated menu.
	   if(menu != null)
	   {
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {

    	View v = inflater.inflate(R.layout.pgagreen_list, container, false);
	    // Without this call the options-menu callbacks above are not invoked for this fragment.
	    setHasOptionsMenu(true);
	    listView = (ListView)v.findViewById(R.id.list);
	    
	    listView.setOnScrollListener(new AbsListView.OnScrollListener()
	    {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) 
			{				
				
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) 
			{
				// Touch scrolling and flinging both count as busy.
				if(scrollState == SCROLL_STATE_IDLE)
					scrollIdle = true;
				else
					scrollIdle = false;
			}
	    	
	    });
	    
	    // Above API level 9 the main thread's policy is set to permit all operations, so
	    // StrictMode flags no disk or network work there.
	    if (android.os.Build.VERSION.SDK_INT > 9) 
		{

			      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

			      StrictMode.setThreadPolicy(policy);

		}
	    
    	return v;
    }	
	

	/**
	 * An AsyncTask runs only once, which is why loadStats creates a new instance for each load.
	 */
	class StatsLoadTask extends AsyncTask<String, String, String> 
	{
		// This load's rows, filled in the background and shown by onPostExecute.
		ArrayList<HashMap<String, String>> loadedRows = new ArrayList<HashMap<String, String>>();

		protected String doInBackground(String... args) {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

			JSONObject json = jsonParser.makeHttpRequest("http://api.example/oer/getpgastatsgreen.php","GET", params);
			Log.d("Inbox JSON: ", json.toString());
			
	          try 
	          {
	              // getJSONArray throws if the key is absent, which lands in the catch below with
	              // no rows added.
	              resultArray = json.getJSONArray("pos");	
	              resultArray.toString();
	             
	              for(int i = 0; i < resultArray.length(); i++)
	              {
	            	  	JSONObject c = resultArray.getJSONObject(i); 
	            	  	String key = "pos";
	            	  	String pos = c.getString(key);	
	            	  	key = "tour";
	            	  	// Overwritten by every element, so the header ends up with the tour and
	            	  	// date of the last row parsed.
	            	  	tourName = c.getString(key);
	            	  	key = "date";
	            	  	date = c.getString(key);           	  	
	            	  	key = "golfer";
	            	  	String golfer = c.getString(key);
	            	  	
		            	// An empty golfer becomes "--" and is counted; for example {"golfer":""}
		            	// yields a row showing "--" and raises missingGolferCount by one.
		            	if(!(golfer != null && !golfer.isEmpty()))
		            	{
		            		missingGolferCount ++;
		            		golfer = "--";
		            	}	            	  	
	            	  	key = "thur";
	            	  	String thur = c.getString(key);
	            	  	if(!(thur != null && !thur.isEmpty()))
		            		thur = "--";	            	  	

	            	  	key = "round";
	            	  	String round = c.getString(key);	            	  	
		            	if(!(round != null && !round.isEmpty()))
		            		round = "--";	            	  	


	            	  	key = "score";
	            	  	String score = c.getString(key);	
	            	  	if(!(score != null && !score.isEmpty()))
		            		round = "--";		            	  	

	            	  		HashMap<String, String> map = new HashMap<String, String>();

							map.put("pos",  pos);
							map.put("golfer",  golfer);
							map.put("thur",  thur);
							map.put("score",  score);
							map.put("round",  round);
						
							loadedRows.add(map);			            	  	
	            	  
	              	}

	          } 
	          catch (JSONException e)
	          {
	              // getString throws on a missing key, so parsing stops at the first bad element
	              // but rows already added stay; if element 3 lacks "thur", rows 0 to 2 are still
	              // shown.
	              e.printStackTrace();				    
				}
			// onPostExecute reads loadedRows rather than this result.
			return null;
	        }
        

		protected void onPostExecute(String file_url) 
		{
			// Nothing is shown when the screen was left while the load ran.
			if (getView() == null)
				return;
			// Replaces instead of appending, so each load shows only its own rows.
			rows = loadedRows;


			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
				showProgress = false;
			}

	        getActivity().runOnUiThread(new Runnable() 
	        {
				public void run()
				{   
					headerText = (TextView)getView().findViewById(R.id.textView6);
		   	   	    headerText.setText("  " + tourName +" - "+ date);
					
	        			// The key and id arrays pair by position: pos to from, golfer to subject,
	        			// score to date, thur to mail, round to roundscore.
	        			SimpleAdapter adapter = new SimpleAdapter(getActivity(), 		
	            	  	rows,R.layout.pgagreen_list_item, new String[] {"pos", "golfer","score","thur","round" }, new int[] {R.id.from,R.id.subject,R.id.date,R.id.mail,R.id.roundscore }) {
	            		  

	            		 @Override
	            		 public View getView(int position, View convertView, ViewGroup parent) 
	            		 {
	            		 View view = super.getView(position, convertView, parent);
	            		           	      
	            		          	  // Alternating backgrounds: position 0 gets listbgwhite, 1
	            		          	  // gets listbg, 2 white again, and so on.
	            		          	  int index = position % 2;

	            		          	  if (index == 1)
	            		          		  view.setBackgroundResource(R.drawable.listbg); 	      
	            		          	  else 
	            		          		  view.setBackgroundResource(R.drawable.listbgwhite);	      
	            		          	  
	            		              return view;
	            		          }
	            		};	               		  
	                    		 
	                    		 
					listView.setAdapter(adapter);
					// The empty view appears when a load produced no rows, for instance when the
					// "pos" array was absent.
					listView.setEmptyView(getView().findViewById(android.R.id.empty));

				}

				});			
			
			listView.setEnabled(true);
			// Stops the spinner in case this load began from a pull.
			swipeRefresh.setRefreshing(false);
		}

		/**
		 * Runs on the main thread before doInBackground; a dialog is built on every load so
		 * onDestroyView has the latest one, but it is shown only when showProgress is set.
		 */
		protected void onPreExecute() 
		{

			listView.setEnabled(false);			   		
		   	progressDialog = new ProgressDialog(getActivity());
		   	progressDialog.setMessage("Loading Putting Avg Stats ...");
		    progressDialog.setIndeterminate(false);
		    progressDialog.setCancelable(false);
			if(showProgress)
				progressDialog.show();
		
		}

	}

}
