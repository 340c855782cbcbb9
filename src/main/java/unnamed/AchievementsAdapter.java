/*
 * Feeds the achievement list. Each row position is mapped through GameState.skillIds to an
 * achievement number, which picks that achievement's unlocked flag, progress value and progress
 * maximum. onCreateViewHolder inflates a row and wraps it in an AchievementViewHolder, and
 * onBindViewHolder fills its title, text, star, opacity, icon and progress bar. The icon is loaded
 * asynchronously by an ImageLoadTask as the icon view's background. The list of new achievement
 * ids is shared with the caller and shrinks as matching rows are bound.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.achievementsView;
import com.ralletro.shakesfidgetclassic.genericView;
import com.ralletro.shakesfidgetclassic.idlegameView;
import com.ralletro.shakesfidgetclassic.sfApplication;

import java.lang.reflect.Method;
import java.util.ArrayList;

public final class AchievementsAdapter extends RecyclerView.Adapter
{
	private achievementsView activity;
	/**
	 * Found by reflection in the constructor; it stays null if the lookup throws, and then rows
	 * are never dimmed.
	 */
	private Method setAlphaMethod;
	private final String[] unlockedFlags;
	private final String[] progressValues;
	/**
	 * Holds ids as decimal strings, matched against "" + nr; a matching entry is removed the first
	 * time its row is bound.
	 */
	private ArrayList newAchievementIds;

	public AchievementsAdapter(achievementsView sfActivity, String[] uflags, String[] pflags, ArrayList newachiev)
	{
		super();
		activity = sfActivity;
		unlockedFlags = uflags;
		progressValues = pflags;
		newAchievementIds = newachiev;

		// prepare alpha
		try
		{
			setAlphaMethod = Class.forName("android.view.View").getMethod("setAlpha", Float.TYPE);
		}
		catch(Exception e) {}
	}

	/**
	 * The row count comes from the unlocked flags, so skillIds needs at least that many entries.
	 */
	@Override public int getItemCount() { return unlockedFlags.length; }

	@Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int listposition)
	{
		AchievementViewHolder h = (AchievementViewHolder)holder;
		int nr = GameState.skillIds[listposition];
		String idnr = String.format("%03d", nr);
		// Any flag other than "0" counts as unlocked. The flag and progress arrays are indexed
		// nr-1, while skillSlots is indexed nr: achievement 5 reads unlockedFlags[4],
		// progressValues[4] and skillSlots[5].
		boolean unlocked = !unlockedFlags[nr-1].equals("0");
		String progressValue = progressValues[nr-1];
		int progressMax = GameState.skillSlots[nr];
		boolean isNewAchievement = false;
		// load more information into cell views
		if(newAchievementIds != null && !newAchievementIds.isEmpty())
		{
			// The id is removed even when the achievement is still locked, so a locked match never
			// flashes. A later rebind of the same row finds no id and shows no flash.
			int index = newAchievementIds.indexOf("" + nr);
			if(index >= 0)
			{
				isNewAchievement = unlocked;
				newAchievementIds.remove(index);
			}
		}
		if(unlocked) h.starView.setVisibility(View.VISIBLE);
		else h.starView.setVisibility(View.INVISIBLE);
		// Locked rows are drawn at half opacity through the reflected setAlpha; any failure of the
		// call is ignored.
		if(setAlphaMethod != null) try { setAlphaMethod.invoke(h.container, unlocked ? 1f : 0.5f); } catch(Exception e) {}
		if(isNewAchievement)
		{
			h.starView.startAnimation(((sfApplication)activity.getApplication()).flashAnim);
		}
		else h.starView.clearAnimation();
		h.titleView.setText(genericView.getStringTrimmed("album ach " + idnr + " title"));
		String s = genericView.getStringTrimmed("album ach " + idnr + " text");
		// Achievements 71 to 75 have a %1$s placeholder in their text, filled with a rune amount
		// rising from 1e6 to 1e33.
		switch(nr)
		{
			case 71: s = s.replace("%1$s", idlegameView.formatRune(1e6)); break;
			case 72: s = s.replace("%1$s", idlegameView.formatRune(1e12)); break;
			case 73: s = s.replace("%1$s", idlegameView.formatRune(1e18)); break;
			case 74: s = s.replace("%1$s", idlegameView.formatRune(1e24)); break;
			case 75: s = s.replace("%1$s", idlegameView.formatRune(1e33)); break;
		}
		h.bodyView.setText(s);
		genericView.buildSpannedText(h.bodyView);
		// icon: placeholder background, then the loaded image as background
		h.iconView.setImageResource(0);
		h.iconView.setBackgroundResource(R.drawable.ach_icon_000);
		ImageLoadTask imgLoad = new ImageLoadTask();
		imgLoad.setBackgroundTarget(h.iconView);
		imgLoad.execute(new String[] {"scr/album/ach/ach_icon_" + idnr + ".jpg"});
		// progress
		if(unlocked || progressMax == 0)
		{
			h.progressBar.setVisibility(View.GONE);
			h.progressText.setVisibility(View.GONE);
		}
		else
		{
			h.progressBar.setVisibility(View.VISIBLE);
			h.progressText.setVisibility(View.VISIBLE);
			if(progressMax == -1) { h.progressBar.setProgress(0); h.progressText.setText(""); } // no progress, but not unlocked yet
			else
			{
				// Percentage of the maximum: progress "30" with maximum 120 gives 25. The text
				// line needs an integer string, because Integer.parseInt throws on a value such as
				// "30.5".
				h.progressBar.setProgress(Math.round(Float.parseFloat(progressValue)/progressMax*100));
				h.progressText.setText(sfApplication.grouped.format(Integer.parseInt(progressValue)) + "/" +
						sfApplication.grouped.format(progressMax));
			}
		}
	}

	@Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_ach, parent, false);
		return new AchievementViewHolder(this, itemView);
	}
}
