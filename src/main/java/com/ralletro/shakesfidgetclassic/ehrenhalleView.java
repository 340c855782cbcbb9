/*
 * Shows ranking lists in seven variants, chosen by listType 0 to 6. Each variant has its own
 * header row, switch-button label and SimpleAdapter column mapping over
 * gameState.hallOfFameEntries. Each server request follows showDialog(0): ServerTask code 140
 * fetches a list, 141 fetches one entry, and 142 follows a stored text input. onGameEvent then
 * rebuilds the static adapter and replaces the list fragment. onCreate reads the action extra and
 * the header labels, onResumeFragments uses action to decide between fetching and drawing at once,
 * and after a direct draw action falls back to "reload". A dropdown picks the list type, and the
 * back key closes it before leaving the screen.
 */
package com.ralletro.shakesfidgetclassic;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import unnamed.HallOfFameListFragment;
import unnamed.ServerTask;

public class ehrenhalleView extends genericView {
	
	/**
	 * Selects the column layout and the type sent with each request; values 0 to 6 are handled,
	 * set from a dropdown tag, a "reload_showGuilds" action or "dungeon_pull".
	 */
	private int listType = 0;
	/**
	 * Sent with each request. It is -4 only after "dungeon_pull" and is reset to 0 by reload for
	 * every type but 0 and by a direct draw.
	 */
	private int offset = 0;
	/**
	 * Starts as "reload" so a resume without an action extra fetches the list first.
	 */
	private String action = "reload";
	/**
	 * Holds the dialog number last passed to requestEntry, readable through getRowId.
	 */
	private int rowId = 0;
	/**
	 * Filled in onCreate from tab-separated headings; both labels stay empty if their heading has
	 * too few parts.
	 */
	private String petsLabel = "";
	private String intLabel = "";
    /**
     * Read by the list fragment through getListAdapter. It is replaced on every onGameEvent.
     */
    private static SimpleAdapter listAdapter;
    
    public static String getAction(ehrenhalleView eView) {
    	return eView.action;
    }
    
    /**
     * selected is parsed as an int, so a non-numeric string throws NumberFormatException before
     * any request. The request carries listType, the dialog number, that value and offset.
     */
    public static void requestEntry(ehrenhalleView eView,int dialog,String selected) {
    	eView.rowId = dialog;
		eView.showDialog(0);
    	new ServerTask(eView).execute(141,eView.listType,dialog,Integer.parseInt(selected),eView.offset);
    }
    
    public static int getRowId(ehrenhalleView eView) {
    	return eView.rowId;
    }
    
    public static SimpleAdapter getListAdapter() {
    	return listAdapter;
    }
    
    public static int getListType(ehrenhalleView eView) {
    	return eView.listType;
    }
    
    @Override
    protected final void initLabels() {
    	((TextView) findViewById(R.id.label_headline)).setText(getTxt(10));
    	((TextView) findViewById(R.id.label_52)).setText(getTxt(52));
    	((TextView) findViewById(R.id.label_53)).setText(getTxt(53));
    	((TextView) findViewById(R.id.label_54)).setText(getTxt(54));
    	((TextView) findViewById(R.id.label_55)).setText(getTxt(55));
    	((TextView) findViewById(R.id.label_56)).setText(getTxt(56));
    	((TextView) findViewById(R.id.label_52_2)).setText(getTxt(52));
    	((TextView) findViewById(R.id.label_54_2)).setText(getTxt(54));
    	((TextView) findViewById(R.id.label_304)).setText(getTxt(304));
    	((TextView) findViewById(R.id.label_305)).setText(getTxt(305));
    	((TextView) findViewById(R.id.label_56_2)).setText(getTxt(56));
    	((TextView) findViewById(R.id.switch_lists)).setText(getTxt(51));
    	((TextView) findViewById(R.id.label_suche)).setText(getTxt(9300));
    }

	@Override
	public final void onGameEvent(String viewId) {
		super.onGameEvent(viewId);
		// The event id is stored so getAction reports the last event handled.
		this.action = viewId;
        ((TextView) findViewById(R.id.label_54)).setText(getTxt(54));
        ((TextView) findViewById(R.id.label_304)).setText(getTxt(304));
        // Player lists 0, 2, 3, 4 and 5 use the player header and listitem_ehrenhalle, while guild
        // lists 1 and 6 use the guild header and listitem_gildenhalle. In every branch the key and
        // id arrays must keep the same length and order.
        if (this.listType == 0) {
        	((TextView) findViewById(R.id.switch_lists)).setText(getTxt(50));
        	findViewById(R.id.head_guilds).setVisibility(View.GONE);
        	findViewById(R.id.head_players).setVisibility(View.VISIBLE);
        	((TextView) findViewById(R.id.label_55)).setText(getTxt(55));
        	ehrenhalleView.listAdapter = new SimpleAdapter(this, sfApplication.gameState.hallOfFameEntries, R.layout.listitem_ehrenhalle,
                new String[] {"rang", "art", "country", "name", "gilde", "lvl", "ehre"},
                new int[] {R.id.rang, R.id.art, R.id.country, R.id.name, R.id.gilde, R.id.lvl, R.id.ehre});
        } else if (this.listType == 1) {
        	((TextView) findViewById(R.id.switch_lists)).setText(getTxt(51));
        	findViewById(R.id.head_guilds).setVisibility(View.VISIBLE);
        	findViewById(R.id.head_players).setVisibility(View.GONE);
        	ehrenhalleView.listAdapter = new SimpleAdapter(this, sfApplication.gameState.hallOfFameEntries, R.layout.listitem_gildenhalle,
                new String[] {"rang", "art", "name", "gilde", "members", "ehre"},
                new int[] {R.id.rang, R.id.art, R.id.name, R.id.gilde, R.id.members, R.id.ehre});
        } else if (this.listType == 2) {
        	((TextView) findViewById(R.id.switch_lists)).setText(getStringTrimmed("lists_tab_hall_of_fame_fort"));
        	findViewById(R.id.head_guilds).setVisibility(View.GONE);
        	findViewById(R.id.head_players).setVisibility(View.VISIBLE);
        	((TextView) findViewById(R.id.label_55)).setText(getTxt(55));
        	ehrenhalleView.listAdapter = new SimpleAdapter(this, sfApplication.gameState.hallOfFameEntries, R.layout.listitem_ehrenhalle,
                new String[] {"rang", "art", "name", "gilde", "lvl", "ehre"},
                new int[] {R.id.rang, R.id.art, R.id.name, R.id.gilde, R.id.lvl, R.id.ehre});
        } else if (this.listType == 3) {
        	((TextView) findViewById(R.id.switch_lists)).setText(getStringTrimmed("lists_tab_hall_of_fame_pets"));
        	findViewById(R.id.head_guilds).setVisibility(View.GONE);
        	findViewById(R.id.head_players).setVisibility(View.VISIBLE);
        	((TextView) findViewById(R.id.label_55)).setText(petsLabel);
        	ehrenhalleView.listAdapter = new SimpleAdapter(this, sfApplication.gameState.hallOfFameEntries, R.layout.listitem_ehrenhalle,
                new String[] {"rang", "art", "name", "gilde", "lvl", "ehre"},
                new int[] {R.id.rang, R.id.art, R.id.name, R.id.gilde, R.id.lvl, R.id.ehre});
        } else if (this.listType == 4) {
        	((TextView) findViewById(R.id.switch_lists)).setText(getStringTrimmed("lists_tab_hall_of_fame_underworld"));
        	findViewById(R.id.head_guilds).setVisibility(View.GONE);
        	findViewById(R.id.head_players).setVisibility(View.VISIBLE);
        	((TextView) findViewById(R.id.label_55)).setText(getTxt(55));
        	// Type 4 binds no art column, and only types 0 and 5 bind country.
        	ehrenhalleView.listAdapter = new SimpleAdapter(this, sfApplication.gameState.hallOfFameEntries, R.layout.listitem_ehrenhalle,
                new String[] {"rang", "name", "gilde", "lvl", "ehre"},
                new int[] {R.id.rang, R.id.name, R.id.gilde, R.id.lvl, R.id.ehre});
        } else if (this.listType == 5) {
        	((TextView) findViewById(R.id.switch_lists)).setText(getStringTrimmed("lists tab hall of fame int players"));
        	findViewById(R.id.head_guilds).setVisibility(View.GONE);
        	findViewById(R.id.head_players).setVisibility(View.VISIBLE);
        	((TextView) findViewById(R.id.label_55)).setText(getTxt(55));
        	((TextView) findViewById(R.id.label_54)).setText(intLabel);
        	ehrenhalleView.listAdapter = new SimpleAdapter(this, sfApplication.gameState.hallOfFameEntries, R.layout.listitem_ehrenhalle,
                new String[] {"rang", "art", "country", "name", "gilde", "lvl", "ehre"},
                new int[] {R.id.rang, R.id.art, R.id.country, R.id.name, R.id.gilde, R.id.lvl, R.id.ehre});
        } else if (this.listType == 6) {
        	((TextView) findViewById(R.id.switch_lists)).setText(getStringTrimmed("lists tab hall of fame int guilds"));
        	findViewById(R.id.head_guilds).setVisibility(View.VISIBLE);
        	findViewById(R.id.head_players).setVisibility(View.GONE);
        	((TextView) findViewById(R.id.label_304)).setText(intLabel);
        	ehrenhalleView.listAdapter = new SimpleAdapter(this, sfApplication.gameState.hallOfFameEntries, R.layout.listitem_gildenhalle,
                new String[] {"rang", "art", "name", "gilde", "members", "ehre"},
                new int[] {R.id.rang, R.id.art, R.id.name, R.id.gilde, R.id.members, R.id.ehre});
        }
        // A listType outside 0 to 6 keeps the previous adapter; the fragment is replaced on every
        // event all the same.
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.tabliste_container, HallOfFameListFragment.newInstance());
        ft.commitAllowingStateLoss();
	}
	
	@Override
	public final void submitInput(String text) {
		// Empty text sends nothing; otherwise the text is stored in sfApplication.hallOfFameSearch
		// before the code 142 request with the current type and offset.
		if (!text.equals("")) {
			this.showDialog(0);
			sfApplication.hallOfFameSearch = text;
	    	new ServerTask(this).execute(142,this.listType,this.offset);
		}
	}
	
	@Override
	public void onBackPressed() {
		View viewDropdown = findViewById(R.id.ehrenhalle_switch_dropdown);
		// The back key first hides an open dropdown and leaves the screen only when the dropdown
		// is already hidden or absent.
		if (viewDropdown != null && viewDropdown.getVisibility() == View.VISIBLE) {
			viewDropdown.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}
	
	public void showSearch(View view) {
		this.showDialog(99);
	}
	
	public void switch_lists(View view) {
		// The tag must be a numeric String such as "3"; it becomes listType before the code 140
		// request, so the request carries the new type.
		this.listType = Integer.parseInt((String) view.getTag());
		this.showDialog(0);
		new ServerTask(this).execute(140,this.listType,this.offset);
		findViewById(R.id.ehrenhalle_switch_dropdown).setVisibility(View.GONE);
	}
	
	public void switch_listsDropdown(View view) {
		ViewGroup viewDropdown = (ViewGroup) findViewById(R.id.ehrenhalle_switch_dropdown);
		ViewGroup viewList = (ViewGroup) viewDropdown.getChildAt(0);
		// Each child's position is compared with listType, so child i must stand for list type i;
		// the current type gets the pressed background.
		for (int i = 0; i < viewList.getChildCount(); i++) {
			if (i != this.listType) {
				viewList.getChildAt(i).setBackgroundResource(R.drawable.button_styled);
			} else {
				viewList.getChildAt(i).setBackgroundResource(R.drawable.interface_basicbutton_down);
			}
		}
		viewDropdown.setVisibility(View.VISIBLE);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView (R.layout.screen_ehrenhalle);
        initLabels();
        // The pets label is the fourth <tab>-separated part, so "a<tab>b<tab>c<tab>d" gives "d";
        // the int label is taken the same way as the third part.
        String[] level_title = getString("lists heading hall of fame pets",false,true).split("<tab>");
		if (level_title.length >= 4) this.petsLabel = level_title[3];
		String[] level_title2 = getString("lists heading hall of fame int players",false,true).split("<tab>");
		if (level_title2.length >= 3) this.intLabel = level_title2[2];
        
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getString("action") != null) {
        	this.action = extras.getString("action");
        }
        // A "reload_showGuilds" action starts on guild list type 1; since it begins with "reload",
        // onResumeFragments fetches it.
        if (this.action.equals("reload_showGuilds")) this.listType = 1;
    }
	
	@Override
    public void onResumeFragments() {
		super.onResumeFragments();
		// "dungeon_pull" is checked first and forces player list 0 with offset -4; any other
		// action starting with "reload" just fetches the current type.
		if (this.action.equals("dungeon_pull")) {
	    	this.listType = 0;
	    	this.offset = -4;
			this.reload();
		} else if (this.action.startsWith("reload")) {
			this.reload();
		} else {
			// Any other action draws the current data at offset 0 and then becomes "reload", so
			// the next resume fetches fresh data.
			this.offset = 0;
			this.onGameEvent(this.action);
			this.action = "reload";
		}
    }
	
	@Override
	public void reload() {
		this.showDialog(0);
		// Type 0 keeps its offset, which is how the -4 from "dungeon_pull" reaches the request.
		if (this.listType != 0) this.offset = 0;
		new ServerTask(this).execute(140,this.listType,this.offset);
	}

}
