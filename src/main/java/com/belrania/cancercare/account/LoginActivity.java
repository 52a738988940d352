/*
 * Lets a user sign in with email and password, and leads to the sign-up and password-reset
 * screens. A click on the login button reads both fields. login packs them into a JSON object and
 * hands it to LoginTask, which posts it to the server's /login endpoint off the main thread. The
 * JSON the server returns becomes the content of the local Account with that email, or of a new
 * one if none is stored, and is saved through the content resolver. The progressDialog field is
 * built in login and then shown and dismissed by the task, so login must run before the task's
 * callbacks use it.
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

public class LoginActivity extends Activity {

    /**
     * Created anew for each login attempt. LoginTask shows it before the request and dismisses it
     * afterwards.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar ab = getSupportActionBar();
        ab.setTitle(R.string.app_name);
        ab.setSubtitle(getString(R.string.login));

        setContentView(R.layout.login_view);

        // An Account passed in the launching intent under "account" only pre-fills the email
        // field. The password is always typed.
        Account account = getIntent().getParcelableExtra("account");
        if (account != null) {
            EditText emailEdit = (EditText) findViewById(R.id.email);
            emailEdit.setText(account.getEmail());
        }

        Button loginButton = (Button) findViewById(R.id.login);
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EditText emailEdit = (EditText) findViewById(R.id.email);
                String email = emailEdit.getText().toString();

                EditText passwordEdit = (EditText) findViewById(R.id.password);
                String password = passwordEdit.getText().toString();

                // getText().toString() yields a string, so the length tests decide: an empty email
                // or password shows a toast and sends nothing.
                if (email != null && email.length() != 0 && password != null
                        && password.length() != 0) {
                    login(email, password);
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Email and Password can't be empty!", Toast.LENGTH_LONG).show();

                }

            }
        });

        Button signUpButton = (Button) findViewById(R.id.sign_up);
        signUpButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // This screen finishes after starting sign-up, so Back from sign-up does not
                // return here.
                Intent intent = new Intent(getApplicationContext(), SignUpActivity.class);
                startActivity(intent);
                finish();
            }
        });

        Button resetPasswordButton = (Button)findViewById(R.id.forget_password);
        resetPasswordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Unlike sign-up, this screen stays open, so Back from password reset returns to
                // the login form.
                Intent intent = new Intent(getApplicationContext(), ResetPasswordActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Builds the request body with "email" and "password" and starts a LoginTask. It must run on
     * the main thread, because the AsyncTask and the dialog are created here.
     */
    public void login(String email, String password) {

        JSONObject jsonObject = new JSONObject();

        String encodedPassword = null;
        try {
            if (password != null && password.length() > 0) {
                // Base64.DEFAULT ends the output with a line break, so "abc" is sent as "YWJj"
                // plus a newline. encodedPassword stays null only for an empty password, which the
                // button handler already refuses.
                encodedPassword = Base64.encodeToString(
                        password.getBytes("UTF-8"), Base64.DEFAULT);
            }
            jsonObject.put("email", email);
            jsonObject.put("password", encodedPassword);

        } catch (Exception e) {
            // A failure is only logged. The request still goes out with whichever fields were put.
            Log.i(LoginActivity.class.getName(), "Error when creating json: ",
                    e);
        }

        progressDialog = new ProgressDialog(LoginActivity.this);
        progressDialog.setMessage("Logging in...");

        LoginTask loginTask = new LoginTask(jsonObject);
        loginTask.execute();
    }

    /**
     * Runs the login request on a background thread and turns the server's reply into a stored
     * Account. It returns null on any failure.
     */
    private class LoginTask extends AsyncTask<Void, Void, Account> {
        private JSONObject jsonObject;

        public LoginTask(JSONObject jsonObject) {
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
                // A non-200 reply yields an empty string, and parsing "" throws. A refused login
                // therefore ends in the catch block with a null account.
                JSONObject newJsonObject = process(jsonObject);

                AccountCollection collection = new AccountCollection(
                        getContentResolver());
                collection.load();

                // Looks up the account by the email that was sent, not by one from the reply, so a
                // stored account for that email is updated rather than added again.
                account = collection.getAccount(jsonObject
                        .getString("email"));
                if (account != null) {
                    account.setContent(newJsonObject);
                    // The CHANGED status is set only on an account that was already stored, before
                    // save is called.
                    account.setStatus(Account.Status.CHANGED);
                } else {
                    // A new Account gets id 0 and the server's JSON as its content.
                    account = new Account(0, getContentResolver());
                    account.setContent(newJsonObject);
                }

                account.save();
            } catch (Exception e) {
                Log.i(SignUpActivity.class.getName(), "Error when logging in:",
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
                        + "' logged in successfully.";
            } else {
                message = "User login failed. Try again later";
            }

            Toast.makeText(getApplicationContext(),
                    message, Toast.LENGTH_LONG).show();

            // The screen closes only after success. On failure it stays open so the user can try
            // again.
            if (account != null) {
                finish();
            }
        }

        /**
         * Parses the server's reply into a JSONObject. Any network or parse error propagates to
         * doInBackground.
         */
        private JSONObject process(JSONObject jsonObject) throws Exception {
            String jsonData = pushToServer(jsonObject);

            return new JSONObject(jsonData);
        }

        private String pushToServer(JSONObject jsonObject) throws Exception {
            HttpClient client = new DefaultHttpClient();

            // The body is sent as JSON, with the application's shared AUTH_KEY in the
            // Authorization header.
            HttpPost httpPost = new HttpPost(CancerCareApplication.SERVER_URL + "/login");
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            httpPost.setHeader("Authorization", CancerCareApplication.AUTH_KEY);
            httpPost.setEntity(new StringEntity(jsonObject.toString()));

            StringBuilder builder = new StringBuilder();

            HttpResponse response = client.execute(httpPost);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode == 200) {
                HttpEntity entity = response.getEntity();
                InputStream content = entity.getContent();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(content));
                String line;
                // readLine drops line terminators, so a reply of two lines is joined into one
                // string with nothing between them.
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
            } else {
                Log.e(LoginActivity.class.toString(),
                        "Failed to load data from the server: " + statusCode);
            }
            // Shut down only after the body has been read, because the content stream comes from
            // this client's connection.
            client.getConnectionManager().shutdown();

            return builder.toString();
        }
    }

}
