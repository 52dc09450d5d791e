/*
 * Runs a line-based socket session on a background thread. open creates fresh inbox and outbox
 * queues and connects a LineSocket. run wakes every 500 ms and moves each line that is ready into
 * inbox, and callers drain it with hasLine and readLine. Outgoing lines wait in outbox after
 * enqueue and are sent with CRLF only when flushOutgoing is called. requestStop makes run leave
 * its loop, disconnect the socket and clear the stop flag.
 */
package unnamed;

import java.util.Vector;

import calrarel.CalraRel;

import galaxy.GameMidlet;
import galaxy.Utils;

public final class SessionThread extends Thread {
	private LineSocket encoder;
	private volatile boolean stopRequested;
	private Vector inbox;
	private Vector outbox;

	static {
		CalraRel.classLoaded("bg");
	}

	/**
	 * Replaces both queues, which drops any unread or unsent lines, and disconnects an earlier
	 * socket before connecting a new one.
	 */
	public final boolean open(String host, String port, int timeout) {
		inbox = new Vector();
		outbox = new Vector();
		if (encoder != null) {
			encoder.disconnect();
		}
		encoder = new LineSocket("UTF-8", 2048);
		encoder.connect(host, port);
		return (encoder.isConnected());
	}

	public final String readLine() {
		if (inbox == null) {
			return null;
		}
		String line = null;
		synchronized (inbox) {
			if (inbox.isEmpty()) {
				return null;
			}
			line = (String) inbox.firstElement();
			inbox.removeElementAt(0);
		}
		return line;
	}

	public final boolean hasLine() {
		if (inbox == null) {
			return false;
		}
		synchronized (inbox) {
			return !inbox.isEmpty();
		}
	}

	public final void enqueue(String line) {
		if (outbox == null) {
			return;
		}
		synchronized (outbox) {
			outbox.addElement(line);
			GameMidlet.sout("client: " + line);
		}
	}

	public final void flushOutgoing() {
		// Sends lines in queue order while holding the outbox lock, so enqueue waits; each line is
		// removed only after sendText has been called.
		synchronized (outbox) {
			while (!outbox.isEmpty()) {
				String line = (String) outbox.firstElement() + "\r\n";
				LineSocket current = encoder;
				if (current != null) {
					current.sendText(line);
				}
				outbox.removeElementAt(0);
			}
		}
	}

	/**
	 * stopRequested is only checked between polls, so requestStop() takes effect within about 500 ms.
	 */
	public final void run() {
		String line = null;
		while (true) {
			Utils.sleep(500);
			if (stopRequested) {
				break;
			}
			if (encoder == null) {
				continue;
			}
			// Keeps reading until hasData is false or readLine gives null, so a burst of lines is
			// queued in a single wake-up.
			while (true) {
				if (encoder == null) {
					break;
				}
				line = null;
				if (encoder.hasData()) {
					line = encoder.readLine();
				}
				if (line == null) {
					break;
				}
				if (inbox != null) {
					synchronized (inbox) {
						inbox.addElement(line);
					}
				}
			}
		}
		// When no socket is open at stop time, stopRequested stays true.
		if (encoder != null) {
			encoder.disconnect();
			encoder = null;
			stopRequested = false;
		}
	}

	public final boolean isOpen() {
		if (encoder == null) {
			return false;
		}
		return encoder.isConnected();
	}

	public final void requestStop() {
		stopRequested = true;
	}

  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("bg");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
