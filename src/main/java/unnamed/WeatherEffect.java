/*
 * Animates falling particles over a screen area in two modes. Mode 1 draws small squares swaying
 * along a path and piles the landed ones into per-column heights, which paintFront draws as a
 * ground layer. Mode 2 draws fast, short streaks. setMode allocates the particle arrays; update
 * advances every particle and periodically picks a new shared horizontal drift; paintBack and
 * paintFront draw the particles split by the isMajor flag. Particle state is static and shared by
 * all instances, and setBounds must come before setMode because resetParticle and update read
 * width and top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public final class WeatherEffect {
	private int mode = -1;
	private int top;
	private int width;
	private int height;
	private static int[] sineTable;
	private static boolean[] isMajor;
	private static int[] xs;
	private static int[] startY;
	private static int[] drift;
	private static int[] speed;
	private static int[] age;
	private static int[] phase;
	private static int[] swayDivisor;
	private static int count;
	private static int targetDrift;
	private static long lastRetarget;
	private static long retargetInterval;
	private static int[] heights;
	private static int columns;
	private static int[] bucketLimits;
	private static int[] driftSteps;

	static {
		CalraRel.classLoaded("ct");
		sineTable = new int[]{0, 98, 195, 290, 382, 471, 555, 634, 707, 772, 831, 881, 923, 956, 980, 995, 999, 995, 980, 956, 923, 881, 831, 773, 707, 634, 555, 471, 382, 290, 195, 98};
		columns = 80;
		bucketLimits = new int[]{0, 40, 60, 75, 85, 91, 95, 98, 100, 300};
		driftSteps = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
	}

	/**
	 * Only the second to fourth arguments are stored: tree becomes top, n becomes the width, and
	 * the parameter named top becomes the height.
	 */
	public final void setBounds(int node, int tree, int n, int top) {
		this.top = tree;
		this.width = n;
		this.height = top;
	}

	public final void setMode(int mode) {
		// release sets mode to 0 and drops the arrays first, so the check below only returns early
		// for setMode(0); any other mode reallocates and reseeds every particle.
		release();
		if (this.mode == mode) {
			return;
		}

		this.mode = mode;
		if (mode == 1 || mode == 2) {
			WeatherEffect self = this;
			if (xs == null) {
				// One column per 3 pixels of game width, falling back to 80 when that gives fewer
				// than 40; width 240 gives 80, and width 90 gives 30, so 80 is used.
				if ((columns = galaxy.GameMidlet.game.getWidth() / 3) < 40) {
					columns = 80;
				}
				count = columns;
				xs = new int[columns];
				startY = new int[columns];
				drift = new int[columns];
				speed = new int[columns];
				phase = new int[columns];
				age = new int[columns];
				swayDivisor = new int[columns];
				isMajor = new boolean[columns];
				// heights has two more slots than there are particles, and paintFront draws each
				// slot 3 pixels wide starting at x 0.
				WeatherEffect.heights = new int[columns + 2];

				for (int i = 0; i < columns; i++) {
					self.resetParticle(i);
					// Every third particle is marked isMajor, so paintBack draws that third and
					// paintFront draws the rest.
					if (i % 3 == 0) {
						isMajor[i] = true;
					}
				}

			}

			// Zeroing lastRetarget makes the first update choose a drift target at once.
			lastRetarget = 0L;
		}
	}

	public final void restart() {
		int current = mode;
		// Clearing mode stops setMode from treating the current mode as unchanged.
		mode = 0;
		setMode(current);
	}

	public final void release() {
		clearHeights();
		xs = null;
		startY = null;
		drift = null;
		speed = null;
		phase = null;
		age = null;
		swayDivisor = null;
		isMajor = null;
		heights = null;
		mode = 0;
	}

	public final void clearHeights() {
		// Zeroes the piles only in modes 1 and 2, and only while heights exists.
		if (!(mode != 1 && mode != 2 || heights == null)) {
			for (int i = 0; i < heights.length; i++) {
				heights[i] = 0;
			}

		}
	}

	public final void paintFront(Graphics g) {
		if (mode == 0) {
			return;
		}

		drawParticles(g, false, mode);
		if (mode == 1) {
			int base = top + height;
			Graphics g2 = g;
			g.setColor(16711422);

			for (int col = 0; col < heights.length; col++) {
				if (heights[col] > 0) {
					int h = heights[col] / 3;
					int leftH = h;
					int rightH = h;
					if (col > 0) {
						// Each column is drawn as three 1-pixel lines. The outer lines use the
						// midpoint towards the neighbour's height, and the middle line is capped
						// at one more than the higher outer line. Example: a stored height of 30
						// between zeros gives h 10, sides of 5, and a centre capped at 6.
						leftH = h + (heights[col - 1] / 3 - h) / 2;
					}

					if (col < heights.length - 1) {
						rightH = h + (heights[col + 1] / 3 - h) / 2;
					}

					g2.drawLine(col * 3, base, col * 3, base - leftH);
					if (h > Math.max(rightH, leftH) + 1) {
						h = Math.max(rightH,leftH) + 1;
					}

					g2.drawLine(col * 3 + 1, base, col * 3 + 1, base - h);
					g2.drawLine(col * 3 + 2, base, col * 3 + 2, base - rightH);
				}
			}
		}
	}

	public final void paintBack(Graphics g) {
		if (mode == 0) {
			return;
		}

		drawParticles(g, true, mode);
	}

	public final void update() {
		if (mode == 0) {
			return;
		}

		if (mode == 1 || mode == 2) {
			WeatherEffect self = this;

			int col;
			for (int i = 0; i < count; i++) {
				// phase wraps at twice the table length so that drawParticles can use both halves
				// of its cycle.
				phase[i] = (phase[i] + 1) % (2 * sineTable.length);
				age[i]++;
				// Drift steps by one per frame towards targetDrift, so a new target ramps in
				// gradually.
				if (drift[i] != targetDrift) {
					if (drift[i] > targetDrift) {
						drift[i]--;
					} else {
						drift[i]++;
					}
				}

				if (drift[i] != 0) {
					xs[i] += drift[i];
				}

				// A particle resets once its y passes 10 pixels below the area; in mode 1 it first
				// lands in the column under it.
				if (startY[i] + age[i] * speed[i] / 100 > self.top + self.height + 10) {
					if (self.mode == 1) {
						// Adding width before the first modulus keeps x values down to -width
						// non-negative, and the second modulus folds the result into heights.
						// Example: x -4 with width 240 gives 236 % 82 = 72. A width of 0 throws
						// ArithmeticException.
						col = (xs[i] + self.width) % self.width % heights.length;
						// Piles taller than 24 collapse by 6 to 18 with a chance that rises by 3
						// per unit of height; otherwise they grow by 1.
						if (heights[col] > 24) {
							if (galaxy.Utils.randomBelow(100) < 20 + heights[col] * 3) {
								int drop = 6 + 3 * galaxy.Utils.randomBelow(3) + 6 * galaxy.Utils.randomBelow(2);
								heights[col] -= drop;
							} else {
								heights[col]++;
							}
						} else {
							heights[col]++;
						}
					}

					self.resetParticle(i);
				}

				// Horizontal wrap uses the canvas screen width, with 20 pixels of slack at each
				// edge.
				if (xs[i] < -20) {
					xs[i] += galaxy.GalaxyCanvas.screenWidth + 40;
				}

				if (xs[i] > galaxy.GalaxyCanvas.screenWidth + 20) {
					xs[i] = -20;
				}
			}

			self = this;
			if (System.currentTimeMillis() > lastRetarget + retargetInterval) {
				col = galaxy.Utils.randomBelow(100);

				int bucket;
				// Walks up to the first limit above the roll, so that large drifts are rare; a
				// roll of 50 gives bucket 1 and 92 gives bucket 5, and the 300 sentinel ends the
				// loop.
				for (bucket = 0; bucketLimits[bucket + 1] <= col; bucket++) {
				}

				// Mode 2 replaces buckets above 4 with 1 plus randomBelow(4), which keeps the
				// drift of streaks moderate.
				if (self.mode == 2 && bucket > 4) {
					bucket = 1 + galaxy.Utils.randomBelow(4);
				}

				if (galaxy.Utils.randomBelow(100) > 50) {
					targetDrift = driftSteps[bucket];
				} else {
					targetDrift = -driftSteps[bucket];
				}

				lastRetarget = System.currentTimeMillis();
				// Holds the new target for 7000 ms plus a random part below 12000 ms.
				retargetInterval = 7000 + galaxy.Utils.randomBelow(12000);
			}

		}
	}

	/**
	 * x starts within about 10 pixels of either side of the area. Speed is in hundredths of a
	 * pixel per frame: mode 1 starts 11 to 30 pixels above top at speeds from 50, and mode 2
	 * starts up to 50 pixels above top at 540 to 599.
	 */
	private void resetParticle(int index) {
		xs[index] = galaxy.Utils.randomBelow(width + 20) - 10;
		phase[index] = galaxy.Utils.randomBelow(sineTable.length);
		swayDivisor[index] = 70 + galaxy.Utils.randomBelow(60);
		age[index] = 0;
		drift[index] = 0;
		if (mode == 1) {
			startY[index] = top + galaxy.Utils.randomBelow(20) - 30;
			speed[index] = 50 + galaxy.Utils.randomBelow(100);
		} else if (mode == 2) {
			startY[index] = top - galaxy.Utils.randomBelow(50);
			speed[index] = 540 + galaxy.Utils.randomBelow(60);
		}

	}

	private void drawParticles(Graphics g, boolean back, int mode) {
		if (back) {
			if (mode == 1) {
				g.setColor(7829367);
			} else if (mode == 2) {
				g.setColor(3961750);
			}
		} else if (mode == 1) {
			g.setColor(16777215);
		} else if (mode == 2) {
			g.setColor(8769791);
		}

		for (int i = 0; i < count; i++) {
			if (isMajor[i] == back) {
				int px = xs[i];
				// y is the start value plus age times speed in hundredths of a pixel; speed 150 at
				// age 40 gives 60 pixels down.
				int py = startY[i] + speed[i] * age[i] / 100;
				int step = phase[i] % (2 * sineTable.length);
				if (mode == 1) {
					// second half of the period mirrors the table to the other side
					if (step >= sineTable.length) {
						px -= sineTable[step - sineTable.length] / swayDivisor[i];
					} else {
						px += sineTable[step] / swayDivisor[i];
					}
				}

				// Particles still above top are not drawn.
				if (py > top) {
					if (mode == 1) {
						g.fillRect(px, py, 2, 2);
					} else if (mode == 2) {
						int length;
						// Streak length is speed / 100 capped at 3, and the streak slants sideways
						// by the particle's current drift.
						if ((length = speed[i] / 100) > 3) {
							length = 3;
						}

						g.drawLine(px, py, px + drift[i], py + length);
					}
				}
			}
		}

	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("ct");
		sineTable = new int[]{0, 98, 195, 290, 382, 471, 555, 634, 707, 772, 831, 881, 923, 956, 980, 995, 999, 995, 980, 956, 923, 881, 831, 773, 707, 634, 555, 471, 382, 290, 195, 98};
		columns = 80;
		bucketLimits = new int[]{0, 40, 60, 75, 85, 91, 95, 98, 100, 300};
		driftSteps = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
	}

	/**
	 * Setting count to 0 makes update and drawing loop over nothing; setMode recomputes columns
	 * and count before they are used again.
	 */
	public static void staticSuperCleaningRoutine() {
		isMajor = null;
		xs = null;
		startY = null;
		drift = null;
		speed = null;
		age = null;
		phase = null;
		swayDivisor = null;
		count = 0;
		targetDrift = 0;
		lastRetarget = 0L;
		retargetInterval = 0L;
		heights = null;
		columns = 0;
	}
}
