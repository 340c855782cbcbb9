package unnamed;

import android.view.View;

import com.ralletro.shakesfidgetclassic.weaponshopView;

/**
 * Hides the witch's splash text of the shop when it is tapped.
 */
public final class SplashTextClickListener implements View.OnClickListener
{
   private weaponshopView shop;

   public SplashTextClickListener(weaponshopView w) { shop = w; }

   @Override
   public final void onClick( View view )
   {
      shop.hideSplashText();
   }
}
