/*
 * One display group of album identifiers with a kind. Kind 0 is an empty filler, kind 2 fills at
 * ten items, and kinds 1 and 3 fill at two.
 */
package unnamed;

import java.util.ArrayList;

public final class ItemGroup {
	private int kind;
	public ArrayList items;
	
	ItemGroup(AlbumStats stats, int groupKind) {
		this.kind = groupKind;
		this.items = new ArrayList();
	}
	
	protected final boolean isKindZero() {
		return this.kind == 0;
	}
	
	protected final boolean isKindTwo() {
		return this.kind == 2;
	}
	
	protected final boolean isKindThree() {
		return this.kind == 3;
	}
	
	/**
	 * Kind 2 needs at least five items; other non-filler kinds need at least one.
	 */
	protected final boolean isReady() {
		return !this.isKindZero() && ((this.isKindTwo() && this.items.size() >= 5) || (!this.isKindTwo() && this.items.size() > 0));
	}
	
	protected final boolean isComplete() {
		return !this.isKindZero() && ((this.isKindTwo() && this.items.size() >= 10) || (!this.isKindTwo() && this.items.size() >= 2));
	}
	
	/**
	 * AlbumSection closes the open group as soon as this is true. Kind 0 counts as finished while
	 * it is empty.
	 */
	protected final boolean isFinished() {
		return (this.kind == 3 && this.items.size() == 2) || (this.kind == 1 && this.items.size() == 2) ||
			   (this.kind == 2 && this.items.size() == 10) || (this.kind == 0 && this.items.size() == 0);
	}
}
