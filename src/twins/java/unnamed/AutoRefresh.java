/*
 * Loads a stored page on the owning screen once, after a delay counted from the first update call.
 * pause stops the countdown, and resume rearms it so the delay restarts on the next update.
 */
package unnamed;

import galaxy.Midlet;

public final class AutoRefresh extends Component {

	private String pendingRefresh;
	private long timerStart;
	/**
	 * The delay in milliseconds, computed with int arithmetic: 30 seconds gives 30000.
	 */
	private long intervalMillis;

	public AutoRefresh(Screen2 owner, String target, int seconds) {
		super(owner);
		this.pendingRefresh = target;
		this.intervalMillis = seconds * 1000;
	}

	public final boolean update() {
		// A negative timerStart means paused, zero means the timer arms on this call, and any
		// other value is the start time.
		if (this.timerStart < 0L) {
			return false;
		}
		if (this.timerStart == 0L) {
			this.timerStart = System.currentTimeMillis();
		}
		long now = System.currentTimeMillis();
		long elapsed = now - this.timerStart;
		if (elapsed >= this.intervalMillis && this.pendingRefresh != null) {
			Midlet.sout("do refresh");
			this.owner.loadPage(this.pendingRefresh, false);
			// Clearing the target turns later calls into no-ops, so the page loads at most once.
			this.pendingRefresh = null;
		}
		return false;
	}

	public final void pause() {
		this.timerStart = -1L;
		Midlet.sout("pause");
	}

	public final void resume() {
		this.timerStart = 0L;
		Midlet.sout("resume");
	}

	static { calrarel.CalraRel.classLoaded("ac"); }
	public static void staticClinitSuperClone(){calrarel.CalraRel.classLoaded("ac");}
	public static void staticSuperCleaningRoutine(){}
}
