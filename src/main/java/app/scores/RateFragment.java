/*
 * Sends the user to the app's store listing once the host activity is created, trying the market:
 * scheme first and the web page if no app handles it. It inflates a layout and opts into the
 * options menu. Only the settings and men/women ranking items are shown, and selecting them opens
 * the settings activity or calls MainActivity.displayView. onCreateView also fills the static
 * tracker and analytics fields, which every instance shares.
 */
package app.scores;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.solrenor.scores.live.MyPreferencesActivity;
import com.solrenor.scores.live.R;
import com.solrenor.scoreslive.MainActivity;

import v2.d_2;
import v2.e_2;
import v2.j_2;

public class RateFragment extends Fragment {

	final String packageName = "your.package.name";
    /**
     * Static, so each new instance's onCreateView replaces the value left by the previous one.
     */
    public static j_2 tracker;
    public static d_2 analytics;


	public RateFragment() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// open links in external app
		try {
			// The market: URI opens the store app directly; if no activity handles it,
			// startActivity throws ActivityNotFoundException and the catch retries with the web
			// address.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=com.solrenor.scores.live&hl=en")));
		} catch (android.content.ActivityNotFoundException anfe) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://play.google.com/store/apps/details?id=com.solrenor.scores.live&hl=en")));
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// findItem results below are used without null checks, so every id here must exist in the
		// menu the host inflates, or setVisible throws NullPointerException.
		if (menu != null) {

			MenuItem settingsMenu = menu.findItem(R.id.action_settings);
			settingsMenu.setVisible(true);

			MenuItem addFavorite = menu.findItem(R.id.action_add);
			addFavorite.setVisible(false);

			MenuItem searchCal = menu.findItem(R.id.action_cal);
			searchCal.setVisible(false);

			MenuItem maleItem = menu.findItem(R.id.action_men);
			maleItem.setVisible(true);

			MenuItem femaleItem = menu.findItem(R.id.action_women);
			femaleItem.setVisible(true);

			MenuItem eucal = menu.findItem(R.id.action_eucal);
			eucal.setVisible(false);

			MenuItem calgirls = menu.findItem(R.id.action_calgirls);
			calgirls.setVisible(false);

			MenuItem calseniors = menu.findItem(R.id.action_calseniors);
			calseniors.setVisible(false);

			MenuItem loadFile = menu.findItem(R.id.menu_load);
			loadFile.setVisible(false);

			MenuItem golftee = menu.findItem(R.id.action_golftee);
			golftee.setVisible(false);

			MenuItem top10 = menu.findItem(R.id.action_top10);
			top10.setVisible(false);

			MenuItem golfgreen = menu.findItem(R.id.action_golfgreen);
			golfgreen.setVisible(false);

			MenuItem golfball = menu.findItem(R.id.action_golfball);
			golfball.setVisible(false);

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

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

		// Execution falls through to return true, so every item, handled or not, is reported as
		// consumed.
		default:
			break;
		}

		return true;
	}

	// Inflate the fragment layout here
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {



        // Set up the analytics tracker for this screen and send a click event
        analytics = d_2.k(getActivity());

        analytics.o(1800);

        tracker = analytics.m("UA-XXXXXXXX-X");
        tracker.s(true);
        tracker.c(true);
        tracker.h(true);
        tracker.C("Rate App ");

        tracker.t(
                new e_2()
                        .d("UX")  //---> Category
                        .c("click")  //---> Action
                        .e("submit")   //---> Label
                        .a());
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.fragment_whats_hot, container,
				false);

		// Without this, the framework would not call onCreateOptionsMenu or onOptionsItemSelected
		// for this fragment.
		setHasOptionsMenu(true);

		return rootView;
	}
}
