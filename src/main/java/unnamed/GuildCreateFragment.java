/*
 * Shows the guild creation page: two labels filled from getTxt, and a create button whose layout
 * text is reshaped in place.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.genericView;

public final class GuildCreateFragment extends Fragment
{
    /**
     * Needs no arguments, unlike the building page.
     */
    public static GuildCreateFragment newInstance()
    {
        GuildCreateFragment fragment = new GuildCreateFragment();
        return fragment;
    }

    public GuildCreateFragment()
    {
    }

    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        // Label texts come from getTxt; the button keeps its layout text and is only reshaped.
        View view = layoutinflater.inflate(R.layout.fragment_guildcreate, viewgroup, false);
        ((TextView)view.findViewById(R.id.label_159)).setText(genericView.getTxt(159));
        ((TextView)view.findViewById(R.id.label_157)).setText(genericView.getTxt(157));
        TextView button = (TextView)view.findViewById(R.id.button_createGuild);
        // Every "(" becomes ": " and every "~G)" is removed. For example, "Create (10~G)" becomes
        // "Create : 10".
        button.setText(((TextView)view.findViewById(R.id.button_createGuild)).getText().toString().replace("(", ": ").replace("~G)", ""));
        return view;
    }
}
