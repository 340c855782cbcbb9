/*
 * Handles taps on witch scrolls: it hides the splash text, builds a row from the event handler for
 * the tapped entry's index, and shows it through showItemDesc with fixed extra arguments.
 */
package unnamed;

import android.view.View;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.sfApplication;
import com.ralletro.shakesfidgetclassic.weaponshopView;

public final class ShopItemSelectListener implements View.OnClickListener
{
   private weaponshopView shop;
   private ShopItemSelectListener(weaponshopView w) { shop = w; }

   public ShopItemSelectListener(weaponshopView w, byte marker) { this(w); }

@Override
   public final void onClick( View view )
   {
      shop.hideSplashText();

      // The item_index tag is the entry position set by WitchFragment; it is read again for
      // buildRow.
      int invIndex = (Integer) view.getTag( R.id.item_index );

      shop.showItemDesc(sfApplication.gameState.eventHandler.buildRow( (Integer) view.getTag( R.id.item_index ) ), new int[]{8, -1}, false, invIndex, false, -1);
   }
}
