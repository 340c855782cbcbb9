package unnamed;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.ralletro.shakesfidgetclassic.genericView;
import com.ralletro.shakesfidgetclassic.schmiedView;

public final class PageIndicatorListener extends ViewPager.SimpleOnPageChangeListener {
	private schmiedView owner;
	
	public PageIndicatorListener(schmiedView view) {
		owner = view;
	}
	
	@Override
	public final void onPageSelected(int position) {
		super.onPageSelected(position);
		
		/* move the page indicator */
		
		((ImageView) schmiedView.getInventoryIndicator(owner).getChildAt(schmiedView.getPendingIndex(owner))).setImageLevel(0);
		((ImageView) schmiedView.getInventoryIndicator(owner).getChildAt(position)).setImageLevel(1);
		
		/* update the page title */
		
		if(position == 0) {
			// Page 0 takes its title from owner.gameState; page n uses text id 9470 + n, e.g. page 2
			// reads 9472.
			schmiedView.getTabTitle(owner).setText(owner.gameState.lookAtName);
		} else schmiedView.getTabTitle(owner).setText(genericView.getTxt(9471 + position - 1));
		
		// Stored only after the indicators change, so the next selection can reset the previously
		// lit one.
		schmiedView.setPendingIndex(owner, position);
	}
}
