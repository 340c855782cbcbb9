/*
 * Maps each index in the range that starts at 1364 to a type, a number, a color and the code "1",
 * which getField returns as strings. The constructor chains fourteen sizes and gaps into band
 * bounds, then calls buildGroups. The bands come in pairs. In the first band of a pair, the number
 * steps once every five indices and the color cycles from 1 to 5. In the second band, the number
 * rises by one per index and the color stays 1. isSecondaryRange picks out the second bands, and
 * isPrimaryRange is its negation.
 */
package unnamed;

import android.util.SparseArray;

// 群组索引映射：G1，用于计算特定范围内的索引
final class IndexMapGroupOne extends AlbumSection {
	/**
	 * Fixed at 1364, the same value getFirstIndex returns and getField tests, so these three must
	 * change together or the bands drift from the range check.
	 */
	private int rangeStart;
	/**
	 * Each bound is the exclusive end of one band and the start of the next. With these arrays
	 * they fall at 1664, 1704, 1804 and 1844, then continue in steps of 100 and 40 up to 2504.
	 */
	private int firstGroupEnd;
	private int secondGroupEnd;
	private int thirdGroupEnd;
	private int fourthGroupEnd;
	private int fifthGroupEnd;
	private int sixthGroupEnd;
	private int seventhGroupEnd;
	private int eighthGroupEnd;
	private int ninthGroupEnd;
	private int tenthGroupEnd;
	private int eleventhGroupEnd;
	private int twelfthGroupEnd;
	private int thirteenthGroupEnd;

	IndexMapGroupOne(AlbumStats stats, SparseArray values) {
		super(stats);
		this.cachedTotal = -1;
		// Band i spans sizes[i] + gaps[i] indices. The first band is therefore 150 + 150 = 300
		// wide, and the later bands alternate between 40 and 100 wide.
		this.sizes = new int[] { 150, 18, 50, 18, 50, 18, 50, 18, 50, 18, 50, 18, 50, 18 };
		this.gaps = new int[] { 150, 22, 50, 22, 50, 22, 50, 22, 50, 22, 50, 22, 50, 22 };
		this.starts = computeStarts(this.sizes, this.gaps);
		this.excludedWidth = 2;
		this.excluded = new int[] { 1953, 2093, 2233, 2373, 2513 };
		this.rangeStart = 1364;
		this.firstGroupEnd = this.rangeStart + this.sizes[0] + this.gaps[0];
		this.secondGroupEnd = this.firstGroupEnd + this.sizes[1] + this.gaps[1];
		this.thirdGroupEnd = this.secondGroupEnd + this.sizes[2] + this.gaps[2];
		this.fourthGroupEnd = this.thirdGroupEnd + this.sizes[3] + this.gaps[3];
		this.fifthGroupEnd = this.fourthGroupEnd + this.sizes[4] + this.gaps[4];
		this.sixthGroupEnd = this.fifthGroupEnd + this.sizes[5] + this.gaps[5];
		this.seventhGroupEnd = this.sixthGroupEnd + this.sizes[6] + this.gaps[6];
		this.eighthGroupEnd = this.seventhGroupEnd + this.sizes[7] + this.gaps[7];
		this.ninthGroupEnd = this.eighthGroupEnd + this.sizes[8] + this.gaps[8];
		this.tenthGroupEnd = this.ninthGroupEnd + this.sizes[9] + this.gaps[9];
		this.eleventhGroupEnd = this.tenthGroupEnd + this.sizes[10] + this.gaps[10];
		this.twelfthGroupEnd = this.eleventhGroupEnd + this.sizes[11] + this.gaps[11];
		this.thirteenthGroupEnd = this.twelfthGroupEnd + this.sizes[12] + this.gaps[12];
		// Runs last, after sizes, gaps, starts, excluded and every bound have been assigned.
		this.buildGroups(values);
	}

	@Override
	public final String getField(int index, String field) {
		// These defaults are returned for an index outside the range: type 0, number 0, color 0
		// and code "0".
		int type = 0;
		int indexOffsetValue = 0;
		int colorOffset = 0;
		String exception = "0";

		// The upper test is strict, so getLastIndex itself (2522) returns the defaults.
		if (index >= 1364 && index < this.getLastIndex()) {
			exception = "1";
			// Example: index 1370 is 6 past 1364, so the number is typeBase + 6 / 5 = typeBase + 1
			// and the color is 6 % 5 + 1 = 2.
			if (index >= this.rangeStart && index < this.firstGroupEnd) {
				type = 1;
				indexOffsetValue = this.typeBase + ((index - this.rangeStart) / 5);
				colorOffset = (index - this.rangeStart) % 5 + 1;
				exception = "1";
			} else if (index >= this.firstGroupEnd && index < this.secondGroupEnd) {
				type = 1;
				indexOffsetValue = index - this.firstGroupEnd + this.indexOffset;
				exception = "1";
				colorOffset = 1;
			} else if (index >= this.secondGroupEnd && index < this.thirdGroupEnd) {
				type = 2;
				indexOffsetValue = this.typeBase + ((index - this.secondGroupEnd) / 5);
				colorOffset = (index - this.secondGroupEnd) % 5 + 1;
				exception = "1";
			} else if (index >= this.thirdGroupEnd && index < this.fourthGroupEnd) {
				type = 2;
				indexOffsetValue = index - this.thirdGroupEnd + this.indexOffset;
				exception = "1";
				colorOffset = 1;
			} else if (index >= this.fourthGroupEnd && index < this.fifthGroupEnd) {
				type = 3;
				indexOffsetValue = this.typeBase + ((index - this.fourthGroupEnd) / 5);
				colorOffset = (index - this.fourthGroupEnd) % 5 + 1;
				exception = "1";
			} else if (index >= this.fifthGroupEnd && index < this.sixthGroupEnd) {
				type = 3;
				indexOffsetValue = index - this.fifthGroupEnd + this.indexOffset;
				exception = "1";
				colorOffset = 1;
			} else if (index >= this.sixthGroupEnd && index < this.seventhGroupEnd) {
				type = 4;
				indexOffsetValue = this.typeBase + ((index - this.sixthGroupEnd) / 5);
				colorOffset = (index - this.sixthGroupEnd) % 5 + 1;
				exception = "1";
			} else if (index >= this.seventhGroupEnd && index < this.eighthGroupEnd) {
				type = 4;
				indexOffsetValue = index - this.seventhGroupEnd + this.indexOffset;
				exception = "1";
				colorOffset = 1;
			} else if (index >= this.eighthGroupEnd && index < this.ninthGroupEnd) {
				type = 5;
				indexOffsetValue = this.typeBase + ((index - this.eighthGroupEnd) / 5);
				colorOffset = (index - this.eighthGroupEnd) % 5 + 1;
				exception = "1";
			} else if (index >= this.ninthGroupEnd && index < this.tenthGroupEnd) {
				type = 5;
				indexOffsetValue = index - this.ninthGroupEnd + this.indexOffset;
				exception = "1";
				colorOffset = 1;
			} else if (index >= this.tenthGroupEnd && index < this.eleventhGroupEnd) {
				type = 6;
				indexOffsetValue = this.typeBase + ((index - this.tenthGroupEnd) / 5);
				colorOffset = (index - this.tenthGroupEnd) % 5 + 1;
				exception = "1";
			} else if (index >= this.eleventhGroupEnd && index < this.twelfthGroupEnd) {
				type = 6;
				indexOffsetValue = index - this.eleventhGroupEnd + this.indexOffset;
				exception = "1";
				colorOffset = 1;
			} else if (index >= this.twelfthGroupEnd && index < this.thirteenthGroupEnd) {
				type = 7;
				indexOffsetValue = this.typeBase + ((index - this.twelfthGroupEnd) / 5);
				colorOffset = (index - this.twelfthGroupEnd) % 5 + 1;
				exception = "1";
			} else if (index >= this.thirteenthGroupEnd && index <= this.getLastIndex()) {
				type = 7;
				indexOffsetValue = index - this.thirteenthGroupEnd + this.indexOffset;
				exception = "1";
				colorOffset = 1;
			}
		}

		// Matching calls equals on field, so a null field throws NullPointerException. Any
		// unrecognised name returns the code: "1" in range, "0" outside.
		if (field.equals("identifier")) {
			return GameState.buildLabel(type, indexOffsetValue, colorOffset, exception);
		} else if (field.equals("type")) {
			return "" + type;
		} else if (field.equals("index")) {
			return "" + indexOffsetValue;
		} else if (field.equals("color")) {
			return "" + colorOffset;
		} else {
			return "" + exception;
		}
	}

	@Override
	protected final boolean isSecondaryRange(int index) {
		// Indices below 1364 or above getLastIndex are false here, so isPrimaryRange reports them
		// as primary.
		return index >= 1364 && index <= this.getLastIndex()
				&& ((index >= this.firstGroupEnd && index < this.secondGroupEnd)
			   	|| (index >= this.thirdGroupEnd && index < this.fourthGroupEnd)
				|| (index >= this.fifthGroupEnd && index < this.sixthGroupEnd)
			   	|| (index >= this.seventhGroupEnd && index < this.eighthGroupEnd)
				|| (index >= this.ninthGroupEnd && index < this.tenthGroupEnd)
				|| (index >= this.eleventhGroupEnd && index < this.twelfthGroupEnd)
				|| (index >= this.thirteenthGroupEnd && index <= this.getLastIndex())
		);
	}

	@Override
	protected final boolean isPrimaryRange(int index) {
		return !this.isSecondaryRange(index);
	}

	@Override
	public final int getFirstIndex() {
		// Must stay equal to rangeStart and to the lower bound tested in getField and
		// isSecondaryRange.
		return 1364;
	}

	@Override
	public final int getLastIndex() {
		// 2504 + sizes[13] (18) = 2522; gaps[13] is never added to any bound.
		return this.thirteenthGroupEnd + this.sizes[13];
	}
}
