// Stand-in for the ad network's full screen ad, which can't be had here: it shows a plain
// labelled placeholder until closed and loads nothing.
package ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LargeAd {

    private boolean loaded;

    public void load(Context context) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    // Shows the placeholder over the screen; an ad is shown once, then needs loading again
    public void show(Activity activity) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(0xFFCCCCCC);

        TextView label = new TextView(activity);
        label.setText("Ad");
        label.setTextColor(0xFF333333);
        label.setTextSize(32);
        label.setGravity(Gravity.CENTER);
        layout.addView(label);

        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        layout.addView(close);

        dialog.setContentView(layout);
        dialog.show();
        loaded = false;
    }
}
