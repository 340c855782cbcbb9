/*
 * Renders the daily login reward calendar from sfApplication.gameState when the static flag set by
 * enableCalendar is on, and otherwise returns the bare layout. onCreateView maps the layout's day
 * cells into dayViews and works out each day's state from actionCount and hasFreeAction. It
 * rewrites rewards the player cannot use yet to type 1 with value 1 in the shared calendarEvents.
 * It then sets each cell's icon, text, extra door images, completed mark and highlight, and after
 * a full render it clears calenderReward.
 */
package unnamed;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.genericView;
import com.ralletro.shakesfidgetclassic.sfApplication;

public final class DailyLoginFragment
        extends Fragment
{

    /**
     * Day labels 1 to 20, compared with actionCount to give each cell its state.
     */
    private static final int[] dayNumbers = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9,
            10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20};
    /**
     * dayStates is static, so all instances share it. dayViews belongs to each instance, and each
     * onCreateView overwrites its cells with views from the newest layout.
     */
    private final View[] dayViews = new View[20];
    /**
     * Static, so enableCalendar and disableCalendar affect every later onCreateView of any
     * instance.
     */
    private static boolean showCalendar = false;
    private static int[] dayStates = new int[20];

    public static DailyLoginFragment newInstance() {
        return new DailyLoginFragment();
    }

    public static void enableCalendar() {
        showCalendar = true;
    }

    public static void disableCalendar() {
        showCalendar = false;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @TargetApi(11)
    public final View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_calendar, container,
                false);
        android.view.ViewGroup daysView;

        if (showCalendar) {
            // Child 0 of the root is skipped. Each later child is a row whose cells are flattened
            // row by row, so with rows of five the fourth cell of the second row lands at 1 * 5 +
            // 3 = 8. The formula uses each row's own child count, so indices line up only when all
            // rows have the same length.
            for(int i = 1; i < ((ViewGroup) rootView).getChildCount(); i++) {
            	daysView = (ViewGroup)((ViewGroup) rootView).getChildAt(i);
            	for(int j = 0; j < daysView.getChildCount(); j++) {
            		dayViews[(i - 1) * daysView.getChildCount() + j] = daysView.getChildAt(j);
            	}
            }

            ((TextView) rootView.findViewById(R.id.label_headline)).setText(genericView.getStringTrimmed("daily login bonus"));
            // Stops at whichever is shorter, dayViews or calendarEvents.
            for(int i = 0; i < dayViews.length && i < sfApplication.gameState.calendarEvents.length; i++) {
            	// State 0 is a future day, 2 a past day or today while a free action remains, 3
            	// today otherwise, and 1 tomorrow while a free action remains. With actionCount 5
            	// and a free action, days 1 to 5 are 2, day 6 is 1 and the rest are 0. Without a
            	// free action, day 5 becomes 3 and day 6 stays 0.
            	dayStates[i] = 0;
            	if (dayNumbers[i] < sfApplication.gameState.actionCount) {
            		dayStates[i] = 2;
            	} else if(dayNumbers[i] == sfApplication.gameState.actionCount) {
            		dayStates[i] = sfApplication.gameState.hasFreeAction() ? 2 : 3;
            	} else if(dayNumbers[i] == sfApplication.gameState.actionCount + 1 && sfApplication.gameState.hasFreeAction()) {
            		dayStates[i] = 1;
            	}
                TextView dayDescription;
                ImageView dayIcon;
                View completedIcon;
                TextView dayNumber;
                boolean amUlzda = false;

                // Rewards whose check on the game state fails are rewritten in place to type "1"
                // and value "1" before drawing, so the icon switch below uses the replacement and
                // the change stays in gameState. Types 16 to 20 fall through into the empty case
                // 32.
                switch (Integer.parseInt(sfApplication.gameState.calendarEvents[i][0]))
                {
                case 4:
                case 5:
                    if ( !sfApplication.gameState.isMidTier() ) {
                        sfApplication.gameState.calendarEvents[i][0] = "1";
                        sfApplication.gameState.calendarEvents[i][1] = "1";
                    }
                    break;
                case 6:
                    if (!sfApplication.gameState.hasUnderworld()) {
                        sfApplication.gameState.calendarEvents[i][0] = "1";
                        sfApplication.gameState.calendarEvents[i][1] = "1";
                    }
                    break;
                case 7:
                    if (!sfApplication.gameState.hasHighLevel()) {
                        sfApplication.gameState.calendarEvents[i][0] = "1";
                        sfApplication.gameState.calendarEvents[i][1] = "1";
                    }
                    break;
                case 8:
                    if (!sfApplication.gameState.isIdleGameUnlocked()) {
                        sfApplication.gameState.calendarEvents[i][0] = "1";
                        sfApplication.gameState.calendarEvents[i][1] = "1";
                    }
                    break;
                case 16: case 17: case 18: case 19: case 20:
                	if (!sfApplication.gameState.isLevelEligible()){
                		sfApplication.gameState.calendarEvents[i][0] = "1";
                		sfApplication.gameState.calendarEvents[i][1] = "1";
                	}
                case 32:
                    break;
                }
                // Children are read before any door image is inserted at index 0 or 1, which would
                // shift these positions. Because dayViews is refilled from a freshly inflated
                // layout on each call, inserted images do not pile up.
                dayDescription = (TextView)((ViewGroup) dayViews[i]).getChildAt(2);
                dayIcon = (ImageView)((ViewGroup) dayViews[i]).getChildAt(0);
                completedIcon = ((ViewGroup) dayViews[i]).getChildAt(3);
                dayNumber = (TextView)((ViewGroup) dayViews[i]).getChildAt(1);

                int type = Integer.parseInt(sfApplication.gameState.calendarEvents[i][0]);
                int value = Integer.parseInt(sfApplication.gameState.calendarEvents[i][1]);
                // Types 1 to 8 use fixed drawables and allow door images. Types 11 to 15 show
                // attribute_1 to attribute_5, so type 13 gives attribute_3. Types 16 to 20 load an
                // item image labelled 31 to 35 plus a count, and 22 and 24 to 28 load item images
                // from group 12. 21 and 23 set their own icon and text, and unlisted types keep
                // the layout's icon and text.
                switch(type) {
                case 1:
                    dayIcon.setImageResource(R.drawable.reward_gold);
                    amUlzda = true;
                    break;
                case 2:
                    dayIcon.setImageResource(R.drawable.symbol_pilz);
                    amUlzda = true;
                    break;
                case 3:
                    dayIcon.setImageResource(R.drawable.reward_xp);
                    amUlzda = true;
                    break;
                case 4:
                    dayIcon.setImageResource(R.drawable.symbol_wood);
                    amUlzda = true;
                    break;
                case 5:
                    dayIcon.setImageResource(R.drawable.symbol_stone);
                    amUlzda = true;
                    break;
                case 6:
                    dayIcon.setImageResource(R.drawable.symbol_souls);
                    amUlzda = true;
                    break;
                case 7:
                    dayIcon.setImageResource(R.drawable.symbol_arcane);
                    amUlzda = true;
                    break;
                case 8:
                    dayIcon.setImageResource(R.drawable.symbol_rune);
                    amUlzda = true;
                    break;
                    
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                    dayIcon.setImageResource(R.drawable.sf_icon_plus);
                    dayDescription.setText(genericView.getStringTrimmed("attribute_" + (type - 11 + 1)));
                    break;
                
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                    ImageLoadTask task = new ImageLoadTask();
                    task.setImageView(dayIcon);
                    task.execute(GameState.itemImagePath(GameState.buildLabel(16, 31 + (type - 16), 0, "")));
                    dayDescription.setText(value + "x");
                    break;
                case 21:
                    dayIcon.setImageResource(R.drawable.sf_icon_plus);
                    dayDescription.setText(genericView.getStringTrimmed("levelup"));
                    break;
                case 22:
                    ImageLoadTask taskFaction = new ImageLoadTask();
                    taskFaction.setImageView(dayIcon);
                    taskFaction.execute(GameState.itemImagePath(GameState.buildLabel(12, 16, 0, "")));
                    break;
                case 23:
                    dayIcon.setImageResource(R.drawable.symbol_hourglass);
                    dayDescription.setText(value + "x");
                    break;
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                    final ImageLoadTask taskDungeonKey = new ImageLoadTask();
                    taskDungeonKey.setImageView(dayIcon);
                    taskDungeonKey.execute(GameState.itemImagePath(GameState.buildLabel(12, 11 + (type - 24), 0, "")));
                case 29:
                case 30:
                case 31:
                case 32:
                    break;
                }

                // Value 2 adds one copy of the icon at index 0, and value 3 adds a second copy at
                // index 1, each padded by 10 dp (unit 1 is density-independent pixels) on opposite
                // sides. Any exception here is caught and ignored, so the cell still gets its
                // state styling below.
                if (amUlzda && (value == 2 || value == 3)) {
                    try {
                        ImageView leftDoor = (ImageView) getActivity()
                                .getLayoutInflater().inflate(R.layout.snippet_calenderdoorimage, (ViewGroup) dayViews[i], false);
                        leftDoor.setImageDrawable(dayIcon.getDrawable());
                        int padding = (int) TypedValue.applyDimension(1, 10, sfApplication.resources.getDisplayMetrics());
                        leftDoor.setPadding(0, padding * 2, padding, padding);
                        ((ViewGroup) dayViews[i]).addView(leftDoor, 0);
                        if (value == 3) {
                            ImageView rightDoor = (ImageView) getActivity()
                            .getLayoutInflater().inflate(R.layout.snippet_calenderdoorimage, (ViewGroup) dayViews[i], false);
                            rightDoor.setImageDrawable(dayIcon.getDrawable());
                            rightDoor.setPadding(padding, padding * 2, 0, padding);
                            ((ViewGroup) dayViews[i]).addView(rightDoor, 1);
                        }
                    } catch(Exception e) {}
                }


                // The completed mark shows for states 2 and 3, the days already reached.
                completedIcon.setVisibility((dayStates[i] == 3 || dayStates[i] == 2) ? View.VISIBLE : View.GONE);
                dayNumber.setText("" + dayNumbers[i]);
                // States 1 and 3 are highlighted with background level 2 and a gold number at 1.5
                // times the main headline size. State 2 is dimmed to level 0 in dark gray, and
                // state 0 uses level 1 in dark gold.
                switch(dayStates[i]) {
                case 1: case 3:
                	(dayViews[i]).getBackground().setLevel(2);
                	dayNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(sfApplication.resources.getDimension(R.dimen.font_size_mainheadline) * 1.5));
                	dayNumber.setTextColor(sfApplication.resources.getColor(R.color.highlightgold));
                	break;
                case 2:
                	(dayViews[i]).getBackground().setLevel(0);
                	dayNumber.setTextColor(Color.DKGRAY);
                	break;
                default:
                	(dayViews[i]).getBackground().setLevel(1);
                	dayNumber.setTextColor(sfApplication.resources.getColor(R.color.darkgold));
                	break;
                }
            }

            // Reset only after a full calendar render; when the calendar is disabled,
            // calenderReward is left as it was.
            sfApplication.gameState.calenderReward = (new String[] { "", "" });
        }

        return rootView;
    }
}
