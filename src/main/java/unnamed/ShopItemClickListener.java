/*
 * Handles taps on shop items: it resets the shop backgrounds, then shows the description for the
 * tapped item from its stored slot and index tags plus a fixed 2.
 */
package unnamed;

import android.view.View;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.weaponshopView;

public final class ShopItemClickListener implements View.OnClickListener
{
   private weaponshopView shop;
   private ShopItemClickListener(weaponshopView w) { shop = w; }

   public ShopItemClickListener(weaponshopView w, byte marker) { this(w); }

@Override
   public final void onClick( View view )
   {
      shop.switchBGs( null );

      // ShopItemsFragment sets both tags; a view that lacks them fails when the value is unboxed.
      int targetSlot = (Integer) view.getTag( R.id.item_valid_target_slot );
      int shopIndex  = (Integer) view.getTag( R.id.item_index );

      shop.showItemDescriptions( targetSlot, 2, shopIndex );
   }
}
