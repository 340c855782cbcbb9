/*
 * Prepares the compose form: newInstance stores a mail index and a recipient, onCreate reads them,
 * and onCreateView sets the hints and labels. It prefills recipient and subject when replying to a
 * normal mail, or only the recipient when a name is given.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.genericView;
import com.ralletro.shakesfidgetclassic.sfApplication;

import java.util.HashMap;

public final class MailWriteFragment extends Fragment {
	/**
	 * item index of the selected mail
	 */
	private int index = 0;
	
	/**
	 * "" means no preset recipient, so the guild button's visibility then depends only on
	 * gameState.busy.
	 */
	private String whom = "";
	
    /**
     * Returns a new instance of this fragment for the given mail index
     * and recipient.
     */
    public static MailWriteFragment newInstance(int sectionNumber, String msg) {
        MailWriteFragment fragment = new MailWriteFragment();
        Bundle args = new Bundle();
        args.putInt("index", sectionNumber);
        args.putString("whom", msg);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Requires the arguments from newInstance; both field defaults are overwritten here.
    	index = getArguments().getInt("index");
    	whom = getArguments().getString("whom");

    }

    public MailWriteFragment() {
    }
    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mailwrite, container, false);
        
    	((EditText) rootView.findViewById(R.id.writeTo)).setHint(genericView.getTxt(91));
    	((Button)rootView.findViewById(R.id.writeToGuild)).setText(genericView.getTxt(9));
    	((EditText) rootView.findViewById(R.id.writeBetreff)).setHint(genericView.getTxt(92));
    	((EditText) rootView.findViewById(R.id.writeBody)).setHint(genericView.getTxt(93));
    	((Button) rootView.findViewById(R.id.label_goback)).setText(genericView.getTxt(84));
    	((Button) rootView.findViewById(R.id.label_send)).setText(genericView.getTxt(83));
    	// The guild button is hidden unless gameState.busy is true, and a reply or a preset
    	// recipient hides it as well.
    	if (sfApplication.gameState.busy == false) { 
    		rootView.findViewById(R.id.writeToGuild).setVisibility(View.GONE);                                                                        	
    	}
        
        // The index is 1-based into gameState.mails, the normal list, and 0 means a new mail.
        if (index > 0) {
        	HashMap<String, String> mail = sfApplication.gameState.mails.get(index - 1);
        	// The reply subject gets "Re: " unless it already starts with "Re:", so "Hello"
        	// becomes "Re: Hello" and "Re: Hello" stays unchanged.
        	rootView.findViewById(R.id.writeToGuild).setVisibility(View.GONE);
        	((EditText) rootView.findViewById(R.id.writeTo)).setText(mail.get("mail_name"));
        	((EditText) rootView.findViewById(R.id.writeBetreff)).setText((mail.get("mail_betreff").startsWith("Re:") ? "" : "Re: ") + mail.get("mail_betreff"));
        } else if (!whom.equals("")) {
        	// A recipient is prefilled from whom only when index is 0.
        	rootView.findViewById(R.id.writeToGuild).setVisibility(View.GONE);
        	((EditText) rootView.findViewById(R.id.writeTo)).setText(whom);
        }
       
        return rootView;
    }
}
