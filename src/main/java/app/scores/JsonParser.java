/*
 * Builds a request URL from name/value pairs, opens an HttpURLConnection with 15-second timeouts,
 * reads the whole body only when the status is 2xx, and parses it as a JSON object. Every failure
 * returns a new empty object, and the connection is disconnected in finally on every path where it
 * was opened.
 */
package app.scores;

import android.util.Log;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Fetches one feed and returns its body as a JSON object. Any failure gives an empty object, so
 * callers find no "pos" or "dates" array and show their empty view.
 */
public class JsonParser {

	public JsonParser() {
	}

	// The params go in the query string.
	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder query = new StringBuilder();
			for (NameValuePair p : params) {
				// The first pair gets "?" and later ones get "&". Names and values are
				// form-encoded as UTF-8, so [(a,1),(b,"x y")] gives "?a=1&b=x+y".
				query.append(query.length() > 0 ? "&" : "?").append(URLEncoder.encode(p.getName(), "UTF-8"))
						.append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
			}
			// The reassigned url carries the query, so both log lines show the full address that
			// was requested.
			url += query;
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod(method);
			int status = conn.getResponseCode();
			// Any status outside 200 to 299 is logged and gives an empty object without the body
			// being read.
			if (status < 200 || status > 299) {
				Log.e("JsonParser", "HTTP " + status + " from " + url);
				return new JSONObject();
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) != -1; ) {
					body.write(buf, 0, n);
				}
			}
			// The bytes are decoded only after the whole body is read, so a multibyte character
			// split across two 8192-byte reads stays intact.
			return new JSONObject(body.toString("UTF-8"));
		} catch (IOException | JSONException e) {
			Log.e("JsonParser", "No JSON object from " + url + ": " + e);
			return new JSONObject();
		} finally {
			// conn is still null when encoding fails or the URL cannot be built, so there is
			// nothing to disconnect.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
