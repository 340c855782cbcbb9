/*
 * Weapon shop screen reused with the zauberladen layout, relabelled after the swap, with shopType
 * set to 1.
 */
package com.ralletro.shakesfidgetclassic;

import android.os.Bundle;

public class magicshopView extends weaponshopView
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_zauberladen);
		this.initLabels();
		shopType = 1;
	}
}
