/*
 * Builds the account screen: it loads accounts and profiles through the activity's content
 * resolver, keeps the account section hidden, and lists profiles so that a tap, or the add button,
 * swaps in a PersonalFragment through HomeActivity. Account controls are looked up and refreshed
 * only while connected is true, and notifyDataChanged then reloads the account collection and sets
 * button and status visibility from currentAccount. Spinner positions map to accounts by index
 * because accountList is filled from accounts in the same order. The set-active-profile dialog
 * reports changes back, and the profile adapter's list is then refilled in place.
 */
package com.belrania.cancercare.account;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.belrania.cancercare.CancerCareApplication;
import com.belrania.cancercare.HomeActivity;
import com.belrania.cancercare.R;
import com.belrania.cancercare.model.Account;
import com.belrania.cancercare.model.AccountCollection;
import com.belrania.cancercare.model.Profile;
import com.belrania.cancercare.model.ProfileCollection;
import com.belrania.cancercare.profile.ActiveProfileDialog;
import com.belrania.cancercare.profile.PersonalFragment;
import com.belrania.cancercare.profile.ProfileArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.ArrayAdapter;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.app.ProgressDialog;
import org.holoeverywhere.widget.AdapterView;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.Spinner;
import org.holoeverywhere.widget.Toast;

public class AccountFragment extends Fragment {
	
	private TextView onlineText;

	private Button signUpButton;
	private Button changePasswordButton;
	private Button loginButton;

	/**
	 * accountList holds one email per entry of accounts, in the same order, and is the list
	 * accountAdapter shows, so it is refilled in place rather than replaced.
	 */
	private ArrayAdapter<String> accountAdapter;
	private List<String> accountList;

	private AccountCollection collection;
	private List<Account> accounts;

	/**
	 * Account that the status text and buttons describe; it is set from the spinner or, in
	 * onViewCreated, to the logged-in account else the first active one, and is passed as the
	 * "account" extra to the login and change-password screens.
	 */
	private Account currentAccount;
	
	private ProfileArrayAdapter arrayAdapter;
	
	/**
	 * Guards every use of the account views: they are only looked up when this is true, so
	 * onViewCreated and notifyDataChanged skip their work otherwise and never touch null views.
	 */
	private boolean connected;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so the host calls onCreateOptionsMenu and the help menu is shown.
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		
		View view = inflater.inflate(R.layout.account_view);

		ContentResolver resolver = getSupportActivity().getContentResolver();
		// load must run before getAccounts returns the stored accounts; this field is reused later
		// by notifyAccountChanged and onViewCreated.
		collection = new AccountCollection(resolver);
		collection.load();
		accounts = collection.getAccounts();
		
		LinearLayout sectionLayout = (LinearLayout) view.findViewById(R.id.account_section);
		sectionLayout.setVisibility(View.GONE);
		
		connected = false;
		if(connected) {
			createAccountSpinner(view);
	
			onlineText = (TextView) view.findViewById(R.id.online_message);
	
			changePasswordButton = (Button) view.findViewById(R.id.change_password);
			changePasswordButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getSupportActivity(), ChangePasswordActivity.class);
					intent.putExtra("account", currentAccount);
					startActivity(intent);
				}
			});
	
			loginButton = (Button) view.findViewById(R.id.login);
			loginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getSupportActivity(), LoginActivity.class);
					intent.putExtra("account", currentAccount);
					startActivity(intent);
				}
			});
	
			signUpButton = (Button) view.findViewById(R.id.sign_up);
			signUpButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getSupportActivity(), SignUpActivity.class);
					startActivity(intent);
				}
			});
			
			// Checked after the buttons exist; with no connection all three buttons are hidden and
			// the status line shows the offline icon.
			connected = CancerCareApplication.isConnected(getSupportActivity());
			if(!connected) {
				signUpButton.setVisibility(View.GONE);
				loginButton.setVisibility(View.GONE);
				changePasswordButton.setVisibility(View.GONE);
				Toast.makeText(getSupportActivity(), "Connection unavailable", Toast.LENGTH_LONG).show();
				onlineText.setText("Connection/server unavailable");
				Drawable drawable = this.getResources().getDrawable(R.drawable.presence_offline);
				onlineText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			}
		}
		
		ListView profileList = (ListView)view.findViewById(R.id.profile_list);
		profileList.setFastScrollEnabled(true);
		profileList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		profileList.setFastScrollAlwaysVisible(false);
		// The class passed here only supplies the fragment tag used when a profile is opened.
		ProfileItemClickListener listener = new ProfileItemClickListener(PersonalFragment.class);
		profileList.setOnItemClickListener(listener);
		profileList.setClickable(true);
		profileList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		// This local ProfileCollection shadows the AccountCollection field inside this method
		// only; notifyAccountChanged and onViewCreated still use the field.
		ProfileCollection collection = new ProfileCollection(resolver);
		collection.load();
		List<Profile> profiles = collection.getProfiles();
		arrayAdapter = new ProfileArrayAdapter(getSupportActivity(), profiles);
		profileList.setAdapter(arrayAdapter);
		
		Button addProfileButton = (Button) view.findViewById(R.id.add_profile);
		addProfileButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ContentResolver resolver = getSupportActivity().getContentResolver();
				// Opens PersonalFragment on a Profile built with id 0, under the same tag a tap on
				// an existing profile uses; the cast requires the host activity to be a
				// HomeActivity.
				Profile profile = new Profile(0, resolver);
				PersonalFragment personalFragment = PersonalFragment.newInstance(profile);
				((HomeActivity)getSupportActivity()).replaceFragment(personalFragment, "fragment-" + PersonalFragment.class.getName());
			}
		});
		
		Button setActiveProfileButton = (Button) view.findViewById(R.id.set_active_profile);
		setActiveProfileButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ActiveProfileDialog dialogFragment = new ActiveProfileDialog();
				dialogFragment.setChangeListener(new ActiveProfileDialog.ItemChangeListener() {
					@Override
					public void setChanged() {
						ContentResolver resolver = getSupportActivity().getContentResolver();
						ProfileCollection collection = new ProfileCollection(resolver);
						collection.load();
						List<Profile> profiles = collection.getProfiles();
						// Refills the list returned by getList in place and then notifies, so the
						// existing adapter keeps drawing from the same list instance.
						List<Profile> adapterList = arrayAdapter.getList();
						adapterList.clear();
						adapterList.addAll(profiles);
						arrayAdapter.notifyDataSetChanged();
					}
				});
				dialogFragment.show(getSupportFragmentManager());
			}
		});
		
		return view;
	}

	@Override
	public void onViewCreated(View view) {
		if(connected) {		
			// With no stored accounts the sign-up screen is started; the selection below still
			// runs afterwards.
			if(accounts.size() == 0) {
				Intent intent = new Intent(getSupportActivity(), SignUpActivity.class);
				startActivity(intent);
			} else {
				Account account = collection.getLoggedInAccount();
				if(account == null) {
					account = collection.getFirstActiveAccount();
				}
			}
			// Reloads, then prefers the logged-in account and falls back to the first active one;
			// if neither exists currentAccount stays null and no refresh runs.
			collection.load();
			currentAccount = collection.getLoggedInAccount();
			if(currentAccount == null) {
				currentAccount = collection.getFirstActiveAccount();
			}
			
			if(currentAccount != null) {
				notifyDataChanged();
			}
		}
		super.onViewCreated(view);
	}

	@Override
	public void onResume() {
		super.onResume();
		getSupportActionBar().setSubtitle(getString(R.string.account));
		// Runs each time the fragment comes back, such as after the login or change-password
		// screen closes, so the status reflects the saved account; it does nothing unless
		// connected.
		notifyDataChanged();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.help_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch(item.getItemId()) {
		// The help item is reported as handled so it is not passed on; any other item goes to the
		// superclass.
		case R.id.menu_help:
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	private void createAccountSpinner(View view) {
		accountList = new ArrayList<String>();
		for(Account account : accounts) {
			accountList.add(account.getEmail());
		}

		accountAdapter = new ArrayAdapter<String>(getSupportActivity(), android.R.layout.simple_spinner_item, accountList);
		accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spinner = (Spinner) view.findViewById(R.id.account_spinner);
		spinner.setAdapter(accountAdapter);
		Account account = collection.getLoggedInAccount();
		if(account != null) {
			// indexOf returns the first matching email, so with duplicate emails the first such
			// account is selected.
			spinner.setSelection(accountList.indexOf(account.getEmail()));
		}
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View itemView, int pos, long id) {
				// pos indexes accounts directly, which holds only while accountList and accounts
				// keep the same order and length.
				currentAccount = accounts.get(pos);
				postUpdate(view);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
	}

	private void postUpdate(View view) {
		Handler handler = new Handler();
		// new Handler binds to the calling thread's looper, here the UI thread of the spinner
		// callback, so the refresh runs one second (1000 ms) later on that thread.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				notifyDataChanged();
			}
		}, 1000);
	}

	/**
	 * Reloads accounts first, then: no current account hides both login and change-password;
	 * logged in shows change-password and hides login; logged out does the reverse. The sign-up
	 * button is left as it is.
	 */
	private void notifyDataChanged() {
		if(connected) {
			notifyAccountChanged();
			if(currentAccount == null) {
				changePasswordButton.setVisibility(View.GONE);
				loginButton.setVisibility(View.GONE);
			} else {
				onlineText.setText("Account is " + (currentAccount.isLoggedIn() ? "online" : "offline"));
				Drawable drawable = this.getResources().getDrawable(
						currentAccount.isLoggedIn() ? R.drawable.presence_online : R.drawable.presence_offline);
				onlineText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
				if(currentAccount.isLoggedIn()) {
					changePasswordButton.setVisibility(View.VISIBLE);
					loginButton.setVisibility(View.GONE);
				} else {
					changePasswordButton.setVisibility(View.GONE);
					loginButton.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Rebuilds accountList from the fresh load in the same order as accounts so spinner positions
	 * stay aligned; currentAccount itself is not re-read here.
	 */
	private void notifyAccountChanged() {
		collection.load();
		accounts = collection.getAccounts();
		accountList.clear();
		for(Account account : accounts) {
			accountList.add(account.getEmail());
		}
		accountAdapter.notifyDataSetChanged();
	}

	private void checkin(Account account) {
		ProgressDialog dialog = new ProgressDialog(getSupportActivity());
		dialog.setMessage("Logging in...");
		CheckinTask checkinTask = new CheckinTask(dialog);
		checkinTask.execute(account);
	}
	
	/**
	 * Opens the tapped profile in a PersonalFragment; getItem is cast to Profile, so the list's
	 * adapter must hold Profile items.
	 */
	private final class ProfileItemClickListener implements android.widget.AdapterView.OnItemClickListener {

		private Class<PersonalFragment> mClass;
		
		public ProfileItemClickListener(Class<PersonalFragment> clazz) {
			mClass = clazz;
		}
		
		@Override
		public void onItemClick(android.widget.AdapterView<?> adapterView, View view, int position,
				long id) {
			adapterView.setSelection(position);
			Profile profile = (Profile)adapterView.getAdapter().getItem(position);
			// The tag combines "fragment-" with the stored class name, matching the add-profile
			// button's tag.
			PersonalFragment personalFragment = PersonalFragment.newInstance(profile);
			((HomeActivity)getSupportActivity()).replaceFragment(personalFragment, "fragment-" + mClass.getName());
		}
	}
}
