/*
 * Supplies the album's ViewPager with two-page spreads built from the global game state. Category
 * 0 reads SlotRow entries from the section's extra list and shows two monster cards per book side;
 * other categories read ItemGroup entries and fill each side's left and right halves.
 * instantiateItem inflates the layout for the category, binds the entries at index and index + 1,
 * numbers the pages and adds the view. destroyItem later removes that view, and isViewFromObject
 * matches it by identity. Images load asynchronously through ImageLoadTask.
 */
package unnamed;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.albumView;
import com.ralletro.shakesfidgetclassic.genericView;
import com.ralletro.shakesfidgetclassic.sfApplication;

import java.util.ArrayList;
import java.util.HashMap;

public final class AlbumPagerAdapter extends PagerAdapter {
	/**
	 * Looked up once, when the adapter is built, and shown in place of any name not yet unlocked.
	 */
	private final String unknownText = genericView.getTxt(9113);
	private int pageCount;
	private int halfCount;
	private int category;

	/**
	 * Integer halving drops an odd last entry: 7 entries give halfCount 3 and pageCount 5, and the
	 * two extra pages are the wrap-around copies at each end.
	 */
	public AlbumPagerAdapter(int category) {
		this.category = category;
		if (category == 0) {
			this.halfCount = sfApplication.gameState.adventure.sections[category].getExtra().size() / 2;
		} else {
			this.halfCount = sfApplication.gameState.adventure.sections[category].getGroups().size() / 2;
		}

		this.pageCount = this.halfCount + 2;
	}

	/**
	 * The left half uses children 0 to 3 of the side; the right half uses 4 to 7. The right half
	 * reads its items from slice start 5 for kind two and from item 1 for other kinds.
	 */
	private void bindSpread(ItemGroup group, ViewGroup page, boolean leftSide) {
		TextView nameView = (TextView)page.getChildAt(leftSide ? 0 : 4);
		TextView subtitleView = (TextView)page.getChildAt(leftSide ? 1 : 5);
		boolean anyCollected = false;
		// Nothing is bound for kind-zero groups, for a left half whose group is not ready, or for
		// a right half whose group is not complete.
		if(!group.isKindZero() && (!leftSide || group.isReady()) && (leftSide || group.isComplete())) {
			ArrayList items = group.items;
	       
	                // Kind two shows five items per half, three in the top row and two in the
	                // bottom. The name comes from the spec of the slice's first item and appears
	                // only if at least one of the five is unlocked.
	                if(group.isKindTwo()) {  
	         
	                int start;
	                	
				if (leftSide) {
					start = 0;
				} else {
					start = 5;
				}
	                
	                ViewGroup topRow = (ViewGroup)page.getChildAt(leftSide ? 2 : 6);
	                ViewGroup bottomRow = (ViewGroup)page.getChildAt(leftSide ? 3 : 7);
	                HashMap spec = GameState.parseItemSpec((String)items.get(start));
	 
	                for(int slot = 0; slot < 5; ++slot) {
	                        String itemKey = (String)items.get(start + slot);
	                    String imagePath = GameState.itemImagePath(itemKey);
	                    ImageView imageView;
	                    if(slot < 3) {
	                        imageView = (ImageView)topRow.getChildAt(slot);
	                    } else {
	                        imageView = (ImageView)bottomRow.getChildAt(slot - 3);
	                    }

	                    if(imagePath != null && !imagePath.isEmpty()) {
	                        ImageLoadTask loadTask = new ImageLoadTask();
	                        loadTask.setImageView(imageView);
	                        loadTask.execute(new String[]{imagePath});
	                    }

	                    if(sfApplication.gameState.adventure.isUnlocked(itemKey, ((Integer)spec.get("type")).intValue())) {
	                        anyCollected = true;
	                    } else {
	                        // Locked items are dimmed here whether or not an image was loaded for
	                        // them.
	                        imageView.setAlpha('<');
	                    }
	                }
	 
	                if(anyCollected) {
	                    nameView.setText(GameState.buildItemName(((Integer)spec.get("type")).intValue(), new String[]{"" + spec.get("index")}, ((Integer)spec.get("class")).intValue())[0]);
	                } else {
	                    nameView.setText(this.unknownText);
	                }
	            } else {
	                        // Other kinds show a single item in the middle child of the first row
	                        // and hide the second row. The subtitle is made visible only when the
	                        // built name has a non-empty second part.
	                        boolean first;
	                if(leftSide) {
	                        first = true;
	                } else {
	                        first = false;
	                }
	                HashMap spec = GameState.parseItemSpec((String)items.get(first ? 0 : 1));
	                boolean collected = sfApplication.gameState.adventure.isUnlocked((String)items.get(first ? 0 : 1), ((Integer)spec.get("type")).intValue());
	                if(collected) {
	                        String[] names = GameState.buildItemName(((Integer)spec.get("type")).intValue(), new String[]{"" + spec.get("index")}, ((Integer)spec.get("class")).intValue());
	                        nameView.setText(names[0]);
	                        if(!names[1].isEmpty()) {
	                                subtitleView.setText(names[1]);
	                                subtitleView.setVisibility(View.VISIBLE);
	                        }
	                } else {
	                        nameView.setText(this.unknownText);
	                }

	                ViewGroup imageRow = (ViewGroup)page.getChildAt(first ? 2 : 6);
	                View secondRow = page.getChildAt(first ? 3 : 7);
	                secondRow.setVisibility(View.GONE);
	                String imagePath = GameState.itemImagePathFromMap(spec);
	                if(imagePath != null && !imagePath.isEmpty()) {
	                        ImageLoadTask loadTask = new ImageLoadTask();
	                        loadTask.setImageView((ImageView)imageRow.getChildAt(1));
	                        loadTask.execute(new String[]{imagePath});
	                        // Here the dimming happens only when an image is actually being
	                        // loaded.
	                        if(!collected) {
	                                ((ImageView)imageRow.getChildAt(1)).setAlpha('<');
	                        }
	                }
	    		}
		}
	}

	/**
	 * An id of -1 marks an empty slot, and its image child is hidden. Otherwise the name shows
	 * "???" until the row's flag for this card is set, and the image loads only once that flag is
	 * set.
	 */
	private static void bindCard(SlotRow row, ViewGroup page, int id, boolean first) {
		boolean unlocked = first ? row.firstFlag : row.secondFlag;
		if (id != -1) {
			((TextView)page.getChildAt(first ? 0 : 2)).setText(unlocked ? GameState.monsterName(id) : "???");
			if (unlocked) {
				String imagePath = GameState.monsterImagePath(id);
				if (imagePath != null && !imagePath.equals("")) {
					ImageLoadTask loadTask = new ImageLoadTask();
					loadTask.setImageView((ImageView)page.getChildAt(first ? 1 : 3));
					loadTask.execute(new String[]{imagePath});
				}
			}
		} else {
			page.getChildAt(!first ? 3:1).setVisibility(View.INVISIBLE);
		}

	}

	public final void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}

	public final int getCount() {
		return this.pageCount;
	}

	public final Object instantiateItem(ViewGroup container, int position) {
		// The first and last pages wrap around to the last and first spread
		int spread = position - 1;
		if (position == 0) {
			spread = this.halfCount - 1;
		} else if (position == this.pageCount - 1) {
			spread = 0;
		}

		int index = spread * 2;
		View pageView;
		if (this.category == 0) {
			pageView = albumView.getInflater().inflate(R.layout.snippet_album_cat0, container, false);
			SlotRow row = (SlotRow)sfApplication.gameState.adventure.sections[0].getExtra().get(index);
			ViewGroup side = (ViewGroup)pageView.findViewById(R.id.leftSideBook);
			// A row with fewer than two values passes -1 for each missing card, so that card's
			// image is hidden.
			int size = row.valueMap.size();
			int firstId = size > 0 ? ((Integer)row.valueMap.get(0)).intValue() : -1;
			int secondId = size > 1 ? ((Integer)row.valueMap.get(1)).intValue() : -1;
			bindCard(row, side, firstId, true);
			bindCard(row, side, secondId, false);
			side = (ViewGroup)pageView.findViewById(R.id.rightSideBook);
			row = (SlotRow)sfApplication.gameState.adventure.sections[0].getExtra().get(index + 1);
			size = row.valueMap.size();
			firstId = size > 0 ? ((Integer)row.valueMap.get(0)).intValue() : -1;
			secondId = size > 1 ? ((Integer)row.valueMap.get(1)).intValue() : -1;
			bindCard(row, side, firstId, true);
			bindCard(row, side, secondId, false);
		} else {
			pageView = albumView.getInflater().inflate(R.layout.snippet_album_catx, container, false);
			ItemGroup group = (ItemGroup)sfApplication.gameState.adventure.sections[this.category].getGroups().get(index);
			ViewGroup side = (ViewGroup)pageView.findViewById(R.id.leftSideBook);
			this.bindSpread(group, side, true);
			this.bindSpread(group, side, false);
			group = (ItemGroup)sfApplication.gameState.adventure.sections[this.category].getGroups().get(index + 1);
			side = (ViewGroup)pageView.findViewById(R.id.rightSideBook);
			this.bindSpread(group, side, true);
			this.bindSpread(group, side, false);
		}

		((TextView)pageView.findViewById(R.id.pagenumber_left)).setText(index + 1 + "");
		((TextView)pageView.findViewById(R.id.pagenumber_right)).setText(index + 2 + "");
		container.addView(pageView, 0);
		return pageView;
	}

	public final boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
