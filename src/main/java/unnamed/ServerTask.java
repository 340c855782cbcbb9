/*
 * Runs one server action per task on a background thread and turns the outcome into a screen
 * change on the UI thread. doInBackground hands the Integer arguments to runAction, which picks a
 * branch by the first number, calls the shared sfApplication.gameState or sends a named command
 * with string parameters, and encodes the outcome as "<screen>#<true|false>". onPostExecute splits
 * that string, closes dialogs, shows a toast, and either starts an activity for some screen names
 * or passes the name to the view's onGameEvent. Many inputs such as chat text, passwords and
 * targets come from static sfApplication fields, which several branches clear after use.
 * fetchServerList and saveGameFile load server lists and language data and report progress through
 * onProgressUpdate.
 */
package unnamed;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.ralletro.shakesfidgetclassic.genericView;
import com.ralletro.shakesfidgetclassic.sfApplication;
import com.ralletro.shakesfidgetclassic.sfLoginActivity;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * Takes Integer arguments, publishes String arrays as progress and returns the encoded
 * "<screen>#<success>" string.
 */
public final class ServerTask extends AsyncTask<Integer, String, String>
{
	/**
	 * Set to true only by action 158; it is public so code holding the task can see that the run
	 * stores the last fight without showing anything.
	 */
	public boolean silent = false;
	/**
	 * The activity this task acts on: it supplies dialogs, private file output, notifications,
	 * activity starts and the final onGameEvent call.
	 */
	private genericView view;
	
	/**
	 * The view must stay valid until onPostExecute has run, since every UI step after the request
	 * goes through it.
	 */
	public ServerTask(genericView view)
	{
		this.view = view;
	}
	
	// Runs the request for the given action id and returns "<screen>#<success>", or null when cancelled.
	private String runAction(Integer args[]) {
		// Registers this task with genericView before any cancel check, so the view knows which
		// task is current even when the run returns null at once.
		genericView.setCurrentTask(this);
		int action = args[0].intValue();
		// Starts as true, so branches that make a request without storing its result, such as 811,
		// 702 or 1250, still report success.
		boolean success = true;
		
		// Remains the screen for any branch that never sets one, including unknown ids and action
		// 145.
		String screen = "screen_home";

		// A task cancelled before it started does no request and yields null.
		if (isCancelled())
		{
			return null;
		}		 
		else if (action == 800)
		{
			screen = "creation_result";
			// Creates the account through the view; the outcome is not read here, so the run
			// always reports "creation_result#true".
			this.view.createAccount();
			success = true;
		}
		else if (action == 1)
		{
			screen = "screen_char_creation";
			// The game state is rebuilt first so the creation server address and the client config
			// land on the new instance.
			sfApplication.initGame();
			sfApplication.gameState.setServerAddress(sfLoginActivity.getCreationServer());
			GameState state = sfApplication.gameState;
			GameState.loadClientConfig("/client_cfg.php");
			success = true;
		}
		else if (action == 322)
		{
			screen = "screen_hexe";
			success = sfApplication.gameState.gotoHexe();
		}
		else if (action == 103)
		{
			screen = "screen_work";
			success = sfApplication.gameState.finishWork();
		}
		else if (action == 822)
		{
			screen = "screen_tower";
			GameState state = sfApplication.gameState;
			// Succeeds only if building is enabled; no request is sent for this action.
			success = GameState.isBuildEnabled();
		}
		else if (action == 823)
		{
			screen = "redraw_current_begleiter";
			GameState state = sfApplication.gameState;
			int level = args[1].intValue();
			success = state.buyTowerLevel(level);
		}
		else if (action == 811)
		{
			screen = "screen_home_resendEmailValidation";
			GameState state = sfApplication.gameState;
			state.send("AccountValidationAgain", null);
		}
		else if (action == 1001)
		{
			// The server list result is ignored here; only the language file decides success, and
			// on failure the screen stays "screen_home".
			fetchServerList(true);
			success = saveGameFile();
			if (success) {
				screen = "newLanguageLoaded";
			}
		}
		else if (action == 999)
		{
			// A single-entry progress array makes onProgressUpdate fill the bar to its maximum.
			success = fetchServerList(false);
			if (success) {
				publishProgress(new String[] { "Found serverlist." });
			}
			// The language file is saved whether or not a server list was found, and
			// "parseServerList" is returned either way.
			saveGameFile();
			screen = "parseServerList";
		}
		else if (action == 710)
		{
			screen = "screen_character_redraw_potions";
			GameState state = sfApplication.gameState;
			String[] params = new String[1];
			int potion = args[1].intValue();
			// The potion index is sent as a decimal string, for example 3 becomes "3".
			params[0] = (potion + "");
			success = state.send("PlayerPotionKill", params);
		}
		else if (action == 701)
		{
			screen = "guild_chat";
			success = sfApplication.gameState.sendChatMsg(sfApplication.chatMessage);
			if (success) {
				// The message field is cleared only after a successful send, so a failed message
				// stays available for another try.
				sfApplication.chatMessage = "";
			}
		}
		else if (action == 703)
		{
			screen = "guild_chat";
			GameState state = sfApplication.gameState;
			String message = sfApplication.chatMessage;
			// Splits at the first space only: the first word names the recipient and the rest is
			// the text. For "ab_cd hello there" the parameters become "ab cd" and "hello there".
			String[] parts = message.split(" ", 2);
			if (parts.length == 2)
			{
				String[] params = new String[2];
				// Both '#' and '_' in the recipient stand for spaces in the name.
				params[0] = parts[0].replace("#", " ").replace("_", " ");
				params[1] = parts[1];
				success = state.send("PlayerWhisper", params);
				if (success) {
					// The whole typed line, prefixed with "@", becomes the title shown for the
					// whisper.
					state.displayTitle = ("@" + message);
				}
			}
			else
			{
				// A message with no space has no text part, so nothing is sent.
				success = false;
			}
			if (success) {
				sfApplication.chatMessage = "";
			}
		}
		else if (action == 702)
		{
			screen = "guild_chat";
			sfApplication.gameState.pollOnce();
		}
		else if (action == 600)
		{
			screen = "screen_home_updateblink";
		}
		else if (action == 614)
		{
			screen = "restart_guild";
			// If creation fails the screen becomes "none" while success stays true, so no error is
			// flagged; on success the name field is cleared and a pending busy state is polled
			// once.
			if (sfApplication.gameState.createGuild(sfApplication.newGuildName)) {
				sfApplication.newGuildName = "";
				if (sfApplication.gameState.busy) {
					sfApplication.gameState.pollOnce();
				}
			} else {
				screen = "none";
			}
		}
		else if (action == 820)
		{
			screen = "none";
			if (sfApplication.crestGenerator != null) {
				success = sfApplication.gameState.setGuildInfo(sfApplication.crestGenerator);
			} else {
				success = false;
			}
			// The crest is dropped whatever the outcome, so each crest action needs a freshly
			// built crestGenerator.
			sfApplication.crestGenerator = null;
		}
		else if (action == 821)
		{
			screen = "none";
			if (sfApplication.crestGenerator != null)
			{
				GameState state = sfApplication.gameState;
				String[] params = new String[1];
				// The crest travels as a group chat message: the prefix "$r?" followed by the
				// crest's code string.
				params[0] = ("$r?" + sfApplication.crestGenerator.toCode());
				success = state.send("GroupChat", params);
			}
			else
			{
				success = false;
			}
			sfApplication.crestGenerator = null;
		}
		else if (action == 805)
		{
			// Both the current and the new password must be non-empty; otherwise success is false
			// and the screen stays "screen_home".
			if ((!sfApplication.newPassword.equals("")) && (!sfApplication.password.equals("")))
			{
				screen = "changedPW_success";
				// The outcome is carried by the screen name, not by success, which stays true
				// whether the change worked or not.
				boolean changed = sfApplication.gameState.changePassword(sfApplication.password, sfApplication.newPassword);
				if (!changed) {
					screen = "changedPW_error";
				}
				// Both password fields are cleared after every attempt, successful or not.
				sfApplication.password = "";
				sfApplication.newPassword = "";
			}
			else
			{
				success = false;
			}
		}
		else if (action == 802)
		{
			// The confirmation text and the password must both be non-empty before a deletion is
			// requested.
			if ((!sfApplication.deletionConfirm.equals("")) && (!sfApplication.password.equals("")))
			{
				screen = "deletedAccount_success";
				boolean deleted = sfApplication.gameState.deleteAccount(sfApplication.password, sfApplication.deletionConfirm);
				if (!deleted) {
					screen = "deletedAccount_error";
				}
				// The password and confirmation are cleared after every attempt; a successful
				// deletion later sends the user to the login screen.
				sfApplication.password = "";
				sfApplication.deletionConfirm = "";
			}
			else
			{
				success = false;
			}
		}
		else if (action == 300)
		{
			screen = "screen_dungeons";
			success = sfApplication.gameState.openDungeon();
		}
		else if (action == 3001)
		{
			screen = "screen_dungeons_reloaded_twister";
			success = sfApplication.gameState.openDungeon();
		}
		else if (action == 400)
		{
			screen = "screen_weaponshop";
			sfApplication.gameState.pollScrapbook();
			GameState state = sfApplication.gameState;
			// The scrapbook and server state are refreshed before the shop action so the shop
			// screen reflects current data; none of these results are kept.
			state.pollServer();
			state.sendShakesAction();
		}
		else if (action == 500)
		{
			screen = "screen_magicshop";
			sfApplication.gameState.pollScrapbook();
			GameState state = sfApplication.gameState;
			state.pollServer();
			state.sendFidgetAction();
		}
		else if (action == 116)
		{
			screen = "screen_album";
			success = sfApplication.gameState.pollScrapbook();
		}
		else if (action == 200)
		{
			screen = "screen_taverne";	
			success = sfApplication.gameState.checkAdventure();
			// When checkAdventure leaves the cooldown flag set, the run switches to the fight
			// screen, clears notification 2 and the quest notification, and resets the flag so the
			// next check starts clean.
			if (sfApplication.gameState.cooldownActive) {
				screen = "screen_fight";
				this.view.notificationManager.cancel(2);
				genericView.getNotificationManager(this.view).cancel(genericView.app.questNotificationId);
				sfApplication.gameState.cooldownActive = false;
			}	
		}
		else if (action == 201)
		{
			screen = "screen_taverne";
			success = sfApplication.gameState.startAdventure(args[1].intValue());
		}
		else if (action == 202)
		{
			screen = "screen_quest";
			success = sfApplication.gameState.cancelQuest();
			if (success) {
				genericView.getNotificationManager(this.view).cancel(genericView.app.questNotificationId);
			}
		}
		else if (action == 203)
		{
			screen = "screen_fight";
			success = sfApplication.gameState.skipQuest(args[1].intValue());
			if (success)
			{
				genericView.getNotificationManager(this.view).cancel(genericView.app.questNotificationId);
				// An argument of 1 skips with a gem, so the local gem count is lowered by one
				// without waiting for a refresh.
				if (args[1].intValue() == 1) {
					sfApplication.gameState.gemAmount -= 1;
				}

			}
			// The cooldown flag is reset even when the skip failed.
			sfApplication.gameState.cooldownActive = false;
		}
		else if (action == 204)
		{
			screen = "screen_fight";
			success = sfApplication.gameState.skipQuestHourglas();
			if (success)
			{
				genericView.getNotificationManager(this.view).cancel(genericView.app.questNotificationId);
				// A skip with the hourglass spends one adventure, mirrored locally on success.
				sfApplication.gameState.adventureCount -= 1;
			}
			sfApplication.gameState.cooldownActive = false;
			
		}
		else if (action == 210)
		{
			screen = "screen_barkeeper";
			success = sfApplication.gameState.send("PlayerBeerBuy", null);
		}
		else if (action == 1250)
		{
			screen = "advent_calendar_opened";
			sfApplication.gameState.send("PlayerOpenCalender", null);
		}
		else if (action == 1270)
		{
			screen = "dice_rolled_1";
			success = sfApplication.gameState.rollDiceDefault(args[1].intValue());
		}
		else if (action == 1271)
		{
			// The seventh argument picks the screen: 1 leads to "dice_rolled_2_getReward",
			// anything else to "dice_rolled_2".
			if (args[6].intValue() == 1)
			{
				screen = "dice_rolled_2_getReward";
			}
			else
			{
				screen = "dice_rolled_2";
			}
			// Arguments 1 to 5 are passed as decimal strings, one per die.
			success = sfApplication.gameState.rollDice(0, String.valueOf(args[1]), String.valueOf(args[2]), String.valueOf(args[3]), String.valueOf(args[4]), String.valueOf(args[5]));
		}
		else if (action == 1280)
		{
			screen = "???";
			success = sfApplication.gameState.send("PlayerChangeDruidMask", new String[] { args[1] + "" });
		}
		else if (action == 1115)
		{
			screen = "screen_taverne";
			success = sfApplication.gameState.collectDailyQuest();
		}
		else if (action == 220)
		{
			screen = "screen_hutspieler_result";
			GameState state = sfApplication.gameState;
			int gold = args[1].intValue();
			int coins = args[2].intValue();
			// Gold takes precedence over coins; with neither positive nothing is sent and the run
			// fails.
			if (gold > 0)
			{
				success = state.send("PlayerGambleGold", new String[] { gold + "" });
			}
			else if (coins > 0)
			{
				success = state.send("PlayerGambleCoins", new String[] { coins + "" });
			}
			else
			{
				success = false;
			}
		}
		else if (action == 100)
		{
			screen = "screen_work";
			success = sfApplication.gameState.doWork(args[1].intValue());
		}
		else if (action == 101)
		{
			screen = "screen_work";	
			success = sfApplication.gameState.cancelWork();
			if (success) {
				genericView.getNotificationManager(this.view).cancel(genericView.app.workNotificationId);
			}
		}
		else if (action == 102)
		{
			screen = "screen_work";
			// Calls doWork with 0 and clears the work notification whether or not the call
			// succeeded.
			success = sfApplication.gameState.doWork(0);
			genericView.getNotificationManager(this.view).cancel(genericView.app.workNotificationId);
		}
		else if (action == 171)
		{
			screen = "none";
			success = sfApplication.gameState.refreshSilently();
		}
		else if (action == 601)
		{
			screen = "none";
			sfApplication.gameState.changeGuildDesc();
		}
		else if (action == 607)
		{
			screen = "restart_guild";
			success = sfApplication.gameState.acceptGroupInvite();
		}
		else if (action == 613)
		{
			screen = "guild_members";
			sfApplication.gameState.send("GroupInviteMember", new String[] { sfApplication.inviteName });
			sfApplication.inviteName = "";
		}
		else if (action == 608)
		{
			screen = "guild_members";
			GameState state = sfApplication.gameState;
			// coinLabel holds the name the officer and leader actions use; with it empty nothing
			// is sent.
			if (!state.coinLabel.equals(""))
			{
				success = state.send("GroupSetOfficer", new String[] { state.coinLabel });
			}
			else
			{
				success = false;
			}
		}
		else if (action == 609)
		{
			screen = "guild_members";
			GameState state = sfApplication.gameState;
			if (!state.coinLabel.equals(""))
			{
				success = state.send("GroupSetLeader", new String[] { state.coinLabel });
			}
			else
			{
				success = false;
			}
		}
		else if (action == 611)
		{
			screen = "guild_members";
			success = sfApplication.gameState.updateSelectedMember();
		}
		else if (action == 610)
		{
			// Removing the member whose name matches the one being viewed, compared
			// case-insensitively, restarts the guild screen rather than the member list.
			if (sfApplication.gameState.coinLabel.toLowerCase().equals(sfApplication.gameState.lookAtName.toLowerCase())) {
				// This branch also covers removing oneself, after which the guild screen must be
				// rebuilt from scratch.
				screen = "restart_guild";
			} else {
				screen = "guild_members";
			}
			success = sfApplication.gameState.removeSelectedMember();
		}
		else if (action == 602)
		{
			screen = "restart_guild";
			if (!sfApplication.attackTarget.equals(""))
			{
				success = sfApplication.gameState.attackGroup(sfApplication.attackTarget);
				// The target is cleared only after an attack attempt; an empty target sends
				// nothing.
				sfApplication.attackTarget = "";
			}
			else
			{
				success = false;
			}
		}
		else if (action == 612)
		{
			screen = "guild_buildings";
			// The building index is sent one-based, for example 3 becomes "4".
			success = sfApplication.gameState.send("GroupIncreaseBuilding", new String[] { args[1] + 1 + "" });
		}
		else if (action == 615)
		{
			screen = "guild_buildings";
			success = sfApplication.gameState.increaseGroupSkill(args[1].intValue(), args[2].intValue());
		}
		else if (action == 616)
		{
			screen = "guild_grouppet";
			success = sfApplication.gameState.increaseGroupSkill(2, args[1].intValue());
		}
		else if (action == 605)
		{
			screen = "guild_wars";
			success = sfApplication.gameState.attackGroup("-1");
		}
		else if ((action == 603) || (action == 606))
		{
			screen = "guild_wars";
			// Actions 603 and 606 both mark the player ready; 604 marks not ready.
			success = sfApplication.gameState.setReady(true);
		}
		else if (action == 604)
		{
			screen = "guild_wars";
			success = sfApplication.gameState.setReady(false);
		}
		else if (action == 120)
		{
			screen = "screen_guild";
			success = sfApplication.gameState.pollServer();
			// A busy state after polling gets one more poll so the guild screen sees settled data.
			if (sfApplication.gameState.busy) {
				sfApplication.gameState.pollOnce();
			}
		}
		else if (action == 700)
		{
			screen = "screen_pilzdealer";
		}
		else if (action == 121)
		{
			screen = "guild_donated";
			// The amount is sent in hundreds of gold units, for example 5 becomes "500".
			success = sfApplication.gameState.send("GroupSpendGold", new String[] { args[1].intValue() * 100 + "" });
		}
		else if (action == 122)
		{
			screen = "guild_donated";
			success = sfApplication.gameState.send("GroupSpendCoins", new String[] { args[1].intValue() + "" });
		}
		else if (action == 110)
		{
			screen = "screen_mail";
			GameState state = sfApplication.gameState;
			success = GameState.isFeatureOn();
		}
		else if (action == 111)
		{
			screen = "screen_mail_reload";
			success = sfApplication.gameState.pollServer();
		}
		else if (action == 112)
		{
			screen = "screen_maildetail";
			// A second argument of 1 opens the detail screen without a request.
			if (args[2].intValue() == 1) {
				success = true;
			} else {
				success = sfApplication.gameState.viewMessage(args[1].intValue(), args[2].intValue());
			}
		}
		else if (action == 113)
		{
			// A second argument of 1 leads to the combat log screen, anything else to the reloaded
			// mail list.
			if (args[2].intValue() == 1) {
				screen = "screen_mail_combatlog";
			} else {
				screen = "screen_mail_reload";
			}
			success = sfApplication.gameState.canAffordAt(args[1].intValue(), args[2].intValue());
		}
		else if (action == 114)
		{
			screen = "screen_mail_reload";
			success = sfApplication.gameState.writeAMail(sfApplication.mailRecipient, sfApplication.mailSubject, sfApplication.mailBody);
		}
		else if (action == 140)
		{
			screen = "screen_ehrenhalle";
			int type = args[1].intValue();
			success = sfApplication.gameState.fetchHallOfFameRank(type, args[2].intValue());
		}
		else if (action == 142)
		{
			screen = "screen_ehrenhalle";
			// An empty search string sends nothing and fails; a search is used once and then
			// cleared.
			if (!sfApplication.hallOfFameSearch.equals(""))
			{
				GameState state = sfApplication.gameState;
				int type = args[1].intValue();
				String search = sfApplication.hallOfFameSearch;
				args[2].intValue();
				success = state.fetchHallOfFame(type, search);
				sfApplication.hallOfFameSearch = "";
			}
			else
			{
				success = false;
			}
		}
		else if (action == 141)
		{
			screen = "screen_ehrenhalle_rebuild";
			GameState state = sfApplication.gameState;
			int type = args[1].intValue();
			int direction = args[2].intValue();
			int rank = args[3].intValue();
			args[4].intValue();
			// The type picks the ranking command. A negative direction asks for 30 entries in the
			// third parameter, a positive one in the fourth, and zero sends "0" in both; for
			// example type 1, rank 40, direction -1 sends GroupGetHallOfFame with "40", "", "30",
			// "0". Types outside 0 to 6 send nothing and fail.
			if (type == 0) 
			{
				success = state.send("PlayerGetHallOfFame", new String[] { rank + "", "", direction < 0 ? "30" : "0", direction > 0 ? "30" : "0" });
			} 
			else if (type == 1)
			{
				success = state.send("GroupGetHallOfFame", new String[] { rank + "", "", direction < 0 ? "30" : "0", direction > 0 ? "30" : "0" });
			}
			else if (type == 2)
			{
				success = state.send("fortressgethalloffame", new String[] { rank + "", "", direction < 0 ? "30" : "0", direction > 0 ? "30" : "0" });
			}
			else if (type == 3)
			{
				success = state.send("PetsGetHallOfFame", new String[] { rank + "", "", direction < 0 ? "30" : "0", direction > 0 ? "30" : "0" });
			}
			else if (type == 4)
			{
				success = state.send("underworldgethalloffame", new String[] { rank + "", "", direction < 0 ? "30" : "0", direction > 0 ? "30" : "0" });
			}
			else if (type == 5)
			{
				success = state.send("playergethalloffameglobal", new String[] { rank + "", "", direction < 0 ? "30" : "0", direction > 0 ? "30" : "0" });
			}
			else if (type == 6)
			{
				success = state.send("groupgethalloffameglobal", new String[] { rank + "", "", direction < 0 ? "30" : "0", direction > 0 ? "30" : "0" });
			}
			else
			{
				success = false;
			}
		}
		else if (action == 145)
		{
			GameState state = sfApplication.gameState;
			int mount = args[1].intValue();
			success = state.buyMount(mount);
		}
		else if (action == 146)
		{
			screen = "screen_stall";
			success = sfApplication.gameState.pollServer();
		}
		else if (action == 1100)
		{
			screen = "screen_pets";
			success = sfApplication.gameState.gotoPets();
		}
		else if (action == 1101)
		{
			screen = "screen_pets_detail";
			success = sfApplication.gameState.hasActivePet(args[1].intValue());
		}
		else if (action == 1120)
		{
			screen = "rebuildInventoryDependencies";
			GameState state = sfApplication.gameState;
			int pet = args[1].intValue();
			int food = args[2].intValue();
			// Pet and index parameters here and in the idle and group pet actions are sent
			// one-based, so pet 0 becomes "1".
			success = state.send("playerpetfeed", new String[] { pet + 1 + "", food + "" });
		}
		else if (action == 1200)
		{
			// The screen name carries the raw index, for example index 2 gives "idleIncreased_2".
			screen = "idleIncreased_" + args[1];
			GameState state = sfApplication.gameState;
			int index = args[1].intValue();
			int amount = args[2].intValue();
			success = state.send("IdleIncrease", new String[] { index + 1 + "", amount + "" });
		}
		else if (action == 1201)
		{
			screen = "idlePrestige";
			success = sfApplication.gameState.send("IdlePrestige", new String[] { "0" });
		}
		else if (action == 1203)
		{
			screen = "idleCheat";
			success = sfApplication.gameState.send("IdleCheat", new String[] { args[1] + "" });
		}
		else if (action == 1202)
		{
			screen = "idleMerchantBought";
			GameState state = sfApplication.gameState;
			int index = args[1].intValue();
			int amount = args[2].intValue();
			int option = args[3].intValue();
			success = state.send("IdleMercantBuy", new String[] { index + 1 + "", amount + "", option + "" });
		}
		else if (action == 1121)
		{
			screen = "rebuildInventoryDependencies";
			success = sfApplication.gameState.send("groupsetpetid", new String[] { args[1].intValue() + 1 + "" });
		}
		else if (action == 1104)
		{
			if (sfApplication.gameState.dropTable != null)
			{
				// Looks up the pet PvP opponent by the "pvpenemyid" entry; with no drop table
				// loaded the run fails and the screen stays "screen_home".
				success = genericView.app.lookupPlayer(sfApplication.gameState.dropTable.get("pvpenemyid"), "");
				screen = "screen_pets_pvp_enemy_loaded";
			}
			else
			{
				success = false;
			}
		}
		else if (action == 1130)
		{
			screen = "bought_profi_package";
			success = sfApplication.gameState.buyProfiPackage(args[1].intValue());
		}
		else if (action == 1003)
		{
			screen = "wheel_result";
			success = sfApplication.gameState.send("wheeloffortune", new String[] { args[1] + "" });
			// After a successful spin the background thread waits two seconds before the result
			// screen; an interrupt just ends the wait early.
			if (success) {
				try {
					Thread.sleep(2000L);
				} catch (Exception e) {}
			}
		}
		else if (action == 1018)
		{
			screen = "underworld_loaded_timemachine";
			success = sfApplication.gameState.send("UnderworldLoadTimeMachine", new String[] { Integer.toString(args[1].intValue()) });
		}
		else if (action == 1004)
		{
			screen = "screen_fort";
			success = sfApplication.gameState.pollServer();
		}
		else if (action == 1005)
		{
			boolean gathered = sfApplication.gameState.gather(args[1].intValue(), args[2].intValue(), args[3].intValue());

			// The fight screen is chosen only for underworld gathering (third argument 1) of kind
			// 3 that succeeded and left a battle report with result 1. Otherwise a success gives a
			// name such as "screen_fort_gathered_2" for kind 2 in the fortress, and a failure
			// gives "screen_fort".
			if ((args[3].intValue() == 1) && (args[1].intValue() == 3) && (gathered) && (sfApplication.gameState.battleReport != null) && (sfApplication.gameState.battleReport.result == 1)) {
				screen = "screen_fight";
			} else if (gathered) {
				screen = "screen_" + (args[3].intValue() == 1 ? "underworld" : "fort") + "_gathered_" + args[1];
			} else {
				screen = "screen_fort";
			}
		}
		else if ((action == 1006) || (action == 1007))
		{
			// 1006 and 1007 call the same method with true and false; the third argument again
			// picks underworld (1) or fortress for the screen name.
			success = sfApplication.gameState.toggleBuild(action == 1006, args[1].intValue(), args[2].intValue(), args[3].intValue());
			screen = "screen_" + (args[3].intValue() == 1 ? "underworld" : "fort") + "_building";
		}
		else if ((action == 1015) || (action == 1016))
		{
			success = sfApplication.gameState.toggleGemstone(action == 1015);
			screen = "screen_fort_building";
		}
		else if (action == 1017)
		{
			screen = "screen_fort_gemmed";
			success = sfApplication.gameState.canAfford(args[1].intValue());
		}
		else if (action == 1008)
		{
			boolean built = sfApplication.gameState.finishBuild(args[1].intValue(), args[2].intValue(), args[3].intValue());

			if (built) {
				// A built result with a "gemstoneSlot" entry in the fortress data leads to the gem
				// screen before any underworld or fortress build screen.
				if (sfApplication.gameState.fortressData.get("gemstoneSlot") != null) {
					screen = "screen_fort_gemmed";
				} else {
					screen = "screen_" + (args[3].intValue() == 1 ? "underworld" : "fort") + "_built";
				}
			} else {
				screen = "screen_" + (args[3].intValue() == 1 ? "underworld" : "fort") + "_nothing_built";
			}
		}
		else if (action == 1009)
		{
			// The second argument picks the command and the screen prefix: 1 upgrades an
			// underworld unit, anything else the fortress. Success gives
			// "screen_underworld_upgradedunit" or "screen_fort_upgradedunit", failure just
			// "screen_underworld" or "screen_fort".
			boolean upgraded = sfApplication.gameState.send(args[2].intValue() == 1 ? "underworldupgradeunit" : "fortressupgrade", new String[] { args[1] + "" });
			screen = "screen_" + (upgraded ? (args[2].intValue() == 1 ? "underworld" : "fort") + "_upgradedunit" : new StringBuilder().append(args[2].intValue() == 1 ? "underworld" : "fort").toString());
		}
		else if (action == 1010)
		{
			boolean started = sfApplication.gameState.startBuildUnit(args[1].intValue(), args[2].intValue());

			screen = started ? "screen_fort_builtunit" : "screen_fort";
		}
		else if (action == 1011)
		{
			boolean unlocked = sfApplication.gameState.isUnlocked(args[1].intValue());
			boolean prepared;

			// When unlocked and the first "fortressEnemy" entry is non-zero, that id is looked up
			// and the lookup decides; with a zero entry the unlock result alone decides.
			if ((unlocked) && (sfApplication.gameState.fortressData.get("fortressEnemy")[0] != 0)) {
				prepared = genericView.app.lookupPlayer((sfApplication.gameState.fortressData.get("fortressEnemy")[0] + ""), "");
			} else {
				prepared = unlocked;
			}

			screen = prepared ? "screen_fort_attackprepared" : "screen_fort";
		}
		else if (action == 1012)
		{
			success = sfApplication.gameState.send("fortressattack", new String[] { args[1] + "" });
			screen = success ? "screen_fight" : "screen_fort";
		}
		else if (action == 1013)
		{
			success = sfApplication.gameState.send("fortressgroupbonusupgrade", null);
			screen = success ? "screen_fort_upgradeknights" : "screen_fort";
		}
		else if (action == 105)
		{
			screen = "logout";
			success = sfApplication.gameState.logout();
		}
		else if (action == 150)
		{
			screen = "screen_arena";
			success = sfApplication.gameState.send("PlayerGetArenaEnemy", null);
		}
		else if (action == 1014)
		{
			screen = "screen_arena";
			// The list is cleared first so its size after the enemy request shows how many
			// opponents the server returned.
			sfApplication.gameState.logEntries.clear();
			success = sfApplication.gameState.send("playerarenaenemy", new String[0]);
			if (sfApplication.gameState.logEntries.size() < 3) {
				// With fewer than three entries each of the three ids in scoreValues is looked up.
				// altGameState is cleared before every lookup, and after a successful lookup it is
				// appended when the list has no entry at that slot yet, or stored over the entry
				// at that slot. success ends as the result of the last lookup.
				for (int slot = 0; slot < 3; slot++) {
					sfApplication.altGameState = null;
					success = genericView.app.lookupPlayer(sfApplication.gameState.scoreValues[slot] + "", "");

					if (success) {
						if ((sfApplication.gameState.logEntries.isEmpty()) || (sfApplication.gameState.logEntries.size() <= slot))
							sfApplication.gameState.logEntries.add(sfApplication.altGameState);
						else {
							sfApplication.gameState.logEntries.set(slot, sfApplication.altGameState);
						}
					}
				}
			}	
		}
		else if (action == 155)
		{
			screen = "screen_fight";
			success = sfApplication.gameState.fight(sfApplication.gameState.arenaEnemyName);
		}
		else if (action == 1110)
		{
			// rankText names the underworld target; empty means nothing is sent, and it is cleared
			// after one attack.
			if (!sfApplication.gameState.rankText.equals("")) {
				screen = "screen_fight";
				success = sfApplication.gameState.send("underworldattack", new String[] { sfApplication.gameState.rankText });
				sfApplication.gameState.rankText = "";
			} else {
				success = false;
			}
		}
		else if (action == 358)
		{
			boolean started = sfApplication.gameState.send("GroupPortalBattle", null);

			if (started) {
				screen = "screen_fight";
			} else
				screen = "none";
		}
		else if (action == 617)
		{
			boolean started = sfApplication.gameState.sendGroupPetBattle();
			if (started) {
				screen = "screen_fight";
			} else
				screen = "none";
		}
		else if (action == 158)
		{
			silent = true;
			sfApplication.gameState.storeLastFight();
			screen = "silent";
		}
		else if (action == 156)
		{
			success = sfApplication.gameState.viewMessage(args[1].intValue(), args[2].intValue());
			screen = success ? "screen_fight" : "none";
		}
		else if (action == 157)
		{
			boolean loaded = false;
			// Requires exactly three fight ids; they are cleared after one load, and anything else
			// leads to "none".
			if ((sfApplication.fightIds != null) && (sfApplication.fightIds.length == 3)) {
				loaded = sfApplication.gameState.getLastFight(sfApplication.fightIds);

				sfApplication.fightIds = null;
			}
			screen = loaded ? "screen_fight" : "none";
		}
		else if (action == 301)
		{
			screen = "screen_fight";
			// Dungeon 14 is fought through the portal command instead of fightDungeon.
			if (args[1].intValue() == 14)
				success = sfApplication.gameState.send("PlayerPortalBattle", null);
			else {
				success = sfApplication.gameState.fightDungeon(args[1].intValue());
			}
		}
		else if (action == 1102)
		{
			screen = "screen_fight";
			success = sfApplication.gameState.fightPetsDungeon(args[1].intValue(), args[2].intValue());
		}
		else if (action == 1103)
		{
			screen = "screen_fight";
			success = sfApplication.gameState.fightPetPvp(args[1].intValue());
		}
		else if (action == 1002)
		{
			screen = "reloaded";
			sfApplication.gameState.pollServer();
		}
		else if (action == 1000)
		{
			screen = "screen_home";
			// The cooldown flag is reset before polling so the home screen starts without it.
			sfApplication.gameState.cooldownActive = false;
			success = sfApplication.gameState.pollServer();
		}
		else if (action == 160)
		{
			screen = "screen_character";
			success = sfApplication.gameState.pollServer();
		}
		else if (action == 162)
		{
			screen = "screen_other_character";
			success = genericView.app.lookupPlayer(sfApplication.otherPlayerName, sfApplication.otherGuildName);
		}
		else if (action == 125)
		{
			screen = "screen_other_guild";
			success = genericView.app.lookupGuild(sfApplication.otherGuildName);
		}
		else if (action == 161)
		{
			screen = "screen_character_redraw_attribs";
			success = sfApplication.gameState.send("PlayerAttributIncrease", new String[] { args[1] + "", args[2] + "" });
		}
		else if (action == 323)
		{
			screen = "screen_hexe_update";
			GameState state = sfApplication.gameState;
			// The slot is made one-based, then slots up to 15 map to table 2 at slot minus 10 and
			// later slots to table 5 at slot minus 15. For argument 11: slot 12, table 2, place 2;
			// for argument 16: slot 17, table 5, place 2.
			int slot = args[1].intValue() + 1;
			int table = slot <= 15 ? 2 : 5;
			int place = slot <= 15 ? slot - 10 : slot - 15;
			success = state.send("PlayerWitchSpendItem", new String[] { table + "", place + "" });
		}
		else if (action == 324)
		{
			screen = "screen_hexe_update";
			success = sfApplication.gameState.witchEnchant(args[1].intValue());
		}
		else if (action == 325)
		{
			// The potion index rides in the screen name after a '|', for example
			// "screen_hexe_showPotion|3".
			screen = "screen_hexe_showPotion|" + args[1];
			success = sfApplication.gameState.send("PlayerWitchBrewPotion", new String[] { Integer.toString(args[1].intValue()) });
		}
		else if (action == 170)
		{
			screen = "rebuildInventoryDependencies";
			int source = args[1].intValue();
			int target = args[2].intValue();
			int count = args[3].intValue();
			success = sfApplication.gameState.moveItem(source, target, count, args[4]
					.intValue(), args[5].intValue());
		}
		else if (action == 173)
		{
			screen = "rebuildInventoryDependencies";
			GameState state = sfApplication.gameState;
			int slot = args[1].intValue();
			int section = args[2].intValue();
			int pictureValue = args[3].intValue();
			int companion = args[4].intValue();
			// Made one-based before mapping. With section 1 the table is "5" at slot minus 15.
			// Slots up to 10 use table "1" when the companion is negative, otherwise 101 plus the
			// companion index ("101" for companion 0), at the slot itself. Slots 11 to 15 use
			// table "2" at slot minus 10; later slots use table "1" at slot minus 15 up to 21,
			// then slot minus 21. Argument 17 gives slot 18, table "1", place 3.
			slot += 1;
			String tableToGet = (section == 1 ? "5" : slot <= 10 ? companion < 0 ? "1" : 100 + companion + 1 + "" : slot <= 15 ? "2" : "1");
			int actualPlace = (section == 1 ? slot - 15 : slot <= 10 ? 0 + slot : slot <= 15 ? slot - 10 : slot <= 21 ? slot - 15 : slot - 21);

			success = state.send("ItemChancePicture", new String[] { tableToGet, actualPlace + "", pictureValue + "" });
			if (success) {
				// After a successful picture change the item is moved onto its own place, and that
				// result is not kept.
				state.send("playerItemMove", new String[] { tableToGet, actualPlace + "", tableToGet, actualPlace + "" });
			}
		}
		else if (action == 172)
		{
			screen = "redraw_current_begleiter";
			GameState state = sfApplication.gameState;
			int sourceSlot = args[1].intValue();
			int targetSlot = args[2].intValue();
			int companion = args[3].intValue();
			// Both slots are made one-based, but a negative target stays as given. Slots up to 10
			// map to the companion table 101 plus the companion index at the slot itself, 11 to 15
			// to table "2" at slot minus 10, and higher slots to table "5" at slot minus 15.
			// Source 11 with companion 1 gives slot 12, table "2", place 2.
			sourceSlot += 1;
			if (targetSlot >= 0) {
				targetSlot += 1;
			}

			String sourceTable = (sourceSlot <= 10 ? 100 + companion + 1 + "" : sourceSlot <= 15 ? "2" : "5");
			int sourcePlace = (sourceSlot <= 10 ? 0 + sourceSlot : sourceSlot <= 15 ? sourceSlot - 10 : sourceSlot - 15);
			String targetTable = (targetSlot <= 10 ? 100 + companion + 1 + "" : targetSlot <= 15 ? "2" : "5");
			int targetPlace = (targetSlot <= 10 ? 0 + targetSlot : targetSlot <= 15 ? targetSlot - 10 : targetSlot - 15);

			success = state.send("playerItemMove", new String[] { sourceTable, sourcePlace + "", targetTable,
					targetPlace + "" });
		}
		else if (action == 401)
		{
			screen = "rebuildInventoryDependencies";
			int source = args[1].intValue();
			int target = args[2].intValue();
			int count = args[3].intValue();
			success = sfApplication.gameState.moveItem(source, target, count, 0, -1);
			// A failed move fetches the server message so the failure can be shown.
			if (!success) {
				sfApplication.gameState.takeMessage();
			}
		} else if (action == 501) {
			screen = "rebuildInventoryDependencies";
			GameState state = sfApplication.gameState;
			int shop = args[1].intValue();

			// Shop 1 asks for wares "2" and then runs the fidget action; any other shop asks for
			// "1" and runs the shakes action. Neither result changes success.
			if (state.send("PlayerNewWares", new String[] { shop == 1 ? "2" : "1" }))
				if (shop == 1)
					state.sendFidgetAction();
				else
					state.sendShakesAction();
		}
		else if (action == 230)
		{
			boolean canUse = sfApplication.gameState.canUseToilet();

			if (canUse) {
				screen = "screen_toilet";
			} else
				screen = "screen_taverne";
		}
		else if (action == 231)
		{
			screen = "screen_toilet";
			sfApplication.gameState.flushToilet();
		}
		else
		{
			// Unknown ids fail with the default "screen_home".
			success = false;
		}
		// Runs after every branch, including unknown ids, so alarms follow any pending action
		// state.
		if (sfApplication.gameState.actionPending) {
			this.view.updateAlarms();
		}
		// A cancel during the request drops the result, so a cancelled run never reaches screen
		// handling.
		if (isCancelled()) return null;

		// No branch returns a screen name containing '#', which onPostExecute uses to split the
		// string.
		return screen + "#" + success;
	}

	/**
	 * Loads the language data for the current language, applies its server config and the
	 * language, and stores the text in a private file named "sfgame_" plus the language. Empty
	 * content returns false before writing; any non-empty content returns true, since write errors
	 * are caught and ignored.
	 */
	private boolean saveGameFile()
	{
		String lang = sfApplication.language;

		boolean saved = false;

		String contentToSave = GameState.fetchLang(lang);
		sfApplication.parseServerConfig(contentToSave);
		sfApplication.setLanguage(sfApplication.language);

		if (contentToSave.length() <= 0) {
			return saved;
		}
		FileOutputStream fos = null;
		try {
			fos = this.view.openFileOutput("sfgame_" + sfApplication.language, 0);
			fos.write(contentToSave.getBytes());
			fos.close();
		}
		catch (Exception e) {
		}
		if (fos != null) {
			try {
				fos.close();
			}
			catch (Exception e) {
			}
		}
		saved = true;

		return saved;
	}

	/**
	 * Tries server list sources in order until one loads: the selected server, then the first
	 * server of the region mapped from the current language, then each server of the selected
	 * country in turn, then the first server of each country in the map's iteration order. When
	 * quiet is false each attempt publishes the host with a position and total, for example the
	 * second of five hosts sends "2" and "5".
	 */
	private boolean fetchServerList(boolean quiet)
	{

		boolean found = false;

		if (!sfLoginActivity.selectedServer.equals("")) {
			if (!quiet) {
				publishProgress(new String[] { sfLoginActivity.selectedServer, "1", "1" });
			}
			GameState state = sfApplication.gameState;
			// Each attempt fetches "/serverlist_cfg.php" over HTTPS from the chosen host.
			found = GameState.fetchServerList("https://" + sfLoginActivity.selectedServer + "/serverlist_cfg.php");
		}
		if ((!found) && (sfApplication.language != null) && (!sfApplication.language.equals(""))) {
			String region = (String)sfApplication.languageRegions.get(sfApplication.language);
			if (region != null) {
				ArrayList servers = (ArrayList)sfLoginActivity.serversByCountry.get(region);
				if ((servers != null) && (servers.size() > 0)) {
					if (!quiet) {
						publishProgress(new String[] { (String)servers.get(0), "1", "1" });
					}
					GameState state = sfApplication.gameState;
					found = GameState.fetchServerList("https://" + (String)servers.get(0) + "/serverlist_cfg.php");
				}
			}
		}
		if (!found) {
			ArrayList servers = (ArrayList)sfLoginActivity.serversByCountry.get(sfLoginActivity.selectedCountry);
			// No or an unknown country has no server list: then nothing is tried here.
			int count = servers == null ? 0 : servers.size();
			if (!sfLoginActivity.selectedCountry.equals(""))
				for (int index = 0; index < count; index++) {
					// A cancel during the country loop stops at once and reports nothing found.
					if (isCancelled()) return false;

					if (!quiet) {
						publishProgress(new String[] { (String)servers.get(index), (index + 1) + "", count + "" });
					}

					GameState state = sfApplication.gameState;
					found = GameState.fetchServerList("https://" + (String)servers.get(index) + "/serverlist_cfg.php");
					if (found)
						break;
				}
		}
		if (!found) {
			for (Map.Entry entry : sfLoginActivity.serversByCountry.entrySet()) {
				// A cancel stops this last search and returns whatever was found so far.
				if (isCancelled()) break;

				ArrayList servers = (ArrayList)entry.getValue();
				if (!quiet) {
					publishProgress(new String[] { (String)servers.get(0), "1", "1" });
				}
				GameState state = sfApplication.gameState;
				found = GameState.fetchServerList("https://" + (String)servers.get(0) + "/serverlist_cfg.php");
				if (found)
					break;
			}
		}
		return found;
	}

	@Override
	protected final String doInBackground(Integer... params)
	{
		// Params hold the action id first. The extra entries each action reads must be present, or
		// the index fails.
		return runAction(params);
	}

	/**
	 * AsyncTask calls this instead of onPostExecute once the task is cancelled, so no dialog,
	 * toast or screen change happens for a cancelled run.
	 */
	@Override
	protected final void onCancelled()
	{
	}

	@Override
	protected final void onPostExecute(String resultObject)
{
		String str = resultObject;

		// Also guards against a cancel that arrives after the background work has finished.
		if (isCancelled()) {
			return;
		}
		String[] tmpReturn = str.split("#");
		// The text after '#' must be exactly "true"; "screen_fort#false" gives result
		// "screen_fort" with success false.
		boolean success = tmpReturn[1].equals("true");

		String result = tmpReturn[0];

		try {
			// Dialog 98 is removed after every run; exceptions, such as for a dialog that was
			// never shown, are ignored.
			this.view.removeDialog(98);
		} catch (Exception e) {
        }

		if (!success) {
			try {
				// Only failures dismiss dialog 0, so on success it stays up for the screen that
				// follows.
				this.view.dismissDialog(0);
			} catch (Exception e) {
            }

		}

		genericView.showErrorToast(this.view, result, success);
		genericView.app.playSound();
		// A failure always just refreshes the current view, whatever screen name the action chose.
		if ((!success) || (result.equals("screen_home")))
		{
			this.view.refreshView();
		}
		else if (result.equals("newLanguageLoaded"))
		{
			// After a language change the login flow restarts when the login activity is current;
			// otherwise the main screen redraws.
			if (sfApplication.currentActivity.equals("com.ralletro.shakesfidgetclassic.sfLoginActivity")) {
				this.view.startActivity(new Intent("com.ralletro.shakesfidgetclassic.LOGIN").putExtra("action", "init").setFlags(67108864));
			} else {
				this.view.startActivity(new Intent("com.ralletro.shakesfidgetclassic.MAIN").putExtra("action", "redraw").setFlags(67108864));
			}

		}
		else if (result.equals("logout")) {
			this.view.startActivity(new Intent("com.ralletro.shakesfidgetclassic.LOGIN").putExtra("action", "init").setFlags(67108864));
		}
		else if (result.equals("screen_fight"))
		{
			String parent = sfApplication.currentActivity;
			// The fight screen is told which activity started it.
			this.view.startActivity(new Intent("com.ralletro.shakesfidgetclassic.FIGHT").putExtra("parent", parent));
		}
		else if (result.equals("screen_tower")) {
			this.view.startActivity(new Intent("com.ralletro.shakesfidgetclassic.DUNGEONS_TOWER").putExtra("action", "init").putExtra("mode", "normal"));
		}
		else if (result.equals("screen_other_character")) {
			this.view.startActivity(new Intent("com.ralletro.shakesfidgetclassic.CHARACTER").putExtra("action", "showOtherChar").setFlags(131072));
		}
		else if (result.equals("screen_other_guild")) {
			this.view.startActivity(new Intent("com.ralletro.shakesfidgetclassic.GUILD").putExtra("action", "showOtherGuild").setFlags(131072));
		}
		else if (result.equals("screen_pets")) {
			this.view.startActivity(new Intent("com.ralletro.shakesfidgetclassic.PETS").setFlags(67108864));
		}
		else if (result.equals("restart_guild")) {
			this.view.startActivity(new Intent("com.ralletro.shakesfidgetclassic.GUILD").putExtra("action", "init").setFlags(67108864));
		}
		else if (result.equals("deletedAccount_success")) {
			this.view.startActivity(new Intent("com.ralletro.shakesfidgetclassic.LOGIN").putExtra("action", "init").setFlags(67108864));
		}
		else if (result.equals("screen_char_creation")) {
			this.view.startActivity(new Intent("com.ralletro.shakesfidgetclassic.CREATE_CHARACTER"));
		}
		else if (!result.equals("silent")) {
			try {
				this.view.onGameEvent(result);
			} catch (Exception fe) {
				Log.e("SF", "updateAllFragments Exception: " + fe.getMessage());
				fe.printStackTrace();
			}
		}

	}

	@Override
	protected final void onProgressUpdate(String... progress)
	{
		String[] values = progress;
		if (genericView.getProgressDialog() == null) {
			return;
		}
		// Arrays of more than one entry must have three: message, position and total. For "host",
		// "2", "5" the maximum becomes 5 and the progress 2.
		if (values.length > 1) {
			genericView.getProgressDialog().setMax(Integer.parseInt(values[2]));
			genericView.getProgressDialog().setProgress(Integer.parseInt(values[1]));
		}
		else {
			// A single message fills the bar to its current maximum.
			genericView.getProgressDialog().setProgress(genericView.getProgressDialog().getMax());
		}
		genericView.getProgressDialog().setMessage(values[0]);
	}
}
