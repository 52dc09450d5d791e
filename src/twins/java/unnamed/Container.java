/*
 * A focusable page item that takes one of several forms chosen by its constructor: a captioned
 * command (state 1), a raw link (2), a titled list of links (3), an expandable box carrying five
 * extra arguments (4), or a still or animated image (5). The constructors fill the matching fields
 * and flags. Layout, paint and update then branch on expandable, imagePending and imageReady,
 * while activate picks one action by checking address, url, urls and command in that order. Images
 * load lazily through update, which the owner polls. The static fields are shared by every
 * instance and are cleared by staticSuperCleaningRoutine.
 */
package unnamed;

import galaxy.GameScreen;
import galaxy.Midlet;
import galaxy.SkinManager;
import galaxy.Texts;
import galaxy.Util;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class Container extends StringUtil
    implements Focusable
{

    /**
     * Shared placeholder drawn while an image is missing or an animation is still marked running;
     * the first image constructor loads it and the cleaning routine resets it to null.
     */
    private static Image placeholderImage;
    /**
     * One scratch rectangle reused by every paint call, so its contents only hold within a single
     * paint.
     */
    private static Bounds sharedBox;
    private String label;
    private String caption;
    private boolean highlighted;
    private String url;
    private String address;
    private String subject;
    private String message;
    private String subtitle;
    private String command;
    private String argument1;
    private String argument4;
    private String argument2;
    private String argument3;
    private String argument5;
    /**
     * Kind of item: 1 caption and command, 2 raw link, 3 link list, 4 expandable, 5 image; it
     * stays 0 when a constructor sets none, as the copy constructor does.
     */
    private int state;
    private boolean expandable;
    /**
     * imagePending means update still has to load the image; imageReady means animator already
     * holds frames. Either flag makes layout keep the constructor size and makes paint draw an
     * image.
     */
    private boolean imagePending;
    private boolean imageReady;
    private boolean initialized;
    private String resourceName;
    private int imageWidth;
    private int imageHeight;
    private boolean visible;
    private String browserTitle;
    private String urls[];
    private String urlLabels[];
    /**
     * Keeps the placeholder showing for a built animation; update copies animator.isPaused into it
     * until it first becomes false, after which it stays false.
     */
    private boolean animationRunning;
    private SpriteGroup animator;
    /**
     * Clip saved by paintImage before clipping to the item bounds so it can be restored
     * afterwards; null when no clipping was done.
     */
    private static Bounds clipArea;

    static
    {
        // Registers the class load with CalraRel under the key "i"; staticClinitSuperClone repeats
        // these two steps.
        CalraRel.classLoaded("i");
        sharedBox = new Bounds();
    }

    /**
     * Builds a copy with new text s that shares the source's caption, link, link arrays, command,
     * subtitle and parent; the arrays are shared rather than copied, and the address, arguments
     * and image state are not carried over.
     */
    public Container(Container container, String s)
    {
        super(s, 2, container.owner);
        visible = true;
        caption = container.caption;
        url = container.url;
        subtitle = container.subtitle;
        parent = container.parent;
        browserTitle = container.browserTitle;
        urls = container.urls;
        urlLabels = container.urlLabels;
        command = container.command;
        subtitle = container.subtitle;
        initialized = true;
    }

    /**
     * Command item: s1 is the caption and s2 the command, which may instead be split out of s1 as
     * setCaptionAndCommand does.
     */
    public Container(String s, String s1, String s2, Screen2 screen2)
    {
        super(s, 2, screen2);
        visible = true;
        setCaptionAndCommand(s1, s2);
        state = 1;
        initialized = true;
    }

    public Container(String s, String s1, Screen2 screen2)
    {
        super(s, 2, screen2);
        visible = true;
        setRawText(s1);
        initialized = true;
    }

    /**
     * Link list item: s1 is the list title, and s2 and s3 are the ':'-separated links and labels.
     */
    public Container(String s, String s1, String s2, String s3, Screen2 screen2)
    {
        super(s, 2, screen2);
        visible = true;
        setBrowserUrls(s1, s2, s3);
        initialized = true;
    }

    /**
     * Expandable item: s is only the label returned by getLabel, while s1 is the text passed to
     * the superclass. Unlike the other text constructors it leaves initialized false, so
     * isInitialized reports false for it.
     */
    public Container(String s, String s1, String s2, String s3, String s4, String s5, String s6, String s7, 
            String s8, Screen2 screen2)
    {
        super(s1, 2, screen2);
        visible = true;
        label = s;
        setCaptionAndCommand(s2, s3);
        argument1 = s4;
        argument4 = s5;
        argument2 = s6;
        argument3 = s7;
        argument5 = s8;
        state = 4;
        expandable = true;
    }

    /**
     * Image item of size i by j. The resource name s is also parsed as a number for
     * Layout.getFrame; a frame found there is ready at once, otherwise the item waits for update
     * to load the resource.
     */
    public Container(int i, int j, String s, Screen2 screen2)
    {
        super(null, 0, screen2);
        visible = true;
        resourceName = s;
        bounds.setSize(i, j);
        setAnchor(2);
        if(placeholderImage == null)
            placeholderImage = ImageCache.getImage(ImageCache.fourteenthSlot);
        animator = Layout.getFrame(Util.parseIntSafe(s));
        if(animator != null)
        {
            animator.startAnimation();
            imageReady = true;
        } else
        {
            imagePending = true;
        }
        state = 5;
    }

    public Container(int i, int j, String s, String s1, String s2, boolean flag, Screen2 screen2)
    {
        super(null, 0, screen2);
        visible = true;
        // Frame names are '~'-separated, so "a~b~c" gives three sprites, and the default durations
        // and indices below match that count.
        String frames[] = Util.splitByChar(s, '~');
        int l = frames.length;
        int durations[];
        // Without s1 every frame lasts 250, so three frames get {250, 250, 250}; otherwise the
        // durations come from the ':'-separated list.
        if(s1 == null)
        {
            durations = new int[l];
            for(int j1 = 0; j1 < l; j1++)
                durations[j1] = 250;

        } else
        {
            durations = Util.splitInts(s1, ':');
        }
        int indices[];
        // Without s2 the frames play in order {0, 1, ..., l - 1}; otherwise the ':'-separated
        // indices set the order.
        if(s2 == null)
        {
            indices = new int[l];
            for(int k1 = 0; k1 < l; k1++)
                indices[k1] = k1;

        } else
        {
            indices = Util.splitInts(s2, ':');
        }
        animator = new SpriteGroup();
        Sprite sprite[] = new Sprite[l];
        Midlet.sout((new StringBuffer()).append("framesCount = ").append(l).toString());
        for(int l1 = 0; l1 < l; l1++)
        {
            boolean flag1 = flag;
            // A frame name starting with a digit always makes its frame visible, whatever flag
            // says.
            if(frames[l1] != null && Character.isDigit(frames[l1].charAt(0)))
                flag1 = true;
            NamedImage nImg = ImageCache.getEntry(frames[l1]);
            nImg.setVisible(flag1);
            sprite[l1] = new Sprite(nImg);
        }

        animator.setFrames(sprite, durations, indices, 2);
        // Keeps the placeholder on screen until update sees animator.isPaused return false.
        animationRunning = true;
        bounds.setSize(i, j);
        setAnchor(2);
        imageReady = true;
        if(placeholderImage == null)
            placeholderImage = ImageCache.getImage(ImageCache.fourteenthSlot);
        state = 5;
    }

    /**
     * Turns the item into a link item: the transliterated text becomes url, so activate opens it
     * and paint shifts the text the other way.
     */
    public void setRawText(String s)
    {
        url = TextFormatter.transliterate(s);
        state = 2;
    }

    /**
     * Splits links and labels pairwise on ':'. For s1 "a:b" and s2 "A:B", urls becomes {"a","b"}
     * and urlLabels becomes {"A","B"}. The count comes from s1 alone, so s2 needs at least as many
     * parts. Only the links and the title are transliterated.
     */
    public void setBrowserUrls(String s, String s1, String s2)
    {
        browserTitle = TextFormatter.transliterate(s);
        int textEndIndex = 1 + Util.countChar(s1, ':');
        urls = new String[textEndIndex];
        urlLabels = new String[textEndIndex];
        int k = 0;
        int l = 0;
        for(int textStartIndex = 0; textStartIndex < textEndIndex; textStartIndex++)
        {
            // indexOf returns -1 for the last part, which then runs to the end of the string.
            int urlEndIndex = s1.indexOf(':', k);
            int labelEndIndex = s2.indexOf(':', l);
            if(urlEndIndex < 0)
                urlEndIndex = s1.length();
            if(labelEndIndex < 0)
                labelEndIndex = s2.length();
            urls[textStartIndex] = TextFormatter.transliterate(s1.substring(k, urlEndIndex));
            urlLabels[textStartIndex] = s2.substring(l, labelEndIndex);
            k = urlEndIndex + 1;
            l = labelEndIndex + 1;
        }

        state = 3;
    }

    public void setCaptionAndCommand(String s, String s1)
    {
        // With no explicit command, the first word becomes the command: "open home page" gives
        // command "open" and caption "home page". A space at index 0, or no space at all, leaves
        // the text whole and the command null.
        if(s1 == null && s != null)
        {
            int i = s.indexOf(' ');
            if(i > 0)
            {
                s1 = s.substring(0, i);
                s = s.substring(i + 1);
            }
        }
        caption = s;
        command = s1;
        state = 1;
    }

    /**
     * A missing subject or body falls back to a default text. Once address is set, activate sends
     * a message instead of taking any other action.
     */
    public void setMessageFields(String s, String s1, String s2)
    {
        if(s1 == null)
            s1 = Texts.get(Texts.DEFAULT_SUBJECT);
        if(s2 == null)
            s2 = Texts.get(Texts.DEFAULT_MESSAGE);
        address = TextFormatter.transliterate(s);
        subject = TextFormatter.transliterate(s1);
        message = TextFormatter.transliterate(s2);
    }

    /**
     * Image items keep the size given at construction and are only moved; all other items go
     * through the superclass layout.
     */
    protected void layout(int i, int j, int k)
    {
        if(!imagePending && !imageReady)
            super.layout(i, j, k);
        else
            bounds.setPosition(i, j);
    }

    protected void paint(Graphics g)
    {
        // Expandable items draw a grey bevelled box inset one pixel on the left and two at the
        // top. When highlighted they also get an outer frame two pixels larger on every side.
        if(expandable)
        {
            int i = bounds.getX() + 1;
            int j = bounds.getY() + 2;
            int k = bounds.getWidth() - 3;
            int l = bounds.getHeight() - 2;
            sharedBox.setBounds(i, j, k, l);
            sharedBox.fill(g, 0xaaaaaa);
            Bounds.drawBevel(g, sharedBox, SkinManager.colorDark, SkinManager.colorHighlight);
            if(highlighted)
            {
                sharedBox.setBounds(i - 2, j - 2, k + 4, l + 4);
                sharedBox.drawFrame(g, SkinManager.colorTransparent);
            }
        } else
        if(imagePending || imageReady)
        {
            if(state == 5)
                paintImage(g);
            else
            {
                // A subtitle gets a bar one font height minus two tall at the bottom when
                // highlighted, and otherwise a single line along the bottom edge.
                if(subtitle != null)
                {
                    TextFormatter fnt = Screen2.fontFor(2);
                    int i = bounds.getBottom();
                    int j = fnt.getFontHeight() - 2;
                    if(highlighted)
                            Bounds.fillRect(g, bounds.getX(), i - j, bounds.getWidth(), j + 1, SkinManager.colorTransparent);
                    else
                    {
                        g.setColor(SkinManager.colorTransparent);
                        g.drawLine(bounds.getX(), i, bounds.getRight(), i);
                    }
                }
                paintImage(g);
                // The focus outline is dashed for link and link list items and solid for the rest;
                // it is skipped when a subtitle bar already shows focus.
                if(highlighted && subtitle == null)
                    if(state == 2 || state == 3)
                    {
                        g.setColor(SkinManager.colorTransparent);
                        Util.drawDashedRect(g, bounds.getX(), bounds.getY(), bounds.getWidth() - 1, bounds.getHeight() - 1);
                    } else
                    {
                        Bounds.drawRect(g, bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight(), SkinManager.colorTransparent);
                    }
            }
        } else
        {
            // Text items shift by one step, two when highlighted; links shift the other way
            int i = 1;
            if(url != null)
                i = -1;
            if(highlighted)
                textOffset = 2 * i;
            else
                textOffset = 1 * i;
        }
        super.paint(g);
    }

    private void paintImage(Graphics g)
    {
        int i = bounds.getX();
        int j = bounds.getY();
        // The placeholder shows while nothing is loaded yet or while an animation is still marked
        // running. It is drawn only when it fits inside the bounds, but the grey frame is always
        // drawn.
        if((imagePending && animator == null) || (imageReady && animationRunning))
        {
            if(bounds.getWidth() >= placeholderImage.getWidth() && bounds.getHeight() >= placeholderImage.getHeight())
                g.drawImage(placeholderImage, i, j, 0);
            bounds.drawFrame(g, 0xc0c0c0);
        } else
        if(visible)
        {
            clipArea = null;
            // Clips only when the bounds differ from the loaded image size, and restores the
            // previous clip after painting.
            if(bounds.getWidth() != imageWidth || bounds.getHeight() != imageHeight)
            {
                clipArea = new Bounds(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
                bounds.clip(g);
            }
            animator.paintAt(g, i, j, 0);
            if(clipArea != null)
                clipArea.clip(g);
        }
    }

    /**
     * Polled to load or advance the image. Returns true only on the call that loads the image, and
     * false otherwise.
     */
    public boolean update()
    {
        if(imagePending)
        {
            // Loading waits until the item's bounds lie inside owner.busy.currentImage, and is
            // retried on each call while loadImages returns null.
            if(animator == null && resourceName != null && owner.busy.currentImage.contains(bounds))
            {
                Image im = owner.loadImages(resourceName);
                if(im != null)
                {
                    animator = new SpriteGroup(im, 4, 0);
                    imageWidth = animator.getWidth();
                    imageHeight = animator.getHeight();
                    // A zero width or height hides the image rather than clipping it away.
                    if(bounds.getWidth() == 0 || bounds.getHeight() == 0)
                        visible = false;
                    return true;
                }
            }
        } else
        if(imageReady)
        {
            // Each call advances the animation by one tick.
            animator.tick();
            if(animationRunning)
                animationRunning = animator.isPaused();
        }
        return false;
    }

    public void press()
    {
        highlighted = true;
    }

    public void release()
    {
        highlighted = false;
    }

    /**
     * Chooses one action by priority: message address, single link, link list menu, the two
     * confirm commands, and finally the owner's command handler. The handler gets the caption,
     * then argument1 to argument5 in order, which are the constructor values s4, s6, s7, s5 and
     * s8.
     */
    public void activate()
    {
        if(address != null)
            owner.showMessage(address, subject, message, caption, command);
        else
        if(url != null)
            owner.openLink(url);
        else
        if(urls != null)
            GameScreen.instance.createMenu(browserTitle, urls, urlLabels, "browser");
        else
        if(Util.equalsIgnoreCase(command, "confirm_yes"))
            GameScreen.setAdPlayback(true);
        else
        if(Util.equalsIgnoreCase(command, "confirm_no"))
            GameScreen.setAdPlayback(false);
        else
            owner.handleCommand(command, new String[] {
                caption, argument1, argument2, argument3, argument4, argument5
            });
    }

    public String getLabel()
    {
        return label;
    }

    public String getTooltip()
    {
        return null;
    }

    public boolean hasUrl()
    {
        return url != null;
    }

    public boolean isExpandable()
    {
        return expandable;
    }

    public void setSubtitle(String s)
    {
        subtitle = s;
    }

    public String getSubtitle()
    {
        return subtitle;
    }

    public String getResourceName()
    {
        return resourceName;
    }

    public void setResourceName(String s)
    {
        resourceName = s;
    }

    /**
     * These static checks return false for any component that is not a Container, so they can be
     * called on any child.
     */
    public static boolean isExpandableItem(Component component)
    {
        return (component instanceof Container) && ((Container)component).expandable;
    }

    public static boolean isUrlList(Component component)
    {
        return (component instanceof Container) && ((Container)component).urls != null;
    }

    public static boolean isImageItem(Component component)
    {
        return (component instanceof Container) && ((Container)component).state == 5;
    }

    public static boolean hasImage(Component component)
    {
        return (component instanceof Container) && (((Container)component).imagePending || ((Container)component).imageReady);
    }

    public static boolean isInitialized(Component component)
    {
        return (component instanceof Container) && ((Container)component).initialized;
    }

    /**
     * Image and expandable items report their bounds width here instead of a text measure.
     */
    public int computeHeight()
    {
        if(!hasImage(this) && !isExpandableItem(this))
            return super.computeHeight();
        else
            return bounds.getWidth();
    }



    /**
     * Repeats the static initializer so the shared box exists again after
     * staticSuperCleaningRoutine.
     */
    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("i");
        sharedBox = new Bounds();
    }

    /**
     * Drops all shared static references; staticClinitSuperClone must run before an expandable
     * item paints again, because that paint uses sharedBox.
     */
    public static void staticSuperCleaningRoutine()
    {
        placeholderImage = null;
        sharedBox = null;
        clipArea = null;
    }

}
