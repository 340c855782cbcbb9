/*
 * Holds up to two slot values keyed by position 0 and 1, with one flag per position, and counts as
 * full at two entries.
 */
package unnamed;

import android.util.SparseIntArray;

// 空位行：保存两个空位的索引及其标记
public final class SlotRow {
	protected SparseIntArray valueMap = new SparseIntArray();
	protected boolean firstFlag;
	protected boolean secondFlag;

	SlotRow(AlbumStats stats) {
		this(stats, false, false);
	}

	/**
	 * Both flags start false whatever is passed in; SlotLayout sets them afterwards.
	 */
	SlotRow(AlbumStats stats, boolean first, boolean second) {
		this.firstFlag = false;
		this.secondFlag = false;
	}

	protected final boolean isFull() {
		return this.valueMap.size() == 2;
	}
}
