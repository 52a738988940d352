/*
 * Robolectric tests of the account screens (sign-up, login, change password, reset password) and
 * of the check-in task, all run against the server rule that Pages supplies. submit starts a
 * screen from an intent, fills its fields, clicks its button and runs Pages.idle, so the outcome
 * is in place before the test asserts. Each outcome is checked through the latest toast and
 * through the account as stored behind the content resolver, which stored reads anew on every
 * call.
 */
package com.belrania.cancercare.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.belrania.cancercare.Pages;
import com.belrania.cancercare.R;
import com.belrania.cancercare.model.Account;
import com.belrania.cancercare.model.AccountCollection;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * The one e-mail that every test signs up with; stored asserts that no second account ever
	 * appears.
	 */
	private static final String EMAIL = "pat@example.org";

	/**
	 * JUnit runs this resource's before and after hooks around each test, so every test gets the
	 * server set up anew.
	 */
	@Rule
	public final ExternalResource server = Pages.server();

	/** Starts the activity by intent, types the texts into the fields given and presses the button. */
	private static <T extends Activity> T submit(Class<T> type, Account account, int button, Object... fields) {
		// The account extra is added only when one is given. This lets the same screen run either
		// for a known account or from typed fields alone, as resetPasswordForKnownAndUnknownEmail
		// does.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		if (account != null)
			intent.putExtra("account", account);
		// setup drives the activity through create, start and resume, so its views exist before
		// any text is typed.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		// The fields come in pairs of view id and text. For example, (R.id.email, EMAIL,
		// R.id.password, "secret1") fills two fields. An odd count makes fields[i + 1] run past
		// the end of the array.
		for (int i = 0; i < fields.length; i += 2)
			((EditText) activity.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
		activity.findViewById(button).performClick();
		// Idling after the click lets whatever the click posted finish before the caller reads
		// toasts or stored data.
		Pages.idle();
		return activity;
	}

	/**
	 * A new collection is loaded on each call, so the result reflects what the screens saved
	 * rather than a cached copy.
	 */
	private static Account stored() {
		AccountCollection collection = new AccountCollection(RuntimeEnvironment.getApplication().getContentResolver());
		collection.load();
		assertTrue(collection.getAccounts().size() <= 1);
		return collection.getAccount(EMAIL);
	}

	/**
	 * Tests that need an existing account begin here. They get the account signed up with the
	 * password "secret1".
	 */
	private static Account signUp() {
		submit(SignUpActivity.class, null, R.id.sign_up, R.id.email, EMAIL, R.id.password, "secret1");
		return stored();
	}

	@Test
	public void signUpStoresTheAccount() throws Exception {
		Activity activity = submit(SignUpActivity.class, null, R.id.sign_up, R.id.email, EMAIL, R.id.password, "secret1");
		assertEquals("User '" + EMAIL + "' signed up successfully.", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		Account account = stored();
		assertTrue(account.isLoggedIn());
		// The stored password must equal EncryptionService's encoding of "secret1" with the
		// account's own salt, not the typed text.
		assertEquals(EncryptionService.getEncodedEncryptedPassword("secret1", account.getSalt()), account.getPassword());
		// The server refuses a second sign-up with the same e-mail.
		signUp();
		assertEquals("User signup failed. Try again later", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginUpdatesTheAccountAndAWrongPasswordFails() {
		signUp();
		// A wrong password gives the failure toast. The right one, submitted next, then succeeds.
		submit(LoginActivity.class, null, R.id.login, R.id.email, EMAIL, R.id.password, "wrong");
		assertEquals("User login failed. Try again later", ShadowToast.getTextOfLatestToast());
		Activity activity = submit(LoginActivity.class, null, R.id.login, R.id.email, EMAIL, R.id.password, "secret1");
		assertEquals("User '" + EMAIL + "' logged in successfully.", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		assertTrue(stored().isLoggedIn());
	}

	@Test
	public void changePasswordStoresTheNewOne() throws Exception {
		Account account = signUp();
		submit(ChangePasswordActivity.class, account, R.id.submit, R.id.password, "secret1", R.id.new_password, "secret2");
		assertEquals("Password changed successfully.", ShadowToast.getTextOfLatestToast());
		assertEquals(EncryptionService.getEncodedEncryptedPassword("secret2", account.getSalt()), stored().getPassword());
	}

	@Test
	public void resetPasswordForKnownAndUnknownEmail() {
		Account account = signUp();
		// Here the account comes by intent and no field is typed. The next submit types an e-mail
		// the server does not know, and that attempt fails.
		submit(ResetPasswordActivity.class, account, R.id.submit);
		assertEquals("New password is being sent.", ShadowToast.getTextOfLatestToast());
		submit(ResetPasswordActivity.class, null, R.id.submit, R.id.email, "nobody@example.org");
		assertEquals("Resetting password failed. Try again later", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checkinMarksTheAccountLoggedIn() {
		Account account = signUp();
		// The stored copy is made logged out and CHANGED, and is checked to be so, before the task
		// runs.
		account.setLoggedIn(false);
		account.setStatus(Account.Status.CHANGED);
		account.save();
		assertFalse(stored().isLoggedIn());
		new CheckinTask().execute(account);
		// Idling lets the check-in finish before the stored account is read again.
		Pages.idle();
		assertTrue(stored().isLoggedIn());
		// The login date must lie within 60000 ms (one minute) of now, which shows that the
		// check-in set it.
		assertTrue(Math.abs(System.currentTimeMillis() - stored().getLoginDate()) < 60000);
	}

	@Test
	public void emptyFieldsAreRefused() {
		// Each screen is submitted with a required field left empty. The reset screen is submitted
		// with no field at all.
		submit(SignUpActivity.class, null, R.id.sign_up, R.id.email, EMAIL);
		assertEquals("Email and Password can't be empty!", ShadowToast.getTextOfLatestToast());
		submit(LoginActivity.class, null, R.id.login, R.id.password, "secret1");
		assertEquals("Email and Password can't be empty!", ShadowToast.getTextOfLatestToast());
		submit(ChangePasswordActivity.class, null, R.id.submit, R.id.email, EMAIL, R.id.password, "secret1");
		assertEquals("Email and Password can't be empty!", ShadowToast.getTextOfLatestToast());
		submit(ResetPasswordActivity.class, null, R.id.submit);
		assertEquals("Email can't be empty!", ShadowToast.getTextOfLatestToast());
		// Exactly four toasts in all, one per refused submit.
		assertEquals(4, ShadowToast.shownToastCount());
	}
}
