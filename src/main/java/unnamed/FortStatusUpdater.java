package unnamed;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.fortView;
import com.ralletro.shakesfidgetclassic.genericView;
import com.ralletro.shakesfidgetclassic.sfApplication;

/**
 * Refreshes a fort screen every three seconds: unit training bars, the three resource counters,
 * the gem and building timers and the reroll button text. A finished counter or timer clears its
 * views through fortView so it drops out of later passes. The task posts itself again while the
 * fort's handler exists and any tracked text view or running unit bar remains.
 */
public final class FortStatusUpdater implements Runnable
{
 	private fortView fort;

   	public FortStatusUpdater(fortView _fort)
   	{
   		fort = _fort;
    }
	@Override
	public void run()
	{
	      // Stays true unless at least one unit bar is still in progress, and feeds the repost
	      // check at the end.
	      boolean noProgressBar = true;

	      if (fort.isFortress)
	      {
	    	int unit = 0;

	    	// Three unit queue slots, each with its own start and finish time.
	    	for (unit=0; unit < 3; unit++)
	    	{
	          	if (fortView.getUnitProgressBars(fort)[unit] != null)
	          	{
					// The fraction from fractionBetween is scaled to percent; 0.3 gives 30, and
					// the bar then shows 70.
					int unitPercent = Math.round(sfApplication
						.fractionBetween(fort.intValues.get(fort.keyPrefix + "unitsQueueStarttime")[unit],
							fort.intValues.get(fort.keyPrefix + "unitsQueueFinishtime")[unit]) * 100);
		              	
          			if (unitPercent >= 0 && unitPercent <= 100)
          			{
          				fortView.getUnitProgressBars(fort)[unit].setProgress(100 - unitPercent);
          				noProgressBar = false;
          			}
          			else if (unitPercent > 100)
          			{
	    		        	// Past 100 percent the unit is done: the bar is removed and the fort
	    		        	// reloads.
	    		        	fortView.getUnitProgressBars(fort)[unit].setVisibility(View.GONE);
							fortView.getUnitProgressBars(fort)[unit] = null;

	    			        fort.reload();
	    		    }
          			else
      				{
          				// A negative percent removes the bar without a reload.
          				fortView.getUnitProgressBars(fort)[unit].setVisibility(View.GONE);
						fortView.getUnitProgressBars(fort)[unit] = null;
      				}
	          	}
	       	}
	      }

	      if (fortView.getWoodText(fort) != null)
	      {
	    	// Outside a fortress this counter shows gold, against the gold capacity.
	    	int space = (fort.isFortress) ? fortView.getWoodInStore(fort)
				: fort.getGoldCapacity();
	      	int val = (fort.isFortress) ? (int)fortView
				.getAmount("wood", 0) : (int)fortView
	      			.getAmount("gold", 1);

	      	// Gold is divided by 100 for display, so 12345 shows as 123, while the progress bar
	      	// below still gets the raw value.
	      	fortView.getWoodText(fort).setText(
	      		sfApplication.grouped.format(val / (fort.isFortress ? 1 : 100))
	    		+ "/" + sfApplication.grouped.format(space / (fort.isFortress ? 1 : 100)));

	      	if (fortView.getWoodProgress(fort) != null)
	      	{
	      		fortView.getWoodProgress(fort).setProgress(val);
	      	}

	  		// Once the store is full, the text is cleared and its animated view, kept at index 3,
	  		// stops and leaves the list.
	  		if (val >= space)
	  		{
	  			fortView.clearWoodText(fort, null);
	  			((View)fortView.getAnimatedViews(fort).get(3)).clearAnimation();
	  			fortView.getAnimatedViews(fort).remove(3);
	  		}
       	}

	    if (fortView.getStoneText(fort) != null)
        {
	      	// Outside a fortress this counter shows souls instead of stone.
	      	int space = (fort.isFortress) ? fortView.getStoneInStore(fort)
				: fortView.getSoulsInStore(fort);
	    	int val = (fort.isFortress) ? (int)fortView
				.getAmount("stone", 1)
					: (int)fortView.getAmount("souls", 0);

	      	fortView.getStoneText(fort).setText(
		      	sfApplication.grouped.format(val) +
	    		"/" + sfApplication.grouped.format(space));

	      	if (fortView.getStoneProgress(fort) != null)
	      	{
	      		fortView.getStoneProgress(fort).setProgress(val);
	      	}
        	
	    	// Index 4 of the animated views belongs to this counter.
	    	if (val >= space)
	    	{
	    		fortView.clearStoneText(fort, null);
	    		((View)fortView.getAnimatedViews(fort).get(4)).clearAnimation();
	    		fortView.getAnimatedViews(fort).remove(4);
	    	}
  		  }

  		  if (fortView.getExpText(fort) != null)
  		  {
		      	// Outside a fortress this counter shows hourglasses, and its animated view is at
		      	// index 9 rather than 6.
		      	int space = (fort.isFortress) ? fortView.getExpInStore(fort)
					: fortView.getGlassesInStore(fort);
		    	int val = (fort.isFortress) ? (int)fortView
					.getAmount("exp", 2)
						: (int)fortView.getAmount("hourglasses", 2, true);

		      	fortView.getExpText(fort).setText(
			      	sfApplication.grouped.format(val) +
		    		"/" + sfApplication.grouped.format(space));

		      	if (fortView.getExpProgress(fort) != null)
		      	{
		      		fortView.getExpProgress(fort).setProgress(val);
		      	}

		    	if (val >= space)
		    	{
		    		fortView.clearExpText(fort, null);
		    		((View)fortView.getAnimatedViews(fort).get(fort.isFortress ? 6 : 9)).clearAnimation();
		    		fortView.getAnimatedViews(fort).remove(fort.isFortress ? 6 : 9);
		    	}
	  		  }

	    	  if (fort.isFortress && fortView.getGemText(fort) != null)
	          {
	    		// compute progress
	      		long start = fort.intValues.get(fort.keyPrefix + "gemstonestarttime")[0];
	      		long finish = fort.intValues.get(fort.keyPrefix + "gemstonefinishtime")[0];

	      		// Start and finish are in seconds; finish minus start is the full duration.
	      		int buildDuration = (int)(finish - start);
        	
        	    // set progress element now
        	    int timeLeft = buildDuration - (int)((finish * 1000) + fort.gameData.timeOffset -
	      			System.currentTimeMillis()) / 1000;

                if (buildDuration > 0)
                {
	                // For start 1000, finish 1600 and 200 seconds left, timeLeft is 600 minus 200,
	                // so 400, and the text shows 200 seconds.
	                fortView.getGemProgress(fort).setProgress(timeLeft);

					// set time element now
				    fortView.getGemText(fort).setText(
				    		DateUtils.formatElapsedTime(
								buildDuration - timeLeft));
                }

	      	  	// Runs when the remaining time reaches zero or less, and also whenever the
	      	  	// duration is zero or negative.
	      	  	if (timeLeft >= buildDuration)
	      		{
		      		if ((View)fortView.getAnimatedViews(fort).get(4) != null)
		      		{
		      			((View)fortView.getAnimatedViews(fort).get(4)).setVisibility(View.GONE);
		          		((View)fortView.getAnimatedViews(fort).get(4)).clearAnimation();
		          		fortView.getAnimatedViews(fort).remove(4);
		          	}

		    		if (fortView.getGemProgress(fort) != null && fortView.getGemText(fort) != null)
	          		{
		    			fortView.getGemProgress(fort).setVisibility(View.GONE);
		    			fortView.getGemText(fort).setVisibility(View.GONE);
		    		}

	          		// A gem index of 0 skips the finish action.
	          		if (fort.intValues.get(fort.keyPrefix + "gemstoneindex")[0] != 0)
              		{
                  		fort.handleAction(4, fort.keyPrefix + "gemstonefinished", 0);
              		}
                	
	    			// Clearing the gem views stops this block in later passes and takes it out of
	    			// the repost check.
	    			fortView.clearGemProgress(fort, null);
              		fortView.clearGemText(fort, null);
	            }
             }
        
	    	 if (fortView.getBuildText(fort) != null)
	         {
	     		// compute progress
	       		long start = fort.intValues.get(fort.keyPrefix + "buildstarttime")[0];
	       		long finish = fort.intValues.get(fort.keyPrefix + "buildfinishtime")[0];
	
	       		// Same timing rules as the gem timer, using the build start and finish times.
	       		int buildDuration = (int)(finish - start);
	         	
	     	    // set progress element now
	     	    int timeLeft = buildDuration - (int)((finish * 1000) + fort.gameData.timeOffset -
	     	    	System.currentTimeMillis()) / 1000;
	     	    
	     	    if (buildDuration > 0)
	            {
	     	    	fortView.getBuildProgress(fort).setProgress(timeLeft);

	     			// set time element now
	     		    fortView.getBuildText(fort).setText(
	     		    		DateUtils.formatElapsedTime(
	     						buildDuration - timeLeft));
	            }
	
	       	  	if (timeLeft >= buildDuration)
	       		{
		       		// The building in progress is stored as text and must parse as an int.
		       		int pos = Integer.parseInt(fort.stringValues.get(fort.keyPrefix + "buildinprogress")[0]);

		       		// A position of 0 or less only clears the build views.
		       		if (pos > 0)
		       		{
			       		if ((View)fortView.getAnimatedViews(fort).get(pos) != null)
			       		{
		        		    ((View)fortView.getAnimatedViews(fort).get(pos)).setVisibility(View.GONE);
		             		((View)fortView.getAnimatedViews(fort).get(pos)).clearAnimation();
		             		fortView.getAnimatedViews(fort).remove(pos);
			       		}
			
			         	// Positions 3 and 4, and 6 in a fortress or 9 outside it, are the resource
			         	// counter slots, so their bar and text stay visible.
			         	if (((!fort.isFortress) && (pos != 9)
			         		&& (pos != 3) && (pos != 4))
			         	 || ((fort.isFortress) && (pos != 6)
				         	&& (pos != 3) && (pos != 4)))
				        {
			        		if (fortView.getBuildProgress(fort) != null && fortView.getBuildText(fort) != null)
			           		{
				        		fortView.getBuildProgress(fort).setVisibility(View.GONE);
				        		fortView.getBuildText(fort).setVisibility(View.GONE);
				        	}
				        }

			        	// Hands the finished slot on to startBuildingFor with 0 as the last
			        	// argument.
			        	fortView.startBuildingFor(fort, pos, 0);
		       		}

	        		fortView.clearBuildProgress(fort, null);
	          		fortView.clearBuildText(fort, null);
	           	 }
	         }

	      // The reroll text is only updated while the button text view is visible.
	      if (fort.findViewById(R.id.fort_bld_button_txt).getVisibility() == View.VISIBLE)
	      {
	    	  TextView button = (TextView)fort.findViewById(R.id.fort_bld_button_txt);

    		if (fort.isFortress && sfApplication.isInFuture(
				fort.intValues.get(fort.keyPrefix + "Enemy")[1]))
			{
	    		  // Set update resource text.
	    		  String txt = genericView.getString("fort attack reroll cost label", true);

	    		  // The placeholder %1$s takes the remaining time of the enemy entry, and %2$s
	    		  // takes the cost.
	    		  txt = txt.replace("%1$s", sfApplication.formatRemainingInt(
		    		fort.intValues.get(fort.keyPrefix + "Enemy")[1]));

	              if (fort.gameData.rerollCost == 0)
                  {
	                // A reroll cost of 0 shows one mushroom tag, which buildSpannedText then
	                // renders.
	                txt = txt.replace("%2$s", "1 <mushroom>");
                  }
	              else txt = txt.replace("%2$s", sfApplication.formatGoldPlain(fort.gameData.rerollCost));

	              button.setText(txt);
	              genericView.buildSpannedText(button);
			}
    		else button.setText("");
	      }

	      if (fortView.getHandler(fort) != null
           && (fortView.getWoodText(fort) != null
          || fortView.getExpText(fort) != null
          || fortView.getStoneText(fort) != null
          || fortView.getBuildText(fort) != null
          || fortView.getGemText(fort) != null
          || noProgressBar == false))
          {
				// Posting this same object keeps a single repeating chain; once the handler is
				// gone or no tracked view remains, the updates stop.
				fortView.getHandler(fort).postDelayed(this, 3000L);
          }
     }
};
