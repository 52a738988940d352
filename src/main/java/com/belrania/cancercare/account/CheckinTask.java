/*
 * Logs an account in against the server's /checkin endpoint in the background: it posts the
 * account's email and password as JSON, and on a 200 reply records the returned loginDate, marks
 * the account logged in and CHANGED, and saves it. An optional ProgressDialog is shown before the
 * request and dismissed after it. The outcome is only written to the log; the task returns the
 * same Account object, or null on any failure.
 */
package com.belrania.cancercare.account;

import android.os.AsyncTask;
import android.util.Log;

import com.belrania.cancercare.CancerCareApplication;
import com.belrania.cancercare.model.Account;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.holoeverywhere.app.ProgressDialog;
import org.json.JSONObject;

public class CheckinTask extends AsyncTask<Account, Void, Account> {

	private ProgressDialog progressDialog;

	/**
	 * Without a dialog, onPreExecute and onPostExecute skip showing and dismissing.
	 */
	public CheckinTask() {
	}

	public CheckinTask(ProgressDialog progressDialog) {
		this.progressDialog = progressDialog;
	}

	@Override
	protected void onPreExecute() {
		if(progressDialog != null) {
			progressDialog.show();
		}
	}

	@Override
	protected Account doInBackground(Account... account) {
		try {
			JSONObject jsonObject = new JSONObject();
			// Only the first argument is used; calling execute with no account throws inside the
			// try, and the result is null.
			jsonObject.put("email", account[0].getEmail());
			jsonObject.put("password", account[0].getPassword());

			JSONObject json = process(jsonObject);
			// A reply without a long "loginDate" throws here before any field is changed, so the
			// account is left as it was.
			account[0].setLoginDate(json.getLong("loginDate"));
			account[0].setLoggedIn(true);
			account[0].setStatus(Account.Status.CHANGED);
			account[0].save();
		} catch(Exception e) {
			Log.i(CheckinTask.class.getName(), "Error when checking in.", e);
			return null;
		}
		return account[0];
	}

	@Override
	protected void onPostExecute(Account account) {
		try {
			if(progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch(Exception e) {
		}

		String message = null;
		// Every failure, including a server error, is logged as "Network unavailable".
		if(account != null && account.isLoggedIn()) {
			message = "User '" + account.getEmail() + "' logged in successfully.";
		} else {
			message = "Network unavailable";
		}

		Log.i(CheckinTask.class.getName(), message);
	}

	private JSONObject process(JSONObject jsonObject) throws Exception {
		String responseString = pushToServer(jsonObject);
		return new JSONObject(responseString);
	}

	private String pushToServer(JSONObject jsonObject) throws Exception {
		HttpClient client = new DefaultHttpClient();
		HttpPost method = new HttpPost(CancerCareApplication.SERVER_URL + "/checkin");
		method.setHeader("Accept", "application/json");
		method.setHeader("Content-type", "application/json");
		method.setHeader("Authorization", CancerCareApplication.AUTH_KEY);
		method.setEntity(new StringEntity(jsonObject.toString()));

		StringBuilder builder = new StringBuilder();

		HttpResponse response = client.execute(method);
		StatusLine statusLine = response.getStatusLine();
		int statusCode = statusLine.getStatusCode();
		// Any status other than 200 leaves the body empty, which process then fails to parse, so
		// doInBackground returns null.
		if(statusCode == 200) {
			HttpEntity entity = response.getEntity();
			InputStream content = entity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(content));
			String line;
			while((line = reader.readLine()) != null) {
				builder.append(line);
			}
		} else {
			Log.e(CheckinTask.class.toString(), "Failed to load data from the server: " + statusCode);
		}
		client.getConnectionManager().shutdown();
		return builder.toString();
	}
}
