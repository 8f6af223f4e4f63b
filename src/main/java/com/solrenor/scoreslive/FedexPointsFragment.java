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

public class FedexPointsFragment extends Fragment {

	private ListView listView;
	private ProgressDialog progressDialog;

	/**
	 * This field is static, so every instance of this fragment shares the last tour name.
	 */
	private static String tourName;
	private String eventDate;

	private TextView headerText;

	private SwipeRefreshLayout swipeRefresh;

	final String prefsFileName = "MyPrefsFile";

	JsonParser jsonParser = new JsonParser();
	JSONArray pointsArray = null;
	JSONArray cachedArray = null;
	ArrayList<HashMap<String, String>> resultRows;

	/**
	 * This count is never reset here, so it keeps growing across loads.
	 */
	int missingGolferCount;

	boolean showProgress = false;
	boolean listIdle = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fedex_list, container, false);
		 
		setHasOptionsMenu(true);

		listView = (ListView) rootView.findViewById(R.id.list);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
					
				// If onScrollStateChanged is called with SCROLL_STATE_IDLE, we
				// know onScroll finished
				if (scrollState == SCROLL_STATE_IDLE) {
					listIdle = true;
				} else {
					listIdle = false;
					
				}

			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});//end listView.setOnScrollListener

		// StrictMode exists from API level 9 on. permitAll stops it from flagging disk or network
		// work on this thread.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();

			StrictMode.setThreadPolicy(policy);

		}
		 
		 return rootView;
	}
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	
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
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle presses on the action bar items
	    switch (item.getItemId()) {
	    
	        case R.id.action_settings:
	            startActivity(new Intent(getActivity(), MyPreferencesActivity.class));
	        	return true;
	        
	        case R.id.menu_load:
	        	// The menu reload is ignored while the list is scrolling.
	        	if(listIdle){
	        		showProgress = true;
	        		loadPoints();
	        	}
	        	return true;
	        	
	        default:
	            // Every other item is reported as handled.
	            return true;
	    }
	}
	
	
	/**
	 * This task fetches the FedEx points JSON, fills loadedRows, and then binds them to the list
	 * as resultRows with the tour header.
	 */
	class FetchFedexPointsTask extends AsyncTask<String, String, String> {

		// This load's rows, filled in the background and shown by onPostExecute.
		ArrayList<HashMap<String, String>> loadedRows = new ArrayList<HashMap<String, String>>();
		
	     @Override
		protected void onPreExecute() {
	    	 
	    	 // The list stays disabled until onPostExecute re-enables it.
	    	 listView.setEnabled(false); 
	    	 progressDialog = new ProgressDialog(getActivity());
	    	 progressDialog.setMessage("Loading FedEx Points ...");
	    	 progressDialog.setIndeterminate(false);		
	    	 progressDialog.setCancelable(false);
	    	 
	    	 if(showProgress){
	 	        progressDialog.show();
	    	 }
	     }
		
		@Override
		protected String doInBackground(String... arg0) {
			
	   	     String url = "http://www.scores.example/oer/pullfedex.php";

			  // Building Parameters
		      ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		      
		      JSONObject json = jsonParser.makeHttpRequest(url, "GET", params);

			  // check your log for JSON response
			  Log.d("Inbox JSON: ", json.toString());
			  
			 
			  try {
					
					// A missing "pos" array or a missing field throws JSONException, caught below,
					// so loadedRows keeps whatever rows were parsed before the failure.
					pointsArray = json.getJSONArray("pos");
					
					 for(int i = 0; i < pointsArray.length() ; i++){
						
						final JSONObject jsonFedex = pointsArray.getJSONObject(i);
						String pos = jsonFedex.getString("pos");
						// tourName and eventDate are overwritten on every row, so the header shows
						// the tour and date of the last row parsed.
						tourName = jsonFedex.getString("tour");
						eventDate = jsonFedex.getString("date");
						String golfer = jsonFedex.getString("golfer");
						
						// Rows with no golfer name show "--" and are counted.
						if(golfer==null || golfer.isEmpty()){
							golfer = "--";
							missingGolferCount++;
						}
						
						String thursdaySc = jsonFedex.getString("thur");
						if(thursdaySc==null || thursdaySc.isEmpty()){
							thursdaySc = "--";
						}
						
						String roundScore = jsonFedex.getString("round");
						if(roundScore==null || roundScore.isEmpty()){
							roundScore = "--";
						}
						
						// without a total score no round score is shown
						String total = jsonFedex.getString("score");
						if(total==null || total.isEmpty()){
							roundScore = "--";
						}
														
						HashMap<String,String> map = new HashMap<String,String>();
						
						map.put("pos", pos);
						map.put("golfer", golfer);
						map.put("thur", thursdaySc);
						map.put("score", total);
						map.put("round", roundScore);
						
						 loadedRows.add(map);
						 
					 
					
					 }//end for loop
					 
					}//end try
					
					catch (JSONException e) {
						e.printStackTrace();
						
					}//end catch
			      
			// The result is always null, so onPostExecute reads the shared fields instead.
			return null;
		}//end protected String doInBackground(String... arg0) {...}
		 
	    @Override
		protected void onPostExecute(String result) {
			// Nothing is shown when the screen was left while the load ran.
			if (getView() == null) {
				return;
			}
			resultRows = loadedRows;
	            
	        
	         // The dialog is shown only when showProgress was true, so showProgress is reset
	         // exactly when a manual load showed it.
	         if (progressDialog.isShowing()) { 
	             progressDialog.dismiss();
	             showProgress = false;
	         }//end if statement
         
         
        
         // onPostExecute already runs on the UI thread, so this runnable runs at once, before the
         // list is re-enabled below.
         getActivity().runOnUiThread(new Runnable() {
 	            @Override
 	            public void run() {
 	            	headerText = (TextView) getView().findViewById(R.id.textView6);
 	                headerText.setText("  " + tourName + " - " + eventDate);
 	      	
 	            	// updating listview
 	     			SimpleAdapter adapter = new SimpleAdapter(
 	     					getActivity(), resultRows,
 	     					R.layout.fedex_list_item, new String[] {"pos", "golfer", "score", "thur", "round"},
 	     					new int[] { R.id.from, R.id.subject, R.id.date, R.id.mail, R.id.roundscore }){
 	     				
 	     					@Override
 	     				    public View getView(int position, View convertView, ViewGroup parent) {

 	     				        View view =super.getView(position, convertView, parent);

 	     				        // Rows alternate backgrounds: positions 0 and 2 get listbgwhite,
 	     				        // and positions 1 and 3 get listbg.
 	     				        int colorPos = position % 2;
 	     				        if (colorPos == 1) {
 	     				        	view.setBackgroundResource(R.drawable.listbg);
 	     				        	
 	     				        } else {
 	     				        	view.setBackgroundResource(R.drawable.listbgwhite);
 	     				        	
 	     				        }
 	     				     

 	     				        return view;
 	     				    }
 	     				};

 	     			// updating listview
 	     			listView.setAdapter(adapter);
 	     			
 	     			listView.setEmptyView(getView().findViewById(android.R.id.empty)); 
 	     
 	     			}//end public void run...
 	        });//end runOnUiThread
	                 
	  	   listView.setEnabled(true);  
	       
	       //stop the swipe refresh
			 swipeRefresh.setRefreshing(false);
	       
	     
	        
	      
	     }
	   
		
	}
	
	//Above is class to return JSON data from URL in background


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	
		super.onActivityCreated(savedInstanceState);
		
		//set the number of times the app has been opened
    	AppPrefs.setTimesUsed(getActivity(), AppPrefs.getTimesUsed(getActivity()) + 1);
		
		// Empty until the first load's rows replace it.
		resultRows = new ArrayList<HashMap<String,String>>();
		
		//set retry button 
		final Button retryButton = (Button) getView().findViewById(R.id.buttonRetry); 
		
		//Add click listener to retry button
		retryButton.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
           
          	showProgress = true;
        	loadPoints();
        					    
          }
		});
		
		
		// This must run before loadPoints, because the offline path of loadPoints calls
		// swipeRefresh.setRefreshing.
		setupSwipeRefresh();
		
		 //analytics
		 ((MainActivity) getActivity()).trackScreenView("FedEx Points");
		 
		//load banner ad
		 ((MainActivity) getActivity()).loadBannerAd();
		 
		 //load interstitial ad
		 ((MainActivity) getActivity()).loadInterstitial();
		
	
		
		// Clearing the header after starting the load is still safe, because onPostExecute runs on
		// this same UI thread and cannot set the header before this method returns.
		showProgress = true;
		loadPoints();
		
		headerText = (TextView) getView().findViewById(R.id.textView6);
        headerText.setText("");
		
	}//end onActivityCreated(Bundle savedInstanceState)
	
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		Log.d("ONCONFIG", "ONCONFIG");
		
		return;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A load still running would otherwise leave its dialog on the window.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
	private void setupSwipeRefresh() {

		swipeRefresh = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh);

		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {

				// showProgress is not set here, so a pull-to-refresh shows only the swipe spinner
				// and no dialog.
				loadPoints();
				// A swipe can only start from a resting list, so the list is marked idle.
				listIdle = true;
			}
		});

		// Colors for the animation.
		swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
	}
	
	private void loadPoints(){
		if(((MainActivity) getActivity()).isNetworkConnected()){
			new FetchFedexPointsTask().execute();
			
			 //increase ad show counter
	    	((MainActivity) getActivity()).adCounter++;
	    	 //display an ad if one is due
	    	 ((MainActivity)getActivity()).maybeShowLargeAd();
		
		}else{
			//Set the toast message
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), "Could not connect!", Toast.LENGTH_SHORT);
            toast.setDuration(3);
            toast.setGravity(Gravity.CENTER, 0, 0);
           
			toast.show();
			
			//stop the swipe refresh
			swipeRefresh.setRefreshing(false);
			
			
		}
		
	}
	
}
