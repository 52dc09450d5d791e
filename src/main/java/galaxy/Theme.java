/*
 * Holds the game's global UI palette and a static table of skin sprites, and draws panels, frames,
 * buttons, the cursor and scroll bars from that table. The static block gives each named index a
 * fixed slot in the table, and some names share a slot. A constructor fills the table either from
 * stored skin bytes, after isValidSkin accepts them, or from a bundled image set chosen by screen
 * and feature checks. initColors then reads the palette from the last sprite and tells other UI
 * classes to reload their graphics, and initFireSprites appends the fire frames. Every draw method
 * reads the shared static sprites, so a Theme must be built before any drawing.
 */
package galaxy;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

import unnamed.ChatLog2;
import unnamed.DigitSpinner;
import unnamed.FontFactory;
import unnamed.Icon;
import unnamed.ImageCache2;
import unnamed.MenuItem;
import unnamed.PlanetMap2;
import unnamed.RmsImageCache;
import unnamed.StatusList;

public final class Theme {
	/**
	 * Default colours from the static block; initColors replaces the first six, and
	 * colorFaceDefault, when the last sprite is a one-pixel-high palette strip.
	 */
	public static int colorFrame;//全局色
	public static int colorLight;
	public static int colorShadow;
	public static int colorDark;
	public static int colorFace;
	public static int colorText;
	
	public static int colorFaceDefault;
	public static int colorGray;
	public static int colorDarkGray;
	public static int colorMid;
	public static int colorLightGray;
	
	/**
	 * Indexed by the slot constants below; null until a constructor runs, and fire frames occupy
	 * the tail from fireSpriteStart onward.
	 */
	private static Icon[] sprites;
	//图标管理
	private static int spriteCounter;
	private static int cursorIndex;//游标
	public static int checkIndex; 
	public static int radioIndex;
	public static int panelIndex; 
	public static int panelCopyIndex;
	public static int scrollbarIndex; 
	public static int scrollThumbIndex;
	public static int panelBaseIndex;
	
	private static int backgroundIndex;//背景
	public static int titleIndex;
	
	
	private static int buttonLeftIndex;//左边按键
	
	
	private static int frameTopLeftIndex;
	private static int frameTopRightIndex;
	
	private static int frameTopIndex;
	public static int frameBottomIndex;
	public static int frameBottomLeftIndex;//底部左边

	
	public static int tileIndex;
	public static int tileEndIndex;
	
	public static int arrowIndex;//箭头
	public static int arrowActiveIndex;
	
	public static int buttonIndex;//按键
	
	private static int extraSpriteIndex;
	
	public static int fireSpriteStart;

    static {
        CalraRel.classLoaded("galaxy.w");
        
        
    	colorFrame = 0x5A8D02;
    	colorLight = 0xF7941D;
        colorShadow = 0x777777;
        colorDark = 0x777777;
        colorFace = 0xAF5A00;
        colorText = 0x3E3E3E;
        colorFaceDefault = 0x00000000;
    	colorGray = 0xAAAAAA;
    	colorDarkGray = 0x707775;
    	colorMid = 0x444444;
    	colorLightGray = 0xCCCCCC;
    	
    	// Slot 0 gets no name. The counter starts at 1, so cursor is 1, check 2, radio 3, panel
    	// and panelCopy 4, scrollbar 5, scrollThumb 6, background and title 7, buttonLeft 8, frame
    	// corners 9 and 10, frameTop and frameBottom 11, frameBottomLeft 12, tile 13, tileEnd 14,
    	// arrows 15 and 16, button 21 and extraSprite 23.
    	spriteCounter=0;
    	spriteCounter++;
        cursorIndex = spriteCounter++;
    	
    	checkIndex=spriteCounter++;
    	radioIndex=spriteCounter++;

    	// No increment here, so panelIndex and panelCopyIndex both name slot 4; the same pattern
    	// pairs background with title and frameTop with frameBottom.
    	panelIndex=spriteCounter;
        panelCopyIndex=spriteCounter++;
        
        scrollbarIndex=spriteCounter++;//滚动条
        scrollThumbIndex=spriteCounter++;
        
        panelBaseIndex=panelIndex;
        
    	backgroundIndex=spriteCounter;//背景
    	titleIndex=spriteCounter++;
    	
    	buttonLeftIndex=spriteCounter++;//左边按键
    	
    	
    	frameTopLeftIndex=spriteCounter++;
    	frameTopRightIndex=spriteCounter++;
    	
    	frameTopIndex=spriteCounter;
    	frameBottomIndex=spriteCounter++;
    	
    	frameBottomLeftIndex=spriteCounter++;

    	tileIndex=spriteCounter++;
    	tileEndIndex=spriteCounter++;
        arrowIndex=spriteCounter++;//箭头
        arrowActiveIndex =spriteCounter++;
    	// Slots 17 to 20 are skipped and have no named index.
    	spriteCounter++;
    	spriteCounter++;
    	spriteCounter++;
    	spriteCounter++;
    	
    	
    	buttonIndex=spriteCounter++;//按键


        spriteCounter++;
    	
        // extraSpriteIndex (23) is the threshold loadSpritesFromImages uses to decide whether to
        // insert an empty slot.
        extraSpriteIndex = spriteCounter++;
    }

    public Theme(boolean from_storage) {
        if (from_storage) {
            byte[] data;
            data=RmsImageCache.loadSkin();
        	if (isValidSkin(data)) {
        		if (!loadSpritesFromBytes(data)) return;
        	} else {
        		GameMidlet.sout("incorrect skin, set default");
        		// Building a default Theme fills the shared static sprites and runs initColors and
        		// initFireSprites itself, so return skips repeating them for this instance.
        		new Theme(false);
        		return;
        	}
    	} else {//默认皮肤
            String res;
            // Picks one of four bundled image sets: kcell or plain, and the gui2 set only when the
            // screen is large and isTallScreen holds.
            if (GameMidlet.fnIsVersionKCell()) {
                if (GalaxyCanvas.isLargeScreen() && GalaxyCanvas.isTallScreen()) {
                    res = "/res/kcell/gui2";
                } else {
                    res = "/res/kcell/gui1";
                }
            } else {
                if (GalaxyCanvas.isLargeScreen() && GalaxyCanvas.isTallScreen()) {
                    res = "/res/gui2";
                } else {
                    res = "/res/gui1";
                }
            }
            loadSpritesFromImages(ImageCache2.loadImages(res));
        }
        // Order matters: initColors takes the palette from the last sprite, so it must run before
        // initFireSprites appends fire frames to the end.
        initColors();//调色盘
        initFireSprites();//Fire
    }
    
    /**
     * Loads the given bytes without the isValidSkin check.
     */
    public Theme(byte[] data) {
        if (!loadSpritesFromBytes(data)) return;
        initColors();
        initFireSprites();
    }
    
    private static void initFireSprites() {
        Image[] images = ImageCache2.loadImagesWithoutCache("/res/fire", false);
        
        // Fire frame k ends up at fireSpriteStart + k; with 25 skin sprites and 3 fire images they
        // sit at 25, 26 and 27.
        fireSpriteStart = sprites.length;
        Icon[] sites = new Icon[sprites.length + images.length];
        
        System.arraycopy(sprites, 0, sites, 0, sprites.length);
        
        for (int i = 0; i < images.length; i++) {
			// Unlike skin sprites, fire icons are not given setType(1).
			sites[sprites.length + i] = new Icon(images[i]);
		}
        
        sprites = sites;
        
    }

	private static boolean loadSpritesFromBytes(byte[] data) {
		// Missing data or any read error falls back to the bundled default theme, which sets its
		// colours and fire frames itself; false tells the caller not to repeat them.
		if (data==null) {
                new Theme(false); /* Default theme */
                return false;
            }

            try {
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);
                loadSpritesFromImages(ImageCache2.readImages(dis));
                dis.close();
                bais.close();
                if (sprites == null) {
                    new Theme(false); /* Default theme */
                    return false;
                }
            } catch (Exception e) {
                new Theme(false); /* Default theme */
                return false;
            }
            return true;
	}
	
	public static boolean isValidSkin( byte[] data ) {
		if (data==null) return false;
		try {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            // Only the background sprite is read. When hasFeature holds, loadSpritesFromImages
            // inserts an empty scrollbar slot, so in the stored list the background is one
            // position earlier: image 6 instead of slot 7.
            int spriteNum = backgroundIndex;
            if (GalaxyCanvas.hasFeature()) spriteNum--;
            Image bgImage = ImageCache2.readImageAt( dis, spriteNum ); // bg sprite
            dis.close();
            bais.close();
            if (bgImage==null) return false;
            // The large sending layout needs a background at least 17 pixels high and the other
            // layout at most 17, so exactly 17 passes either way.
            if (GalaxyCanvas.isLargeScreen() && GalaxyCanvas.isTallScreen()) {
            	if (bgImage.getHeight() < 17) {
            		return false;
            	}
            } else {
            	if (bgImage.getHeight() > 17) {
            		return false;
            	}
            }
		} catch (Exception e) {
			return false;
		}
		return true;
	}

    private static void loadSpritesFromImages(Image[] images) {
    	int skip=0;
    	// With the feature on and at most extraSpriteIndex + 1 (24) images, the table gets one
    	// extra slot so the stored images line up with the fixed indices.
    	if (GalaxyCanvas.hasFeature() && images.length-1 <= extraSpriteIndex) {
    		sprites = new Icon[images.length+1];
    		skip=1;
    	} else {
    		sprites = new Icon[images.length];
    	}
        // With 24 images and skip set, images 0 to 4 fill slots 0 to 4, slot 5 stays null and
        // images 5 to 23 fill slots 6 to 24; without skip the mapping is one-to-one.
        for (int s = 0, i = 0; s < sprites.length; s++) {
        	// the scrollbar slot stays empty when an extra slot was added
        	if (skip != 1 || s != scrollbarIndex) {
        		sprites[s] = new Icon(images[i++]);
                sprites[s].setType(1);
        	}
        }
	}

	private static void initColors() {
		
    	// The last sprite is read as a palette strip whose first six pixels are, in order, frame,
    	// light, shadow, face, text and dark.
    	Image panelColors = sprites[sprites.length - 1].getImage();
    	
    	if (panelColors == null) return;
    	// A last sprite that is not one pixel high keeps the default colours and also skips the
    	// reload calls below.
    	if (panelColors.getHeight() != 1) return;

    	    	
		int height = panelColors.getHeight();
		int width  = panelColors.getWidth();
		int[] rgb = new int[width * height];
	
		int scanlength = panelColors.getWidth();
		
		try{
			panelColors.getRGB(rgb,0,scanlength,0,0,panelColors.getWidth(),panelColors.getHeight());
			colorFrame  =rgb[0];
			colorLight =rgb[1];
			colorShadow=rgb[2];
			colorFace  =rgb[3];
			colorText  =rgb[4];
			colorDark =rgb[5];
			colorFaceDefault=Theme.colorFace;
			
		} catch (Exception e) {
			}
		
		// These classes reload their graphics only after the colours are set, so they pick up the
		// new sprites and palette.
		SoftKeys.loadBarImage();
		ScrollBar.loadImages(true);
		PlanetMap2.loadGraphics();
		ChatLog2.reloadColors();
		StatusList.loadIcon();
		MenuItem.loadIcons(true);
		DigitSpinner.loadArrows();//箭头
	}

	public static Icon getSprite(int id) {//第i张图标 ,如果序号小于图标数量
		// Out-of-range ids return null; an in-range slot may also be null, such as the skipped
		// scrollbar slot.
		if (id<0 || id>sprites.length-1) {
			return null;
		} else {
			return sprites[id];
		}
	}
	public static Image getSpriteImage(int id) {
		Icon s;
		if ( (s=getSprite(id))==null ) {
			return null;
		} else {
			return sprites[id].getImage();
		}
	}

	public static void drawBackground(Graphics g, int x, int y, int w, int h) {
		Utils.tileImage(g, sprites[backgroundIndex].getImage(), x, y, w, 0, 0);
	}
	
	public static void drawTitledPanel(Graphics g, String title, int x, int y, int w, int h, int y_offset) {
		// The title is centred on the panel's midpoint, one pixel above y.
		Utils.tileImage(g, sprites[backgroundIndex].getImage(), x, y, w, 0, 0);
		if (title != null) FontFactory.drawSlotText(g, title,
							x+w/2, y-1,
							1,
							3);
	}

	public static void drawButton(Graphics g, int x, int y, int w, int h) {
        Utils.tileImage(g, sprites[buttonLeftIndex].getImage(), x, y, w, h, 0);
    }
	
	public static void drawFrame(Graphics g, int x, int y, int w, int h) {
		// The two corner sprites are drawn along the left edge at x and the right edge at x+w.
		Utils.tileImage(g, sprites[frameTopLeftIndex].getImage(),
						x, y, 0, h,
						0);
		Utils.tileImage(g, sprites[frameTopRightIndex].getImage(),
						x+w, y, 0, h,
						2);
		// Top and bottom edges use the same slot (11) at y and y+h and differ only in the last
		// argument.
		Utils.tileImage(g, sprites[frameTopIndex].getImage(),
						x, y, w, 0,
						0);
		Utils.tileImage(g, sprites[frameBottomIndex].getImage(),
                x, y+h, w, 0,
                1);
	}

	public static void drawBox(Graphics g, int x, int y, int w, int h, int bgcolor) {
		// -1 means draw the button sprite instead of a solid fill; the frame is drawn over the box
		// either way.
		if (bgcolor == -1) {
            drawButton(g, x, y, w, h);
        } else {
            g.setColor(bgcolor);
            g.fillRect(x, y, w, h);
        }
		Theme.drawFrame(g, x, y, w, h);
	}

	public static int getPanelHeight() {
		// The background and title share slot 7, so this is also the title strip height.
		return sprites[backgroundIndex].getImage().getHeight();
	}
	
	public static void drawCursor(Graphics g, int x, int y) {
		// The image's bottom centre lands on (x, y).
		g.drawImage(sprites[cursorIndex].getImage()
					, x
					, y
					, Graphics.HCENTER|Graphics.BOTTOM);
	}

	public static void drawScrollBar(Graphics g, int y, String name, int name_width, boolean active) {
		int w = sprites[Theme.tileIndex].getWidth();
		
		int start=0;
		int till=name_width;
		till+=10;
		int x;
		// Tiles start at x=0 until they cover name_width+10. With an 8-pixel tile and name_width
		// 20, tiles go at 0, 8, 16 and 24, and the end cap at 32.
		for (x=start; x<till; x+=w) {
			sprites[Theme.tileIndex].draw(g, x, y, 0);
		}
		sprites[Theme.tileEndIndex].draw(g, x, y, 0);
		
		if (active) {
			sprites[Theme.arrowActiveIndex].draw(g, 1, y + 3, 0);
		} else {
			sprites[Theme.arrowIndex].draw(g, 1, y + 3, 0);
		}
		sprites[Theme.tileEndIndex].draw(g, x, y, 0);
		// The name is drawn at x 12, to the right of the arrow drawn at x 1.
		FontFactory.drawSlotText(g, name, 12, y-2, 0, 4);
	}

	/**
	 * Sets exactly what the static block sets, so calling it after staticSuperCleaningRoutine
	 * restores the default colours and slot numbers.
	 */
	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("galaxy.w");
		colorFrame = 0x5A8D02;
		colorLight = 0xF7941D;
		colorShadow = 0x777777;
		colorDark = 0x777777;
		colorFace = 0xAF5A00;
		colorText = 0x3E3E3E;
		colorFaceDefault = 0x00000000;
		colorGray = 0xAAAAAA;
		colorDarkGray = 0x707775;
		colorMid = 0x444444;
		colorLightGray = 0xCCCCCC;
		
		spriteCounter=0;
		spriteCounter++;
		cursorIndex = spriteCounter++;
		
		checkIndex=spriteCounter++;
		radioIndex=spriteCounter++;
		
		panelIndex=spriteCounter;
		panelCopyIndex=spriteCounter++;
		
		scrollbarIndex=spriteCounter++;
		scrollThumbIndex=spriteCounter++;
		
		panelBaseIndex=panelIndex;
		
		backgroundIndex=spriteCounter;
		titleIndex=spriteCounter++;
		
		buttonLeftIndex=spriteCounter++;
		
		frameTopLeftIndex=spriteCounter++;
		frameTopRightIndex=spriteCounter++;
		
		frameTopIndex=spriteCounter;
		frameBottomIndex=spriteCounter++;
		
		frameBottomLeftIndex=spriteCounter++;
		
		tileIndex=spriteCounter++;
		tileEndIndex=spriteCounter++;
		arrowIndex=spriteCounter++;
		arrowActiveIndex =spriteCounter++;
		spriteCounter++;
		spriteCounter++;
		spriteCounter++;
		spriteCounter++;
		
		buttonIndex=spriteCounter++;
		
		spriteCounter++;
		
		extraSpriteIndex = spriteCounter++;
	}

	public static void staticSuperCleaningRoutine() {
		colorFrame = 0;
		colorLight = 0;
		colorShadow = 0;
		colorDark = 0;
		colorFace = 0;
		colorText = 0;
		colorFaceDefault = 0;
		colorGray = 0;
		colorDarkGray = 0;
		colorMid = 0;
		colorLightGray = 0;
		// sprites becomes null, so drawing throws until a Theme is built again; the public index
		// fields such as checkIndex keep their values.
		sprites = null;
		spriteCounter = 0;
		cursorIndex = 0;
		backgroundIndex = 0;
		buttonLeftIndex = 0;
		frameTopLeftIndex = 0;
		frameTopRightIndex = 0;
		frameTopIndex = 0;
		extraSpriteIndex = 0;
		fireSpriteStart = 0;
	}
}
