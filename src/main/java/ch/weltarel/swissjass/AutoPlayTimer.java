/*
 * Counts seconds toward a time limit on its own Timer thread. While running, it shows the
 * remaining time through Animation. Once the limit is reached, it posts a handler message that
 * triggers an automatic move chosen by partie.mGameStatus. The task starts paused: resume() starts
 * counting only when the limit is positive, and pause() stops and resets the count.
 */
package ch.weltarel.swissjass;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class AutoPlayTimer extends TimerTask {
	
	private Partie partie;
	private Handler handler;
	private Animation animation;
	private String text;
	/**
	 * Starts paused, so ticks do nothing until resume() is called.
	 */
	private boolean paused = true;
	private int timeLimit = 0;
	private int timer = 0;
	private boolean enable = false;
	private Timer timerThread;
	
	public AutoPlayTimer(int pTimeLimit, Handler pHandler, Partie pPartie, Animation pAnimation, Context ctx) {
		super();
		
		partie = pPartie;
		handler = pHandler;	
		animation = pAnimation;
		text = ctx.getResources().getString(R.string.timeLimit)+": ";
		timeLimit = pTimeLimit;
		
		// A limit of 0 or less keeps enable false, so resume() never starts counting.
		if (timeLimit > 0) {
			enable = true;
		}
		
		timerThread = new Timer();
		// A TimerTask can be scheduled only once, so each instance owns its Timer. The first tick
		// comes after one second, then one per second.
		timerThread.scheduleAtFixedRate(this, 1000, 1000);
	}
	
	@Override
	public boolean cancel() {
		// The Timer's thread ends with it.
		timerThread.cancel();
		return super.cancel();
	}

	// A tick and pause() do not overlap: a pause waits for a running tick, and the next tick sees
	// it.
	@Override
	public synchronized void run() {
		// With timeLimit 10, ticks show 10, 9 and so on down to 0. At timer 10 the move is sent.
		// Later ticks send it again each second while the status still matches, until pause() is
		// called.
		if (!paused) {
			if (timer <= timeLimit) {
				animation.showStatus(text + (timeLimit-timer));
			}
			if (timer >= timeLimit) {
				switch (partie.mGameStatus) {
				case Partie.STATUS_HUMAN:
					playCard();
					break;
				case Partie.STATUS_WAITING_FOR_TRUMPF:
					makeTrumpf();
					break;
				case Partie.STATUS_NEW_GAME:
					Message msg = handler.obtainMessage(Animation.TOUCH_TEXT);
					Bundle b = new Bundle();
                    b.putInt("id", Animation.TOUCH_TEXT_NO);
                    msg.setData(b);
					handler.sendMessage(msg);
					break;
				case Partie.STATUS_ANSAGE:
					makeAnsage();
					break;
				default:
				}
			}
			timer++;
		}
	}
	
	public synchronized void pause() {
		paused = true;
		// Resetting here makes the next resume() count the full limit again.
		timer = 0;
	}
	
	public void resume() {
		if (enable) {
			paused = false;			
		}
	}
	
	private void playCard() {
		Message msg = handler.obtainMessage(Animation.CARD_SPRITE);
		Bundle b = new Bundle();
		b.putInt("cardNo", 99);
		msg.setData(b);
		handler.sendMessage(msg);
	}
	
	private void makeTrumpf() {
		Message msg = handler.obtainMessage(Animation.TRUMPF_COLOR_SPRITE);
 		Bundle b = new Bundle();
 		b.putInt("id", 99);
 		msg.setData(b);
		handler.sendMessage(msg);
	}
	
	private void makeAnsage() {
		Message msg = handler.obtainMessage(Animation.TOUCH_TEXT);
		Bundle b = new Bundle();
		b.putInt("id", 99);
		msg.setData(b);
		handler.sendMessage(msg);
	}
}
