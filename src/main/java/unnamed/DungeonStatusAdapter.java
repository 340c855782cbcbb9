package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.dungeonsView;
import com.ralletro.shakesfidgetclassic.genericView;

import java.util.HashMap;
import java.util.List;

/**
 * Binds dungeon rows through SimpleAdapter, then styles each row's status text and tags its status
 * image with the dungeon index for later click handling.
 */
public final class DungeonStatusAdapter extends SimpleAdapter
{
	public DungeonStatusAdapter(dungeonsView context,
			Context bindData,
			List data,
			int resource, String[] from, int[] to)
	{
		// Only bindData and the mapping arguments reach SimpleAdapter.
		super(bindData, data, resource, from, to);
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = super.getView(position, convertView, parent);

        TextView tv = (TextView)view.findViewById(R.id.dungeon_status);
        // Runs on every bind, since reused row views get their text reset by SimpleAdapter.
        genericView.buildSpannedText(tv);

        View imgView = view.findViewById(R.id.dungeon_img_status);
        // Each row map must hold "dungeon_idx" as a numeric String, or parseInt throws; for
        // example "7" gives 7.
        int currentIdx = Integer.parseInt(
        	(String)((HashMap)getItem(position)).get("dungeon_idx")
            );
        imgView.setTag(R.id.item_index, Integer.valueOf(currentIdx));

        return view;
    }
}
