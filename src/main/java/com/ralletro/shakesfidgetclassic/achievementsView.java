/*
 * Shows the achievements held in sfApplication.gameState in a RecyclerView grid. onCreate sets the
 * grid to one column, or two when the chosen_res_qualifier string is "xlarge". Each onResume calls
 * onGameEvent("init"), which builds a new AchievementsAdapter from gameState's hint texts, max
 * values and achievement list. onDestroy clears that list.
 */
package com.ralletro.shakesfidgetclassic;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import unnamed.AchievementsAdapter;

public class achievementsView
    extends genericView
{

private AchievementsAdapter adapter;

private RecyclerView recyclerView;

private int columnCount = 1;



@Override
protected final void initLabels()
    {
    }


@Override
public final void onGameEvent(String param)
    {
	super.onGameEvent(param);
    
	// The actual creation of our adapter
	adapter = new AchievementsAdapter(this, gameState.hintTexts, gameState.achievementMaxValues, gameState.achievementList);
	recyclerView.setAdapter(adapter);
    }


@Override
public void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);
    
	// Must be set before onResume calls onGameEvent, which reads the achievement data from gameState.
	gameState = sfApplication.gameState;
	setContentView(R.layout.screen_achievements);
    
	// Setup a recyclerview
	recyclerView = (RecyclerView)findViewById(R.id.achs_recycler_view);
	recyclerView.setHasFixedSize(true);
    
	// 2 columns on Tablets else 1
	if (getString(R.string.chosen_res_qualifier).equals("xlarge"))
	    columnCount = 2;
    
	GridLayoutManager gridLayoutManager = new GridLayoutManager(this, columnCount, GridLayoutManager.VERTICAL, false);
	recyclerView.setLayoutManager(gridLayoutManager);
    }


@Override
protected void onDestroy()
    {
	super.onDestroy();
	// The list belongs to the shared gameState, so clearing it here empties it for every other
	// reader as well.
	gameState.achievementList.clear();
    }


@Override
public void onResume()
    {
	super.onResume();
    
	onGameEvent("init");
    }

}
