/*
 * Shows an album as ViewPager pages, one category at a time, with a row of category image buttons
 * above. onCreate stores the layout inflater statically, builds the pager for category 0 and gives
 * every button the same AlbumPageClickListener. selectCategory updates the button levels and the
 * category text, then rebuilds the pager for the chosen index. The static getters expose the
 * pager, adapter and inflater to other types.
 */
package com.ralletro.shakesfidgetclassic;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.AlbumPageChangeListener;
import unnamed.AlbumPageClickListener;
import unnamed.AlbumPagerAdapter;

public class albumView
    extends genericView
{
/**
 * Because this is static, it holds the inflater of the most recently created albumView.
 */
private static LayoutInflater inflater = null;
private ViewPager pager;
private AlbumPagerAdapter pagerAdapter;
private int categoryIndex = 0;
/**
 * Index 0 is the general label and index i + 1 names category i, as selectCategory and onCreate
 * read it.
 */
private final String[] categoryNames = sfApplication.gameState.adventure.labels;

public static AlbumPagerAdapter getPagerAdapter(albumView al)
    {
	return al.pagerAdapter;
    }


public static void selectCategory(albumView cat, int clicked)
    {
	cat.categoryIndex = clicked;
    
	// Updating the category names and their indicators
	ViewGroup categories = (ViewGroup)cat.findViewById(R.id.categoryNav);
	for (int i = 0; i < categories.getChildCount(); ++i)
	    {
		ImageView btn = (ImageView)categories.getChildAt(i);
                
		// The selected button gets level index + 5 and the others their own index. For example,
		// clicking button 2 of four gives levels 0, 1, 7, 3.
		if (i == clicked)
		    btn.setImageLevel(clicked + 5);
		else
		    btn.setImageLevel(i);
	    }
    
	((TextView)cat.findViewById(R.id.cat_text)).setText(cat.categoryNames[clicked + 1]);
    
	cat.setupPager();
    }


public static ViewPager getPager(albumView al)
    {
	return al.pager;
    }


public static LayoutInflater getInflater()
    {
	return inflater;
    }


private void setupPager()
    {
	// Each call builds a fresh adapter for the current category, and the pager then opens on item
	// 1 rather than item 0.
	pagerAdapter = new AlbumPagerAdapter(categoryIndex);
	pager = (ViewPager)findViewById(R.id.pager);
	pager.setPageMargin(80);
	pager.setAdapter(pagerAdapter);
	pager.setOnPageChangeListener(new AlbumPageChangeListener(this));
    
	// Start on the second page
	pager.setCurrentItem(1);
    
	System.gc();
    }


@Override
public void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.screen_album);
	initLabels();
    
	inflater = getLayoutInflater();
    
	setupPager();
    
	// Adding the category names to the navigation text
	((TextView)findViewById(R.id.allg_text)).setText(categoryNames[0]);
	((TextView)findViewById(R.id.cat_text)).setText(categoryNames[1]);
    
	// Setting up the category navigation
	AlbumPageClickListener categoryClickListener = new AlbumPageClickListener(this, (byte) 0);
	ViewGroup categories = (ViewGroup)findViewById(R.id.categoryNav);
	for (int i = 0; i < categories.getChildCount(); ++i)
	    {
		ImageView btn = (ImageView)categories.getChildAt(i);
         
		if (i == categoryIndex)
		    btn.setImageLevel(categoryIndex + 5);
		else
		    btn.setImageLevel(i);

		btn.setClickable(true);
		btn.setOnClickListener(categoryClickListener);
	    }
    }


@Override
public boolean onPrepareOptionsMenu(Menu menu)
    {
	menu.findItem(R.id.reload).setVisible(false).setEnabled(false);
	return super.onPrepareOptionsMenu(menu);
    }

}
