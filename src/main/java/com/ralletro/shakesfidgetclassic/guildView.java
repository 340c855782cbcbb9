/*
 * Runs the guild screen, showing either the player's own guild or another guild according to the
 * intent's "action" extra, and sends guild requests through ServerTask. Each request is an integer
 * code, and its inputs are placed in static fields of sfApplication or gameState before execute is
 * called. setupScreen picks the layout and removes pages that don't apply. onResumeFragments then
 * chooses the data set and crest and passes the current state to onGameEvent, which fills the
 * flipper's containers with fragments. Static fields (guildData, cr, guildViewRef, memberAdapter)
 * and static accessors let helper tasks, listeners and fragments read this screen's state. The
 * crest editor changes cr in place and sends it by storing it in sfApplication.crestGenerator.
 */
package com.ralletro.shakesfidgetclassic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.CrestRenderTask;
import unnamed.ImageLoadTask;
import unnamed.ServerTask;
import unnamed.GuildChatRefreshTask;
import unnamed.GuildSelectClickListener;
import unnamed.CloseDialog100CancelListener;
import unnamed.CloseDialog102CancelListener;
import unnamed.ConfirmDialog102ClickListener;
import unnamed.CloseDialog103CancelListener;
import unnamed.DismissDialog103ClickListener;
import unnamed.RetryDialog103ClickListener;
import unnamed.RemoveDaemonPortalViewTask;
import unnamed.RemovePetDungeonViewTask;
import unnamed.RemoveBuildingDonateViewsTask;
import unnamed.DismissGuildInfoClickListener;
import unnamed.DismissAndRefreshGuildClickListener;
import unnamed.DismissGuildJoinClickListener;
import unnamed.DismissAndOpenGuildClickListener;
import unnamed.DismissGuildLeaveClickListener;
import unnamed.GuildCreateFragment;
import unnamed.GuildBuildingFragment;
import unnamed.GuildChatFragment;
import unnamed.GuildDemonsFragment;
import unnamed.GuildDescFragment;
import unnamed.GuildListFragment;
import unnamed.GuildPetDungeonFragment;
import unnamed.GuildWarsFragment;
import unnamed.PetCountdownTimer;
import unnamed.GameState;
import unnamed.CrestGenerator;

/**
 * An activity whose static members are shared by every instance. guildViewRef points at the
 * resumed one, so static entry points act only while a screen is in the foreground.
 */
public class guildView extends genericView
{
    /**
     * Runs on the activity's looper. It schedules chatRefreshTask for chat polling, and onPause
     * and the menu toggle remove those callbacks.
     */
    private final Handler guildHandler = new Handler();

    /**
     * The crest being shown or edited, held statically so the static showCrestEditor can reach it.
     * Assignment copies only the reference, so when it comes from GameState.currentGuild,
     * nextCrestItem's writes to cr.parts change that same object.
     */
    private static CrestGenerator cr;
    /**
     * sfApplication.altGameState while another guild is shown, otherwise sfApplication.gameState.
     * It is chosen in onResumeFragments and stays null until then, and onGameEvent finishes the
     * activity when it is still null.
     */
    private static GameState      guildData;
    private static sfApplication  app;
    /**
     * Rebuilt on each onGameEvent call that runs while guildData.busy is true, and handed out
     * through getMemberAdapter.
     */
    private static SimpleAdapter  memberAdapter;
    /**
     * Created once and reused: later chat events call update() on it instead of replacing the
     * fragment.
     */
    private GuildChatFragment     guildChatFragment;
    /**
     * Set in onResumeFragments and cleared in onPause, so showCrestEditor does nothing while no
     * guild screen is resumed.
     */
    private static guildView      guildViewRef;
    /**
     * Taken from the tapped view's item_index tag. upgradeBuilding sends it minus one, so a value
     * of 0 or -1 sends nothing.
     */
    private int                   selectedBuildingIndex  = -1;

    private ViewFlipper           guildFlipper;
    /**
     * The member row last chosen from the list. Its "name", "role_int", "skill_gold" and
     * "skill_xp" values drive dialogs 100 and 103 and handleOptionSelected.
     */
    private HashMap               selectedGuildMapRef;
    /**
     * Weak, so the dialog from showCustomDialog can be dismissed in onPause without this field
     * keeping it in memory.
     */
    private WeakReference         dialogWeakRef;
    private PetCountdownTimer     petCountdownTimer;
    /**
     * Starts as "init", and an "action" extra overrides it. It selects the layout in setupScreen
     * and is passed to onGameEvent on each resume.
     */
    private String                screenState            = "init";
    private boolean               isViewingOtherGuild    = false;
    private String                selectedRole           = "";

    /**
     * Holds the view id of the flipper's displayed child, not its position. It is refreshed after
     * every flip and on resume.
     */
    private int                   currentFlipperIndex    = 0;
    /**
     * Cleared with each new layout, so the swatches are tinted once per screen.
     */
    private boolean               crestPaletteInitialized = false;
    /**
     * The colour slot, 1 to 3, chosen in selectCrestColorControl. While it is still -1,
     * selectCrestColor changes no colour and only reloads tile 3.
     */
    private int                   selectedCrestSlot      = -1;

    /**
     * Posted with a delay on guildHandler when chat polling is on.
     */
    private final Runnable chatRefreshTask = new GuildChatRefreshTask(this);

    /**
     * Intentionally empty: the guild screen refreshes through onGameEvent, not through reload.
     */
    @Override
    public void reload()
    {
    }

    /**
     * Shows dialog 0, as most requests here do, then sends request 605.
     */
    @Override
    public final void performAction()
    {
        showDialog(0);
        new ServerTask(this).execute(new Integer[] { Integer.valueOf(605) });
    }

    public void sendChatMsg(View view)
    {
        // The input is trimmed, so text made only of spaces counts as empty and is ignored.
        String msg = ((EditText)findViewById(R.id.guildchat_input)).getText().toString().trim();
        if (msg.equals("")) return;

        ((EditText)findViewById(R.id.guildchat_input)).setText("");
        // The first matching prefix wins and is removed once. For example, "/w Bob hi" becomes
        // "Bob hi".
        boolean isWhisper = false;

        if (msg.startsWith("@"))
        {
            isWhisper = true;
            msg = msg.replaceFirst("@", "");
        }
        else if (msg.startsWith("/w "))
        {
            isWhisper = true;
            msg = msg.replaceFirst("/w ", "");
        }
        else if (msg.startsWith("/whisper "))
        {
            isWhisper = true;
            msg = msg.replaceFirst("/whisper ", "");
        }
        else if (msg.startsWith(getTxt(8813) + " "))
        {
            isWhisper = true;
            msg = msg.replaceFirst(getTxt(8813) + " ", "");
        }

        if (isWhisper)
        {
            // A whisper needs a target and at least one word. "Bob hi" splits into 2 parts and is
            // sent, while "Bob" alone has 1 part and is dropped without a message.
            if (msg.split(" ").length >= 2)
            {
                // The request reads its text from this static field, so it must be set before
                // execute.
                sfApplication.chatMessage = msg;
                new ServerTask(this).execute(new Integer[] { Integer.valueOf(703) });
            }
        }
        else if (msg.startsWith("/level"))
        {
            ((TextView)findViewById(R.id.guildchat)).append("\n" + "Average level of guild members: " + sfApplication.gameState.averageLevel);
        }
        else
        {
            // Any text without a whisper prefix or "/level" goes to the guild chat as request 701.
            sfApplication.chatMessage = msg;
            new ServerTask(this).execute(new Integer[] { Integer.valueOf(701) });
        }
    }

    /**
     * Static so that showSuggestedCrest can open the editor. Every view is reached through
     * guildViewRef, and the check below turns a call made while paused into a no-op.
     */
    private static void showCrestEditor(boolean applyAllowed)
    {
        if (guildViewRef != null)
        {
            guildViewRef.findViewById(R.id.page_crestContainer).setVisibility(View.VISIBLE);
            ((TextView)guildViewRef.findViewById(R.id.crest_guildname)).setText(guildData.labels[0]);
            // The render task draws cr into crestContainer. "onePiece" gives a single read-only
            // crest for another guild, and "configurable" gives the editable version.
            CrestRenderTask renderTask = new CrestRenderTask();
            renderTask.spec = cr;
            renderTask.setTargetView((ViewGroup)guildViewRef.findViewById(R.id.crestContainer));
            if (guildViewRef.isViewingOtherGuild)
            {
                renderTask.execute(new String[] { "onePiece" });
                guildViewRef.findViewById(R.id.crestControls).setVisibility(View.GONE);
                guildViewRef.findViewById(R.id.crestComponents).setVisibility(View.GONE);
            }
            else
            {
                renderTask.execute(new String[] { "configurable" });
                guildViewRef.findViewById(R.id.crestComponents).setVisibility(View.VISIBLE);
                guildViewRef.findViewById(R.id.crestControls).setVisibility(View.VISIBLE);
                // Refreshes component labels 0 to 6, one for each crest part row.
                int i = 0;
                for (; i < 7; i++) guildViewRef.updateCrestComponent(i);
                ((ImageView)guildViewRef.findViewById(R.id.control_1)).setColorFilter(cr.getArgb(1), PorterDuff.Mode.SRC_ATOP);
                ((ImageView)guildViewRef.findViewById(R.id.control_2)).setColorFilter(cr.getArgb(2), PorterDuff.Mode.SRC_ATOP);
                ((ImageView)guildViewRef.findViewById(R.id.control_3)).setColorFilter(cr.getArgb(3), PorterDuff.Mode.SRC_ATOP);
                // The apply button appears only when called with true and the player's description
                // is "1". Otherwise the suggest button is shown. guildcrestClick passes false and
                // showSuggestedCrest passes true.
                if ((!applyAllowed) || (!sfApplication.gameState.description.equals("1")))
                {
                    guildViewRef.findViewById(R.id.crestSuggestButton).setVisibility(View.VISIBLE);
                    guildViewRef.findViewById(R.id.applyCrestButton).setVisibility(View.GONE);
                }
                else
                {
                    guildViewRef.findViewById(R.id.applyCrestButton).setVisibility(View.VISIBLE);
                    guildViewRef.findViewById(R.id.crestSuggestButton).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Loads crest tile i into child i of crestContainer from cr.getTilePath(i). Tile 3 is tinted
     * with colour slot 2 and tile 7 with slot 3, and other tiles get no colour matrix.
     */
    private void updateCrest(int i)
    {
        ImageLoadTask task = new ImageLoadTask();
        task.setImageView((ImageView)((ViewGroup)findViewById(R.id.crestContainer)).getChildAt(i));
        if (i == 7) task.setColorMatrix(cr.getColorMatrix(3));
        else if (i == 3) task.setColorMatrix(cr.getColorMatrix(2));
        task.execute(new String[] { cr.getTilePath(i) });
    }

    /**
     * Sets row i of crestComponents to "current option / option count". For example, parts[1] = 2
     * with partOptionCounts[1][4] = 5 gives "3" and "5". Rows past the end of parts show option 1,
     * and rows above 6 show a count of 0.
     */
    private void updateCrestComponent(int i)
    {
        TextView view = (TextView)((ViewGroup)findViewById(R.id.crestComponents)).getChildAt(i);
        String label = getTxt(i + 9405);
        String part;
        if (i > cr.parts.length - 1) part = "" + (0 + 1);
        else part = "" + (cr.parts[i] + 1);
        int i3;
        if (i > 6) i3 = 0;
        else i3 = cr.partOptionCounts[i][4];
        view.setText(sfApplication.formatSafe(label, new Object[] { part, i3 + "" }));
    }

    /**
     * The tapped swatch's position in its parent is the palette index. setColorIndex stores it for
     * the chosen slot and returns the colour used to tint that slot's control.
     */
    public void selectCrestColor(View view)
    {
        int index = ((ViewGroup)view.getParent()).indexOfChild(view);
        int index1 = 3;
        switch (selectedCrestSlot)
        {
            case 1:
                ((ImageView)findViewById(R.id.control_1)).setColorFilter(cr.setColorIndex(1, index), PorterDuff.Mode.SRC_ATOP);
                break;
            case 2:
                ((ImageView)findViewById(R.id.control_2)).setColorFilter(cr.setColorIndex(2, index), PorterDuff.Mode.SRC_ATOP);
                break;
            case 3:
                ((ImageView)findViewById(R.id.control_3)).setColorFilter(cr.setColorIndex(3, index), PorterDuff.Mode.SRC_ATOP);
                // Only slot 3 changes tile 7, so only that case moves the refresh off the default
                // tile 3.
                index1 = 7;
                break;
        }

        updateCrest(index1);
        // Hides the palette after each pick, so every colour change starts again from a control.
        findViewById(R.id.crestColors).setVisibility(View.GONE);
    }

    /**
     * Hides both the editor and the palette. The back key calls it too, which is why the view
     * argument may be null.
     */
    public void close_crest(View view)
    {
        findViewById(R.id.page_crestContainer).setVisibility(View.GONE);
        findViewById(R.id.crestColors).setVisibility(View.GONE);
    }

    public void applyCrestClick(View view)
    {
        // Only description "1" can apply. The crest must be stored in crestGenerator before the
        // request starts.
        if (sfApplication.gameState.description.equals("1"))
        {
            showDialog(0);
            sfApplication.crestGenerator = cr;
            new ServerTask(this).execute(new Integer[] { Integer.valueOf(820) });
            // After the request starts, the editor closes and the start-page crest is redrawn from
            // cr.
            findViewById(R.id.page_crestContainer).setVisibility(View.GONE);
            findViewById(R.id.crestColors).setVisibility(View.GONE);
            loadStartCrest();
        }
    }

    /**
     * A player whose description is "1" stays in the editor with the apply button swapped in, and
     * any other player has the editor closed. In both cases cr is stored before request 821 is
     * sent.
     */
    public void crestSuggestClick(View view)
    {
        if (sfApplication.gameState.description.equals("1"))
        {
            findViewById(R.id.applyCrestButton).setVisibility(View.VISIBLE);
            findViewById(R.id.crestSuggestButton).setVisibility(View.GONE);
        }
        else
        {
            findViewById(R.id.page_crestContainer).setVisibility(View.GONE);
        }
        findViewById(R.id.crestColors).setVisibility(View.GONE);
        showDialog(0);
        sfApplication.crestGenerator = cr;
        new ServerTask(this).execute(new Integer[] { Integer.valueOf(821) });
    }

    /**
     * Reopens the editor from the guild's own crest, dropping any suggested crest that cr pointed
     * to, and never allows apply.
     */
    public void guildcrestClick(View view)
    {
        cr = GameState.currentGuild;
        showCrestEditor(false);
    }

    public void createGuild(View view)
    {
        // A blank name does nothing. A name is sent only when expireAt is at least 1000; for
        // example, 999 shows text 526 as a toast instead.
        String name = ((EditText)findViewById(R.id.newGuildname)).getText().toString().trim();
        if (name.equals("")) return;
        if (sfApplication.gameState.expireAt >= 1000L)
        {
            showDialog(0);
            sfApplication.newGuildName = name;
            new ServerTask(this).execute(new Integer[] { Integer.valueOf(614) });
        }
        else
        {
            Toast.makeText(this, getTxt(526), Toast.LENGTH_SHORT).show();
        }
    }

    public void changeGuildDesc(View view)
    {
        // Only description "1" may change the text. It is written into gameState.labels[3] first,
        // because that is where request 601 takes it from.
        if (!sfApplication.gameState.description.equals("1")) return;

        showDialog(0);
        String desc = ((EditText)findViewById(R.id.guilddesc)).getText().toString().trim();
        sfApplication.gameState.labels[3] = desc;
        new ServerTask(this).execute(new Integer[] { Integer.valueOf(601) });
    }

    /**
     * ViewFlipper wraps around, so next from the last page shows the first. The stored value is
     * the new child's view id.
     */
    public void flipperNext(View view)
    {
        guildFlipper.showNext();
        currentFlipperIndex = guildFlipper.getChildAt(guildFlipper.getDisplayedChild()).getId();
    }

    /**
     * Mirrors flipperNext: back from the first page shows the last.
     */
    public void flipperBack(View view)
    {
        guildFlipper.showPrevious();
        currentFlipperIndex = guildFlipper.getChildAt(guildFlipper.getDisplayedChild()).getId();
    }

    public void showHydraPopup(View view)
    {
        Toast.makeText(this, getString("guild pet hydra popup", true, false), Toast.LENGTH_LONG).show();
    }

    /**
     * Ignored while another guild is shown. Stops first when the raid count in labels[4] has
     * reached the cap, 150 from server version 1223 and 50 before. For example, "50" on version
     * 1200 shows the completed toast.
     */
    public void raidbuttonClick(View view)
    {
        if (isViewingOtherGuild) return;

        if (Integer.parseInt(guildData.labels[4]) >= (sfApplication.gameState.serverVersion >= 1223 ? 150 : 50))
        {
            Toast.makeText(this, getStringTrimmed("guild raid label all completed rev 1"), Toast.LENGTH_SHORT).show();
            return;
        }

        if (isGuildEmpty())
        {
            // labels[7] is the raid cost in gold, expireAt the silver. The dialog opens only when
            // the cost does not exceed the silver.
            if (Integer.parseInt(guildData.labels[7]) * 100L > guildData.expireAt)
                Toast.makeText(this, getStringTrimmed("guild attack error need more gold title"), Toast.LENGTH_SHORT).show();
            else
                showDialog(101);
        }
        else
        {
            // Sends 606 only when a dungeon entry exists and its third field is not "ja", so a
            // second tap after "ja" sends nothing.
            if (sfApplication.gameState.dungeonStatus[1] != null && !sfApplication.gameState.dungeonStatus[2].equals("ja"))
            {
                showDialog(0);
                new ServerTask(this).execute(new Integer[] { Integer.valueOf(606) });
            }
        }
    }

    /**
     * When isGuildEmpty holds, the hall-of-fame activity opens with "reload_showGuilds" and this
     * screen finishes. Otherwise an existing attack is sent as 603 unless it is flagged "ja", and
     * having no attack shows text 8434.
     */
    public void attackbuttonClick(View view)
    {
        if (isViewingOtherGuild) return;

        if (isGuildEmpty())
        {
            startActivity(new Intent("com.ralletro.shakesfidgetclassic.EHRENHALLE").putExtra("action", "reload_showGuilds"));
            finish();
        }
        else if (sfApplication.gameState.atkStatus[1] != null)
        {
            if (!sfApplication.gameState.atkStatus[2].equals("ja"))
            {
                showDialog(0);
                new ServerTask(this).execute(new Integer[] { Integer.valueOf(603) });
            }
        }
        else
        {
            Toast.makeText(this, getTxt(8434), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The target is the shown guild's name from guildData.labels[0], staged before request 602.
     */
    public void attackOtherGuild(View view)
    {
        showDialog(0);
        sfApplication.attackTarget = guildData.labels[0];
        new ServerTask(this).execute(new Integer[] { Integer.valueOf(602) });
    }

    /**
     * Same pattern as attacks: nothing happens without a defence entry or when its third field is
     * "ja".
     */
    public void defendbuttonClick(View view)
    {
        if (isViewingOtherGuild) return;
        if (sfApplication.gameState.defStatus[1] == null) return;

        if (!sfApplication.gameState.defStatus[2].equals("ja"))
        {
            showDialog(0);
            new ServerTask(this).execute(new Integer[] { Integer.valueOf(604) });
        }
    }

    /**
     * Hides the tapped reload button while request 702 runs.
     */
    public void reloadChat(View view)
    {
        view.setVisibility(View.INVISIBLE);
        new ServerTask(this).execute(new Integer[] { Integer.valueOf(702) });
    }

    /**
     * Version used without a view, through refreshChat. It hides the chat fragment's reload button
     * only if that button exists.
     */
    private void reloadChat()
    {
        if (GuildChatFragment.getReloadButton() != null)
            GuildChatFragment.getReloadButton().setVisibility(View.INVISIBLE);
        new ServerTask(this).execute(new Integer[] { Integer.valueOf(702) });
    }

    /**
     * Buildings whose skill value is 500 or more get dialog 114 instead of an upgrade request.
     */
    public void ausbauen(View view)
    {
        selectedBuildingIndex = ((Integer)view.getTag(R.id.item_index)).intValue();
        if (guildData.skillValues[selectedBuildingIndex] < 500L)
            upgradeBuilding();
        else
            showCustomDialog(114, new String[0]);
    }

    /**
     * The building index is sent minus one, together with the matching pairValues entry. For
     * example, selectedBuildingIndex 2 sends 1 and pairValues[1].
     */
    public final void upgradeBuilding()
    {
        if (selectedBuildingIndex - 1 >= 0)
            new ServerTask(this).execute(new Integer[] { Integer.valueOf(615), Integer.valueOf(selectedBuildingIndex - 1), Integer.valueOf(guildData.pairValues[(selectedBuildingIndex - 1)]) });
    }

    /**
     * Sends request 358 after showing dialog 0.
     */
    public void fightDemon(View view)
    {
        showDialog(0);
        new ServerTask(this).execute(new Integer[] { Integer.valueOf(358) });
    }

    /**
     * The activity is told to finish before request 1100 is started with it.
     */
    public void gotoPets(View view)
    {
        showDialog(0);
        finish();
        new ServerTask(this).execute(new Integer[] { Integer.valueOf(1100) });
    }

    /**
     * Upgrades only while category is below the pet level in groupPet. For example, category 3
     * with "grouppetlevel" "3" shows dialog 115.
     */
    public void increasePet(View view)
    {
        if (guildData.category < Integer.parseInt(guildData.groupPet.get("grouppetlevel")))
            upgradePet();
        else
            showCustomDialog(115, new String[0]);
    }

    /**
     * Sends the current category with request 616.
     */
    private void upgradePet()
    {
        new ServerTask(this).execute(new Integer[] { Integer.valueOf(616), Integer.valueOf(guildData.category) });
    }

    /**
     * Sends request 617 after showing dialog 0.
     */
    public void fightPetDungeon(View view)
    {
        showDialog(0);
        new ServerTask(this).execute(new Integer[] { Integer.valueOf(617) });
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Without an "action" extra the screen opens in "init" state, which shows the last flipper
        // page and builds every fragment.
        super.onCreate(savedInstanceState);
        screenState = "init";
        Bundle bundle = getIntent().getExtras();
        if ((bundle != null) && (bundle.getString("action") != null)) screenState = bundle.getString("action");
        app = (sfApplication) getApplication();
        sfApplication.gameState.displayTitle = "";
        sfApplication.scale = 1.0F;
        setupScreen();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        Bundle bundle = intent.getExtras();
        if ((bundle != null) && (bundle.getString("action") != null)) screenState = bundle.getString("action");
        // A missing "action" extra keeps the previous state. Coming back from a portal or pet
        // fight skips the layout rebuild, so the existing fragments stay and onGameEvent refreshes
        // only the matching one.
        if ((!screenState.equals("comingback_from_portalfight")) && (!screenState.equals("comingback_from_guildpetfight"))) setupScreen();
    }

    /**
     * Called from onCreate and onNewIntent. setContentView replaces the whole view tree, so
     * anything derived from the old views is reset here.
     */
    private void setupScreen()
    {
        if (screenState.equals("showOtherGuild"))
        {
            setContentView(R.layout.screen_gilde_other);
            setScreenTexts(null, "screen_gilde_other");
        }
        else
        {
            setContentView(R.layout.screen_gilde);
            setScreenTexts(null, "screen_gilde");
        }
        guildFlipper = (ViewFlipper)findViewById(R.id.guildFlipper);
        // The new layout has fresh swatch views, so they must be tinted again on the next palette
        // open.
        crestPaletteInitialized = false;
        // Removes the demon portal when the guild is another one, has no bonus data, has level and
        // lifePercent both 0, or has level 50 or above. This is the negation of the test
        // onGameEvent uses before adding GuildDemonsFragment. The removal is posted so it runs
        // after the current message.
        if ((screenState.equals("showOtherGuild"))
                || (sfApplication.gameState.bonusMap == null)
                || (sfApplication.gameState.bonusMap.isEmpty())
                || ((((Long)sfApplication.gameState.bonusMap.get("level")).longValue() == 0L) && (((Long)sfApplication.gameState.bonusMap.get("lifePercent")).longValue() == 0L))
                || ((Long)sfApplication.gameState.bonusMap.get("level") >= 50L)) new Handler().post(new RemoveDaemonPortalViewTask(this));
        // The pet dungeon page goes for other guilds and whenever hasGroupPet is false. Donation
        // views are removed in every case.
        if ((screenState.equals("showOtherGuild")) || (!hasGroupPet())) new Handler().post(new RemovePetDungeonViewTask(this));
        new Handler().post(new RemoveBuildingDonateViewsTask(this));
        if (!screenState.equals("showOtherGuild"))
        {
            boolean value = sfApplication.gameState.isLocked;
            // In "init" state the flipper starts on its last child.
            if (screenState.equals("init")) guildFlipper.setDisplayedChild(guildFlipper.getChildCount() - 1);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back closes an open crest editor and consumes the key, so it does not leave the
        // activity.
        if ((findViewById(R.id.page_crestContainer).getVisibility() == View.VISIBLE) && (keyCode == KeyEvent.KEYCODE_BACK))
        {
            close_crest(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResumeFragments()
    {
        super.onResumeFragments();
        // Registers this instance for the static crest calls before anything else here can reach
        // them.
        guildViewRef = this;
        if (screenState.equals("showOtherGuild"))
        {
            isViewingOtherGuild = true;
            guildData = sfApplication.altGameState;
        }
        else
        {
            isViewingOtherGuild = false;
            guildData = sfApplication.gameState;
        }
        // Each resume restarts the crest from GameState.currentGuild, so a suggested crest loaded
        // earlier is no longer shown.
        cr = GameState.currentGuild;
        currentFlipperIndex = guildFlipper.getChildAt(guildFlipper.getDisplayedChild()).getId();
        // A non-empty iconPath opens dialog 102, which uses iconName as its title and iconPath as
        // its message.
        if (!sfApplication.gameState.iconPath.equals("")) showDialog(102);
        // Builds the fragments for the current state with the guildData chosen just above, so this
        // call must follow that choice.
        onGameEvent(screenState);
        if ((!screenState.equals("showOtherGuild")) && (sfApplication.chatPollEnabled))
        {
            // Removing before posting keeps at most one pending refresh. The first poll comes
            // after 5000 ms.
            guildHandler.removeCallbacks(chatRefreshTask);
            guildHandler.postDelayed(chatRefreshTask, 5000L);
        }
        // The countdown starts only when petFightTime is set and petFights is above 0. The variable
        // name does not describe this test.
        boolean guildExpired = (!sfApplication.isInFuture(sfApplication.gameState.petFightTime)) || (sfApplication.gameState.petFights <= 0) ? false : true;
        if (guildExpired)
        {
            // petFightTime is in seconds, and timeOffset and the clock are in milliseconds. For
            // example, petFightTime = 1000, offset 0 and now = 900000 give 100000 ms left.
            long millisInFuture = sfApplication.gameState.petFightTime * 1000L + sfApplication.gameState.timeOffset - System.currentTimeMillis();
            // Ticks every 1000 ms for the computed remaining time.
            petCountdownTimer = new PetCountdownTimer(this, millisInFuture / 1L, 1000L);
            petCountdownTimer.start();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Dismisses a dialog from showCustomDialog if it still exists, then clears the reference
        // so it is not used again.
        if (dialogWeakRef != null)
        {
            Dialog dialog = (Dialog)dialogWeakRef.get();
            if (dialog != null) dialog.dismiss();
            dialogWeakRef.clear();
        }
        if (petCountdownTimer != null) petCountdownTimer.cancel();
        // Clears the lock flag, stops chat polling and unregisters, so paused screens get no
        // static crest calls.
        sfApplication.gameState.isLocked = false;
        guildHandler.removeCallbacks(chatRefreshTask);
        guildViewRef = null;
    }

    @Override
    public void onGameEvent(String newState)
    {
        // The parent handles the event first. A null guildData ends the activity, and "none" stops
        // here after the parent has run.
        super.onGameEvent(newState);
        if (guildData == null) { finish(); return; }
        if (newState.equals("none")) return;

        // busy selects between the full guild screen and, in the else branch, the guild creation
        // fragment.
        if (guildData.busy)
        {
            if (isViewingOtherGuild)
            {
                // Another guild's list binds five columns. The own-guild adapter below also binds
                // online status and last-online time.
                memberAdapter = new SimpleAdapter(
                        this,
                        guildData.friendList,
                        R.layout.listitem_guildmembers,
                        new String[] {"name", "lvl", "at", "def", "role"},
                        new int[] {R.id.gl_name, R.id.gl_lvl, R.id.gl_at, R.id.gl_def, R.id.gl_role});
            }
            else
            {
                memberAdapter = new SimpleAdapter(
                        this,
                        guildData.friendList,
                        R.layout.listitem_guildmembers,
                        new String[] {"name", "lvl", "at", "def", "role", "online", "last_online", "spent_gold", "spent_mush", "skill_gold", "skill_xp" },
                        new int[] {R.id.gl_name, R.id.gl_lvl, R.id.gl_at, R.id.gl_def, R.id.gl_role, R.id.gl_online, R.id.gl_lastonline });
            }

            ((TextView)findViewById(R.id.gildenname)).setText(guildData.labels[0]);

            // Hidden for the own guild.
            if (!newState.equals("showOtherGuild"))
            {
                findViewById(R.id.guildGold).setVisibility(View.INVISIBLE);
                findViewById(R.id.guildPilze).setVisibility(View.INVISIBLE);
            }

            ((TextView)findViewById(R.id.guildstats)).setText(
                    getTxt(52) + " " + guildData.labels[2] + ", " +
                    getTxt(56) + " " + guildData.labels[1] + ", " +
                    getTxt(8838) + " " + guildData.labels[4] + "/" + (sfApplication.gameState.serverVersion >= 1223 ? 150 : 50));

            // "init" and "screen_guild" rebuild every section. Any other state refreshes only its
            // own container, and unknown states refresh nothing.
            if (!newState.equals("init") && !newState.equals("screen_guild"))
            {
                if (newState.equals("comingback_from_portalfight"))
                {
                    // Same demon test as in the full rebuild below: a portal with level or
                    // lifePercent non-zero and level under 50, in a layout that still has the
                    // container.
                    if ((guildData.bonusMap != null)
                            && ((((Long)guildData.bonusMap.get("level")) != 0L) || ((((Long)guildData.bonusMap.get("lifePercent"))) != 0L))
                            && (((Long)guildData.bonusMap.get("level") < 50L))
                            && (findViewById(R.id.guild_container_daemonenportal) != null))
                    {
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.replace(R.id.guild_container_daemonenportal, GuildDemonsFragment.newInstance());
                        ft.commitAllowingStateLoss();
                    }
                }
                else if (newState.equals("showOtherGuild"))
                {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.tabliste_container, GuildListFragment.newInstance());
                    ft.replace(R.id.guildwars_container, GuildWarsFragment.newInstance());
                    ft.replace(R.id.guild_container_desc, GuildDescFragment.newInstance());
                    ft.commitAllowingStateLoss();
                    loadStartCrest();
                }
                else if (newState.equals("guild_wars"))
                {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.tabliste_container, GuildListFragment.newInstance());
                    ft.replace(R.id.guildwars_container, GuildWarsFragment.newInstance());
                    ft.commitAllowingStateLoss();
                }
                else if (newState.equals("guild_chat"))
                {
                    // Updating keeps the existing chat fragment and its contents instead of
                    // creating a new one.
                    if (guildChatFragment != null)
                    {
                        guildChatFragment.update();
                    }
                    else
                    {
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        guildChatFragment = GuildChatFragment.newInstance();
                        ft.replace(R.id.guildchat_container, guildChatFragment);
                        ft.commitAllowingStateLoss();
                    }
                }
                else if (newState.equals("guild_members"))
                {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.tabliste_container, GuildListFragment.newInstance());
                    ft.commitAllowingStateLoss();
                }
                else if (newState.equals("guild_buildings"))
                {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.guildbuilding_container1, GuildBuildingFragment.newInstance(1));
                    ft.replace(R.id.guildbuilding_container2, GuildBuildingFragment.newInstance(2));
                    if (findViewById(R.id.guildbuilding_container0) != null) findViewById(R.id.guildbuilding_container0).setVisibility(View.GONE);
                    ft.commitAllowingStateLoss();
                }
                else if (((newState.equals("guild_grouppet")) || (newState.equals("comingback_from_guildpetfight"))) && (hasGroupPet()) && (findViewById(R.id.guild_container_petdungeon) != null))
                {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.guild_container_petdungeon, GuildPetDungeonFragment.newInstance());
                    ft.commitAllowingStateLoss();
                }
            }
            else
            {
                // Cancels a timer left from an earlier resume. onResumeFragments starts a new one
                // after this call returns.
                if (petCountdownTimer != null) petCountdownTimer.cancel();
                try
                {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.tabliste_container, GuildListFragment.newInstance());
                    ft.replace(R.id.guildwars_container, GuildWarsFragment.newInstance());
                    ft.replace(R.id.guildbuilding_container1, GuildBuildingFragment.newInstance(1));
                    ft.replace(R.id.guildbuilding_container2, GuildBuildingFragment.newInstance(2));
                    if (findViewById(R.id.guildbuilding_container0) != null) findViewById(R.id.guildbuilding_container0).setVisibility(View.GONE);
                    if (findViewById(R.id.guild_container_donate) != null) findViewById(R.id.guild_container_donate).setVisibility(View.GONE);
                    ft.replace(R.id.guild_container_desc, GuildDescFragment.newInstance());
                    if (guildChatFragment != null)
                    {
                        guildChatFragment.update();
                    }
                    else
                    {
                        guildChatFragment = GuildChatFragment.newInstance();
                        ft.replace(R.id.guildchat_container, guildChatFragment);
                    }
                    if ((guildData.bonusMap != null)
                            && ((((Long)guildData.bonusMap.get("level")) != 0L) || (((Long)guildData.bonusMap.get("lifePercent")) != 0L))
                            && ((Long)guildData.bonusMap.get("level") < 50L)
                            && (findViewById(R.id.guild_container_daemonenportal) != null))
                    {
                        // Added only under the same conditions that made setupScreen keep the
                        // portal container.
                        ft.replace(R.id.guild_container_daemonenportal, GuildDemonsFragment.newInstance());
                    }
                    // Added only when hasGroupPet holds and the container was not removed by
                    // setupScreen.
                    if ((hasGroupPet()) && (findViewById(R.id.guild_container_petdungeon) != null)) ft.replace(R.id.guild_container_petdungeon, GuildPetDungeonFragment.newInstance());
                    ft.commitAllowingStateLoss();
                    loadStartCrest();
                }
                catch (Exception ignored)
                {
                    System.gc();
                }
            }
            if (!isViewingOtherGuild)
            {
                try
                {
                    // The invite button shows only when inGroup is false. The try lets a layout
                    // without the button pass without error.
                    if (guildData.inGroup) findViewById(R.id.button_inviteGuildMember).setVisibility(View.GONE);
                    else findViewById(R.id.button_inviteGuildMember).setVisibility(View.VISIBLE);
                }
                catch (Exception ignored)
                {
                }
            }
        }
        else
        {
            // Without guild data, chat events are ignored, and any other event replaces the whole
            // content area with the creation fragment.
            if (newState.equals("guild_chat")) return;
            ((ViewGroup)findViewById(R.id.content_gilde)).removeAllViews();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_gilde, GuildCreateFragment.newInstance());
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Advances the tapped part to its next option and wraps at partOptionCounts[index][4]. For
     * example, a count of 5 turns option 4 into 0.
     */
    public void nextCrestItem(View view)
    {
        int index = ((ViewGroup)view.getParent()).indexOfChild(view);
        int index1 = cr.parts[index] + 1;
        if (index1 >= cr.partOptionCounts[index][4]) index1 = 0;
        cr.parts[index] = index1;
        updateCrestComponent(index);
        // Parts 0 to 2 draw on tiles 0 to 2, and parts 3 and up on the tile one higher, since part
        // 4 uses tile 5. Part 2 also refreshes tile 3, which is the tinted tile drawn with it.
        updateCrest(index > 2 ? index + 1 : index);
        if (index == 2) updateCrest(3);
    }

    /**
     * Does nothing on layouts without the start-page crest. Otherwise it draws cr as one piece
     * under the guild's name.
     */
    private void loadStartCrest()
    {
        if (findViewById(R.id.crestContainer_start) != null)
        {
            ((TextView)findViewById(R.id.crest_guildname_start)).setText(guildData.labels[0]);
            CrestRenderTask renderTask = new CrestRenderTask();
            renderTask.spec = cr;
            renderTask.setTargetView((ViewGroup)findViewById(R.id.crestContainer_start));
            renderTask.execute(new String[] { "onePiece" });
        }
    }

    /**
     * True only when remainingTime is "-1", there is no attack or dungeon entry, and description
     * is "1" or "2". Raid and attack buttons use it to choose their first branch.
     */
    private static boolean isGuildEmpty()
    {
        return (sfApplication.gameState.remainingTime.equals("-1")) && (sfApplication.gameState.atkStatus[1] == null) && (sfApplication.gameState.dungeonStatus[1] == null)
                && ((sfApplication.gameState.description.equals("1")) || (sfApplication.gameState.description.equals("2")));
    }

    private static boolean hasGroupPet()
    {
        // No pet data, or data without "grouppetid", means no pet.
        if ((sfApplication.gameState.groupPet == null) || (!sfApplication.gameState.groupPet.containsKey("grouppetid"))) return false;
        int petId = Integer.parseInt(sfApplication.gameState.groupPet.get("grouppetid"));
        int rank = Integer.parseInt(sfApplication.gameState.description);
        // A pet id of 0 still counts for description 1, but only when upgradeCosts has at least
        // 6 entries.
        return ((petId != 0) || (rank == 1))
                && (sfApplication.gameState.upgradeCosts != null)
                && (sfApplication.gameState.upgradeCosts.length >= 6);
    }

    /**
     * Highlights the tapped control and records its slot, then opens the palette. A view that is
     * none of the three controls leaves selectedCrestSlot and the highlights unchanged.
     */
    public void selectCrestColorControl(View view)
    {
        int labelId = 9442;
        switch (view.getId())
        {
            case R.id.control_1:
                selectedCrestSlot = 1;
                labelId = 9442;
                ((ImageView)findViewById(R.id.control_1_bg)).setImageResource(R.drawable.color_hover);
                ((ImageView)findViewById(R.id.control_2_bg)).setImageResource(R.drawable.color_idle);
                ((ImageView)findViewById(R.id.control_3_bg)).setImageResource(R.drawable.color_idle);
                break;
            case R.id.control_2:
                labelId = 9442;
                selectedCrestSlot = 2;
                ((ImageView)findViewById(R.id.control_2_bg)).setImageResource(R.drawable.color_hover);
                ((ImageView)findViewById(R.id.control_1_bg)).setImageResource(R.drawable.color_idle);
                ((ImageView)findViewById(R.id.control_3_bg)).setImageResource(R.drawable.color_idle);
                break;
            case R.id.control_3:
                selectedCrestSlot = 3;
                labelId = 9443;
                ((ImageView)findViewById(R.id.control_3_bg)).setImageResource(R.drawable.color_hover);
                ((ImageView)findViewById(R.id.control_2_bg)).setImageResource(R.drawable.color_idle);
                ((ImageView)findViewById(R.id.control_1_bg)).setImageResource(R.drawable.color_idle);
                break;
        }

        // The 13 swatches sit in the second child of the palette's first child.
        ViewGroup parent = (ViewGroup)((ViewGroup)findViewById(R.id.crestColors)).getChildAt(0);
        parent = (ViewGroup)parent.getChildAt(1);

        // The palette swatches are tinted only once per screen
        if (!crestPaletteInitialized)
        {
            // Palette components are fractions scaled to 0..255. For example, 0.5 gives
            // round(127.5) = 128.
            for (int i4 = 0; i4 < 13; i4++)
                ((ImageView)parent.getChildAt(i4)).setColorFilter(
                        Color.argb(255,
                                Math.round(GameState.currentGuild.paletteRgb[i4][0] * 255.0F),
                                Math.round(GameState.currentGuild.paletteRgb[i4][1] * 255.0F),
                                Math.round(GameState.currentGuild.paletteRgb[i4][2] * 255.0F)),
                        PorterDuff.Mode.SRC_ATOP);
            crestPaletteInitialized = true;
        }

        ((TextView)findViewById(R.id.crestColorsHL)).setText(getTxt(labelId).replace("%1$s", "") + (selectedCrestSlot < 3 ? "(" + selectedCrestSlot + ")" : ""));
        findViewById(R.id.crestColors).setVisibility(View.VISIBLE);
    }

    /**
     * The own-guild layout gets placeholder name, invite and crest button texts. The other-guild
     * layout only sets the crest label, and only when it exists.
     */
    protected final void setScreenTexts(View view, String screenName)
    {
        if (screenName.equals("screen_gilde"))
        {
            ((TextView)findViewById(R.id.gildenname)).setText(getTxt(9314));
            ((TextView)findViewById(R.id.button_inviteGuildMember)).setText(getTxt(175));
            if (findViewById(R.id.label_crest_9447) != null) ((TextView)findViewById(R.id.label_crest_9447)).setText(getTxt(9447));
            ((TextView)findViewById(R.id.crestSuggestButton)).setText(getTxt(9416));
            ((TextView)findViewById(R.id.applyCrestButton)).setText(getTxt(9417));
        }
        else if ((screenName.equals("screen_gilde_other")) && (findViewById(R.id.label_crest_9447) != null))
        {
            ((TextView)findViewById(R.id.label_crest_9447)).setText(getTxt(9447));
        }
    }

    @Override
    protected final void showCustomDialog(int dialogId, String... parameters)
    {
        Dialog mdialog;
        // Dialogs 114 and 115 use the transparent custom layout, and all other ids go to the
        // parent.
        if ((dialogId == 114) || (dialogId == 115))
        {
            mdialog = new Dialog(this, R.style.sfThemeDialogTransparent);
            mdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mdialog.setContentView(R.layout.dialog_huebsch);
            mdialog.setCancelable(true);
            // The OK button is labelled "cancel", and the cancel button gets the "ignore" text
            // with red tags removed by the regex. For example, "<red>Ignore</red>" becomes
            // "Ignore".
            if (dialogId == 114)
            {
                ((TextView)mdialog.findViewById(R.id.dialog_title)).setText(getStringTrimmed("guild skill maxed out already title"));
                ((TextView)mdialog.findViewById(R.id.dialog_text)).setText(getString("guild skill maxed out already text", true));
                mdialog.findViewById(R.id.dialog_button_ok).setOnClickListener(new DismissGuildInfoClickListener(this, mdialog));
                mdialog.findViewById(R.id.dialog_button_cancel).setOnClickListener(new DismissAndRefreshGuildClickListener(this, mdialog));
                ((Button)mdialog.findViewById(R.id.dialog_button_ok)).setText(getStringTrimmed("cancel"));
                ((Button)mdialog.findViewById(R.id.dialog_button_cancel)).setText(getStringTrimmed("ignore").replaceAll("</?red>", ""));
            }
            else if (dialogId == 115)
            {
                ((TextView)mdialog.findViewById(R.id.dialog_title)).setText(getStringTrimmed("guild pet maxed out already title"));
                ((TextView)mdialog.findViewById(R.id.dialog_text)).setText(getString("guild pet maxed out already text", true));
                mdialog.findViewById(R.id.dialog_button_ok).setOnClickListener(new DismissGuildJoinClickListener(this, mdialog));
                mdialog.findViewById(R.id.dialog_button_cancel).setOnClickListener(new DismissAndOpenGuildClickListener(this, mdialog));
                ((Button)mdialog.findViewById(R.id.dialog_button_ok)).setText(getStringTrimmed("cancel"));
                ((Button)mdialog.findViewById(R.id.dialog_button_cancel)).setText(getStringTrimmed("ignore").replaceAll("</?red>", ""));
            }
            mdialog.findViewById(R.id.dialog_button_x).setOnClickListener(new DismissGuildLeaveClickListener(this, mdialog));
            // Kept so onPause can dismiss it.
            dialogWeakRef = new WeakReference(mdialog);
            mdialog.show();
        }
        else
        {
            super.showCustomDialog(dialogId, new String[0]);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        Object option;
        // Builds the member action list. Each row's id is what the selection listener hands on,
        // and these ids match the branches in handleOptionSelected. A "999" id there matches
        // nothing and only closes the list.
        if (id == 100)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            ArrayList optionList = new ArrayList();
            HashMap firstOption = new HashMap();
            firstOption.put("name", getTxt(206));
            firstOption.put("icon", "2131100051");
            firstOption.put("id", "0");

            optionList.add(firstOption);
            // A missing or non-numeric skill value leaves out the info rows without failing the
            // dialog. If only the second value is bad, the first row is still added.
            try
            {
                option = new HashMap<String, String>();
                ((Map<String, String>)option).put("name", "" + sfApplication.grouped.format(Long.parseLong((String)selectedGuildMapRef.get("skill_gold"))));
                ((Map<String, String>)option).put("icon", "2131100107");
                ((Map<String, String>)option).put("id", "999");
                optionList.add((HashMap<String, String>)option);
                option = new HashMap<String, String>();
                ((Map<String, String>)option).put("name", "" + sfApplication.grouped.format(Long.parseLong((String)selectedGuildMapRef.get("skill_xp"))));
                ((Map<String, String>)option).put("icon", "2131100294");
                ((Map<String, String>)option).put("id", "999");
                optionList.add((HashMap<String, String>)option);
            }
            catch (Exception ignored)
            {
            }
            // Names are compared case-insensitively to detect that the selected row is the player.
            if (!sfApplication.gameState.lookAtName.toLowerCase().equals(((String)selectedGuildMapRef.get("name")).toLowerCase()))
            {
                int titan = 0;
                try
                {
                    // An unreadable labels[8] counts as 0, which blocks option 1.
                    titan = Integer.parseInt(sfApplication.gameState.labels[8]);
                }
                catch (Exception ignored)
                {
                }
                // Option 1 needs a target whose role_int is "1", a negative labels[8], and a
                // viewer whose description is "2" or "3".
                if ((((String)selectedGuildMapRef.get("role_int")).equals("1")) && (titan < 0) && ((sfApplication.gameState.description.equals("2")) || (sfApplication.gameState.description.equals("3"))))
                {
                    option = new HashMap<String, String>();
                    ((Map<String, String>)option).put("name", getTxt(8650));
                    ((Map<String, String>)option).put("icon", "2131100050");
                    ((Map<String, String>)option).put("id", "1");
                    optionList.add((HashMap<String, String>)option);
                }
                // Options 2 and 3 are for a viewer with description "1" and a target whose
                // role_int is not "4".
                if ((!((String)selectedGuildMapRef.get("role_int")).equals("4")) && (sfApplication.gameState.description.equals("1")))
                {
                    option = new HashMap<String, String>();
                    ((Map<String, String>)option).put("name", getTxt(208));
                    ((Map<String, String>)option).put("icon", "2131100049");
                    ((Map<String, String>)option).put("id", "2");
                    optionList.add((HashMap<String, String>)option);
                    option = new HashMap<String, String>();
                    ((Map<String, String>)option).put("name", getTxt(209));
                    ((Map<String, String>)option).put("icon", "2131100048");
                    ((Map<String, String>)option).put("id", "3");
                    optionList.add((HashMap<String, String>)option);
                }
            }
            // Option 4 uses text 177 for the player's own row. Otherwise it uses text 207, given
            // to description "2" for targets with role "3" or "4", and to description "1" for any
            // target.
            if (sfApplication.gameState.lookAtName.toLowerCase().equals(((String)selectedGuildMapRef.get("name")).toLowerCase()))
            {
                option = new HashMap<String, String>();
                ((Map<String, String>)option).put("name", getTxt(177));
                ((Map<String, String>)option).put("icon", "2131100047");
                ((Map<String, String>)option).put("id", "4");
                optionList.add((HashMap<String, String>)option);
            }
            else if ((sfApplication.gameState.description.equals("2")) && ((((String)selectedGuildMapRef.get("role_int")).equals("3")) || (((String)selectedGuildMapRef.get("role_int")).equals("4"))))
            {
                option = new HashMap<String, String>();
                ((Map<String, String>)option).put("name", getTxt(207));
                ((Map<String, String>)option).put("icon", "2131100047");
                ((Map<String, String>)option).put("id", "4");
                optionList.add((HashMap<String, String>)option);
            }
            else if (sfApplication.gameState.description.equals("1"))
            {
                option = new HashMap<String, String>();
                ((Map<String, String>)option).put("name", getTxt(207));
                ((Map<String, String>)option).put("id", "4");
                ((Map<String, String>)option).put("icon", "2131100047");

                optionList.add((HashMap<String, String>)option);
            }
            option = new SimpleAdapter(this, optionList, R.layout.listitem_guildmember_options, new String[] { "name", "icon" }, new int[] { R.id.name, R.id.icon });

            // The list is cancelable, and its rows show each option's name and icon.
            builder.setCancelable(true).setOnCancelListener(new CloseDialog100CancelListener(this)).setAdapter((ListAdapter)option, new GuildSelectClickListener(this));

            dialog = builder.create();
        }
        else if (id == 102)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Not cancelable, so only its button closes it.
            builder.setTitle(sfApplication.gameState.iconName).setMessage(sfApplication.gameState.iconPath).setCancelable(false).setPositiveButton(getTxt(13), new ConfirmDialog102ClickListener(this))
                    .setOnCancelListener(new CloseDialog102CancelListener(this));
            dialog = builder.create();
        }
        else if (id == 103)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String title = "";
            String msg = "";
            // Title and message depend on selectedRole. Roles other than "1", "3" and "4" leave
            // both empty, so only " (name)" shows as the title.
            if (selectedRole.equals("1"))
            {
                title = getTxt(8650);
                msg = getTxt(8651);
            }
            else if (selectedRole.equals("3"))
            {
                title = getTxt(173);
                msg = getTxt(172);
            }
            else if (selectedRole.equals("4"))
            {
                // Role "4" on the player's own row uses texts 177 and 176; on another member it
                // uses 171 and 170.
                if (((String)selectedGuildMapRef.get("name")).equals(sfApplication.gameState.lookAtName))
                {
                    title = getTxt(177);
                    msg = getTxt(176);
                }
                else
                {
                    title = getTxt(171);
                    msg = getTxt(170);
                }
            }
            builder.setTitle(title + " (" + (String)selectedGuildMapRef.get("name") + ")").setMessage(msg).setCancelable(true).setPositiveButton(getTxt(13), new RetryDialog103ClickListener(this))
                    .setNegativeButton(getTxt(71), new DismissDialog103ClickListener(this)).setOnCancelListener(new CloseDialog103CancelListener(this));
            dialog = builder.create();
        }
        else
        {
            option = super.onCreateDialog(id);
            dialog = (Dialog)option;
        }
        return dialog;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Sound, animation and reload entries are hidden on this screen.
        menu.findItem(R.id.sounds).setVisible(false).setEnabled(false);
        menu.findItem(R.id.animations).setVisible(false).setEnabled(false);
        menu.findItem(R.id.reload).setVisible(false).setEnabled(false);
        if (!screenState.equals("showOtherGuild"))
        {
            MenuItem item = menu.findItem(R.id.menu_chatpolling);
            // The polling item is added once under a fixed id, so later calls find it instead of
            // adding a duplicate.
            if (item == null) item = menu.add(Menu.NONE, R.id.menu_chatpolling, Menu.NONE, getTxt(9355));
            if (sfApplication.chatPollEnabled) item.setIcon(R.drawable.menu_checked);
            else item.setIcon(R.drawable.menu_unchecked);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        boolean val = true;
        switch (menuItem.getItemId())
        {
            case R.id.menu_chatpolling:
                if (!screenState.equals("showOtherGuild"))
                {
                    // Turning polling off stops the pending refresh and restores the normal reload
                    // icon.
                    if (sfApplication.chatPollEnabled)
                    {
                        sfApplication.setChatPoll(false);
                        menuItem.setIcon(R.drawable.menu_unchecked);
                        try
                        {
                            guildHandler.removeCallbacks(chatRefreshTask);
                        }
                        catch (Exception ignored)
                        {
                        }
                        if (GuildChatFragment.getReloadButton() != null) GuildChatFragment.getReloadButton().setImageResource(R.drawable.button_gilde_reload);
                    }
                    else
                    {
                        // Turning it on schedules the first refresh after 1000 ms and greys out
                        // the reload button.
                        sfApplication.setChatPoll(true);
                        menuItem.setIcon(R.drawable.menu_checked);
                        guildHandler.removeCallbacks(chatRefreshTask);
                        guildHandler.postDelayed(chatRefreshTask, 1000L);
                        if (GuildChatFragment.getReloadButton() != null) GuildChatFragment.getReloadButton().setImageResource(R.drawable.button_gilde_reload_gray);
                    }
                }
                break;
            default:
                val = super.onOptionsItemSelected(menuItem);
                break;
        }
        return val;
    }

    public static void showSuggestedCrest(String code)
    {
        // Fills GameState.suggestedCrest from the code. The editor opens only if a guild screen is
        // registered in guildViewRef.
        sfApplication.gameState.loadSuggestedCrest(code);
        // It takes the crest from suggestedCrest and opens the editor with apply allowed.
        cr = GameState.suggestedCrest;
        showCrestEditor(true);
    }

    public static void handleOptionSelected(guildView guildview, String index)
    {
        // Option 0 starts a named action with the member's name and the shown guild's name.
        if (index.equals("0"))
        {
            guildview.startNamedAction((String)guildview.selectedGuildMapRef.get("name"), guildData.labels[0]);
        }
        else if (index.equals("4"))
        {
            // The member's name is staged in coinLabel before request 610, which is sent for the
            // player's own row as well as for other members.
            sfApplication.gameState.coinLabel = (String)guildview.selectedGuildMapRef.get("name");
            new ServerTask(guildview).execute(new Integer[] { Integer.valueOf(610) });
        }
        else if (index.equals("1"))
        {
            // Option 1 sends 611 without staging a name.
            new ServerTask(guildview).execute(new Integer[] { Integer.valueOf(611) });
        }
        else if (index.equals("2"))
        {
            // Option 2 sends 608 with 0 for role "2" and with 1 for role "3". Any other role sends
            // nothing.
            if (((String)guildview.selectedGuildMapRef.get("role_int")).equals("2"))
            {
                sfApplication.gameState.coinLabel = (String)guildview.selectedGuildMapRef.get("name");
                new ServerTask(guildview).execute(new Integer[] { Integer.valueOf(608), Integer.valueOf(0) });
            }
            else if (((String)guildview.selectedGuildMapRef.get("role_int")).equals("3"))
            {
                sfApplication.gameState.coinLabel = (String)guildview.selectedGuildMapRef.get("name");
                new ServerTask(guildview).execute(new Integer[] { Integer.valueOf(608), Integer.valueOf(1) });
            }
        }
        else if (index.equals("3"))
        {
            sfApplication.gameState.coinLabel = (String)guildview.selectedGuildMapRef.get("name");
            new ServerTask(guildview).execute(new Integer[] { Integer.valueOf(609) });
        }
        // removeDialog discards the built dialog, so the next showDialog(100) runs onCreateDialog
        // again for the member then selected.
        guildview.removeDialog(100);
    }

    // Static accessors
    public static GameState getGuildData()
    {
        // Null until the first onResumeFragments.
        return guildData;
    }

    public static int getPageId(guildView guildview)
    {
        // Returns the displayed page's view id, not its position.
        return guildview.currentFlipperIndex;
    }

    public static boolean isOtherGuild(guildView guildview)
    {
        return guildview.isViewingOtherGuild;
    }

    public static String getSelectedRole(guildView guildview)
    {
        return guildview.selectedRole;
    }

    public static String setSelectedRole(guildView guildview, String role)
    {
        // Returns the value it has just stored.
        return (guildview.selectedRole = role);
    }

    public static HashMap setGuildInfo(guildView guildview, HashMap hashMap)
    {
        // Sets the member row that dialogs 100 and 103 and handleOptionSelected read.
        return (guildview.selectedGuildMapRef = hashMap);
    }

    public static String getScreenAction(guildView guildview)
    {
        return guildview.screenState;
    }

    public static boolean isNoGuildOwned()
    {
        // Public access to the private isGuildEmpty test.
        return isGuildEmpty();
    }

    public static ViewFlipper getFlipper(guildView guildview)
    {
        return guildview.guildFlipper;
    }

    public static SimpleAdapter getMemberAdapter()
    {
        return memberAdapter;
    }

    public static void refreshChat(guildView guildview)
    {
        // Lets callers outside this class start a chat reload without a view.
        guildview.reloadChat();
    }

    public static HashMap getGuildInfo(guildView guildview)
    {
        return guildview.selectedGuildMapRef;
    }

    public static Handler getHandler(guildView guildview)
    {
        // Returns the handler that runs the chat polling callbacks.
        return guildview.guildHandler;
    }

    public static void upgradePetStatic(guildView guildview)
    {
        // Public access to the private pet upgrade request.
        guildview.upgradePet();
    }
}
