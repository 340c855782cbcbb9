/*
 * Builds the witch panel. It sets the labels, shows a pending potion once, loads up to ten scroll
 * images from the event handler and fills a status area. The status shows cooking text when the
 * handler is active, cooking text with optional fruit ingredients when its code is "-1", and
 * ingredient and donation text otherwise. Scroll and potion image loads go into a static list that
 * onPause cancels.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.genericView;
import com.ralletro.shakesfidgetclassic.sfApplication;
import com.ralletro.shakesfidgetclassic.weaponshopView;

import java.util.ArrayList;
import java.util.Arrays;

public final class WitchFragment extends Fragment
{

   /**
    * Static, so all instances share it and a pause cancels tasks started by any of them.
    */
   private static ArrayList runningTasks = new ArrayList<>();

   public static WitchFragment newInstance()
   {
      return new WitchFragment();
   }

@Override
   public final View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
   {
      View view = inflater.inflate( R.layout.fragment_hexe, container, false );
      
      ((TextView)view.findViewById( R.id.label_hexe_zutat )).setText( genericView.getTxt(9909) );
      ((TextView)view.findViewById( R.id.label_hexe_gespendet )).setText( genericView.getTxt(9910) );
      ImageView resultPotion = (ImageView)view.findViewById( R.id.resultPotion );
      // pendingPotion is cleared below, so the potion appears only on the first view built after
      // it was set.
      if ( !weaponshopView.pendingPotion.equals( "" ) )
      {
         resultPotion.setVisibility( View.VISIBLE );
         resultPotion.startAnimation( genericView.app.flashAnim );
         int potionID = 0;
         // Codes "0" to "4" map to potion ids 14, 12, 13, 15 and 11; any other non-empty code
         // keeps id 0.
         if     ( weaponshopView.pendingPotion.equals( "0" ) ) { potionID = 14; }
         else if( weaponshopView.pendingPotion.equals( "1" ) ) { potionID = 12; }
         else if( weaponshopView.pendingPotion.equals( "2" ) ) { potionID = 13; }
         else if( weaponshopView.pendingPotion.equals( "3" ) ) { potionID = 15; }
         else if( weaponshopView.pendingPotion.equals( "4" ) ) { potionID = 11; }

         // The label is built from 12, the potion id, 0 and "1", then turned into an image path.
         String potionPath = GameState.itemImagePath( GameState.buildLabel( 12, potionID, 0, "1" ) );
         ImageLoadTask loadTask = new ImageLoadTask();
         runningTasks.add( loadTask );
         loadTask.setImageView( resultPotion );
         loadTask.execute( potionPath );

         weaponshopView.pendingPotion = "";
      }
      else resultPotion.setVisibility( View.GONE );
      //Lade evtl zutatenbilder
      ViewGroup schriftrollenContainer  = (ViewGroup)view.findViewById( R.id.schriftrollen_container  );
      ViewGroup schriftrollenContainer2 = (ViewGroup)view.findViewById( R.id.schriftrollen_container2 );
      ShopItemSelectListener scrollListener = weaponshopView.getHexeListener();

      // Refreshed first, because the loop below reads entryCount and the per-scroll values.
      sfApplication.gameState.eventHandler.loadEntries();
      // The loop ends at entryCount, or at the break once i reaches 10.
      for ( int i = 0; i < sfApplication.gameState.eventHandler.entryCount; i++ )
      {
         ImageView schriftrolle;
         // Entries 0 to 4 fill the first container and entries 5 to 9 the second at child i - 5,
         // so entry 7 goes to child 2.
         if ( i <= 4 )
            schriftrolle = (ImageView) schriftrollenContainer.getChildAt( i );
         else if ( i <= 9 )
            schriftrolle = (ImageView) schriftrollenContainer2.getChildAt( i - 5 );
         else break;

         ImageLoadTask loadTask = new ImageLoadTask();
         runningTasks.add( loadTask );
         loadTask.setImageView( schriftrolle );
         // ShopItemSelectListener reads this index back when the scroll is tapped.
         schriftrolle.setTag( R.id.item_index, i );
         loadTask.execute( sfApplication.gameState.eventHandler.getEntryText( i ) );
         schriftrolle.setAlpha( sfApplication.gameState.eventHandler.getColorAlpha( i ) );
         schriftrolle.setOnClickListener( scrollListener );
      }

      if ( !sfApplication.gameState.eventHandler.isActive() )
      {
         // A code of "-1" switches the panel to the cooking status instead of the
         // ingredient and donation labels.
         if ( sfApplication.gameState.eventHandler.code.equals( "-1" ) )
         {
            ((ViewGroup)view.findViewById( R.id.hexen_status_kocht )).setVisibility( View.VISIBLE );
            // Text 9914 has each '#' replaced by a newline and takes the handler's text as its
            // format argument.
            String s = genericView.getTxt(9914);
            ((TextView)view.findViewById(R.id.hexe_kocht)).setText(sfApplication.formatSafe(s.replace("#", "\n"), new Object[] {sfApplication.gameState.eventHandler.text}));
            ((ViewGroup)view.findViewById(R.id.hexen_status)).setVisibility(View.GONE);
            // Fruits are shown only when the level check passes and every duration is positive.
            boolean addIngredients = sfApplication.gameState.isLevelEligible() && sfApplication.gameState.eventHandler.allDurationsPositive();
            if ( addIngredients )
            {
               ViewGroup fruitsContainer = (ViewGroup)view.findViewById( R.id.fruitsContainer );
               for ( int i = 0; i < 5; i++ )
               {
                  ViewGroup fruit = (ViewGroup) fruitsContainer.getChildAt( i );
                  // Missing children are skipped, so a container with fewer than five children
                  // still works.
                  if ( fruit != null )
                  {
                     fruit.setVisibility( View.VISIBLE );
                     // The position in elementNames, not i, indexes fruitCounts, the click tag and
                     // the image name.
                     int index = Arrays.asList( GameState.elementNames ).indexOf( GameState.elementOrder[i] );
                     // The count is parsed from a string; a non-numeric value throws
                     // NumberFormatException.
                     int count = Integer.parseInt( sfApplication.gameState.fruitCounts[index] );

                     fruit.setTag( R.id.item_index, index );
                     // Ten or more makes the fruit clickable and fully opaque; fewer leaves it
                     // dimmed to alpha 76 of 255.
                     if ( count >= 10 ) fruit.setClickable( true );
                     else               fruit.setClickable( false );

                     // This load is not added to runningTasks, so onPause does not cancel it.
                     ImageLoadTask loadTask = new ImageLoadTask();
                     loadTask.setImageView( (ImageView) fruit.getChildAt( 0 ) );
                     // The image number is index + 31, so index 0 loads itm16-31-1.png.
                     loadTask.execute( "res/gfx/itm/16-1/itm16-" + ( index + 31 ) + "-1.png" );

                     ((ImageView)fruit.getChildAt( 0 )).setAlpha( count >= 10 ? 255 : 76);
                     // A count of 0 or 1 shows no number.
                     if ( count > 1 ) ((TextView)fruit.getChildAt( 1 )).setText( "" + count );
                     else             ((TextView)fruit.getChildAt( 1 )).setText( "" );
                  }
               }
            }
         }
         else
         {
            ((TextView)view.findViewById( R.id.hexe_zutat )).setText( sfApplication.gameState.eventHandler.text );
            ((TextView)view.findViewById( R.id.hexe_gespendet )).setText( sfApplication.formatSafe( genericView.getTxt( 9911 ), new Object[] {sfApplication.grouped.format(sfApplication.gameState.eventHandler.getPercent()), sfApplication.gameState.eventHandler.code} ) );
         }
      }
      else
      {
         ((ViewGroup)view.findViewById( R.id.hexen_status_kocht )).setVisibility( View.VISIBLE );
         ((TextView)view.findViewById( R.id.hexe_kocht )).setText( genericView.getTxt( 9912).replace("#", "\n") );
         ((ViewGroup)view.findViewById( R.id.hexen_status )).setVisibility( View.GONE );
      }
      return view;
   }
   
@Override
   public final void onPause(){
      super.onPause();
      for ( ImageLoadTask runningTask : (ArrayList<ImageLoadTask>) runningTasks )
         runningTask.cancel( true );
      // A new list replaces the old one instead of clearing it.
      runningTasks = new ArrayList<>();
   }
}
