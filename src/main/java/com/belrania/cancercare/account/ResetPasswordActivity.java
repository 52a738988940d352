/*
 * Asks the server to send a new password to an email address. A click on submit checks the email
 * field. resetPassword wraps the address as an "email" property and starts ResetPasswordTask,
 * which posts it to the /resetpw endpoint in the background and reports the outcome in a toast.
 * Only the HTTP status matters: a 200 counts as success and closes the screen, while any other
 * status or an exception keeps it open.
 */
package com.belrania.cancercare.account;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.app.ActionBar;
import com.belrania.cancercare.CancerCareApplication;
import com.belrania.cancercare.R;
import com.belrania.cancercare.model.Account;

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

public class ResetPasswordActivity extends Activity {

    /**
     * Built in resetPassword, then shown and dismissed by ResetPasswordTask.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar ab = getSupportActionBar();
        ab.setTitle(R.string.app_name);
        ab.setSubtitle(getString(R.string.reset_password));

        setContentView(R.layout.reset_password_view);

        // An Account in the intent extra "account" pre-fills the email field.
        Account account = getIntent().getParcelableExtra("account");
        if (account != null) {
            EditText emailEdit = (EditText) findViewById(R.id.email);
            emailEdit.setText(account.getEmail());
        }

        Button submitButton = (Button) findViewById(R.id.submit);
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EditText emailEdit = (EditText) findViewById(R.id.email);
                String email = emailEdit.getText().toString();

                // An empty email is refused with a toast, and no request is sent.
                if (email != null && email.length() != 0) {
                    resetPassword(email);
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Email can't be empty!", Toast.LENGTH_LONG).show();

                }

            }
        });
    }

    public void resetPassword(String email) {

        JSONObject jsonObject = new JSONObject();

        try {
            // A failure here is only logged. The task still runs with whatever the object holds.
            jsonObject.put("email", email);
        } catch (Exception e) {
            Log.i(SignUpActivity.class.getName(),
                    "Error when creating json: ", e);
        }

        progressDialog = new ProgressDialog(ResetPasswordActivity.this);
        progressDialog.setMessage("Submitting request...");

        ResetPasswordTask resetTask = new ResetPasswordTask(jsonObject);
        resetTask.execute();
    }

    /**
     * Posts the reset request off the main thread and yields true only when the server answers
     * 200.
     */
    private class ResetPasswordTask extends AsyncTask<Void, Void, Boolean> {
        private JSONObject jsonObject;

        public ResetPasswordTask(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        @Override
        protected void onPreExecute() {
            if (progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = false;
            try {
                // Any exception, such as no network, leaves result false, so onPostExecute never
                // receives null to unbox.
                result = process(jsonObject);
            } catch (Exception e) {
                Log.i(ResetPasswordActivity.class.getName(), "Error when resetting password",
                        e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                // Errors from dismiss are ignored, because the activity may be gone when the task
                // ends.
                progressDialog.dismiss();
            } catch (Exception e) {
            }

            String message;
            if (result) {
                message = "New password is being sent.";
            } else {
                message = "Resetting password failed. Try again later";
            }

            Toast.makeText(getApplicationContext(),
                    message, Toast.LENGTH_LONG).show();

            // After a failure the screen stays open so the user can submit again.
            if (result) {
                finish();
            }
        }

        private boolean process(JSONObject jsonObject) throws Exception {
            return pushToServer(jsonObject);
        }

        private boolean pushToServer(JSONObject jsonObject) throws Exception {
            boolean result = false;

            HttpClient client = new DefaultHttpClient();

            HttpPost httpPost = new HttpPost(CancerCareApplication.SERVER_URL + "/resetpw");
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            httpPost.setHeader("Authorization", CancerCareApplication.AUTH_KEY);
            httpPost.setEntity(new StringEntity(jsonObject.toString()));

            HttpResponse response = client.execute(httpPost);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            // The reply body is never read, so the connection can be closed before the status is
            // checked.
            client.getConnectionManager().shutdown();
            // Only 200 counts as success. For example, a 404 is logged and returns false.
            if (statusCode == 200) {
                result = true;
            } else {
                Log.e(ResetPasswordActivity.class.toString(),
                        "Failed to load data from the server: " + statusCode);
            }

            return result;
        }
    }

}
