/*
 * Holds one drawable element of a view, set up either by a constructor or by parsing a key/value
 * block in load, and drawn by paintAt according to its type: 1 draws all sprites stacked, 2 plays
 * a timed sprite animation, 3 tiles one picture in a grid, 4 draws a rectangle and 5 draws text.
 * Sprites are kept in frames, and every change to them runs updateBounds so the inherited size
 * follows their union. Animations built by setFrames stay paused until tick sees every sprite
 * loaded. After that, tick advances frames by wall-clock time, so the caller must call tick
 * regularly, typically before each paint.
 */
package unnamed;

import galaxy.Midlet;
import galaxy.Util;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class Slot extends Rect {

    /**
     * The default array holds up to five sprites, and addFrame never grows it, so such a slot
     * accepts at most five addFrame calls.
     */
    public Slot() { frames = new Sprite[5]; }

    /**
     * Same five-entry frame array, plus a z-order that is only stored here and returned by
     * getZOrder.
     */
    public Slot(int zOrder) { this(); this.zOrder = zOrder; }

    /**
     * Wraps a single image as a one-sprite slot of type 1; the array has room for that one sprite
     * only.
     */
    public Slot(Image image, int spriteMode, int anchor) {
        frames = new Sprite[1];
        Sprite sprite;
        (sprite = new Sprite(image, spriteMode)).setAnchor(anchor);
        addFrame(sprite);
    }

    /**
     * Wraps a single frame as a one-sprite slot of type 1, with room for that one sprite only.
     */
    public Slot(Frame frame, int anchor) {
        frames = new Sprite[1];
        Sprite sprite;
        (sprite = new Sprite(frame)).setAnchor(anchor);
        addFrame(sprite);
    }

    public final int getZOrder() { return zOrder; }

    public final int getType() { return (frames == null || frameCount <= 0) ? 0 : frames[0].getFrameIndex(); }

    /**
     * Parses the block with HttpHeaders and configures the slot by its type header; bytes that
     * cannot be decoded leave the slot untouched. Types other than 1 to 5 only set type and depth,
     * and paintAt draws nothing for them.
     */
    public final void load(byte[] bytes) {
        String source;
        if ((source = Element.decodeBytes(bytes, 0, bytes.length)) == null) { return; }
        HttpHeaders props = new HttpHeaders(source);
        type = props.getHeaderInt("type");
        depth = props.getHeaderInt("depth");
        // Negative depth is clamped to zero, so depth set through load is never negative.
        if (depth < 0) { depth = 0; }
        if (type == 1 || type == 2) {
            int[] imageIds = null;
            int[][] positions = null;
            int[] anchors = null;
            int[] times = null;
            int[] order = null;
            String value;
            // The per-image lists are parallel arrays indexed by image. imgid is required, while
            // positions and anchors may be absent; imgpos holds x,y pairs separated by ';'.
            if ((value = props.getHeader("imgid")) != null) { imageIds = HttpHeaders.parseIntList(value); }
            if ((value = props.getHeader("imgpos")) != null) { positions = Util.parsePairs(value, ';', ','); }
            if ((value = props.getHeader("align")) != null) { anchors = HttpHeaders.parseIntList(value); }
            if ((value = props.getHeader("time")) != null) { times = HttpHeaders.parseIntList(value); }
            if ((value = props.getHeader("seq")) != null) { order = HttpHeaders.parseIntList(value); }
            // animType becomes the animation mode stored in rectType; a value of 2 makes playback
            // loop.
            int animType = props.getHeaderInt("animType");
            if (type != 1) { createAnimation(imageIds, positions, anchors, times, order, animType); return; }
            // static layered picture: every image is drawn at once
            for (int index = 0; index < imageIds.length; ++index) {
                // Sprite names are the decimal image id, so id 12 loads the sprite named "12".
                Sprite sprite = new Sprite(new StringBuffer().append("").append(imageIds[index]).toString(), true);
                if (positions != null) {
                    // The y value is negated, so imgpos 5,10 places the sprite at (5, -10); a
                    // positive y in the data means up on screen.
                    sprite.setPosition(positions[index][0], -positions[index][1]);
                }
                if (anchors != null) {
                    sprite.setAnchor(anchors[index]);
                }
                // Each addFrame recomputes bounds, so after the loop the size covers all images.
                addFrame(sprite);
            }
        } else if (type == 4) {
            int rectW = props.getHeaderInt("w");
            int rectH = props.getHeaderInt("h");
            int rectColor = 0;
            String colorValue;
            // Color is hex text; without it the rectangle is drawn with 0, which is black.
            if ((colorValue = props.getHeader("color")) != null) { rectColor = Util.parseHexInt(colorValue); }
            int fillMode = props.getHeaderInt("rectType");
            int borderWidth;
            // A missing or non-positive lineWidth becomes 1, which paintAt draws with a single
            // drawRect.
            if ((borderWidth = props.getHeaderInt("lineWidth")) <= 0) { borderWidth = 1; }
            type = 4;
            // rectType doubles as the fill mode here: 1 fills the box, and any other value
            // outlines it.
            rectType = fillMode;
            lineWidth = borderWidth;
            color = rectColor;
            setSize(rectW, rectH);
        } else if (type == 5) {
            String textValue = props.getHeader("text");
            int alignValue = props.getHeaderInt("align");
            int fontColor = props.getHeaderInt("color");
            int fontSize = props.getHeaderInt("font");
            type = 5;
            text = textValue;
            // The font is looked up by the color header's value and then sized by the font header.
            font = FontLoader.getFont(fontColor);
            font.setFontSize(fontSize);
            textAlign = alignValue;
        } else if (type == 3) {
            // The grid picture's id is read from the align header.
            int pictureId = props.getHeaderInt("align");
            int[] pos = new int[]{0, 0};
            int[] dim = new int[]{1, 1};
            int[] step = new int[]{0, 0};
            int[] shift = new int[]{0, 0};
            String value;
            // A list replaces its default only when present, and each list must hold at least two
            // numbers because index 1 is read below. The defaults give one untiled picture at 0,0.
            if ((value = props.getHeader("pos")) != null) { pos = HttpHeaders.parseIntList(value); }
            if ((value = props.getHeader("dim")) != null) { dim = HttpHeaders.parseIntList(value); }
            if ((value = props.getHeader("dxy")) != null) { step = HttpHeaders.parseIntList(value); }
            if ((value = props.getHeader("dxy1")) != null) { shift = HttpHeaders.parseIntList(value); }
            int posX = pos[0];
            int posY = pos[1];
            int colCount = dim[0];
            int rowCount = dim[1];
            int stepX = step[0];
            int stepY = step[1];
            int shiftX = shift[0];
            int shiftY = shift[1];
            type = 3;
            picture = FrameLoader.getEntry(String.valueOf(pictureId));
            cols = colCount;
            rows = rowCount;
            colGap = stepX;
            rowGap = stepY;
            // dxy1 supplies a per-row horizontal shift (rowShift) and a per-column vertical shift
            // (colShift), which produces slanted grids.
            rowShift = shiftX;
            colShift = shiftY;
            setPosition(posX, posY);
        }
    }

    /**
     * Builds one sprite per image id in the same way as type 1, then hands them to setFrames,
     * which replaces frames outright instead of appending.
     */
    private void createAnimation(int[] imageIds, int[][] positions, int[] anchors, int[] times, int[] order, int animType) {
        sequenceLength = imageIds.length;
        Sprite[] sprites = new Sprite[sequenceLength];

        for (int index = 0; index < sequenceLength; ++index) {
            Sprite sprite = new Sprite(new StringBuffer().append("").append(imageIds[index]).toString(), true);
            if (positions != null) {
                sprite.setPosition(positions[index][0], -positions[index][1]);
            }
            if (anchors != null) {
                sprite.setAnchor(anchors[index]);
            }
            sprites[index] = sprite;
        }

        setFrames(sprites, times, order, animType);
        Midlet.sout("create view animation");
    }

    /**
     * Stores the sprite in the next free entry of the fixed frames array and widens bounds. It
     * returns the same sprite so callers can keep configuring it.
     */
    public final Sprite addFrame(Sprite sprite) {
        frames[frameCount] = sprite;
        ++frameCount;
        updateBounds();
        return sprite;
    }

    /**
     * Replaces the sprites with a timed sequence and switches the slot to type 2, paused until
     * tick sees every sprite loaded. At step frameIndex the slot shows
     * sprites[sequence[frameIndex]] for delays[frameIndex] ms, so delays must be at least as long
     * as the order. mode goes into rectType, where 2 means loop.
     */
    public final void setFrames(Sprite[] sprites, int[] frameDelays, int[] frameOrder, int mode) {
        paused = true;
        frames = sprites;
        frameCount = sprites.length;
        updateBounds();
        delays = frameDelays;
        if (frameOrder == null) {
            // default order: one step per delay entry
            frameOrder = new int[frameDelays.length];

            for (int index = 0; index < frameOrder.length; ++index) {
                // With three delays this gives the order 0, 1, 2.
                frameOrder[index] = index;
            }
        }

        sequence = frameOrder;
        sequenceLength = frameOrder.length;
        rectType = mode;
        type = 2;
    }

    /**
     * Draws with alpha -1, which is passed through to each sprite's paintWithAlpha.
     */
    public final void paint(Graphics g, int baseX, int baseY) {
        this.paintAt(g, baseX, baseY, -1);
    }

    /**
     * Draws nothing while paused. Every position is the inherited x,y offset by the caller's base
     * point, and frameAlpha reaches only the sprite painting of types 1 and 2.
     */
    public final void paintAt(Graphics g, int baseX, int baseY, int frameAlpha) {
        if (!paused) {
            if (type == 1) {
                // Walks the sprites from last to first, so frame 0 is drawn last and ends up on
                // top.
                for (int index = frameCount - 1; index >= 0; --index) {
                    frames[index].paintWithAlpha(g, baseX + x, baseY + y, frameAlpha);
                }

            } else if (type == 2 && frameIndex < sequenceLength) {
                // A finished non-looping animation has frameIndex equal to sequenceLength and is
                // no longer drawn.
                frames[currentFrame].paintWithAlpha(g, baseX + x, baseY + y, frameAlpha);
            } else if (type == 4) {
                g.setColor(color);
                if (rectType == 1) {
                    g.fillRect(baseX + x, baseY + y, width, height);
                } else if (lineWidth == 1) {
                    // MIDP drawRect covers width+1 by height+1 pixels, one more in each direction
                    // than fillRect.
                    g.drawRect(baseX + x, baseY + y, width, height);
                } else {
                    // thick border drawn as four filled strips
                    int left = baseX + x;
                    int top = baseY + y;
                    // The strips lie inside the box: for height 20 and lineWidth 3 the bottom
                    // strip starts at top+17.
                    g.fillRect(left, top, width, lineWidth);
                    g.fillRect(left, top + height - lineWidth, width, lineWidth);
                    g.fillRect(left, top, lineWidth, height);
                    g.fillRect(left + width - lineWidth, top, lineWidth, height);
                }
            } else if (type == 5) {
                if (font != null) {
                    font.drawString(text, baseX + x, baseY + y, textAlign, g);
                }
            } else if (type == 3 && picture != null && picture.isSelectable()) {
                // The grid is drawn only while the picture reports isSelectable.
                int imageWidth = picture.getImageWidth();
                int imageHeight = picture.getImageHeight();

                // Each cell steps by the image size plus the gap, plus the shifts. With a 10x8
                // image, colGap 2, rowGap 1, rowShift 3 and colShift 0, the cell at row 1, col 2
                // lands at x+27, y+9.
                for (int row = 0; row < rows; ++row) {
                    for (int col = 0; col < cols; ++col) {
                        int drawX = baseX + x + col * (imageWidth + colGap) + row * rowShift;
                        int drawY = baseY + y + row * (imageHeight + rowGap);
                        picture.drawImage(g, drawX, drawY + col * colShift, 0);
                    }
                }

            }
        }
    }

    /**
     * Takes the union of all sprites' edges into bounds and copies its size into the inherited
     * size; with no sprites, both stay as they were. Sprites spanning -5 to 10 and 0 to 20
     * horizontally give a width of 25.
     */
    private void updateBounds() {
        if (frameCount != 0) {
            int left = frames[0].getLeft();
            int top = frames[0].getTop();
            int right = frames[0].getRight();
            int bottom = frames[0].getBottom();

            for (int index = 1; index < frameCount; ++index) {
                if (frames[index].getLeft() < left) { left = frames[index].getLeft(); }
                if (frames[index].getTop() < top) { top = frames[index].getTop(); }
                if (frames[index].getRight() > right) { right = frames[index].getRight(); }
                if (frames[index].getBottom() > bottom) { bottom = frames[index].getBottom(); }
            }

            bounds.setBounds(left, top, right - left, bottom - top);
            setSize(bounds.getWidth(), bounds.getHeight());
        }
    }

    /**
     * The flag is not read. Bounds are recomputed on every call, and the same Rect instance is
     * always returned, so callers see later changes to it.
     */
    public final Rect getBounds(boolean force) {
        this.updateBounds();
        return bounds;
    }

    /**
     * Swaps each sprite's frame for the entry FrameLoader currently holds under the same name, so
     * the sprites follow a reloaded image set.
     */
    public final void rebindImages() {
        for (int index = 0; index < frameCount; ++index) {
            Frame frame = frames[index].getFrame();
            frame = FrameLoader.getEntry(frame.getName());
            frames[index].setFrame(frame);
        }

    }

    public final int getFrameCount() { return frameCount; }

    /**
     * Out-of-range indexes, including negative ones, return null instead of throwing.
     */
    public final Sprite getFrame(int index) {
        return (index >= 0 && index <= frameCount - 1) ? frames[index] : null;
    }

    /**
     * Reports the first sprite's frame, or null when the slot has no sprites.
     */
    public final Frame getPicture() { return frameCount == 0 ? null : frames[0].getFrame(); }

    /**
     * Only type 2 slots are affected.
     */
    public final void tick() {
        if (type == 2) {
            if (paused) {
                // start only once every frame has its image
                boolean allLoaded = true;

                for (int index = 0; index < frameCount; ++index) {
                    if (!frames[index].isLoaded()) {
                        allLoaded = false;
                        break;
                    }
                }

                if (allLoaded) {
                    paused = false;
                    this.startAnimation();
                }

            } else if (frameDelay > 0L && System.currentTimeMillis() - lastFrameTime >= frameDelay) {
                // Advances one step per elapsed delay. With delays 100, 200 and 300, the frame
                // changes after 100 ms and then after 200 ms; after 300 more ms frameIndex reaches
                // 3. A frameDelay of 0 means stopped.
                ++frameIndex;
                if (rectType == 2) {
                    // Mode 2 wraps an index of 3 in a three-step sequence back to 0; otherwise the
                    // index runs past the end.
                    frameIndex %= sequenceLength;
                }

                if (frameIndex < sequenceLength) {
                    currentFrame = sequence[frameIndex];
                    frameDelay = (long)delays[frameIndex];
                    lastFrameTime = System.currentTimeMillis();
                } else {
                    // Stops the timer. frameIndex stays at sequenceLength, so paintAt skips this
                    // slot.
                    frameDelay = 0L;
                }
            }
        }
    }

    /**
     * Restarts from the first step, and an empty sequence leaves the timer untouched. delays must
     * have at least one entry.
     */
    public final void startAnimation() {
        if (sequenceLength > 0) {
            lastFrameTime = System.currentTimeMillis();
            frameDelay = (long)delays[0];
            frameIndex = 0;
            currentFrame = sequence[frameIndex];
            Midlet.sout("start view animation");
        }
    }

    public final boolean isPaused() { return paused; }

    public final int getDepth() { return depth; }

    /**
     * alpha is only stored here; paintAt receives its alpha as an argument instead.
     */
    public final void setAlpha(int alpha) { this.alpha = alpha; }

    public final int getAlpha() { return alpha; }

    /**
     * Registers the class with CalraRel under its key, as the static initializer also does.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("au");
    }

    /**
     * There is no static state to clear.
     */
    public static void staticSuperCleaningRoutine() {}

    private Sprite[] frames;
    private int frameCount;
    private Rect bounds = new Rect();
    /**
     * Defaults to type 1, so a slot built by a constructor draws its sprites stacked.
     */
    private int type = 1;
    private int zOrder;
    /**
     * False by default so that non-animated types draw at once; setFrames sets it until all images
     * are loaded.
     */
    private boolean paused;
    private int frameIndex;
    private int currentFrame;
    private int sequenceLength;
    /**
     * Shared field: the fill mode for type 4 (1 means filled) and the animation mode for type 2 (2
     * means loop).
     */
    private int rectType;
    private long lastFrameTime;
    private long frameDelay;
    private int[] delays;
    private int[] sequence;
    private int color;
    private int lineWidth;
    private String text;
    private StringUtil font;
    private int textAlign;
    private Frame picture;
    private int cols;
    private int rows;
    private int colGap;
    private int rowGap;
    private int rowShift;
    private int colShift;
    /**
     * Set only by load, where it is never negative.
     */
    private int depth;
    private int alpha;

    static { CalraRel.classLoaded("au"); }
}
