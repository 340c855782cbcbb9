/*
 * Runs the tavern screen. onCreate builds the layout, sets up the interstitial ad and the event
 * overlay, and onResumeFragments replays the start action through onGameEvent. onGameEvent routes
 * each named event: it refreshes the adventure bar and swaps a panel (barkeeper, shell game, dice
 * game, toilet, quest offers or running quest, daily quest) into R.id.container. Panels are tagged
 * "wurst" on the back stack, so one inclusive popBackStack clears whatever is open. Button
 * handlers either route through onGameEvent or call showDialog(0) and start a ServerTask with a
 * request code. Bets, the chosen cup, the quest index and the quest timer live in fields that the
 * static accessors expose to the fragments, listeners and timers.
 */
package com.ralletro.shakesfidgetclassic;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitialListener;

import unnamed.BarkeeperFragment;
import unnamed.CharItemsFragment;
import unnamed.DailyQuestFragment;
import unnamed.DiceGameFragment;
import unnamed.GameState;
import unnamed.ImageLoadTask;
import unnamed.InterstitialListener;
import unnamed.QuestClickListener;
import unnamed.ServerTask;
import unnamed.ShellGamerFragment;
import unnamed.TavernCountDownTimer;
import unnamed.TavernQuestFragment;
import unnamed.ToiletFragment;

public class tavernView
  extends genericView
{
  /**
   * The cup view picked in the current shell game round, set by chooseCup.
   */
  private ImageView chosenCup;
  private TextView timerText;
  private ProgressBar timerBar;
  private AnimationDrawable armAnimation;
  private AnimationDrawable candleAnimation;
  private AnimationDrawable flickerAnimation;
  private TextView adventureInfo;
  private ProgressBar adventureBar;
  /**
   * Length of the running quest in milliseconds, from runningQuest[2] seconds; set only in the
   * running-quest branch of onGameEvent.
   */
  private int questDurationMs = 0;
  /**
   * Time in milliseconds when the running quest ends: the server end time plus timeOffset. The
   * countdown is started with its distance from the current time.
   */
  private long questEndTime = 0L;
  /**
   * Shell game stake in gold as typed; chooseCup sends it multiplied by 100. Once a bet is placed,
   * at most one of goldBet and pilzeBet is non-zero, since each bet method zeroes the other.
   */
  private int goldBet = 0;
  private int pilzeBet = 0;
  /**
   * Child index of the picked cup, or -1 while none is picked; chooseCup acts only at -1.
   */
  private int chosenCupIndex = -1;
  private ShellGamerFragment hutspielerFragment = null;
  private DiceGameFragment diceGameFragment = null;
  /**
   * Selected quest offer, 0 to 2, or -1 for none; do_quest sends it plus one. It is reset to -1 on
   * every resume and on cancel.
   */
  private int questIndex = -1;
  /**
   * Set in each onCreate, so it stays null until the first tavern is created.
   */
  private static sfApplication application;
  private AdColonyInterstitialListener adListener;
  private QuestClickListener screenHelper;
  private TavernCountDownTimer questTimer;
  /**
   * Cleared when starting the frame animations fails, and set again only in onCreate.
   */
  private boolean animationsEnabled = true;
  /**
   * Event replayed through onGameEvent on every resume; taken from the intent's "action" extra,
   * else "init".
   */
  private String startAction = "init";
  /**
   * Set after the full-backpack warning toast so that the next do_quest tap goes through.
   */
  private boolean questWarningShown = false;
  /** the tavern shown last (the toilet fragment reaches it through getInstance) */
  private static tavernView instance;
  /** the flush effect the toilet fragment plays when an item was thrown in */
  public Animation flushAnimation;
  /** set while the toilet flush effect plays */
  private boolean toiletAnimating = false;
  
  // Accessors used by the tavern's timers, listeners and fragments.
  public static int resetGoldBet(tavernView view, int value)
  {
    view.goldBet = 0;
    return 0;
  }
  
  public static ProgressBar setTimerBar(tavernView view, ProgressBar bar)
  {
    view.timerBar = bar;
    return bar;
  }
  
  public static TextView setTimerText(tavernView view, TextView text)
  {
    view.timerText = text;
    return text;
  }
  
  public static void showFlickerBoxFor(tavernView view)
  {
    view.showFlickerBox();
  }
  
  public static int resetPilzeBet(tavernView view, int value)
  {
    view.pilzeBet = 0;
    return 0;
  }
  
  public static sfApplication getApplicationInstance()
  {
    return application;
  }
  
  public static void hideFlickerBoxFor(tavernView view)
  {
    view.hideFlickerBox();
  }
  
  /**
   * -1 marks that no cup is chosen, which lets chooseCup accept the next pick.
   */
  public static int resetChosenCup(tavernView view, int value)
  {
    view.chosenCupIndex = -1;
    return -1;
  }
  
  public static ImageView getChosenCup(tavernView view)
  {
    return view.chosenCup;
  }
  
  public static TavernCountDownTimer getQuestTimer(tavernView view)
  {
    return view.questTimer;
  }
  
  public static void updateAdventureBarFor(tavernView view, int esteps)
  {
    view.updateAdventureBar(esteps);
  }
  
  public static int setQuestIndex(tavernView view, int index)
  {
    view.questIndex = index;
    return index;
  }
  
  public static ProgressBar getTimerBar(tavernView view)
  {
    return view.timerBar;
  }
  
  public static QuestClickListener getScreenHelper(tavernView view)
  {
    return view.screenHelper;
  }
  
  public static int getQuestIndex(tavernView view)
  {
    return view.questIndex;
  }
  
  public static int getQuestDurationMs(tavernView view)
  {
    return view.questDurationMs;
  }
  
  public static long getQuestEndTime(tavernView view)
  {
    return view.questEndTime;
  }
  
  public static TextView getTimerText(tavernView view)
  {
    return view.timerText;
  }
  
  public static tavernView getInstance()
  {
    return instance;
  }
  
  public void setToiletAnimating(boolean animating)
  {
    toiletAnimating = animating;
  }
  
  /**
   * Mode 1 sends request 1270 with a flag: 0 without skip, otherwise 2 if adventureCount is
   * positive and 1 if not. Any other mode sends 1271 with the first five dice values and confirm
   * as 1 or 0, so dice needs at least five entries. For example, mode 2 with dice {1,2,3,4,5} and
   * confirm true sends 1271,1,2,3,4,5,1.
   */
  public final void sendRollRequest(int mode, boolean skip, final int[] dice, boolean confirm)
  {
    showDialog(0);
    if (mode == 1) {
      new ServerTask(this).execute(new Integer[] { Integer.valueOf(1270), Integer.valueOf(skip ? sfApplication.gameState.adventureCount > 0 ? 2 : 1 : 0) });
    } else {
      new ServerTask(this).execute(new Integer[] { Integer.valueOf(1271), Integer.valueOf(dice[0]), Integer.valueOf(dice[1]), Integer.valueOf(dice[2]), Integer.valueOf(dice[3]), Integer.valueOf(dice[4]), Integer.valueOf(confirm ? 1 : 0) });
    }
  }
  
  @Override
  protected final void onResumeSetup() {}
  
  /**
   * Routes a named event. The three dice events and the shell game result only update their
   * fragment when it is still held. Every other name refreshes the adventure bar and quest giver
   * image, then changes the container panel. While cachedName is "2", every event is treated as
   * screen_quest, so the running quest view wins over any requested panel.
   */
  @Override
  public final void onGameEvent(String screen)
  {
    super.onGameEvent(screen);
    if (sfApplication.gameState.cachedName.equals(String.valueOf(2))) {
      screen = "screen_quest";
    }
    if (screen.equals("dice_rolled_1"))
    {
      if (diceGameFragment != null) {
        diceGameFragment.refreshGame();
      }
    }
    else if (screen.equals("dice_rolled_2"))
    {
      if (diceGameFragment != null) {
        diceGameFragment.rebuildDice();
      }
    }
    else if (screen.equals("dice_rolled_2_getReward"))
    {
      if (diceGameFragment != null) {
        diceGameFragment.resetGame();
      }
    }
    else if (screen.equals("screen_hutspieler_result"))
    {
      hideFlickerBox();
      if (hutspielerFragment != null)
      {
        // The info bar is refreshed only when the result carries a gamble value.
        if (sfApplication.gameState.hasGambleValue) {
          updateInfobar();
        }
        findViewById(R.id.bet_dobettext).setVisibility(View.GONE);
        hutspielerFragment.updateInfo();
      }
    }
    else
    {
      adventureInfo = ((TextView)findViewById(R.id.info_adventureBar));
      adventureBar = ((ProgressBar)findViewById(R.id.adventureBar));
      // The bar runs from 0 to 100; updateAdventureBar(0) shows the current energy without a
      // pending cost.
      adventureBar.setMax(100);
      updateAdventureBar(0);
      int i;
      try
      {
        // A non-numeric tavernInfo[0] falls back to image level 0.
        i = Integer.parseInt(sfApplication.gameState.tavernInfo[0]);
      }
      catch (NumberFormatException e)
      {
        i = 0;
      }
      ((ImageView)findViewById(R.id.questgeber)).setImageLevel(i);
      try
      {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Pops every "wurst" panel, inclusive flag 1, before this transaction commits, so a new
        // panel does not stack on an older one. The branches that add a panel tag it "wurst"
        // again.
        getSupportFragmentManager().popBackStack("wurst", 1);
        if (screen.equals("screen_barkeeper"))
        {
          hideFlickerBox();
          transaction.replace(R.id.container, BarkeeperFragment.newInstance(""));
          findViewById(R.id.adventureBar_container).setVisibility(View.VISIBLE);
          transaction.addToBackStack("wurst");
        }
        else if (screen.equals("screen_hutspieler"))
        {
          hideFlickerBox();
          findViewById(R.id.adventureBar_container).setVisibility(View.GONE);
          // Only the fragment just opened is kept, so later dice or shell result events reach it.
          // The other reference is cleared so that its events are dropped.
          hutspielerFragment = ShellGamerFragment.newInstance();
          diceGameFragment = null;
          transaction.replace(R.id.container, hutspielerFragment);
          transaction.addToBackStack("wurst");
        }
        else if (screen.equals("screen_dicegame"))
        {
          hideFlickerBox();
          findViewById(R.id.adventureBar_container).setVisibility(View.GONE);
          diceGameFragment = DiceGameFragment.newInstance();
          hutspielerFragment = null;
          transaction.replace(R.id.container, diceGameFragment);
          transaction.addToBackStack("wurst");
        }
        else if ((screen.equals("screen_toilet")) || (screen.equals("rebuildInventoryDependencies")))
        {
          hideFlickerBox();
          findViewById(R.id.adventureBar_container).setVisibility(View.GONE);
          // A locked toilet shows the barkeeper panel in its "klo_locked" mode instead of the
          // toilet.
          if (sfApplication.gameState.toiletData.get("isLocked").equals("true"))
          {
            transaction.replace(R.id.container, BarkeeperFragment.newInstance("klo_locked"));
            transaction.addToBackStack("wurst");
          }
          else
          {
            gameState = sfApplication.gameState;
            // The item list gets the shared gameState and selectedTab 5. The toilet fragment is
            // then added on top in the same container, so both show together.
            this.selectedTab = 5;
            transaction.replace(R.id.container, CharItemsFragment.newInstance());
            transaction.add(R.id.container, ToiletFragment.newInstance());
            transaction.addToBackStack("wurst");
          }
        }
        else if (screen.equals("screen_quest"))
        {
          transaction.replace(R.id.container, TavernQuestFragment.newInstance());
          // The running quest view is not put on the back stack, so no pop leaves it; go_back
          // then leaves the tavern.
          if (!sfApplication.gameState.cachedName.equals(String.valueOf(2)))
          {
            hideFlickerBox();
            transaction.addToBackStack("wurst");
            findViewById(R.id.adventureBar_container).setVisibility(View.VISIBLE);
          }
          else
          {
            showFlickerBox();
            findViewById(R.id.adventureBar_container).setVisibility(View.GONE);
            // Both values are server seconds turned into milliseconds. For example, runningQuest[2]
            // "90" gives 90000 ms, and actionEndTime "500" with timeOffset 250 gives an end time of
            // 500250 ms.
            questDurationMs = (Integer.parseInt(sfApplication.gameState.runningQuest[2]) * 1000);
            questEndTime = (Long.parseLong(sfApplication.gameState.actionEndTime) * 1000L + sfApplication.gameState.timeOffset);
            // Any earlier countdown is cancelled first, so only the new one keeps ticking.
            if (questTimer != null) {
              questTimer.cancel();
            }
            questTimer = new TavernCountDownTimer(this, questEndTime - System.currentTimeMillis(), 1000L);
          }
        }
        else if ((screen.equals("screen_dailyquest")) || (sfApplication.gameState.isDailyQuestComplete()))
        {
          hideFlickerBox();
          transaction.replace(R.id.container, DailyQuestFragment.newInstance());
          findViewById(R.id.adventureBar_container).setVisibility(View.GONE);
          transaction.addToBackStack("wurst");
        }
        else if ((getSupportFragmentManager().getBackStackEntryCount() == 0) && (getSupportFragmentManager().findFragmentById(R.id.container) != null))
        {
          // The running quest view is not on the back stack: once its quest has ended (after its
          // fight), it is removed and the offers show, which Back leaves for the bare tavern.
          getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.container)).commitAllowingStateLoss();
          hideFlickerBox();
          transaction.replace(R.id.container, TavernQuestFragment.newInstance());
          findViewById(R.id.adventureBar_container).setVisibility(View.VISIBLE);
          transaction.addToBackStack("wurst");
        }
        else
        {
          // Remaining events leave the container as it is and only show the flicker box and the
          // adventure bar.
          showFlickerBox();
          findViewById(R.id.adventureBar_container).setVisibility(View.VISIBLE);
        }
        // commitAllowingStateLoss lets the swap run even after the activity state has been saved.
        // Any failure in this block is only logged.
        transaction.commitAllowingStateLoss();
      }
      catch (Exception e)
      {
        Log.e("SF", "Exception: " + e.getMessage());
      }
    }
  }
  
  /**
   * Shows energy divided by 60. A non-zero esteps is added to the bar value and shown in brackets:
   * energy 3000 with esteps 600 sets progress 60 and the text "<label>: 50 (10)".
   */
  private void updateAdventureBar(int esteps)
  {
    if (esteps != 0)
    {
      adventureBar.setProgress((sfApplication.gameState.energy + esteps) / 60);
      adventureInfo.setText(getTxt(193) + ": " + sfApplication.grouped.format(sfApplication.gameState.energy / 60.0F) + " (" + sfApplication.grouped.format(esteps / 60.0F) + ")");
    }
    else
    {
      adventureInfo.setText(getTxt(193) + ": " + sfApplication.grouped.format(sfApplication.gameState.energy / 60.0F));
      adventureBar.setProgress(sfApplication.gameState.energy / 60);
    }
  }
  
  // The flicker box is only shown while an ad is ready to be played.
  private void showFlickerBox()
  {
    // Layouts without the box skip it through the null check.
    if (findViewById(R.id.flimmerkiste) != null) {
      // The box stays hidden while editing, with tubeOff, or when no unexpired interstitial is
      // cached.
      if ((sfApplication.gameState.isEditing) || (sfApplication.tubeOff) || (sfApplication.adInterstitial == null) || (sfApplication.adInterstitial.isExpired())) {
        findViewById(R.id.flimmerkiste).setVisibility(View.GONE);
      } else {
        findViewById(R.id.flimmerkiste).setVisibility(View.VISIBLE);
      }
    }
  }
  
  private void hideFlickerBox()
  {
    if (findViewById(R.id.flimmerkiste) != null) {
      findViewById(R.id.flimmerkiste).setVisibility(View.GONE);
    }
  }
  
  /**
   * Reads the start action, builds the layout, and prepares ads, static references and overlays.
   * The actual panel is chosen later, when onResumeFragments replays startAction.
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    startAction = "init";
    Bundle extras = getIntent().getExtras();
    if ((extras != null) && (extras.getString("action") != null)) {
      startAction = extras.getString("action");
    }
    screenHelper = new QuestClickListener(this, (byte) 0);
    setContentView(R.layout.screen_taverne);
    // Ads are set up only outside editing and with tubeOff false, the same condition that
    // showFlickerBox checks.
    if ((!sfApplication.gameState.isEditing) && (!sfApplication.tubeOff))
    {
      adListener = new InterstitialListener(this);
      // The ad user id joins playerId, accountId, client config "17" and 1 with underscores.
      String userId = sfApplication.gameState.playerId + "_" + sfApplication.gameState.accountId + "_" + GameState.clientConfig.get("17") + "_" + 1;
      AdColonyAppOptions appOptions = AdColony.getAppOptions();
      // AdColony is configured once with the user id; later taverns only replace the options when
      // the id has changed.
      if (appOptions == null) {
        AdColony.configure(this, new AdColonyAppOptions().setUserID(userId), "YOUR_ADCOLONY_APP_ID", "YOUR_ADCOLONY_ZONE_ID");
      } else if (!appOptions.getUserID().equals(userId)) {
        AdColony.setAppOptions(new AdColonyAppOptions().setUserID(userId));
      }
      // A new interstitial is requested only when none is cached or the cached one has expired;
      // adListener receives the result.
      if ((sfApplication.adInterstitial == null) || (sfApplication.adInterstitial.isExpired())) {
        AdColony.requestInterstitial("YOUR_ADCOLONY_ZONE_ID", adListener);
      }
    }
    animationsEnabled = true;
    // application, instance and flushAnimation are set here, so the static accessors return null
    // before the first onCreate.
    application = (sfApplication)getApplication();
    instance = this;
    flushAnimation = application.rotateAnim;
    // The daily quest button shows only for a dailyquesttype above 0; otherwise it is hidden,
    // unclickable and disabled.
    if ((sfApplication.gameState.dailyQuest != null) && (sfApplication.gameState.dailyQuest.get("dailyquesttype") != null) && (sfApplication.gameState.dailyQuest.get("dailyquesttype").longValue() > 0L)) {
      findViewById(R.id.daily_quest).setVisibility(View.VISIBLE);
    } else {
      findViewById(R.id.daily_quest).setVisibility(View.INVISIBLE);
      findViewById(R.id.daily_quest).setClickable(false);
      findViewById(R.id.daily_quest).setEnabled(false);
    }
    // Overlays are skipped while a quest is running. A displayTag other than 0, 9 and 11, with
    // oktoberfestInfo not "1", loads event_ovl_<displayTag>.png sized to the screen width. Tag 9
    // or oktoberfestInfo "1" shows the beer fest image, tag 11 the St. Patrick's Day image, and
    // otherwise the overlay and the hint are hidden.
    if (!sfApplication.gameState.cachedName.equals(String.valueOf(2))) {
      if ((!sfApplication.gameState.displayTag.equals(Integer.toString(0))) && (!sfApplication.gameState.displayTag.equals(Integer.toString(9))) && (!sfApplication.gameState.displayTag.equals(Integer.toString(11))) && (!sfApplication.gameState.oktoberfestInfo.equals("1")))
      {
        ((ImageView)findViewById(R.id.special_hint)).setImageResource(R.drawable.icon_exclamation);
        ImageLoadTask imageLoadTask = new ImageLoadTask();
        imageLoadTask.setImageView((ImageView)findViewById(R.id.special_overlay));
        int widthPixels = sfApplication.displayMetrics.widthPixels;
        int heightPixels = sfApplication.displayMetrics.heightPixels;
        imageLoadTask.targetSize = widthPixels;
        imageLoadTask.execute(new String[] { "res/gfx/scr/taverne/event_ovl_" + sfApplication.gameState.displayTag + ".png" });
      }
      else if ((sfApplication.gameState.oktoberfestInfo.equals("1")) || (sfApplication.gameState.displayTag.equals(Integer.toString(9))))
      {
        ((ImageView)findViewById(R.id.special_hint)).setImageResource(R.drawable.icon_exclamation);
        ((ImageView)findViewById(R.id.special_overlay)).setImageResource(R.drawable.taverne_beerfest);
      }
      else if (sfApplication.gameState.displayTag.equals(Integer.toString(11)))
      {
        ((ImageView)findViewById(R.id.special_hint)).setImageResource(R.drawable.icon_exclamation);
        ((ImageView)findViewById(R.id.special_overlay)).setImageResource(R.drawable.taverne_stpatricksday);
      }
      else
      {
        findViewById(R.id.special_overlay).setVisibility(View.GONE);
        findViewById(R.id.special_hint).setVisibility(View.GONE);
      }
    }
  }
  
  /**
   * Cancels notification 2 and rebuilds screenHelper, which onStop clears. It then resets the
   * quest choice and replays startAction, so each return to the tavern rebuilds the panel from
   * game state.
   */
  @Override
  public void onResumeFragments()
  {
    super.onResumeFragments();
    notificationManager.cancel(2);
    if (screenHelper == null) {
      screenHelper = new QuestClickListener(this, (byte) 0);
    }
    questIndex = -1;
    onGameEvent(startAction);
  }
  
  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    // The reload menu item is hidden and disabled on this screen.
    menu.findItem(R.id.reload).setVisible(false).setEnabled(false);
    return super.onPrepareOptionsMenu(menu);
  }
  
  /**
   * Closes any open panel, then sends request 210.
   */
  public void drink_beer(View view)
  {
    getSupportFragmentManager().popBackStack("wurst", 1);
    showDialog(0);
    new ServerTask(this).execute(new Integer[] { Integer.valueOf(210) });
  }
  
  /**
   * Hides the bet inputs and shows the do-bet text. Every child except the last of the first child
   * of hutspieler_becher becomes clickable; with four children, indices 0 to 2.
   */
  public void doBet(View view)
  {
    int i = 0;
    findViewById(R.id.bet_pilze).setVisibility(View.GONE);
    findViewById(R.id.bet_pilze_button).setVisibility(View.GONE);
    findViewById(R.id.bet_gold).setVisibility(View.GONE);
    findViewById(R.id.bet_gold_button).setVisibility(View.GONE);
    findViewById(R.id.button_doBet).setVisibility(View.GONE);
    findViewById(R.id.bet_introtext).setVisibility(View.GONE);
    findViewById(R.id.bet_dobettext).setVisibility(View.VISIBLE);
    ViewGroup cups = (ViewGroup)((ViewGroup)findViewById(R.id.hutspieler_becher)).getChildAt(0);
    while (i < cups.getChildCount() - 1)
    {
      cups.getChildAt(i).setClickable(true);
      i++;
    }
  }
  
  /**
   * Adds the absolute typed amount to pilzeBet if the total stays within gemAmount; text that is
   * not a number counts as 0. For example, pilzeBet 5 and input "-3" give 8 when gemAmount is at
   * least 8. A positive pilze bet shows the bet button and zeroes goldBet, so only one currency is
   * staked.
   */
  public void betPilze(View view)
  {
    int amount;
    try
    {
      amount = Integer.parseInt(((EditText)findViewById(R.id.bet_pilze)).getText().toString().trim());
    }
    catch (NumberFormatException e)
    {
      amount = 0;
    }
    if (pilzeBet + Math.abs(amount) <= sfApplication.gameState.gemAmount)
    {
      pilzeBet += Math.abs(amount);
      if (pilzeBet > 0)
      {
        findViewById(R.id.button_doBet).setVisibility(View.VISIBLE);
        findViewById(R.id.bet_starttext).setVisibility(View.GONE);
        goldBet = 0;
        ((TextView)findViewById(R.id.bet_gold_text)).setText(sfApplication.grouped.format(goldBet));
      }
      ((TextView)findViewById(R.id.bet_pilze_text)).setText(sfApplication.grouped.format(pilzeBet));
    }
  }
  
  /**
   * Works like betPilze for gold, with the cap gameState.expireAt / 100; chooseCup multiplies the
   * bet by 100 again when sending. With expireAt 50000, the gold bet can grow to 500.
   */
  public void betGold(View view)
  {
    int amount;
    try
    {
      amount = Integer.parseInt(((EditText)findViewById(R.id.bet_gold)).getText().toString().trim());
    }
    catch (NumberFormatException e)
    {
      amount = 0;
    }
    if (goldBet + Math.abs(amount) <= sfApplication.gameState.expireAt / 100L)
    {
      goldBet += Math.abs(amount);
      if (goldBet > 0)
      {
        findViewById(R.id.button_doBet).setVisibility(View.VISIBLE);
        findViewById(R.id.bet_starttext).setVisibility(View.GONE);
        pilzeBet = 0;
        ((TextView)findViewById(R.id.bet_pilze_text)).setText(sfApplication.grouped.format(pilzeBet));
      }
      ((TextView)findViewById(R.id.bet_gold_text)).setText(sfApplication.grouped.format(goldBet));
    }
  }
  
  /**
   * Plays the cached interstitial and closes the tavern; without an unexpired ad the tap does
   * nothing.
   */
  public void showAd(View view)
  {
    if ((sfApplication.adInterstitial != null) && (!sfApplication.adInterstitial.isExpired()))
    {
      sfApplication.adInterstitial.show();
      finish();
    }
  }
  
  public void showDicegame(View view)
  {
    onGameEvent("screen_dicegame");
  }
  
  public void showBarkeeper(View view)
  {
    onGameEvent("screen_barkeeper");
  }
  
  public void showHutspieler(View view)
  {
    onGameEvent("screen_hutspieler");
  }
  
  @Override
  public void showItemsScreen(View view)
  {
    // Opens the items screen by intent action, passing the tavern as "after" and interactionMode
    // 1.
    startActivity(new Intent("com.ralletro.shakesfidgetclassic.ITEMSVIEW").putExtra("after", "com.ralletro.shakesfidgetclassic.TAVERN").putExtra("interactionMode", 1));
  }
  
  public void showQuest(View view)
  {
    onGameEvent("screen_quest");
  }
  
  public void tavernShowDailyQuest(View view)
  {
    onGameEvent("screen_dailyquest");
  }
  
  /**
   * Closes any open panel, then sends request 1115.
   */
  public void collectDailyQuest(View view)
  {
    getSupportFragmentManager().popBackStack("wurst", 1);
    showDialog(0);
    new ServerTask(this).execute(new Integer[] { Integer.valueOf(1115) });
  }
  
  /**
   * Clearing the panel first lets showHutspieler put a fresh ShellGamerFragment in place.
   */
  public void betAgain(View view)
  {
    getSupportFragmentManager().popBackStack("wurst", 1);
    showHutspieler(view);
  }
  
  /**
   * Needs a selected offer from 0 to 2, else does nothing. Request 201 carries the 1-based offer,
   * so questIndex 0 sends 1.
   */
  public void do_quest(View view)
  {
    if ((questIndex >= 0) && (questIndex < 3))
    {
      // With a non-empty quests[questIndex][5] and getFreeSlot(true) == -1 (backpack full), the first tap
      // only shows a warning. A second tap goes ahead and sets adventureCode "1".
      if ((!sfApplication.gameState.quests[questIndex][5].equals("")) && (sfApplication.gameState.getFreeSlot(true) == -1) && (!questWarningShown))
      {
        questWarningShown = true;
        Toast.makeText(this, getTxt(610), Toast.LENGTH_SHORT).show();
      }
      else
      {
        if ((!sfApplication.gameState.quests[questIndex][5].equals("")) && (sfApplication.gameState.getFreeSlot(true) == -1) && (questWarningShown)) {
          sfApplication.gameState.adventureCode = "1";
        }
        getSupportFragmentManager().popBackStack("wurst", 1);
        showDialog(0);
        new ServerTask(this).execute(new Integer[] { Integer.valueOf(201), Integer.valueOf(questIndex + 1) });
      }
    }
  }
  
  /**
   * Skipping is free while lastBuildTime is non-zero and still in the future; request 203 then
   * goes with 3. Otherwise it needs gems and goes with 1, and with no gems only a toast appears.
   * The countdown is cancelled before the request.
   */
  public void skipQuest(View view)
  {
    boolean free = false;
    if ((sfApplication.gameState.lastBuildTime != 0L) && (sfApplication.isInFuture(sfApplication.gameState.lastBuildTime))) {
      free = true;
    }
    if ((!free) && (sfApplication.gameState.gemAmount <= 0)) {
      Toast.makeText(this, getTxt(525), Toast.LENGTH_LONG).show();
    } else {
      if (questTimer != null) {
        questTimer.cancel();
      }
      showDialog(0);
      new ServerTask(this).execute(new Integer[] { Integer.valueOf(203), Integer.valueOf(free ? 3 : 1) });
    }
  }
  
  /**
   * Needs adventureCount above 0; it then cancels the countdown and sends 204, else it shows the
   * same toast as skipQuest.
   */
  public void skipQuestHourglas(View view)
  {
    if (sfApplication.gameState.adventureCount > 0)
    {
      if (questTimer != null) {
        questTimer.cancel();
      }
      showDialog(0);
      new ServerTask(this).execute(new Integer[] { Integer.valueOf(204) });
    }
    else
    {
      Toast.makeText(this, getTxt(525), Toast.LENGTH_LONG).show();
    }
  }
  
  /**
   * Clears the quest selection and the countdown, closes the panels, then sends request 202.
   */
  public void cancelQuest(View view)
  {
    questIndex = -1;
    if (questTimer != null) {
      questTimer.cancel();
    }
    getSupportFragmentManager().popBackStack("wurst", 1);
    showDialog(0);
    new ServerTask(this).execute(new Integer[] { Integer.valueOf(202) });
  }
  
  public void flushToilet(View view)
  {
    // The flush sound plays before the request is sent.
    application.playFlush(false);
    ((ImageView)view).setImageResource(R.drawable.toilet_chain_3);
    showDialog(0);
    new ServerTask(this).execute(new Integer[] { Integer.valueOf(231) });
  }
  
  /**
   * Opens the toilet only through request 230; this method does not call onGameEvent itself.
   */
  public void showToilet(View view)
  {
    showDialog(0);
    new ServerTask(this).execute(new Integer[] { Integer.valueOf(230) });
  }
  
  /**
   * Acts only on the first pick of a round and only with a stake. The cup's index in its parent
   * picks the background: 0, 1 and 2 show hut images 1 to 3, and any other index keeps the
   * all-cups image. Request 220 sends goldBet * 100 and pilzeBet; goldBet 5 sends 500 and 0.
   */
  public void chooseCup(View view)
  {
    if ((chosenCupIndex == -1) && ((pilzeBet > 0) || (goldBet > 0)))
    {
      chosenCupIndex = ((ViewGroup)view.getParent()).indexOfChild(view);
      chosenCup = ((ImageView)view);
      int i = R.drawable.hutspieler_hut_alle;
      switch (chosenCupIndex)
      {
      case 0: 
        i = R.drawable.hutspieler_hut_1;
        break;
      case 1: 
        i = R.drawable.hutspieler_hut_2;
        break;
      case 2: 
        i = R.drawable.hutspieler_hut_3;
      }
      findViewById(R.id.hutspieler_becher).setBackgroundResource(i);
      showDialog(0);
      new ServerTask(this).execute(new Integer[] { Integer.valueOf(220), Integer.valueOf(goldBet * 100), Integer.valueOf(pilzeBet) });
    }
  }
  
  @Override
  public void go_back(View view)
  {
    // With no panel open, Back leaves the tavern as on the other screens.
    if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
      finish();
    } else {
      // Otherwise every "wurst" panel is popped at once, back to the bare tavern.
      getSupportFragmentManager().popBackStack("wurst", 1);
    }
  }
  
  /**
   * Drops screenHelper, which onResumeFragments rebuilds, and clears the overlay image. The cast
   * to BitmapDrawable throws when the overlay holds another drawable or none; such exceptions are
   * swallowed and the overlay is left as it is.
   */
  @Override
  protected void onStop()
  {
    super.onStop();
    screenHelper = null;
    try
    {
      if (((BitmapDrawable)((ImageView)findViewById(R.id.special_overlay)).getDrawable()).getBitmap() != null) {
        ((ImageView)findViewById(R.id.special_overlay)).setImageResource(0);
      }
    }
    catch (Exception e) {}
    System.gc();
  }
  
  @Override
  public void onBackPressed()
  {
    // The flicker box is shown again before the default back handling runs.
    showFlickerBox();
    super.onBackPressed();
  }
  
  @Override
  public void onWindowFocusChanged(boolean hasFocus)
  {
    super.onWindowFocusChanged(hasFocus);
    // Animations are skipped while they are turned off. After any failure they stay off until the next
    // onCreate, since only onCreate sets animationsEnabled again.
    if ((!sfApplication.animationsOff) && (animationsEnabled))
    {
      ImageView armView = (ImageView)findViewById(R.id.anim_arme);
      ImageView candleView = (ImageView)findViewById(R.id.anim_kerzen);
      View flickerView = findViewById(R.id.flimmerkiste);
      if (hasFocus)
      {
        try
        {
          armView.setBackgroundResource(R.drawable.taverne_arm);
          armAnimation = ((AnimationDrawable)armView.getBackground());
          armAnimation.start();
          candleView.setBackgroundResource(R.drawable.taverne_kerzen);
          candleAnimation = ((AnimationDrawable)candleView.getBackground());
          candleAnimation.start();
          if ((!sfApplication.gameState.isEditing) && (!sfApplication.tubeOff))
          {
            flickerView.setBackgroundResource(R.drawable.anim_flimmerkiste);
            flickerAnimation = ((AnimationDrawable)flickerView.getBackground());
            flickerAnimation.start();
          }
        }
        catch (OutOfMemoryError e)
        {
          animationsEnabled = false;
          System.gc();
        }
        catch (Exception e)
        {
          animationsEnabled = false;
          System.gc();
        }
      }
      else
      {
        if (armAnimation != null) {
          armAnimation.stop();
        }
        if (candleAnimation != null) {
          candleAnimation.stop();
        }
        if (flickerAnimation != null) {
          flickerAnimation.stop();
        }
        // On focus loss the animation backgrounds are detached and removed. The flicker view is
        // touched only under the same condition that gave it a background.
        armView.getBackground().setCallback(null);
        armView.setBackgroundDrawable(null);
        candleView.getBackground().setCallback(null);
        candleView.setBackgroundDrawable(null);
        if ((!sfApplication.gameState.isEditing) && (!sfApplication.tubeOff))
        {
          flickerView.getBackground().setCallback(null);
          flickerView.setBackgroundDrawable(null);
        }
      }
    }
  }
  
  @Override
  public void onPause()
  {
    // Animations stop and the quest timer is cancelled. The timer is recreated only when
    // onGameEvent takes the running quest branch.
    super.onPause();
    if (armAnimation != null) {
      armAnimation.stop();
    }
    if (candleAnimation != null) {
      candleAnimation.stop();
    }
    if (flickerAnimation != null) {
      flickerAnimation.stop();
    }
    if (questTimer != null) {
      questTimer.cancel();
    }
  }
}
