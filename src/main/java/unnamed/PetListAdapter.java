/*
 * Binds a grid of pet slots for the selected element. Each element owns a block of 20 consecutive
 * entries in levels and fruitsUsed, so position p of element e reads entry p + 20*e. A cell shows
 * a level label, up to three fruit icons, and a statue image loaded in the background. The image
 * is tinted with the element color when the pet is not owned. Tags set on the image feed the click
 * listener that petsView supplies.
 */
package unnamed;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.genericView;
import com.ralletro.shakesfidgetclassic.petsView;

import java.util.Arrays;

public final class PetListAdapter extends RecyclerView.Adapter {
	private petsView pets;

	private final String[] levels;
	private final String[] thresholds;
	private final String[] fruitsUsed;

	/**
	 * Element name whose block is shown; its index is looked up in elementNames.
	 */
	public String selectedElement = GameState.elementOrder[0];

	public PetListAdapter(petsView pv, String[] l, String[] t, String[] f, String e) {
		super();
		pets = pv;
		levels = l;
		fruitsUsed = f;
		thresholds = t;
		selectedElement = e;
	}

	@Override
	public final int getItemCount() {
		// The item count is a fifth of the levels array; for example, 100 entries give 20 cells,
		// matching the 20-entry stride per element.
		return levels.length / 5;
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		PetViewHolder pvh = (PetViewHolder) holder;
		int elementIndex = Arrays.asList(GameState.elementNames).indexOf(selectedElement);
		int dataIndex = position + 20 * elementIndex;
		String portraitLabel = "";
		pvh.fruitOne.setVisibility(View.GONE);
		pvh.fruitTwo.setVisibility(View.GONE);
		pvh.fruitThree.setVisibility(View.GONE);

		if (!levels[dataIndex].equals("0")) {
			// lpd is the level, negated once the fruits used reach petFeedPerDay; only its
			// absolute value reaches the label.
			int lpd = levels[dataIndex].equals("0") ? 0 : Integer.parseInt(levels[dataIndex]) * (Integer.parseInt(fruitsUsed[dataIndex]) < GameState.petFeedPerDay ? 1 : -1);
			portraitLabel = genericView.getStringTrimmed("pet portrait label")
				.replaceAll("</?[^>]+>", " ")
				.replace("%1$s", "")
				.replace("%2$s", Math.abs(lpd) + "")
				.trim();

			if (Integer.parseInt(fruitsUsed[dataIndex]) > 0) {
				int fruitResource = petsView.getFruitIcon(elementIndex);

				switch(Integer.parseInt(fruitsUsed[dataIndex])) {
					case 3 :
						pvh.fruitOne.setImageResource(fruitResource);
						pvh.fruitOne.setVisibility(View.VISIBLE);
						pvh.fruitTwo.setImageResource(fruitResource);
						pvh.fruitTwo.setVisibility(View.VISIBLE);
						pvh.fruitThree.setImageResource(fruitResource);
						pvh.fruitThree.setVisibility(View.VISIBLE);
						break;
					case 2 :
						pvh.fruitOne.setImageResource(fruitResource);
						pvh.fruitOne.setVisibility(View.VISIBLE);
						pvh.fruitTwo.setImageResource(fruitResource);
						pvh.fruitTwo.setVisibility(View.VISIBLE);
						break;
					case 1 :
						pvh.fruitOne.setImageResource(fruitResource);
						pvh.fruitOne.setVisibility(View.VISIBLE);
						break;
					default:
						break;
				}
			}
		}

		pvh.title.setText(portraitLabel);
		// By default the statue index is -3 down to -7 for element index 0 to 4.
		int statue = -elementIndex - 3;

		// Owned pets and slots below the threshold use the pet's own image index
		if (!levels[dataIndex].equals("0") || Math.max(Integer.parseInt(thresholds[elementIndex]), 3) > position) {
			// Image index dataIndex + 800; for example, element 2 at position 5 gives 845. The
			// threshold is at least 3, so the first three slots always use this index.
			statue = dataIndex + 800;
		}

		int statueLevel = 0;

		// statueLevel only selects the tint below: -3 for unowned within the threshold, -2 for
		// owned, and -1 for unowned beyond it.
		if (levels[dataIndex].equals("0") && Math.max(Integer.parseInt(thresholds[elementIndex]), 3) > position) {
			statueLevel = -3;
		}

		else if (!levels[dataIndex].equals("0")) {
			statueLevel = -2;
		}

		else {
			statueLevel = -1;
		}

		ImageLoadTask task = new ImageLoadTask();
		task.setBackgroundTarget((View) pvh.image);
		// Both tinted cases resolve to the selected element's color, since (statue - 800) / 20
		// equals elementIndex; owned pets get 0 and no tint.
		int color = statue <= -3 && statue >= -7 ? GameState.elementColors[-statue - 3] : (statueLevel == -3 ? GameState.elementColors[(int) Math.floor((statue - 800) / 20)] : 0);

		if (color != 0) {
			// Darken the image and tint it with the element color
			float r = (float) Color.red(color) * 0.5F;
			float g = (float) Color.green(color) * 0.5F;
			float b = (float) Color.blue(color) * 0.5F;
			// Each channel becomes half its value plus half the element color's channel, and alpha
			// is halved.
			float[] colorTransform = {
				0.5F, 0.0F, 0.0F, 0.0F, r,
				0.0F, 0.5F, 0.0F, 0.0F, g,
				0.0F, 0.0F, 0.5F, 0.0F, b,
				0.0F, 0.0F, 0.0F, 0.5F, 0.0F
			};
			task.setColorMatrix(colorTransform);
		}

		task.execute(new String[] {GameState.monsterImagePath(statue)});
		// item_locked always holds dataIndex + 800. item_index holds -2 for unowned slots and
		// otherwise the statue index, which is then 800 or more.
		pvh.image.setTag(R.id.item_locked, dataIndex + 800);
		pvh.image.setTag(R.id.item_index, levels[dataIndex].equals("0") ? -2 : statue);
		pvh.image.setOnClickListener(petsView.getClickListener(pets));
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listitem_pet, viewGroup, false);
		// Each cell is as tall as one column is wide: the parent's measured width divided by the
		// span count.
		view.getLayoutParams().height = viewGroup.getMeasuredWidth() / petsView.getSpanCount(pets);
		return new PetViewHolder(this, view);
	}
}
