/*
 * An abstract timer driven by messages on the main Looper. After start, the active handler reposts
 * itself with no delay on each message and measures time since the elapsedRealtime base, then
 * calls the onTick, onFinish and onStopped callbacks that subclasses supply. Each constructor
 * picks one of four modes and creates only that mode's handler. FREE ticks on every message with
 * an mm:ss:mmm string; INTERVAL ticks once per period until a finish time; INTERVAL_FRAME ticks
 * until a frame count is reached; BOUND ticks never and only waits for its finish time. stop sets
 * a flag and removes queued messages, and a message that still arrives afterwards ends in
 * onStopped.
 */
package mobi.cylerix.cameraGL.tools;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

public abstract class CountUpTimer {

	// ********************************** VARIABLES **********************************
	public static final int
		FREE = 0,
		INTERVAL = 1,
		INTERVAL_FRAME = 2,
		BOUND = 3;

	private static final int
		MSG = 1;

	/**
	 * The base time from elapsedRealtime, set by start and by reset; every mode measures elapsed
	 * time from it.
	 */
	private long
		mBaseRealTime;
	private Handler
		mHandlerBound,
		mHandlerFree,
		mHandlerInterval,
		mHandlerIntervalFrame;
	private boolean
		mIsStopped;
	/**
	 * mIntervalMilisecondNext is the elapsed time at which the next tick is due. mMilisecondsTotal
	 * collects the milliseconds folded in at each FREE-mode second rollover and is cleared by
	 * stop.
	 */
	private int
		mFinishMilisecond,
		mFrameNr,
		mFinishFrame,
		mIntervalMiliseconds,
		mIntervalMilisecondNext,
		mMiliseconds,
		mMilisecondsTotal,
		mSeconds,
		mMinutes,
		mType;

	// ********************************** METHODS ************************************
	public CountUpTimer() {
		mType = FREE;
		initHandlerFree();
	}

	/**
	 * In INTERVAL mode the period is 1000 / framesPerSecond, truncated: 30 fps gives 33 ms.
	 * Ticking ends once elapsed time reaches finishMilisecond.
	 */
	public CountUpTimer(int framesPerSecond, int finishMilisecond) {
		mType = INTERVAL;
		mIntervalMiliseconds = (int) (((float) 1000 / (float) framesPerSecond));
		mIntervalMilisecondNext = mIntervalMiliseconds;
		mFinishMilisecond = finishMilisecond;
		initHandlerInterval();
	}

	/**
	 * Spreads frameNr frames over timeMiliseconds, so 24 frames over 2000 ms gives an 83 ms
	 * period; the run ends after finishFrame ticks.
	 */
	public CountUpTimer(int finishFrame, int frameNr, int timeMiliseconds) {
		mType = INTERVAL_FRAME;
		mIntervalMiliseconds = (int) (((float) timeMiliseconds / (float) frameNr));
		mIntervalMilisecondNext = mIntervalMiliseconds;
		mFrameNr = 0;
		mFinishFrame = finishFrame;
		initHandlerIntervalFrame();
	}

	/**
	 * Gives finishFrame ticks spaced 1000 / finishFrame ms apart; 10 gives 100 ms steps over about
	 * one second.
	 */
	public CountUpTimer(int finishFrame) {
		mType = INTERVAL_FRAME;
		mIntervalMiliseconds = (int) (((float) 1000 / (float) finishFrame));
		mIntervalMilisecondNext = mIntervalMiliseconds;
		mFrameNr = 0;
		mFinishFrame = finishFrame;
		initHandlerIntervalFrame();
	}

	/**
	 * In BOUND mode, 1.5 seconds becomes 1500 ms; there are no onTick calls, only onFinish.
	 */
	public CountUpTimer(float finishSecond) {
		mType = BOUND;
		mFinishMilisecond = (int) (finishSecond * 1000);
		initHandlerBound();
	}

	/**
	 * Updates the counters first, then pads to 2, 2 and 3 digits; 1 minute, 5 s and 42 ms shows as
	 * 01:05:042.
	 */
	private String
		getFormatedTime(long elapsed) {
			// set time unit values
			setTimeUnits(elapsed);

			String
				milisecondsString = String.format("%03d", mMiliseconds),
				secondsString = String.format("%02d", mSeconds),
				minutesString = String.format("%02d", mMinutes);

			return minutesString + ":" + secondsString + ":" + milisecondsString;
		}

	private void
		initHandlerBound() {
			mHandlerBound = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message m) {
					// mIsStopped is set by stop() and cleared again by start().
					if (mIsStopped) {
						// (1) handle stop time counter
						onStopped();
					} else {
						synchronized (CountUpTimer.this) {
							// (1) get real time
							long elapsed = SystemClock.elapsedRealtime() - mBaseRealTime;

							// (2) check for milisecond bound
							int
								milisecond = (int) TimeUnit.MILLISECONDS.toMillis(elapsed);
							// stop runs before onFinish, so onFinish sees the timer already
							// stopped with no message queued.
							if (milisecond < mFinishMilisecond) {
								// continue
								sendMessage(obtainMessage(MSG));
							} else {
								// stop
								stop();

								// inform time counter was finished
								onFinish();
							}
						}
					}
				}
			};
		}

	private void
		initHandlerFree() {
			mHandlerFree = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message m) {
					if (mIsStopped) {
						// time counter was stopped
						onStopped();
					} else {
						// The time is formatted first, so the count includes the latest rollover
						// and the milliseconds since it.
						synchronized (CountUpTimer.this) {
							// (1) get real time
							long
								elapsed = SystemClock.elapsedRealtime() - mBaseRealTime;

							// (2) on tick
							String formatedTime = getFormatedTime(elapsed);
							// mMilisecondsTotal holds the time folded in at past rollovers and
							// mMiliseconds the time since the last one, so their sum tracks total
							// elapsed time.
							onTick(mMilisecondsTotal + mMiliseconds, formatedTime);

							// (3) continue
							sendMessage(obtainMessage(MSG));
						}
					}
				}
			};
		}

	private void
		initHandlerInterval() {
			mHandlerInterval = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					if (mIsStopped) {
						// time counter was stopped
						onStopped();
					} else {
						synchronized (CountUpTimer.this) {
							// (1) get real time
							long
								elapsed = SystemClock.elapsedRealtime() - mBaseRealTime;

							// (2) check elapsed for tick miliseconds
							int
								milisecond = (int) TimeUnit.MILLISECONDS.toMillis(elapsed);
							// A tick is due once elapsed time reaches mIntervalMilisecondNext. The
							// next due time is counted from the actual handling time, so late
							// ticks push later ones back: with a 33 ms period, a tick handled at
							// 35 schedules the next at 68.
							if (milisecond < mFinishMilisecond) {
								// check for interval
								if (milisecond >= mIntervalMilisecondNext) {
									// (1) update next interval miliseconds
									mIntervalMilisecondNext = mIntervalMiliseconds + milisecond;

									// (2) on tick
									onTick(milisecond, "" + milisecond);
								}

								sendMessage(obtainMessage(MSG));
							} else {
								// stop
								stop();

								// respond on interval finished
								onFinish();
							}
						}
					}
				}
			};
		}

	private void
		initHandlerIntervalFrame() {
			mHandlerIntervalFrame = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					if (mIsStopped) {
						// time counter was stopped
						onStopped();
					} else {
						synchronized (CountUpTimer.this) {
							// (1) get real time
							long
								elapsed = SystemClock.elapsedRealtime() - mBaseRealTime;

							// (2) check elapsed for tick miliseconds
							int
								milisecond = (int) TimeUnit.MILLISECONDS.toMillis(elapsed);
							// This check uses the frame count, not time; with finishFrame 0 the
							// first message ends the run without any tick.
							if (mFrameNr != mFinishFrame) {
								// check for interval
								if (milisecond >= mIntervalMilisecondNext) {
									// (1) update next interval miliseconds
									mIntervalMilisecondNext = mIntervalMiliseconds + milisecond;

									// (2) on tick
									onTick(milisecond, "" + milisecond);

									// (3) update frame nr
									mFrameNr++;
								}

								sendMessage(obtainMessage(MSG));
							} else {
								// stop
								stop();

								// inform time counter was finished
								onFinish();
							}
						}
					}
				}
			};
		}

	private void
		setTimeUnits(long elapsed) {
			// elapsed is time since mBaseRealTime. Once it passes 999 ms, reset moves the base to
			// now, the whole amount (e.g. 1003) is added to mMilisecondsTotal and one second is
			// counted, so the shown milliseconds stay below 1000.
			mMiliseconds = (int) TimeUnit.MILLISECONDS.toMillis(elapsed);
			if (mMiliseconds > 999) {
				reset();
				mMilisecondsTotal = mMilisecondsTotal + (1 << 0) * mMiliseconds;
				mMiliseconds = 0;
				mSeconds = mSeconds + 1;
			}

			if (mSeconds > 59) {
				mSeconds = 0;
				mMinutes = mMinutes + 1;
			}

			// Minutes wrap to 0 after 59, so the shown string repeats every hour while the value
			// passed to onTick keeps growing.
			if (mMinutes > 59) {
				mMinutes = 0;
			}
		}

	public abstract void
		onFinish();
	public abstract void
		onStopped();
	public abstract void
		onTick(int miliseconds, String formatedTime);

	/**
	 * Only moves the base time. In FREE mode, setTimeUnits calls it at every second rollover; it
	 * locks the instance as the handlers do.
	 */
	public void
		reset() {
			synchronized(this) {
				mBaseRealTime = SystemClock.elapsedRealtime();
			}
		}

	/**
	 * Rebases the clock and clears mIsStopped, mFrameNr, mIntervalMilisecondNext and the shown
	 * seconds and minutes from any earlier run.
	 */
	public void
		start() {
			// (1) get base time
			mBaseRealTime = SystemClock.elapsedRealtime();
			mIsStopped = false;
			mFrameNr = 0;
			mIntervalMilisecondNext = mIntervalMiliseconds;
			// mMilisecondsTotal is not cleared here; stop clears it.
			mSeconds = 0;
			mMinutes = 0;

			// (2) start request message
			switch (mType) {
				case BOUND:
					if (mHandlerBound != null) {
						mHandlerBound.sendMessage(mHandlerBound.obtainMessage(MSG));
					}
					break;

				case FREE:
					if (mHandlerFree != null) {
						mHandlerFree.sendMessage(mHandlerFree.obtainMessage(MSG));
					}
					break;

				case INTERVAL:
					if (mHandlerInterval != null) {
						mHandlerInterval.sendMessage(mHandlerInterval.obtainMessage(MSG));
					}
					break;

				case INTERVAL_FRAME:
					if (mHandlerIntervalFrame != null) {
						mHandlerIntervalFrame.sendMessage(mHandlerIntervalFrame.obtainMessage(CountUpTimer.MSG));
					}
					break;

				default:
					break;
			}
		}

	/**
	 * removeMessages drops the mode handler's queued messages, which ends the repost loop; a later
	 * start posts a fresh first message.
	 */
	public void
		stop() {
			// stop ticking
			mIsStopped = true;

			// reset incrementing time
			mMilisecondsTotal = 0;
			switch (mType) {
			case BOUND:
				if (mHandlerBound != null) {
					mHandlerBound.removeMessages(MSG);
				}
				break;
			case FREE:
				if (mHandlerFree != null) {
					mHandlerFree.removeMessages(MSG);
				}
				break;			
			case INTERVAL:
				if (mHandlerInterval != null) {
					mHandlerInterval.removeMessages(MSG);
				}
				break;			
			case INTERVAL_FRAME:
				if (mHandlerIntervalFrame != null) {
					mHandlerIntervalFrame.removeMessages(MSG);
				}
				break;
	
			default:
				break;
			}
		}
}
