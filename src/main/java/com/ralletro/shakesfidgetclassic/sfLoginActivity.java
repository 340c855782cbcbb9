package com.ralletro.shakesfidgetclassic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

import unnamed.AccountSpinnerListener;
import unnamed.CountrySpinnerAdapter;
import unnamed.DialogCancelListener;
import unnamed.GameState;
import unnamed.LoginTask;
import unnamed.SavePasswordListener;
import unnamed.SavedAccountDeleteListener;
import unnamed.SavedAccountDialogListener;
import unnamed.ServerSpinnerListener;
import unnamed.ServerTask;

/**
 * Login screen (the launcher): country and server spinners filled from the server list, user and
 * password fields, the save-password checkbox with the saved accounts (dialog 1), the language
 * spinner and the new-character button. The login runs in a LoginTask.
 *
 * Intent extra "action": "init", "alarm" (with the alarm_user and alarm_server extras) or
 * "loginFromCharacterCreation" (logs in with the account that saveCredentials stored).
 */
public class sfLoginActivity extends genericView {
	/** the server host chosen in the server spinner */
	public static String selectedServer = "";
	/** the country chosen in the country spinner, a key of serversByCountry */
	public static String selectedCountry = "";
	/** the [servers] section of the server list: country to its server hosts, both in file order */
	public static HashMap<String, ArrayList<String>> serversByCountry = new LinkedHashMap<String, ArrayList<String>>();
	/** position of selectedServer in its country's list */
	private static int serverIndex = 0;
	/** a copy of the session id of the last login; MAIN clears it when it ends */
	private static String session = "";
	/** shown in the password field instead of a saved password */
	private static final String SAVED_PW = "-savedPW-";

	/** the password hash of the saved account shown, "" = none */
	private String passwordHash = "";
	private boolean savePassword = true;
	/** saved accounts, most recent first: "user (server###hash###)" */
	private ArrayList<String> profiles;
	private LoginTask loginTask = null;

	public static int getServerIndex() {
		return serverIndex;
	}

	public static void setServerIndex(int index) {
		serverIndex = index;
	}

	/** the server that character creation uses: the last one chosen on the login screen */
	public static String getCreationServer() {
		return sfApplication.loadString("creationserver_");
	}

	public static void saveCreationServer(sfLoginActivity activity) {
		sfApplication.saveString("creationserver_", selectedServer);
	}

	public static void setSession(String sessionId) {
		session = sessionId;
	}

	/** parses the [servers] lines "<country>\t<host>" into serversByCountry */
	private static void parseServers(String servers) {
		serversByCountry.clear();
		for (String line : servers.split("\n")) {
			String[] parts = line.split("\t");
			if (parts.length < 2) continue;
			String country = parts[0].trim();
			if (!serversByCountry.containsKey(country)) serversByCountry.put(country, new ArrayList<String>());
			serversByCountry.get(country).add(parts[1].trim());
		}
	}

	/** fills the server spinner with the servers of country and selects selectedServer in it */
	public static void setServerSelection(sfLoginActivity activity, String country) {
		ArrayList<String> servers = serversByCountry.get(country);
		if (servers == null) servers = new ArrayList<String>();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.listitem_spinner, servers);
		adapter.setDropDownViewResource(R.layout.listitem_spinner_dropdown);
		Spinner spinner = (Spinner) activity.findViewById(R.id.spinner_server);
		spinner.setAdapter(adapter);
		int index = servers.indexOf(selectedServer);
		if (index < 0 && servers.size() > 0) {
			index = 0;
			selectedServer = servers.get(0);
			saveCreationServer(activity);
		}
		if (index >= 0) {
			serverIndex = index;
			spinner.setSelection(index);
		}
	}

	/** selects country in the country spinner and fills the server spinner */
	public static void setCountrySelection(sfLoginActivity activity, String country) {
		int index = new ArrayList<String>(serversByCountry.keySet()).indexOf(country);
		if (index >= 0) ((Spinner) activity.findViewById(R.id.spinner_country)).setSelection(index);
		setServerSelection(activity, country);
	}

	/** makes host the selected server and its country the selected country; an unknown host changes nothing */
	public static void selectServer(sfLoginActivity activity, String host) {
		for (String country : serversByCountry.keySet()) {
			int index = serversByCountry.get(country).indexOf(host);
			if (index >= 0) {
				selectedCountry = country;
				selectedServer = host;
				serverIndex = index;
				return;
			}
		}
	}

	private static ArrayList<String> loadProfiles() {
		String stored = sfApplication.loadString("profiles_");
		ArrayList<String> list = new ArrayList<String>();
		if (!stored.equals("")) list.addAll(Arrays.asList(stored.split("\n")));
		return list;
	}

	private static void storeProfiles(ArrayList<String> list) {
		StringBuilder text = new StringBuilder();
		for (String profile : list) text.append(text.length() > 0 ? "\n" : "").append(profile);
		sfApplication.saveString("profiles_", text.toString());
	}

	/** puts the account first in list, replacing an older entry of the same user and server */
	private static void addProfile(ArrayList<String> list, String server, String user, String hash) {
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).startsWith(user + " (" + server + "###")) list.remove(i);
		}
		list.add(0, user + " (" + server + "###" + hash + "###)");
	}

	public static ArrayList<String> getProfiles(sfLoginActivity activity) {
		return activity.profiles;
	}

	public static void saveProfilesFromActivity(sfLoginActivity activity) {
		storeProfiles(activity.profiles);
	}

	/** stores the account just logged in (with its hash when the password is to be saved) */
	public static void saveProfile(sfLoginActivity activity) {
		addProfile(activity.profiles, GameState.loginServer, GameState.loginUser, activity.savePassword ? GameState.loginHash : "");
		saveProfilesFromActivity(activity);
		setSession(sfApplication.gameState.sessionId);
	}

	/** stores a new account (after character creation) so that the login screen logs in with it */
	public static void saveCredentials(String host, String user, String pw, genericView view) {
		ArrayList<String> list = loadProfiles();
		addProfile(list, host, user, sfApplication.sha1Hex(pw));
		storeProfiles(list);
	}

	public static EditText getUserField(sfLoginActivity activity) {
		return (EditText) activity.findViewById(R.id.login_user);
	}

	public static EditText getPasswordField(sfLoginActivity activity) {
		return (EditText) activity.findViewById(R.id.login_password);
	}

	public static void setPasswordHash(sfLoginActivity activity, String hash) {
		activity.passwordHash = hash;
	}

	public static void setSavePassword(sfLoginActivity activity, boolean save) {
		activity.savePassword = save;
	}

	public static boolean isSavePassword(sfLoginActivity activity) {
		return activity.savePassword;
	}

	/** reads the server list (GameState.loginToken) and refills the country and server spinners */
	private void fillServerList() {
		parseServers(sfApplication.loadServerList());
		CountrySpinnerAdapter adapter = new CountrySpinnerAdapter(this, this, R.layout.listitem_spinner, serversByCountry.keySet().toArray());
		adapter.setDropDownViewResource(R.layout.listitem_spinner_dropdown);
		((Spinner) findViewById(R.id.spinner_country)).setAdapter(adapter);
		if (!serversByCountry.containsKey(selectedCountry)) {
			selectedCountry = serversByCountry.isEmpty() ? "" : serversByCountry.keySet().iterator().next();
		}
		setCountrySelection(this, selectedCountry);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String action = getIntent().getStringExtra("action");
		// Started again while MAIN still holds the session (for example from the launcher): go on there.
		if (action == null && !session.equals("") && sfApplication.gameState != null && session.equals(sfApplication.gameState.sessionId)) {
			startActivity(new Intent("com.ralletro.shakesfidgetclassic.MAIN"));
			finish();
			return;
		}
		setContentView(R.layout.screen_login);
		profiles = loadProfiles();
		savePassword = sfApplication.loadBooleanDefaultTrue("savepws_");
		((CheckBox) findViewById(R.id.login_savepw)).setChecked(savePassword);
		findViewById(R.id.login_savepw).setOnClickListener(new SavePasswordListener(this));
		fillServerList();
		((Spinner) findViewById(R.id.spinner_country)).setOnItemSelectedListener(new ServerSpinnerListener(this));
		((Spinner) findViewById(R.id.spinner_server)).setOnItemSelectedListener(new AccountSpinnerListener(this));
		setupLanguageSpinner((Spinner) findViewById(R.id.spinner_language), sfApplication.language);

		// Prefill with the account of the alarm, else with the most recent saved account.
		int profile = profiles.isEmpty() ? -1 : 0;
		if ("alarm".equals(action)) {
			String user = getIntent().getStringExtra("com.ralletro.shakesfidgetclassic.alarm_user");
			String server = getIntent().getStringExtra("com.ralletro.shakesfidgetclassic.alarm_server");
			for (profile = profiles.size() - 1; profile >= 0; profile--) {
				if (profiles.get(profile).startsWith(user + " (" + server + "###")) break;
			}
			if (profile < 0) {
				selectServer(this, server);
				setCountrySelection(this, selectedCountry);
				getUserField(this).setText(user);
			}
		}
		if (profile >= 0) new SavedAccountDialogListener(this, (byte) 0).onClick(null, profile);
		if ("loginFromCharacterCreation".equals(action)) login(null);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id != 1) return super.onCreateDialog(id);
		// The list shows "user (server)"; the hashes stay out of sight.
		String[] names = new String[profiles.size()];
		for (int i = 0; i < names.length; i++) names[i] = profiles.get(i).split("###")[0] + ")";
		AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle(getTxt(9301))
			.setItems(names, new SavedAccountDialogListener(this, (byte) 0))
			.setOnCancelListener(new DialogCancelListener(this))
			.create();
		dialog.getListView().setOnItemLongClickListener(new SavedAccountDeleteListener(this, (byte) 0));
		return dialog;
	}

	@Override
	public void onGameEvent(String tag) {
		super.onGameEvent(tag);
		if (tag.equals("parseServerList")) fillServerList();
	}

	/** logs in with the user, password and server shown */
	public void login(View v) {
		if (loginTask != null) return;
		String password = getPasswordField(this).getText().toString();
		if (password.equals(SAVED_PW)) {
			password = "";
		} else {
			passwordHash = sfApplication.sha1Hex(password);
		}
		GameState.loginUser = getUserField(this).getText().toString().trim();
		GameState.loginServer = selectedServer;
		GameState.loginHash = passwordHash;
		showDialog(0);
		loginTask = new LoginTask(this, (byte) 0);
		loginTask.execute(new String[] { password });
	}

	public void onLoginTaskDone() {
		loginTask = null;
	}

	public void showSavedAccounts(View v) {
		showDialog(1);
	}

	/** fetches the server list again (progress dialog 98) */
	public void refreshServerList(View v) {
		showDialog(98);
		new ServerTask(this).execute(new Integer[] { 999 });
	}
}
