package com.ralletro.shakesfidgetclassic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * Check box that uses the app's custom font when sfApplication.isCustomFont() is true. The layout
 * editor preview keeps the default typeface.
 */
public class CCheckBox
    extends CheckBox
{

public CCheckBox(Context context)
    {
	this(context, null);
    }


public CCheckBox(Context context, AttributeSet attrs)
    {
	super(context, attrs);

	// Here we change the font to our choice
	if (!isInEditMode())
	    if (sfApplication.isCustomFont())
		setTypeface(sfApplication.currentTypeface);

    }


public CCheckBox(Context context, AttributeSet attrs, int defStyle)
    {
	super(context, attrs, defStyle);

	// Here we change the font to our choice
	if (!isInEditMode())
	    if (sfApplication.isCustomFont())
		setTypeface(sfApplication.currentTypeface);
    }


}
