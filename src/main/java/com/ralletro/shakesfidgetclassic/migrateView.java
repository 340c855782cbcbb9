/*
 * Only shows genericView's deprecation message in textMigrate, styled through buildSpannedText
 * with a package name string passed as its last argument.
 */
package com.ralletro.shakesfidgetclassic;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

public class migrateView extends FragmentActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_migrate);

	    TextView t = (TextView) findViewById(R.id.textMigrate);
	    CharSequence textString = genericView.getDeprecationMessage();
	    t.setText(textString);
        
	    genericView.buildSpannedText(t, null,  "com.example.successorapp");
        
	}
}
