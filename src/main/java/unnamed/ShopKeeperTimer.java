/*
 * Drives the shop keeper's idle animation over one minute. While the animation view's tag equals
 * "tag", onTick starts a variant-specific AnimationDrawable once and stores it through
 * setBlinkAnim. onFinish swaps in a resting background chosen by variant and tag, then clears the
 * stored animation.
 */
package unnamed;

import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.weaponshopView;

public final class ShopKeeperTimer extends CountDownTimer
{
   private weaponshopView shop;
   /**
    * Set once the animation starts so later ticks skip it; onFinish resets it so a restarted timer
    * can animate again.
    */
   private boolean animating;
   private int variant;
   
   public ShopKeeperTimer(weaponshopView w, int var)
   {
      // Sixty seconds in one-second steps gives about sixty onTick calls.
      super( 60000, 1000 );
      animating = false;
      variant = 1;
      shop = w;
      animating = false;
      // Replaces the default of 1. onTick reacts only to 1 or 2, while onFinish treats any value
      // other than 1 like 2.
      variant = var;
   }

@Override
   public void onFinish()
   {
      if ( variant == 1 )
      {
         // The view's tag must not be null, since equals is called on it.
         if ( weaponshopView.getShopAnimView( shop ).getTag().equals( "tag" ) )
            weaponshopView.getShopAnimView( shop ).setBackgroundResource( R.drawable.bg_zaubershop_haendler_gelangweilt );
         else weaponshopView.getShopAnimView( shop ).setBackgroundResource( R.drawable.bg_zaubershop_haendler_nacht );
      }
      else if ( weaponshopView.getShopAnimView( shop ).getTag().equals( "tag" ) )
         weaponshopView.getShopAnimView( shop ).setBackgroundResource( R.drawable.bg_shop_haendler_gelangweilt );
      else weaponshopView.getShopAnimView( shop ).setBackgroundResource( R.drawable.bg_shop_haendler_nacht );
      weaponshopView.setBlinkAnim( shop, null );
      animating = false;
   }

@Override
   public void onTick( long millisUntilFinished )
   {
      if ( weaponshopView.getShopAnimView( shop ).getTag().equals( "tag" ) )
      {
         // Variant 2 starts once when 30 seconds remain, variant 1 when 56 remain. The flag
         // keeps later ticks from restarting it.
         if ( variant == 2 && millisUntilFinished <= 30000L && !animating )
         {
            weaponshopView.getShopAnimView( shop ).setBackgroundResource( R.drawable.bg_shop_haendler_spiel );
            // The cast requires the newly set background to be an AnimationDrawable.
            weaponshopView.setBlinkAnim( shop, (android.graphics.drawable.AnimationDrawable)( weaponshopView.getShopAnimView( shop ).getBackground() ) );
            weaponshopView.getBlinkAnim( shop).start();
            animating = true;
         }
         else if ( variant == 1 && millisUntilFinished <= 56000L && !animating )
         {
            weaponshopView.getShopAnimView( shop ).setBackgroundResource( R.drawable.bg_zaubershop_haendler_blinzeln );
            weaponshopView.setBlinkAnim( shop, (android.graphics.drawable.AnimationDrawable)( weaponshopView.getShopAnimView( shop ).getBackground() ) );
            weaponshopView.getBlinkAnim( shop ).start();
            animating = true;
         }
      }
   }
}
