/*
 * Fetches one URL with HTTP GET off the UI thread and passes the body text to a Callback on the UI
 * thread. doInBackground hands the URL to processRequest, and onPostExecute forwards the resulting
 * string. Failures come back as the text CONNECTION ERROR, not as exceptions.
 */
package com.ht.cds;

import android.os.AsyncTask;

import com.ht.callback.Callback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Makes a GET web service request.
 * 
 */
public class MessageSender extends AsyncTask<URL, Void, String> {

	private Callback callback;

	public MessageSender(Callback callback) {
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(URL... params) {

		// Stays null when no URL, several URLs or a null URL are given, so the callback then
		// receives null.
		String responseStr = null;

		// only a single non-null URL is processed
		if (params != null && params.length == 1 && params[0] != null) {
			URL url = params[0];
			responseStr = processRequest(url);
		}
		return responseStr;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (callback!=null)
			callback.onMessage(result);
	}

	private String processRequest(URL myUrl) {

		String response = null;

		try {

			response = "";
			URLConnection urlCon = myUrl.openConnection();
			HttpURLConnection httpCon = (HttpURLConnection) urlCon;

			int rc = httpCon.getResponseCode();
			// Any status of 400 or more, such as 404 or 500, gives the error text without reading
			// the body.
			if (rc >= 400) {
				response = "CONNECTION ERROR";
			} else {
				// follow redirects via the Location header
				if (rc == HttpURLConnection.HTTP_MOVED_PERM || rc == HttpURLConnection.HTTP_MOVED_TEMP) {
					String newURL = httpCon.getHeaderField("Location");
					if (newURL == null || "".equals(newURL.trim())) {
						response = "CONNECTION ERROR";
					} else {
						// Follows the redirect by recursion. A relative Location fails URL
						// parsing, which is an IOException, so it also ends as the error text.
						response = processRequest(new URL(newURL));
					}

				} else {

					final InputStreamReader in = new InputStreamReader(
							httpCon.getInputStream());
					final BufferedReader reader = new BufferedReader(in);

					String line;
					while ((line = reader.readLine()) != null) {
						// Lines are joined with no separator, so a body with lines a and b becomes
						// ab.
						response += line;
					}
					reader.close();
				}
			}
		} catch (IOException e) {

			response = "CONNECTION ERROR";
		}

		return response;
	}
}
