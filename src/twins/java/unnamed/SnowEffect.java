/*
 * Runs a falling-particle overlay in two styles: mode 1 draws swaying square flakes that pile up
 * along the bottom edge, and mode 2 draws short slanted streaks that never pile up. Flake arrays
 * and wind are static and shared by every instance, while mode and bounds belong to each instance.
 * setBounds should come before setMode, because flakes are placed using the current width and top.
 * After that, update advances the flakes each tick, and paintBack and paintFront each draw their
 * own share of them.
 */
package unnamed;

import galaxy.GameScreen;
import galaxy.Midlet;
import galaxy.Util;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public final class SnowEffect {
  static {
    CalraRel.classLoaded("l");
  }

	/**
	 * 0 means off and 1 or 2 picks a style; -1 only marks that no mode has been set yet.
	 */
	private int mode = -1;
	private int top, width, height;

	/**
	 * The phase runs through twice this table's length: the first pass adds each entry to x and
	 * the second subtracts it, so a flake sways one way and then back.
	 */
	private static int[] waveTable = {
		0, 0x62, 0xc3, 0x122, 0x17e, 0x1d7, 0x22b, 0x27a, 
		0x2c3, 0x304, 0x33f, 0x371, 0x39b, 0x3bc, 0x3d4, 0x3e3, 
		0x3e7, 0x3e3, 0x3d4, 0x3bc, 0x39b, 0x371, 0x33f, 0x305, 
		0x2c3, 0x27a, 0x22b, 0x1d7, 0x17e, 0x122, 0xc3, 0x62, 
	};

	private static boolean[] sparkFlags;
	private static int[] flakeX;
	private static int[] flakeStartY;
	private static int[] flakeDrift;
	private static int[] flakeFallSpeed;
	private static int[] flakeAge;
	private static int[] flakePhase;
	private static int[] flakeWaveDivisor;
	private static int flakeCount;
	private static int windDirection;
	private static long lastWindChange;
	private static long windChangeInterval;
	private static int[] snowDepth;
	/**
	 * Set to the screen width divided by 3, one entry per 3-pixel column, so a 240-wide screen
	 * gives 80.
	 */
	private static int columnCount = 80;
	/**
	 * Ascending cut points for a roll of Util.random(100); the 300 at the end stops the search
	 * loop in update.
	 */
	private static int[] windThresholds = {
		0, 40, 60, 75, 85, 91, 95, 98, 100, 300
	};
	private static int[] windSteps = {
		0, 1, 2, 3, 4, 5, 6, 7, 8, 9
	};

  // the first argument is not used
  public final void setBounds(int x, int t, int w, int h) {
    this.top = t;
    this.width = w;
    this.height = h;
  }

  public final void setMode(int m) {
    // release resets mode to 0 before this check, so modes 1 and 2 always rebuild the arrays here.
    this.release();
    if (this.mode == m) {
      return;
    }
    this.mode = m;
    if (m == 1 || m == 2) {
      if (flakeX == null) {
        // A narrow screen falls back to 80, so a width of 90 gives 30, which is below 40 and
        // becomes 80.
        if ((columnCount = Midlet.game.getWidth() / 3) < 40) {
          columnCount = 80;
        }
        flakeCount = columnCount;
        flakeX = new int[columnCount];
        flakeStartY = new int[columnCount];
        flakeDrift = new int[columnCount];
        flakeFallSpeed = new int[columnCount];
        flakePhase = new int[columnCount];
        flakeAge = new int[columnCount];
        flakeWaveDivisor = new int[columnCount];
        sparkFlags = new boolean[columnCount];
        // The two extra entries lie beyond the last flake column and are still drawn by
        // paintFront.
        snowDepth = new int[columnCount + 2];
        for (int i = 0; i < columnCount; ++i) {
          this.resetFlake(i);
          // Every third flake is drawn behind in a dimmer colour; the rest are drawn in front.
          if (i % 3 != 0) continue;
          sparkFlags[i] = true;
        }
      }
      // Zero makes the next update pick a wind at once.
      lastWindChange = 0L;
    }
  }

  public final void restart() {
    int n = this.mode;
    this.mode = 0;
    this.setMode(n);
  }

  public final void release() {
	this.clearSnowDepth();
    flakeX = null;
    flakeStartY = null;
    flakeDrift = null;
    flakeFallSpeed = null;
    flakePhase = null;
    flakeAge = null;
    flakeWaveDivisor = null;
    sparkFlags = null;
    snowDepth = null;
    this.mode = 0;
  }

  public final void clearSnowDepth() {
    if ((this.mode == 1 || this.mode == 2) && snowDepth != null) {
      for (int i = 0; i < snowDepth.length; ++i) {
        snowDepth[i] = 0;
      }
    }
  }

  public final void paintFront(Graphics g) {
    if (this.mode == 0) {
      return;
    }
    drawFlakes(g, false, this.mode);
    if (this.mode == 1) {
      int n = this.top;
      // The pile grows upward from the bottom edge, and each snowDepth entry is one 3-pixel
      // column.
      int n2 = n + this.height;
      g.setColor(0xfefefe);
      for (int i = 0; i < snowDepth.length; ++i) {
        if (snowDepth[i] <= 0) continue;
        // Three landed flakes add one pixel of height, and the outer pixels move halfway toward
        // the neighbouring columns. For example, depths 30, 60 and 30 give 20 pixels in the middle
        // and 15 at each side.
        int n4 = snowDepth[i] / 3;
        int n5 = n4;
        int n6 = n4;
        if (i > 0) {
          n5 += (snowDepth[i - 1] / 3 - n4) / 2;
        }
        if (i < snowDepth.length - 1) {
          n6 += (snowDepth[i + 1] / 3 - n4) / 2;
        }
        g.drawLine(i * 3, n2, i * 3, n2 - n5);
        // The centre pixel is capped one above the taller side, so in the 30, 60, 30 case it is
        // drawn at 16, not 20.
        int n3 = n4 > Math.max(n6, n5) + 1 ? Math.max(n6, n5) + 1 : n4;
        g.drawLine(i * 3 + 1, n2, i * 3 + 1, n2 - n3);
        g.drawLine(i * 3 + 2, n2, i * 3 + 2, n2 - n6);
      }
    }
  }

  public final void paintBack(Graphics g) {
    if (this.mode == 0) {
      return;
    }
    drawFlakes(g, true, this.mode);
  }

  public final void update() {
    if (this.mode == 0) {
      return;
    }
    if (this.mode == 1 || this.mode == 2) {
      for (int i = 0; i < flakeCount; ++i) {
        // With 32 entries, the phase wraps at 64.
        flakePhase[i] = (flakePhase[i] + 1) % (2 * waveTable.length);
        flakeAge[i] = flakeAge[i] + 1;
        // The drift moves one step per tick toward the current wind instead of jumping to it.
        if (flakeDrift[i] != windDirection) {
          if (flakeDrift[i] > windDirection) {
            flakeDrift[i] = flakeDrift[i] - 1;
          } else {
            flakeDrift[i] = flakeDrift[i] + 1;
          }
        }
        if (flakeDrift[i] != 0) {
          flakeX[i] = flakeX[i] + flakeDrift[i];
        }
        // fallSpeed is in hundredths of a pixel per tick, so a start of -10, a speed of 150 and an
        // age of 100 put the flake at y 140.
        if (flakeStartY[i] + flakeAge[i] * flakeFallSpeed[i] / 100 > this.top + this.height + 10) {
          if (this.mode == 1) {
            // The column wraps x into the width, so with a width of 240 and x at -5 this gives 235
            // % 82, which is 71.
            int n = (flakeX[i] + this.width) % this.width % snowDepth.length;
            // a high pile may partly collapse when a flake lands on it
            if (snowDepth[n] > 24) {
              // The chance grows with height: a pile of 25 gives a threshold of 95, so tall piles
              // nearly always drop by several units.
              if (Util.random(100) < 20 + snowDepth[n] * 3) {
                int n2 = 6 + 3 * Util.random(3) + 6 * Util.random(2);
                snowDepth[n] = snowDepth[n] - n2;
              } else {
                snowDepth[n] = snowDepth[n] + 1;
              }
            } else {
              snowDepth[n] = snowDepth[n] + 1;
            }
          }
          this.resetFlake(i);
        }
        // Flakes leaving either side re-enter from the other, 20 pixels outside the screen.
        if (flakeX[i] < -20) {
          flakeX[i] = flakeX[i] + (GameScreen.screenWidth + 40);
        }
        if (flakeX[i] <= GameScreen.screenWidth + 20) continue;
        flakeX[i] = -20;
      }
      if (System.currentTimeMillis() > lastWindChange + windChangeInterval) {
        int i = Util.random(100);
        int n = 0;
        // Finds the band of the roll: a roll of 70 passes 40 and 60, stops at 75, and gives step
        // 2.
        while (windThresholds[n + 1] <= i) {
          ++n;
        }
        // Mode 2 never keeps a step above 4.
        if (this.mode == 2 && n > 4) {
          n = 1 + Util.random(4);
        }
        if (Util.random(100) > 50) {
          windDirection = windSteps[n];
        } else {
          windDirection = -windSteps[n];
        }
        lastWindChange = System.currentTimeMillis();
        // The next change comes 7 to 19 seconds later, depending on the random draw.
        windChangeInterval = 7000 + Util.random(12000);
      }
    }
  }

  private void resetFlake(int n) {
    // The flake may start up to 10 pixels past either side.
    flakeX[n] = Util.random(this.width + 20) - 10;
    flakePhase[n] = Util.random(waveTable.length);
    flakeWaveDivisor[n] = 70 + Util.random(60);
    flakeAge[n] = 0;
    flakeDrift[n] = 0;
    if (this.mode == 1) {
      flakeStartY[n] = this.top + Util.random(20);
      // Mode 1 flakes start 30 to 11 pixels above the top and fall slowly, while mode 2 flakes
      // start up to 50 above and fall several times faster.
      flakeStartY[n] = flakeStartY[n] - 30;
      flakeFallSpeed[n] = 50 + Util.random(100);
    } else if (this.mode == 2) {
      flakeStartY[n] = this.top - Util.random(50);
      flakeFallSpeed[n] = 540 + Util.random(60);
    }
  }

  private void drawFlakes(Graphics g, boolean bl, int n) {
    if (bl) {
      if (n == 1) {
        g.setColor(0x777777);
      } else if (n == 2) {
        g.setColor(0x3c7396);
      }
    } else if (n == 1) {
      g.setColor(0xffffff);
    } else if (n == 2) {
      g.setColor(0x85d0ff);
    }
    for (int i = 0; i < flakeCount; ++i) {
      int n2;
      // The back pass draws only the flagged flakes and the front pass draws only the others.
      if (sparkFlags[i] != bl) continue;
      int n3 = flakeX[i];
      int n4 = flakeStartY[i] + flakeFallSpeed[i] * flakeAge[i] / 100;
      int n5 = flakePhase[i] % (2 * waveTable.length);
      if (n == 1) {
        if (n5 >= waveTable.length) {
          n3 -= waveTable[n5 - waveTable.length] / flakeWaveDivisor[i];
        } else {
          n3 += waveTable[n5] / flakeWaveDivisor[i];
        }
      }
      // Flakes above the top edge are not drawn until they enter the area.
      if (n4 <= this.top) continue;
      if (n == 1) {
        g.fillRect(n3, n4, 2, 2);
        continue;
      }
      if (n != 2) continue;
      // Streak length follows fall speed but is capped at 3 pixels, and the streak slants with the
      // current drift.
      n2 = flakeFallSpeed[i] / 100;
      if (n2 > 3) {
        n2 = 3;
      }
      g.drawLine(n3, n4, n3 + flakeDrift[i], n4 + n2);
    }
  }

  /**
   * Restores the static tables and the column count to the values they have when the class is
   * first loaded.
   */
  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("l");
    waveTable = new int[]{
		0, 0x62, 0xc3, 0x122, 0x17e, 0x1d7, 0x22b, 0x27a, 
		0x2c3, 0x304, 0x33f, 0x371, 0x39b, 0x3bc, 0x3d4, 0x3e3, 
		0x3e7, 0x3e3, 0x3d4, 0x3bc, 0x39b, 0x371, 0x33f, 0x305, 
		0x2c3, 0x27a, 0x22b, 0x1d7, 0x17e, 0x122, 0xc3, 0x62, 
	};
    columnCount = 80;
    windThresholds = new int[]{
      0, 40, 60, 75, 85, 91, 95, 98, 100, 300
    };
    windSteps = new int[]{
      0, 1, 2, 3, 4, 5, 6, 7, 8, 9
    };
  }

  /**
   * Drops all shared flake and wind state; columnCount becomes 0 until staticClinitSuperClone or
   * setMode sets it again.
   */
  public static void staticSuperCleaningRoutine() {
    sparkFlags = null;
    flakeX = null;
    flakeStartY = null;
    flakeDrift = null;
    flakeFallSpeed = null;
    flakeAge = null;
    flakePhase = null;
    flakeWaveDivisor = null;
    flakeCount = 0;
    windDirection = 0;
    lastWindChange = 0L;
    windChangeInterval = 0L;
    snowDepth = null;
    columnCount = 0;
  }
}
