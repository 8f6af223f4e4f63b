/*
 * Keeps two small values in private SharedPreferences: a favorites string in the file "pref2" and
 * a usage count in the file "pref". Each getter and its setter must name the same file and key,
 * and the getters return "" or 0 when nothing has been stored yet.
 */
package app.scores;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class AppPrefs {

    public static String getFavsUsed(Context ctx)
    {
        // "pref2" must match setFavsUsed; reading from "pref" here would always yield the default
        // "".
        SharedPreferences pref = ctx.getSharedPreferences("pref2", Context.MODE_PRIVATE);
        return pref.getString("favs.used", "");
    }

    public static int getTimesUsed(Context ctx)
    {
        SharedPreferences pref = ctx.getSharedPreferences("pref", Context.MODE_PRIVATE);
        return pref.getInt("times.used", 0);
    }



    public static void setFavsUsed(Context ctx, String favs)
    {
        SharedPreferences pref = ctx.getSharedPreferences("pref2", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString("favs.used", favs);

        // commit writes synchronously before returning, so an immediate getFavsUsed sees the new
        // value; its boolean result is ignored.
        editor.commit(); // commit changes
        Log.d("Setting Fav in storage", " " + favs);
    }


    public static void setTimesUsed(Context ctx, int times)
    {
        SharedPreferences pref = ctx.getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("times.used", times);

        editor.commit(); // commit changes
    }
}
