package com.ralletro.shakesfidgetclassic;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import unnamed.CardRefHelper;

/**
 * Lists legal, forum and support links plus an app version row; tapping a link row opens its URL
 * in a browser.
 */
public class extrasView extends ListActivity {

	/**
	 * Defaults, used when no game data or server host is set, or config key "13" is absent.
	 */
	private String privacyUrl = "https://s1.game.example/legal/index.php?type=privacy&mobile=1";
	private String imprintUrl = "https://s1.game.example/legal/index.php?type=imprint&mobile=1";
	private String termsUrl = "https://s1.game.example/legal/index.php?type=terms&mobile=1";
	private String forumUrl = "https://forum.game.example";
	private String supportUrl = "https://s1.game.example/support/index.php?playerid=&playername=&paymentid=&mode=1";
	private String forumThreadUrl = "https://forum.game.example/showthread.php?p=64";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (sfApplication.gameData != null) {
			if (!sfApplication.gameData.serverHost.equals("")) {
				// Key "13" alone gates all six overrides, so the other keys are read as present
				// whenever it is.
				if (CardRefHelper.clientConfig.get("13") != null) {
					privacyUrl = "https://" + sfApplication.gameData.serverHost + "/" + (String) CardRefHelper.clientConfig.get("13") + "&mobile=1";
					termsUrl = "https://" + sfApplication.gameData.serverHost + "/" + (String) CardRefHelper.clientConfig.get("12") + "&mobile=1";
					imprintUrl = "https://" + sfApplication.gameData.serverHost + "/" + (String) CardRefHelper.clientConfig.get("11") + "&mobile=1";
					forumUrl = (String) CardRefHelper.clientConfig.get("10");
					// The placeholders are filled with the current player's id, name and payment
					// id.
					supportUrl = ((String) CardRefHelper.clientConfig.get("35")).replace("<playerid>", sfApplication.gameData.playerId).replace("<playername>", sfApplication.gameData.playerName).replace("<paymentid>", sfApplication.gameData.paymentId) + "&mode=1";
					forumThreadUrl = (String) CardRefHelper.clientConfig.get("14");
				}
			}
		}

		// Fallback version text, kept if the package lookup below throws.
		String appVersion = ((sfApplication)getApplication()).getVersionString(-1);
		PackageManager pm = ((sfApplication)getApplication()).getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			// For example, versionName "2.0" and versionCode 15 give "2.0 (15)".
			appVersion = pi.versionName + " (" + pi.versionCode + ")";
		} catch (PackageManager.NameNotFoundException e) { }

		// The array order is the display order; the version row matches no case in
		// onListItemClick, so tapping it does nothing.
		String[] options = new String[]{
			genericView.textById(274),
			genericView.textById(272),
			genericView.textById(273),
			genericView.textById(161),
			genericView.textById(223),
			genericView.textById(8805),
			genericView.textById(9326) + ": " + appVersion,
		};

		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, options));
	}

	public void onListItemClick(ListView l, View v, int position, long id) {
		// Matching is by displayed text, not position, so reordering options needs no change here;
		// if two ids gave the same text, the first branch would win.
		String option = (String) getListView().getItemAtPosition(position);

		if (option.equals(genericView.textById(272)))
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(termsUrl)));
		else if (option.equals(genericView.textById(273)))
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(privacyUrl)));
		else if (option.equals(genericView.textById(223)))
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(forumUrl)));
		else if (option.equals(genericView.textById(8805)))
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(supportUrl)));
		else if (option.equals(genericView.textById(161)))
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(imprintUrl)));
		else if (option.equals(genericView.textById(274)))
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(forumThreadUrl)));
	}
}
