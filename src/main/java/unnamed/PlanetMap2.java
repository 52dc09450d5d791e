/*
 * Keeps a horizontally scrolling strip of map objects and draws it. Planets are TableSeat objects
 * with object type 1 and links are MapLink objects with object type 2; both live in one static
 * array shared by every instance, kept sorted by x, with a selection index into it.
 * Space-separated text commands create, change, move and remove these objects. Each frame, update
 * advances every item, drops those that report state 1, re-sorts and recenters the scroll. paint
 * then draws a gradient background, an optional tiled pattern, buttons, the controls layers, items
 * in layered passes, and finally the ground strip; hideAll freezes the visible items and empties
 * the list until reset clears the decoration.
 */
package unnamed;

import java.util.Vector;

import galaxy.GalaxyCanvas;
import galaxy.GameMidlet;
import galaxy.Theme;
import galaxy.Utils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class PlanetMap2
{

    static {
        // Registers the class and creates the two shared vectors; staticClinitSuperClone repeats
        // these steps so they can be rebuilt after staticSuperCleaningRoutine sets them to null.
        CalraRel.classLoaded("bn");
        removedItems = new Vector();
        savedItems = new Vector();
    }

    public PlanetMap2(GalaxyCanvas canvas){
        // The item array is static, so building a map replaces the one array that every instance
        // reads, starting at 20 slots.
        items = new TweenGroup[20];
        // Default pattern holder index 1, the same fallback setGradient uses.
        gridPattern = ImageCache2.getImageHolder(1, true, true);
        controls = new WeatherEffect();
        // Sets groundImage and margin, which setBounds and paint read, so it runs before either.
        loadGraphics();
    }

    /**
     * The strip is always 82 pixels tall, starts at x 0 and ends margin pixels above y. For
     * example, y 300 and margin 3 give top 300 - 82 - 3 = 215 and scrollY 297, the bottom edge
     * where the ground is drawn and the vertical origin passed to items.
     */
    public void setBounds(int x, int y, int w, int h){
        left = 0;
        height = 82;
        top = y - height - margin;
        width = w;
        scrollY = top + height;
        controls.setBounds(left, top, width, height);
    }

    public void setName(String s){
        // Keeps only the text after the last space, character 32: "Alpha Beta Gamma" becomes
        // "Gamma". A space at index 0 or no space keeps the whole string.
        int p = s.lastIndexOf(32);
        if(p > 0)
            s = s.substring(p + 1);
        name = TextWrapper.normalizeText(s);
    }

    public String getName(){
        return name;
    }

    public int getY(){
        return top;
    }

    public int getBottom(){
        return top + height;
    }

    public int getWidth(){
        return width;
    }

    public boolean contains(int x, int y){
        return Rect.contains(left, top, width, height, x, y);
    }

    /**
     * Any planet already holding this id (getX2) is removed first, so a repeated id replaces the
     * old entry instead of duplicating it.
     */
    private TableSeat insertPlanet(TableSeat b, boolean sort){
        int id = b.getX2();
        removeItem(id, 1);
        // For the own planet, the new record inherits display mode, status and name from the
        // previous own-planet object, then becomes ownPlanet and is hidden.
        if(id == ownPlanetId)
        {
            if(ownPlanet != null)
            {
                b.setDisplayMode(ownPlanet.getDisplayMode());
                b.setStatus(ownPlanet.getStatus());
                b.setName(ownPlanet.getName());
            }
            ownPlanet = b;
            ownPlanet.setVisible(false);
        }
        addItem(b);
        // parsePlanets passes false, leaving items in insertion order until a later sortItems
        // call.
        if(sort)
            sortItems();
        return b;
    }
    
    public MapLink addLink(MapLink link){
        int id = link.getX2();
        // Same replacement rule as insertPlanet: an older link with this id is removed from the
        // items first.
        removeLink(id);
        addItem(link);
        // The links vector holds each link object at most once.
        if(!links.contains(link))
            links.addElement(link);
        sortItems();
        return link;
    }

    /**
     * Appends at itemCount and grows the array by 10 slots when full, so a full 20-slot array
     * becomes 30.
     */
    private static void addItem(TweenGroup item){
        int oc = items.length;
        if(itemCount >= oc)
        {
            TweenGroup a1[] = items;
            int grow = 10;
            TweenGroup a2[] = new TweenGroup[oc + grow];
            System.arraycopy(a1, 0, a2, 0, a1.length);
            items = a2;
        }
        items[itemCount] = item;
        itemCount++;
    }
    
    /**
     * Removes only the first item that matches both id and object type, shifting the later entries
     * down one slot. When nothing matches, the selection is returned unchanged.
     */
    private TweenGroup removeItem(int id, int objectType){
        if(itemCount == 0)
            return null;
        int foundIndex = -1;
        for(int posInList = 0; posInList < itemCount; posInList++)
        {
            if(items[posInList].getX2() != id || items[posInList].getObjectType() != objectType)
                continue;
            foundIndex = posInList;
            for(int j = posInList; j < itemCount - 1; j++)
                items[j] = items[j + 1];

            items[itemCount - 1] = null;
            itemCount--;
            break;
        }

        if(foundIndex < 0)
            return selected;
        // An emptied list clears the selection entirely.
        if(itemCount == 0)
        {
            selectedIndex = 0;
            selected = null;
            return null;
        }
        // Moves the selection so it stays on the same item after the shift. For example, with
        // selection 5 and removal at index 2, the selection becomes 4, where that item now sits.
        // Removing the selected item itself steps to the one before it, and an index past the new
        // end clamps to the last slot.
        int newIndex = selectedIndex;
        if(selectedIndex >= itemCount)
            newIndex = itemCount - 1;
        else
        if(foundIndex >= 0 && foundIndex <= selectedIndex)
            newIndex--;
        if(newIndex < 0)
            newIndex = 0;
        // selectIndex can refuse an item that is ready or disabled; selectedIndex and selected
        // then keep their earlier values.
        selectIndex(newIndex);
        return selected;
    }
    

    
    public void setOwnPlanetId(int id){
        ownPlanetId = id;
    }

    /**
     * Record layout: label, text, x, an optional table id, then an icon index. A non-negative
     * index is followed by a seed; a negative one by |index| sprite records of five fields. Next
     * comes the position, then optionally three hex colors. Any parse error is swallowed and the
     * partly filled seat is returned.
     */
    private static TableSeat parsePlanet(String ps[], int i, boolean readTableId, boolean readColors) {
        TableSeat b = null;
        AnimatedGroup sprites = new AnimatedGroup();
        int star = 0;
        b = new TableSeat();
        try
        {
            // The index i is local here, so the caller must compute how many tokens the record
            // used on its own.
            b.setLabel(ps[i++]);
            b.setText(ps[i++]);
            b.setX(Integer.parseInt(ps[i++]));
            int algoId = 0;
            if(readTableId) {
              algoId = Integer.parseInt(ps[i++]);
              b.setTableId(algoId);
            }
            
            // Example: an icon index of -2 reads two sprites, consuming ten fields.
            int icIndex = Integer.parseInt(ps[i++]);
            if(icIndex >= 0)
            {
                int siv = Integer.parseInt(ps[i++]);
                b.buildSeat(icIndex, siv);
            } else
            {
                // a negative icon index gives the number of sprites that follow, five fields each
                int sc = Math.abs(icIndex);
                if(GalaxyCanvas.serverSprites) {
                  // star marks a sprite-built seat, so it is animated and resized once its
                  // position is known.
                  star = 1;
                  for(int k = 0; k < sc; k++)
                  {
                      String c = ps[i++];
                      int sx = Integer.parseInt(ps[i++]);
                      int sy = Integer.parseInt(ps[i++]);
                      int sa = Integer.parseInt(ps[i++]);
                      // The fifth sprite field must parse as a number, otherwise the record is
                      // aborted; its value is not kept.
                      Integer.parseInt(ps[i++]);
                      Icon image = new Icon(c);
                      SpriteView xsprite = new SpriteView(image);
                      xsprite.setPosition(sx, sy);
                      xsprite.setAlignment(sa);
                      sprites.addItem(xsprite);
                  }

                  b.addPanel(sprites);

                }
                else
                {
                  // Without server sprites a fixed fallback seat is built and the sprite fields
                  // are skipped unread, keeping the index in step.
                  b.buildSeat(TableSeat.lastSlotIndex, TableSeat.firstSlotIndex);
                  i += sc * 5;
                }
            }
            // Only the horizontal position comes from the record; y is always 0.
            b.setPosition(Integer.parseInt(ps[i++]), 0);
            if(star == 1){
              b.setAnimated(true);
              b.refreshSize();
            }
            if(readColors)
            {
                // The three color fields are hex and are passed with -1 as the fourth highlight
                // argument.
                int r = Utils.parseHex(ps[i++]);
                int g = Utils.parseHex(ps[i++]);
                int bl = Utils.parseHex(ps[i]);
                b.setHighlight(r, g, bl, -1);
            }
        }
        catch(Exception e) {}
        return b;
    }

    /**
     * Reads back-to-back planet records without table ids or colors and inserts each one unsorted.
     * The returned vector follows token order.
     */
    public Vector parsePlanets(String s){
        s = s.trim();
        String ps[] = Utils.tokenize(s);
        int length = ps.length;
        int i = 0;
        Vector list = new Vector();
        while(i < length)
        {
            TableSeat b = parsePlanet(ps, i, false, false);
            // Offset 3 is the icon index because these records carry no table id. This parse is
            // not inside parsePlanet's try, so a non-numeric icon token throws out of this method.
            int regular_icon = Integer.parseInt(ps[i + 3]);
            if(regular_icon < 0)
            {
                int sc = Math.abs(regular_icon);
                // Each planet record spans 6 tokens, or 5 plus 5 per sprite when the icon index at
                // offset 3 is negative; for example, -2 advances 5 + 2*5 = 15 tokens.
                i += 5 + sc * 5;
            } else
            {
                i += 6;
            }
            list.addElement(insertPlanet(b, false));
        }

        return list;
    }

    /**
     * An item counts as visible when its horizontal span, shifted by scrollX, overlaps 0 to width.
     * For example, with width 240 and scrollX -100, an item spanning 300 to 360 maps to 200 to 260
     * and is visible.
     */
    private boolean isVisible(TweenGroup item){
        if(item.getRight2() + scrollX > 0 && item.getLeft() + scrollX < width)
            return true;
        else
            return false;
    }

    /**
     * Tokens: planet id, then a flag value passed to show. An unknown id is ignored.
     */
    public void setPlanetFlag(String s){
        String ps[] = Utils.tokenize(s);
        int id = Integer.parseInt(ps[0]);
        TableSeat b = getPlanet(id);
        if(b == null)
            return;
        boolean show = true;
        // The own planet passes show false when it is scrolled off screen; other planets always
        // pass true.
        if(b == ownPlanet && !isVisible(b))
            show = false;
        b.show(Integer.parseInt(ps[1]), show);
    }
    
    public TableSeat createPlanet(String s){
        s = s.trim();
        String ps[] = Utils.tokenize(s);
        // Full record form with a table id and colors, sorted in at once.
        TableSeat b = insertPlanet(parsePlanet(ps, 0, true, true), true);
        int id = b.getX2();
        // Reselects the own planet after the sort, because sorting may have moved its index.
        if(id == ownPlanetId)
            selectPlanet(ownPlanetId);
        // Only an on-screen planet runs join.
        if(isVisible(b))
            b.join();
        return b;
    }

    /**
     * Tokens come in id and amount pairs, and unknown ids are skipped. With an odd token count, a
     * trailing id that matches a planet throws when its missing amount is read.
     */
    public void setPlanetLevels(String s){
        String ps[] = Utils.tokenize(s);
        int len = ps.length;
        for(int i = 0; i < len; i += 2)
        {
            TableSeat b = getPlanet(Integer.parseInt(ps[i]));
            if(b == null)
                continue;
            b.setAmount(Integer.parseInt(ps[i + 1]));
        }

    }
    
    /**
     * Tokens: planet id, table id, then three hex color channels. Afterwards the planet moves to
     * layer 1, which removes it outright when it is off screen.
     */
    public TableSeat placePlanet(String s){
        String ps[] = Utils.tokenize(s);
        int id = Integer.parseInt(ps[0]);
        TableSeat b = getPlanet(id);
        if(b != null)
        {
            b.setTableId(Integer.parseInt(ps[1]));
            int r = Utils.parseHex(ps[2]);
            int g = Utils.parseHex(ps[3]);
            int bl = Utils.parseHex(ps[4]);
            b.setHighlight(r, g, bl, -1);
            setPlanetLayer(b, 1);
        } else
        {
            StringBuffer buf = new StringBuffer();
            // The message is built but not logged; an unknown id just returns null.
            buf.append("Улетает игрок, которого нет в списке игроков планеты! id = ").append(id);
        }
        return b;
    }

    /**
     * Visible planets animate into the new mode through startRound; off-screen ones are removed at
     * once, since nothing would show the animation.
     */
    public void setPlanetLayer(TableSeat b, int mode){
        if(isVisible(b))
        {
            b.startRound(mode);
        } else
        {
            int id = b.getX2();
            removeItem(id, 1);
        }
    }

    public void setPlanetBounds(String s){
        String ps[] = Utils.tokenize(s);
        // The planet id is the second token; the first and the last three go to setOverlay in that
        // order.
        TableSeat b = getPlanet(Integer.parseInt(ps[1]));
        if(b != null)
            b.setOverlay(Integer.parseInt(ps[0]), Integer.parseInt(ps[2]), Integer.parseInt(ps[3]), Integer.parseInt(ps[4]));
    }

    public void applyVisibility(String cmd, String cb){
        String ps[] = Utils.tokenize(cmd);
        int planetId = Integer.parseInt(ps[0]);
        int visMode = Integer.parseInt(ps[1]);
        // Mode 0 registers a menu entry whose label is everything after the second space. For
        // example, "7 0 Open hatch" gives planet 7 the label "Open hatch".
        if(visMode == 0)
        {
            GameMidlet.sout("VISIBLE ALWAYS");
            String label = cmd.substring(cmd.indexOf(32, cmd.indexOf(32) + 1) + 1);
            TableSeat.addMenuItem(planetId, label, cb);
            return;
        }
        TableSeat b = getPlanet(visMode);
        if(b == null)
            return;
        cmd.indexOf(32);
    }

    /**
     * A null argument does nothing. Otherwise the planet is removed by id and the list is
     * re-sorted, which also recenters the scroll.
     */
    public void removePlanet(TableSeat b){
        if(b == null)
        {
            return;
        } else
        {
            int id = b.getX2();
            removeItem(id, 1);
            sortItems();
            return;
        }
    }

    public void resetPlanet(TableSeat e){
        // Only a visible planet flashes.
        if(e == null || !isVisible(e))
        {
            return;
        } else
        {
            e.startFlash();
            return;
        }
    }

    public final void paint(Graphics g, boolean drawSelection){
        String drawText = null;
        // After hideAll, the frozen snapshot and its saved caption are drawn instead of the live
        // items.
        if(visibleItems == null)
        {
            drawList = items;
            drawCount = itemCount;
            if(selected != null && selected.visible)
                drawText = selected.getText();
        } else
        {
            drawList = visibleItems;
            drawCount = visibleItems.length;
            drawText = selectedText;
        }
        // Fills the whole strip black before the gradient is drawn over it.
        g.setColor(0);
        g.fillRect(left, top, width, height);
        int src[] = gradientStops;
        int destX = left;
        int dy = top;
        int width = this.width;
        int height = this.height;
        Graphics g1 = g;
        int gs[];
        int kOffset;
        gs = src;
        kOffset = destX;
        int y = dy;
        int w = width;
        int h = height;
          // With no gradient set, one triplet covers 100 percent of the height in a single color.
          if(gs == null) {
            gs = new int[3];
            gs[0] = 3223857;
            gs[1] = 3223857;
            gs[2] = 100;
          }

          // each triplet is start color, end color and the segment height in percent
          int numTriplets = gs.length - gs.length % 3;
          int segs = 0;
          for(int pos = 0; pos < numTriplets; )
          {
              int segH = gs[pos + 2] * h / 100;
              // The last triplet, or one followed by an all-zero triplet, takes whatever height is
              // left, so percentage rounding leaves no gap. For example, with h 82 and two
              // 50-percent triplets, the first gets 41 rows and the second gets 82 - 41 = 41.
              if(pos + 3 >= gs.length || gs[pos + 3] == 0 && gs[pos + 4] == 0 && gs[pos + 5] == 0) {
                segH = h - segs;
              }
              int startColor = gs[pos];
              int endColor = gs[pos + 1];
              
            if (segH != 0) {
                int startRed = startColor >> 16 & 0xff;
                int startGreen = startColor >> 8 & 0xff;
                int startBlue = startColor & 0xff;
                int endRed = endColor >> 16 & 0xff;
                int endGreen = endColor >> 8 & 0xff;
                int endBlue = endColor & 0xff;
                // Each channel changes by its delta on every row that is a multiple of its step.
                // From 0 to 100 over 50 rows: step 1 and delta 2. From 0 to 10 over 50 rows: step
                // 5 and delta 1, changing on rows 5, 10 and onward.
                int stepR = colorStep(startRed, endRed, segH);
                int delR = colorDelta(startRed, endRed, segH);
                int stepG = colorStep(startGreen, endGreen, segH);
                int delG = colorDelta(startGreen, endGreen, segH);
                int stepB = colorStep(startBlue, endBlue, segH);
                int delB = colorDelta(startBlue, endBlue, segH);
                for (int ny = 0; ny < segH; ny++) {
                  if (ny != 0) {
                   if(ny % stepR == 0)
                       startRed += delR;
                   if(ny % stepG == 0)
                       startGreen += delG;
                   if(ny % stepB == 0)
                       startBlue += delB;
                  }
                  // Keeps every channel within 0 to 255 before it is passed to setColor.
                  if(startRed >= 256)
                      startRed = 255;
                  if(startBlue >= 256)
                      startBlue = 255;
                  if(startGreen >= 256)
                      startGreen = 255;
                  if(startRed < 0)
                      startRed = 0;
                  if(startBlue < 0)
                      startBlue = 0;
                  if(startGreen < 0)
                      startGreen = 0;
                  g1.setColor(startRed, startGreen, startBlue);
                  g1.drawLine(kOffset, y + segs + ny, kOffset + w, y + segs + ny);
                }
              }
              segs += segH;
              pos += 3;
          }

        if(hasPattern)
        {
            Graphics g2 = g;
            int sministepx = gridPattern.getWidth();
            if(sministepx != 0)
            {
                // Aligns the tiles with the scroll. For example, with tile width 16 and scrollX
                // 37, 37 % 16 = 5 is shifted to -11, so tiles land at -11, 5, 21 and so on. A
                // negative scrollX already gives a remainder of 0 or less.
                int x = scrollX % sministepx;
                int sx = x;
                if(x > 0)
                    sx -= sministepx;
                for(; sx < width; sx += sministepx)
                    gridPattern.draw(g2, sx, top + 5, 0);

            }
        }
        Graphics g3 = g;
        // Buttons are positioned relative to the strip origin, not to the scrolled items.
        for(int i = 0; i < buttonCount; i++)
            buttons[i].paint(g3, left, top);

        controls.paintBack(g);
        // An exception in any item pass skips the rest of the item passes, but the front layer and
        // the ground are still drawn.
        try
        {
            // upper bound of the current threshold band; keeps the last threshold once the list runs out
            int upper = 0;
            int checkpointCount = TableSeat.thresholds.length;
            // First pass draws mode -1 links from last index to first, leaving out the selection.
            // A selected mode -1 item is then drawn on top of the group.
            for(int i = drawCount - 1; i >= 0; i--)
            {
                if(drawList[i] == selected || !(drawList[i] instanceof MapLink) || drawList[i].getMode() != -1)
                    continue;
                paintItem(g, drawList[i]);
            }

            if(selected != null && selected.getMode() == -1)
                paintItem(g, selected);
            // Planet labels are drawn band by band using recomputeBounds. Band t covers
            // thresholds[t-1] up to thresholds[t], and the extra band t == count takes everything
            // from the last threshold up. For example, thresholds {10, 20} give bands 0 to 10, 10
            // to 20, and 20 and above.
            for(int t = 0; t <= checkpointCount; t++)
            {
                int tl = t - 1 >= 0 ? TableSeat.thresholds[t - 1] : 0;
                if(t < checkpointCount)
                    upper = TableSeat.thresholds[t];
                for(int i = 0; i < drawCount; i++)
                {
                    if(drawList[i] == selected || !(drawList[i] instanceof TableSeat))
                        continue;
                    TableSeat b = (TableSeat)drawList[i];
                    int r = b.recomputeBounds();
                    if(r >= tl && r < upper || t == checkpointCount && r >= tl)
                        paintPlanet(g, b);
                }

            }

            // The selected planet's label is drawn after all the bands, so it sits on top.
            if(selected != null && (selected instanceof TableSeat))
                paintPlanet(g, (TableSeat)selected);
            // For each band, walks from last index to first and draws the panels of planets whose
            // value is outside that band, plus mode-0 links and any other item type. With no
            // thresholds, this pass draws nothing.
            for(int t = 0; t < checkpointCount; t++)
            {
                int tl = t - 1 >= 0 ? TableSeat.thresholds[t - 1] : 0;
                if(t < checkpointCount)
                    upper = TableSeat.thresholds[t];
                for(int i = drawCount - 1; i >= 0; i--)
                {
                    if(drawList[i] == selected || drawList[i] instanceof MapLink && drawList[i].getMode() != 0)
                        continue;
                    if(drawList[i] instanceof TableSeat)
                    {
                        int r = ((TableSeat)drawList[i]).recomputeBounds();
                        if(r >= tl && r < upper)
                            continue;
                    }
                    paintItem(g, drawList[i]);
                }

            }

            if(selected != null && ((selected instanceof TableSeat) || selected instanceof MapLink && selected.getMode() == 0))
                paintItem(g, selected);
            // Mode-1 links come last so they cover everything else, with a selected mode-1 link
            // drawn over them.
            for(int i = drawCount - 1; i >= 0; i--)
            {
                if(drawList[i] instanceof MapLink && drawList[i].getMode() == 1)
                    paintItem(g, drawList[i]);
            }

            if(selected != null && (selected instanceof MapLink) && selected.getMode() == 1)
                paintItem(g, selected);
            // The caption is centred over the strip's top edge.
            if(drawSelection && drawText != null)
                FontFactory.drawSlotText(g, drawText, left + width / 2, top, 1, 4);
        }
        catch(Exception e) { }
        controls.paintFront(g);
        Graphics g4 = g;
        // Tiles the ground image along the strip bottom at scrollY, stepping by the image width.
        int groundY = scrollY;
        for(int i = left; i < width; i += groundImage.getWidth())
            g4.drawImage(groundImage, i, groundY, 0);

    }

    public void paintOverlay(Graphics g) {
        // Nothing is drawn while a hideAll snapshot is shown.
        if(visibleItems != null)
            return;
        for(int i = itemCount - 1; i >= 0; i--)
            if((items[i] instanceof TableSeat) && isVisible(items[i]))
                ((TableSeat)items[i]).paintActive(g, scrollX, scrollY);

    }
    
    private void paintPlanet(Graphics g, TableSeat b){
        if(isVisible(b))
        {
            b.paintLabel(g, scrollX, scrollY);
            return;
        } else
        {
            return;
        }
    }

    private boolean paintItem(Graphics g, TweenGroup a){
        if(isVisible(a))
        {
            a.paintPanels(g, scrollX, scrollY);
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Takes a snapshot of the items on screen only when at least one is visible; otherwise any
     * earlier visibleItems value stays.
     */
    public void hideAll(){
        Vector tmp = new Vector();
        for(int i = 0; i < itemCount; i++)
            if(isVisible(items[i]))
                tmp.addElement(items[i]);

        if(!tmp.isEmpty())
        {
            visibleItems = new TweenGroup[tmp.size()];
            tmp.copyInto(visibleItems);
            if(selected != null)
                selectedText = selected.getText();
        }
        // Records every image name in use into savedItems before the items are dropped, so reset
        // can compare against them later.
        collectNames(savedItems);
        // Empties the list but keeps the array at its current size, and clears the selection, the
        // own planet and the links.
        for(int i = 0; i < itemCount; i++)
            items[i] = null;

        itemCount = 0;
        selected = null;
        selectedIndex = 0;
        ownPlanet = null;
        links.removeAllElements();
    }

    /**
     * Drops the snapshot, the buttons and the gradient, and releases the controls.
     */
    public void reset(){
        visibleItems = null;
        selectedText = null;
        buttons = null;
        buttonCount = 0;
        gradientStops = null;
        hasPattern = false;
        controls.release();
        controls.clearHeights();
        // Gathers the names still referenced by the live items, after the buttons were cleared
        // above, and hands them to the cache together with the names saved by hideAll.
        Vector keep = new Vector();
        collectNames(keep);
        ImageCache2.removeUnusedImages(savedItems, keep);
        GameMidlet.sout("planet. remove all non-standard images");
    }
    
    /**
     * Selection sort by getX. selectedIndex follows the selected object through every swap so
     * it keeps indexing the same item.
     */
    private TweenGroup sortItems(){
        if(itemCount == 0)
            return null;
        for(int i = 0; i < itemCount; i++)
        {
            for(int j = i + 1; j < itemCount; j++)
                if(items[j].getX() < items[i].getX())
                {
                    TweenGroup a = items[i];
                    items[i] = items[j];
                    items[j] = a;
                    if(items[i] == selected)
                        selectedIndex = i;
                    if(items[j] == selected)
                        selectedIndex = j;
                }

        }

        // Recenters on the selection, which is still the same object after the sort.
        updateScroll();
        return selected;
    }

    /**
     * Steps one slot in the given direction. If selectIndex refuses that item, it keeps stepping
     * the same way. It returns false only when already at the end in that direction; it still
     * returns true when no later item accepts the selection. For example, with slot 3 disabled,
     * moving forward from 2 selects 4.
     */
    private boolean moveSelection(int fromIndex, int direction){
        if(direction < 0 && fromIndex <= 0 || direction > 0 && fromIndex >= itemCount - 1)
            return false;
        boolean success = selectIndex(fromIndex + direction);
        if(!success)
            moveSelection(fromIndex + direction, direction);
        return true;
    }

    public TweenGroup selectPrevious(){
        int fromIndex = selectedIndex;
        moveSelection(fromIndex, -1);
        return selected;
    }

    public TweenGroup selectNext(){
        int fromindex = selectedIndex;
        moveSelection(fromindex, 1);
        return selected;
    }

    public void enableAutoScroll(){
        autoScroll = true;
        sortItems();
    }

    /**
     * A true p also lays out visible items, advances the buttons and updates the controls.
     */
    public TweenGroup update(boolean p){
        int state;
        // removedItems holds only this call's removals, which getRemovedItems exposes until the
        // next update.
        if(!removedItems.isEmpty())
            removedItems.removeAllElements();
        boolean anyDeleted = false;
        boolean stillAnimating = false;
        int i = 0;
        while(i < itemCount)
        {
            if(p && isVisible(items[i]))
                items[i].layoutPanels();
            // State 1 drops the item and state 2 forces a re-sort.
            state = items[i].update();
            if(state == 1)
            {
                // the removal shifts the next item into this slot
                removedItems.addElement(items[i]);
                int id = items[i].getX2();
                // The index is not advanced after this removal.
                removeItem(id, 1);
                anyDeleted = true;
                continue;
            }
            if(state == 2)
                anyDeleted = true;
            // Any item reporting isFinished, or the own planet still animating, keeps the buttons
            // from advancing.
            stillAnimating |= items[i].isFinished();
            if((items[i] instanceof TableSeat) && items[i].getX2() == ownPlanetId)
                stillAnimating |= ((TableSeat)items[i]).isAnimating();
            i++;
        }

        // Buttons advance one frame, once, on the first p-update with nothing animating;
        // setButtons clears buttonsDone again.
        if(p && !buttonsDone && !stillAnimating)
        {
            for(i = 0; i < buttonCount; i++)
                buttons[i].nextFrame();

            buttonsDone = true;
        }
        if(anyDeleted == true)
            sortItems();
        updateScroll();
        if(p)
        {
            controls.update();
        }
        return selected;
    }

    public static Vector getRemovedItems(){
        return removedItems;
    }

    /**
     * Leaves scrollX as it is when auto-scroll is off or nothing is selected.
     */
    private int updateScroll(){
        if(selected != null && autoScroll)
        {
            // Centers the selected item horizontally, using its x position.
            scrollX = width / 2 - selected.getX();
            return 0;
        } else
        {
            return 0;
        }
    }

    /**
     * For example, width 240 and x 500 give scrollX -380, which puts x at screen position 120.
     */
    public int setScrollCenter(int x){
        scrollX = width / 2 - x;
        return 0;
    }

    public void setAutoScroll(boolean v){
        autoScroll = v;
    }

    /**
     * Returns the first item matching both id and object type, skipping items whose isReady is
     * true; returns null when none match.
     */
    private static TweenGroup findItem(int id, int objectType){
        TweenGroup c = null;
        int i = 0;
        for(; i < itemCount; i++)
        {
            if(items[i].isReady() || items[i].getX2() != id || items[i].getObjectType() != objectType)
                continue;
            c = items[i];
            break;
        }

        return c;
    }

    public TableSeat getPlanet(int id){
        return (TableSeat)findItem(id, 1);
    }

    /**
     * Matches the whole text exactly, only among type-1 items that are not ready.
     */
    public TableSeat findPlanetByName(String name){
        TableSeat b = null;
        String s = name;
        for(int i = 0; i < itemCount; i++)
        {
            if(items[i].isReady() || items[i].getObjectType() != 1 || !items[i].getText().equals(s))
                continue;
            b = (TableSeat)items[i];
            break;
        }

        return b;
    }

    public TableSeat getSelectedPlanet(){
        if(selected instanceof TableSeat)
            return (TableSeat)selected;
        else
            return null;
    }
    
    /**
     * Tokens come in id and amount pairs, and each matched planet starts spinning. Unknown ids
     * skip their pair. The loop stops at the first unparsable token or at a matched id with no
     * amount, keeping the changes already made.
     */
    public void applyLevels(String s){
        String ps[] = Utils.tokenize(s);
        int i = 0;
        do
        {
            if(i >= ps.length)
                break;
            try
            {
                int id = Integer.parseInt(ps[i]);
                TableSeat b = getPlanet(id);
                if(b == null)
                {
                    i += 2;
                } else
                {
                    int amount = Integer.parseInt(ps[i + 1]);
                    b.startSpin(amount);
                    i += 2;
                }
            }
            catch(Exception e)
            {
                break;
            }
        } while(true);
    }

    /**
     * Tokens: planet id, icon index, then a seed or sprite records laid out as in parsePlanet.
     */
    public void loadPlanetContents(String s){
        String ps[] = Utils.tokenize(s);
        int i = 0;
        AnimatedGroup sprites = new AnimatedGroup();
        try
        {
            int id = Integer.parseInt(ps[i++]);
            TableSeat b = getPlanet(id);
            if(b == null)
                return;
            // Saves the planet's current image names before its panels are cleared, so reset can
            // account for them.
            b.collectNames(savedItems);
            // Panels are cleared before the icon index is parsed, so a bad icon token leaves the
            // planet with none.
            b.clearPanels();
            int regular_icon = Integer.parseInt(ps[i++]);
            // A non-negative icon builds the seat from the seed and skips the layout reset used
            // for sprites.
            if(regular_icon >= 0)
            {
                int icIndex = regular_icon;
                int seed = Integer.parseInt(ps[i++]);
                b.buildSeat(icIndex, seed);
                return;
            }
            
            if(!GalaxyCanvas.serverSprites){
              b.buildSeat(TableSeat.lastSlotIndex, TableSeat.firstSlotIndex);
              return;
            }
            
            int sc = Math.abs(regular_icon);
            for(int k = 0; k < sc; k++)
            {
                String c = ps[i++];
                int sx = Integer.parseInt(ps[i++]);
                int sy = Integer.parseInt(ps[i++]);
                int sa = Integer.parseInt(ps[i++]);
                Integer.parseInt(ps[i++]);
                Icon image = new Icon(c);
                SpriteView xsprite = new SpriteView(image);
                xsprite.setPosition(sx, sy);
                xsprite.setAlignment(sa);
                sprites.addItem(xsprite);
            }

            b.addPanel(sprites);
            b.resetLayout(false);
            b.setAnimated(true);
        }
        catch(Exception e) { }
    }
    
    public TweenGroup getSelected(){
        return selected;
    }
    
    /**
     * Unlike selectIndex, this does not check isEnabled. A match with the own planet id also
     * refreshes ownPlanet. Returns null and logs when no ready-free planet has the id.
     */
    public TableSeat selectPlanet(int id) {
        TweenGroup b = null;
        for(int i = 0; i < itemCount; i++)
        {
            if(items[i].isReady() || items[i].getX2() != id || items[i].getObjectType() != 1)
                continue;
            b = items[i];
            selectedIndex = i;
            break;
        }

        if(b != null)
        {
            selected = b;
            updateScroll();
            if(id == ownPlanetId)
                ownPlanet = (TableSeat)b;
        } else
        {
            GameMidlet.sout((new StringBuffer()).append("object not found by id ").append(id).toString());
        }
        return (TableSeat)b;
    }
    
    /**
     * Each item adds its own names to v. Button source names are added only when absent, and a
     * null source is skipped.
     */
    private void collectNames(Vector v){
        for(int i = 0; i < itemCount; i++)
            items[i].collectNames(v);

        if(buttons != null)
        {
            for(int i = 0; i < buttonCount; i++)
            {
                String value = buttons[i].getSourceName();
                if(value == null)
                    continue;
                int index = v.indexOf(value);
                if(index < 0)
                    v.addElement(value);
            }

        }
    }

    /**
     * Hit-tests planets only, using the current scroll offsets.
     */
    public static Vector findPlanetsAt(int x, int y){
        Vector v = new Vector();
        for(int i = 0; i < itemCount; i++)
            if((items[i] instanceof TableSeat) && ((TableSeat)items[i]).hitTest(x, y, scrollX, scrollY))
                v.addElement(items[i]);

        return v;
    }
    
    public TweenGroup selectAt(int x, int y){
        TweenGroup b = null;
        int totalCount;
        Vector indexes = new Vector();
        Vector keys = new Vector();
        // Keeps each hit item together with its array index as a string.
        for(int i = 0; i < itemCount; i++)
            if(items[i].containsPoint(x, y, scrollX, scrollY))
            {
                indexes.addElement(items[i]);
                String key = String.valueOf(i);
                keys.addElement(key);
            }

        totalCount = keys.size();
        // A single hit is selected directly; no hit returns null.
        if(totalCount == 1)
        {
            selectIndex(Integer.parseInt((String)keys.firstElement()));
            GameMidlet.sout("select, size == 1");
            return selected;
        }
        if(totalCount <= 1)
            return null;

        TweenGroup topMode[] = new TweenGroup[totalCount];
        TweenGroup defaultMode[] = new TweenGroup[totalCount];
        TweenGroup bottomMode[] = new TweenGroup[totalCount];

        int topCount = 0;
        int defaultCount = 0;
        int bottomCount = 0;

        int topIndex[] = new int[totalCount];
        int defaultIndex[] = new int[totalCount];
        int bottomIndex[] = new int[totalCount];

        // Each hit goes into the array for its mode at its own position i, so these arrays have
        // gaps. Items with other modes are left out.
        for(int i = 0; i < totalCount; i++)
        {
            b = (TweenGroup) indexes.elementAt(i);
            String v = (String)keys.elementAt(i);
            int value = Integer.parseInt(v);
            int mode = b.getMode();
            if(mode == -1)
            {
                topMode[i] = b;
                topIndex[i] = value;
                topCount++;
                continue;
            }
            if(mode == 0)
            {
                defaultMode[i] = b;
                defaultIndex[i] = value;
                defaultCount++;
                continue;
            }
            if(mode == 1)
            {
                bottomMode[i] = b;
                bottomIndex[i] = value;
                bottomCount++;
            }
        }

        // items drawn last (mode 1) win over mode 0, which wins over mode -1
        TweenGroup list[] = null;
        int values[] = null;
        if(bottomCount > 0)
        {
            list = bottomMode;
            values = bottomIndex;
        }
        else if(defaultCount > 0)
        {
            list = defaultMode;
            values = defaultIndex;
        }
        else if(topCount > 0)
        {
            list = topMode;
            values = topIndex;
        }
        
        int index = -1;
        // Takes the lowest array index in the winning group. For example, hits at 3 in mode 0 and
        // 7 in mode 1 select 7.
        for(int i = 0; i < totalCount; i++)
            if(list[i] != null)
            {
                index = values[i];
                break;
            }
        GameMidlet.sout((new StringBuffer()).append("select, size == ").append(totalCount).toString());
        if(index >= 0)
        {
            selectIndex(index);
            GameMidlet.sout((new StringBuffer()).append("index = ").append(index).toString());
            return selected;
        } else
        {
            return null;
        }
    }
    
    /**
     * Refuses an item that reports isReady or is disabled, leaving the selection unchanged.
     */
    private boolean selectIndex(int index){
        if(!items[index].isReady() && items[index].isEnabled())
        {
            selectedIndex = index;
            selected = items[index];
            updateScroll();
            return true;
        } else
        {
            return false;
        }
    }

    public void setPlanetIndex(String s, int v){
        String ps[] = Utils.tokenize(s);
        int id = Integer.parseInt(ps[0]);
        TableSeat b = getPlanet(id);
        if(b != null)
            b.setDisplayMode(v);
    }

    public TableSeat setPlanetName(String s){
        // Only the second token becomes the name, so the name is a single word.
        String ps[] = Utils.tokenize(s);
        TableSeat b = getPlanet(Integer.parseInt(ps[0]));
        if(b != null)
            b.setText(ps[1]);
        return b;
    }

    public void clearControls(){
        controls.release();
    }
    
    /**
     * The controls are always released first. Then 1 sets mode 1, 2 clears heights, 3 sets mode 2,
     * and any other value leaves them released.
     */
    public void setControlMode(String s){
        String ps[] = Utils.splitBySpace(s);
        int what = Utils.parseIntSafe(ps[0]);
        controls.release();
        if(what == 1)
            controls.setMode(1);
        else
        if(what == 2)
            controls.clearHeights();
        else
        if(what == 3)
            controls.setMode(2);
    }
    
    public void showControls(){
        controls.restart();
    }

    public boolean isOwnPlanetSelected(){
        if(selected == ownPlanet)
            return true;
        else
            return false;
    }

    public TableSeat getOwnPlanet(){
        return ownPlanet;
    }
    
    /**
     * Tokens: id, team, x, y, duration, count, then count type ints, then count triples of action
     * and two strike values. For example, count 2 uses 6 + 2 + 6 = 14 tokens.
     */
    public MapLink createLink(String s, String rn){
        String ps[] = Utils.tokenize(s);
        int idx = 0;
        int id = Integer.parseInt(ps[idx++]);
        int team = Integer.parseInt(ps[idx++]);
        // Coordinates are floats cut toward zero, and y is negated, so 4.7 becomes -4.
        int x1 = (int)Float.parseFloat(ps[idx++]);
        int y1 = -(int)Float.parseFloat(ps[idx++]);
        int duration = Integer.parseInt(ps[idx++]);
        int count = Integer.parseInt(ps[idx++]);
        int types[] = new int[count];
        int actions[] = new int[count];
        int strike[][] = new int[count][2];
        for(int i = 0; i < count; i++)
            types[i] = Integer.parseInt(ps[idx++]);

        for(int i = 0; i < count; i++)
        {
            actions[i] = Integer.parseInt(ps[idx++]);
            strike[i][0] = Integer.parseInt(ps[idx++]);
            strike[i][1] = Integer.parseInt(ps[idx++]);
        }
        MapLink a = new MapLink(id, rn, team, duration, x1, y1, types, actions, strike);
        // An existing link with the same id is replaced.
        addLink(a);
        return a;
    }
    
    /**
     * Tokens: link id, x, y, with y negated as in createLink. Unknown ids are ignored.
     */
    public void moveLink(String s){
        String ps[] = Utils.tokenize(s);
        int id = Integer.parseInt(ps[0]);
        MapLink link = findLink(id);
        if(link == null)
        {
            return;
        } else
        {
            int x = (int)Float.parseFloat(ps[1]);
            int y = -(int)Float.parseFloat(ps[2]);
            link.setPosition(x, y);
            return;
        }
    }

    public void setLinkBounds(String s){
        String ps[] = Utils.tokenize(s);
        int id = Integer.parseInt(ps[0]);
        MapLink link = findLink(id);
        if(link == null)
        {
            return;
        } else
        {
            int x = (int)Float.parseFloat(ps[1]);
            int y = -(int)Float.parseFloat(ps[2]);
            // Width is read as a float but height must be an integer token.
            int _w = (int)Float.parseFloat(ps[3]);
            int _h = Integer.parseInt(ps[4]);
            link.tweenTo(x, y, _w, _h);
            return;
        }
    }
    
    public void setLinkPoints(String s){
        String ps[] = Utils.tokenize(s);
        int idx = 0;
        int id = Integer.parseInt(ps[idx++]);
        MapLink link = findLink(id);
        if(link == null)
        {
            return;
        } else
        {
            // The first token after the id gives how many integers follow.
            int numPoints = Integer.parseInt(ps[idx++]);
            int points[] = new int[numPoints];
            for(int i = 0; i < numPoints; i++)
                points[i] = Integer.parseInt(ps[idx++]);

            link.setStatus(points);
            return;
        }
    }
    
    public static void addLinkRecord(String id){
        MapLink.addRecord(id);
    }

    public void setLinkValue(String s){
        String ps[] = Utils.tokenize(s);
        int id = Integer.parseInt(ps[0]);
        MapLink link = findLink(id);
        if(link != null)
        {
            int value = Integer.parseInt(ps[1]);
            link.setTeam(value);
        }
    }

    public void setLinkRect(String s){
        String ps[] = Utils.tokenize(s);
        int id = Integer.parseInt(ps[0]);
        MapLink l = findLink(id);
        if(l == null)
        {
            return;
        } else
        {
            // The second and fourth values are negated before moveTo; the color is a decimal
            // integer.
            float angle = Float.parseFloat(ps[1]);
            float width = -Float.parseFloat(ps[2]);
            float head = Float.parseFloat(ps[3]);
            float tail = -Float.parseFloat(ps[4]);
            int color = Integer.parseInt(ps[5]);
            l.moveTo(angle, width, head, tail, color);
            return;
        }
    }

    private MapLink findLink(int id)
    {
      // Links are stored as object type 2.
      return (MapLink) findItem(id, 2);
    }
    
    public TweenGroup removeLink(int id){
        MapLink l = findLink(id);
        if(l == null)
            return null;
        int type = l.getTypeId();
        releaseLinkId(type);
        links.removeElement(l);
        // Returns the selection that removeItem leaves after the shift.
        return removeItem(id, 2);
    }

    /**
     * Removes every link whose type id matches the first token, not its link id.
     */
    public void removeLinksFrom(String s){
        String ps[] = Utils.tokenize(s);
        int id = Integer.parseInt(ps[0]);
        int index = selectedIndex;
        for(int i = 0; i < itemCount; i++)
            if((items[i] instanceof MapLink) && ((MapLink)items[i]).getTypeId() == id)
            {
                for(int j = i; j < itemCount - 1; j++)
                {
                    items[j] = items[j + 1];
                    // index follows the selected slot down each time an earlier entry is shifted
                    // out.
                    if(index == j + 1)
                        index = j;
                }

                items[itemCount - 1] = null;
                itemCount--;
                // Rechecks the same slot, which now holds the entry shifted into it.
                i--;
            }

        // A removed selected link gives way to the item after it, or the one before when none
        // follows; any other selection stays on its item. The type id is released once no link
        // uses it.
        if((selected instanceof MapLink) && ((MapLink)selected).getTypeId() == id)
        {
            if(itemCount == 0)
            {
                selectedIndex = 0;
                selected = null;
            } else
            if(!moveSelection(index - 1, 1))
                moveSelection(index, -1);
        } else
        {
            selectedIndex = index;
        }
        releaseLinkId(id);
    }

    public MapLink getSelectedLink(){
        if((selected instanceof MapLink) && selected != null)
            return (MapLink)selected;
        else
            return null;
    }

    /**
     * Type from the first token and text after the second space: "4 x Big arrow" stores "Big
     * arrow" for type 4.
     */
    public static void setLinkText(String s, String v){
        String ps[] = Utils.tokenize(s);
        int type = Utils.parseIntSafe(ps[0]);
        String text = s.substring(s.indexOf(32, s.indexOf(32) + 1) + 1);
        MapLink.addItem(type, text, v);
    }

    /**
     * Searches by type id, not link id, returns the first match and does not skip ready items.
     */
    public static MapLink findLinkById(int id) {
        for(int i = 0; i < itemCount; i++)
        {
            if(!(items[i] instanceof MapLink))
                continue;
            MapLink e = (MapLink)items[i];
            int type = e.getTypeId();
            if(type == id)
                return e;
        }

        return null;
    }

    /**
     * Falls back to "<unknown>" when no link has the type.
     */
    public static String getLinkName(int id){
        String s = "<unknown>";
        MapLink link = findLinkById(id);
        if(link != null)
            s = link.getText();
        return s;
    }

    /**
     * Distinct type ids as strings, in first-seen order.
     */
    public static Vector getLinkIds(){
        Vector ids = new Vector();
        for(int i = 0; i < itemCount; i++)
            if(items[i] instanceof MapLink)
            {
                MapLink link = (MapLink)items[i];
                int type = link.getTypeId();
                String typestr = (new StringBuffer()).append("").append(type).toString();
                if(!ids.contains(typestr))
                    ids.addElement(typestr);
            }

        return ids;
    }

    /**
     * Only when no link in the list still uses the type are its MapLink records removed and the
     * TableSeat menu refreshed for it.
     */
    private static void releaseLinkId(int id){
        boolean found = false;
        for(int i = 0; i < itemCount; i++)
        {
            if(items[i] instanceof MapLink)
            {
                MapLink e = (MapLink)items[i];
                int _id = e.getTypeId();
                if(_id == id)
                {
                    found = true;
                    break;
                }
            }
        }

        if(!found)
        {
            MapLink.removeItems(id);
            TableSeat.refreshMenu(id);
        }
    }
    
    /**
     * Rows between channel changes: the full height when the ends match, 1 when there are fewer
     * rows than levels, else height / difference (50 rows over 10 levels gives 5).
     */
    private static int colorStep(int from, int to, int height){
        if(to == from)
            return height;
        if(height < Math.abs(to - from))
            return 1;
        else
            return height / Math.abs(to - from);
    }

    /**
     * Per-change amount: 0 for equal ends, ±1 when the difference is below the row count, else the
     * difference divided by the rows, cut toward zero (100 over 50 rows gives 2).
     */
    private static int colorDelta(int from, int to, int h){
        if(to == from)
            return 0;
        if(Math.abs(to - from) < h)
            if(to > from)
                return 1;
            else
                return -1;
        else
            return (to - from) / h;
    }

    public static boolean isClose(char a, char b, int t){
        // True when the two characters differ by at most t plus TableSeat.getSizeFor(t).
        int sizeDelta = t + TableSeat.getSizeFor(t);
        if(Math.abs(a - b) > sizeDelta)
            return false;
        else
            return true;
    }

    public void setGradient(String spec){
        hasPattern = false;
        String p[] = Utils.tokenize(spec);
        // Whole triplets of hex tokens become the stops. A leftover token count means the last
        // token is a pattern index, and a negative index falls back to holder 1. For example, four
        // tokens give one triplet and pattern index p[3].
        int x = p.length - p.length % 3;
        gradientStops = new int[x];
        for(int i = 0; i < x; i++)
            gradientStops[i] = Utils.parseHex(p[i]);

        if(p.length % 3 != 0)
        {
            hasPattern = true;
            int patternIndex = Utils.parseIntSafe(p[p.length - 1]);
            if(patternIndex < 0)
                gridPattern = ImageCache2.getImageHolder(1, true, true);
            else
                gridPattern = ImageCache2.getImageHolder(patternIndex, true, true);
        }
        else
            if(p.length > 3 && (p[p.length - 1].equals("0") || p[p.length - 2].equals("0") || p[p.length - 3].equals("0")))
            {
                hasPattern = true;
                gridPattern = ImageCache2.getImageHolder(1, true, true);
            }
    }

    public void setButtons(String s){
        // The 20-slot array is reused across calls, so a slot not rewritten keeps its earlier
        // button.
        if(buttons == null)
            buttons = new SpriteView[20];
        String p[] = Utils.tokenize(s);
        // Four tokens per button: source name, x percent, y percent, alignment. At most 20 fit the
        // array, and a button whose fields fail to parse keeps its earlier slot value, or is
        // dropped when the slot has none.
        int x = p.length / 4;
        if(x > 20)
            x = 20;
        for(int i = 0; i < x; i++)
            try
            {
                int left = Integer.parseInt(p[(i << 2) + 1]);
                // x is a percentage of the width: 50 with width 240 gives 120.
                int jleft = (left * width) / 100;
                int top = Integer.parseInt(p[(i << 2) + 2]);
                // y is clamped to 7..98 and mapped so that 7 is the top and 98 the bottom: 52 with
                // height 82 gives (45 * 82) / 91 = 40.
                if(top < 7)
                    top = 7;
                if(top > 98)
                    top = 98;
                int jtop = ((top - 7) * height) / 91;
                buttons[i] = new SpriteView(p[i << 2], false);
                buttons[i].setPosition(jleft, jtop);
                buttons[i].setAlignment(Integer.parseInt(p[(i << 2) + 3]));
            }
            catch(Exception e) { }

        // Moves the non-null buttons to the front and resets buttonsDone, so the next p-update
        // advances them.
        buttonCount = 0;
        for(int i = 0; i < x; i++)
            if(buttons[i] != null)
                buttons[buttonCount++] = buttons[i];
        buttonsDone = false;
    }
    
    public static void staticClinitSuperClone(){
        CalraRel.classLoaded("bn");
        removedItems = new Vector();
        savedItems = new Vector();
    }

    /**
     * Sets the shared state to zero or null, so a map must be constructed, and loadGraphics and
     * staticClinitSuperClone run, before the class is used again.
     */
    public static void staticSuperCleaningRoutine(){
        itemCount = 0;
        drawCount = 0;
        items = null;
        scrollX = 0;
        scrollY = 0;
        gridPattern = null;
        groundImage = null;
        margin = 0;
        removedItems = null;
        savedItems = null;
    }

    public static void loadGraphics(){
        groundImage = Theme.getSpriteImage(Theme.frameBottomIndex);
        margin = 3;
    }
    
    /**
     * Links added through addLink, held alongside the item array and emptied by hideAll.
     */
    private Vector links = new Vector();
    private SpriteView buttons[];
    private int buttonCount;
    private boolean buttonsDone;
    private String name;
    private int left;
    private int top;
    private int width;
    private int height;
    /**
     * Number of used slots in items, shared by every instance.
     */
    private static int itemCount;
    /**
     * Sorted ascending by getX after sortItems; slots at or beyond itemCount are null.
     */
    private static TweenGroup items[];
    private static int drawCount;
    private TweenGroup selected;
    /**
     * Snapshot from hideAll. While non-null, paint draws it and paintOverlay draws nothing; reset
     * sets it back to null.
     */
    private TweenGroup visibleItems[];
    /**
     * Whichever array the current paint call is drawing, live or snapshot.
     */
    private TweenGroup drawList[];
    private String selectedText;
    private TableSeat ownPlanet;
    private int ownPlanetId;
    /**
     * Index of selected in items, kept in step through removals and sorts.
     */
    private int selectedIndex;
    /**
     * Horizontal offset added to item x when drawing, hit-testing and checking visibility.
     */
    private static int scrollX;
    /**
     * Bottom edge of the strip, passed to items as their vertical origin.
     */
    private static int scrollY;
    private boolean autoScroll = true;
    private static Icon gridPattern;
    private static Image groundImage;
    private static int margin;
    /**
     * Items dropped by the latest update because they reported state 1.
     */
    private static Vector removedItems;
    /**
     * Image names collected by hideAll and loadPlanetContents, later passed to
     * ImageCache2.removeUnusedImages.
     */
    private static Vector savedItems;
    private WeatherEffect controls;
    /**
     * Triplets of start color, end color and segment height in percent, as parsed by setGradient.
     */
    private int gradientStops[];
    /**
     * When true, paint tiles gridPattern across the strip 5 pixels below its top.
     */
    private boolean hasPattern;
    
    
}
