/*
 * Registers a new account. The sign-up button builds a JSON record from the email and a salted,
 * encrypted password, then starts SignUpTask, which posts it to the server's /signup endpoint in
 * the background. Only when the server answers 201 is that same JSON saved as a new local Account
 * through the content resolver, so the local copy is what the server accepted. The progressDialog
 * field is created in the click handler, shown and dismissed by the task, and dismissed in
 * onDestroy if the screen closes first.
 */
package com.belrania.cancercare.account;

import android.content.Intent;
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

public class SignUpActivity extends Activity {

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar ab = getSupportActionBar();
        ab.setTitle(R.string.app_name);
        ab.setSubtitle(getString(R.string.sign_up));

        setContentView(R.layout.signup_view);

        Button signUpButton = (Button) findViewById(R.id.sign_up);
        signUpButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EditText emailEdit = (EditText) findViewById(R.id.email);
                String email = emailEdit.getText().toString();

                EditText passwordEdit = (EditText) findViewById(R.id.password);
                String password = passwordEdit.getText().toString();

                // Both fields must be non-empty. Otherwise a toast is shown and nothing is sent.
                if (email != null && email.length() != 0 && password != null
                        && password.length() != 0) {

                    // One timestamp feeds both createdDate and loginDate, so a new account starts
                    // with equal values.
                    long current = System.currentTimeMillis();

                    JSONObject jsonObject = new JSONObject();
                    try {
                        // A salt from EncryptionService is made for each sign-up and sent with the
                        // password encoded using it.
                        String salt = EncryptionService.generateSalt();
                        String encryptedPassword = EncryptionService
                                .getEncodedEncryptedPassword(password, salt);

                        jsonObject.put("email", email);
                        jsonObject.put("password", encryptedPassword);
                        jsonObject.put("salt", salt);
                        // The flags are stored as 1, so the new account starts logged in, active
                        // and set to log in automatically.
                        jsonObject.put("autoLogin", 1);
                        jsonObject.put("createdDate", current);
                        jsonObject.put("loggedIn", 1);
                        jsonObject.put("loginDate", current);
                        jsonObject.put("active", 1);

                    } catch (Exception e) {
                        // A failure is only logged. The request is still sent with whatever fields
                        // were put.
                        Log.i(SignUpActivity.class.getName(),
                                "Error when saving signup info: ", e);
                    }

                    progressDialog = new ProgressDialog(SignUpActivity.this);
                    progressDialog.setMessage("Signing up...");

                    SignUpTask signUpTask = new SignUpTask(jsonObject);
                    signUpTask.execute();

                } else {
                    Toast.makeText(getApplicationContext(),
                            "Email and Password can't be empty!", Toast.LENGTH_LONG).show();

                }

            }
        });

        Button loginButton = (Button) findViewById(R.id.login);
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Switches to the login screen and closes this one, so Back does not return to the
                // sign-up form.
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Dismisses the dialog so that a task still running does not leave it attached to a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        super.onDestroy();
    }

    /**
     * Sends the sign-up record to the server and, if the server accepts it, stores it locally. It
     * returns null if either step fails.
     */
    private class SignUpTask extends AsyncTask<Void, Void, Account> {
        private JSONObject jsonObject;

        public SignUpTask(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        @Override
        protected void onPreExecute() {
            if (progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        protected Account doInBackground(Void... params) {
            Account account = null;
            try {
                // postToServer throws on any status but 201, which skips the local save and leads
                // to a null result.
                postToServer(jsonObject);

                account = new Account(0, getContentResolver());
                // The stored content is the request JSON itself, including the salt and encrypted
                // password, because the server's reply is not read.
                account.setContent(jsonObject);
                account.save();
            } catch (Exception e) {
                Log.i(SignUpActivity.class.getName(), "Error when signing up.",
                        e);
                account = null;
            }

            return account;
        }

        @Override
        protected void onPostExecute(Account account) {
            try {
                // Errors from dismiss are ignored, because the activity may already be gone when
                // the task ends.
                progressDialog.dismiss();
            } catch (Exception e) {
            }

            String message;
            if (account != null) {
                message = "User '" + account.getEmail()
                        + "' signed up successfully.";
            } else {
                message = "User signup failed. Try again later";
            }

            Toast.makeText(getApplicationContext(),
                    message, Toast.LENGTH_LONG).show();

            // On failure the form keeps its input so the user can try again.
            if (account != null) {
                finish();
            }
        }

        private void postToServer(JSONObject jsonObject) throws Exception {
            HttpClient client = new DefaultHttpClient();

            HttpPost httpPost = new HttpPost(CancerCareApplication.SERVER_URL + "/signup");
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            httpPost.setHeader("Authorization", CancerCareApplication.AUTH_KEY);
            httpPost.setEntity(new StringEntity(jsonObject.toString()));

            HttpResponse response = client.execute(httpPost);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            // The reply body is never read, so the connection is closed before the status check.
            client.getConnectionManager().shutdown();
            // Only 201 counts as created. Even a 200 is treated as a failure and reaches the catch
            // in doInBackground.
            if (statusCode != 201) {
                throw new RuntimeException("Error when sending data: "
                        + statusCode);
            }
        }
    }

}
