/*
 * Shows a settings screen whose entries are all inflated from the preferences XML resource; no
 * code here reads or writes them.
 */
package com.solrenor.scores.live;

import android.os.Bundle;
import android.preference.PreferenceActivity;

// The settings screen opened from the Settings menu item
@SuppressWarnings("deprecation")
public class MyPreferencesActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
