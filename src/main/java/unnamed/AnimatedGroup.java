/*
 * Builds and paints a drawable group that takes one of five forms: a stack of sprites, a frame
 * animation, a rectangle, a text line or a tiled image. The form is chosen by the "type" header of
 * a text spec read in parseSpec. Sprites sit in a growable array, and updateBounds keeps their
 * union box in bounds and copies its size into this Rect after each change. An animation starts
 * with animating set, which blocks painting, so advanceAnimation must be called repeatedly. Once
 * every frame reports loaded, it clears the flag, restarts at step zero and then steps frames by
 * elapsed time.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import galaxy.GameMidlet;
import galaxy.Utils;
import calrarel.CalraRel;

public final class AnimatedGroup extends Rect {

	static {
		
		// Reports the class load under the same tag that staticClinitSuperClone uses.
		CalraRel.classLoaded("bz");
	}

	public AnimatedGroup() {
		
		// Starts with room for five sprites; addItem grows the array when it fills.
		items = new SpriteView[5];
	}
	
	public AnimatedGroup(int layer) {
		
		this();
		this.layer = layer;
	}
	
	public AnimatedGroup(Image image, int frame, int align) {
		
		// Holds exactly one slot, so any later addItem grows the array.
		items = new SpriteView[1];
		SpriteView bufferSprite;
		
		bufferSprite = new SpriteView(image, frame);
		bufferSprite.setAlignment(align);
		addItem(bufferSprite);
	}
	
	public AnimatedGroup(Icon image, int align) {
		
		items = new SpriteView[1];
		SpriteView bufferSprite;
		
		bufferSprite = new SpriteView(image);
		bufferSprite.setAlignment(align);
		addItem(bufferSprite);
	}
	
	public final int getLayer() {
		
		return layer;
	}
	
	public final int getFirstFrameId() {
		
		if ((items != null) && (itemCount > 0)) {
			// Returns the first item's frame count, or 0 when there are no items.
			return items[0].getFrameCount();
		}
		return 0;
	}
	
	public final void parseSpec(byte[] animBuf) {
		
		HeaderParser headers;
		String bufferString;
		
		// If the buffer cannot be read as text, nothing is set up and type and depth keep their
		// defaults.
		if ((bufferString = Node.readUtf(animBuf, 0, animBuf.length)) == null) {
			
			return;
		}
		headers = new HeaderParser(bufferString);
		type = headers.getIntHeader("type");
		depth = headers.getIntHeader("depth");
		if (depth < 0) {
			depth = 0;
		}
		// Both sprite forms share the per-image lists, and index i of imgpos and align belongs to
		// image i of imgid. imgid is required here, because both loops read its length.
		if ((type == AnimatedGroup.ANIMATED) ||
			(type == AnimatedGroup.STATIC)) {
			
			String srtBuffer;
			int[] frameBuffer = null;
			int[][] positionBuffer = null;
			int[] alignBuffer = null;
			int[] frameDelayBuffer = null;
			int[] frameOrderBuffer = null;
			int animType = 0;
			
			//id
			if ((srtBuffer = headers.getHeader("imgid")) != null){
				frameBuffer = HeaderParser.parseIntList(srtBuffer);
			}
			//pos
			if ((srtBuffer = headers.getHeader("imgpos")) != null){
				positionBuffer = Utils.parsePairs(srtBuffer, ';', ',');
			}
			//align
			if ((srtBuffer = headers.getHeader("align")) != null){
				alignBuffer = HeaderParser.parseIntList(srtBuffer);
			}
			//time
			if ((srtBuffer = headers.getHeader("time")) != null){
				frameDelayBuffer = HeaderParser.parseIntList(srtBuffer);
			}
			//seq
			if ((srtBuffer = headers.getHeader("seq")) != null){
				frameOrderBuffer = HeaderParser.parseIntList(srtBuffer);
			}
			animType = headers.getIntHeader("animType");
			if (type == AnimatedGroup.ANIMATED) {
				// animType becomes loopMode, where LOOP (2) makes playback wrap.
				createAnimation(frameBuffer, positionBuffer,
						alignBuffer, frameDelayBuffer, frameOrderBuffer, animType);
			} else {
				int i = 0;
				SpriteView bufferSprite;
				
				type = STATIC;
				for (i = 0; i < frameBuffer.length; ++i) {
					bufferSprite = new SpriteView("" + frameBuffer[i], true);
					if (positionBuffer != null) {
						// The spec's y axis is flipped, so the pair (5,10) places the sprite at
						// (5,-10).
						bufferSprite.setPosition(positionBuffer[i][0], -positionBuffer[i][1]);
					}
					if (alignBuffer != null) {
						bufferSprite.setAlignment(alignBuffer[i]);
					}
					addItem(bufferSprite);
				}
			}
		} else if (type == AnimatedGroup.RECT) {
			
			int x = headers.getIntHeader("w");
			int y = headers.getIntHeader("h");
			String rectColorStr;
			int rectColor = 0x0;
			int rectType = 0x0;
			int rectLineWidth = 0x1;
			
			rectColorStr = headers.getHeader("color");
			if (rectColorStr != null) {
				rectColor = Utils.parseHex(rectColorStr);
			}
			rectType = headers.getIntHeader("rectType");
			rectLineWidth = headers.getIntHeader("lineWidth");
			// A non-positive or missing line width becomes 1, which paintAt draws with a single
			// drawRect.
			if (rectLineWidth <= 0) {
				rectLineWidth = 0x1;
			}
			type = RECT;
			// For rectangles, loopMode is reused as the fill flag: 1 fills and any other value
			// outlines.
			loopMode = rectType;
			strokeWidth = rectLineWidth; 
			fillColor = rectColor; 
			setSize(x, y);
		} else if (type == AnimatedGroup.STRING) {
			
			int align = 0x0;
			int color = 0x0;
			int size = 0x0;
			String data = headers.getHeader("text");
			
			align = headers.getIntHeader("align");
			color = headers.getIntHeader("color");			
			size = headers.getIntHeader("font");
			
			type = STRING;
			text = data;
			// The text renderer slot is picked by color, and the "font" header sets its size.
			textRenderer = FontFactory.getSlot(color);
			textRenderer.setFontSize(size);
			textAlign = align;
		} else if (type == AnimatedGroup.TILED) {
			
			String srtBuffer;
			int align = 0x0;
			// The defaults are position (0,0), a single tile, and no gap or step; any list given
			// must hold at least two numbers, since indexes 0 and 1 are read.
			int[] posData = new int[]{0,0};
			int[] tileData = new int[]{1,1};
			int[] gap = new int[]{0,0};
			int[] step = new int[]{0,0};
			int x = 0;
			int y = 0;
			int w = 1;
			int h = 1;
			int dx = 0;
			int dy = 0;
			int dx1 = 0;
			int dy1 = 0;

			//align
			align = headers.getIntHeader("align");	
			// position
			if ((srtBuffer = headers.getHeader("pos")) != null){
				posData = HeaderParser.parseIntList(srtBuffer);
			}
			// dimension
			if ((srtBuffer = headers.getHeader("dim")) != null){
				tileData = HeaderParser.parseIntList(srtBuffer);
			}
			// gap
			if ((srtBuffer = headers.getHeader("dxy")) != null){
				gap = HeaderParser.parseIntList(srtBuffer);
			}
			// step
			if ((srtBuffer = headers.getHeader("dxy1")) != null){
				step = HeaderParser.parseIntList(srtBuffer);
			}
			
			x = posData[0];
			y = posData[1];
			w = tileData[0];
			h = tileData[1];
			dx = gap[0];
			dy = gap[1];
			dx1 = step[0];
			dy1 = step[1];
			
			type = TILED;
			// The "align" header value, as a string, is the key for the tile image.
			tileImage = ImageCache2.requestImage("" + align);
			tileCols = w;
			tileRows = h;
			gapX = dx;
			gapY = dy;
			stepX = dx1;
			stepY = dy1;
			setPosition(x, y);
		}
	}
	
	private void createAnimation(int[] frameBuffer, int[][] positionBuffer,
			int[] alignBuffer, int[] frameDelayBuffer, int[] frameOrderBuffer, int animType) {
		
		int i = 0;
		SpriteView[] anmFrameList;
		SpriteView bufferSprite;

		// This is only the sprite count; setFrames replaces it with the length of the play order.
		frameTotal = frameBuffer.length;
		anmFrameList = new SpriteView[frameTotal];
		for (i = 0; i < frameTotal; ++i) {
			
			bufferSprite = new SpriteView("" + frameBuffer[i], true);
			if (positionBuffer != null) {
				bufferSprite.setPosition(positionBuffer[i][0], -positionBuffer[i][1]);
			}
			if (alignBuffer != null) {
				bufferSprite.setAlignment(alignBuffer[i]);
			}
			anmFrameList[i] = bufferSprite;
		}
		setFrames(anmFrameList, frameDelayBuffer, frameOrderBuffer, animType);
		GameMidlet.sout("create view animation");
	}
	
	public final SpriteView addItem(SpriteView item) {
		
		if (itemCount == items.length) {
			// Grows to 2n+1 slots, so 5 becomes 11 and 1 becomes 3; the +1 also lets an empty
			// array grow.
			SpriteView[] grown = new SpriteView[items.length * 2 + 1];
			System.arraycopy(items, 0, grown, 0, itemCount);
			items = grown;
		}
		items[itemCount] = item;
		itemCount++;
		// Bounds are recomputed over all items on every add.
		updateBounds();
		return item;
	}

	public final void setFrames(SpriteView[] newFrames, int[] delays, int[] order, int loopMode) {
		type = ANIMATED;
		// Painting stays off until advanceAnimation finds every frame loaded.
		animating = true;
		items = newFrames;
		itemCount = items.length;
		updateBounds();
		frameDelays = delays;
		// Without seq, frames play in index order, one step per delay, so three delays give the
		// order {0,1,2}.
		if (order == null) {
			int i = 0;
			
			order = new int[frameDelays.length];
			for (i = 0; i < order.length; ++i) {
				order[i] = i;
			}
		}
		frameOrder = order;
		// Counts play steps, not sprites, so {0,1,0,2} is four steps over three sprites; delays
		// are indexed by step, so there must be at least as many delays as steps.
		frameTotal = frameOrder.length;
		this.loopMode = loopMode;
	}
	
	public final void paint(Graphics g, int offsetX, int offsetY) {
		
		this.paintAt(g, offsetX, offsetY, -1);
	}
	
	public final void paintAt(Graphics g, int offsetX, int offsetY, int opacity) {

		// Nothing is drawn while animation frames are still loading.
		if (animating) {
			
			return;
		}
		if (type == STATIC) {
			
			int i;
			
			// Drawn from last to first, so item 0 ends up on top.
			for (i = itemCount - 1; i >= 0; --i) {
				items[i].paintFrame(g, offsetX + x, offsetY + y, opacity);
			}
		} else if (type == ANIMATED) {
			
			// After a non-looping animation passes its last step, frameIndex equals frameTotal and
			// nothing is drawn.
			if (frameIndex < frameTotal) {
				items[currentIndex].paintFrame(g, offsetX + x, offsetY + y, opacity);
			}
		} else if (type == RECT) {
			
			g.setColor(fillColor);
			if (loopMode == 1) {
				g.fillRect(offsetX + x, offsetY + y, width, height);
			} else {
				
				int tempX = offsetX+x;
				int tempY = offsetY+y;
				// A stroke of 1 uses drawRect, which in MIDP covers width+1 by height+1 pixels.
				// Wider strokes are four bands inside the box: with w=20, h=10 and stroke 3 they
				// cover rows 0–2 and 7–9 and columns 0–2 and 17–19.
				boolean oldImpl = strokeWidth == 1;
				
				if (oldImpl) {
					g.drawRect(tempX, tempY, width, height);
				} else {

					g.fillRect(tempX, tempY, width, strokeWidth);
					g.fillRect(tempX, tempY + height - strokeWidth, width, strokeWidth);
					g.fillRect(tempX, tempY, strokeWidth, height);
					g.fillRect(tempX + width - strokeWidth, tempY, strokeWidth, height);
				
				}
			}
		} else if (type == STRING) {

			if (textRenderer != null) {
				
				textRenderer.drawString(text, offsetX + x, offsetY + y, textAlign, g);
			}
		} else if (type == TILED) {
			
			// Tiles are skipped until the cached image can be rendered.
			if ((tileImage != null) && tileImage.isRenderable()) {
				int w = tileImage.getWidth();
				int h = tileImage.getHeight();
				int i;
				int j;

				for (i = 0; i < tileRows; ++i) {
					for (j = 0; j < tileCols; ++j) {
						// Columns advance by image width plus gapX, and each row shifts sideways
						// by stepX. With a 16-pixel image, gapX 2 and stepX 4, the tile at row 1,
						// column 2 lands at x+40.
						int px = offsetX + x + (j * (w + gapX)) + (i * stepX);
						int py = offsetY + y + (i * (h + gapY)) + (j * stepY);
						
						tileImage.draw(g, px, py, 0);
					}
				}
			}
		}
	}
	
	private void updateBounds() {
		
		int minX = 0;
		int minY = 0;
		int maxX = 0;
		int maxY = 0;
		int i = 0;
		
		// With no items, the previous bounds and size are kept.
		if (itemCount == 0) {
			return;
		}
		minX = items[0].getX();
		minY = items[0].getY();
		maxX = items[0].getRight();
		maxY = items[0].getBottom();
		for (i = 1; i < itemCount; ++i) {
			
			if (items[i].getX() < minX) {
				minX = items[i].getX();
			}
			if (items[i].getY() < minY) {
				minY = items[i].getY();
			}
			if (items[i].getRight() > maxX) {
				maxX = items[i].getRight();
			}
			if (items[i].getBottom() > maxY) {
				maxY = items[i].getBottom();
			}
		}
		// Bounds are in the items' own coordinates; this Rect's size is then taken from them.
		bounds.setBounds(minX, minY, maxX - minX, maxY - minY);
		setSize(bounds.getWidth2(), bounds.getHeight());
	}
	
	public final Rect getBounds(boolean recalculate) {
		
		// Recomputes from the current items on each call and returns the same Rect instance every
		// time, which later calls overwrite.
		updateBounds();
		return bounds;
	}
	
	public final void refreshImages() {
		
		Icon frameIcon;
		int i = 0;
		
		for (i = 0; i < itemCount; ++i) {
			// Re-requests each sprite's image by its path and swaps the result in.
			frameIcon = ImageCache2.requestImage(items[i].getFrame().getPath());
			items[i].setFrame(frameIcon);
		}
	}
	
	public final int getItemCount() {
		
		return itemCount;
	}
	
	public final SpriteView getItem(int i) {
		
		// An out-of-range index gives null instead of an exception.
		if ((i < 0) || (i > (itemCount-1))) {
			
			return null;
		}
		return items[i];
	}
	
	public final Icon getFirstImage() {
		
		if (itemCount == 0) {
			
			return null;
		}
		return items[0].getFrame();
	}
	
	public final void advanceAnimation() {
		
		if (type == ANIMATED) {
			
			if (animating) {
				
				int i = 0;
				boolean ready = true;
				
				for (i = 0; i < itemCount; ++i) {
					
					// A single unloaded frame keeps the group waiting and invisible.
					if (!items[i].isLoaded()) {
						ready = false;
						break;
					}
				}
				if (ready == true) {
					animating  = false;
					// Starts timing only after loading, so load time does not eat into the first
					// frame's delay.
					restartAnimation();
				}
				return;
			}
			// A frameDelay of 0 halts stepping, so a zero in the time list stops playback at that
			// step. Delays are compared against currentTimeMillis, so they are in milliseconds.
			if ((frameDelay > 0) && (((System.currentTimeMillis()) - frameStartTime) >= frameDelay)) {
	
				++frameIndex;
				if (loopMode == LOOP) {
					// Wraps around: with four steps, index 4 returns to 0; other modes run past
					// the end.
					frameIndex = frameIndex % frameTotal;
				}
				if (frameIndex < frameTotal) {
					
					currentIndex = frameOrder[frameIndex];
					frameDelay = frameDelays[frameIndex];
					frameStartTime = System.currentTimeMillis();
				} else {
	
					// Marks the animation finished so later calls do nothing.
					frameDelay = 0;
				}
			}
		}
	}
	
	public final void restartAnimation() {
		
		// Does nothing when there are no steps; otherwise frameDelays needs at least one entry.
		if (frameTotal > 0) {
			
			frameStartTime = System.currentTimeMillis();
			frameDelay = frameDelays[0];
			frameIndex = 0;
			currentIndex = frameOrder[frameIndex];
			GameMidlet.sout("start view animation");
		}
	}
	
	public final boolean isAnimating() {
		
		return animating;
	}

	public final int getDepth() {
		
		return depth;
	}

	public final void setOpacity(int opacity) {
		
		this.opacity = opacity;
	}

	public final int getOpacity() {
		
		return opacity;
	}

	/**
	 * Repeats the static initializer's report so it can be triggered explicitly.
	 */
	public static void staticClinitSuperClone() {
		
		CalraRel.classLoaded("bz");
	}

	public static void staticSuperCleaningRoutine() {
	}
	
	/**
	 * These type codes select the branch in parseSpec and paintAt; LOOP is a loopMode value and
	 * only shares its number with ANIMATED.
	 */
	private static final int STATIC = 1;
	private static final int ANIMATED = 2;
	private static final int TILED = 3;
	private static final int RECT = 4;
	private static final int STRING = 5;
	private static final int LOOP = 2;
	
	private int type = STATIC;
	private int layer;
	private Rect bounds = new Rect();
	private SpriteView[] items;
	private int itemCount;
	private boolean animating = false; 
	private int frameIndex;
	private int currentIndex;
	private int frameTotal;
	/**
	 * For animations this is the playback mode; for rectangles it is the fill flag.
	 */
	private int loopMode;
	private long frameStartTime;
	/**
	 * The current step's delay in milliseconds; 0 means stepping has stopped.
	 */
	private long frameDelay;
	private int[] frameDelays;
	private int[] frameOrder;
	
	private int strokeWidth;
	private int fillColor;
	
	private String text;
	private TextWrapper textRenderer;
	private int textAlign;
	
	private Icon tileImage;
	private int tileCols;
	private int tileRows;
	private int gapX;
	private int gapY;
	private int stepX;
	private int stepY;

	private int depth;
	/**
	 * Only stored and read back here; paintAt takes its opacity as a parameter.
	 */
	private int opacity;
}
