/*
 * Builds the shop items view. It labels the reroll button, then fills six image slots from game
 * state rows 15 to 20, tags each one for ShopItemClickListener and fades highlighted ones. Every
 * image load is recorded in a static list so that onPause can cancel loads that are still running.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralletro.shakesfidgetclassic.CButton;
import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.genericView;
import com.ralletro.shakesfidgetclassic.sfApplication;
import com.ralletro.shakesfidgetclassic.weaponshopView;

import java.util.ArrayList;

public final class ShopItemsFragment extends Fragment
{
   /**
    * Static, so all instances share it and one pause cancels tasks started by any of them.
    */
   private static ArrayList runningTasks = new ArrayList();

   public static ShopItemsFragment newInstance()
   {
      return new ShopItemsFragment();
   }

@Override
   public final View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
   {
      View view = inflater.inflate( R.layout.fragment_shop_items, container, false );
      String shoptext = genericView.getStringTrimmed( "shop reroll button" );
      // A missing or wrongly typed label view is only logged, and the rest of the view is still
      // built.
      try
      {
         ((CButton)view.findViewById( R.id.label_newwarez )).setText( shoptext );
         genericView.buildSpannedText( ((TextView)view.findViewById( R.id.label_newwarez )) );
      }
      catch ( Exception ex ) { Log.i( "SF", "Could not access view: " + ex.getMessage() ); }

      ViewGroup items = (ViewGroup)view.findViewById( R.id.items );
      ShopItemClickListener buyItemListener = weaponshopView.getInventoryListener();
      // Slot i shows state row i + 15, so slot 0 is row 15 and slot 5 is row 20.
      for ( int i = 0; i < 6; i++ )
      {
         ImageView item = (ImageView) items.getChildAt( i );

         ImageLoadTask loadTask = new ImageLoadTask();
         runningTasks.add( loadTask );
         loadTask.setImageView( item );
         if ( !sfApplication.gameState.heroStatValues[i + 15][0].equals( "0" ) )
            loadTask.setGems( true, sfApplication.gameState.heroStatValues[i + 15][0] );
         loadTask.execute( sfApplication.gameState.heroSkills[i + 15] );
         item.setTag( R.id.item_index, i + 15 );
         item.setTag( R.id.item_locked, false );
         // The slot tag is boxed here and unboxed by ShopItemClickListener, which also reads
         // item_index.
         item.setTag( R.id.item_valid_target_slot, Integer.valueOf( sfApplication.gameState.heroStats[i + 15][3] ) );
         item.setOnClickListener( buyItemListener );
         String itemKey = GameState.buildDescription( sfApplication.gameState.heroStats[i + 15] );
         boolean isSpecial = GameState.isSpecialItem( sfApplication.gameState.heroStats[i + 15] );
         // && binds tighter than ||, so special items always fade. Other items need a non-empty
         // key, the bonus, enough gold, an adventure and no ownership of that key.
         if ( isSpecial || !itemKey.equals( "" ) && sfApplication.gameState.hasBonus && sfApplication.gameState.hasMinimumGold() && sfApplication.gameState.adventure != null && !sfApplication.gameState.adventure.isOwned( itemKey ) )
            item.startAnimation( sfApplication.fadeAnim );
      }
      return view;
   }
   
@Override
   public final void onPause(){
     super.onPause();
     for ( ImageLoadTask runningTask : (ArrayList<ImageLoadTask>) runningTasks )
        runningTask.cancel( true );
     // A new list replaces the old one, so the cancelled tasks are dropped rather than kept.
     runningTasks = new ArrayList();
   }
   
}
