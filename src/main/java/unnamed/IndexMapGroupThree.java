/*
 * Maps indices from 3384 through getLastIndex (4202) to a type, a number, a color and the code "3"
 * for getField, using paired bands built from twelve sizes and gaps. The bounds are chained from
 * 3384 by adding sizes[i] + gaps[i] for each band, and buildGroups runs once all of them are set.
 * In each pair, the first band steps its number every five indices with colors 1 to 5, and the
 * second counts one per index with color 1. isSecondaryRange marks the second bands, and
 * isPrimaryRange covers everything else.
 */
package unnamed;

import android.util.SparseArray;

// 群组索引映射：G3，用于计算特定范围内的索引
final class IndexMapGroupThree extends AlbumSection {
	private int rangeStart;
	/**
	 * With these arrays the bounds fall at 3484, 3524, 3624 and 3664, then continue in steps of
	 * 100 and 40 up to 4184.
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

	IndexMapGroupThree(AlbumStats stats, SparseArray values) {
		super(stats);
		this.cachedTotal = -1;
		// Because sizes[0] and gaps[0] are 50 each, every band here is either 100 or 40 wide.
		this.sizes = new int[] { 50, 18, 50, 18, 50, 18, 50, 18, 50, 18, 50, 18 };
		this.gaps = new int[] { 50, 22, 50, 22, 50, 22, 50, 22, 50, 22, 50, 22 };
		this.starts = computeStarts(this.sizes, this.gaps);
		this.excludedWidth = 2;
		this.excluded = new int[] { 3633, 3773, 3913, 4053, 4193 };
		this.rangeStart = 3384;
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
		// Called only after every bound is assigned.
		this.buildGroups(values);
	}

	@Override
	public final String getField(int index, String field) {
		int type = 0;
		int indexOffsetValue = 0;
		int colorOffset = 0;
		String exception = "0";

		// The upper test is inclusive here, so index 4202 maps into the last band with type 7 and
		// number indexOffset + 18.
		if (index >= 3384 && index <= this.getLastIndex()) {
			exception = "3";
			// Example: index 3390 is 6 past 3384, which gives number typeBase + 1 and color 2.
			if (index >= this.rangeStart && index < this.firstGroupEnd) {
				type = 1;
				indexOffsetValue = this.typeBase + ((index - this.rangeStart) / 5);
				colorOffset = (index - this.rangeStart) % 5 + 1;
				exception = "3";
			} else if (index >= this.firstGroupEnd && index < this.secondGroupEnd) {
				type = 1;
				indexOffsetValue = index - this.firstGroupEnd + this.indexOffset;
				exception = "3";
				colorOffset = 1;
			} else if (index >= this.secondGroupEnd && index < this.thirdGroupEnd) {
				// Type 2 is skipped: the second pair of bands maps to type 3, and later pairs
				// follow up to 7, giving six types over twelve bands.
				type = 3;
				indexOffsetValue = this.typeBase + ((index - this.secondGroupEnd) / 5);
				colorOffset = (index - this.secondGroupEnd) % 5 + 1;
				exception = "3";
			} else if (index >= this.thirdGroupEnd && index < this.fourthGroupEnd) {
				type = 3;
				indexOffsetValue = index - this.thirdGroupEnd + this.indexOffset;
				exception = "3";
				colorOffset = 1;
			} else if (index >= this.fourthGroupEnd && index < this.fifthGroupEnd) {
				type = 4;
				indexOffsetValue = this.typeBase + ((index - this.fourthGroupEnd) / 5);
				colorOffset = (index - this.fourthGroupEnd) % 5 + 1;
				exception = "3";
			} else if (index >= this.fifthGroupEnd && index < this.sixthGroupEnd) {
				type = 4;
				indexOffsetValue = index - this.fifthGroupEnd + this.indexOffset;
				exception = "3";
				colorOffset = 1;
			} else if (index >= this.sixthGroupEnd && index < this.seventhGroupEnd) {
				type = 5;
				indexOffsetValue = this.typeBase + ((index - this.sixthGroupEnd) / 5);
				colorOffset = (index - this.sixthGroupEnd) % 5 + 1;
				exception = "3";
			} else if (index >= this.seventhGroupEnd && index < this.eighthGroupEnd) {
				type = 5;
				indexOffsetValue = index - this.seventhGroupEnd + this.indexOffset;
				exception = "3";
				colorOffset = 1;
			} else if (index >= this.eighthGroupEnd && index < this.ninthGroupEnd) {
				type = 6;
				indexOffsetValue = this.typeBase + ((index - this.eighthGroupEnd) / 5);
				colorOffset = (index - this.eighthGroupEnd) % 5 + 1;
				exception = "3";
			} else if (index >= this.ninthGroupEnd && index < this.tenthGroupEnd) {
				type = 6;
				indexOffsetValue = index - this.ninthGroupEnd + this.indexOffset;
				exception = "3";
				colorOffset = 1;
			} else if (index >= this.tenthGroupEnd && index < this.eleventhGroupEnd) {
				type = 7;
				indexOffsetValue = this.typeBase + ((index - this.tenthGroupEnd) / 5);
				colorOffset = (index - this.tenthGroupEnd) % 5 + 1;
				exception = "3";
			} else if (index >= this.eleventhGroupEnd && index <= this.getLastIndex()) {
				// Example: index 4190 is 6 past eleventhGroupEnd (4184), so the type is 7, the
				// number is indexOffset + 6 and the color is 1.
				type = 7;
				indexOffsetValue = index - this.eleventhGroupEnd + this.indexOffset;
				exception = "3";
				colorOffset = 1;
			}
		}

		// A null field throws from equals. An unknown name returns the code: "3" in range, "0"
		// outside.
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
		// Indices outside 3384 to 4202 are not secondary, so isPrimaryRange treats them as
		// primary.
		return index >= 3384 && index <= this.getLastIndex()
				&& ((index >= this.firstGroupEnd && index < this.secondGroupEnd)
			   	|| (index >= this.thirdGroupEnd && index < this.fourthGroupEnd)
				|| (index >= this.fifthGroupEnd && index < this.sixthGroupEnd)
			   	|| (index >= this.seventhGroupEnd && index < this.eighthGroupEnd)
				|| (index >= this.ninthGroupEnd && index < this.tenthGroupEnd)
				|| (index >= this.eleventhGroupEnd && index <= this.getLastIndex())
		);
	}

	@Override
	protected final boolean isPrimaryRange(int index) {
		return !this.isSecondaryRange(index);
	}

	@Override
	public final int getFirstIndex() {
		return 3384;
	}

	@Override
	public final int getLastIndex() {
		// 4184 + sizes[11] (18) = 4202; gaps[11] is never added.
		return this.eleventhGroupEnd + this.sizes[11];
	}
}
