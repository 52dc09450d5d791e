/*
 * Keeps the GUI sprite table and skin colours as shared static state. Sprites come either from a
 * downloaded skin blob or from bundled resources chosen by version and screen density, and fire
 * images are appended after them. If the last skin sprite is a one-pixel-high strip, its pixels
 * replace the default colours and dependent widgets reload their images. The static block assigns
 * index fields in a fixed order; they name slots in the table that the draw helpers paint from.
 * Constructing a SkinManager only reloads this shared table.
 */
package galaxy;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

import unnamed.ChatLog;
import unnamed.DigitPicker;
import unnamed.FontLoader;
import unnamed.ImageCache;
import unnamed.ImageStore;
import unnamed.ListItem;
import unnamed.NamedImage;
import unnamed.PlanetMap;
import unnamed.SkinImages;

public final class SkinManager {

    /**
     * Running counter used while the static block hands out slot numbers.
     */
    private static int nextIndex;
    private static int logoIndex;
    private static int panelSpriteIndex;
    private static int leftButtonIndex;
    private static int buttonCapLeftIndex;
    private static int buttonCapRightIndex;
    private static int buttonCenterIndex;
    public static int progressTileIndex;
    public static int progressEndIndex;
    public static int progressEmptyIndex;
    public static int progressFullIndex;
    public static int colorTop;
    public static int colorBottom;
    public static int colorBorder;
    public static int colorShadow;
    public static int colorAccent;
    public static int colorTransparent;
    public static int colorFrame;
    public static int colorLight = 0xaaaaaa; //светлый
    public static int colorMid   = 0x707775; //средний
    public static int colorDark  = 0x444444; //темный
    public static int colorHighlight  = 0xcccccc;
    public static int iconIndex;
    public static int iconAltIndex;
    public static int titleIndex;
    public static int titleAltIndex;
    public static int skipIndex;
    public static int spareIndex;
    public static int titleCopyIndex;
    public static int panelIndex;
    public static int buttonIndex;
    public static int scrollIndex;
    public static int progressIndex;
    private static int lastKnownIndex;
    private static NamedImage[] sprites;
    public static int spriteCount;
    
    static {
        CalraRel.classLoaded("galaxy.i");
        colorTop = 0x5a8d02;
        colorBottom = 0xf7941d;
        colorBorder = 0x777777;
        colorShadow = 0x777777;
        colorAccent = 0xaf5a00;
        colorFrame = 0x3e3e3e;
        colorTransparent = 0;
        colorLight = 0xaaaaaa; //светлый
        colorMid = 0x707775; //средний
        colorDark = 0x444444; //темный
        colorHighlight = 0xcccccc;
        nextIndex = 0;
        // Slot 0 is skipped, so the logo gets slot 1. The sequence then gives the panel 7, the
        // buttons 8 to 11, the scroll 12, the progress parts 13 to 16 and lastKnownIndex 23.
        nextIndex++;
        logoIndex = nextIndex++;
        iconIndex = nextIndex++;
        iconAltIndex = nextIndex++;
        titleIndex = nextIndex++;
        // Some names are aliases for the same slot. titleAltIndex and titleCopyIndex equal
        // titleIndex (4), panelIndex equals panelSpriteIndex (7), and buttonIndex equals
        // buttonCenterIndex (11).
        titleAltIndex = titleIndex;
        skipIndex = nextIndex++;
        spareIndex = nextIndex++;
        titleCopyIndex = titleIndex;
        panelSpriteIndex = nextIndex++;
        panelIndex = panelSpriteIndex;
        leftButtonIndex = nextIndex++;
        buttonCapLeftIndex = nextIndex++;
        buttonCapRightIndex = nextIndex++;
        buttonCenterIndex = nextIndex++;
        buttonIndex = buttonCenterIndex;
        scrollIndex = nextIndex++;
        progressTileIndex = nextIndex++;
        progressEndIndex = nextIndex++;
        progressEmptyIndex = nextIndex++;
        progressFullIndex = nextIndex++;
        // Slots 17 to 20 and later slot 22 get no name but still advance the counter. Removing
        // these increments would move progressIndex and lastKnownIndex.
        nextIndex++;
        nextIndex++;
        nextIndex++;
        nextIndex++;
        progressIndex = nextIndex++;
        nextIndex++;
        lastKnownIndex = nextIndex++;
    }
    
    public SkinManager(boolean flag) {
        if(flag) {
            byte skinData[];
            if(!isValidSkin(skinData = ImageStore.loadSkin())) {
                Midlet.sout("incorrect skin, set default");
                // The nested constructor does the whole job on the shared statics: it loads the
                // bundled sprites, reads the colours and appends the fire images. This constructor
                // therefore returns without repeating those steps.
                new SkinManager(false);
                return;
            }
            loadSkin(skinData);
        } else {
            String prefix = "/res/gui";
            if(Midlet.fnIsVersionKCell()) prefix = "/res/kcell/gui";
            String imageKey;
            // Suffix "2" is used only for high-density screens in mode one, otherwise "1". When
            // fnIsVersionKCell is true the separate kcell prefix is used.
            if(GameScreen.isHighDensity() && GameScreen.isModeOne()) {
                imageKey = prefix + "2";
            } else {
                imageKey = prefix + "1";
            }
            setSprites(ImageCache.loadImages(imageKey));
        }
        readColorsFromImage();
        appendFireSprites();
    }
    
    public SkinManager(byte skinData[]) {
        loadSkin(skinData);
        readColorsFromImage();
        appendFireSprites();
    }
    
    /**
     * Appends fire images, loaded without caching, after the skin sprites. spriteCount records the
     * skin count, so fire image n sits at spriteCount + n. For example, 24 skin sprites and 3 fire
     * images give 27 slots, with fire in 24 to 26.
     */
    private static void appendFireSprites() {
        Image images[];
        int j = (images = ImageCache.loadImagesNoCache("/res/fire", false)).length;
        int k = spriteCount = sprites.length;
        NamedImage merged[] = new NamedImage[k + j];
        System.arraycopy(sprites, 0, merged, 0, k);
        for(int l = 0; l < j; l++) {
            merged[k + l] = new NamedImage(images[l]);
        }
        sprites = merged;
    }
    
    private static void loadSkin(byte skinData[]) {
        // A null blob, or any exception while reading it, falls back to the bundled sprites for
        // this version and density.
        if(skinData == null) {
            loadDefaultSprites();
            return;
        }
        try {
            ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(skinData);
            DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
            setSprites(ImageCache.readImages(datainputstream));
            datainputstream.close();
            bytearrayinputstream.close();
            if(sprites == null) {
                loadDefaultSprites();
            }
            return;
        }
        catch(Exception exception) {
            loadDefaultSprites();
        }
    }
    
    private static void loadDefaultSprites() {
        String prefix = "/res/gui";
        if(Midlet.fnIsVersionKCell()) prefix = "/res/kcell/gui";
        if(GameScreen.isHighDensity() && GameScreen.isModeOne()) {
            setSprites(ImageCache.loadImages(prefix + "2"));
        } else {
            setSprites(ImageCache.loadImages(prefix + "1"));
        }
    }
    
    /**
     * Decodes only the panel image from the blob and checks its height against the screen type.
     * High-density mode-one screens need at least 17 pixels; all others need at most 17. A null
     * blob or a null image is rejected.
     */
    public static boolean isValidSkin(byte skinData[]) {
        if(skinData == null) {
            return false;
        }
        try {
            ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(skinData);
            DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
            int i = panelSpriteIndex;
            // With a valid license, setSprites adds a gap at skipIndex (5), which lies below the
            // panel slot. The panel therefore sits one position lower in the blob, at 6 instead of
            // 7.
            if(GameScreen.hasValidLicense()) i--;
            Image image = ImageCache.readImage(datainputstream, i);
            datainputstream.close();
            bytearrayinputstream.close();
            if(image == null) {
                return false;
            }
            if(GameScreen.isHighDensity() && GameScreen.isModeOne()) {
                if(image.getHeight() < 17) {
                    return false;
                }
            } else if(image.getHeight() > 17) {
                return false;
            }
        }
        catch(Exception exception) {
            return true;
        }
        return true;
    }
    
    /**
     * With a valid license and at most lastKnownIndex + 1 images, the table gets one extra slot
     * and skipIndex stays null. For example, 23 images become 24 slots: images 0 to 4 fill slots 0
     * to 4, slot 5 stays empty, and images 5 to 22 go to slots 6 to 23.
     */
    private static void setSprites(Image images[]) {
        int i = images.length;
        boolean flag = false;
        if(GameScreen.hasValidLicense() && i - 1 <= lastKnownIndex) {
            i++;
            flag = true;
        }
        sprites = new NamedImage[i];
        for(int j = 0, k = 0; j < i; j++) {
            if(flag != true || j != skipIndex) {
                sprites[j] = new NamedImage(images[k]);
                sprites[j].setType(1);
                k++;
            }
        }
    }
    
    private static void readColorsFromImage() {
        // This runs before appendFireSprites, so the last entry is the last skin sprite, not a
        // fire image.
        Image image = sprites[sprites.length - 1].getImage();
        if(image == null) {
            return;
        }
        // Only a one-pixel-high strip counts as a colour table. Otherwise the defaults stay and
        // the widget reloads below are skipped.
        if(image.getHeight() != 1) {
            return;
        }
        image.getHeight();
        image.getWidth();
        int pixels[] = new int[image.getHeight() * image.getWidth()];
        int l = image.getWidth();
        try {
            image.getRGB(pixels, 0, l, 0, 0, image.getWidth(), image.getHeight());
            // Pixel order is 0 top, 1 bottom, 2 border, 3 accent, 4 frame, 5 shadow, and
            // transparent copies accent. A strip narrower than six pixels stops at the first
            // missing index, keeps the colours already read and still runs the reloads below.
            colorTop = pixels[0];
            colorBottom = pixels[1];
            colorBorder = pixels[2];
            colorAccent = pixels[3];
            colorFrame = pixels[4];
            colorShadow = pixels[5];
            colorTransparent = colorAccent;
        }
        catch(Exception exception) {
        }
        // Widgets that cache sprites from this table refresh them once the colours are in place.
        SoftKeyBar.loadImage();
        Scrollbar.reloadImages(true);
        PlanetMap.loadTileImage();
        ChatLog.reloadImages();
        SkinImages.reloadImages();
        ListItem.reloadImages(true);
        DigitPicker.loadImages();
    }
    
    public static NamedImage getSprite(int i) {
        // Returns null for any index outside 0..length-1. A slot inside the range can still hold
        // null, such as the licensed gap at skipIndex.
        if(i < 0 || i > sprites.length - 1) {
            return null;
        } else {
            return sprites[i];
        }
    }
    
    public static Image getSpriteImage(int i) {
        NamedImage namedimage;
        if((namedimage = getSprite(i)) == null) return null;
        else return sprites[i].getImage();
    }
    
    public static void drawPanel(Graphics g, int i, int j, int k, int l) {
        Util.drawTiled(g, sprites[panelSpriteIndex].getImage(), i, j, k, 0, 0);
    }
    
    public static void drawTitledPanel(Graphics g, String s, int i, int j, int k, int l, int i1) {
        Util.drawTiled(g, sprites[panelSpriteIndex].getImage(), i, j, k, 0, 0);
        if(s != null) {
            // Centres the title on the panel one pixel above j. For example, a panel at x 10 and
            // 100 wide puts the text anchor at x 60.
            int j1 = k / 2;
            FontLoader.drawString(g, s, i + j1, j - 1, 1, 3);
        }
    }
    
    public static void drawBackground(Graphics g, int i, int j, int k, int l, int i1) {
        // An i1 of -1 fills the area with the tiled left-button sprite instead of a solid colour.
        // The button edges are drawn over either fill.
        if(i1 == -1) {
            drawLeftButton(g, i, j, k, l);
        } else {
            g.setColor(i1);
            g.fillRect(i, j, k, l);
        }
        drawButtons(g, i, j, k, l);
    }
    
    public static void drawProgress(Graphics g, int i, String s, int j, boolean flag) {
        int l = sprites[progressTileIndex].getImageWidth();
        int i1;
        // Width j is extended by 10, and tiles are laid from x 0 until they pass it. For example,
        // j 50 and tile width 8 place tiles at 0, 8 … 56, and the end cap goes at x 64.
        for(i1 = 0, j += 10; i1 < j; i1 += l) {
            sprites[progressTileIndex].drawImage(g, i1, i, 0);
        }
        sprites[progressEndIndex].drawImage(g, i1, i, 0);
        // The flag chooses the full or empty indicator at (1, i+3). The label starts at x 12,
        // clear of the indicator.
        if(flag) {
            sprites[progressFullIndex].drawImage(g, 1, i + 3, 0);
        } else {
            sprites[progressEmptyIndex].drawImage(g, 1, i + 3, 0);
        }
        sprites[progressEndIndex].drawImage(g, i1, i, 0);
        FontLoader.drawString(g, s, 12, i - 2, 0, 4);
    }
    
    public static void drawLogo(Graphics g, int i, int j) {
        // Anchor 33 is Graphics.HCENTER | Graphics.BOTTOM, so (i, j) is the logo's bottom centre.
        g.drawImage(sprites[logoIndex].getImage(), i, j, 33);
    }
    
    public static void drawLeftButton(Graphics g, int i, int j, int k, int l) {
        Util.drawTiled(g, sprites[leftButtonIndex].getImage(), i, j, k, l, 0);
    }
    
    public static void drawButtons(Graphics g, int i, int j, int k, int l) {
        // Left and right caps go at x i and i+k. The centre sprite runs along the top edge, and
        // buttonIndex, which is the same slot, runs along the bottom at j+l.
        Util.drawTiled(g, sprites[buttonCapLeftIndex].getImage(), i, j, 0, l, 0);
        Util.drawTiled(g, sprites[buttonCapRightIndex].getImage(), i + k, j, 0, l, 2);
        Util.drawTiled(g, sprites[buttonCenterIndex].getImage(), i, j, k, 0, 0);
        Util.drawTiled(g, sprites[buttonIndex].getImage(), i, j + l, k, 0, 1);
    }
    
    public static int getPanelHeight() {
        // The sprite table must already be loaded by a constructor, or this dereferences null.
        return sprites[panelSpriteIndex].getImage().getHeight();
    }
    
    /**
     * Repeats the static block, restoring the class-load indices and default colours. It leaves
     * the sprite table untouched.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("galaxy.i");
        colorTop = 0x5a8d02;
        colorBottom = 0xf7941d;
        colorBorder = 0x777777;
        colorShadow = 0x777777;
        colorAccent = 0xaf5a00;
        colorFrame = 0x3e3e3e;
        colorTransparent = 0;
        colorLight = 0xaaaaaa; //светлый
        colorMid = 0x707775; //средний
        colorDark = 0x444444; //темный
        colorHighlight = 0xcccccc;
        nextIndex = 0;
        nextIndex++;
        logoIndex = nextIndex++;
        iconIndex = nextIndex++;
        iconAltIndex = nextIndex++;
        titleIndex = nextIndex++;
        titleAltIndex = titleIndex;
        skipIndex = nextIndex++;
        spareIndex = nextIndex++;
        titleCopyIndex = titleIndex;
        panelSpriteIndex = nextIndex++;
        panelIndex = panelSpriteIndex;
        leftButtonIndex = nextIndex++;
        buttonCapLeftIndex = nextIndex++;
        buttonCapRightIndex = nextIndex++;
        buttonCenterIndex = nextIndex++;
        buttonIndex = buttonCenterIndex;
        scrollIndex = nextIndex++;
        progressTileIndex = nextIndex++;
        progressEndIndex = nextIndex++;
        progressEmptyIndex = nextIndex++;
        progressFullIndex = nextIndex++;
        nextIndex++;
        nextIndex++;
        nextIndex++;
        nextIndex++;
        progressIndex = nextIndex++;
        nextIndex++;
        lastKnownIndex = nextIndex++;
    }
    
    /**
     * Zeroes the colours and private indices and drops the table. Public index fields such as
     * iconIndex, panelIndex and the progress slots keep their values.
     */
    public static void staticSuperCleaningRoutine() {
        colorTop = 0;
        colorBottom = 0;
        colorBorder = 0;
        colorShadow = 0;
        colorAccent = 0;
        colorFrame = 0;
        colorTransparent = 0;
        colorLight = 0;
        colorMid = 0;
        colorDark = 0;
        colorHighlight = 0;
        sprites = null;
        nextIndex = 0;
        logoIndex = 0;
        panelSpriteIndex = 0;
        leftButtonIndex = 0;
        buttonCapLeftIndex = 0;
        buttonCapRightIndex = 0;
        buttonCenterIndex = 0;
        lastKnownIndex = 0;
        spriteCount = 0;
    }
    
}
