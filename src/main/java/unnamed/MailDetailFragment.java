/*
 * Builds the detail view for one mail: newInstance stores a 1-based index in the arguments,
 * onCreate reads it back, and onCreateView takes that mail from the combat or normal list chosen
 * by mailView.getListType(). The mail's mail_art decides how the loaded gameState.mailText is
 * wrapped and which of the invite, replay and reply buttons show. The header is built as sender
 * (time): subject.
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
import com.ralletro.shakesfidgetclassic.mailView;
import com.ralletro.shakesfidgetclassic.sfApplication;

import java.util.HashMap;

/**
 * Shows one mail. The body shown is gameData.mailText, which this fragment formats according to
 * mail_art.
 */
public final class MailDetailFragment extends Fragment {
	
	/**
	 * item index of the selected mail
	 */
	private int index;
	
    /**
     * Returns a new instance of this fragment for the given mail index.
     */
    public static MailDetailFragment newInstance(int sectionNumber) {
        // Arguments survive when the system recreates the fragment, which is why the index is kept
        // there and not passed through a constructor.
        MailDetailFragment fragment = new MailDetailFragment();
        Bundle args = new Bundle();
        args.putInt("index", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public MailDetailFragment() {
    	
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Requires the arguments that newInstance sets; a fragment built without them has no
    	// index.
    	index = getArguments().getInt("index");
    }
    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_maildetail, container, false);
        
        ((TextView) rootView.findViewById(R.id.button_replayFight)).setText(genericView.getTxt(238));
        ((TextView) rootView.findViewById(R.id.button_101)).setText(genericView.getTxt(101));
        ((TextView) rootView.findViewById(R.id.button_reply)).setText(genericView.getTxt(178));
        ((TextView) rootView.findViewById(R.id.button_acceptInvite)).setText(genericView.getTxt(97));
        ((TextView) rootView.findViewById(R.id.button_81)).setText(genericView.getTxt(81));
        
        View acceptInviteButton = rootView.findViewById(R.id.button_acceptInvite);
        View replayFightButton = rootView.findViewById(R.id.button_replayFight);
        
        // Both optional buttons start hidden; mail_art 5 reveals the invite button, and 6 or 7
        // reveals the replay button.
        acceptInviteButton.setVisibility(View.GONE);
        replayFightButton.setVisibility(View.GONE);
        
        HashMap<String, String> mail = null;
		if (mailView.getListType().equals("combat")) {
			// The index is 1-based, so index 1 reads element 0.
			mail = sfApplication.gameState.combatMails.get(index - 1);
		} else {
			mail = sfApplication.gameState.mails.get(index - 1);	
		}
		// These branches format mailText into the message shown; mailText itself stays as loaded, so
		// the detail built again shows it once. Any mail_art value not listed shows it unchanged.
		String text = sfApplication.gameState.mailText;
		if (mail.get("mail_art").equals("0") || mail.get("mail_art").equals("1")) {
			// formatSafe fills the getTxt template with the sender name, or "" for types 2 and 4,
			// and with the mail text.
			text = sfApplication.formatSafe(genericView.getTxt(4405), mail.get("mail_name"), text);
		} else if (mail.get("mail_art").equals("2")) {
			text = sfApplication.formatSafe(genericView.getTxt(4406), "", text);
		} else if (mail.get("mail_art").equals("3")) {
			text = sfApplication.formatSafe(genericView.getTxt(4407), mail.get("mail_name"), text);
		} else if (mail.get("mail_art").equals("4")) {
			text = sfApplication.formatSafe(genericView.getTxt(4408), "", text);
		} else if (mail.get("mail_art").equals("5")) {
			// Accept invite

			acceptInviteButton.setVisibility(View.VISIBLE);
			// For an invite, the accept button takes the place of the reply button, and the
			// unformatted text and the mail id are kept in gameState as savedMailText and
			// replyMailId.
			View replyButton = rootView.findViewById(R.id.button_reply); 
			replyButton.setVisibility(View.GONE);
			
			// Save the original txt
			
			sfApplication.gameState.savedMailText = sfApplication.gameState.mailText;
			// Add the reply id
			sfApplication.gameState.replyMailId = mail.get("id");
			
			text = sfApplication.formatSafe(genericView.getTxt(4409), mail.get("mail_name"), text);
		} else if (mail.get("mail_art").equals("6") || mail.get("mail_art").equals("7")) {
			// Replay Fight
			replayFightButton.setVisibility(View.VISIBLE);
			// Fight reports show only the replay button and an empty body.
			View replyButton = rootView.findViewById(R.id.button_reply); 
			replyButton.setVisibility(View.GONE);
			// No Text necessary for this mail type 
			text = "";		
		} else if (mail.get("mail_art").equals("8")) {
			// Types 8 and 9 build the body from the sender name alone, without mailText.
			text = sfApplication.formatSafe(genericView.getTxt(8801), mail.get("mail_name"));
		} else if (mail.get("mail_art").equals("9")) {
			text = sfApplication.formatSafe(genericView.getTxt(8803), mail.get("mail_name"));

		}	
		
        ((TextView) rootView.findViewById(R.id.detailbody)).setText(text);
        
        // Only mails whose sender is exactly "admin" have their body passed to buildSpannedText;
        // all others keep the text as set.
        if (mail.get("mail_name").equals("admin")) {
        	genericView.buildSpannedText(((TextView) rootView.findViewById(R.id.detailbody)));
        }
        ((TextView) rootView.findViewById(R.id.detailhead)).setText(mail.get("mail_name") + " (" + mail.get("mail_time") + "): " + mail.get("mail_betreff"));
        return rootView;
    }
}
