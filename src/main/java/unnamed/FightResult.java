/*
 * Decodes one fight's server data into per-side display state, exposed through public fields: item
 * and hit images, effect animation and sound paths, overlays, stats, fighter score lists and a
 * reward-chance percentage. Both constructors reset every field and then call parseFight. The
 * first passes strings in directly; the second reads a replay map whose keys carry a fight number
 * starting at 1. parseFight splits the header with the host's slashPattern and the fight data on
 * commas, and relies on GameState helpers to unpack stats and resolve item attributes and effect
 * paths. In replay mode, loadNextFight and loadLastFight move fightIndex through the map and
 * re-run parseFight on the same object.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public final class FightResult {
	public String[] fighterNames;
	public long[] fighterScores;
	public int[] fighterLevels;
	public long timestamp;
	public long endTime;
	public int attackBonus;
	public int defenseBonus;
	public int speedBonus;
	public int luckBonus;
	public int roundCount;
	public String fightId;
	public int rewardGold;
	public int rewardGems;
	public String[] rewardItems;
	public String[] rewardNames;
	public String rewardText;
	public int rankA;
	public int rankB;
	public boolean isOwnFight;
	public int result;
	private String currentPlayer;
	/**
	 * Per side, six ints. [0] is block field 1 reduced by the thousands loop, or the raw id when
	 * [1] is 0. [1] is a flag set when fields 0 and 1 are both positive. [2] is one plus the
	 * thousands removed, forced to 1 without the flag. [3] is the second block's field 0. [4] and
	 * [5] are the thousands-plus-one and remainder of that block's field 1.
	 */
	public final int[][] fighterStats;
	public final String[] labels;
	public final String[] counterspellImages;
	public final String[] weaponImages;
	public final String[] itemImages;
	public final String[] attackTexts;
	public final String[] fireballImages;
	public final String[] hitImages;
	public final String[] explosionImages;
	public final String[] rageOverlays;
	/**
	 * parseFight rebuilds each row with six elements. Side 0 takes header fields 6, 7, 25, 26, 27
	 * and 5; side 1 takes the same positions plus 47. Element 0 may become a level text when the
	 * side has a penalty, and element 5 is compared with the winner name.
	 */
	public final String[][] sideInfo;
	/**
	 * Five header fields per side: 10–14 and 57–61.
	 */
	public final String[][] sideExtras;
	public long[] maxHealth;
	public long[] maxStamina;
	/**
	 * Ten header fields per side: 15–24 and 62–71. A negative element 0 means a penalty equal to
	 * its absolute value.
	 */
	public final String[][] statRows;
	/**
	 * Thirteen paths per side: 0–3 are effect animations of the first item (2 filled only under a
	 * condition), 4–7 those of the second item, 8–10 sounds for code "5", 11 a rage sound and 12 a
	 * drink marker.
	 */
	public final String[][] displayRows;
	public int penaltyB;
	public int penaltyA;
	/**
	 * Percentage picked at the end of parseFight from fightType, isReplay and the score-to-health
	 * ratio; 5 until then.
	 */
	public int chance;
	private GameState host;
	/**
	 * Index 0 holds the winner side's max health, index 1 the last non-winner score from
	 * fightData; their ratio drives chance.
	 */
	private long[] damageTotals;
	public int fightType;
	public boolean isReplay;
	/**
	 * Number of the fight currently parsed from resultMap, starting at 1; stays 0 for results
	 * built directly.
	 */
	private int fightIndex;
	/**
	 * Replay data keyed by strings such as "winnerid1", each value a String array whose first
	 * element is used. Null unless built by the map constructor.
	 */
	private HashMap resultMap;

	public FightResult(GameState rs, String resultStr, String winnerName, String fightData, String headerData) {
		fighterStats = new int[2][6];
		labels = new String[]{"", ""};
		counterspellImages = new String[]{"", ""};
		weaponImages = new String[]{"", ""};
		itemImages = new String[]{"", ""};
		attackTexts = new String[]{"", ""};
		fireballImages = new String[]{"", ""};
		hitImages = new String[]{"", ""};
		explosionImages = new String[]{"", ""};
		rageOverlays = new String[]{"", ""};
		sideInfo = new String[2][5];
		sideExtras = new String[2][5];
		maxHealth = new long[2];
		maxStamina = new long[2];
		statRows = new String[2][10];
		displayRows = new String[2][13];
		penaltyB = 0;
		penaltyA = 0;
		chance = 5;
		damageTotals = new long[2];
		fightType = 0;
		isReplay = false;
		fightIndex = 0;
		host = rs;
		timestamp = 0L;
		endTime = 0L;
		attackBonus = 0;
		defenseBonus = 0;
		speedBonus = 0;
		luckBonus = 0;
		roundCount = 0;
		rewardGold = 0;
		rewardGems = 0;
		rankA = 0;
		rankB = 0;
		isOwnFight = false;
		currentPlayer = "";
		// Every field holds its default before this call because parseFight sets some of them only
		// under conditions.
		parseFight(resultStr, winnerName, rs.slashPattern.split(headerData), fightData.split(","));
	}

	public FightResult(GameState rs, HashMap rm) {
		fighterStats = new int[2][6];
		labels = new String[]{"", ""};
		counterspellImages = new String[]{"", ""};
		weaponImages = new String[]{"", ""};
		itemImages = new String[]{"", ""};
		attackTexts = new String[]{"", ""};
		fireballImages = new String[]{"", ""};
		hitImages = new String[]{"", ""};
		explosionImages = new String[]{"", ""};
		rageOverlays = new String[]{"", ""};
		sideInfo = new String[2][5];
		sideExtras = new String[2][5];
		maxHealth = new long[2];
		maxStamina = new long[2];
		statRows = new String[2][10];
		displayRows = new String[2][13];
		penaltyB = 0;
		penaltyA = 0;
		chance = 5;
		damageTotals = new long[2];
		fightType = 0;
		isReplay = false;
		fightIndex = 0;
		host = rs;
		timestamp = 0L;
		endTime = 0L;
		attackBonus = 0;
		defenseBonus = 0;
		speedBonus = 0;
		luckBonus = 0;
		roundCount = 0;
		rewardGold = 0;
		rewardGems = 0;
		rankA = 0;
		rankB = 0;
		isOwnFight = false;
		currentPlayer = "";
		resultMap = rm;
		// Replay starts at fight 1, so "winnerid1", "fight1" and "fightheader1.fighters" must be
		// present.
		fightIndex = 1;
		isReplay = true;
		String winnerName = ((String[]) resultMap.get("winnerid" + fightIndex))[0];
		String fightStr = ((String[]) resultMap.get("fight" + fightIndex))[0];
		String headerStr = ((String[]) resultMap.get("fightheader" + fightIndex + ".fighters"))[0];
		String resultStr;
		// One result string serves every fight of the replay; it comes from the first of these
		// three keys that is present, tried in this order.
		if (resultMap.containsKey("fightresult.battlereward")) {
			resultStr = ((String[]) resultMap.get("fightresult.battlereward"))[0];
		} else if (resultMap.containsKey("fightresult.fortresspillagerv1")) {
			resultStr = ((String[]) resultMap.get("fightresult.fortresspillagerv1"))[0];
		} else {
			resultStr = ((String[]) resultMap.get("fightresult.underworldpillage"))[0];
		}
		parseFight(resultStr, winnerName, rs.slashPattern.split(headerStr), fightStr.split(","));
	}

	/**
	 * Resolves a weapon id to an image path.
	 * @param weaponId The weapon ID of the combatant.
	 * @param isEnemy If set, the weapon icon is wanted, else the hit effect.
	 * @return the image path, or an empty string if there is none.
	 */
	private static String itemImagePath(int weaponId, boolean isEnemy) {
		// The true branch gives a path only for ids 0, -4, -5 and -6 and leaves any other id
		// empty. The false branch always yields a path, falling back to smash3. 65535 matches -1
		// as the same 16-bit value read unsigned.
		String path = "";

		if (isEnemy) {
			if (weaponId == 0) {
				path = "res/gfx/itm/kampf_faust.png";
			} else if (weaponId == -4) {
				path = "res/gfx/itm/kampf_stock.png";
			} else if (weaponId == -5) {
				path = "res/gfx/itm/kampf_knochen.png";
			} else if (weaponId == -6) {
				path = "res/gfx/itm/kampf_steinfaust.png";
			}
		} else if (weaponId == -1 || weaponId == 65535) {
			path = "res/gfx/itm/kampf_kralle3.png";
		} else if (weaponId == -3) {
			path = "res/gfx/itm/kampf_splat2.png";
		} else if (weaponId == -7) {
			path = "res/gfx/itm/kampf_feuer2.png";
		} else if (weaponId == -2) {
			path = "res/gfx/itm/kampf_swoosh2.png";
		} else {
			path = "res/gfx/scr/fight/smash3.png";
		}

		return path;
	}

	/**
	 * Parses the raw data for a fight.
	 * @param resultStr Raw result string.
	 * @param winnerName Name of the winner.
	 * @param headerData Fight header fields.
	 * @param fightData Fight data fields.
	 */
	private void parseFight(String resultStr, String winnerName, String[] headerData, String[] fightData) {
		currentPlayer = winnerName;
		// True when the winner is the host's player; a leading "1" in the result can still force
		// it on, but nothing turns it off.
		isOwnFight = currentPlayer.equals(host.playerId);
		// Header field 0 is the fight type; type 16 changes the result layout, and a list of types
		// near the end picks the chance table.
		fightType = Integer.parseInt(headerData[0]);

		if (resultStr.endsWith("/")) {
			resultStr = resultStr.substring(0, resultStr.length() - 1);
		}

		String[] parsedResult = resultStr.split("/");

		// A leading "1" forces the own-fight flag even when the winner name differs from
		// host.playerId.
		result = Integer.parseInt(parsedResult[0]);
		if (parsedResult[0].equals("1")) {
			isOwnFight = true;
		}

		// Result field 1 is skipped; field 2 is the timestamp for every fight type.
		timestamp = Long.parseLong(parsedResult[2]);

		// Type 16 reads ranks and end time only when at least six fields exist; otherwise those
		// fields keep their earlier values.
		if (fightType == 16) {
			if (parsedResult.length >= 6) {
				rankA = Integer.parseInt(parsedResult[3]);
				rankB = Integer.parseInt(parsedResult[4]);
				endTime = Long.parseLong(parsedResult[5]);
			}
		} else {
			// Other types need at least seven fields (indexes 3–6); speed and luck bonuses are
			// optional trailing fields.
			endTime = Long.parseLong(parsedResult[3]);
			roundCount = Integer.parseInt(parsedResult[4]);
			attackBonus = Integer.parseInt(parsedResult[5]);
			defenseBonus = Integer.parseInt(parsedResult[6]);

			if (parsedResult.length >= 8) {
				speedBonus = Integer.parseInt(parsedResult[7]);
			}

			if (parsedResult.length >= 9) {
				luckBonus = Integer.parseInt(parsedResult[8]);
			}

			// Reward amounts sit at indexes 21 and 22; a parse failure is logged and leaves gold
			// and gems as they were.
			if (parsedResult.length >= 23) {
				try {
					rewardGold = Integer.parseInt(parsedResult[21]);
					rewardGems = Integer.parseInt(parsedResult[22]);
				} catch (Exception exception1) {
					Log.e("SF", "Fight reward exception: " + exception1.getMessage());
				}
			}

			// Item data starts at result index 9 after unpacking. Any exception is logged and
			// leaves the reward item fields unchanged, so a bad item block does not abort the rest
			// of the fight.
			try {
				String[] parsedResult2 = host.unpackStats(parsedResult, 9);
				rewardItems = host.extractItemIds(9, parsedResult2);
				rewardNames = host.extractItemNamesArray(9, parsedResult2, false, rewardItems);
				rewardText = host.extractItemAttributeByIndex(9, 0, parsedResult2, -2);
			} catch (Exception exception) {
				Log.e("SF", "Fight reward exception: " + exception.getMessage());
			}
		}

		fightId = headerData[3];
		// Builds a 48-field array of four 12-field blocks: side 0's first item (header 28–39),
		// side 1's first item (75–86), side 0's second item (40–51) and side 1's second item
		// (87–98). Later index math depends on this order: side 1's blocks start at 12 and 36.
		ArrayList arrayList = new ArrayList();
		arrayList.addAll(Arrays.asList(Arrays.copyOfRange(headerData, 28, 40)));
		arrayList.addAll(Arrays.asList(Arrays.copyOfRange(headerData, 75, 87)));
		arrayList.addAll(Arrays.asList(Arrays.copyOfRange(headerData, 40, 52)));
		arrayList.addAll(Arrays.asList(Arrays.copyOfRange(headerData, 87, 99)));
		String[] parsedStr = (String[]) arrayList.toArray(new String[arrayList.size()]);

		for (int runId = 0; runId < 4; ++runId) {
			// Each block goes to unpackStats at its own offset (0, 12, 24, 36), and the returned
			// array replaces parsedStr for the next pass.
			parsedStr = host.unpackStats(parsedStr, runId * 12 + 0);
		}

		// Example: field 1 = 2005 with field 0 = 3 sets the flag, and the loop gives [0] = 5 and
		// [2] = 3. Exactly 1000 stays 1000 with [2] = 1 because the test is > 1000.
		fighterStats[0] = new int[]{Integer.parseInt(parsedStr[1]), 0, 1, 0, 0, 0};

		if (fighterStats[0][0] > 0 && Integer.parseInt(parsedStr[0]) > 0) {
			fighterStats[0][1] = 1;
		} else if (Integer.parseInt(parsedStr[0]) >= 65536 - 7) {
			parsedStr[0] = Integer.toString(Integer.parseInt(parsedStr[0]) - 65536);
		}

		while (fighterStats[0][0] > 1000) {
			fighterStats[0][0] = fighterStats[0][0] - 1000;
			fighterStats[0][2]++;
		}

		// Same decoding for side 1, whose first block starts at index 12.
		fighterStats[1] = new int[]{Integer.parseInt(parsedStr[13]), 0, 1, 0, 0, 0};

		if (fighterStats[1][0] > 0 && Integer.parseInt(parsedStr[12]) > 0) {
			fighterStats[1][1] = 1;
		} else if (Integer.parseInt(parsedStr[12]) >= 65529) {
			parsedStr[12] = Integer.toString(Integer.parseInt(parsedStr[12]) - 65536);
		}

		while (fighterStats[1][0] > 1000) {
			fighterStats[1][0] -= 1000;
			fighterStats[1][2]++;
		}

		// Header field 27 is a per-side code (74 for side 1) that also picks the fireball,
		// counterspell, explosion, rage and drink assets below. Code "7" shows the revival potion
		// icon. Otherwise a zero in field 24 or 25 means the id alone picks the icon.
		if (headerData[27].equals("7")) {
			labels[0] = host.getRevivalPotionIcon("7");
		} else if (Integer.parseInt(parsedStr[25]) * Integer.parseInt(parsedStr[24]) == 0) {
			fighterStats[0][3] = Integer.parseInt(parsedStr[24]);
			itemImages[0] = itemImagePath(fighterStats[0][3], true);
			fighterStats[0][4] = 1;
			fighterStats[0][5] = 0;
		} else {
			fighterStats[0][3] = Integer.parseInt(parsedStr[24]);
			// Example: field 25 = 3012 gives [4] = 4 and [5] = 12; integer division already
			// truncates before Math.floor. Kind 2 stores the attribute as a label, kind 1 as an
			// item image.
			fighterStats[0][4] = (int) Math.floor(Integer.parseInt(parsedStr[25]) / 1000) + 1;
			fighterStats[0][5] = (int) Math.floor(Integer.parseInt(parsedStr[25]) % 1000);

			if (fighterStats[0][3] == 2) {
				labels[0] = host.extractItemAttributeByIndex(0, 2, parsedStr, -1);
			} else if (fighterStats[0][3] == 1) {
				itemImages[0] = host.extractItemAttributeByIndex(0, 2, parsedStr, -1);
			}
		}

		if (headerData[74].equals("7")) {
			labels[1] = host.getRevivalPotionIcon("7");
		} else if (Integer.parseInt(parsedStr[37]) * Integer.parseInt(parsedStr[36]) == 0) {
			fighterStats[1][3] = Integer.parseInt(parsedStr[36]);
			itemImages[1] = itemImagePath(fighterStats[1][3], true);
			fighterStats[1][4] = 1;
			fighterStats[1][5] = 0;
		} else {
			fighterStats[1][3] = Integer.parseInt(parsedStr[36]);
			fighterStats[1][4] = (int) Math.floor(Integer.parseInt(parsedStr[37]) / 1000) + 1;
			fighterStats[1][5] = (int) Math.floor(Integer.parseInt(parsedStr[37]) % 1000);

			if (fighterStats[1][3] == 2) {
				labels[1] = host.extractItemAttributeByIndex(0, 3, parsedStr, -1);
			} else if (fighterStats[1][3] == 1) {
				itemImages[1] = host.extractItemAttributeByIndex(0, 3, parsedStr, -1);
			}
		}

		// Reads fields 4–6 of side 0's first block. Non-empty results replace the default hit
		// image and animation slots 1 and 3.
		String[] skillInfo = parseSkillInfo(parsedStr, 0);

		// With the flag, the image comes from item attributes. Without it, [0] becomes the raw,
		// possibly negated, id from field 0, and the effect paths and hit image below use that id.
		if (fighterStats[0][1] == 1) {
			weaponImages[0] = host.extractItemAttributeByIndex(0, 0, parsedStr, -1);
		} else {
			fighterStats[0][0] = Integer.parseInt(parsedStr[0]);
			weaponImages[0] = itemImagePath(fighterStats[0][0], true);
		}

		displayRows[0] = new String[]{
				host.getEffectAnimPath(fighterStats[0][2], fighterStats[0][0], 0, fighterStats[0][1] == 1),
				skillInfo[1].equals("") ? host.getEffectAnimPath(fighterStats[0][2], fighterStats[0][0], 1, fighterStats[0][1] == 1) : skillInfo[1],
				"",
				skillInfo[2].equals("") ? host.getEffectAnimPath(fighterStats[0][2], fighterStats[0][0], 3, fighterStats[0][1] == 1) : skillInfo[2],
				host.getEffectAnimPath(fighterStats[0][4], fighterStats[0][5], 0, fighterStats[0][3] == 1),
				host.getEffectAnimPath(fighterStats[0][4], fighterStats[0][5], 1, fighterStats[0][3] == 1),
				host.getEffectAnimPath(fighterStats[0][4], fighterStats[0][5], 2, fighterStats[0][3] == 1),
				host.getEffectAnimPath(fighterStats[0][4], fighterStats[0][5], 3, fighterStats[0][3] == 1),
				"", "", "", "", ""
		};

		// Slot 2 is filled only when this side's [2] is not 2 and the opposing side's second item
		// has kind 2.
		if ((fighterStats[0][2] != 2) && fighterStats[1][3] == 2) {
			displayRows[0][2] = host.getEffectAnimPath(fighterStats[0][2], fighterStats[0][0], 2, fighterStats[0][1] == 1);
		}

		if (headerData[27].equals("5")) {
			displayRows[0][8] = "res/sfx/wpn/wpn2-3-n.mp3";
			displayRows[0][9] = "res/sfx/wpn/wpn2-3-s.mp3";
			displayRows[0][10] = "res/sfx/wpn/wpn2-2-k.mp3";
		}

		if (headerData[27].equals("6")) {
			displayRows[0][11] = "res/sfx/wpn/rage_attack.mp3";
		}

		if (headerData[27].equals("7")) {
			displayRows[0][12] = "R.raw.drink";
		}

		if (headerData[27].equals("5")) {
			fireballImages[0] = "res/gfx/scr/fight/battlemage_fireball.png";
		}

		if (headerData[74].equals("5")) {
			fireballImages[1] = "res/gfx/scr/fight/battlemage_fireball.png";
		}

		// Counterspell art goes on both sides for codes 5/5, 5/2 or 2/5. Explosion art goes on
		// both sides when exactly one side is 5 and the other is neither 2 nor 5, so the two never
		// appear together.
		if ((headerData[27].equals("5") && headerData[74].equals("5")) ||
				(headerData[27].equals("5") && headerData[74].equals("2")) ||
				(headerData[27].equals("2") && headerData[74].equals("5"))) {
			counterspellImages[0] = "res/gfx/scr/fight/battlemage_counterspell.png";
			counterspellImages[1] = "res/gfx/scr/fight/battlemage_counterspell.png";
		}

		if ((headerData[27].equals("5") && (!headerData[74].equals("2") && !headerData[74].equals("5"))) ||
				((!headerData[27].equals("2") && !headerData[27].equals("5")) && headerData[74].equals("5"))) {
			explosionImages[0] = "res/gfx/scr/fight/battlemage_explosion.png";
			explosionImages[1] = "res/gfx/scr/fight/battlemage_explosion.png";
		}

		if (headerData[27].equals("6")) {
			rageOverlays[0] = "res/gfx/scr/fight/rage_overlay.png";
		}

		if (headerData[74].equals("6")) {
			rageOverlays[1] = "res/gfx/scr/fight/rage_overlay.png";
		}

		hitImages[0] = "";

		// Without the flag the side counts as [2] = 1 and the hit image comes from the id. Values
		// 1 and 4 use smash or the skill hit image, 2 takes text and image from
		// getSpellAttackText, and 3 uses an arrow hit. Other values leave hitImages empty and
		// attackTexts unchanged.
		if (fighterStats[0][1] == 0) {
			fighterStats[0][2] = 1;
			attackTexts[0] = "";
			hitImages[0] = itemImagePath(fighterStats[0][0], false);
		} else if (!(fighterStats[0][2] != 1 && fighterStats[0][2] != 4)) {
			attackTexts[0] = "";

			if (skillInfo[0].equals("")) {
				hitImages[0] = "res/gfx/scr/fight/smash3.png";
			} else {
				hitImages[0] = "res/gfx/itm/1-2/hit_2_" + skillInfo[0] + ".png";
			}
		} else if (fighterStats[0][2] == 2) {
			attackTexts[0] = host.getSpellAttackText(0, 0, parsedStr, true, 0);
			hitImages[0] = host.getSpellAttackText(0, 0, parsedStr, true, 3);
		} else if (fighterStats[0][2] == 3) {
			attackTexts[0] = host.getSpellAttackText(0, 0, parsedStr, true, -1);

			if (skillInfo[0].equals("")) {
				hitImages[0] = "res/gfx/scr/fight/arrowsmash.png";
			} else {
				hitImages[0] = "res/gfx/itm/1-2/hit_2_" + skillInfo[0] + ".png";
			}
		}

		// Side 1 repeats the same steps with its blocks at offsets 12 and 36.
		String[] skillInfo2 = parseSkillInfo(parsedStr, 12);

		if (fighterStats[1][1] == 1) {
			weaponImages[1] = host.extractItemAttributeByIndex(0, 1, parsedStr, -1);
		} else {
			fighterStats[1][0] = Integer.parseInt(parsedStr[12]);
			weaponImages[1] = itemImagePath(fighterStats[1][0], true);
		}

		displayRows[1] = new String[]{
				host.getEffectAnimPath(fighterStats[1][2], fighterStats[1][0], 0, fighterStats[1][1] == 1),
				skillInfo2[1].equals("") ? host.getEffectAnimPath(fighterStats[1][2], fighterStats[1][0], 1, fighterStats[1][1] == 1) : skillInfo2[1],
				"",
				skillInfo2[2].equals("") ? host.getEffectAnimPath(fighterStats[1][2], fighterStats[1][0], 3, fighterStats[1][1] == 1) : skillInfo2[2],
				host.getEffectAnimPath(fighterStats[1][4], fighterStats[1][5], 0, fighterStats[1][3] == 1),
				host.getEffectAnimPath(fighterStats[1][4], fighterStats[1][5], 1, fighterStats[1][3] == 1),
				host.getEffectAnimPath(fighterStats[1][4], fighterStats[1][5], 2, fighterStats[1][3] == 1),
				host.getEffectAnimPath(fighterStats[1][4], fighterStats[1][5], 3, fighterStats[1][3] == 1),
				"", "", "", "", ""
		};

		if ((fighterStats[1][2] != 2) && fighterStats[0][3] == 2) {
			displayRows[1][2] = host.getEffectAnimPath(fighterStats[1][2], fighterStats[1][0], 2, fighterStats[1][1] == 1);
		}

		if (headerData[74].equals("5")) {
			displayRows[1][8] = "res/sfx/wpn/wpn2-3-n.mp3";
			displayRows[1][9] = "res/sfx/wpn/wpn2-3-s.mp3";
			displayRows[1][10] = "res/sfx/wpn/wpn2-2-k.mp3";
		}

		if (headerData[74].equals("6")) {
			displayRows[0][11] = "res/sfx/wpn/rage_attack.mp3";
		}

		if (headerData[74].equals("7")) {
			displayRows[0][12] = "R.raw.drink";
		}

		hitImages[1] = "";

		if (fighterStats[1][1] == 0) {
			fighterStats[1][2] = 1;
			attackTexts[1] = "";
			hitImages[1] = itemImagePath(fighterStats[1][0], false);
		} else if (!(fighterStats[1][2] != 1 && fighterStats[1][2] != 4)) {
			attackTexts[1] = "";

			if (skillInfo2[0].equals("")) {
				hitImages[1] = "res/gfx/scr/fight/smash3.png";
			} else {
				hitImages[1] = "res/gfx/itm/1-2/hit_2_" + skillInfo2[0] + ".png";
			}
		} else if (fighterStats[1][2] == 2) {
			attackTexts[1] = host.getSpellAttackText(0, 1, parsedStr, true, 0);
			hitImages[1] = host.getSpellAttackText(0, 1, parsedStr, true, 3);
		} else if (fighterStats[1][2] == 3) {
			attackTexts[1] = host.getSpellAttackText(0, 1, parsedStr, true, -1);

			if (skillInfo2[0].equals("")) {
				hitImages[1] = "res/gfx/scr/fight/arrowsmash.png";
			} else {
				hitImages[1] = "res/gfx/itm/1-2/hit_2_" + skillInfo2[0] + ".png";
			}
		}

		// Side 1's header fields sit 47 positions after side 0's (6→53, 27→74, 5→52).
		sideInfo[0] = new String[]{headerData[6], headerData[7], headerData[25], headerData[26], headerData[27], headerData[5]};
		sideInfo[1] = new String[]{headerData[53], headerData[54], headerData[72], headerData[73], headerData[74], headerData[52]};

		for (int id1 = 0; id1 < 10; ++id1) {
			statRows[0][id1] = headerData[id1 + 15];
			statRows[1][id1] = headerData[id1 + 62];
		}

		// A negative first stat becomes a penalty equal to its absolute value, so -3 gives 3; zero
		// or positive gives 0.
		penaltyA = Integer.parseInt(statRows[0][0]) < 0 ? Integer.parseInt(statRows[0][0]) * -1 : 0;

		if (penaltyA > 0) {
			sideInfo[0][0] = GameState.getPsnLevel(penaltyA, true);
		}

		penaltyB = Integer.parseInt(statRows[1][0]) < 0 ? Integer.parseInt(statRows[1][0]) * -1 : 0;

		if (penaltyB > 0) {
			sideInfo[1][0] = GameState.getPsnLevel(penaltyB, true);
		}

		maxHealth = new long[]{Long.parseLong(headerData[8]), Long.parseLong(headerData[55])};
		maxStamina = new long[]{Long.parseLong(headerData[9]), Long.parseLong(headerData[56])};

		// Header field 5 names side 0. If it matches the winner, the winner's health is side 0's
		// max health; otherwise it is side 1's.
		if (sideInfo[0][5].equals(winnerName)) {
			damageTotals[0] = maxHealth[0];
		} else {
			damageTotals[0] = maxHealth[1];
		}

		damageTotals[1] = damageTotals[0];
		sideExtras[0] = new String[]{headerData[10], headerData[11], headerData[12], headerData[13], headerData[14]};
		sideExtras[1] = new String[]{headerData[57], headerData[58], headerData[59], headerData[60], headerData[61]};

		// fightData is read as triples of name, level and score, and fields beyond a multiple of
		// three are ignored. An empty list leaves damageTotals[1] equal to damageTotals[0].
		int fighterCount = fightData.length / 3;
		fighterScores = new long[fighterCount];
		fighterLevels = new int[fighterCount];
		fighterNames = new String[fighterCount];

		for (int fighterIndex = 0; fighterIndex < fighterCount; ++fighterIndex) {
			fighterScores[fighterIndex] = Long.parseLong(fightData[fighterIndex * 3 + 2]);
			fighterLevels[fighterIndex] = Integer.parseInt(fightData[fighterIndex * 3 + 1]);
			fighterNames[fighterIndex] = fightData[fighterIndex * 3 + 0];

			// Each non-winner entry overwrites damageTotals[1], so the last one in the list wins.
			if (!fighterNames[fighterIndex].equals(winnerName)) {
				damageTotals[1] = fighterScores[fighterIndex];
			}
		}

		// Example: a remaining score of 400 against 1000 health gives 0.4; negative ratios are
		// raised to 0.
		float threatRatio = (float) damageTotals[1] / (float) damageTotals[0];

		if (threatRatio < 0.0F) {
			threatRatio = 0.0F;
		}

		// Types outside this list use the low table, and a replay always gets 0. There a ratio of
		// 0.4 fails > 0.4 but passes > 0.2, giving 10. Listed types use the high table, where the
		// same 0.4 gives 25.
		if ((fightType != 1) &&
				(fightType != 13) &&
				(fightType != 14) &&
				(fightType != 15) &&
				(fightType != 8) &&
				(fightType != 12) &&
				(fightType != 16)) {
			if (isReplay) {
				chance = 0;
			} else if (threatRatio > 0.8) {
				chance = 0;
			} else if (threatRatio > 0.4) {
				chance = 5;
			} else if (threatRatio > 0.2) {
				chance = 10;
			} else {
				chance = 15;
			}
		} else if (threatRatio > 0.8) {
			chance = 80;
		} else if (threatRatio > 0.5) {
			chance = 50;
		} else if (threatRatio > 0.25) {
			chance = 25;
		} else {
			chance = 0;
		}
	}

	/**
	 * Looks for a special item among a fighter's three slots and returns its hit image id
	 * and effect animation paths.
	 * @param parsedFight Fighter data fields.
	 * @param offset Start index of the fighter's block.
	 */
	private String[] parseSkillInfo(String[] parsedFight, int offset) {
		// Only the first of fields offset+4 to offset+6 that isSpecialLevel accepts is used. Ids
		// 40, 41 and 42 map to a hit image id and effect paths; any other id returns three empty
		// strings.
		String[] skillInfo = new String[]{"", "", ""};
		String skillId = "";

		for (int skillIndex = 0; skillIndex < 3; ++skillIndex) {
			if (GameState.isSpecialLevel(parsedFight[offset + 4 + skillIndex])) {
				skillId = parsedFight[offset + 4 + skillIndex];
				break;
			}
		}

		if (skillId.equals("40")) {
			skillInfo[0] = "54";
			skillInfo[1] = host.getEffectAnimPath(2, 3, 1, true);
			skillInfo[2] = host.getEffectAnimPath(2, 3, 3, true);
		} else if (skillId.equals("41")) {
			skillInfo[0] = "63";
			skillInfo[1] = host.getEffectAnimPath(2, 1, 1, true);
			skillInfo[2] = host.getEffectAnimPath(2, 1, 3, true);
		} else if (skillId.equals("42")) {
			skillInfo[0] = "2";
			skillInfo[1] = host.getEffectAnimPath(2, 2, 1, true);
			skillInfo[2] = host.getEffectAnimPath(2, 2, 3, true);
		}

		return skillInfo;
	}

	/**
	 * True while the replay has a fight after the current one.
	 */
	public final boolean hasNextFight() {
		// True when the next fight number has a key; always false outside replay mode.
		return isReplay && resultMap.containsKey("winnerid" + (fightIndex + 1));
	}

	protected final void loadLastFight() {
		// Without replay data this returns at once and leaves the current fight in place.
		if ((resultMap == null) || !isReplay) {
			return;
		}

		// Advances past the last present "winnerid" key, then steps back one. Example: with keys
		// 1–3 and index 1, it stops at 4 and parses fight 3; if no later key exists, the current
		// fight is parsed again.
		for (fightIndex++; resultMap.containsKey("winnerid" + fightIndex); ++fightIndex) {
		}

		--fightIndex;
		String winnerName = ((String[]) resultMap.get("winnerid" + fightIndex))[0];
		String fightStr = ((String[]) resultMap.get("fight" + fightIndex))[0];
		String headerStr = ((String[]) resultMap.get("fightheader" + fightIndex + ".fighters"))[0];
		String resultStr;

		if (resultMap.containsKey("fightresult.battlereward")) {
			resultStr = ((String[]) resultMap.get("fightresult.battlereward"))[0];
		} else if (resultMap.containsKey("fightresult.fortresspillagerv1")) {
			resultStr = ((String[]) resultMap.get("fightresult.fortresspillagerv1"))[0];
		} else {
			resultStr = ((String[]) resultMap.get("fightresult.underworldpillage"))[0];
		}

		// Fields that parseFight sets only under conditions, such as ranks, reward values, labels
		// and item images, can keep values from the previously parsed fight.
		parseFight(resultStr, winnerName, host.slashPattern.split(headerStr), fightStr.split(","));
	}

	protected final void loadNextFight() {
		if ((resultMap == null) || !isReplay) {
			return;
		}

		// Moves forward by exactly one fight when its key exists; at the last fight nothing
		// changes.
		if (resultMap.containsKey("winnerid" + (fightIndex + 1))) {
			++fightIndex;
			String winnerName = ((String[]) resultMap.get("winnerid" + fightIndex))[0];
			String fightStr = ((String[]) resultMap.get("fight" + fightIndex))[0];
			String headerStr = ((String[]) resultMap.get("fightheader" + fightIndex + ".fighters"))[0];
			String resultStr;

			// Same result-key preference as the map constructor.
			if (resultMap.containsKey("fightresult.battlereward")) {
				resultStr = ((String[]) resultMap.get("fightresult.battlereward"))[0];
			} else if (resultMap.containsKey("fightresult.fortresspillagerv1")) {
				resultStr = ((String[]) resultMap.get("fightresult.fortresspillagerv1"))[0];
			} else {
				resultStr = ((String[]) resultMap.get("fightresult.underworldpillage"))[0];
			}

			parseFight(resultStr, winnerName, host.slashPattern.split(headerStr), fightStr.split(","));
		}
	}
}
