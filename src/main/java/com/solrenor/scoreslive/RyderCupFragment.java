/*
 * Fetches Ryder Cup score rows as JSON over HTTP and shows them in a striped list under a title
 * line built from the parsed data. onCreateView inflates the list and tracks its scroll state in
 * atTop. onActivityCreated wires the retry button and swipe refresh, then starts the first load.
 * Every load goes through loadScores, which checks connectivity on the hosting MainActivity and
 * runs a ScoresLoadTask. The task fills its own row list in the background, then on the UI thread
 * swaps it into scoreRows, rebuilds the adapter and stops the refresh spinner.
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

public class RyderCupFragment extends Fragment {

	/**
	 * Replaced by a new dialog in each onPreExecute, so onDestroyView can only dismiss the one
	 * from the latest load.
	 */
	private ProgressDialog progressDialog;

	JsonParser jsonParser = new JsonParser();

	private ListView listView; 
	/**
	 * Holds the "pos" array of the most recent response, assigned from the background thread.
	 */
	JSONArray positions = null;
	JSONArray c = null;

	/**
	 * Bound to the adapter; each finished load replaces the whole list rather than appending to
	 * it.
	 */
	ArrayList<HashMap<String, String>> scoreRows;
	TimeZone tz = TimeZone.getDefault();
	String timeZoneId = tz.getID();
	final String prefsFileName = "MyPrefsFile";
	
	/**
	 * These static fields are shared by every instance of the fragment and are overwritten for
	 * each parsed row, so after a load they hold the last row's values.
	 */
	private static String tour;
	private static String europeCountry;
	private String date;
	private static String countryCode;
	private SwipeRefreshLayout swipeRefresh;

	private String tourName;
	/**
	 * Incremented once per row with an empty golfer and never reset here, so the count grows
	 * across loads.
	 */
	int missingGolferCount;
	private TextView titleView;

	/**
	 * Decides whether onPreExecute shows the progress dialog; it is cleared only when
	 * onPostExecute dismisses a showing dialog.
	 */
	boolean showLoading = false; 
	/**
	 * True while the list is idle; the menu reload is ignored while a scroll or fling is in
	 * progress.
	 */
	boolean atTop = true;
	
	private void setupSwipeRefresh(){
		
		// getView() is only non-null after onCreateView has returned, which is why this runs from
		// onActivityCreated.
		swipeRefresh = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {

				loadScores();
				// A swipe does not set showLoading, so a refresh after a completed load shows only
				// the swipe spinner, not the dialog.
				atTop = true;
			}
		});
		
		swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
	}
	
    private void loadScores(){
		 
		 // Casts the host to MainActivity, so the fragment only works inside that activity; any
		 // other host throws ClassCastException.
		 if(((MainActivity) getActivity()).isNetworkConnected()) 
		 {
			 // execute returns at once, so the ad counter below is bumped before any scores have
			 // arrived.
			 new ScoresLoadTask().execute();
			 ((MainActivity) getActivity()).adCounter++;
			 ((MainActivity) getActivity()).maybeShowLargeAd();
			 	 			 
		 }
		 
		 else
		 {
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), "Could not connect!", Toast.LENGTH_SHORT);
			toast.setDuration(3);   
		    toast.setGravity(Gravity.CENTER, 0, 0);
		    toast.show();
			
		 	// No task runs on this path, so nothing else would stop the spinner that the swipe
		 	// started.
		 	swipeRefresh.setRefreshing(false);
		 } 	
	 }
	 
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
         // Handle item selection
         switch (item.getItemId()) {            
         case R.id.action_settings:
        	 Intent settingsIntent = new Intent(getActivity(), MyPreferencesActivity.class);       	  
        	 startActivity(settingsIntent);
        	 break;
         case R.id.menu_load:
        	 // Reloads only while the list is not scrolling.
        	 if(atTop){
	        	 showLoading = true;
	        	 loadScores();
        	 }
        	 break;        	 
         }	
         // Returns true for every item, including ids not handled above.
         return true;
	 }
	 
	 @Override
     public void onActivityCreated(Bundle savedInstanceState) {
	     super.onActivityCreated(savedInstanceState);	     
	     // The stored usage count goes up by one each time this fragment's activity is created.
	     AppPrefs.setTimesUsed(getActivity(), AppPrefs.getTimesUsed(getActivity()) + 1);
	     // Empty until the first load's rows replace it.
	     scoreRows = new ArrayList<HashMap<String, String>>();
	     	 	      
	     Button retryButton = (Button) getView().findViewById(R.id.buttonRetry);
	     retryButton.setOnClickListener(new View.OnClickListener() {
	    	 
	    	@Override
		 	public void onClick(View v) {
	    		showLoading = true;
				loadScores();
			} 
	    });
	     
	     setupSwipeRefresh();	
			     
	     
	     ((MainActivity) getActivity()).trackScreenView("Euro");	 
	     ((MainActivity) getActivity()).loadBannerAd();
	     ((MainActivity) getActivity()).loadInterstitial();
	     // The first load shows the blocking dialog.
	     showLoading = true;
	     loadScores();	 	     
	     // The title stays blank until onPostExecute fills it from the parsed rows.
	     titleView = (TextView) getView().findViewById(R.id.textView6);
	     this.titleView.setText("");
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
	 
	 @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {	     	 
	  
	      // Settings is the only item made visible here; every item id looked up must exist in the
	      // inflated menu, since each result is used without a null check.
	      if (menu != null) { 
	    	  MenuItem settingsItem = menu.findItem(R.id.action_settings);	    	  
	    	  settingsItem.setVisible(true);	  
	    	  MenuItem addItem = menu.findItem(R.id.action_add);	    	  
	    	  addItem.setVisible(false);
	    	  MenuItem calItem = menu.findItem(R.id.action_cal);	    	  
	    	  calItem.setVisible(false);
	    	  MenuItem menItem = menu.findItem(R.id.action_men);	    	  
	    	  menItem.setVisible(false);
	    	  MenuItem womenItem = menu.findItem(R.id.action_women);	    	  
	    	  womenItem.setVisible(false);
	    	  MenuItem eucalItem = menu.findItem(R.id.action_eucal);	    	  
	    	  eucalItem.setVisible(false);
	    	  MenuItem calgirlsItem = menu.findItem(R.id.action_calgirls);	    	  
	    	  calgirlsItem.setVisible(false);
	    	  MenuItem calseniorsItem = menu.findItem(R.id.action_calseniors);	    	  
	    	  calseniorsItem.setVisible(false);
	    	  MenuItem golfteeItem = menu.findItem(R.id.action_golftee);	    	  
	    	  golfteeItem.setVisible(false);	    	
	    	  MenuItem top10Item = menu.findItem(R.id.action_top10);	    	  
	    	  top10Item.setVisible(false);
	    	  MenuItem golfgreenItem = menu.findItem(R.id.action_golfgreen);	    	  
	    	  golfgreenItem.setVisible(false);
	    	  MenuItem golfballItem = menu.findItem(R.id.action_golfball);	    	  
	    	  golfballItem.setVisible(false);
	    	
	      }
	 }
	    
	 
	 /**
	  * doInBackground writes the fields and loadedRows that onPostExecute reads on the UI thread.
	  */
	 class ScoresLoadTask extends AsyncTask<String, String, String> {

		 // This load's rows, filled in the background and shown by onPostExecute.
		 ArrayList<HashMap<String, String>> loadedRows = new ArrayList<HashMap<String, String>>();

		 /**
		  * Before starting background thread Show Progress Dialog
		  * */
		 @Override
		 protected void onPreExecute() {
			 
			 // Touches are blocked during the load and re-enabled at the end of onPostExecute.
			 listView .setEnabled(false);
			 progressDialog = new ProgressDialog(getActivity());
			 progressDialog.setMessage("Loading Ryder Cup Scores ...");
			 progressDialog.setIndeterminate(false);
			 // Not cancelable, so only onPostExecute or onDestroyView can remove it.
			 progressDialog.setCancelable(false);
			 // A dialog is created for every load but shown only when showLoading is set.
			 if(showLoading){
 				 progressDialog.show();
 			 }
		 }

		 /**
		  * getting Ryder Cup scores JSON
		  * */
		 protected String doInBackground(String... args) {
		
			 // The request sends no query parameters.
			 ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			 	
			 JSONObject json = jsonParser.makeHttpRequest("http://ryderscores.example/api/getryder.php", "GET", params);
			 Log.d("Inbox JSON: ", json.toString());
		        
			 try{
				 
					 // A missing key here or in any getString below throws JSONException, caught
					 // after the loop; rows added before the failure stay in loadedRows.
					 positions = json.getJSONArray("pos");
					 positions.toString();
					 // looping through all RyderCup Score JSON objects
					 for(int i = 0; i < positions.length(); i++){
						 
					 	// This local c hides the field of the same name.
					 	JSONObject c = positions.getJSONObject(i);
					 
					 	// Storing each json item
					 	String pos = c.getString("pos");
					 	// tour and europeCountry are written for every row, so the title later
					 	// shows the last row's values.
					 	tour = c.getString("tour");
					 	String country = c.getString("country");
					 	europeCountry = c.getString("country");
					 	
					 	// Rebuilt for every row; keys are the country values exactly as they
					 	// arrive in the JSON, and values are the short codes that replace them.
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
						  flagCodes.put("5845sa.png", "RSA");
						  flagCodes.put("475851.gif", "USA");
						  flagCodes.put("476063.gif", "ENG");
						  flagCodes.put("476066.gif", "IRL");						 
						  flagCodes.put("475785.gif", "PHI");
						  flagCodes.put("482142.png", "TPE");
						  flagCodes.put("475767.gif", "MMR");
						  flagCodes.put("482142.jpg", "TPE");
						
						  // Scans every entry for an exact key match; a match rewrites country and
						  // also sets the static countryCode, which keeps that value even when
						  // later rows do not match.
						  for (Map.Entry<String, String> entry : flagCodes.entrySet()) {
				            if (entry.getKey().equals(country)) {
				            	Log.d("", entry.getValue() + "");
				            	countryCode = entry.getValue();
				            	country = countryCode;
				            }
						  }
						  
						  
						  // Values not replaced by a code and longer than four characters are
						  // blanked, e.g. an unmatched "flag.gif" (8 chars) becomes "" while "USA"
						  // (3 chars) passes through.
						  if(country.length() > 4){
							  country = "";
						  }
						  
					
					 	// Like tour, these end up holding the last row's values.
					 	date = c.getString("date");
					 	tourName = c.getString("tour");
					 	
					 	String golfer = c.getString("golfer");
					 	
					 	// An empty golfer is shown as "--" and counted in missingGolferCount.
					 	if(golfer == null || golfer.isEmpty()){
					 			missingGolferCount++;
					 			golfer = "--";
					 	}
					 	
					 	String thur = c.getString("thur");
					 	Log.d("hererererererer", "Scrolling..." +  thur);
					 	
					 	// Empty times become "--"; values of two characters or fewer are kept
					 	// unchanged; longer ones are parsed as a US 12-hour time and re-printed
					 	// with the same pattern, e.g. "09:05 PM" comes out as "9:05 PM".
					 	if(thur == null || thur.isEmpty()){
					 		thur = "--";
					 	}
					 	else if(thur.length() > 2){
					 		SimpleDateFormat formatter = new SimpleDateFormat("h:mm a", Locale.US);
						    // This local date hides the field of the same name.
						    Date date;
							try {
								date = formatter.parse(thur);
								Calendar calendar = Calendar.getInstance();
							    calendar.setTime(date);
							    thur = formatter.format(calendar.getTime());
							    System.out.println(thur);
							    Log.d("Timezone", "FUCKSS" +  thur);
							} catch (ParseException e) {
								// On a parse failure thur keeps its original text.
								e.printStackTrace();
							}
					 	}
							 	
					 	String round = c.getString("round");

					 	if(round == null || round.isEmpty()){
					 		round = "--";
					 	}
					 	
					 	String score = c.getString("score");
					 	if(score == null || score.isEmpty()){
					 		score = "--";
					 	}
					 			 	
					 	// Of these keys, the adapter binds only pos, score, golfer and round; thur
					 	// and country are stored but not shown.
					 	HashMap<String, String> map = new HashMap<String, String>();
					 	// Adding each child node to HashMap key => value
					 	map.put("pos", pos);
					 	map.put("golfer", golfer);
					 	map.put("thur", thur);					
					 	map.put("score", score);
					 	map.put("round", round);
					 	map.put("country", country);
					 
					 	// Adding Scores to this load's rows
					 	loadedRows.add(map);
				 
				 	}
			 }catch (JSONException e){
					 e.printStackTrace();
			 }
	            	// The result is not used; onPostExecute reads loadedRows and the fields
	            	// instead.
	            	return null;
		 	
		 }	
		 /**
		  * After completing background task Dismiss the progress dialog
		  * **/
		 protected void onPostExecute(String file_url) {
			 // Nothing is shown when the screen was left while the load ran.
			 if (getView() == null) {
				 return;
			 }
			 // A failed or empty parse leaves an empty list here, so the list's empty view is
			 // shown.
			 scoreRows = loadedRows;
			 
			 // If the dialog was never shown, showLoading is left unchanged.
			 if(progressDialog.isShowing()){ 
				 progressDialog.dismiss();
				 showLoading = false;
	         }
		 
		 	 // onPostExecute already runs on the UI thread, so runOnUiThread runs this Runnable
		 	 // immediately, before the lines after it.
		 	 getActivity().runOnUiThread(new Runnable() {
		     	 public void run() {
		     		
		     		titleView = (TextView) getView().findViewById(R.id.textView6);
		     		titleView.setText(tourName + " -  USA  " + date + "  Europe  " + europeCountry);
		         	
		         	// Maps pos to R.id.from, score to R.id.country, golfer to R.id.subject and
		         	// round to R.id.date.
		         	SimpleAdapter adapter = new SimpleAdapter(
		         			getActivity(), scoreRows,
		                     R.layout.ryder_list_item, new String[] {"pos", "score", "golfer", "round",  }, 
		                     		new int[] { R.id.from, R.id.country, R.id.subject, R.id.date}){
		             	@Override
		         		public View getView(int position, View convertView, ViewGroup parent) {
		         		   View view = super.getView(position, convertView, parent);
		         		 
		         		   // Alternates backgrounds, e.g. position 3 gives 1 and uses listbg while
		         		   // position 4 uses listbgwhite; it is set on every call because recycled
		         		   // views keep their old background.
		         		   int colorPosition = position % 2;
		         		   int color = colorPosition == 1 ? 
		         				   R.drawable.listbg :
		         				   R.drawable.listbgwhite;
		         		   view.setBackgroundResource(color);
		             		
		         		   return view;
		         	    };
		                 };
		             // updating listview
		             
		             listView.setAdapter(adapter);
		             // The empty view appears whenever scoreRows has no rows.
		             listView.setEmptyView(getView().findViewById(android.R.id.empty));

		         }
		     	 
		     });	 
		 	// Runs after the adapter is set because the Runnable above has already completed.
		 	listView.setEnabled(true);		 	
		 	swipeRefresh.setRefreshing(false);		 	
		 }

	 }
	
	 @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container,
             Bundle savedInstanceState) {
             View rootView = inflater.inflate(
                     R.layout.ryder_list, container, false);
             // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
             // called.
             setHasOptionsMenu(true);           
             
             listView = (ListView) rootView.findViewById(R.id.list);
             
             // Feeds atTop, which gates the menu reload.
             listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            	 
            	 @Override
            	 public void onScrollStateChanged(AbsListView view, int scrollState) {
	             
            		 // Any other state means a touch scroll or a fling is in progress.
            		 if(scrollState == SCROLL_STATE_IDLE){
            			 atTop = true;
            		 }
            		 else{
            			 atTop = false;
            		 }
            	 }

            	 @Override
            	 public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
				}
             });
             
             // permitAll lets this thread do any disk or network work without StrictMode flagging
             // it.
             if (android.os.Build.VERSION.SDK_INT > 9) {
         		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
         		StrictMode.setThreadPolicy(policy);
         	}
             return rootView;
     }	 
	  
}
