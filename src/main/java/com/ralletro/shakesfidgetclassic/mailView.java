/*
 * Runs the mail screen by swapping list, detail and write fragments in mail_container according to
 * the event name passed to onGameEvent. List events build a SimpleAdapter over either the inbox or
 * the combat log and pop the "wurst" back stack, while detail and write views are pushed onto it.
 * Most state sits in static fields and so outlives one instance: the adapter, list type, page,
 * last action, recipient and after-action. Server requests go through ServerTask and pass the
 * selected mail as selectedMail - 1.
 */
package com.ralletro.shakesfidgetclassic;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import unnamed.MailDetailFragment;
import unnamed.MailListFragment;
import unnamed.MailViewBinder;
import unnamed.MailWriteFragment;
import unnamed.ServerTask;

public class mailView extends genericView
{
	/**
	 * Reset to 1 after a delete and read elsewhere through getListPage.
	 */
	private static int listPage = 1;

	private static SimpleAdapter mailAdapter;
	
	/**
	 * One-based: 0 means no mail, and requests send selectedMail - 1, so mail 3 goes out as index
	 * 2.
	 */
	private int selectedMail = 0;
	/**
	 * Recipient preset from the "whom" extra and consumed by the next write view.
	 */
	private static String whomTarget = "";

	/**
	 * Last event seen; onResumeFragments replays it when the container is empty.
	 */
	private static String actionName = "init";
	/**
	 * "finish" makes go_back and a sent mail close the activity instead of returning to the list.
	 */
	private static String afterAction = ""; 

	private static String listType = "mails"; // mails, combat
	
	@Override
	protected final void initLabels()
	{
		((TextView)findViewById(R.id.label_headline)).setText(getTxt(88));
		
		((TextView)findViewById(R.id.switch_maillists)).setText(genericView.getString("lists_tab_fights", false));
	}
	
	@Override
	public final void onGameEvent(String evName)
	{
		super.onGameEvent(evName);
		
		// Stored before the finishing check, so a replay after resume uses the newest event.
		actionName = evName;
		
		if (isFinishing())
			return;
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		if (evName.equals("init") || evName.equals("screen_mail_reload"))
		{
			listType = "mails";
			
			// Maps the three keys of each mail entry onto the row's three text views; the switch
			// label then offers the other list.
			mailAdapter = new SimpleAdapter(this, sfApplication.gameState.mails, R.layout.listitem_mail,
		        		new String[]{"mail_name", "mail_betreff", "mail_time"},
		        		new int[]{R.id.mail_name, R.id.mail_betreff, R.id.mail_time}
			);
			((TextView)findViewById(R.id.switch_maillists)).setText(genericView.getString("lists_tab_fights", false));
		}
		
		if (evName.equals("screen_mail_combatlog"))
		{
			listType = "combat";
			
			mailAdapter = new SimpleAdapter(this, sfApplication.gameState.combatMails, R.layout.listitem_mail,
		        		new String[]{"mail_name", "mail_betreff", "mail_time"},
		        		new int[]{R.id.mail_name, R.id.mail_betreff, R.id.mail_time}
			);
			((TextView)findViewById(R.id.switch_maillists)).setText(genericView.getString("lists_tab_inbox", false));
		}
		
		// The binder is set again on every event, including on an adapter built by an earlier
		// instance, since mailAdapter is static.
		if (mailAdapter != null)
			mailAdapter.setViewBinder(new MailViewBinder(this));		
        
		// List events clear the selection and target and unwind every pushed detail or write view.
		if (evName.equals("init") || evName.equals("screen_mail_reload") || evName.equals("screen_mail") || evName.equals("screen_mail_combatlog"))
		{
			whomTarget = "";
			afterAction = "";
			selectedMail = 0;
			
			fragmentManager.popBackStack("wurst", FragmentManager.POP_BACK_STACK_INCLUSIVE);
			fragmentTransaction.replace(R.id.mail_container, MailListFragment.newInstance());
		}
          
		else if (evName.equals("screen_maildetail"))
		{
			fragmentTransaction.replace(R.id.mail_container, MailDetailFragment.newInstance(selectedMail));
			fragmentTransaction.addToBackStack("wurst");
		}

		else if (evName.equals("screen_mailwrite"))
		{
			fragmentTransaction.replace(R.id.mail_container, MailWriteFragment.newInstance(selectedMail, whomTarget));
			// A preset target opens the write view without a back-stack entry; the target is then
			// cleared so the next write starts blank.
			if (whomTarget.equals(""))
				fragmentTransaction.addToBackStack("wurst");
			whomTarget = "";
		}

		// Commits even when no branch above matched, which leaves the container unchanged.
		fragmentTransaction.commitAllowingStateLoss();		
	}

    @Override
    public void onResumeFragments()
    {
        super.onResumeFragments();

        // Replays the last event so the fragment is rebuilt when the container is empty. On first
        // start this is the intent action or "init".
        if (getSupportFragmentManager().findFragmentById(R.id.mail_container) == null)
            onGameEvent(actionName);
    }
	
	@Override
	public void go_back(View view)
	{
		if (afterAction.equals("finish"))
		{
			finish();
		}
		else
		{
			getSupportFragmentManager().popBackStack("wurst", FragmentManager.POP_BACK_STACK_INCLUSIVE);
			selectedMail = 0;
			whomTarget = "";
		}
	}

	public void deleteThisMail(View view)
	{
		// Does nothing without a selection; the last argument is 1 for the combat list and 0 for
		// the inbox, and the view pops back to the list right after sending.
		if (selectedMail > 0)
		{
			listPage = 1;
			showDialog(0);
			new ServerTask(this).execute(113, selectedMail - 1, listType.equals("combat") ? 1 : 0);

			getSupportFragmentManager().popBackStack("wurst", FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}
	
	public void replyAMail(View view)
	{
		onGameEvent("screen_mailwrite");
	}
	
	public void replayFight(View view)
	{
		showDialog(0);
		new ServerTask(this).execute(156, selectedMail - 1, 1);
		
		getSupportFragmentManager().popBackStack("wurst", FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	public void writeAMail(View view)
	{
		selectedMail = 0;
		whomTarget = "";
		
		onGameEvent("screen_mailwrite");
	}

	public void sendAMail(View view)
	{
		// a hidden recipient field means the mail goes to the guild
		if (this.findViewById(R.id.writeTo).getVisibility() == View.VISIBLE)
			sfApplication.mailRecipient = ((EditText) findViewById(R.id.writeTo)).getText().toString().trim();
		else
			sfApplication.mailRecipient = "GUILD";
		
		sfApplication.mailSubject = ((EditText) findViewById(R.id.writeBetreff)).getText().toString().trim();
		
		// A subject shorter than three characters after trimming stops here with the getTxt(536)
		// toast; an empty recipient or body then blocks sending without a message.
		if (sfApplication.mailSubject.length() < 3)
		{
			Toast.makeText(this, getTxt(536), Toast.LENGTH_SHORT).show();
			return;
		}

		sfApplication.mailBody = ((EditText) findViewById(R.id.writeBody)).getText().toString().trim();

		if (!sfApplication.mailRecipient.equals("") && !sfApplication.mailSubject.equals("") && !sfApplication.mailBody.equals(""))
		{

			showDialog(0);
			// Request 114 takes no arguments; recipient, subject and body are left on
			// sfApplication beforehand.
			new ServerTask(this).execute(114);
		
			if (afterAction.equals("finish"))
				finish();
		}
	}

	public void acceptInvite(View view)
	{
		// Sends request 607 only when both invite fields hold text.
		if (!sfApplication.gameState.inviteGuild.equals("") && !sfApplication.gameState.inviteSender.equals(""))
		{
			showDialog(0);
			new ServerTask(this).execute(607);
		}
	}
	
	@Override
	public void reload()
	{
		this.showDialog(0);
		new ServerTask(this).execute(111);
	}

	public void switch_maillists(View v)
	{
		// Unwinds any detail view, then shows whichever list is not current.
		getSupportFragmentManager().popBackStack("wurst", FragmentManager.POP_BACK_STACK_INCLUSIVE);
		
		if (listType.equals("combat"))
			onGameEvent("init");
		else
			onGameEvent("screen_mail_combatlog");
	}
	
	public void toggleWriteToGuild(View v)
	{
		View writeTo = findViewById(R.id.writeTo);
		if (writeTo.getVisibility() == View.VISIBLE)
			writeTo.setVisibility(View.GONE);
		else
			writeTo.setVisibility(View.VISIBLE);
	}

	public static SimpleAdapter getMailAdapter()
	{
		return mailAdapter;
	}

	public static int getListPage()
	{
		return listPage;
	}
	
	public static String getListType()
	{
		return listType;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.screen_post);
		
		initLabels();
        
        // Opening the screen resets the mail notice to "0".
        sfApplication.gameState.mailNotice = "0";

		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			// Each present extra overrides the static value left by an earlier visit; missing ones
			// keep it.
			if (extras.getString("action") != null)
				actionName = extras.getString("action");
			
			if (extras.getString("whom") != null)
				whomTarget = extras.getString("whom");
			
			if (extras.getString("after") != null)
				afterAction = extras.getString("after");
		}
	}

	public static void openMail(mailView view, int selectedMail)
	{
		view.showDialog(0);
		// Set before request 112, so a later detail event and a delete or replay use this mail.
		view.selectedMail = selectedMail;
		new ServerTask(view).execute(112, view.selectedMail - 1, listType.equals("combat") ? 1 : 0);
	} 
}
