/*
 * Implements one clickable screen node that acts as a text link, a command link, a button, or a
 * still or animated image, depending on which constructor builds it. Each constructor records its
 * kind in state: 1 for a command, 2 for a URL, 3 for browser parameters, 4 for a button and 5 for
 * an image. On each tick, update2 either loads a missing image once the owner's display fits the
 * bounds, or advances the frames. paint draws the decoration for the link's kind and then hands
 * over to Label for the text. update performs the activation: it tries an info panel, then a URL,
 * then browser parameters, then the confirm actions, and otherwise sends the action with its
 * arguments.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import galaxy.GalaxyCanvas;
import galaxy.GameMidlet;
import galaxy.Messages;
import galaxy.Theme;
import galaxy.Utils;
import calrarel.CalraRel;

public final class Link extends Label implements Listener{
    /**
     * Shared by every instance and filled from the mask slot by the first image link that is
     * built; staticSuperCleaningRoutine clears it.
     */
    private static Image loadingImage;
    /**
     * Copies the target fields from the template but takes new text. The parameter arrays are
     * shared by reference, and state is not copied, so it keeps its default of 0.
     */
    public Link(Link template, String text){
        super(text, 2, template.screen);
        label = template.label;
        url = template.url;
        tag = template.tag;
        parent = template.parent;
        baseUrl = template.baseUrl;
        paramNames = template.paramNames;
        paramValues = template.paramValues;
        action = template.action;
        setTag(template.tag);
        simple = true;
    }
    /**
     * The image name is parsed as a frame number. A cached frame makes the link loaded at once;
     * otherwise missing stays set, so update2 later loads the image by name.
     */
    public Link(int width, int height, String imageName, Screen screen){
        super(null, 0, screen);
        this.imageName = imageName;
        bounds.setSize(width, height);
        setVAlign(2);
        if(loadingImage==null)
            loadingImage = ImageCache2.getImage(ImageCache2.maskSlot);
        animation = SmilePicker.getFrame(Utils.parseIntSafe(imageName));
        if(animation!=null){
            animation.restartAnimation();
            loaded = true;
        }else
            missing = true;
        state = 5;
    }
    /**
     * Frame names are separated by '~'; delays and order are separated by ':'. With both lists
     * null, "a~b~c" gives delays {250,250,250} and order {0,1,2}.
     */
    public Link(int width, int height, String frameNames, String delayList, String orderList, boolean forceVisible, Screen screen){
        super(null, 0, screen);
        int n;
        String frames[] = Utils.splitByChar(frameNames, '~');
        int c = frames.length;
        int delays[];
        if(delayList!=null)
            delays = Utils.splitToInts(delayList, ':');
        else{
            delays = new int[c];
            for (n=0;n<c;n++)
                delays[n]=250;
        }
        int order[];
        if(orderList!=null)
            order = Utils.splitToInts(orderList, ':');
        else{
            order = new int[c];
            for (n=0;n<c;n++)
                order[n]=n;
        }
        animation = new AnimatedGroup();
        SpriteView drawables[] = new SpriteView[c];
        GameMidlet.sout("framesCount = " + c);
        for(n=0;n<c;n++){
            boolean frameVisible = forceVisible;
            // frames named by a number are always shown
            if(frames[n]!=null && Character.isDigit(frames[n].charAt(0)))
                frameVisible = true;
            Icon iconDrawable = ImageCache2.requestImage(frames[n]);
            iconDrawable.setVisible(frameVisible);
            drawables[n] = new SpriteView(iconDrawable);
        }
        // Setting animating makes paintAnimation show the placeholder until update2 sees that the
        // animation has stopped.
        animation.setFrames(drawables, delays, order, 2);
        animating = true;
        bounds.setSize(width, height);
        setVAlign(2);
        state = 5;
        loaded = true;
        if(loadingImage==null)
            loadingImage = ImageCache2.getImage(ImageCache2.maskSlot);
    }
    /**
     * The arguments arrive in the order arg1, arg4, arg2, arg3, arg5 and are stored by name.
     * update sends them as label followed by arguments 1 to 5.
     */
    public Link(String title, String text, String command, String actionName, String arg1, String arg4, String arg2, String arg3, String arg5, Screen screen){
        super(text, 2, screen);
        name = title;
        setCommand(command, actionName);
        argument1 = arg1;
        argument4 = arg4;
        argument2 = arg2;
        argument3 = arg3;
        argument5 = arg5;
        state = 4;
        button = true;
    }
    /**
     * setCommand already sets state 1; the line after it repeats that.
     */
    public Link(String s, String command, String tagdata, Screen screen){
        super(s, 2, screen);
        setCommand(command, tagdata);
        state = 1;
        simple = true;
    }
    public Link(String text, String link, Screen screen){
        super(text, 2, screen);
        setUrl(link);
        simple = true;
    }
    public Link(String text, String link, String names, String values, Screen screen){
        super(text, 2, screen);
        setBrowserParams(link, names, values);
        simple = true;
    }
    /**
     * The URL is normalized before it is stored; update then passes it to screen.openUrl.
     */
    public final void setUrl(String link){
        url = TextWrapper.normalizeText(link);
        state = 2;
    }
    /**
     * Names and values are split on ':' in parallel, and the count comes from the names. Only the
     * names are normalized. For example, names "a:b" and values "1:2" give {a,b} and {"1","2"}.
     */
    public final void setBrowserParams(String link, String names, String values){
        baseUrl = TextWrapper.normalizeText(link);
        int count = 1 + Utils.countChar(names, ':');
        paramNames = new String[count];
        paramValues = new String[count];
        int nameStart = 0;
        int valueStart = 0;
        for(int n = 0; n < count; n++){
            int nameEnd = names.indexOf(':', nameStart);
            int valueEnd = values.indexOf(':', valueStart);
            if(nameEnd < 0)
                nameEnd = names.length();
            if(valueEnd < 0)
                valueEnd = values.length();
            paramNames[n] = TextWrapper.normalizeText(names.substring(nameStart, nameEnd));
            paramValues[n] = values.substring(Math.min(valueStart, valueEnd), valueEnd);
            // Steps past the colon so that the next segment starts after it.
            nameStart = nameEnd + 1;
            valueStart = valueEnd + 1;
        }
        state = 3;
    }
    /**
     * With a null action, "buy sword" yields action "buy" and label "sword". Text that starts with
     * a space has its space at index 0, so it is not split.
     */
    public final void setCommand(String text, String actionName){
        int space;
        // without an explicit action the first word of the text is the action
        if(actionName==null && text!=null && (space = text.indexOf(' ')) > 0){
            actionName = text.substring(0, space);
            text = text.substring(space + 1);
        }
        label = text;
        action = actionName;
        state = 1;
    }
    /**
     * Once uri is set, update shows the info panel before any other behaviour. A null subject or
     * body is replaced by a default message before normalizing.
     */
    public final void setInfo(String uri, String subject, String body){
        if(subject==null)
            subject = Messages.get(Messages.DEFAULT_SUBJECT);
        if(body==null)
            body = Messages.get(Messages.DEFAULT_BODY);
        this.uri = TextWrapper.normalizeText(uri);
        this.subject = TextWrapper.normalizeText(subject);
        this.body = TextWrapper.normalizeText(body);
    }
    /**
     * Image links keep the size fixed by their constructor and are only moved; all other links let
     * Label wrap the text to the width.
     */
    protected final void layout(int x, int y, int width){
        if(!missing && !loaded){
            super.layout(x, y, width);
            return;
        }
        bounds.setPosition(x, y);
    }
    protected final void paint(Graphics g){
        // Fills a grey bevelled box inset by 1 pixel horizontally and 2 vertically. When
        // highlighted, the box is outlined in a rectangle 2 pixels larger on each side, using the
        // shared highlightRect.
        if(button){
            Graphics graphics = g;
            Link link = this;
            int i = link.bounds.getX() + 1;
            int j = link.bounds.getY() + 2;
            int k = link.bounds.getWidth2() - 3;
            int l = link.bounds.getHeight() - 2;
            highlightRect.setBounds(i, j, k, l);
            highlightRect.fill(graphics, 0xaaaaaa);
            Rect.drawBevel(graphics, highlightRect, Theme.colorMid, Theme.colorLightGray);
            if(link.highlighted){
                highlightRect.setBounds(i - 2, j - 2, k + 4, l + 4);
                highlightRect.drawBorder(graphics, Theme.colorFaceDefault);
            }
        }else if(!missing && !loaded){
            // The sign marks URL links as negative and the magnitude is 2 when highlighted, so a
            // highlighted URL link sets decoration to -2. It is set before super.paint runs.
            int sign = 1;
            if(url!=null)
                sign = -1;
            if(highlighted)
                decoration = sign * 2;
            else
                decoration = sign * 1;
        }else if(state==5)
            paintAnimation(g);
        else{
            Graphics graphics = g;
            Link link = this;
            // A tagged link gets a filled bar one font-height tall at its bottom when highlighted,
            // and a single underline otherwise.
            if(link.tag!=null){
                TextWrapper font = Screen.getFont(2);
                int bottom = link.bounds.getBottom();
                int height = font.getHeight() - 2;
                if(link.highlighted)
                    Rect.fillRect(graphics, link.bounds.getX(), bottom - height, link.bounds.getWidth2(), height+1, Theme.colorFaceDefault);
                else{
                    graphics.setColor(Theme.colorFaceDefault);
                    graphics.drawLine(link.bounds.getX(), bottom, link.bounds.getRight(), bottom);
                }
            }
            link.paintAnimation(graphics);
            if(link.highlighted && link.tag==null){
                // Highlighted links with no tag get a solid frame, except URL and
                // browser-parameter links (state 2 or 3), which get a dashed one.
                if(link.state!=2 && link.state!=3)
                    Rect.drawFrame(graphics, link.bounds.getX(), link.bounds.getY(), link.bounds.getWidth2(), link.bounds.getHeight(), Theme.colorFaceDefault);
                else{
                    graphics.setColor(Theme.colorFaceDefault);
                    Utils.drawDashedRect(graphics, link.bounds.getX(), link.bounds.getY(), link.bounds.getWidth2() - 1, link.bounds.getHeight() - 1);
                }
            }
        }
        super.paint(g);
    }
    private void paintAnimation(Graphics g){
        int x = bounds.getX();
        int y = bounds.getY();
        // placeholder while the image is still loading or the frames are running
        if((missing && animation==null) || (loaded && animating)){
            if(bounds.getWidth2()>=loadingImage.getWidth() && bounds.getHeight()>=loadingImage.getHeight())
                g.drawImage(loadingImage, x, y, 0);
            bounds.drawBorder(g, 0xc0c0c0);
            return;
        }
        // drawable is false when the bounds had zero width or height at load time, so nothing is
        // drawn.
        if(drawable){
            clipRect = null;
            int width = bounds.getWidth2();
            int height = bounds.getHeight();
            // When the bounds differ from the image size, the current clip is saved in the static
            // clipRect, narrowed to the bounds, and restored after painting.
            if(width!=imageWidth || height!=imageHeight){
                clipRect = new Rect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
                bounds.setClip(g);
            }
            animation.paintAt(g, x, y, 0);
            if(clipRect!=null)
                clipRect.setClip(g);
        }
    }
    /**
     * Returns true only on the tick when the missing image has just been loaded; it returns false
     * in every other case, including when the load fails.
     */
    public final boolean update2(){
        if(missing){
            // The image is requested only while the owner's current display fits the link's
            // bounds, so off-screen links stay unloaded.
            if(animation==null && imageName!=null && screen.content.viewport.intersectsRect(bounds)){
                Image image = screen.loadImage(imageName);
                if(image!=null){
                    animation = new AnimatedGroup(image, 4, 0);
                    imageWidth = animation.getWidth2();
                    imageHeight = animation.getHeight();
                    if(bounds.getWidth2()==0 || bounds.getHeight()==0)
                        drawable = false;
                    return true;
                }
            }
        }else if(loaded){
            // Loaded links advance every tick. animating is only ever cleared here, so once the
            // animation stops the placeholder is gone for good.
            animation.advanceAnimation();
            if(animating)
                animating = animation.isAnimating();
        }
        return false;
    }
    public final void onOpen(){
        highlighted = true;
    }

    public final void onClose(){
        highlighted = false;
    }

    /**
     * The order of the checks sets the priority: info panel, URL, browser parameters, the two
     * confirm actions, then the generic action.
     */
    public final void update(){
        if(uri!=null)
            screen.showInfoPanel(uri, subject, body, label, action);
        else if(url!=null)
            screen.openUrl(url);
        else if(paramNames!=null)
            GalaxyCanvas.instance.showBrowserLinks(baseUrl, paramNames, paramValues, "browser");
        else if(Utils.isSameText(action, "confirm_yes"))
            GalaxyCanvas.answerConfirm(true);
        else if(Utils.isSameText(action, "confirm_no"))
            GalaxyCanvas.answerConfirm(false);
        else
            screen.sendAction(action, new String[]{label, argument1, argument2, argument3, argument4, argument5});
    }

    public final String getTitle(){
        return name;
    }

    public final String getHint(){
        return null;
    }
    
    public final boolean hasUrl(){
        return url!=null?true:false;
    }
    public final boolean isButton(){
        return button;
    }
    public final void setTag(String tag){
        this.tag = tag;
    }
    public final String getTag2(){
        return tag;
    }
    public final String getImageName(){
        return imageName;
    }
    public final void setImageName(String imageName){
        this.imageName = imageName;
    }
    /**
     * These static tests accept any Node, including null, which instanceof rejects.
     */
    public static boolean isButtonItem(Node node){
        return node instanceof Link && ((Link)node).button;
    }
    public static boolean hasParams(Node node){
        return node instanceof Link && ((Link)node).paramNames!=null;
    }
    public static boolean isImageLink(Node node){
        return node instanceof Link && ((Link)node).state == 5;
    }
    /**
     * True for every image link, whether its image is still missing or already loaded.
     */
    public static boolean isLoading(Node node){
        return node instanceof Link && (((Link)node).missing || ((Link)node).loaded);
    }
    public static boolean isSimple(Node node){
        return node instanceof Link && ((Link)node).simple;
    }
    /**
     * Image links and buttons report their fixed bounds width, not the width of their text.
     */
    public final int getContentWidth(){
        if(isLoading(this) || isButtonItem(this))
            return bounds.getWidth2();
        return super.getContentWidth();
    }
    
    private String name, label;
    private boolean highlighted;
    private String url, uri, subject, body;
    private String tag;
    private String action, argument1, argument4, argument2, argument3, argument5;
    private int state;
    private boolean button, missing, loaded, simple;
    private String imageName;
    private int imageWidth, imageHeight;
    private boolean drawable = true;
    private String baseUrl;
    private String paramNames[], paramValues[];
    private boolean animating;
    /**
     * Shared by all instances; clipRect holds a saved clip only for the span of one paintAnimation
     * call.
     */
    private static Rect highlightRect, clipRect;
    private AnimatedGroup animation;

    static{
        CalraRel.classLoaded("cq");
        highlightRect = new Rect();
    }
    
    /**
     * Repeats the static initialiser, so after staticSuperCleaningRoutine it restores
     * highlightRect. loadingImage is reloaded lazily by the image constructors.
     */
    public static void staticClinitSuperClone(){
        CalraRel.classLoaded("cq");
        highlightRect = new Rect();
    }

    public static void staticSuperCleaningRoutine(){
        loadingImage = null;
        highlightRect = null;
        clipRect = null;
    }
}
