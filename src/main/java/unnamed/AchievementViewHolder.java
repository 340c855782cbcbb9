/*
 * Caches the seven child views of one achievement row, looked up once by id when the holder is
 * built, so AchievementsAdapter can refill a recycled row without searching its view tree again.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralletro.shakesfidgetclassic.R;

public final class AchievementViewHolder extends RecyclerView.ViewHolder
{
	public final TextView titleView;
	public final TextView bodyView;
	public final ImageView iconView;
	public final ImageView starView;
	public final ViewGroup container;
	public final ProgressBar progressBar;
	public final TextView progressText;

	public AchievementViewHolder(AchievementsAdapter da, View itemView)
	{
		super(itemView);
		// Each cast assumes the inflated row layout holds a view of that type under the id; an id
		// missing from the layout leaves the field null.
		titleView = (TextView)itemView.findViewById(R.id.ach_title);
		bodyView = (TextView)itemView.findViewById(R.id.ach_text);
		iconView = (ImageView)itemView.findViewById(R.id.ach_img);
		starView = (ImageView)itemView.findViewById(R.id.ach_star);
		container = (ViewGroup)itemView.findViewById(R.id.mainContainer);
		progressBar = (ProgressBar)itemView.findViewById(R.id.ach_bar);
		progressText = (TextView)itemView.findViewById(R.id.ach_bar_text);
	}
}
