/*
 * Shows a list of legal, community and support links plus the app version, and opens the chosen
 * link in an external viewer. onCreate swaps the default URLs for ones built from the server name
 * and client config when a game state exists, then builds the row labels. onListItemClick maps a
 * tapped row back to its URL by comparing the row text with the same labels.
 */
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

import unnamed.GameState;

public class extrasView extends ListActivity {

	/**
	 * Defaults used when no game state, server name or config override is present; onCreate may
	 * overwrite all six.
	 */
	private String privacyUrl = "https://s1.game.example/legal/index.php?type=privacy&mobile=1";
	private String imprintUrl = "https://s1.game.example/legal/index.php?type=imprint&mobile=1";
	private String termsUrl = "https://s1.game.example/legal/index.php?type=terms&mobile=1";
	private String forumUrl = "https://forum.game.example";
	private String supportUrl = "https://s1.game.example/support/index.php?playerid=&playername=&paymentid=&mode=1";
	private String forumThreadUrl = "https://forum.game.example/showthread.php?p=64";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (sfApplication.gameState != null) {
			if (!sfApplication.gameState.serverName.equals("")) {
				// All six overrides depend only on key 13 being present; the legal pages are paths
				// joined to the server name, while the other links are used as full URLs.
				if (GameState.clientConfig.get("13") != null) {
					privacyUrl = "https://" + sfApplication.gameState.serverName + "/" + GameState.clientConfig.get("13") + "&mobile=1";
					termsUrl = "https://" + sfApplication.gameState.serverName + "/" + GameState.clientConfig.get("12") + "&mobile=1";
					imprintUrl = "https://" + sfApplication.gameState.serverName + "/" + GameState.clientConfig.get("11") + "&mobile=1";
					forumUrl = GameState.clientConfig.get("10");
					// Each placeholder gets a URI-encoded value, so a player name with spaces or
					// ampersands cannot break the query string; mode=1 is appended after the
					// replacements.
					supportUrl = GameState.clientConfig.get("35").replace("<playerid>", Uri.encode(sfApplication.gameState.playerId)).replace("<playername>", Uri.encode(sfApplication.gameState.lookAtName)).replace("<paymentid>", Uri.encode(sfApplication.gameState.paymentId)) + "&mode=1";
					forumThreadUrl = GameState.clientConfig.get("14");
				}
			}
		}

		// Fallback version text, kept if the package lookup throws; otherwise it becomes the
		// package's version name followed by its version code in parentheses.
		String appVersion = ((sfApplication)getApplication()).getVersionPart(-1);
		PackageManager pm = ((sfApplication)getApplication()).getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			appVersion = pi.versionName + " (" + pi.versionCode + ")";
		} catch (PackageManager.NameNotFoundException e) { }

		String[] options = new String[]{
			genericView.getTxt(274),
			genericView.getTxt(272),
			genericView.getTxt(273),
			genericView.getTxt(161),
			genericView.getTxt(223),
			genericView.getTxt(8805),
			genericView.getTxt(9326) + ": " + appVersion,
		};

		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, options));
	}

	public void onListItemClick(ListView l, View v, int position, long id) {
		String option = (String) getListView().getItemAtPosition(position);

		// Rows are identified by their displayed text, so these labels must match those built in
		// onCreate. The version row matches none and does nothing, and if two labels were equal
		// the first branch would win.
		if (option.equals(genericView.getTxt(272)))
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(termsUrl)));
		else if (option.equals(genericView.getTxt(273)))
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(privacyUrl)));
		else if (option.equals(genericView.getTxt(223)))
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(forumUrl)));
		else if (option.equals(genericView.getTxt(8805)))
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(supportUrl)));
		else if (option.equals(genericView.getTxt(161)))
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(imprintUrl)));
		else if (option.equals(genericView.getTxt(274)))
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(forumThreadUrl)));
	}
}
