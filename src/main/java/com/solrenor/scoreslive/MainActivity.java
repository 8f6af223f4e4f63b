/*
 * Hosts every section in one frame behind a navigation drawer. displayView maps a drawer position
 * to a fragment, checks that row, sets the title from the same string array and swaps the fragment
 * in. The fragments call back into the activity for network checks, ads and screen tracking.
 * adCounter is state they share: they raise it, and maybeShowLargeAd resets it every fifth time
 * and loads the next large ad.
 */
package com.solrenor.scoreslive;

import android.app.ActionBar;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.scores.RateFragment;

import ads.BannerAd;
import ads.LargeAd;

import com.solrenor.scores.live.R;

import v2.d_2;
import v2.e_2;
import v2.j_2;

public class MainActivity extends FragmentActivity {

    private static final String TRACKING_ID = "UA-XXXXXXXX-X";
    // A large ad is shown once every this many refreshes
    private static final int LARGE_AD_INTERVAL = 5;

    // Counts refreshes; the fragments raise it before calling maybeShowLargeAd
    public int adCounter;

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private String[] sections;
    private LargeAd largeAd;
    /**
     * Built on the first trackScreenView call and reused for later ones.
     */
    private j_2 tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The titles are indexed by the same positions as displayView's cases 0 to 20, so the
        // array must hold an entry for each case.
        sections = getResources().getStringArray(R.array.nav_sections);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.list_slidermenu);
        drawerList.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, sections));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                displayView(position);
                drawerLayout.closeDrawer(drawerList);
            }
        });

        // The home button opens the section list
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // After a recreation the fragment manager restores the shown fragment itself. Calling
        // displayView again would replace it with a new PGA screen.
        if (savedInstanceState == null) {
            displayView(0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The fragments show or hide these items in their own onCreateOptionsMenu
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home button toggles the drawer; any other item goes to the base class and from
            // there to the fragments.
            if (drawerLayout.isDrawerOpen(drawerList)) {
                drawerLayout.closeDrawer(drawerList);
            } else {
                drawerLayout.openDrawer(drawerList);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Opens section number position of the drawer list
    public void displayView(int position) {
        Fragment fragment;
        // Each position gives one fresh fragment. An unknown position, such as 21, hits default
        // and returns before the check, title or fragment changes.
        switch (position) {
        case 0:
            fragment = new PgaScoresFragment();
            break;
        case 1:
            fragment = new EuroScoresFragment();
            break;
        case 2:
            fragment = new PgaScheduleFragment();
            break;
        case 3:
            fragment = new LadiesScoresFragment();
            break;
        case 4:
            fragment = new SeniorsFragment();
            break;
        case 5:
            fragment = new FedexPointsFragment();
            break;
        case 6:
            fragment = new MensRankingsFragment();
            break;
        case 7:
            fragment = new DubaiFragment();
            break;
        case 8:
            fragment = new MatchPlayFragment();
            break;
        case 9:
            fragment = new PgaStatsFragment();
            break;
        case 10:
            fragment = new EuroTop10Fragment();
            break;
        case 11:
            fragment = new RyderCupFragment();
            break;
        case 12:
            fragment = new RateFragment();
            break;
        case 13:
            fragment = new EuroScheduleFragment();
            break;
        case 14:
            fragment = new WomensRankingsFragment();
            break;
        case 15:
            fragment = new PgaDrivesFragment();
            break;
        case 16:
            fragment = new PgaGreenFragment();
            break;
        case 17:
            fragment = new EuroDriveAccuracyFragment();
            break;
        case 18:
            fragment = new EurogreenStatsFragment();
            break;
        case 19:
            fragment = new PgaGridFragment();
            break;
        case 20:
            fragment = new EuropeanGirFragment();
            break;
        default:
            return;
        }

        // Marks the row even when displayView is called from somewhere other than a drawer tap, so
        // the open drawer always highlights the shown section.
        drawerList.setItemChecked(position, true);
        // Set before the commit: some fragments set their own title once created
        setTitle(sections[position]);

        // replace drops whatever fragment the frame held. commit is asynchronous, so the new
        // fragment appears only when the main looper runs the transaction.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container, fragment).commit();
    }

    @SuppressWarnings("deprecation")
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network getActiveNetworkInfo gives null, which reads as not connected.
        return info != null && info.isConnected();
    }

    // Puts the banner in its slot at the bottom, once
    public void loadBannerAd() {
        ViewGroup slot = (ViewGroup) findViewById(R.id.ad_banner);
        // The child count guard makes repeat calls add nothing once a banner is in the slot.
        if (slot.getChildCount() == 0) {
            BannerAd.show(slot);
        }
    }

    // Gets a large ad ready for maybeShowLargeAd
    public void loadInterstitial() {
        if (largeAd == null) {
            largeAd = new LargeAd();
        }
        // Loads only when the ad is not already loaded, so repeated calls neither restart a load
        // nor create a second LargeAd.
        if (!largeAd.isLoaded()) {
            largeAd.load(this);
        }
    }

    public void maybeShowLargeAd() {
        // With an interval of 5, a counter of 5 shows the ad if it is loaded. The counter resets
        // either way, so an ad that was not ready is skipped until five more refreshes. A new load
        // then starts for the next turn.
        if (adCounter >= LARGE_AD_INTERVAL) {
            if (largeAd != null && largeAd.isLoaded()) {
                largeAd.show(this);
            }
            adCounter = 0;
            loadInterstitial();
        }
    }

    public void trackScreenView(String name) {
        // The tracker is created once from the activity's context and the tracking id, then
        // reused.
        if (tracker == null) {
            d_2 analytics = d_2.k(this);
            tracker = analytics.m(TRACKING_ID);
        }
        tracker.C(name);
        tracker.t(new e_2()
                .d("Screen")
                .c("view")
                .e(name)
                .a());
    }
}
