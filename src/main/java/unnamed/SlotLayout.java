/*
 * Walks indices 0 to 799, skips three fixed ranges, and packs each remaining index into a SlotRow
 * of two values. It also counts how many of those indices hold 1 in the given SparseArray. The
 * first two data values of a row set its flags. A row is appended once it is full, and the list is
 * padded to an even length. getExtra returns these rows, while getTotalCount sums a fixed table
 * that does not depend on them.
 */
package unnamed;

import android.util.SparseArray;

import java.util.ArrayList;

// 空位索引映射：用于计算空位范围内的索引
final class SlotLayout implements AlbumItemSource {
	private ArrayList rows;
	private AlbumStats source;
	private int selectedCount;
	private final int[] segmentSizes;
	private final int[] rangeStarts;
	private final int[] rangeLengths;
	private int cachedTotal;

	SlotLayout(AlbumStats stats, SparseArray values) {
		this.source = stats;
		this.selectedCount = 0;
		// These sizes sum to 552, the value getTotalCount returns.
		this.segmentSizes = new int[] { 172, 10, 10, 50, 20, 100, 100, 20, 20, 20, 10, 10, 10 };
		// The skipped half-open ranges are [262, 399), [619, 699) and [719, 749), which leaves 553
		// valid indices.
		this.rangeStarts = new int[] { 262, 619, 719 };
		this.rangeLengths = new int[] { 137, 80, 30 };
		this.cachedTotal = -1;
		this.cachedTotal = -1;
		this.buildRows(values);
	}

	private void buildRows(SparseArray data) {
		this.selectedCount = 0;
		ArrayList rows = new ArrayList();
		SlotRow row = null;

		for (int index = 0; index < 800; ++index) {
			if (this.isValidIndex(index)) {
				if (row == null) {
					row = new SlotRow(this.source);
				}

				int position = row.valueMap.size();
				if (position == 0) {
					// SparseArray.get returns null for a missing key, and unboxing null throws
					// NullPointerException, so values needs an Integer at every valid index.
					row.firstFlag = ((Integer) data.get(index)) == 1;
				} else if (position == 1) {
					row.secondFlag = ((Integer) data.get(index)) == 1;
				}

				// A stored value is index + 1, shifted up in five bands. For example, index 749
				// stores 750 + 450 = 1200, and index 789 stores 790 + 620 = 1410.
				if (index + 1 >= 700 && index + 1 <= 719) {
					row.valueMap.put(position, index + 1 + 400);
				} else if (index + 1 >= 750 && index + 1 <= 769) {
					row.valueMap.put(position, index + 1 + 450);
				} else if (index + 1 >= 770 && index + 1 <= 779) {
					row.valueMap.put(position, index + 1 + 550);
				} else if (index + 1 >= 780 && index + 1 <= 789) {
					row.valueMap.put(position, index + 1 + 620);
				} else if (index + 1 >= 790 && index + 1 <= 799) {
					row.valueMap.put(position, index + 1 + 620);
				} else {
					row.valueMap.put(position, index + 1);
				}

				if (((Integer) data.get(index)) == 1) {
					++this.selectedCount;
				}
			}

			// Only rows holding two entries are appended; the next valid index starts a new row.
			if (row != null && row.isFull()) {
				rows.add(row);
				row = null;
			}
		}

		// An odd row count is padded with an empty row whose flags are both false.
		if (rows.size() % 2 == 1) {
			rows.add(new SlotRow(this.source, false, false));
		}

		this.rows = rows;
	}

	@Override
	public final int getTotalCount() {
		// -1 marks the total as not yet computed; the sum is taken once and then cached.
		if (this.cachedTotal == -1) {
			int sum = 0;
			int[] sizes = this.segmentSizes;
			for (int value : sizes) {
				sum += value;
			}
			this.cachedTotal = sum;
		}

		return this.cachedTotal;
	}

	@Override
	public final boolean isValidIndex(int index) {
		for (int i = 0; i < 3; ++i) {
			if (index >= this.rangeStarts[i] && index < this.rangeStarts[i] + this.rangeLengths[i]) {
				return false;
			}
		}

		return true;
	}

	@Override
	public final int getOwnedCount() {
		return this.selectedCount;
	}

	@Override
	public final String getIdentifier(int index) {
		return "";
	}

	@Override
	public final ArrayList getGroups() {
		return null;
	}

	@Override
	public final ArrayList getExtra() {
		return this.rows;
	}

	@Override
	public final int getFirstIndex() {
		return 0;
	}

	@Override
	public final int getLastIndex() {
		return 800;
	}
}
