/*
 * Shows one dungeon's details: heading, story text, enemy name and image, background and a fight
 * button. The signed index argument selects a regular dungeon, or a shadow one when negative.
 * onCreate decodes that index, and onCreateView branches on the decoded index and the shadow flag
 * to pick string templates from genericView and fill their placeholders from the dungeon's map in
 * gameState. Images load asynchronously through ImageLoadTask or PortraitLoader. The host activity
 * must implement DungeonActionListener, which is stored in onAttach, because onCreateView hands it
 * the fight button and countdown and onPause reports a state change.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.genericView;
import com.ralletro.shakesfidgetclassic.sfApplication;

import java.util.Calendar;
import java.util.HashMap;

public final class DungeonDetailFragment extends Fragment {
    /**
     * Decoded non-negative index into either the regular or the shadow dungeon list.
     */
    private int dungeonIndex;
    /**
     * Keeps the signed index as passed in, so the fight button can carry the shadow flag back to
     * its handler.
     */
    private int rawIndex;
    private boolean isShadow;
    private DungeonActionListener callback;

    public static DungeonDetailFragment newInstance(int index) {
        DungeonDetailFragment fragment = new DungeonDetailFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    public DungeonDetailFragment()
    {
        this.isShadow = false;
    }

    private void dispatchAction(String viewType, View target)
    {
       this.callback.onViewStateChanged(viewType, target);
    }

    public final void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The cast throws ClassCastException if the activity does not implement
        // DungeonActionListener.
        this.callback = ((DungeonActionListener)activity);
    }
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.dungeonIndex = getArguments().getInt("index");
        this.rawIndex = this.dungeonIndex;
        // negative indices denote shadow dungeons
        if (this.dungeonIndex < 0)
        {
            // Example: -1 gives shadow dungeon 0 and -14 gives shadow dungeon 13; zero and
            // positive values stay regular.
            this.isShadow = true;
            this.dungeonIndex = (Math.abs(this.dungeonIndex) - 1);
        }
    }

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view;
        // Only regular index 13 has its own layout, which also holds the dungeonBg view used for
        // its background.
        if ((this.dungeonIndex == 13) && (!this.isShadow))
        {
            view = inflater.inflate(R.layout.fragment_dungeondetail_tower, container, false);
        }
        else
        {
            view = inflater.inflate(R.layout.fragment_dungeondetail, container, false);
        }

        ((Button)view.findViewById(R.id.button_fight)).setText(genericView.getTxt(13));

        HashMap<String, String> dungeon;
        if (this.isShadow)
        {
            dungeon = (HashMap)sfApplication.gameState.shadowDungeons.get(this.dungeonIndex);
        }
        else
        {
            dungeon =  (HashMap)sfApplication.gameState.dungeons.get(this.dungeonIndex);
        }

        boolean dungeonDisabled = false;
        // For regular index 14 the button is hidden when the stored last fight day is non-zero and
        // equals today's day of year (Calendar field 6). On any other day, or when the stored day
        // is 0, the button stays visible.
        if ((this.dungeonIndex == 14) && (!this.isShadow))
        {
            boolean fightsLeft = true;
            boolean fought = Calendar.getInstance().get(6) == sfApplication.gameState.bonusMap2.get("LastDevilFightDungeonDay").longValue();
            if ((sfApplication.gameState.bonusMap2.get("LastDevilFightDungeonDay").longValue() == 0L) || (!fought)) {
                fightsLeft = false;
            }
            if (fightsLeft) {
                dungeonDisabled = true;
            } else{
                dungeonDisabled = false;
            }
        }

        String[] item = { "", "" };
        int enemyLevel = 0;
        String enemyLevelText;
        int enemyNo = 0;
        try
        {
            // A non-numeric level leaves enemyLevel at 0 and the text at "00"; otherwise the level
            // is zero-padded to two digits, so 7 becomes "07".
            enemyLevel = Integer.parseInt(dungeon.get("dungeon_level"));
            enemyLevelText = String.format("%02d", new Object[] { Integer.valueOf(enemyLevel) });
        }
        catch (NumberFormatException e)
        {
            enemyLevelText = "00";
        }

        if ((this.dungeonIndex == 13) && (!this.isShadow))
        {
            // Tower enemies are numbered from the level, so level 5 gives monster 404. The name
            // string is split at its first "|", and both parts go into the body separated by a
            // blank line.
            enemyNo = enemyLevel + 400 - 1;
            String head = genericView.getStringTrimmed("dungeon enemy title tower").replace("%1$s", "" + enemyLevel);
            ((TextView)view.findViewById(R.id.detailhead)).setText(head);

            item = genericView.getStringTrimmed("monster name " + enemyNo).split("\\|", 2);
            String temp = genericView.getStringTrimmed("dungeon enemy text tower").replace("%2$s", item[0] + "\n\n" + item[1]);
            ((TextView)view.findViewById(R.id.detailbody)).setText(temp);
        }
        else if (this.dungeonIndex == 14)
        {
            if (!this.isShadow)
            {
                // Heading placeholders come from the bonusMap2 values akt and ebene. The body
                // takes the name of monster 550 + level and the enemy life percent, and the
                // template's "%%" is collapsed to a single "%".
                String head = genericView.getStringTrimmed("dungeon enemy title portal single").replace("%2$s", sfApplication.gameState.bonusMap2.get("akt").toString()).replace("%3$s", sfApplication.gameState.bonusMap2.get("ebene").toString());
                ((TextView)view.findViewById(R.id.detailhead)).setText(head);
                enemyNo = 550 + enemyLevel;
                String temp = genericView.getStringTrimmed("dungeon enemy text portal single").replace("%1$s", genericView.getStringTrimmed("monster name " + enemyNo)).replace("%3$s", sfApplication.gameState.bonusMap2.get("DevilEnemyLifePercent").toString()).replace("%%", "%");
                ((TextView)view.findViewById(R.id.detailbody)).setText(temp);
            }
            else
            {
                String head = genericView.getStringTrimmed("dungeon enemy title twister").replace("%1$s", "" + enemyLevel).replace("%6$s", genericView.getStringTrimmed("dungeon 15 title"));
                ((TextView)view.findViewById(R.id.detailhead)).setText(head);
                String temp = genericView.getString("dungeon 15 text", true);
                ((TextView)view.findViewById(R.id.detailbody)).setText(temp);

                // dungeon_enemy must parse as an integer here; unlike the level, it has no
                // fallback.
                temp = GameState.monsterName(Integer.parseInt(dungeon.get("dungeon_enemy")));
                ((TextView)view.findViewById(R.id.detailimagetext)).setText(temp);
            }
        }
        else if (((this.dungeonIndex == 15) && (!this.isShadow)) || ((this.dungeonIndex == 13) && (this.isShadow)) || ((this.dungeonIndex == 15) && (this.isShadow)) || ((this.dungeonIndex == 16) && (!this.isShadow)) || ((this.dungeonIndex == 16) && (this.isShadow)) || ((this.dungeonIndex == 17) && (!this.isShadow)) || (this.dungeonIndex == 18) || (this.dungeonIndex == 19))
        {
            // Maps the dungeon to the number used in its string keys: shadow 15 and regular 16 use
            // 16, shadow 16 and regular 17 use 17, index 18 uses 19, index 19 uses 20, and regular
            // 15 and shadow 13 use 14.
            int dunganl;
            if (((this.dungeonIndex == 15) && (this.isShadow)) || ((this.dungeonIndex == 16) && (!this.isShadow)))
            {
                dunganl = 16;
            }
            else
            {
                if (((this.dungeonIndex == 16) && (this.isShadow)) || ((this.dungeonIndex == 17) && (!this.isShadow)))
                {
                    dunganl = 17;
                }
                else
                {
                    if (this.dungeonIndex == 18)
                    {
                        dunganl = 19;
                    }
                    else
                    {
                        if (this.dungeonIndex == 19)
                        {
                            dunganl = 20;
                        }
                        else
                        {
                            dunganl = 14;
                        }
                    }
                }
            }
            // Number 19 uses the regular title template and the others use the one keyed "14";
            // %6$s receives the dungeon title and %1$s the level.
            String head = (dunganl == 19 ? genericView.getStringTrimmed("dungeon enemy title regular") : genericView.getStringTrimmed("dungeon enemy title 14")).replace("%6$s", genericView.getStringTrimmed("dungeon " + dunganl + " title")).replace("%1$s", "" + enemyLevel);
            ((TextView)view.findViewById(R.id.detailhead)).setText(head);
            String temp;
            if (((this.dungeonIndex == 15) && (!this.isShadow)) || ((this.dungeonIndex == 13) && (this.isShadow)))
            {
                // Names come from monster 599 + level, so level 2 gives 601, keeping only the part
                // before the first "|".
                item = genericView.getStringTrimmed("monster name " + (599 + enemyLevel)).split("\\|", 2);
                temp = (item.length < 1) ? "" : item[0];
                ((TextView)view.findViewById(R.id.detailimagetext)).setText(temp);
            }
            else
            {
                // Appends the enemy level in parentheses, such as " (12)", only when the map has
                // dungeon_enemy_level.
                temp = (dungeon.containsKey("dungeon_enemy_level")) ? " (" + dungeon.get("dungeon_enemy_level") + ")" : "";
                ((TextView)view.findViewById(R.id.detailimagetext)).setText(GameState.monsterName(Integer.parseInt(dungeon.get("dungeon_enemy"))) + temp);
            }
            temp = (!this.isShadow) ? genericView.getStringTrimmed("dungeon enemy text regular") : genericView.getString("dungeon enemy text shadow", true);
            // The level text key pads the level to two digits, for example "dungeon 16 level 03
            // text".
            temp = temp.replace("%5$s", genericView.getStringTrimmed("dungeon " + dunganl + " level " + String.format("%02d", new Object[] { Integer.valueOf(enemyLevel) }) + " text"));
            ((TextView)view.findViewById(R.id.detailbody)).setText(temp);
        }
        else
        {
            // Index 12 uses the title template keyed "14". The dungeon title key uses the index
            // plus one, padded to two digits, so index 4 reads "dungeon 05 title", and any "|" in
            // it is shown as a space.
            String front = (this.dungeonIndex != 12) ? "dungeon enemy title regular" : "dungeon enemy title 14";
            front = genericView.getStringTrimmed(front).replace("%1$s", "" + enemyLevel);
            front = front.replace("%6$s", genericView.getStringTrimmed("dungeon " + String.format("%02d", new Object[] { Integer.valueOf(this.dungeonIndex + 1) }) + " title").replace("|", " "));
            ((TextView)view.findViewById(R.id.detailhead)).setText(front);
            // Enemy name keys are padded to three digits, so enemy 7 reads "monster name 007"; a
            // non-numeric enemy falls back to "monster name 000".
            try
            {
                ((TextView)view.findViewById(R.id.detailimagetext)).setText(genericView.getStringTrimmed("monster name " + String.format("%03d", new Object[] { Integer.valueOf(Integer.parseInt(dungeon.get("dungeon_enemy"))) })));
            }
            catch (NumberFormatException e)
            {
                ((TextView)view.findViewById(R.id.detailimagetext)).setText(genericView.getStringTrimmed("monster name 000"));
            }
            String body;
            // Shadow index 17 shows its dungeon's own text instead of a level-specific one.
            if ((this.dungeonIndex == 17) && (this.isShadow))
            {
                body = genericView.getString("dungeon " + String.format("%02d", new Object[] { Integer.valueOf(this.dungeonIndex + 1) }) + " text", true);
            }
            else
            {
                body = !this.isShadow ? genericView.getStringTrimmed("dungeon enemy text regular") : genericView.getString("dungeon enemy text shadow", true);
                body = body.replace("%5$s", genericView.getStringTrimmed("dungeon " + String.format("%02d", new Object[] { Integer.valueOf(this.dungeonIndex + 1) }) + " level " + enemyLevelText + " text"));
            }
            ((TextView)view.findViewById(R.id.detailbody)).setText(body);
        }

        // The tower draws its background into its own dungeonBg view; every other dungeon draws
        // into the activity's mainContainer.
        ImageLoadTask backgroundTask = new ImageLoadTask();
        if ((this.dungeonIndex == 13) && (!this.isShadow))
        {
            backgroundTask.setBackgroundTarget(view.findViewById(R.id.dungeonBg));
            backgroundTask.execute(new String[] { "locations/location_tower.jpg" });
        }
        else if ((this.dungeonIndex == 14) && (!this.isShadow))
        {
            backgroundTask.setBackgroundTarget(getActivity().findViewById(R.id.mainContainer));
            // Portal images are numbered 5 + akt, so akt 2 loads location_portal_7.jpg.
            backgroundTask.execute(new String[] { "locations/location_portal_" + (5L + sfApplication.gameState.bonusMap2.get("akt").longValue()) + ".jpg" });
        }
        else if (((this.dungeonIndex == 15) && (!this.isShadow)) || ((this.dungeonIndex == 13) && (this.isShadow)))
        {
            backgroundTask.setBackgroundTarget(getActivity().findViewById(R.id.mainContainer));
            // Gives location64 for regular 15 and location62 for shadow 13. The fallback below
            // uses 51 + index, so index 4 loads location55.jpg.
            backgroundTask.execute(new String[] { "locations/location" + (51 + this.dungeonIndex - 2) + ".jpg" });
        }
        else if (((this.dungeonIndex == 15) && (this.isShadow)) || ((this.dungeonIndex == 16) && (!this.isShadow)))
        {
            backgroundTask.setBackgroundTarget(getActivity().findViewById(R.id.mainContainer));
            backgroundTask.execute(new String[] { "locations/location66.jpg" });
        }
        else if (((this.dungeonIndex == 16) && (this.isShadow)) || ((this.dungeonIndex == 17) && (!this.isShadow)))
        {
            backgroundTask.setBackgroundTarget(getActivity().findViewById(R.id.mainContainer));
            backgroundTask.execute(new String[] { "locations/location67.jpg" });
        }
        else
        {
            backgroundTask.setBackgroundTarget(getActivity().findViewById(R.id.mainContainer));
            backgroundTask.execute(new String[] { "locations/location" + (51 + this.dungeonIndex) + ".jpg" });
        }

        // Picks the enemy image number; it stays 0 when a parse fails.
        int index = 0;
        if ((this.dungeonIndex == 14) && (!this.isShadow))
        {
            index = enemyLevel + 550;
        }
        else if ((this.dungeonIndex == 13) && (!this.isShadow))
        {
            // The tower image follows towerLevel rather than the parsed dungeon level, so
            // towerLevel 5 gives 404.
            index = sfApplication.gameState.towerLevel + 399 + 1;
        }
        else if (((this.dungeonIndex == 15) && (!this.isShadow)) || ((this.dungeonIndex == 13) && (this.isShadow)))
        {
            try
            {
                // Regular 15 and shadow 13 use dungeon_level + 599, so level 2 gives 601, matching
                // the name picked above.
                index = Integer.parseInt(dungeon.get("dungeon_level")) + 600 - 1;
            }
            catch (NumberFormatException e)
            {
            }
        }
        else
        {
            try
            {
                index = Integer.parseInt(dungeon.get("dungeon_enemy"));
            }
            catch (NumberFormatException e)
            {
            }
        }

        // negative enemy numbers show the player's own portrait
        if (index < 0)
        {
            // The portrait drawable is resolved by name from categoryCodes 1, 2 and 0, then
            // PortraitLoader runs on the image view with arguments 0 and 0.
            ImageView detailImage = (ImageView)view.findViewById(R.id.detailimage);
            detailImage.setBackgroundResource(getResources().getIdentifier("com.ralletro.shakesfidgetclassic:drawable/" + sfApplication.buildUnitImageName(sfApplication.gameState.categoryCodes[1], sfApplication.gameState.categoryCodes[2], sfApplication.gameState.categoryCodes[0]), null, null));
            PortraitLoader changer = new PortraitLoader();
            changer.load(detailImage);
            changer.execute(new Integer[] { Integer.valueOf(0), Integer.valueOf(0) });
        }
        else
        {
            ImageLoadTask imageTask = new ImageLoadTask();
            imageTask.setImageView((ImageView)view.findViewById(R.id.detailimage));
            imageTask.execute(new String[] { GameState.monsterImagePath(index) });
        }

        Button head = (Button)view.findViewById(R.id.button_fight);
        // Tagged with the signed index so the click handler can tell a shadow dungeon from a
        // regular one.
        head.setTag(R.id.item_index, Integer.valueOf(this.rawIndex));
        // The listener gets the button only after its tag is set; the countdown is passed only
        // when the dungeon timer is running.
        dispatchAction("button", head);
        // The portal never costs a mushroom. Other dungeons cost one while dungeonTimerEnd is
        // still in the future, and then the countdown and mushroom icon are shown.
        if ((this.dungeonIndex == 14) && (!this.isShadow))
        {
            genericView.fightCostsMushroom = false;
            if (dungeonDisabled)
                head.setVisibility(View.GONE);
        }
        else if (sfApplication.isInFuture(sfApplication.gameState.dungeonTimerEnd))
        {
            genericView.fightCostsMushroom = true;
            TextView countdown = (TextView)view.findViewById(R.id.countdown);
            countdown.setVisibility(View.VISIBLE);
            dispatchAction("countdown", countdown);
            head.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_pilz, 0);
        }
        else
        {
            genericView.fightCostsMushroom = false;
            // Removes the right-hand drawable, leaving the button with text only.
            head.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        return view;
    }

    public final void onPause()
    {
        super.onPause();
        // Tells the host that the detail view is being paused.
        callback.onStateChanged("paused");
    }
}
