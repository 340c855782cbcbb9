/*
 * Album section covering flag positions 800 to 1342 in six blocks of types 8, 9 and 10. The
 * constructor sets block sizes and gaps, derives both the skip starts and the block boundaries,
 * and then builds groups. The boundaries must therefore exist before buildGroups calls getField.
 * getField maps each position to a type, index and colour, and the range tests decide whether a
 * block forms ten-item or two-item groups.
 */
package unnamed;

import android.util.SparseArray;

final class WeaponSection extends AlbumSection {
	private int startIndex;
	private int sectionOneEnd;
	private int sectionTwoEnd;
	private int sectionThreeEnd;
	private int sectionFourEnd;
	private int sectionFiveEnd;
	
	WeaponSection(AlbumStats stats, SparseArray flags) {
		super(stats);
		super.cachedTotal = -1;
		// These are the real entries per block, totalling 276; gaps gives the skipped positions
		// after each block.
		super.sizes = new int[]{105, 18, 80, 18, 37, 18};
		super.gaps = new int[]{105, 22, 80, 22, 37, 22};
		super.starts = super.computeStarts(super.sizes, super.gaps);
		
		startIndex = 800;
		// The boundaries come to 1010, 1050, 1210, 1250 and 1324.
		sectionOneEnd = 800 + super.sizes[0] + super.gaps[0];
		sectionTwoEnd = sectionOneEnd + super.sizes[1] + super.gaps[1];
		sectionThreeEnd = sectionTwoEnd + super.sizes[2] + super.gaps[2];
		sectionFourEnd = sectionThreeEnd + super.sizes[3] + super.gaps[3];
		sectionFiveEnd = sectionFourEnd + super.sizes[4] + super.gaps[4];
		super.buildGroups(flags);
	}
	
	@Override
	public final String getField(int position, String field) {
		int index = 0, color = 1, type = 8;
		String flag = "0";
		
		// Positions outside 800 to the last index get type 0, index 0, colour 0 and flag "0".
		if(position >= 800 && position < this.getLastIndex()) {
			flag = "1";
			
			if(position >= startIndex && position < sectionOneEnd) {
				// Each index has five colours, e.g. position 812 gives row 2, index 3, colour 3.
				int row = (position - startIndex) / 5;
				index = super.typeBase + row;
				color = ((position - startIndex) % 5) + 1;
			} else if(position >= sectionOneEnd && position < sectionTwoEnd)
				index = position - sectionOneEnd + super.indexOffset;
			else if(position >= sectionTwoEnd && position < sectionThreeEnd) {
				int row = (position - sectionTwoEnd) / 5;
				index = super.typeBase + row;
				color = ((position - sectionTwoEnd) % 5) + 1;
				type = 9;
			} else if(position >= sectionThreeEnd && position < sectionFourEnd) {
				index = position - sectionThreeEnd + super.indexOffset;
				type = 9;
			} else if(position >= sectionFourEnd && position < sectionFiveEnd) {
				// Block five has one colour-0 entry per index, starting at typeBase.
				index = position - sectionFourEnd + super.typeBase;
				type = 10;
				color = 0;
			} else if(position >= sectionFiveEnd && position <= this.getLastIndex()) {
				index = position - sectionFiveEnd + super.indexOffset;
				type = 10;
				color = 0;
			} else {
				color = 0;
				type = 0;
			}
		} else {
			color = 0;
			type = 0;
		}
		
		// Any field name other than identifier, type, index or color returns the flag.
		return (field.equals("identifier") ? GameState.buildLabel(type, index, color, flag) : (field.equals("type") ? "" + type : (field.equals("index") ? "" + index : (field.equals("color") ? "" + color : "" + flag))));
	}
	
	@Override
	protected final boolean isPrimaryRange(int position) {
		// Blocks one and three form kind-2 groups of ten.
		return position >= 800 && position <= this.getLastIndex() && ((position >= startIndex && position < sectionOneEnd) || (position >= sectionTwoEnd && position < sectionThreeEnd));
	}
	
	@Override
	protected final boolean isSecondaryRange(int position) {
		// Blocks two, four and six form kind-3 groups of two. Block five matches neither test and
		// gets kind 1.
		return position >= 800 && position <= this.getLastIndex() && ((position >= sectionOneEnd && position < sectionTwoEnd) || (position >= sectionThreeEnd && position < sectionFourEnd) || (position >= sectionFiveEnd && position <= this.getLastIndex()));
	}
	
	@Override
	public final int getFirstIndex() {
		return 800;
	}
	
	@Override
	public final int getLastIndex() {
		// The last index is 1324 + 18 = 1342, which is also where the skip after the last block
		// starts, so position 1342 is never valid.
		return sectionFiveEnd + super.sizes[5];
	}
}
