/*
 * Makes the album pager wrap around. Once a swipe settles, landing on the first page jumps without
 * animation to the second-to-last page, and landing on the last page jumps to page 1.
 */
package unnamed;

import android.support.v4.view.ViewPager;

import com.ralletro.shakesfidgetclassic.albumView;

public final class AlbumPageChangeListener implements ViewPager.OnPageChangeListener
{
	private albumView albumView;

	public AlbumPageChangeListener(albumView actualView) { albumView = actualView; }

	@Override public void onPageScrolled(int position, float positionOffset, int i2) { }

	@Override public void onPageSelected(int i) { }

	@Override public void onPageScrollStateChanged(int state)
	{
		if(state == ViewPager.SCROLL_STATE_IDLE) // after a swipe: wrap around at both ends
		{
			int count = albumView.getPagerAdapter(albumView).getCount();
			int currentItem = albumView.getPager(albumView).getCurrentItem();
			// With 6 pages, page 0 jumps to page 4 and page 5 jumps to page 1.
			if(currentItem == 0) albumView.getPager(albumView).setCurrentItem(count - 2, false);
			else if(currentItem == count - 1) albumView.getPager(albumView).setCurrentItem(1, false);
		}
	}
}
