/*
 * Keeps a horizontally scrolling panel of map objects: PlayerSprite entries are looked up with
 * type 1 through getPlanet, and MenuItem2 entries with type 2 through getShip. Most public methods
 * take a space-separated command string, split it with Util.splitArgs, find the target by id and
 * type in the shared static objects array, and change it. Inserts, removals and sortObjects keep
 * selectedIndex pointing at the selected object. centerScroll then shifts scrollOffset so the
 * selected object's sort key sits at the panel centre. update advances every object each tick, and
 * paint draws a gradient, optional tiles, decoration sprites and layered object passes. clearAll
 * freezes a snapshot of what is visible, and resetAll later releases images no longer referenced.
 */
package unnamed;

import galaxy.GameScreen;
import galaxy.Midlet;
import galaxy.SkinManager;
import galaxy.Util;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class PlanetMap {

    /**
     * Decoration sprites built by setBlockSizes; only the first itemCount entries are painted,
     * refreshed or scanned for frame names.
     */
    private Sprite[] items;
    private int itemCount;
    /**
     * Latches to true once the decorations have been refreshed after a poll with nothing busy;
     * setBlockSizes sets it back to false.
     */
    private boolean needsRefresh;

    private String caption;
    private int x;
    private int y;
    private int width;
    private int height;

    /**
     * Number of live entries in objects. It is static, so the static helpers and every instance
     * share it with the array.
     */
    private static int count;
    private static int drawCount;
    /**
     * Kept in ascending sort-key order by sortObjects; slots from count upward are expected to be
     * null, since removeObject nulls the vacated tail slot.
     */
    private static AnimatedContainer[] objects;
    /**
     * The selected object; selectedIndex is its slot in objects and must be updated whenever
     * entries shift or swap.
     */
    private AnimatedContainer selected;

    /**
     * Snapshot of the objects that were on screen when clearAll ran. While it is non-null, paint
     * draws it instead of the live list and paintPlanets draws nothing; resetAll sets it back to
     * null.
     */
    private AnimatedContainer[] visibleObjects;
    private AnimatedContainer[] drawList;
    private String selectedCaption;

    /**
     * Routes added through addPath, each held once; removeShip and clearAll take them out.
     */
    private Vector routes = new Vector();
    /**
     * The PlayerSprite whose index equals focusId; selectPlanet and selectPlanetById set it.
     */
    private PlayerSprite homePlanet;
    private int focusId;
    private int selectedIndex;
    /**
     * Horizontal pixel shift added to object coordinates for drawing, hit tests and isOnScreen.
     * For example, with width 240 and a selected sort key of 500, centerScroll sets it to 120 -
     * 500 = -380.
     */
    private static int scrollOffset;
    /**
     * Baseline y passed to object painting and hit tests; layoutPanel sets it to the panel's
     * bottom edge, where the tile strip is also drawn.
     */
    private static int bottomY;
    private static NamedImage background;
    private static Image tileImage;
    /**
     * Gap in pixels that layoutPanel leaves between the panel and the screen bottom for the tile
     * strip.
     */
    private static int tileSize;
    /**
     * Objects that update removed during the latest tick; the next update call empties it first.
     */
    private static Vector selectedList;
    /**
     * Image names gathered by clearAll and setPlanetCargo, which resetAll passes to
     * ImageCache.removeUnused together with the names still in use.
     */
    private static Vector removedNames;
    private SnowEffect hud;
    /**
     * Flat triples of start colour, end colour and band height percent; when it is null,
     * fillGradient uses one full-height default band.
     */
    private int[] gradientColors;
    /**
     * When false, centerScroll leaves scrollOffset alone, so the view stays where scrollTo or
     * earlier centring put it.
     */
    private boolean autoScroll = true;
    private boolean hasCustomGradient;

    static {
        CalraRel.classLoaded("ai");
        // The same two vectors are recreated by staticClinitSuperClone after
        // staticSuperCleaningRoutine has set them to null.
        selectedList = new Vector();
        removedNames = new Vector();
    }

    public PlanetMap(GameScreen parent) {
        // Replaces the shared array with 20 empty slots but leaves count unchanged, so count
        // should already be zero when a new map is built.
        objects = new AnimatedContainer[20];
        background = ImageCache.getEntry(1, true, true);
        hud = new SnowEffect();
        loadTileImage();
    }

    /**
     * Takes the skin's button image as the strip painted along bottomY; the tile size of 3 is the
     * gap layoutPanel keeps for it.
     */
    public static void loadTileImage() {
        int index = SkinManager.buttonIndex;
        tileImage = SkinManager.getSpriteImage(index);
        tileSize = 3;
    }

    /**
     * The panel spans the full width from x 0 and is a fixed 82 pixels tall, with its bottom
     * tileSize above screenBottom. For example, screenBottom 320 gives y = 320 - 82 - 3 = 235 and
     * bottomY = 317; the snow effect takes the same rectangle.
     */
    public final void layoutPanel(int a, int screenBottom, int width, int r) {
        x = 0;
        height = 82;
        y = screenBottom - height - tileSize;
        this.width = width;
        bottomY = y + height;
        hud.setBounds(x, y, this.width, this.height);
    }

    public final void setCaption(String name) {
        // Keeps only the last space-separated word, so "Alpha Beta" becomes "Beta". A name with no
        // space, or whose only space is at index 0, is kept whole before transliteration.
        int space = name.lastIndexOf(' ');
        if (space > 0)
            name = name.substring(space + 1);
        caption = TextFormatter.transliterate(name);
    }

    public final String getCaption() {
        return caption;
    }

    public final int getY() {
        return y;
    }

    public final int getBottom() {
        return y + height;
    }

    public final int getWidth() {
        return width;
    }

    /**
     * Tests against the panel rectangle itself, not against any object inside it.
     */
    public final boolean containsPoint(int px, int py) {
        return Bounds.contains(x, y, width, height, px, py);
    }

    /**
     * Replaces any type-1 object with the same index by removing it and appending the new one.
     * When the planet is the focus one, it inherits mode and level from the previous home planet,
     * and its range from that planet's getLabel2, before becoming homePlanet. Passing sort as
     * false lets parsePlanets insert a batch and leave the order unsorted.
     */
    private PlayerSprite selectPlanet(PlayerSprite planet, boolean sort) {
        int id = planet.getIndex();
        removeObject(id, 1);

        if (id == focusId) {
            if (homePlanet != null) {
                planet.setMode(homePlanet.getMode());
                planet.setLevel(homePlanet.getLevel());
                planet.setRange(homePlanet.getLabel2());
            }
            homePlanet = planet;
            homePlanet.setHighlighted(false);
        }

        addObject(planet);
        if (sort)
            sortObjects();
        return planet;
    }

    public final MenuItem2 addPath(MenuItem2 route) {
        // Removes an existing type-2 object with this index first, so adding a route with a known
        // index replaces it rather than duplicating it.
        removeShip(route.getIndex());
        addObject(route);
        if (!routes.contains(route))
            routes.addElement(route);
        sortObjects();
        return route;
    }

    /**
     * When the array is full it grows by 10 slots, for example from 20 to 30, copying the old
     * entries in order.
     */
    private static void addObject(AnimatedContainer obj) {
        if (count >= objects.length) {
            AnimatedContainer[] old = objects;
            AnimatedContainer[] expanded = new AnimatedContainer[objects.length + 10];
            System.arraycopy(old, 0, expanded, 0, old.length);
            objects = expanded;
        }
        objects[count] = obj;
        count++;
    }

    /**
     * Removes the first object matching both index and type by shifting later entries left, then
     * repairs the selection. It returns the object selected afterwards, or null when the list
     * becomes empty.
     */
    private AnimatedContainer removeObject(int id, int type) {
        if (count == 0)
            return null;

        int found = -1;
        for (int i = 0; i < count; i++) {
            if (objects[i].getIndex() == id && objects[i].getPageSize() == type) {
                found = i;
                for (int j = i; j < count - 1; j++)
                    objects[j] = objects[j + 1];
                objects[count - 1] = null;
                count--;
                break;
            }
        }

        // No match leaves the selection untouched.
        if (found < 0)
            return selected;

        if (count == 0) {
            selectedIndex = 0;
            selected = null;
            return null;
        }

        // Removing the selected slot or an earlier one moves the index back by one, so the same
        // neighbour stays selected. For example, selectedIndex 4 with a removal at 2 becomes 3. An
        // index left past the end is clamped to the last slot.
        int newSelIdx = selectedIndex;
        if (selectedIndex >= count) {
            newSelIdx = count - 1;
        } else if (found >= 0 && found <= selectedIndex) {
            newSelIdx = selectedIndex - 1;
        }

        if (newSelIdx < 0)
            newSelIdx = 0;
        selectIndex(newSelIdx);
        return selected;
    }

    public final void setFocus(int planetId) {
        focusId = planetId;
    }

    /**
     * Reads tokens from off in this order: player name, label, rank, an owner id when hasOwner, a
     * layout count, layout data, x position, then three fixed-point colour parts when hasColor.
     * Any parse or index failure stops reading, and the partly filled planet is still returned.
     */
    private static PlayerSprite parsePlanet(String[] args, int off, boolean hasOwner, boolean hasColor) {
        int j = off;
        PlayerSprite planet = new PlayerSprite();
        boolean customFrame = false;
        SpriteGroup group = new SpriteGroup();

        try {
            planet.setPlayerName(args[j++]);
            planet.setLabel(args[j++]);
            planet.setRank(Integer.parseInt(args[j++]));
            if (hasOwner)
                planet.setPlayerId(Integer.parseInt(args[j++]));

            int count = Integer.parseInt(args[j++]);
            // A non-negative count is followed by one more layout value. A negative count -n is
            // followed by n groups of five tokens: image name, x, y, anchor and one more int.
            if (count >= 0) {
                planet.createLayout(count, Integer.parseInt(args[j++]));
            } else {
                int spriteCount = Math.abs(count);
                if (GameScreen.adminMode) {
                    customFrame = true;
                    for (int i = 0; i < spriteCount; i++) {
                        String name = args[j++];
                        int sx = Integer.parseInt(args[j++]);
                        int sy = Integer.parseInt(args[j++]);
                        int anchor = Integer.parseInt(args[j++]);
                        Integer.parseInt(args[j++]); // value not used
                        NamedImage img = new NamedImage(name);
                        Sprite s = new Sprite(img);
                        s.setPosition(sx, sy);
                        s.setAnchor(anchor);
                        group.add(s);
                    }
                    planet.setSpriteGroup(group);
                } else {
                    planet.createLayout(PlayerSprite.baseImageIdB, PlayerSprite.baseImageIdA);
                    j += spriteCount * 5;
                }
            }

            planet.setPosition(Integer.parseInt(args[j++]), 0);
            if (customFrame) {
                planet.setVisibleFlag(true);
                planet.repaintCanvas();
            }
            if (hasColor) {
                int r = Util.parseFixed(args[j++]);
                int g = Util.parseFixed(args[j++]);
                int b = Util.parseFixed(args[j]);
                planet.setColors(r, g, b, -1);
            }
        } catch (Exception ignored) {
        }
        return planet;
    }

    /**
     * Parses a run of planets without owner or colour fields and adds each one without sorting.
     */
    public final Vector parsePlanets(String data) {
        String[] args = Util.splitArgs(data.trim());
        int len = args.length;
        Vector result = new Vector();

        int i = 0;
        while (i < len) {
            PlayerSprite planet = parsePlanet(args, i, false, false);
            // The token width of each record is worked out here independently of parsePlanet. A
            // count of 2 takes name, label, rank, count, value and x, which is 6 tokens. A count
            // of -2 takes 5 + 2 * 5 = 15 tokens. args[i + 3] is the count because there is no
            // owner field.
            int offset = 6;
            int count = Integer.parseInt(args[i + 3]);
            if (count < 0) {
                offset = 5;
                offset += Math.abs(count) * 5;
            }
            i += offset;
            selectPlanet(planet, false);
            result.addElement(planet);
        }
        return result;
    }

    /**
     * True when the object's horizontal span overlaps 0..width after scrolling. For example, left
     * 100, right 140 and offset -120 give -20..20 on a 240-wide panel, which is visible.
     */
    private boolean isOnScreen(AnimatedContainer obj) {
        if (obj.getRight() + scrollOffset > 0 && obj.getLeft() + scrollOffset < width)
            return true;
        return false;
    }

    /**
     * Tokens are the planet id and a state flag. The second argument to setStateFlag is false only
     * for the home planet while it is off screen.
     */
    public final void setPlanetValues(String data) {
        String[] args = Util.splitArgs(data);
        int id = Integer.parseInt(args[0]);
        PlayerSprite planet = getPlanet(id);
        if (planet == null) {
            return;
        }

        boolean onScreen = true;
        if (planet == homePlanet && !isOnScreen(planet)) {
            onScreen = false;
        }
        planet.setStateFlag(Integer.parseInt(args[1]), onScreen);
    }

    /**
     * Uses the full record format with owner and colours and inserts the planet sorted. A focus
     * planet is also selected and centred, and join runs only if the planet ends up visible.
     */
    public final PlayerSprite createPlanet(String data) {
        String[] args = Util.splitArgs(data.trim());
        PlayerSprite planet = selectPlanet(parsePlanet(args, 0, true, true), true);
        if (planet.getIndex() == focusId)
            selectPlanetById(focusId);
        if (isOnScreen(planet))
            planet.join();
        return planet;
    }

    /**
     * Tokens come in pairs of planet id and range; ids with no matching planet are skipped.
     */
    public final void setPlanetLevels(String data) {
        String[] args = Util.splitArgs(data);
        int len = args.length;

        for (int i = 0; i < len; i += 2) {
            int id = Integer.parseInt(args[i]);
            PlayerSprite planet = getPlanet(id);
            if (planet == null) {
                continue;
            }
            planet.setRange(Integer.parseInt(args[i + 1]));
        }
    }

    /**
     * Tokens are the id, the new owner id and three fixed-point colour parts. A known planet is
     * recoloured and handed to setPlanetTimer, and an unknown id returns null.
     */
    public final PlayerSprite updatePlanetOwner(String data) {
        String[] args = Util.splitArgs(data);
        int id = Integer.parseInt(args[0]);
        PlayerSprite planet = getPlanet(id);
        if (planet != null) {
            planet.setPlayerId(Integer.parseInt(args[1]));
            int r = Util.parseFixed(args[2]);
            int g = Util.parseFixed(args[3]);
            int b = Util.parseFixed(args[4]);
            planet.setColors(r, g, b, -1);
            setPlanetTimer(planet, 1);
        } else {
            new StringBuffer()
                    .append("\u0423\u043b\u0435\u0442\u0430\u0435\u0442 \u0438\u0433\u0440\u043e\u043a, \u043a\u043e\u0442\u043e\u0440\u043e\u0433\u043e \u043d\u0435\u0442 \u0432 \u0441\u043f\u0438\u0441\u043a\u0435 \u0438\u0433\u0440\u043e\u043a\u043e\u0432 \u043f\u043b\u0430\u043d\u0435\u0442\u044b! id = ")
                    .append(id).toString();
        }
        return planet;
    }

    /**
     * A visible planet starts its timed animation; an off-screen one is dropped from the list
     * instead.
     */
    public final void setPlanetTimer(PlayerSprite planet, int timeout) {
        if (isOnScreen(planet)) {
            planet.start(timeout);
        } else {
            removeObject(planet.getIndex(), 1);
        }
    }

    public final void setPlanetRect(String data) {
        String[] args = Util.splitArgs(data);
        // Here the planet id is the second token; the first, third, fourth and fifth tokens go to
        // setOverlay.
        PlayerSprite planet = getPlanet(Integer.parseInt(args[1]));
        if (planet != null) {
            int a = Integer.parseInt(args[0]);
            int b = Integer.parseInt(args[2]);
            int c = Integer.parseInt(args[3]);
            int d = Integer.parseInt(args[4]);
            planet.setOverlay(a, b, c, d);
        }
    }

    public final void showMessage(String data, String msg) {
        String[] args = Util.splitArgs(data);
        int id = Integer.parseInt(args[0]);
        int visibility = Integer.parseInt(args[1]);

        // Visibility 0 registers the text after the second space for the id, so "7 0 hi there"
        // stores "hi there".
        if (visibility == 0) {
            Midlet.sout("VISIBLE ALWAYS");
            int space2 = data.indexOf(' ');
            space2 = data.indexOf(' ', space2 + 1);
            String text = data.substring(space2 + 1);
            PlayerSprite.addMessage(id, text, msg);
            return;
        }

        PlayerSprite planet = getPlanet(visibility);
        if (planet == null) {
            return;
        }
        data.indexOf(' ');
    }

    public final void removePlanet(PlayerSprite planet) {
        if (planet == null) {
            return;
        }
        removeObject(planet.getIndex(), 1);
        sortObjects();
    }

    /**
     * Only a planet currently on screen flashes.
     */
    public final void tapPlanet(PlayerSprite planet) {
        if (planet == null || !isOnScreen(planet)) {
            return;
        }
        planet.flash();
    }

    public final void paint(Graphics g, boolean showTitle) {
        int top = 0;
        String titleText = null;

        // Determine source list for drawing
        if (visibleObjects == null) {
            drawList = objects;
            drawCount = count;
            if (selected != null && selected.visible) {
                titleText = selected.getLabel();
            }
        } else {
            drawList = visibleObjects;
            drawCount = visibleObjects.length;
            titleText = selectedCaption;
        }

        // Draw background
        g.setColor(0);
        g.fillRect(x, y, width, height);
        // Black fill first, then the gradient bands over the same rectangle.
        fillGradient(g, x, y, width, height, gradientColors);

        if (hasCustomGradient) {
            int tileW = background.getImageWidth();
            if (tileW != 0) {
                // Starts the tiling at scrollOffset modulo the tile width, moved to zero or below
                // so the tiles scroll with the objects. For example, offset 130 and width 100 give
                // 30, then -70, and tiles land at -70, 30, 130 and so on.
                int sx = scrollOffset % tileW;
                if (sx > 0)
                    sx -= tileW;

                while (sx < width) {
                    background.drawImage(g, sx, y + 5, 0);
                    sx += tileW;
                }
            }
        }

        // Decoration sprites are positioned relative to the panel origin, so they do not scroll.
        for (int i = 0; i < itemCount; i++) {
            items[i].paint(g, x, y);
        }

        hud.paintBack(g);

        try {
            int right = 0;
            int tiers = PlayerSprite.countTiers.length;

            int idx;
            // First layer: routes tagged -1, drawn from the end of the list backwards, with the
            // selected one drawn after the rest so it sits on top.
            for (idx = drawCount - 1; idx >= 0; idx--) {
                if (drawList[idx] != selected && (drawList[idx] instanceof MenuItem2) &&
                        drawList[idx].getTag() == -1) {
                    paintObject(g, drawList[idx]);
                }
            }

            if (selected != null && selected.getTag() == -1) {
                paintObject(g, selected);
            }

            int minTier;
            // Range overlays grouped by depth tier. With countTiers {2, 5}, the passes take depths
            // [0,2), [2,5) and then everything from 5 up, so lower tiers are drawn first.
            for (minTier = 0; minTier <= tiers; minTier++) {
                int maxTier;
                if (minTier - 1 < 0) {
                    maxTier = 0;
                } else {
                    maxTier = PlayerSprite.countTiers[minTier - 1];
                }
                if (minTier < tiers) {
                    right = PlayerSprite.countTiers[minTier];
                }

                for (idx = 0; idx < drawCount; idx++) {
                    if (drawList[idx] != selected && drawList[idx] instanceof PlayerSprite) {
                        PlayerSprite planet = (PlayerSprite) drawList[idx];
                        int depth = planet.updateBounds();
                        if ((depth >= maxTier && depth < right) ||
                                (minTier == tiers && depth >= maxTier)) {
                            paintPlanet(g, planet);
                        }
                    }
                }
            }

            // The selected planet's range is drawn after all the others.
            if (selected != null && selected instanceof PlayerSprite) {
                paintPlanet(g, (PlayerSprite) selected);
            }

            // Body layer for planets and for objects that are not tag -1 or tag 1 routes, repeated
            // for each tier. A planet is drawn in a tier pass only when its depth falls outside
            // that tier's band.
            for (minTier = 0; minTier < tiers; minTier++) {
                int maxTier;
                if (minTier - 1 < 0) {
                    maxTier = 0;
                } else {
                    maxTier = PlayerSprite.countTiers[minTier - 1];
                }
                if (minTier < tiers) {
                    right = PlayerSprite.countTiers[minTier];
                }

                for (idx = drawCount - 1; idx >= 0; idx--) {
                    if (drawList[idx] != selected &&
                            (!(drawList[idx] instanceof MenuItem2) || drawList[idx].getTag() == 0)) {
                        boolean draw = true;
                        if (drawList[idx] instanceof PlayerSprite) {
                            PlayerSprite p = (PlayerSprite) drawList[idx];
                            int d = p.updateBounds();
                            draw = d < maxTier || d >= right || minTier == tiers && d < maxTier;
                        }
                        if (draw)
                            paintObject(g, drawList[idx]);
                    }
                }
            }

            // The selected planet, or a selected tag-0 route, is drawn over that layer.
            if (selected != null && (selected instanceof PlayerSprite ||
                    selected instanceof MenuItem2 && selected.getTag() == 0)) {
                paintObject(g, selected);
            }

            // Routes tagged 1 go above everything else, and the selected one of them comes last.
            for (idx = drawCount - 1; idx >= 0; idx--) {
                if ((drawList[idx] instanceof MenuItem2) && drawList[idx].getTag() == 1) {
                    paintObject(g, drawList[idx]);
                }
            }

            if (selected != null && (selected instanceof MenuItem2) && selected.getTag() == 1) {
                paintObject(g, selected);
            }

            if (showTitle && titleText != null) {
                // The title is centred horizontally on the panel at its top edge.
                FontLoader.drawText(g, titleText, x + width / 2, y, 1, 4);
            }
        } catch (Exception ignored) {
        }

        // The front effect and the tile strip are drawn even if an object layer threw an exception
        // and the rest of the try block was skipped.
        hud.paintFront(g);
        // Repeats the tile image from x across to width along bottomY.
        for (top = x; top < width; top += tileImage.getWidth()) {
            g.drawImage(tileImage, top, bottomY, 0);
        }
    }

    // colors holds triples of (start color, end color, band height in percent)
    private void fillGradient(Graphics g, int left, int top, int w, int h, int[] colors) {
        // The default is one band of a single colour covering 100 percent of the height.
        if (colors == null) {
            colors = new int[3];
            colors[0] = 3223857;
            colors[1] = 3223857;
            colors[2] = 100;
        }
        // A trailing partial triple is ignored.
        int len = colors.length - colors.length % 3;
        int bandTop = top;
        for (int i = 0; i < len; i += 3) {
            // Each band takes its percentage of h, rounded down. The last band, meaning there is
            // no further triple or the next triple is all zeros, takes whatever height remains so
            // rounding leaves no gap. For example, with h 82 and bands of 33 and 67 percent, the
            // first is 27 rows and the second fills the remaining 55.
            int bandHeight = colors[i + 2] * h / 100;
            // the last band fills the rest of the area
            if (i + 3 >= colors.length || colors[i + 3] == 0 && colors[i + 4] == 0 && colors[i + 5] == 0) {
                bandHeight = top + h - bandTop;
            }
            drawGradientBand(g, left, bandTop, w, bandHeight, colors[i], colors[i + 1]);
            bandTop += bandHeight;
        }
    }

    /**
     * Draws one horizontal line per row, moving each channel from fromColor to toColor. A channel
     * changes by its delta every step rows, with both values set by stepSize and stepValue, and is
     * clamped to 0..255 after each change.
     */
    private static void drawGradientBand(Graphics g, int left, int top, int w, int h, int fromColor, int toColor) {
        if (h == 0) {
            return;
        }
        int red = fromColor >> 16 & 0xff;
        int green = fromColor >> 8 & 0xff;
        int blue = fromColor & 0xff;
        int toRed = toColor >> 16 & 0xff;
        int toGreen = toColor >> 8 & 0xff;
        int toBlue = toColor & 0xff;
        int redStep = stepSize(red, toRed, h);
        int redDelta = stepValue(red, toRed, h);
        int greenStep = stepSize(green, toGreen, h);
        int greenDelta = stepValue(green, toGreen, h);
        int blueStep = stepSize(blue, toBlue, h);
        int blueDelta = stepValue(blue, toBlue, h);

        for (int line = 0; line < h; line++) {
            if (line != 0) {
                if (line % redStep == 0)
                    red += redDelta;
                if (line % greenStep == 0)
                    green += greenDelta;
                if (line % blueStep == 0)
                    blue += blueDelta;
            }
            if (red >= 256)
                red = 255;
            if (blue >= 256)
                blue = 255;
            if (green >= 256)
                green = 255;
            if (red < 0)
                red = 0;
            if (blue < 0)
                blue = 0;
            if (green < 0)
                green = 0;
            g.setColor(red, green, blue);
            g.drawLine(left, top + line, left + w, top + line);
        }
    }

    /**
     * Draws join overlays for the visible live planets, from the end of the list backwards;
     * nothing is drawn while a snapshot is active.
     */
    public final void paintPlanets(Graphics g) {
        if (visibleObjects != null)
            return;

        for (int i = count - 1; i >= 0; i--) {
            if ((objects[i] instanceof PlayerSprite) && isOnScreen(objects[i])) {
                ((PlayerSprite) objects[i]).paintJoin(g, scrollOffset, bottomY);
            }
        }
    }

    private void paintPlanet(Graphics g, PlayerSprite planet) {
        if (isOnScreen(planet)) {
            planet.paintRange(g, scrollOffset, bottomY);
        }
    }

    private boolean paintObject(Graphics g, AnimatedContainer obj) {
        if (isOnScreen(obj)) {
            obj.paint(g, scrollOffset, bottomY);
            return true;
        }
        return false;
    }

    /**
     * Snapshots the on-screen objects and the selected label so paint can keep showing them,
     * collects the current image names into removedNames, and then empties the list, selection,
     * home planet and routes.
     */
    public final void clearAll() {
        Vector temp = new Vector();
        int i;

        for (i = 0; i < count; i++) {
            if (isOnScreen(objects[i])) {
                temp.addElement(objects[i]);
            }
        }

        // If nothing is on screen, visibleObjects keeps whatever value it had before.
        if (!temp.isEmpty()) {
            visibleObjects = new AnimatedContainer[temp.size()];
            temp.copyInto(visibleObjects);
            if (selected != null)
                selectedCaption = selected.getLabel();
        }

        collectNames(removedNames);
        for (i = 0; i < count; i++) {
            objects[i] = null;
        }

        count = 0;
        selected = null;
        selectedIndex = 0;
        homePlanet = null;
        routes.removeAllElements();
    }

    /**
     * Ends the snapshot and drops the decorations, the gradient and the effect state. The names
     * still used by the remaining objects are then passed with removedNames so the image cache can
     * free the rest.
     */
    public final void resetAll() {
        visibleObjects = null;
        selectedCaption = null;
        // Decorations are cleared before collecting names, so their frame names do not count as
        // still in use.
        items = null;
        itemCount = 0;
        gradientColors = null;
        hasCustomGradient = false;
        hud.release();
        hud.clearSnowDepth();
        Vector newNames = new Vector();
        collectNames(newNames);
        ImageCache.removeUnused(removedNames, newNames);
        Midlet.sout("planet. remove all non-standard images");
    }

    /**
     * Exchange sort by ascending sort key, recording the selected object's new slot whenever it is
     * swapped, then recentring the view. The cost is quadratic in count.
     */
    private AnimatedContainer sortObjects() {
        if (count == 0) {
            return null;
        }

        int i;
        int j;
        for (i = 0; i < count; i++) {
            for (j = i + 1; j < count; j++) {
                if (objects[j].getSortKey() < objects[i].getSortKey()) {
                    AnimatedContainer temp = objects[i];
                    objects[i] = objects[j];
                    objects[j] = temp;

                    if (objects[i] == selected)
                        selectedIndex = i;
                    if (objects[j] == selected)
                        selectedIndex = j;
                }
            }
        }

        centerScroll();
        return selected;
    }

    /**
     * Steps from start in the given direction, recursing past objects that selectIndex refuses. It
     * returns false only when start is already at that end of the list; once a step was possible
     * it returns true even if every later object was refused.
     */
    private boolean moveSelection(int start, int direction) {
        if (direction < 0 && start <= 0 ||
                direction > 0 && start >= count - 1) {
            return false;
        }

        if (!selectIndex(start + direction)) {
            moveSelection(start + direction, direction);
        }

        return true;
    }

    /**
     * At the first or last object the selection stays unchanged.
     */
    public final AnimatedContainer prevObject() {
        moveSelection(selectedIndex, -1);
        return selected;
    }

    public final AnimatedContainer nextObject() {
        moveSelection(selectedIndex, 1);
        return selected;
    }

    /**
     * Turns auto-scroll back on; sortObjects ends by centring on the selection.
     */
    public final void refreshScroll() {
        autoScroll = true;
        sortObjects();
    }

    /**
     * Advances every object once. An object returning state 1 is moved into selectedList and
     * removed, and i steps back because the next entry has shifted into its slot. State 2 asks for
     * a re-sort. The returned value is the selection after any removals and sorting.
     */
    public final AnimatedContainer update(boolean poll) {
        if (!selectedList.isEmpty()) {
            selectedList.removeAllElements();
        }

        boolean sort = false;
        boolean busy = false;
        int i = 0;
        while (i < count) {
            if (poll && isOnScreen(objects[i])) {
                objects[i].applyLayout();
            }

            int state = objects[i].update();
            if (state == 1) {
                selectedList.addElement(objects[i]);
                removeObject(objects[i].getIndex(), 1);
                sort = true;
                i--;
            } else {
                if (state == 2)
                    sort = true;
                // Busy is true if any object is busy or the focus planet is still active;
                // decorations are refreshed only on a poll with nothing busy.
                busy |= objects[i].isBusy();

                if (objects[i] instanceof PlayerSprite) {
                    PlayerSprite planet = (PlayerSprite) objects[i];
                    if (planet.getIndex() == focusId) {
                        busy |= planet.isActive();
                    }
                }
            }

            i++;
        }

        if (poll && !needsRefresh && !busy) {
            for (i = 0; i < itemCount; i++) {
                items[i].refresh();
            }
            needsRefresh = true;
        }

        if (sort == true) {
            sortObjects();
        }

        centerScroll();
        if (poll) {
            hud.update();
        }

        return selected;
    }

    public static Vector getStaticList() {
        return selectedList;
    }

    /**
     * Puts the selected object's sort key at the panel centre. For example, with width 240 and key
     * 300 the offset becomes -180; the return value is always 0.
     */
    private int centerScroll() {
        if (selected != null && autoScroll) {
            int center = selected.getSortKey();
            scrollOffset = width / 2 - center;
        }
        return 0;
    }

    /**
     * Same centring formula as centerScroll, but it applies whatever autoScroll is set to.
     */
    public final int scrollTo(int position) {
        scrollOffset = width / 2 - position;
        return 0;
    }

    public final void setAutoScroll(boolean auto) {
        autoScroll = auto;
    }

    /**
     * Returns the first object matching index and type, skipping focused objects.
     */
    private static AnimatedContainer findObject(int id, int type) {
        for (int i = 0; i < count; i++) {
            if (objects[i].isFocused())
                continue;
            if (objects[i].getIndex() == id &&
                    objects[i].getPageSize() == type) {
                return objects[i];
            }
        }
        return null;
    }

    public final PlayerSprite getPlanet(int id) {
        return (PlayerSprite) findObject(id, 1);
    }

    /**
     * Matches the first non-focused type-1 object whose label equals name exactly.
     */
    public final PlayerSprite findPlanetByName(String name) {
        int type = 1;
        AnimatedContainer target = null;

        for (int i = 0; i < count; i++) {
            if (objects[i].isFocused()) {
                continue;
            }
            if (objects[i].getPageSize() != type ||
                    !objects[i].getLabel().equals(name)) {
                continue;
            }
            target = objects[i];
            break;
        }
        return (PlayerSprite) target;
    }

    public final PlayerSprite getSelectedPlanet() {
        return (selected instanceof PlayerSprite) ? (PlayerSprite) selected : null;
    }

    /**
     * Tokens come in pairs of planet id and sway level; unknown ids skip their pair. A parse
     * failure stops processing, keeping the pairs already applied.
     */
    public final void setPlanetGrowth(String data) {
        String[] args = Util.splitArgs(data);
        int i = 0;
        try {
            while (i < args.length) {
                int id = Integer.parseInt(args[i]);
                PlayerSprite planet = getPlanet(id);
                if (planet == null) {
                    i += 2;
                    continue;
                }
                int level = Integer.parseInt(args[i + 1]);
                planet.startSway(level);
                i += 2;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Tokens are the planet id, then a layout count and layout data in the same format as
     * parsePlanet. The old image names go into removedNames before the slots are reset, so
     * resetAll can release them.
     */
    public final void setPlanetCargo(String data) {
        String[] args = Util.splitArgs(data);
        int i = 0;

        try {
            SpriteGroup group = new SpriteGroup();
            int id = Integer.parseInt(args[i++]);
            PlayerSprite planet = getPlanet(id);
            if (planet == null) {
                return;
            }
            planet.collectLabels(removedNames);
            planet.resetSlots();
            int count = Integer.parseInt(args[i++]);
            if (count >= 0) {
                planet.createLayout(count, Integer.parseInt(args[i++]));
                return;
            }
            if (GameScreen.adminMode) {
                int spriteCount = Math.abs(count);
                for (int j = 0; j < spriteCount; j++) {
                    String name = args[i++];
                    int sx = Integer.parseInt(args[i++]);
                    int sy = Integer.parseInt(args[i++]);
                    int anchor = Integer.parseInt(args[i++]);
                    Integer.parseInt(args[i++]); // value not used
                    NamedImage img = new NamedImage(name);
                    Sprite s = new Sprite(img);
                    s.setPosition(sx, sy);
                    s.setAnchor(anchor);
                    group.add(s);
                }
                planet.setSpriteGroup(group);
                planet.setCustomFlag(false);
                planet.setVisibleFlag(true);
                return;
            }
            planet.createLayout(PlayerSprite.baseImageIdB, PlayerSprite.baseImageIdA);
        } catch (Exception ignored) {
        }
    }

    public final AnimatedContainer getSelected() {
        return selected;
    }

    /**
     * Unlike selectIndex this does not check isEnabled. If no non-focused planet matches, the miss
     * is logged and the selection is left as it was.
     */
    public final PlayerSprite selectPlanetById(int id) {
        int type = 1;
        AnimatedContainer planet = null;

        for (int i = 0; i < count; i++) {
            if (objects[i].isFocused()) {
                continue;
            }
            if (objects[i].getIndex() == id && objects[i].getPageSize() == type) {
                planet = objects[i];
                selectedIndex = i;
                break;
            }
        }

        if (planet != null) {
            selected = planet;
            centerScroll();
            if (id == focusId)
                homePlanet = (PlayerSprite) planet;
        } else {
            Midlet.sout(new StringBuffer()
                    .append("object not found by id ")
                    .append(id)
                    .toString());
        }
        return (PlayerSprite) planet;
    }

    /**
     * Adds label images from every object, then decoration frame names not already present in
     * names.
     */
    private void collectNames(Vector names) {
        for (int i = 0; i < count; i++) {
            objects[i].collectLabels(names);
        }
        if (items != null) {
            for (int i = 0; i < itemCount; i++) {
                String name = items[i].getFrameName();
                if (name != null && names.indexOf(name) < 0) {
                    names.addElement(name);
                }
            }
        }
    }

    /**
     * Returns every planet whose hitTest2 accepts the point, whatever the selection is.
     */
    public static Vector planetsAt(int px, int py) {
        Vector result = new Vector();
        for (int i = 0; i < count; i++) {
            if ((objects[i] instanceof PlayerSprite) &&
                    ((PlayerSprite) objects[i]).hitTest2(px, py, scrollOffset, bottomY)) {
                result.addElement(objects[i]);
            }
        }
        return result;
    }

    /**
     * Collects every object hit at the point; slot numbers are kept as strings because a Vector
     * holds objects.
     */
    public final AnimatedContainer pickObject(int px, int py) {
        AnimatedContainer[] lowPri;
        AnimatedContainer[] midPri;
        AnimatedContainer[] highPri;
        int[] lowIdx;
        int[] midIdx;
        int[] highIdx;
        Vector hits = new Vector();
        Vector indices = new Vector();

        for (int i = 0; i < count; i++) {
            if (objects[i].hitTest(px, py, scrollOffset, bottomY)) {
                hits.addElement(objects[i]);
                indices.addElement(String.valueOf(i));
            }
        }

        int hitCount = indices.size();
        // With one hit it asks selectIndex to select it; if that is refused, the previous
        // selection is returned.
        if (hitCount == 1) {
            int idx = Integer.parseInt((String) indices.firstElement());
            selectIndex(idx);
            Midlet.sout("select, size == 1");
            return selected;
        }

        // With several hits, tag 1 wins over tag 0, which wins over tag -1. Within the winning tag
        // the hit with the lowest slot, meaning the smallest sort key, is chosen, because each
        // priority array keeps hits at their hit position with null gaps.
        if (hitCount > 1) {
            lowPri = new AnimatedContainer[hitCount];
            midPri = new AnimatedContainer[hitCount];
            highPri = new AnimatedContainer[hitCount];
            lowIdx = new int[hitCount];
            midIdx = new int[hitCount];
            highIdx = new int[hitCount];
            int lowCount = 0;
            int midCount = 0;
            int highCount = 0;

            for (int i = 0; i < hitCount; i++) {
                AnimatedContainer obj = (AnimatedContainer) hits.elementAt(i);
                int idx = Integer.parseInt((String) indices.elementAt(i));
                int tag = obj.getTag();
                if (tag == -1) {
                    lowPri[i] = obj;
                    lowIdx[i] = idx;
                    lowCount++;
                } else if (tag == 0) {
                    midPri[i] = obj;
                    midIdx[i] = idx;
                    midCount++;
                } else if (tag == 1) {
                    highPri[i] = obj;
                    highIdx[i] = idx;
                    highCount++;
                }
            }

            int finalIdx = -1;
            AnimatedContainer[] list = null;
            int[] idxList = null;

            if (highCount > 0) {
                list = highPri;
                idxList = highIdx;
            } else if (midCount > 0) {
                list = midPri;
                idxList = midIdx;
            } else if (lowCount > 0) {
                list = lowPri;
                idxList = lowIdx;
            }

            for (int i = 0; i < hitCount; i++) {
                AnimatedContainer obj = list[i];
                if (obj != null) {
                    finalIdx = idxList[i];
                    break;
                }
            }

            Midlet.sout(new StringBuffer().append("select, size == ").append(hitCount).toString());
            if (finalIdx >= 0) {
                selectIndex(finalIdx);
                Midlet.sout(new StringBuffer().append("index = ").append(finalIdx).toString());
                return selected;
            }
            return null;
        }
        return null;
    }

    /**
     * Refuses focused or disabled objects and leaves the selection unchanged; on success it
     * recentres the view.
     */
    private boolean selectIndex(int idx) {
        if (objects[idx].isFocused() || !objects[idx].isEnabled()) {
            return false;
        }
        selectedIndex = idx;
        selected = objects[idx];
        centerScroll();
        return true;
    }

    public final void setPlanetHealth(String data, int mode) {
        String[] args = Util.splitArgs(data);
        int id = Integer.parseInt(args[0]);
        PlayerSprite planet = getPlanet(id);
        if (planet != null) {
            planet.setMode(mode);
        }
    }

    public final PlayerSprite renamePlanet(String data) {
        String[] args = Util.splitArgs(data);
        int id = Integer.parseInt(args[0]);
        PlayerSprite planet = getPlanet(id);
        if (planet != null) {
            planet.setLabel(args[1]);
        }
        return planet;
    }

    public final void clearPlanetCache() {
        hud.release();
    }

    /**
     * The effect is released first. Mode 1 and mode 3 set effect modes 1 and 2, mode 2 clears the
     * snow depth, and any other value only releases.
     */
    public final void setViewMode(String data) {
        String[] args = Util.splitTokens(data);
        int mode = Util.parseIntValue(args[0]);
        hud.release();

        if (mode == 1) {
            hud.setMode(1);
        } else if (mode == 2) {
            hud.clearSnowDepth();
        } else if (mode == 3) {
            hud.setMode(2);
        }
    }

    public final void resetView() {
        hud.restart();
    }

    /**
     * True when the two character codes differ by no more than tolerance plus
     * PlayerSprite.getRightShift(tolerance).
     */
    public static boolean nearChars(char a, char b, int tolerance) {
        if (Math.abs(a - b) > tolerance + PlayerSprite.getRightShift(tolerance)) {
            return false;
        }
        return true;
    }

    /**
     * Colours are read from the tokens rounded down to a multiple of three. When one or two tokens
     * are left over, the last token picks the tiled background image, and a negative value falls
     * back to entry 1. For example, 7 tokens give two triples and an image index.
     */
    public final void setGradient(String data) {
        hasCustomGradient = false;
        String[] args = Util.splitArgs(data);
        int len = args.length;
        len -= len % 3;
        gradientColors = new int[len];

        for (int i = 0; i < len; i++) {
            gradientColors[i] = Util.parseFixed(args[i]);
        }

        if (args.length % 3 != 0) {
            hasCustomGradient = true;
            int idx = Util.parseIntValue(args[args.length - 1]);
            if (idx < 0) {
                background = ImageCache.getEntry(1, true, true);
                return;
            }
            background = ImageCache.getEntry(idx, true, true);
        } else if (args.length > 3 && (args[args.length - 1].equals("0") ||
                args[args.length - 2].equals("0") ||
                args[args.length - 3].equals("0"))) {
            hasCustomGradient = true;
            background = ImageCache.getEntry(1, true, true);
        }
    }

    /**
     * Number of rows between channel changes. Equal values return len so no change occurs. A gap
     * wider than len changes every row; otherwise it is len divided by the gap. For example, 0 to
     * 10 over 50 rows gives 5.
     */
    private static int stepSize(int a, int b, int len) {
        if (b == a) {
            return len;
        }
        if (len < Math.abs(b - a)) {
            return 1;
        }
        return len / Math.abs(b - a);
    }

    /**
     * Amount added per change: plus or minus 1 when the gap is smaller than len, otherwise the gap
     * divided by len. For example, 0 to 100 over 50 rows gives 2 per row; 0 to 101 also gives 2,
     * stopping at 98.
     */
    private static int stepValue(int a, int b, int len) {
        if (b == a) {
            return 0;
        }
        if (Math.abs(b - a) < len) {
            if (b > a)
                return 1;
            return -1;
        }
        return (b - a) / len;
    }

    /**
     * Groups of four tokens give frame name, x percent, y percent and anchor, with at most 20
     * groups used. A group that fails to parse is skipped, and needsRefresh is reset so the next
     * idle poll refreshes them.
     */
    public final void setBlockSizes(String data) {
        if (items == null) {
            items = new Sprite[20];
        }

        String[] args = Util.splitArgs(data);
        int count = args.length / 4;
        if (count > 20)
            count = 20;

        for (int i = 0; i < count; i++) {
            try {
                // py holds the horizontal coordinate and px the vertical one. The y percent is
                // clamped to 7..98 and mapped onto the panel height. For example, with width 240
                // and height 82, "f 50 52 0" gives x 120 and y 82 * 45 / 91 = 40.
                int px = Integer.parseInt(args[(i << 2) + 1]);
                int py = width * px / 100;
                px = Integer.parseInt(args[(i << 2) + 2]);
                if (px < 7)
                    px = 7;
                if (px > 98)
                    px = 98;
                px -= 7;
                px = height * px / 91;

                items[i] = new Sprite(args[i << 2], false);
                items[i].setPosition(py, px);
                items[i].setAnchor(Integer.parseInt(args[(i << 2) + 3]));
            } catch (Exception ignored) {
            }
        }

        itemCount = count;
        needsRefresh = false;
    }

    public final boolean isSelectedHome() {
        return selected == homePlanet;
    }

    public final PlayerSprite getHomePlanet() {
        return homePlanet;
    }

    /**
     * Tokens are id, from, x, y, direction and length n, then n values for the first array, then n
     * triples. The first item of each triple goes into the second array and the other two into
     * that row's pair, so n = 2 takes 6 + 2 + 6 = 14 tokens.
     */
    public final MenuItem2 addShipFromText(String data, String msg) {
        String[] args = Util.splitArgs(data);
        int j = 0;
        int id = Integer.parseInt(args[j++]);
        int from = Integer.parseInt(args[j++]);
        // Floats are truncated toward zero, and y is negated, as in every ship command here.
        int sx = (int) Float.parseFloat(args[j++]);
        int sy = -((int) Float.parseFloat(args[j++]));
        int dir = Integer.parseInt(args[j++]);
        int length = Integer.parseInt(args[j++]);

        int[] a = new int[length];
        int[] b = new int[length];
        int[][] t = new int[length][2];

        int i;
        for (i = 0; i < length; i++) {
            a[i] = Integer.parseInt(args[j++]);
        }
        for (i = 0; i < length; i++) {
            b[i] = Integer.parseInt(args[j++]);
            t[i][0] = Integer.parseInt(args[j++]);
            t[i][1] = Integer.parseInt(args[j++]);
        }

        MenuItem2 route = new MenuItem2(id, msg, from, dir, sx, sy, a, b, t);
        addPath(route);
        return route;
    }

    public final void moveShip(String data) {
        String[] args = Util.splitArgs(data);
        int j = 0;
        int id = Integer.parseInt(args[j++]);
        MenuItem2 ship = getShip(id);
        if (ship == null) {
            return;
        }

        int px = (int) Float.parseFloat(args[j++]);
        int py = -((int) Float.parseFloat(args[j]));
        ship.setPosition(px, py);
    }

    /**
     * Tokens are id, x, y, speed and direction, with y negated and speed truncated.
     */
    public final void setShipDim(String data) {
        String[] args = Util.splitArgs(data);
        int j = 0;
        int id = Integer.parseInt(args[j++]);
        MenuItem2 ship = getShip(id);
        if (ship == null) {
            return;
        }

        int px = (int) Float.parseFloat(args[j++]);
        int py = -((int) Float.parseFloat(args[j++]));
        int speed = (int) Float.parseFloat(args[j++]);
        int dir = Integer.parseInt(args[j]);
        ship.setMovement(px, py, speed, dir);
    }

    /**
     * Tokens are id, a value count and then that many ints.
     */
    public final void setShipPoints(String data) {
        String[] args = Util.splitArgs(data);
        int j = 0;
        int id = Integer.parseInt(args[j++]);
        MenuItem2 ship = getShip(id);
        if (ship == null) {
            return;
        }

        int count = Integer.parseInt(args[j++]);
        int[] vals = new int[count];
        for (int i = 0; i < count; i++) {
            vals[i] = Integer.parseInt(args[j++]);
        }
        ship.setPoints(vals);
    }

    public static void clearRoute(String data) {
        MenuItem2.handleCommand(data);
    }

    public final void setShipLevel(String data) {
        String[] args = Util.splitArgs(data);
        int id = Integer.parseInt(args[0]);
        MenuItem2 ship = getShip(id);
        if (ship != null) {
            ship.setLevel(Integer.parseInt(args[1]));
        }
    }

    /**
     * Coordinates stay floats; only the two y values are negated.
     */
    public final void setShipRect(String data) {
        String[] args = Util.splitArgs(data);
        int id = Integer.parseInt(args[0]);
        MenuItem2 ship = getShip(id);
        if (ship == null) {
            return;
        }

        float sx = Float.parseFloat(args[1]);
        float sy = Float.parseFloat(args[2]);
        float ex = Float.parseFloat(args[3]);
        float ey = Float.parseFloat(args[4]);
        int speed = Integer.parseInt(args[5]);
        ship.setRect(sx, -sy, ex, -ey, speed);
    }

    /**
     * Type 2 marks ship and route objects in findObject, so focused ones are not returned.
     */
    private MenuItem2 getShip(int id) {
        AnimatedContainer obj = findObject(id, 2);
        if (obj == null) {
            return null;
        }
        return (MenuItem2) obj;
    }

    /**
     * Looks the object up by index but clears shared data by getId. It removes the route from
     * routes and then from the list, returning the selection that removeObject leaves.
     */
    public final AnimatedContainer removeShip(int id) {
        MenuItem2 ship = getShip(id);
        if (ship == null) {
            return null;
        }
        int shipId = ship.getId();
        cleanupShip(shipId);
        routes.removeElement(ship);
        return removeObject(id, 2);
    }

    /**
     * Removes every route whose getId equals the first token and shifts the rest left. idx follows
     * the selected slot as earlier entries disappear.
     */
    public final void removeShips(String data) {
        String[] args = Util.splitArgs(data);
        int j = 0;
        int shipId = Integer.parseInt(args[j]);
        int idx = selectedIndex;

        for (int i = 0; i < count; i++) {
            if ((objects[i] instanceof MenuItem2) &&
                    ((MenuItem2) objects[i]).getId() == shipId) {
                for (int k = i; k < count; k++) {
                    objects[k] = k + 1 < objects.length ? objects[k + 1] : null;
                }
                if (i < idx)
                    idx--;
                count--;
                i--;
            }
        }

        // If the selection was one of the removed routes, it moves forward from idx, or backward
        // if that fails. Otherwise the saved slot is written back.
        if (selected instanceof MenuItem2 && ((MenuItem2) selected).getId() == shipId) {
            if (count == 0) {
                selected = null;
                selectedIndex = 0;
            } else {
                boolean hit = moveSelection(idx - 1, 1);
                if (!hit) {
                    moveSelection(idx, -1);
                }
            }
        } else {
            selectedIndex = idx;
        }
        // Runs after the removal, so the shared data for the id is dropped once no route with that
        // id remains.
        cleanupShip(shipId);
    }

    public final MenuItem2 getSelectedShip() {
        if (selected != null && (selected instanceof MenuItem2)) {
            return (MenuItem2) selected;
        }
        return null;
    }

    /**
     * Passes the text after the second space to MenuItem2.updateNote; "3 1 on route" gives "on
     * route".
     */
    public static void showShipInfo(String data, String msg) {
        String[] args = Util.splitArgs(data);
        int id = Util.parseIntValue(args[0]);
        int pos = data.indexOf(' ');
        pos = data.indexOf(' ', pos + 1);
        String text = data.substring(pos + 1);
        MenuItem2.updateNote(id, text, msg);
    }

    /**
     * Matches on getId, not getIndex, and unlike findObject it does not skip focused objects.
     */
    public static MenuItem2 findShip(int id) {
        for (int i = 0; i < count; i++) {
            if ((objects[i] instanceof MenuItem2) &&
                    ((MenuItem2) objects[i]).getId() == id) {
                return (MenuItem2) objects[i];
            }
        }
        return null;
    }

    public static String getShipName(int id) {
        MenuItem2 ship = findShip(id);
        if (ship != null) {
            return ship.getLabel();
        }
        return "<unknown>";
    }

    /**
     * Returns the distinct route ids as strings, in list order.
     */
    public static Vector listShipIds() {
        Vector ids = new Vector();
        for (int i = 0; i < count; i++) {
            if (objects[i] instanceof MenuItem2) {
                String val = "" + ((MenuItem2) objects[i]).getId();
                if (!ids.contains(val)) {
                    ids.addElement(val);
                }
            }
        }
        return ids;
    }

    /**
     * Shared MenuItem2 and PlayerSprite data for the id is removed only when no route with that id
     * is left in the list.
     */
    private static void cleanupShip(int shipId) {
        boolean active = false;
        for (int i = 0; i < count; i++) {
            if ((objects[i] instanceof MenuItem2) &&
                    ((MenuItem2) objects[i]).getId() == shipId) {
                active = true;
                break;
            }
        }

        if (!active) {
            MenuItem2.removeById(shipId);
            PlayerSprite.removeMessagesFor(shipId);
        }
    }

    /**
     * Recreates the two static vectors that the static initializer builds.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("ai");
        selectedList = new Vector();
        removedNames = new Vector();
    }

    /**
     * Resets all static state; objects is null afterwards, so a new PlanetMap must be built before
     * objects are added again.
     */
    public static void staticSuperCleaningRoutine() {
        count = 0;
        drawCount = 0;
        objects = null;
        scrollOffset = 0;
        bottomY = 0;
        background = null;
        tileImage = null;
        tileSize = 0;
        selectedList = null;
        removedNames = null;
    }
}
