// Stand-in for the ad network's banner, which can't be had here: it shows a plain labelled
// placeholder and loads nothing.
package ads;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class BannerAd {

    private static final int HEIGHT_DP = 50;

    // Puts the placeholder into the given slot
    public static void show(ViewGroup slot) {
        TextView ad = new TextView(slot.getContext());
        ad.setText("Ad");
        ad.setGravity(Gravity.CENTER);
        ad.setBackgroundColor(0xFFCCCCCC);
        ad.setTextColor(0xFF333333);
        int height = (int) (HEIGHT_DP * slot.getResources().getDisplayMetrics().density + 0.5f);
        slot.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }
}
