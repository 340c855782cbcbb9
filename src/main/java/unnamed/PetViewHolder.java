/*
 * Holds the views of one pet cell, looked up once in the inflated item layout: the label, the
 * statue image and three fruit icons that PetListAdapter shows or hides on each bind. The adapter
 * argument is not stored.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralletro.shakesfidgetclassic.R;

public final class PetViewHolder extends RecyclerView.ViewHolder {
	public final TextView title;
	public final ImageView image;
	public final ImageView fruitOne;
	public final ImageView fruitTwo;
	public final ImageView fruitThree;

	public PetViewHolder(PetListAdapter pla, View v) {
		super(v);
		title = (TextView) v.findViewById(R.id.pet_title);
		image = (ImageView) v.findViewById(R.id.pet_img);
		fruitOne = (ImageView) v.findViewById(R.id.pet_fruits_used_1);
		fruitTwo = (ImageView) v.findViewById(R.id.pet_fruits_used_2);
		fruitThree = (ImageView) v.findViewById(R.id.pet_fruits_used_3);
	}
}
