/*
 * Unpacks one unit's record from a flat string array. The constructor finds the record at level *
 * 148 + 3, runs GameState.unpackStats over ten 12-field entries, then parses scalars, three
 * properties and a 5 by 5 stat grid. The processed array is kept in rawValues. refreshDisplay
 * later builds the texts and labels for entries 0 to 9 from it through the GameState helper.
 */
package unnamed;

import com.ralletro.shakesfidgetclassic.genericView;

import java.lang.reflect.Array;
import java.util.HashMap;

public final class UnitData {
	private GameState helper;
	private int baseOffset;
	public long storedValue;
	protected boolean locked;
	protected String description;
	public final int[][] statGrid;
	public String levelText;
	public final int[] pairValues;
	protected long priceFactor;
	int rank;
	public HashMap<String, String> properties;
	protected int maxLevel;
	protected final String[] labels;
	public final String[][] levelTexts;
	public final String[][] rowTexts;
	private final String[] rawValues;

	public UnitData(GameState helper, int level, String[] data) {
		this.helper = helper;
		this.baseOffset = 0;
		this.storedValue = 0L;
		this.locked = false;
		this.description = "";
		int[] statGridDimensions = { 5, 5 };
		this.statGrid = (int[][]) Array.newInstance(Integer.TYPE, statGridDimensions);
		this.levelText = "1";
		this.pairValues = new int[2];
		this.priceFactor = 0L;
		this.rank = 0;
		this.properties = new HashMap<String, String>();
		this.maxLevel = -1;
		this.labels = new String[21];
		int[] levelTextsDimensions = { 21, 15 };
		this.levelTexts = (String[][]) Array.newInstance(String.class, levelTextsDimensions);
		int[] rowTextsDimensions = { 21, 7 };
		this.rowTexts = (String[][]) Array.newInstance(String.class, rowTextsDimensions);

		// Example: level 2 gives baseOffset 299, and the ten entries start at 321, 333 and so on
		// up to 429.
		this.baseOffset = level * 148 + 3;
		int offset = this.baseOffset + 22;

		for (int index = 0; index <= 9; ++index) {
			// An entry whose first field is 0 has its second field set to "0" before unpackStats
			// processes it.
			if (Integer.parseInt(data[index * 12 + offset + 0]) == 0) {
				data[index * 12 + offset + 1] = "0";
			}
			// The array returned by unpackStats replaces data, so all later reads see the
			// processed values.
			data = GameState.unpackStats(data, index * 12 + offset);
		}

		this.rawValues = data;
		this.storedValue = Long.parseLong(data[this.baseOffset + 0]);
		this.levelText = "" + (level + 1);
		this.pairValues[0] = Integer.parseInt(data[this.baseOffset + 20]);
		this.pairValues[1] = Integer.parseInt(data[this.baseOffset + 21]);
		// Integer division drops the last two digits, so 12345 becomes 123.
		this.priceFactor = Long.parseLong(data[this.baseOffset + 142]) / 100L;
		// Parses the same field as storedValue and adds one, so 4 gives rank 5.
		this.rank = Integer.parseInt(data[this.baseOffset + 0]) * 1 + 1;

		if (this.storedValue != 0L) {
			this.description = genericView.getTxt(level + 9471);
		}

		// In index arithmetic these char literals count as 146, 145 and 143.
		this.properties.put("unitlevel", data[this.baseOffset + '\u0092']);
		this.properties.put("unitattribut", data[this.baseOffset + '\u0091']);
		this.properties.put("unitupgradelevel", data[this.baseOffset + '\u008f']);

		try {
			// The literal adds 147. Text that is not a number leaves maxLevel at -1.
			this.maxLevel = Integer.parseInt(data[this.baseOffset + '\u0093']);
		} catch (NumberFormatException formatException) {
			;
		}

		// Column 0 reads fields 4 to 8 and column 1 reads fields 9 to 13 after baseOffset. Columns
		// 2 to 4 stay 0, and any failure zeroes the whole row.
		for (int index = 0; index < 5; ++index) {
			try {
				this.statGrid[index][ 0] = Integer.parseInt(data[this.baseOffset + 4 + index]);
				this.statGrid[index][ 1] = Integer.parseInt(data[this.baseOffset + 9 + index]);
				this.statGrid[index][ 2] = 0;
				this.statGrid[index][ 3] = 0;
				this.statGrid[index][ 4] = 0;
			} catch (Exception exception) {
				this.statGrid[index][ 0] = 0;
				this.statGrid[index][ 1] = 0;
				this.statGrid[index][ 2] = 0;
				this.statGrid[index][ 3] = 0;
				this.statGrid[index][ 4] = 0;
			}
		}
	}

	protected final void refreshDisplay() {
		int offset = this.baseOffset + 22;
		// offset + 97 is the second field of entry 8. The loop leaves thousands as the count of
		// whole thousands: 2500 gives 2, and any value below 1000 gives 0.
		int remainder = Integer.parseInt(this.rawValues[offset + 96 + 1]);
		int thousands = 0;

		while (remainder >= 1000) {
			remainder -= 1000;
			++thousands;
		}

		for (int index = 0; index <= 9; ++index) {
			// Each row array is replaced by the one extractItemIds returns. Only rows 0 to 9 of
			// the 21 are filled.
			this.rowTexts[index] = this.helper.extractItemIds(index * 12 + offset, this.rawValues);
			// rowTexts[index] must be set first, because extractItemNamesArray receives it.
			this.levelTexts[index] = this.helper.extractItemNamesArray(index * 12 + offset, this.rawValues, true, this.rowTexts[index]);
			this.labels[index] = this.helper.extractItemAttributeByIndex(offset, index, this.rawValues, -2);
			// Entry 9 is replaced by getSpellAttackText only when thousands is not a multiple of 327, so
			// a zero value keeps the default label.
			if (index == 9 && thousands % 327 != 0) {
				this.labels[index] = this.helper.getSpellAttackText(offset, 8, this.rawValues, true, thousands);
			} else {
				this.labels[index] = this.helper.extractItemAttributeByIndex(offset, index, this.rawValues, -2);
			}
		}

	}
}
