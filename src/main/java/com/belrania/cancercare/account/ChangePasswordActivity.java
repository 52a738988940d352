/*
 * Lets the user change an account password: the form is prefilled and locked to the email of an
 * Account passed as the "account" extra, the submit handler requires every field to be non-empty,
 * and changePassword builds a JSON request with both passwords Base64-encoded. ChangePasswordTask
 * posts it to the server's /changepw endpoint off the UI thread, stores the reply on the matching
 * local account or on a new one, and then shows the result on the UI thread, closing the screen
 * only on success. changePassword creates progressDialog before the task starts, and onPostExecute
 * dismisses it.
 */
package com.belrania.cancercare.account;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.app.ActionBar;
import com.belrania.cancercare.CancerCareApplication;
import com.belrania.cancercare.R;
import com.belrania.cancercare.model.Account;
import com.belrania.cancercare.model.AccountCollection;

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
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.ProgressDialog;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.Toast;
import org.json.JSONObject;

public class ChangePasswordActivity extends Activity {

	private ProgressDialog progressDialog;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        ActionBar ab = getSupportActionBar();
        ab.setTitle(R.string.app_name);
        ab.setSubtitle(getString(R.string.change_password));

        setContentView(R.layout.change_password_view);

        Intent intent = getIntent();
        Account account = intent.getParcelableExtra("account");
        // Without the extra the email field stays editable, so the user types the address.
        if(account != null) {
        	EditText emailEdit = (EditText) findViewById(R.id.email);
        	emailEdit.setText(account.getEmail());
        	emailEdit.setEnabled(false);
        }

		Button submitButton = (Button)findViewById(R.id.submit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText emailEdit = (EditText)findViewById(R.id.email);
				String email = emailEdit.getText().toString();

				EditText passwordEdit = (EditText)findViewById(R.id.password);
				String password = passwordEdit.getText().toString();

				EditText newPasswordEdit = (EditText)findViewById(R.id.new_password);
				String newPassword = newPasswordEdit.getText().toString();

				// All three fields must be non-empty; otherwise only a toast is shown and no
				// request is sent.
				if(email == null || email.length() == 0
						|| password == null || password.length() == 0
						|| newPassword == null || newPassword.length() == 0) {
					Toast toast = Toast.makeText(getApplicationContext(), "Email and Password can't be empty!", Toast.LENGTH_LONG);
					toast.show();
				} else {
					changePassword(email, password, newPassword);
				}
			}
		});
	}

    public void changePassword(final String email, final String password, final String newPassword) {
    	JSONObject jsonObject = new JSONObject();
		String b64Password = null;
		String b64NewPassword = null;
		try {
			if(password != null && password.length() > 0) {
				// Base64.DEFAULT adds line breaks, so a 6-byte password encodes to 8 characters
				// followed by a newline.
				byte[] data = password.getBytes("UTF-8");
			    b64Password = Base64.encodeToString(data, Base64.DEFAULT);
			}

			if(newPassword != null && newPassword.length() > 0) {
				byte[] data = newPassword.getBytes("UTF-8");
				b64NewPassword = Base64.encodeToString(data, Base64.DEFAULT);
			}

			jsonObject.put("email", email);
			jsonObject.put("password", b64Password);
			jsonObject.put("newPassword", b64NewPassword);
		} catch(Exception e) {
			Log.i(ChangePasswordActivity.class.getName(), "Error when creating json: ", e);
		}

		progressDialog = new ProgressDialog(ChangePasswordActivity.this);
		progressDialog.setMessage("Changing password...");

		ChangePasswordTask changePasswordTask = new ChangePasswordTask(jsonObject);
		changePasswordTask.execute();
    }

	private class ChangePasswordTask extends AsyncTask<Void, Void, Account> {

		private JSONObject jsonObject;

		public ChangePasswordTask(JSONObject jsonObject) {
			this.jsonObject = jsonObject;
		}

		@Override
		protected void onPreExecute() {
			if(progressDialog != null) {
				progressDialog.show();
			}
		}
	
		@Override
		protected Account doInBackground(Void... nothing) {
			Account account = null;
			try {
				JSONObject json = process(jsonObject);

				AccountCollection collection = new AccountCollection(getContentResolver());
				collection.load();
				// The local account is found by the email from the request, not from the reply; a
				// found account is marked CHANGED, otherwise a new Account with id 0 receives the
				// reply.
				account = collection.getAccount(jsonObject.getString("email"));
				if(account != null) {
					account.setContent(json);
					account.setStatus(Account.Status.CHANGED);
				} else {
					account = new Account(0, getContentResolver());
					account.setContent(json);
				}
				account.save();
			} catch(Exception e) {
				// Any failure, including a non-200 reply whose empty body fails to parse as JSON,
				// ends with null and the failure message.
				Log.i(ChangePasswordActivity.class.getName(), "Error when changing password:", e);
				account = null;
			}
			return account;
		}

		@Override
		protected void onPostExecute(Account account) {
			try {
				// Any exception from dismissing is ignored so the result toast is still shown.
				progressDialog.dismiss();
			} catch(Exception e) {
			}
	
			String message = null;
			if(account != null) {
				message = "Password changed successfully.";
			} else {
				message = "Password change failed. Try again later";
			}
	
			Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
			toast.show();
	
			// On failure the screen stays open with its fields filled, so the user can submit
			// again.
			if(account != null) {
				finish();
			}
		}
	
		private JSONObject process(JSONObject jsonObject) throws Exception {
			// pushToServer returns an empty string on a non-200 status, so new JSONObject throws
			// and doInBackground treats the attempt as failed.
			String responseString = pushToServer(jsonObject);
			return new JSONObject(responseString);
		}
	
		private String pushToServer(JSONObject jsonObject) throws Exception {
			HttpClient client = new DefaultHttpClient();
			HttpPost method = new HttpPost(CancerCareApplication.SERVER_URL + "/changepw");
			method.setHeader("Accept", "application/json");
			method.setHeader("Content-type", "application/json");
			method.setHeader("Authorization", CancerCareApplication.AUTH_KEY);
			method.setEntity(new StringEntity(jsonObject.toString()));
	
			StringBuilder builder = new StringBuilder();
	
			HttpResponse response = client.execute(method);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if(statusCode == 200) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(content));
				String line;
				while((line = reader.readLine()) != null) {
					builder.append(line);
				}
			} else {
				Log.e(LoginActivity.class.toString(), "Failed to load data from the server: " + statusCode);
			}
			// The connection manager is shut down only when no exception occurred; the reply lines
			// are joined without their line breaks.
			client.getConnectionManager().shutdown();
			return builder.toString();
		}
	}
}
