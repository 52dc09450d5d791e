/*
 * A tree node that opens a stored link once a delay has passed, checked each time update2 is
 * polled. startedAt is 0 before the first poll, -1 while paused, and otherwise the start time.
 */
package unnamed;

import calrarel.CalraRel;

import galaxy.GameMidlet;

public final class RefreshNode extends Node {
	private String url;
	// millisecond system time for start of operation:
	private long startedAt;
	private long intervalMs;

	static {
		CalraRel.classLoaded("bh");
	}

	public RefreshNode(Screen screen, String link, int delaySeconds) {
		super(screen);
		this.url = link;
		// For example, a delay of 5 seconds gives 5000 ms.
		intervalMs = delaySeconds * 1000;
	}

	public final boolean update2() {
		if (startedAt < 0) {
			return false;
		}
		// The first poll after construction or after resume restarts the timer, so a resumed node
		// waits a full interval again.
		if (startedAt == 0) {
			startedAt = System.currentTimeMillis();
		}

		if ((System.currentTimeMillis() - startedAt) >= intervalMs) {
			if (url != null) {
        GameMidlet.sout("do refresh");
				screen.openLink(url, false);
				// make sure link is opened only once:
				url = null;
			}
		}
		// Never asks for a repaint, whether or not the link was opened.
		return false;
	}

	public final void pause() {
		startedAt = -1;
        GameMidlet.sout("pause");
	}

	public final void resume() {
		startedAt = 0;
        GameMidlet.sout("resume");
	}

  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("bh");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
