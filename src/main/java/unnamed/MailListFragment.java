/*
 * Lists the mails of the current mailView list through the adapter that mailView supplies and
 * shows the count of mails against the total. A tap strips white tags from a normal mail's subject
 * when it starts with one, then opens the mail by its 1-based position.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.genericView;
import com.ralletro.shakesfidgetclassic.mailView;
import com.ralletro.shakesfidgetclassic.sfApplication;

import java.util.HashMap;

public final class MailListFragment  extends ListFragment {

    /**
     * Returns a new instance of this fragment.
     */
    public static MailListFragment newInstance() {
        MailListFragment fragment = new MailListFragment();
        return fragment;
    }

    public MailListFragment() {
    }

    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mailliste, container, false);
    	
    	((TextView) rootView.findViewById(R.id.label_85)).setText(genericView.getTxt(85));
    	((TextView) rootView.findViewById(R.id.label_86)).setText(genericView.getTxt(86));
    	((TextView) rootView.findViewById(R.id.label_87)).setText(genericView.getTxt(87));
    	((TextView) rootView.findViewById(R.id.buttonWriteMail)).setText(genericView.getTxt(90));

    	
    	((TextView) rootView.findViewById(R.id.info_mailcount)).setText((mailView.getListType().equals("combat") ? sfApplication.gameState.combatMailCount : sfApplication.gameState.mailCount) + "/" + sfApplication.gameState.totalMailCount);
        return rootView;
    }
    
    @Override
    public final void onListItemClick(ListView l, View v, int position, long id) {
    	// A negative id means the row has no adapter item, so the tap is ignored.
    	if (id > -1) {
	 		// The position is id + 1 plus page - 1: id 2 on page 1 gives 3, and on page 2 gives 4.
	 		int positionPlus1 = ((int) id + 1) + (mailView.getListPage() - 1);   
	 		if (mailView.getListType().equals("mails")) {
	 			HashMap<String, String> item = sfApplication.gameState.mails.get(positionPlus1 - 1);
	 			String betreff = item.get("mail_betreff");
	 			if (betreff.startsWith("<white>")) {
	 				// The regex removes every opening and closing white tag, so
	 				// "<white>Hi</white>" becomes "Hi", and the list is then told to redraw.
	 				betreff = betreff.replaceAll("</?white>", "");
	 				item.put("mail_betreff", betreff);
	 				sfApplication.gameState.mails.set(positionPlus1 - 1, item);
		 	    	mailView.getMailAdapter().notifyDataSetChanged();
	 			}
	 		}
	 		// openMail receives the 1-based position, which matches the position - 1 list index
	 		// used above.
	 		mailView.openMail((mailView) getActivity(), positionPlus1);
    	}
    }
    
    @Override
    public final void onResume() {
    	super.onResume();
    	// The adapter is set again on each resume, so the list uses whatever adapter mailView
    	// returns at that moment.
    	setListAdapter(mailView.getMailAdapter());
    }


}
