/*
 * Line-based text client that runs a polling thread. connect must come first: it creates both
 * queues and the Connection. While running, the thread wakes every 500 ms and moves every line the
 * connection has ready into the incoming queue, which receive drains front first. send only queues
 * a line, and nothing goes out until a caller invokes flushOutgoing, which writes each queued line
 * with CRLF appended. requestStop is acted on at the thread's next wake-up.
 */
package unnamed;

import galaxy.Midlet;
import galaxy.Util;

import java.util.Vector;

public final class ClientThread extends Thread {

	private Connection client;
	private boolean stopRequested;
	private Vector incoming;
	/**
	 * Both queues are shared with the polling thread, and every access locks on the queue object
	 * itself.
	 */
	private Vector outgoing;

	/**
	 * The options argument is not read. The return value reports whether the connection came up.
	 */
	public final boolean connect(String host, String port, int options) {
		this.incoming = new Vector();
		this.outgoing = new Vector();
		this.client = new Connection("UTF-8", 2048);
		this.client.connect(host, port);
		return this.client.isConnected();
	}

	/**
	 * Returns null both before connect and when the queue is empty, so callers cannot tell the two
	 * apart.
	 */
	public final String receive() {
		if (this.incoming == null) {
			return null;
		}
		synchronized (this.incoming) {
			if (this.incoming.isEmpty()) {
				return null;
			}
			String str = (String) this.incoming.firstElement();
			this.incoming.removeElementAt(0);
			return str;
		}
	}

	public final boolean hasIncoming() {
		if (this.incoming == null) {
			return false;
		}
		synchronized (this.incoming) {
			return !this.incoming.isEmpty();
		}
	}

	public final void send(String line) {
		if (this.outgoing == null) {
			return;
		}
		synchronized (this.outgoing) {
			this.outgoing.addElement(line);
			Midlet.sout(new StringBuffer().append("client: ").append(line).toString());
		}
	}

	/**
	 * Lines are removed even when there is no connection to send them on, so the queue always ends
	 * up empty.
	 */
	public final void flushOutgoing() {
		synchronized (this.outgoing) {
			while (!this.outgoing.isEmpty()) {
				String str = new StringBuffer().append((String) this.outgoing.firstElement()).append("\r\n").toString();
				Connection conn = this.client;
				if (conn != null) {
					conn.sendText(str);
				}
				this.outgoing.removeElementAt(0);
			}
		}
	}

	public final void run() {
		while (true) {
			Util.sleep(500L);
			// If there is no client at stop time, the thread still exits but stopRequested stays
			// set.
			if (this.stopRequested) {
				if (this.client != null) {
					this.client.disconnect();
					this.client = null;
					this.stopRequested = false;
				}
				return;
			}
			if (this.client != null) {
				// Drains every ready line before sleeping again. It stops at the first null from
				// readLine or when hasData is false.
				while (true) {
					String line = null;
					if (this.client != null && this.client.hasData()) {
						line = this.client.readLine();
					}
					if (line == null) {
						break;
					}
					if (this.incoming != null) {
						synchronized (this.incoming) {
							this.incoming.addElement(line);
						}
					}
				}
			}
		}
	}

	public final boolean isConnected() {
		if (this.client == null) {
			return false;
		}
		return this.client.isConnected();
	}

	public final void requestStop() {
		this.stopRequested = true;
	}

	static { calrarel.CalraRel.classLoaded("ab"); }
	public static void staticClinitSuperClone(){calrarel.CalraRel.classLoaded("ab");}
	public static void staticSuperCleaningRoutine(){}
}
