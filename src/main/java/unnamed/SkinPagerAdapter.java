/*
 * Pager over item fragments: one gem page normally, or four pages when extended, with pages 1 to 3
 * showing copycat fragments.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public final class SkinPagerAdapter extends FragmentPagerAdapter {
	private boolean extended = false;
	
	public SkinPagerAdapter(FragmentManager manager, boolean extendedPages) {
		super(manager);
		extended = extendedPages;
	}
	
	@Override
	public final int getCount() {
		return this.extended ? 4 : 1;
	}
	
	@Override
	public final Fragment getItem(int position) {
		// Each page n above 0 passes n - 1 as the copycat index, so pages 1 to 3 give 0 to 2.
		return position == 0 || !this.extended ? CharItemsFragment.newGemInstance(false) : CharItemsFragment.newCopycatInstance(false, 10, position - 1, 6);
	}
	
	@Override
	public final int getItemPosition(Object item) {
		// POSITION_NONE makes the pager rebuild every CharItemsFragment when the data set changes.
		return (item instanceof CharItemsFragment ? POSITION_NONE : POSITION_UNCHANGED);
	}
}
