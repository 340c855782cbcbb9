/*
 * Hosts a CharItemsFragment in mainContainer and rebuilds it on each game event except
 * "screen_items_noredraw". Intent extras pick the tab, the default slot and an "after" action. On
 * leaving, that action is started as an activity with CLEAR_TOP and a rebuildInventoryDependencies
 * extra, except on tab 3, which also works on altGameState.
 */
package com.ralletro.shakesfidgetclassic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import unnamed.CharItemsFragment;

public class itemsView extends genericView
{
	/**
	 * Activity action to start on leaving; empty means none, and it is cleared once used so
	 * go_back and onDestroy do not both start it.
	 */
	protected String returnAction = "";

	@Override
	public final void onGameEvent(String evName)
	{
		super.onGameEvent(evName);

		// True only after the two dependency events; every other event resets it to false.
		hasPendingChange = (evName.equals("redraw_current_begleiter") || evName.equals("rebuildInventoryDependencies")) ? true : false;
		
		if (!evName.equals("screen_items_noredraw"))
		{
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

			fragmentTransaction.replace(R.id.mainContainer, CharItemsFragment.newInstance());
			// The state-loss variant lets events that arrive after the activity saved its state
			// still swap the fragment.
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

    @Override
    public final void onUseBlocked()
    {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		fragmentTransaction.replace(R.id.mainContainer, CharItemsFragment.newGemInstance(true));
		fragmentTransaction.commit();
    }

	@Override
	public void go_back(View view)
	{
		if (selectedTab == 3)
			returnAction = "";

		if (!returnAction.equals(""))
			startActivity(new Intent(returnAction).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("action", "rebuildInventoryDependencies"));

		returnAction = "";
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen_empty);

		// defaults
		selectedTab = 1;

		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			if (extras.getString("after") != null)
				returnAction = extras.getString("after");

			selectedTab = extras.getInt("interactionMode", 1);
			defaultSlot = extras.getInt("cat", 0);
		}
		
		// Tab 3 uses the alternate game state; it must be chosen before the init event builds the
		// fragment.
		gameState = selectedTab == 3 ? sfApplication.altGameState : sfApplication.gameState;
		onGameEvent("init");
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		if (selectedTab != 3 && !returnAction.equals(""))
			startActivity(new Intent(returnAction).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("action", "rebuildInventoryDependencies"));

		returnAction = "";
	}

}
