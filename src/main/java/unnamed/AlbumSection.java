/*
 * Base album section that turns a range of flag positions into counted entries and display groups.
 * Subclasses set sizes and gaps, override the index range, getField and the two range tests, then
 * call computeStarts and buildGroups from their constructor. isValidIndex uses starts and gaps to
 * skip positions between blocks. buildGroups reads identifiers and types through getField to fill
 * groups and ownedCount, and getTotalCount sums the block sizes. With the defaults here the range
 * is 0 to 0, so the section has no entries.
 */
package unnamed;

import android.util.SparseArray;

import java.util.ArrayList;

class AlbumSection implements AlbumItemSource {
	private AlbumStats owner = null;
	/**
	 * sizes[i] is the count of real entries in block i, and gaps[i] is the count of skipped
	 * positions after it.
	 */
	int[] sizes;
	int[] gaps;
	private ArrayList groups;
	private int ownedCount;
	int typeBase;
	int indexOffset;
	/**
	 * starts[i] is the first skipped position after block i, filled by computeStarts.
	 */
	int[] starts;
	int excludedWidth;
	int[] excluded;
	/**
	 * -1 means getTotalCount has not been computed yet.
	 */
	int cachedTotal;
	
	AlbumSection(AlbumStats stats) {
		this.owner = stats;
		this.sizes = new int[0];
		this.gaps = new int[0];
		this.ownedCount = 0;
		this.typeBase = 1;
		this.indexOffset = 50;
		this.starts = new int[0];
		this.excludedWidth = 0;
		this.excluded = new int[0];
		this.cachedTotal = -1;
	}
	
	/**
	 * Appends an empty kind-0 filler so the group count is even, e.g. three groups become four.
	 */
	private ArrayList padToEven(ArrayList list) {
		if(list.size() % 2 == 1) list.add(new ItemGroup(this.owner, 0));
		return list;
	}
	
	@Override
	public int getFirstIndex() {
		return 0;
	}
	
	@Override
	public int getLastIndex() {
		return 0;
	}
	
	@Override
	public final boolean isValidIndex(int position) {
		for(int range = 0; range < this.starts.length; ++range) {
			if(position >= this.starts[range] && position < this.starts[range] + this.gaps[range]) return false;
		}
		
		for(int start : this.excluded) {
			if(position >= start && position < (start + this.excludedWidth)) return false;
		}
		
		return true;
	}
	
	/**
	 * Starting at getFirstIndex, each start is the previous start plus the previous gap plus this
	 * block's size. With first index 800, sizes {105, 18} and first gap 105, this gives 905 and
	 * then 1028.
	 */
	public final int[] computeStarts(int[] sizeList, int[] gapList) {
		int[] result = new int[sizeList.length];
		
		for(int range = 0; range < sizeList.length; ++range) {
			if(range == 0) {
				result[range] = this.getFirstIndex() + sizeList[range];
			} else {
				result[range] = result[range - 1] + gapList[range - 1] + sizeList[range];
			}
		}
		
		return result;
	}
	
	/**
	 * Visits positions from the first index up to, but not including, the last index. flags needs
	 * an Integer entry at every valid position visited.
	 */
	public final void buildGroups(SparseArray flags) {
		this.ownedCount = 0;
		ArrayList list = new ArrayList();
		ItemGroup current = null, previous = null;
		
		for(int position = this.getFirstIndex(); position < this.getLastIndex(); ++position) {
			if(this.isValidIndex(position)) {
				String identifier = this.getField(position, "identifier");
				String type = this.getField(position, "type");
				
				// A new group starts when none is open, or when the position's range kind or item
				// type differs from the open group or from the previously closed one.
				if(current == null ||
				   (current.isKindThree() != this.isSecondaryRange(position)) ||
				   (current.isKindTwo() != this.isPrimaryRange(position)) ||
				   (current.items.size() > 0 && !("" + GameState.parseItemSpec((String) current.items.get(0)).get("type")).equals(type)) ||
				   (previous != null && ((previous.isKindThree() != this.isSecondaryRange(position)) || previous.isKindTwo() != this.isPrimaryRange(position) || (previous.items.size() > 0 && !("" + GameState.parseItemSpec((String) previous.items.get(0)).get("type")).equals(type))))) {
					if(current != null) {
						list.add(current);
						previous = current;
					}
					
					if(this.isSecondaryRange(position)) {
						current = new ItemGroup(this.owner, 3);
					} else if(this.isPrimaryRange(position)) {
						current = new ItemGroup(this.owner, 2);
					} else current = new ItemGroup(this.owner, 1);
					
					// Pads before a change of kind or type so the new group lands at an even slot.
					// It then treats the new group as the previous one so the same change does not
					// pad again.
					if(previous != null && ((previous.isKindThree() != this.isSecondaryRange(position)) || (previous.isKindTwo() != this.isPrimaryRange(position)) || (previous.items.size() > 0 && !("" + GameState.parseItemSpec((String) previous.items.get(0)).get("type")).equals(type)))) {
						list = this.padToEven(list);
						previous = current;
					}
				}
				
				current.items.add(identifier);
				if(((Integer) flags.get(position)) == 1) this.ownedCount += 1;
			}
			
			// Closes the group once it reaches its kind's size, or at the last visited position so
			// the final group is kept.
			if(current != null && (current.isFinished() || position == this.getLastIndex() - 1)) {
				list.add(current);
				previous = current;
				current = null;
			}
		}
		
		list = this.padToEven(list);
		this.groups = list;
	}
	
	@Override
	public final int getTotalCount() {
		// Cached on the first call, so sizes and excluded must be set before then.
		if(this.cachedTotal == -1) {
			int total = 0;
			
			for(int size : this.sizes) total += size;
			
			total = (total - this.excludedWidth * this.excluded.length);
			this.cachedTotal = total;
		}
		
		return this.cachedTotal;
	}
	
	@Override
	public final int getOwnedCount() {
		return this.ownedCount;
	}
	
	/**
	 * Subclasses return the identifier, type and other fields for a position; here every field is
	 * empty.
	 */
	public String getField(int position, String field) {
		return "";
	}
	
	@Override
	public final String getIdentifier(int position) {
		return this.getField(position, "identifier");
	}
	
	@Override
	public final ArrayList getGroups() {
		return this.groups;
	}
	
	@Override
	public final ArrayList getExtra() {
		return null;
	}
	
	protected boolean isSecondaryRange(int position) {
		return false;
	}
	
	protected boolean isPrimaryRange(int position) {
		return false;
	}
}
