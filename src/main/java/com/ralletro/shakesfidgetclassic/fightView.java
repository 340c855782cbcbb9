/*
 * Replays a fight report from the shared game state on the fight screen. onCreate reads the
 * report, picks a background and decides whether the save checkbox shows, then calls onGameEvent.
 * onGameEvent fills both fighter panels, starts image and sound loaders and the result texts, and
 * launches a FightSimulationTask. For each round, playRound clears the last effects, works out
 * from the round's entries which side acts and which flags apply, animates the matching views,
 * posts a FightProgressUpdater and queues up to three sounds that play one after another. Static
 * accessors taking the view expose private state to helper classes. Skip, finish and back buttons
 * jump to the last round, reveal results or route to another screen, and onPause releases every
 * media player and cancels the task.
 */
package com.ralletro.shakesfidgetclassic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import unnamed.FightCompletionListener;
import unnamed.FightResult;
import unnamed.FightResultsRevealer;
import unnamed.FightRoundFinisher;
import unnamed.FightProgressUpdater;
import unnamed.FightSimulationTask;
import unnamed.FightStartClickListener;
import unnamed.GameState;
import unnamed.ImageLoadTask;
import unnamed.NextRoundRunnable;
import unnamed.PortraitLoader;
import unnamed.ServerTask;
import unnamed.SoundLoadTask;

public class fightView extends genericView {
	/**
	 * The running simulation task; any earlier one is cancelled before a new one starts, and again
	 * on pause, on finish and when the layout is missing.
	 */
	private FightSimulationTask refreshTask;
	/**
	 * Taken from gameState.battleReport in onCreate. Per-round arrays (fighterNames,
	 * fighterScores, fighterLevels) are indexed by roundIndex-1, and per-side arrays by 0 for the
	 * own side and 1 for the opponent.
	 */
	private FightResult fightData;
	/**
	 * Set by playRound to the opposite of the acting index: 1 when side 0 acts, 0 otherwise. It is
	 * also used to index maxStamina for the damage of the first two rounds.
	 */
	private int attackerSide;
	/**
	 * Effect views below stay null until the report names an image for them; playRound and
	 * hideAllEffects null-check the optional ones.
	 */
	private ImageView myShield = null, oppShield = null;
	private ImageView myBattlemageShield = null, oppBattlemageShield = null;
	private ImageView myBullet = null, oppBullet = null;
	private ImageView myBattlemageBullet = null, oppBattlemageBullet = null;
	private ImageView myWeapon = null, mySecondWeapon = null;
	private ImageView oppWeapon = null, oppSecondWeapon = null;
	private ImageView oppOno = null, myOno = null;
	private ImageView oppOnoBattlemage = null, myOnoBattlemage = null;
	private ImageView oppBerserkRage = null, myBerserkRage = null;
	/**
	 * attackerLifeBar/Text and damagedLifeBar/Text are only aliases that playRound points at the
	 * own or opponent views each round; helpers read them through the static getters.
	 */
	private ProgressBar myLifeBar, oppLifeBar, attackerLifeBar, damagedLifeBar;
	private TextView myLifeText, oppLifeText, attackerLifeText, damagedLifeText;
	private TextView myDamageText, oppDamageText;
	private ViewGroup resultPanel, resultContainer;
	private TextView resultTitle, rewardText, firstRewardText, secondRewardText, thirdRewardText, extraRewardText;
	/**
	 * Two sides by 13 sound ids (0 to 12, the ids the sound queue uses). SoundLoadTasks configured
	 * with (side, id) fill the slots, and a slot holds null where the report has no sound.
	 */
	private final MediaPlayer[][] soundPlayers = new MediaPlayer[2][13];
	/**
	 * Played only on rage rounds. It is loaded from displayRows[0][11] and stored through
	 * setMusicPlayer.
	 */
	private MediaPlayer musicPlayer;
	/**
	 * roundIndex is 1-based for the round on screen; 0 means no round shown yet, and playRound
	 * reads entry roundIndex-1.
	 */
	private int normalDamageColor, critDamageColor, roundIndex = 0;
	/**
	 * Up to three {side, soundId} pairs played in order; a pair holding -1 is skipped.
	 */
	private int[][] soundQueue = new int[3][2];
	private int soundQueueIndex = 0;
	private sfApplication app;
	/**
	 * The class name passed in the "parent" extra; it stays empty when absent, so none of the
	 * parent checks in go_back_fromFight match.
	 */
	private String parentView = "";
	
	// Shows the effects of the current round; returns 1 once the struck fighter has no life left, else -1.
	private int playRound(int mode) {
		// Reset before the branches below fill only the slots they need, so sounds from the
		// previous round are never replayed.
		soundQueue = new int[][]{{-1, -1}, {-1, -1}, {-1, -1}};
		soundQueueIndex = 0;
		
		this.hideAllEffects();
		// Runs only for 1 <= roundIndex <= fighterNames.length; any other index shows nothing and
		// returns -1. finishFight relies on this by setting roundIndex to the length to show the
		// last round.
		if(fightData.fighterNames.length >= roundIndex && roundIndex > 0) {
			// A score of 0 or below gives 1, for example scores[4] = 0 returns 1 while 12 returns
			// -1.
			int result = (fightData.fighterScores[roundIndex-1] > 0) ? -1 : 1;
			int show;
			// show 0 when the round's fighter name equals sideInfo[0][5], so side 0 acts; any
			// other name makes side 1 the actor.
			if(fightData.fighterNames[(roundIndex-1)].equals(fightData.sideInfo[0][5]))
				show = 0;
			else
				show = 1;
			
			// Defaults fit show 0: the opponent takes the damage text, hit overlays and shield,
			// and the own side supplies rage overlay, weapons and bullets. The else branch swaps
			// every one of them.
			TextView damageText = oppDamageText;
			ImageView ono = oppOno;
			ImageView onoBattlemage = oppOnoBattlemage;
			ImageView berserkRage = myBerserkRage;
			ImageView shield = oppShield;
			ImageView battlemageShield = oppBattlemageShield;
			ImageView weapon = myWeapon;
			ImageView secondWeapon = mySecondWeapon;
			ImageView bullet = myBullet;
			ImageView battlemageBullet = myBattlemageBullet;
			if(show == 0) {
				damagedLifeBar = oppLifeBar;
				damagedLifeText = oppLifeText;
				attackerLifeBar = myLifeBar;
				attackerLifeText = myLifeText;
				attackerSide = 1;
			} else {
				damagedLifeBar = myLifeBar;
				damagedLifeText = myLifeText;
				attackerLifeBar = oppLifeBar;
				attackerLifeText = oppLifeText;
				attackerSide = 0;
				damageText = myDamageText;
				shield = myShield;
				battlemageShield = myBattlemageShield;
				ono = myOno;
				onoBattlemage = myOnoBattlemage;
				berserkRage = oppBerserkRage;
				weapon = oppWeapon;
				secondWeapon = oppSecondWeapon;
				bullet = oppBullet;
				battlemageBullet = oppBattlemageBullet;
			}
			// The code treats the entry two rounds back as the same fighter's previous value and
			// shows the difference. Rounds 1 and 2 have no such entry, so maxStamina[attackerSide]
			// is the base. Example: round 1 with maxStamina[1] = 500 and score 430 shows "-70";
			// round 3 with scores[2] = 300 and scores[0] = 430 shows "-130".
			if(roundIndex-1-2 < 0)
				damageText.setText("" + (fightData.fighterScores[roundIndex-1] - fightData.maxStamina[attackerSide]));
			else {
				damageText.setText("" + (fightData.fighterScores[roundIndex-1]-fightData.fighterScores[roundIndex-1-2]));
			}
			damageText.setTextColor(normalDamageColor);
			
			boolean blocked = false;
			boolean evaded = false;
			boolean critical = false;
			boolean counterspell = false;
			boolean secondStrike = false;
			boolean rage = false;
			boolean special = false;
			// Codes pair a base (1 critical, 3 blocked, 4 evaded) with +10 for second strike or
			// +20 for rage. 15 sets counterspell, 16 sets blocked and counterspell, 100 sets
			// special. Any code not listed leaves every flag false and plays as a plain hit.
			switch(fightData.fighterLevels[roundIndex-1]) {
				case 1:
					critical = true;
					break;
				case 3:
					blocked = true;
					break;
				case 4:
					evaded = true;
					break;
				case 10:
					secondStrike = true;
					break;
				case 11:
					critical = true;
					secondStrike = true;
					break;
				case 13:
					blocked = true;
					secondStrike = true;
					break;
				case 14:
					evaded = true;
					secondStrike = true;
					break;
				case 15:
					counterspell = true;
					break;
				case 16:
					blocked = true;
					counterspell = true;
					break;
				case 20:
					rage = true;
					break;
				case 21:
					critical = true;
					rage = true;
					break;
				case 23:
					blocked = true;
					rage = true;
					break;
				case 24:
					evaded = true;
					rage = true;
					break;
				case 100:
					special = true;
					break;
			}
			
			// Opening sound of the acting side: id 8 for counterspell, 4 for second strike, else
			// 0.
			int soundId = 0;
			if(counterspell) {
				soundId = 8;
			} else if(secondStrike) {
				soundId = 4;
			}
			
			// Slot 0 always gets the opening sound. Slot 1 (blocked) and slot 2 (hit or critical)
			// are filled only by the matching branch below, and special overwrites slot 0 with
			// side 0 and id 12 whatever show is.
			soundQueue[0] = new int[]{show, soundId};
			// Rage also makes playSoundQueue start musicPlayer, since the same flag is passed on
			// at the end of this method.
			if(rage) {
				if(sfApplication.animationsOff)
					berserkRage.setVisibility(View.VISIBLE);
				else
					berserkRage.startAnimation(app.fadeAwayInstant);
			}
			
			// The branches are exclusive and tested in this order, so a blocked round never gets
			// the critical colour and an evaded one never shows a hit overlay.
			boolean showOno;
			if(blocked) {
				if(counterspell)
					damageText.setText(getStringTrimmed("fight strike counterspell"));
				else
					damageText.setText(getTxt(164));
				// Example: code 13 (blocked, second strike) queues {show, 6}; code 16 queues
				// {show, 10} and shows the battlemage shield instead of the plain one.
				soundQueue[1] = new int[] {show, counterspell ? 10 : secondStrike ? 6 : 2};
				if(!counterspell && shield != null) {
					if(sfApplication.animationsOff)
						shield.setVisibility(View.VISIBLE);
					else
						shield.startAnimation(app.fadeOut);
				}
				if(counterspell && battlemageShield != null) {
					if(sfApplication.animationsOff)
						battlemageShield.setVisibility(View.VISIBLE);
					else
						battlemageShield.startAnimation(app.fadeOut);
				}
				showOno = false;
			} else if(special) {
				if(shield != null) {
					if(sfApplication.animationsOff)
						shield.setVisibility(View.VISIBLE);
					else
						shield.startAnimation(app.fadeOut);
				}
				// Special clears the damage text and nulls the local weapon and bullet references,
				// so none of the attack animations further down run.
				soundQueue[0] = new int[] {0, 12};
				damageText.setText("");
				showOno = false;
				weapon = null;
				secondWeapon = null;
				bullet = null;
				battlemageBullet = null;
			} else if(evaded) {
				// An evaded round queues no second sound and shows no overlay.
				damageText.setText(getTxt(106));
				showOno = false;
			} else if(critical) {
				// Critical queues id 7 with a second strike, else 3, and always shows the hit
				// overlay.
				damageText.setTextColor(critDamageColor);
				soundQueue[2] = new int[] {show, secondStrike ? 7 : 3};
				showOno = true;
			} else {
				// Plain hit: id 9 for counterspell (code 15), 5 for second strike, else 1.
				// Counterspell shows onoBattlemage instead of ono.
				soundQueue[2] = new int[] {show, counterspell ? 9 : secondStrike ? 5 : 1};
				if(counterspell) {
					if(sfApplication.animationsOff)
						onoBattlemage.setVisibility(View.VISIBLE);
					else
						onoBattlemage.startAnimation(app.fadeAway);
					showOno = false;
				} else {
					showOno = true;
				}
			}
			
			if(showOno) {
				if(sfApplication.animationsOff)
					ono.setVisibility(View.VISIBLE);
				else
					ono.startAnimation(app.fadeAway);
			}
			
			// With a second strike the first weapon is hidden and only the second one animates, in
			// normal or inverse direction by show. The animation array is indexed by
			// fighterStats[show][2].
			if(secondStrike) {
				if(weapon != null)
					weapon.setVisibility(View.INVISIBLE);
				if(secondWeapon != null) {
					if(sfApplication.animationsOff)
						secondWeapon.setVisibility(View.VISIBLE);
					else if(show == 0)
						secondWeapon.startAnimation(sfApplication.weaponAnimations[fightData.fighterStats[show][2]]);
					else
						secondWeapon.startAnimation(sfApplication.weaponInverseAnimations[fightData.fighterStats[show][2]]);
				}
			} else {
				if(secondWeapon != null)
					secondWeapon.setVisibility(View.INVISIBLE);
				// With counterspell the regular weapon stays hidden; the battlemage bullet below
				// animates instead.
				if(weapon != null && !counterspell) {
					if(sfApplication.animationsOff)
						weapon.setVisibility(View.VISIBLE);
					else if(show == 0)
						weapon.startAnimation(sfApplication.weaponAnimations[fightData.fighterStats[show][2]]);
					else
						weapon.startAnimation(sfApplication.weaponInverseAnimations[fightData.fighterStats[show][2]]);
				}
			}
			
			// Bullets only ever animate; with animations off they stay hidden.
			if(bullet != null && !sfApplication.animationsOff && !counterspell) {
				if(show == 0)
					bullet.startAnimation(app.bulletAnimation);
				else
					bullet.startAnimation(app.bulletInverseAnimation);
			}
			
			if(counterspell && battlemageBullet != null && !sfApplication.animationsOff) {
				if(show == 0)
					battlemageBullet.startAnimation(app.bulletAnimation);
				else
					battlemageBullet.startAnimation(app.bulletInverseAnimation);
			}
			
			if(sfApplication.animationsOff)
				damageText.setVisibility(View.VISIBLE);
			else
				damageText.startAnimation(app.fadeOut);
			
			// new Handler() binds to the calling thread's looper. The updater runs 600 ms after
			// the effects start and receives the mode and the acting side.
			new Handler().postDelayed(new FightProgressUpdater(this, mode, show), 600);
			
			// playSoundQueue checks soundsMuted again, so this outer check only avoids the call.
			if(!sfApplication.soundsMuted)
				playSoundQueue(rage);
			return result;
		}
		
		return -1;
	}

	/**
	 * These static wrappers let helper classes from another package reach private state and
	 * methods of this activity.
	 */
	public static int runRound(fightView view, int mode) {
		return view.playRound(mode);
	}

	/**
	 * Returns the same player so a caller can store it and use it in one expression.
	 */
	public static MediaPlayer setMusicPlayer(fightView view, MediaPlayer player) {
		view.musicPlayer = player;
		return player;
	}

	public static FightResult getFightData(fightView view) {
		return view.fightData;
	}

	private void releasePlayers() {
		// stop and release sit in separate try blocks, so a player that throws on stop is still
		// released.
		if(musicPlayer != null) {
			try {
				musicPlayer.stop();
			} catch(Exception e) {}
			try {
				musicPlayer.release();
            } catch(Exception e) {}
            musicPlayer = null;
		}
		// Each slot is nulled after release, so playSoundQueue skips it until a new loader fills
		// it.
		for(int cur = 0; cur < 2; cur ++) {
            for(int i = 0; i < soundPlayers[cur].length; i++) {
                if(soundPlayers[cur][i] != null) {
                    try {
                        soundPlayers[cur][i].stop();
                    } catch(Exception e) {
                    }
                    try {
                        soundPlayers[cur][i].release();
                    } catch(Exception e) {
                    }
                    soundPlayers[cur][i] = null;
                }
            }
		}
    }

	public static void releaseAllPlayers(fightView view) {
		view.releasePlayers();
	}
	
	/**
	 * musicAvailable is true only on the first call from playRound in a rage round; every later
	 * call passes false. Each call plays at most one queue slot and advances soundQueueIndex.
	 */
	private void playSoundQueue(boolean musicAvailable) {
		if(!sfApplication.soundsMuted && musicAvailable) {
			try {
				// seekTo(0) restarts the track on every rage round. A null musicPlayer, when no
				// rage sound was loaded, throws here and is swallowed, so no music plays.
				musicPlayer.seekTo(0);
				musicPlayer.start();
			} catch(Exception e) {
			}
        }
		
		if(!sfApplication.soundsMuted && soundQueueIndex < soundQueue.length) {
			int tSide = soundQueue[soundQueueIndex][0];
			int tId = soundQueue[soundQueueIndex][1];
			soundQueueIndex ++;
			
			try {
				// Skipped slots recurse at once, at most three levels deep. Example: queue
				// {{1,0},{-1,-1},{1,1}} plays [1][0]; the next call meets the -1 slot, recurses
				// and plays [1][1].
				if(tSide == -1 || tId == -1 || soundPlayers[tSide][tId] == null) {
					playSoundQueue(false);
					return;
				}
				
				// The completion listener is attached before start and receives this view.
				soundPlayers[tSide][tId].setOnCompletionListener(new FightCompletionListener(this));
				soundPlayers[tSide][tId].seekTo(0);
				soundPlayers[tSide][tId].start();
			} catch(Exception e) {
				
			}
		}
	}

	public static ViewGroup getResultContainer(fightView view) {
		return view.resultContainer;
	}
	
	/**
	 * Clears every effect view before a round, so a fade still running from the last round cannot
	 * show together with the new effects.
	 */
	private void hideAllEffects() {
		if(myShield != null) {
			myShield.setVisibility(View.INVISIBLE);
			myShield.clearAnimation();
        }
		if(oppShield != null) {
			oppShield.clearAnimation();
			oppShield.setVisibility(View.INVISIBLE);
        }
		if(myBattlemageShield != null) {
			myBattlemageShield.setVisibility(View.INVISIBLE);
			myBattlemageShield.clearAnimation();
        }
		if(oppBattlemageShield != null) {
			oppBattlemageShield.clearAnimation();
			oppBattlemageShield.setVisibility(View.INVISIBLE);
        }
		if(myBullet != null) {
			myBullet.clearAnimation();
			myBullet.setVisibility(View.INVISIBLE);
        }
		if(oppBullet != null) {
			oppBullet.clearAnimation();
			oppBullet.setVisibility(View.INVISIBLE);
        }
		if(myBattlemageBullet != null) {
			myBattlemageBullet.clearAnimation();
			myBattlemageBullet.setVisibility(View.INVISIBLE);
        }
		if(oppBattlemageBullet != null) {
			oppBattlemageBullet.clearAnimation();
			oppBattlemageBullet.setVisibility(View.INVISIBLE);
        }
		if(myDamageText != null) {
			myDamageText.clearAnimation();
			myDamageText.setVisibility(View.INVISIBLE);
        }
		if(oppDamageText != null) {
			oppDamageText.clearAnimation();
			oppDamageText.setVisibility(View.INVISIBLE);
        }
		if(myWeapon != null) {
			myWeapon.setVisibility(View.INVISIBLE);
			myWeapon.clearAnimation();
        }
		if(oppWeapon != null) {
			oppWeapon.setVisibility(View.INVISIBLE);
			oppWeapon.clearAnimation();
        }
		if(mySecondWeapon != null) {
			mySecondWeapon.setVisibility(View.INVISIBLE);
			mySecondWeapon.clearAnimation();
        }
		if(oppSecondWeapon != null) {
			oppSecondWeapon.setVisibility(View.INVISIBLE);
			oppSecondWeapon.clearAnimation();
        }
		if(myOno != null) {
			myOno.setVisibility(View.INVISIBLE);
			myOno.clearAnimation();
        }
		if(oppOno != null) {
			oppOno.setVisibility(View.INVISIBLE);
			oppOno.clearAnimation();
        }
		if(myOnoBattlemage != null) {
			myOnoBattlemage.setVisibility(View.INVISIBLE);
			myOnoBattlemage.clearAnimation();
        }
		
		if(oppOnoBattlemage != null) {
			oppOnoBattlemage.setVisibility(View.INVISIBLE);
			oppOnoBattlemage.clearAnimation();
        }
		if(myBerserkRage != null) {
			myBerserkRage.setVisibility(View.INVISIBLE);
			myBerserkRage.clearAnimation();
        }
		if(oppBerserkRage != null) {
			oppBerserkRage.setVisibility(View.INVISIBLE);
			oppBerserkRage.clearAnimation();
        }
		
	}

	public static sfApplication getApp(fightView view) {
		return view.app;
	}

	public static void playNextSound(fightView view) {
		view.playSoundQueue(false);
	}

	public static int getRoundIndex(fightView view) {
		return view.roundIndex;
	}

	public static ProgressBar getAttackerLifeBar(fightView view) {
		return view.attackerLifeBar;
	}

	public static TextView getAttackerLifeText(fightView view) {
		return view.attackerLifeText;
	}

	public static int getAttackerSide(fightView view) {
		return view.attackerSide;
	}

	public static ProgressBar getDamagedLifeBar(fightView view) {
		return view.damagedLifeBar;
	}

	public static TextView getDamagedLifeText(fightView view) {
		return view.damagedLifeText;
	}

	public static MediaPlayer getMusicPlayer(fightView view) {
		return view.musicPlayer;
	}

	public static MediaPlayer[][] getSoundPlayers(fightView view) {
		return view.soundPlayers;
	}

	// Returns the current round index and then advances it.
	public static int nextRoundIndex(fightView view) {
		return view.roundIndex++;
	}
	
	/**
	 * Each label shows the text id in its name; the _2 labels repeat ids 1031 to 1035.
	 */
	@Override
	protected final void initLabels() {
		((TextView) this.findViewById(R.id.label_1031)).setText(getTxt(1031));
		((TextView) this.findViewById(R.id.label_1032)).setText(getTxt(1032));
		((TextView) this.findViewById(R.id.label_1033)).setText(getTxt(1033));
		((TextView) this.findViewById(R.id.label_1034)).setText(getTxt(1034));
		((TextView) this.findViewById(R.id.label_1035)).setText(getTxt(1035));
		((TextView) this.findViewById(R.id.button_skip_fight)).setText(getTxt(105));
		((TextView) this.findViewById(R.id.goto_screen_home)).setText(getTxt(21));
		((TextView) this.findViewById(R.id.label_1031_2)).setText(getTxt(1031));
		((TextView) this.findViewById(R.id.label_1032_2)).setText(getTxt(1032));
		((TextView) this.findViewById(R.id.label_1033_2)).setText(getTxt(1033));
		((TextView) this.findViewById(R.id.label_1034_2)).setText(getTxt(1034));
		((TextView) this.findViewById(R.id.label_1035_2)).setText(getTxt(1035));
		((TextView) this.findViewById(R.id.label_save_fight)).setText(getStringTrimmed("store_fight_rev_1"));
	}
	
	@Override
	public final void onGameEvent(final String screenName) {
		// myData missing means the fight layout is not in place, so the task is cancelled and the
		// screen closes.
		final ViewGroup myData = (ViewGroup) this
		.findViewById(R.id.charData);
		final ViewGroup oppData = (ViewGroup) this
		.findViewById(R.id.oppData);
		
		if(myData == null) {
			if(refreshTask != null) {
				refreshTask.cancel(true);
			} 
			this.finish();
			return;
		}
		
		// A replay followed by another fight relabels the skip button and shows the finish-all
		// button.
		if(fightData.isReplay && fightData.hasNextFight()) {
			((TextView) findViewById(R.id.button_skip_fight)).setText(getTxt(8400));
			findViewById(R.id.button_finish_all_fights).setVisibility(View.VISIBLE);
		} else {
			((TextView) findViewById(R.id.button_skip_fight)).setText(getTxt(105));
			findViewById(R.id.button_finish_all_fights).setVisibility(View.GONE);
        }
		
		myDamageText = ((TextView) myData.findViewById(R.id.damage));
		oppDamageText = ((TextView) oppData.findViewById(R.id.damage));
		myLifeBar = ((ProgressBar) myData.findViewById(R.id.lifeBar));
		oppLifeBar = ((ProgressBar) oppData.findViewById(R.id.lifeBar));
		myLifeText = ((TextView) myData.findViewById(R.id.lifeTxt));
		oppLifeText = ((TextView) oppData.findViewById(R.id.lifeTxt));
		
        // Own portrait: penaltyA 391 to 393 loads copycat_1 to copycat_3 (392 gives copycat_2).
        // Fight type 8 loads the monster image for penaltyA, a negative statRows[0][0] loads the
        // monster with its absolute value, and anything else builds a unit background plus a
        // PortraitLoader portrait.
        if(fightData.penaltyA >= 391 && fightData.penaltyA <= 393) {
            ImageLoadTask itask = new ImageLoadTask();
            itask.setImageView((ImageView) myData.findViewById(R.id.charImage));
            itask.execute("npc/copycat_" + (fightData.penaltyA-391+1) + ".jpg");
        } else if(fightData.fightType == 8) {
			ImageLoadTask itask = new ImageLoadTask();
			itask.setImageView((ImageView) myData.findViewById(R.id.charImage));
			itask.displayMode = 1;
			itask.execute(GameState.monsterImagePath(fightData.penaltyA));
		} else if(Integer.parseInt(fightData.statRows[0][0]) < 0) {
			ImageLoadTask itask = new ImageLoadTask();
			itask.setImageView((ImageView) myData.findViewById(R.id.charImage));
			itask.displayMode = 1;
			itask.execute(GameState.monsterImagePath(Integer.parseInt(fightData.statRows[0][0]) * -1));
		} else {
			((ImageView) myData.findViewById(R.id.charImageBg))
			.setImageResource(getResources().getIdentifier(
					"com.ralletro.shakesfidgetclassic:drawable/" + sfApplication.buildUnitImageName(fightData.sideInfo[0][2],
							fightData.sideInfo[0][3],
							fightData.sideInfo[0][4]), null, null));
			// The own background bitmap is mirrored with preScale(-1, 1); the opponent's
			// background is not.
			Bitmap mb = ((BitmapDrawable) ((ImageView) myData
					.findViewById(R.id.charImageBg)).getDrawable())
					.getBitmap();
			Matrix matrix = new Matrix();
			matrix.preScale(-1, 1);
			((ImageView) myData.findViewById(R.id.charImageBg))
			.setImageBitmap(Bitmap.createBitmap(mb, 0, 0, mb.getWidth(),
					mb.getHeight(), matrix, false));

			PortraitLoader portraitLoader = new PortraitLoader();
			portraitLoader.setPartsAndTarget(fightData.sideInfo[0], fightData.statRows[0],
                    (ImageView) myData.findViewById(R.id.charImage));
			portraitLoader.execute(0, 1);
		}
		
		// Skipped only for a "next_round" event in fight type 5, where the opponent panel keeps
		// its current images and name.
		if(!screenName.equals("next_round") || fightData.fightType != 5) {
			if(fightData.penaltyB > 0) {
				ImageLoadTask itask = new ImageLoadTask();
				itask.setImageView((ImageView) oppData.findViewById(R.id.charImage));
				itask.execute(GameState.monsterImagePath(fightData.penaltyB));
			} else {
				((ImageView) oppData.findViewById(R.id.charImageBg))
				.setImageResource(getResources().getIdentifier(
						"com.ralletro.shakesfidgetclassic:drawable/" + sfApplication.buildUnitImageName(fightData.sideInfo[1][2],
								fightData.sideInfo[1][3],
								fightData.sideInfo[1][4]), null, null));
				
				PortraitLoader portraitLoader = new PortraitLoader();
				portraitLoader.setPartsAndTarget(fightData.sideInfo[1], fightData.statRows[1],
	                    (ImageView) oppData.findViewById(R.id.charImage));
				portraitLoader.execute(1, 0);
			}
			
			((TextView) oppData.findViewById(R.id.text)).setText(fightData.sideInfo[1][0]+ " ("+ getTxt(55)+" "+fightData.sideInfo[1][1]+")");
		}
		
		((TextView) myData.findViewById(R.id.text)).setText(fightData.sideInfo[0][0] +" ("+ getTxt(55)+" "+fightData.sideInfo[0][1]+")");
		
		ViewGroup myAttr = (ViewGroup) myData.findViewById(R.id.attribute);
		ViewGroup oppAttr = (ViewGroup) oppData.findViewById(R.id.attribute);
		// Five attribute rows per side; child 1 of each row holds the value from sideExtras.
		for(int i = 0; i < 5; i++) {
			((TextView) ((ViewGroup) myAttr.getChildAt(i)).getChildAt(1))
			.setText(fightData.sideExtras[0][i]);
			((TextView) ((ViewGroup) oppAttr.getChildAt(i)).getChildAt(1))
			.setText(fightData.sideExtras[1][i]);
		}
		
		// Bars run 0 to 100. Example: maxStamina 350 of maxHealth 500 gives progress 70 and the
		// text "350 / 500".
		myLifeBar.setMax(100);
		oppLifeBar.setMax(100);
		myLifeBar.setProgress(Math.round((float) fightData.maxStamina[0] / (float) fightData.maxHealth[0] * 100));
		oppLifeBar.setProgress(Math.round((float) fightData.maxStamina[1] / (float) fightData.maxHealth[1] * 100));
		myLifeText.setText(fightData.maxStamina[0]
		                                         + " / " + fightData.maxHealth[0]);
		oppLifeText.setText(fightData.maxStamina[1]
		                                             + " / " + fightData.maxHealth[1]);
		
		// Base text ids for the random result title: own-fight base first, other base second, with
		// other pairs for fight types 4 and 5.
		int msgStart = 4215, msgStart2 = 4235;
		
		if(fightData.fightType == 4) {
			msgStart = 4300;
			msgStart2 = 4320;
		} else if(fightData.fightType == 5) {
			msgStart = 9774;
			msgStart2 = 9779;
		} 
		
		if(fightData.fightType == 7 && fightData.isOwnFight) {
			resultTitle.setText(getTxt(12006));
		} else if(fightData.fightType == 6 && fightData.isOwnFight) {
			resultTitle.setText(getTxt(12013));
		} else if(fightData.fightType == 7 && !fightData.isOwnFight) {
			resultTitle.setText(getTxt(12007));
		} else if(fightData.fightType == 6 && !fightData.isOwnFight) {
			resultTitle.setText(getTxt(12014));
		} else if(fightData.fightType == 1 
				|| fightData.fightType == 13
				|| fightData.fightType == 14
				|| fightData.fightType == 15
				|| fightData.fightType == 8
				|| fightData.fightType == 12
				|| fightData.fightType == 16) {
			// Builds a key such as "fight_result_text_type_1_won_2" for fight type 1, an own fight
			// and chance 2.
			resultTitle.setText(getStringTrimmed("fight_result_text_type_"+fightData.fightType+"_"+(fightData.isOwnFight ? "won_" : "lost_")+fightData.chance));
		} else {
			try {
				// Math.round(random*5) yields 0 to 5. Example: chance 2 in an own default fight
				// gives ids 4217 to 4222. A failing lookup is swallowed and the title keeps its
				// old text.
				resultTitle.setText(getTxt((int)Math.round(Math.random()*5) + fightData.chance + (fightData.isOwnFight ? msgStart : msgStart2)));
			} catch(Exception e) {}
		}
		
		// Only fight type 8 with any gems or gold; the tagged text goes through buildSpannedText.
		if(fightData.fightType == 8 && (Math.abs(fightData.rewardGold) > 0 || Math.abs(fightData.rewardGems) > 0)) {
			rewardText.setText(
					getStringTrimmed("reward") + "\n"
					+ sfApplication.grouped.format(fightData.rewardGems)
					+ "<wood>\n"+sfApplication.grouped.format(fightData.rewardGold)
					+ "<stone>");
			
			buildSpannedText(rewardText);
		}
		
		// Overwrites any text set above. A negative rankA is shown as a loss with a positive
		// number, for example -3 gives "loss" and 3, and a positive rankB is appended with "+".
		if(fightData.rankA != 0 || fightData.rankB != 0) {
			String temp = "";
			if(fightData.rankA > 0)
				temp += getStringTrimmed("reward") + "\n" + sfApplication.grouped.format(fightData.rankA) + "<souls>";
			else if(fightData.rankA < 0)
				temp += getStringTrimmed("loss") + "\n" + sfApplication.grouped.format(fightData.rankA*-1) + "<souls>";
			if(fightData.rankB > 0)
				temp += "\n+" + sfApplication.grouped.format(fightData.rankB) + "<souls>";
			
			if(!temp.equals("")) {
				rewardText.setText(temp);
				buildSpannedText(rewardText);
			}
		}
		
		// Later assignments win: attackBonus replaces the rank text, and in fight type 2
		// defenseBonus replaces attackBonus.
		if(Math.abs(fightData.attackBonus) > 0) {
			rewardText.setText(getTxt(56) + ": " + sfApplication.grouped.format(fightData.attackBonus));
		}
		if(fightData.fightType == 2 && Math.abs(fightData.defenseBonus) > 0) {
			rewardText.setText(getTxt(56) + ": " + sfApplication.grouped.format(fightData.defenseBonus));
		}
		if(fightData.endTime > 0)
			extraRewardText.setText(getTxt(102) + ": " + sfApplication.grouped.format(fightData.endTime));
		// timestamp packs two numbers, for example 1234 shows 12 here and 34 below. Each line is
		// made visible only when its part is nonzero.
		if(Math.abs(fightData.timestamp/100) > 0) {
			firstRewardText.setText(getTxt(75) + ": " + sfApplication.grouped.format(fightData.timestamp/100));
			firstRewardText.setVisibility(View.VISIBLE);
		}
		if(Math.abs(fightData.timestamp%100) > 0) {
			secondRewardText.setText(getTxt(76) + ": " + (fightData.timestamp%100));
			secondRewardText.setVisibility(View.VISIBLE);
		}
		if(Math.abs(fightData.roundCount) > 0) {
			thirdRewardText.setText(sfApplication.grouped.format(fightData.roundCount));
			thirdRewardText.setVisibility(View.VISIBLE);
		}
		
		// Child 6 shows speedBonus minus luckBonus as ranks gained, or the reverse as lost.
		// Example: luck 5 and speed 8 give gained 3; equal values hide the view.
		if(fightData.luckBonus < fightData.speedBonus)
			((TextView) resultPanel.getChildAt(6)).setText(getStringTrimmed("fight result rank gained").replace("%1$s", sfApplication.pluralText("rank", fightData.speedBonus-fightData.luckBonus)));
		else if(fightData.luckBonus > fightData.speedBonus)
			((TextView) resultPanel.getChildAt(6)).setText(getStringTrimmed("fight result rank lost").replace("%1$s", sfApplication.pluralText("rank", fightData.luckBonus-fightData.speedBonus)));
		else
			resultPanel.getChildAt(6).setVisibility(View.GONE);
		
		ImageView unit = (ImageView) resultPanel.findViewById(R.id.quest_item);
		// The reward image shows only for an own fight whose first reward name exists and differs
		// from the literal compared here; the click listener is set on that view only then.
		if(fightData.isOwnFight
				&& fightData.rewardNames != null
				&& fightData.rewardNames[0] != null
				&& !fightData.rewardNames[0].equals("Leer.")) {
			unit.setOnClickListener(new FightStartClickListener(this));
			
			ImageLoadTask rewardLoader = new ImageLoadTask();
			rewardLoader.setImageView(unit);
			// A rewardItems[0] of "0" loads the plain image; any other value goes to setGems
			// first.
			if(!fightData.rewardItems[0].equals("0")) {
				rewardLoader.setGems(true, fightData.rewardItems[0]);
			}
			
			rewardLoader.execute(fightData.rewardText);
			
			unit.setVisibility(View.VISIBLE);
		} else {
			unit.setVisibility(View.GONE);
        }

		// Each effect view is bound and loaded only when the report names a path; otherwise its
		// image is cleared and the field keeps its old value, null on first use.
		if(!fightData.labels[0].equals("")) {
			myShield = (ImageView) findViewById(R.id.myShield);
            ImageLoadTask imgLoader = new ImageLoadTask();
            imgLoader.setImageView(myShield);
            imgLoader.execute(fightData.labels[0]);
        } else {
			((ImageView) findViewById(R.id.myShield)).setImageBitmap(null);
        }
		
		if(!fightData.labels[1].equals("")) {
			oppShield = (ImageView) findViewById(R.id.oppShield);
            ImageLoadTask imgLoader = new ImageLoadTask();
            imgLoader.displayMode = 1;
            imgLoader.setImageView(oppShield);
            imgLoader.execute(fightData.labels[1]);
        } else {
			((ImageView) findViewById(R.id.oppShield)).setImageBitmap(null);
        }
		
		if(!fightData.counterspellImages[0].equals("")) {
			myBattlemageShield = (ImageView) findViewById(R.id.myBattlemageShield);
            ImageLoadTask imgLoader = new ImageLoadTask();
            imgLoader.displayMode = 1;
            imgLoader.setImageView(myBattlemageShield);
            imgLoader.execute(fightData.counterspellImages[0]);
        } else {
			((ImageView) findViewById(R.id.myBattlemageShield)).setImageBitmap(null);
        }
		
		if(!fightData.counterspellImages[1].equals("")) {
			oppBattlemageShield = (ImageView) findViewById(R.id.oppBattlemageShield);
            ImageLoadTask imgLoader = new ImageLoadTask();
            imgLoader.setImageView(oppBattlemageShield);
            imgLoader.execute(fightData.counterspellImages[1]);
        } else {
			((ImageView) findViewById(R.id.oppBattlemageShield)).setImageBitmap(null);
        }
		
		if(!fightData.attackTexts[0].equals("")) {
			myBullet = (ImageView) findViewById(R.id.myBullet);
            ImageLoadTask imgLoader = new ImageLoadTask();
            if(fightData.fighterStats[0][2] == 3)
                imgLoader.rotation = 45;
            imgLoader.setImageView(myBullet);
            imgLoader.execute(fightData.attackTexts[0]);
        } else {
			((ImageView) findViewById(R.id.myBullet)).setImageBitmap(null);
        }
		
		if(!fightData.attackTexts[1].equals("")) {
			oppBullet = (ImageView) findViewById(R.id.oppBullet);
            ImageLoadTask imgLoader = new ImageLoadTask();
            imgLoader.setImageView(oppBullet);
            imgLoader.displayMode = 1;
            if(fightData.fighterStats[1][2] == 3)
                imgLoader.rotation = 45;
            imgLoader.execute(fightData.attackTexts[1]);
        } else {
			((ImageView) findViewById(R.id.oppBullet)).setImageBitmap(null);
        }
		
		if(!fightData.fireballImages[0].equals("")) {
			myBattlemageBullet = (ImageView) findViewById(R.id.myBattlemageBullet);
            ImageLoadTask imgLoader = new ImageLoadTask();
            imgLoader.setImageView(myBattlemageBullet);
            imgLoader.execute(fightData.fireballImages[0]);
        } else {
			((ImageView) findViewById(R.id.myBattlemageBullet)).setImageBitmap(null);
        }
		
		if(!fightData.fireballImages[1].equals("")) {
			oppBattlemageBullet = (ImageView) findViewById(R.id.oppBattlemageBullet);
            ImageLoadTask imgLoader = new ImageLoadTask();
            imgLoader.setImageView(oppBattlemageBullet);
            imgLoader.displayMode = 1;
            imgLoader.execute(fightData.fireballImages[1]);
        } else {
			((ImageView) findViewById(R.id.oppBattlemageBullet)).setImageBitmap(null);
        }
		
		// Own weapon and second weapon use displayMode 1 when their stat is 1; the opponent's use
		// it when the stat is not 1. A stat of 3 adds a 45 degree rotation on either side.
		if(!fightData.weaponImages[0].equals("")) {
			myWeapon = (ImageView) findViewById(R.id.myWeapon);
            ImageLoadTask imgLoader = new ImageLoadTask();
            if(fightData.fighterStats[0][2] == 1)
                imgLoader.displayMode = 1;
            if(fightData.fighterStats[0][2] == 3)
                imgLoader.rotation = 45;
            imgLoader.setImageView(myWeapon);
            imgLoader.execute(fightData.weaponImages[0]);
        } else {
			((ImageView) findViewById(R.id.myWeapon)).setImageBitmap(null);
        }
		
		if(!fightData.weaponImages[1].equals("")) {
			oppWeapon = (ImageView) findViewById(R.id.oppWeapon);
            ImageLoadTask imgLoader = new ImageLoadTask();
            if(fightData.fighterStats[1][2] != 1)
                imgLoader.displayMode = 1;
            if(fightData.fighterStats[1][2] == 3)
                imgLoader.rotation = 45;
            imgLoader.setImageView(oppWeapon);
            imgLoader.execute(fightData.weaponImages[1]);
        } else {
			((ImageView) findViewById(R.id.oppWeapon)).setImageBitmap(null);
        }
		
		if(!fightData.itemImages[0].equals("")) {
			mySecondWeapon = (ImageView) findViewById(R.id.mySecondWeapon);
            ImageLoadTask imgLoader = new ImageLoadTask();
            if(fightData.fighterStats[0][4] == 1)
                imgLoader.displayMode = 1;
            if(fightData.fighterStats[0][4] == 3)
                imgLoader.rotation = 45;
            imgLoader.setImageView(mySecondWeapon);
            imgLoader.execute(fightData.itemImages[0]);
        } else {
			((ImageView) findViewById(R.id.mySecondWeapon)).setImageBitmap(null);
        }
		
		if(!fightData.itemImages[1].equals("")) {
			oppSecondWeapon = (ImageView) findViewById(R.id.oppSecondWeapon);
            ImageLoadTask imgLoader = new ImageLoadTask();
            if(fightData.fighterStats[1][4] != 1)
                imgLoader.displayMode = 1;
            if(fightData.fighterStats[1][4] == 3)
                imgLoader.rotation = 45;
            imgLoader.setImageView(oppSecondWeapon);
            imgLoader.execute(fightData.itemImages[1]);
        } else {
			((ImageView) findViewById(R.id.oppSecondWeapon)).setImageBitmap(null);
        }
		
		// Hit and explosion overlays are cross-indexed: entry 1 loads into the own panel and entry
		// 0 into the opponent panel. The views are always looked up, so playRound can rely on
		// them.
		myOno = ((ImageView) myData.findViewById(R.id.ono));
		if(!fightData.hitImages[1].equals("")) {
            ImageLoadTask itask = new ImageLoadTask();
            itask.setImageView(myOno);
            itask.execute(fightData.hitImages[1]);
        }
		oppOno = ((ImageView) oppData.findViewById(R.id.ono));
		if(!fightData.hitImages[0].equals("")) {
            ImageLoadTask itask = new ImageLoadTask();
            itask.setImageView(oppOno);
            itask.execute(fightData.hitImages[0]);
        }
		
		myOnoBattlemage = ((ImageView) myData.findViewById(R.id.onoBattlemage));
		if(!fightData.explosionImages[1].equals("")) {
            ImageLoadTask itask = new ImageLoadTask();
            itask.setImageView(myOnoBattlemage);
            itask.execute(fightData.explosionImages[1]);
        }
		oppOnoBattlemage = ((ImageView) oppData.findViewById(R.id.onoBattlemage));
		if(!fightData.explosionImages[0].equals("")) {
            ImageLoadTask itask = new ImageLoadTask();
            itask.setImageView(oppOnoBattlemage);
            itask.execute(fightData.explosionImages[0]);
        }
		
		myBerserkRage = ((ImageView) myData.findViewById(R.id.onoBerserkRage));
		if(!fightData.rageOverlays[0].equals("")) {
            ImageLoadTask itask = new ImageLoadTask();
            itask.setImageView(myBerserkRage);
            itask.execute(fightData.rageOverlays[0]);
        }
		oppBerserkRage = ((ImageView) oppData.findViewById(R.id.onoBerserkRage));
		if(!fightData.rageOverlays[1].equals("")) {
            ImageLoadTask itask = new ImageLoadTask();
            itask.setImageView(oppBerserkRage);
            itask.execute(fightData.rageOverlays[1]);
        }
		
		// When muted, no loaders start and every slot keeps its current value, which is null on
		// first use or after releasePlayers.
		if(!sfApplication.soundsMuted) {
			// sound played on berserk rage
			try {
				if(!fightData.displayRows[0][11].equals("")) {
                    SoundLoadTask stask = new SoundLoadTask(this);
                    stask.configure(0, 0, true);
                    stask.execute(fightData.displayRows[0][11]);
                } else {
					musicPlayer = null;
                }
            } catch(Exception e) {
				Log.e("SF", "mediaplayer init exception "+e);
                musicPlayer = null;
            }
			
			// Fills all 2 × 13 slots. A displayRows row shorter than 13 throws for the missing
			// ids, and the catch leaves those slots null.
			for(int cur = 0; cur < 2; cur++) {
                for(int i = 0; i < soundPlayers[cur].length; i++) {
                    try {
                        if(!fightData.displayRows[cur][i].equals("")) {
                            SoundLoadTask stask = new SoundLoadTask(this);
                            stask.configure(cur, i, false);
                            stask.execute(fightData.displayRows[cur][i]);
                        } else {
                            soundPlayers[cur][i] = null;
                        }
                    } catch(Exception e) {
                        Log.e("SF", "mediaplayer init exception "+e);
                        soundPlayers[cur][i] = null;
                    }
                }
            }
			
		}
		
		// battleId is cleared only here, after onCreate has used it for the background of fight
		// types 4 and 12.
		roundIndex = 0;
		sfApplication.gameState.battleId = -1;
		findViewById(R.id.button_skip_fight).setVisibility(View.VISIBLE);
		resultContainer.setVisibility(View.GONE);
		
		// Cancelling first means only one simulation task drives the rounds, even when this runs
		// again for "next_round".
		if(refreshTask != null) {
			refreshTask.cancel(true);
		}
		refreshTask = new FightSimulationTask(this);
		refreshTask.execute(0);
	}

    /**
     * Hides both buttons and stops the task. A replay with another fight posts NextRoundRunnable
     * after 1050 ms. Otherwise a call with a view jumps to the last round and shows it with mode
     * -1, and results are revealed after 2100 ms; a null caller skips the jump.
     */
    public void finishFight(View caller) {
        findViewById(R.id.button_finish_all_fights).setVisibility(View.GONE);
        findViewById(R.id.button_skip_fight).setVisibility(View.GONE);
        if(refreshTask != null)
            refreshTask.cancel(true);
        if(fightData.isReplay && fightData.hasNextFight())
            new Handler().postDelayed(new NextRoundRunnable(this), 1050);
        else {
            if(caller != null) {
                roundIndex = fightData.fighterNames.length;
                playRound(-1);
            }
            new Handler().postDelayed(new FightResultsRevealer(this), 2100);
        }
    }

    /**
     * caller must be non-null, since its visibility is set at once. Without a following replay
     * fight this falls through to finishFight with that same caller, so the last round is shown.
     */
    public void finishFightAll(View caller) {
        caller.setVisibility(View.GONE);
        findViewById(R.id.button_skip_fight).setVisibility(View.GONE);
        if(refreshTask != null)
            refreshTask.cancel(true);
        if(fightData.isReplay && fightData.hasNextFight())
            new Handler().postDelayed(new FightRoundFinisher(this, caller), 1050);
        else
            finishFight(caller);
    }

    @Override
	public void go_back_fromFight(View view) {
        // A checked save box sends ServerTask 158 before leaving.
        CheckBox store = (CheckBox) findViewById(R.id.label_save_fight);
		
		if(store.isChecked())
			new ServerTask(this).execute(158);
		sfApplication.gameState.isEnabled = false;
		
		// Order matters: fight type or parent is tested top-down, and type 17 comes before the
		// guild parent check, so a guild pet fight gets its own action. With no match, a dialog
		// opens and ServerTask 1000 runs, whose reply ends in refreshView.
		if(fightData.fightType == 8 || parentView.equals("com.ralletro.shakesfidgetclassic.fortView")) {
			startActivity(new Intent(
					"com.ralletro.shakesfidgetclassic.FORT")
					.putExtra("action", "init").setFlags(
							Intent.FLAG_ACTIVITY_CLEAR_TOP));
			this.finish();
		} else if(fightData.fightType == 16 || parentView.equals("com.ralletro.shakesfidgetclassic.underworldView")) {
			startActivity(new Intent(
					"com.ralletro.shakesfidgetclassic.UNDERWORLD")
					.putExtra("action", "init").setFlags(
							Intent.FLAG_ACTIVITY_CLEAR_TOP));
			this.finish();
		} else if(parentView.equals("com.ralletro.shakesfidgetclassic.dungeonsTowerView")) {
			startActivity(new Intent(
					"com.ralletro.shakesfidgetclassic.DUNGEONS_TOWER")
					.putExtra("action", "reload").setFlags(
							Intent.FLAG_ACTIVITY_CLEAR_TOP));
			this.finish();
		} else if(parentView.equals("com.ralletro.shakesfidgetclassic.dungeonsView")) {
			gameState.hasPendingIndex = true;
			startActivity(new Intent(
					"com.ralletro.shakesfidgetclassic.DUNGEONS")
					.putExtra("action", "reload").setFlags(
							Intent.FLAG_ACTIVITY_CLEAR_TOP | 
							Intent.FLAG_ACTIVITY_SINGLE_TOP));
			this.finish();
		} else if(fightData.fightType == 17) {
			startActivity(new Intent(
					"com.ralletro.shakesfidgetclassic.GUILD")
					.putExtra("action", "comingback_from_guildpetfight").setFlags(
							Intent.FLAG_ACTIVITY_CLEAR_TOP |
							Intent.FLAG_ACTIVITY_SINGLE_TOP));
			this.finish();
		} else if(parentView.equals("com.ralletro.shakesfidgetclassic.guildView")) {
			startActivity(new Intent(
					"com.ralletro.shakesfidgetclassic.GUILD")
					.putExtra("action", "comingback_from_portalfight").setFlags(
							Intent.FLAG_ACTIVITY_CLEAR_TOP |
							Intent.FLAG_ACTIVITY_SINGLE_TOP));
			this.finish();
		} else if(parentView.equals("com.ralletro.shakesfidgetclassic.petsView")) {
			startActivity(new Intent(
					"com.ralletro.shakesfidgetclassic.PETS")
					.setFlags(
							Intent.FLAG_ACTIVITY_CLEAR_TOP));
			this.finish();
		} else {
			showDialog(0);
			new ServerTask(this).execute(1000);
		}
	}

    @Override
	public void onBackPressed() {
		// The view argument is never read, so null is passed.
		go_back_fromFight(null);
	}

	@Override
	public void refreshView() {
		// Leaving a tavern, arena or character fight (1000) ends in "screen_home": the fight screen
		// closes and the screen it came from shows again.
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The parent extra is optional; without it parentView stays empty.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if(extras.getString("parent") != null) {
                parentView = extras.getString("parent");
            }
		}
		
		setContentView(R.layout.screen_fight);
		initLabels();
		app = (sfApplication) getApplication();
		
		resultPanel = (ViewGroup) findViewById(R.id.fightResult);
		resultContainer = (ViewGroup) findViewById(R.id.fightResultContainer);
		
		// The first six children of the result panel are used in this fixed order; child 6 is read
		// in onGameEvent.
		resultTitle = (TextView) resultPanel.getChildAt(0);
		rewardText = (TextView) resultPanel.getChildAt(1);
		extraRewardText = (TextView) resultPanel.getChildAt(2);
		firstRewardText = (TextView) resultPanel.getChildAt(3);
		secondRewardText = (TextView) resultPanel.getChildAt(4);
		thirdRewardText = (TextView) resultPanel.getChildAt(5);
		
		resultContainer.setVisibility(View.GONE);
		
		normalDamageColor = getResources().getColor(R.color.damageNormal);
		critDamageColor = getResources().getColor(R.color.damageCrit);
		// With no report, nothing below runs and onGameEvent is never called.
		fightData = sfApplication.gameState.battleReport;
		
		roundIndex = 0;
		
		if(fightData != null) {
            CheckBox store = (CheckBox) findViewById(R.id.label_save_fight);
			
			// The save box shows only when gameState.isEnabled is false and the fight type is not
			// 8, 14, 15, 16 or 17. It is pre-checked for types 4, 5 and 12.
			if(!sfApplication.gameState.isEnabled
					&& fightData.fightType != 8
					&& fightData.fightType != 16
					&& fightData.fightType != 17
					&& fightData.fightType != 14
					&& fightData.fightType != 15) {
				store.setChecked(fightData.fightType == 4 || fightData.fightType == 12 || fightData.fightType == 5);
			} else {
				store.setChecked(false);
				findViewById(R.id.label_save_fight).setVisibility(View.GONE);
			}
			
			// itask is prepared for every type, but type 8 uses a drawable and other unlisted
			// types never execute it.
			ImageLoadTask itask = new ImageLoadTask();
            itask.setImageView((ImageView)
                    findViewById(R.id.runningquest));
			
			if(fightData.fightType == 8) {
				((ImageView) findViewById(R.id.runningquest)).setImageResource(R.drawable.bg_fort);
			} else if(fightData.fightType == 7) {
				itask.execute("locations/location_portal_" + sfApplication.gameState.bonusMap2.get("akt") + ".jpg");
			} else if(fightData.fightType == 6) {
                // Fight type 6 uses the same "akt" value plus 5 as type 7.
                itask.execute("locations/location_portal_" + (sfApplication.gameState.bonusMap2.get("akt") + 5) + ".jpg");
            } else if(fightData.fightType == 1) {
                if(!fightData.fightId.equals("")) {
                    itask.execute("locations/location" + fightData.fightId + ".jpg");
                } else {
                    itask.execute("locations/location" + sfApplication.gameState.runningQuest[0] + ".jpg");
                }
            } else if(fightData.fightType == 5) {
                itask.execute("locations/location_tower.jpg");
            } else if(fightData.fightType == 17) {
                itask.execute("locations/location_guild_pet.jpg");
            } else if(fightData.fightType == 16) {
                itask.execute("locations/location_underworld.jpg");
            } else if(fightData.fightType == 4 || fightData.fightType == 12) {
                if(!fightData.fightId.equals("")) {
                    itask.execute("locations/location" + fightData.fightId + ".jpg");
                } else {
                    // Uses battleId before onGameEvent resets it. Example: battleId 3 loads
                    // location54, and battleId 15 loads location64 because of the minus 2.
                    itask.execute("locations/location"+(sfApplication.gameState.battleId+51 - (sfApplication.gameState.battleId == 15 ? 2 : 0))+".jpg");
                }
            } else if(fightData.fightType == 13 || fightData.fightType == 14 || fightData.fightType == 15) {
                // statRows[0][0] is negative here. Example: -845 gives 845 - 800 = 45, then 45 /
                // 20 = 2 by integer division before Math.floor, so elementNames[2] is used.
                itask.execute("locations/location_pets_"+GameState.elementNames[(int)Math.floor((Integer.parseInt(fightData.statRows[0][0])*-1-800)/20)]+".jpg");
            }
			
			// "init" is not "next_round", so the opponent panel is always filled here.
			onGameEvent("init");
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Portrait bitmaps are detached from their views before recycle, so no view draws a
		// recycled bitmap. Each block has its own try, so a missing view or a non-bitmap drawable
		// skips only that block.
		try {
			ViewGroup myData = (ViewGroup) this
			.findViewById(R.id.charData);
			Bitmap mb = ((BitmapDrawable) ((ImageView) myData
					.findViewById(R.id.charImage)).getDrawable())
					.getBitmap();
			if(mb != null) {
				((ImageView) myData.findViewById(R.id.charImage)).setImageResource(0);
				mb.recycle();
			}
		} catch(Exception e) {}
		
		try {
			ViewGroup oppData = (ViewGroup) this
			.findViewById(R.id.oppData);
			Bitmap mb2 = ((BitmapDrawable) ((ImageView) oppData
					.findViewById(R.id.charImage)).getDrawable())
					.getBitmap();
			if(mb2 != null) {
				((ImageView) oppData.findViewById(R.id.charImage)).setImageResource(0);
				mb2.recycle();
			}
		} catch(Exception e) {}
		
		// The background is only detached, not recycled.
		try {
			Bitmap mb3 = ((BitmapDrawable) ((ImageView) this
					.findViewById(R.id.runningquest))
					.getDrawable()).getBitmap();
			if(mb3 != null)
				((ImageView) this
						.findViewById(R.id.runningquest)).setImageResource(0);
		} catch(Exception e) {}
		
		System.gc();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// After this the sound slots and music player are null; in this class only onGameEvent
		// starts new SoundLoadTasks.
		hideAllEffects();
		releasePlayers();
		if(refreshTask != null)
			refreshTask.cancel(true);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The reload menu item is hidden and disabled on this screen.
		menu.findItem(R.id.reload).setVisible(false)
		.setEnabled(false);
		return super.onPrepareOptionsMenu(menu);
	}
}
