/*
 * Turns parsed page markup into a tree of components, then handles scrolling, focus, painting and
 * image polling for that tree. load parses the source and hands the top-level tags to
 * buildElements and buildElement, which dispatch to the link, paragraph, image, table and select
 * builders. It then lays the root out inside contentArea, computes the scroll limits and keeps
 * only the visible Focusable leaves, in document order, in focusableList. Scrolling translates the
 * laid-out tree and keeps scrollX and scrollY between zero and their limits. Every focus change
 * goes through setFocus, which can scroll the item into view and mirrors selection across items
 * sharing a group. Most navigation and refresh methods read pageRoot or focusableList, which only
 * load sets, so load must run first.
 */
package unnamed;

import galaxy.GameScreen;
import galaxy.Midlet;
import galaxy.Scrollbar;
import galaxy.Util;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

/**
 * Rendering and interaction layer for the HTML-ish page markup produced by
 * {@link HtmlParser}. Owns the scroll viewport, the tree of {@link Component}
 * building blocks and content navigation across focusable items.
 */
public final class PageView {

    // -- State --

    private Component pageRoot;
    /**
     * Supplies the geometry, font and compact flag used for layout, and receives focusState and
     * refresh calls during navigation.
     */
    private Screen2 screen;
    /**
     * Cursor rectangle used as the probe in focusAt and moved by moveViewport; it is positioned
     * before each hit test.
     */
    private Bounds viewport;
    /**
     * Always assigned together with current in setFocus, so it is the same object seen through the
     * Focusable type.
     */
    private Focusable focusedItem;
    /**
     * Accumulated scroll offsets. scrollBy translates pageRoot by the negative of every change, so
     * these equal how far the tree has been moved from its laid-out position.
     */
    private int scrollX;
    private int scrollY;
    /**
     * Largest allowed scroll offsets, recomputed by layoutScrollbars; they stay zero until a page
     * has been loaded.
     */
    private int maxScrollX;
    private int maxScrollY;
    /**
     * scrollBarX follows scrollY and scrollBarY follows scrollX (see scrollBy), matching how
     * layoutScrollbars places them.
     */
    private Scrollbar scrollBarX;
    private Scrollbar scrollBarY;
    /**
     * Visible Focusable leaves in document order, so ascending y for focusAboveY and focusBelowY;
     * focusIndex is a position in this list. Null until load runs.
     */
    protected Vector focusableList;
    /**
     * The focused component; setFocus keeps it, focusedItem and focusIndex in step.
     */
    private Component current;
    /**
     * Index of current in focusableList, or -1 when indexOf does not find it, in which case a
     * forward move starts at index 0.
     */
    private int focusIndex;
    /**
     * hlink tags in arrival order; addLink keeps only the first tag for each name and applyLinks
     * reads them.
     */
    private Vector links = new Vector();
    /**
     * Image sources scanned by refreshIfDue; a leading "+" on an entry asks for a forced refetch.
     */
    protected Vector pendingSources = new Vector();
    /**
     * Backdrop painted first; load makes it 8 pixels shorter than contentArea when horizontal
     * scrolling exists.
     */
    private Bounds outerArea = new Bounds();
    /**
     * Visible page rectangle used for every visibility test; its width leaves margin pixels free
     * for the vertical bar.
     */
    protected Bounds contentArea = new Bounds();
    /**
     * Static, so all instances share it; each constructor sets it to 6, and
     * staticSuperCleaningRoutine resets it to 0.
     */
    private static int margin;
    /**
     * Set once any button is built; nothing in this class clears it.
     */
    private boolean hasForms;
    /**
     * True only when the loaded page produced at least one focusable item.
     */
    protected boolean loaded;
    /**
     * Static counter that gives each link tag a distinct id string shared by every part of that
     * link.
     */
    private static int elementCounter;
    /**
     * The last refresh element built; pauseRefresh and resumeRefresh act only on it.
     */
    private AutoRefresh refresher;
    /**
     * Time of the last pending-source scan; starting at 0 makes the first refreshIfDue call scan
     * at once.
     */
    private long lastCheck;
    private long refreshIntervalMs = 1000L;
    private String pageUrl;

    static {
        // Runs once at class initialisation; staticClinitSuperClone repeats the same call.
        CalraRel.classLoaded("ay");
    }

    // -- Construction --

    public PageView(Screen2 screen) {
        this.screen = screen;

        scrollBarX = new Scrollbar();
        scrollBarY = new Scrollbar(1);

        // margin must be set before contentArea is sized because the width subtracts it; a
        // 240-pixel-wide screen gives a 234-pixel content width.
        margin = 6;
        contentArea.set(screen.left, screen.top, screen.width - margin, screen.height);
        // pageRoot is still null here, so only the bar bounds are set and both scroll limits stay
        // zero.
        layoutScrollbars();
        // viewport must exist before focusAt or moveViewport run, since both move it without a
        // null check.
        viewport = new Bounds();
    }

    /**
     * Parses source markup and materializes the interactive component tree.
     */
    public final boolean load(String html, String baseUrl) {
        // Only the first top-level tag is used, and the page is built from its children.
        HtmlTag root = HtmlParser.parse(html)[0];
        System.gc();
        pageUrl = baseUrl;

        pageRoot = new Component(screen);
        pageRoot.setAlign(0);

        // The root is 5 pixels narrower than the content area, matching the 5-pixel offset used
        // for layout below; a content width of 234 gives 229.
        int desiredWidth = contentArea.getWidth() - 5;
        // The builders size children from parent.getFixedWidth(), so the root width has to be
        // fixed before buildElements runs.
        pageRoot.setFixedWidth(desiredWidth);

        // Builds the whole tree recursively: tables, cells and paragraphs call back into
        // buildElements for their nested tags.
        buildElements(root.getChildren(), pageRoot);

        new Bounds(pageRoot.bounds.getX(),
                   pageRoot.bounds.getY(),
                   pageRoot.bounds.getWidth(),
                   pageRoot.bounds.getHeight());

        // The tree is placed 5 pixels in from the content area's top-left corner.
        pageRoot.layout(contentArea.getX() + 5, contentArea.getY() + 5, 0);

        // Runs again now that pageRoot has its laid-out size, so the scroll limits and bar ranges
        // reflect the page.
        layoutScrollbars();

        // Reserves the same 8 pixels that layoutScrollbars subtracts when a horizontal scroll
        // range exists.
        int reserveHeight = maxScrollX > 0 ? 8 : 0;
        outerArea.set(contentArea.getX(), contentArea.getY(),
                      contentArea.getWidth(), contentArea.getHeight() - reserveHeight);

        // Collect the focusable leaves of the tree in document order.
        Vector collected = new Vector();
        // Collects every leaf; the loop below drops those that are not Focusable or are hidden.
        pageRoot.collectItems(collected);
        for (int i = 0; i < collected.size(); i++) {
            boolean remove = false;
            if (!(collected.elementAt(i) instanceof Focusable)
                    || Container.isHidden((Component) collected.elementAt(i))) {
                remove = true;
            }
            if (remove) {
                // Decrementing i re-examines the slot the next element shifted into; without it,
                // two adjacent rejects would leave the second one in the list.
                collected.removeElementAt(i);
                i--;
            }
        }
        focusableList = collected;
        // With no focusable items, no focus is set and loaded stays false.
        if (focusableList.isEmpty() == false) {
            // The first item is focused without scrolling into view, so the page opens at its top.
            setFocus((Component)focusableList.firstElement(), false);
            loaded = true;
        }
        System.gc();
        return false;
    }

    public final String getPageUrl() { return pageUrl; }

    private void layoutScrollbars() {
        int topGap;
        // Non-compact screens start the vertical bar two thirds of a font height lower; a 15-pixel
        // font gives a 10-pixel gap, and a compact screen gives none.
        if (screen.compact) { topGap = 0; } else {
            topGap = screen.font.getHeight()*2/3;
        }
        // scrollBarX runs along the content height, scrollBarY along the width.
        scrollBarX.setBounds(contentArea.getLeft(),
                             contentArea.getY() + 2 + topGap,
                             contentArea.getHeight() - 4 - topGap);
        // The horizontal bar sits along the bottom of the content area, margin plus 1 pixels above
        // its bottom edge.
        scrollBarY.setBounds(1, contentArea.getBottom() - margin - 1,
                             contentArea.getWidth() - 3);

        // Before the first load only the bar bounds are set.
        if (pageRoot != null) {
            // Page size plus a margin.
            int totalHeight = pageRoot.bounds.getHeight() + 10;
            int totalWidth = pageRoot.bounds.getWidth() + 5;

            // Example: a 229-pixel root becomes a total width of 234, and against a 234-pixel
            // content width maxScrollX is 0, so nothing scrolls sideways.
            maxScrollX = totalWidth - contentArea.getWidth();
            if (maxScrollX < 0) {
                maxScrollX = 0;
            }

            // When horizontal scrolling exists, 8 pixels of height are lost to the horizontal bar.
            // Example: total height 500 and content height 300 give maxScrollY = 500 - 292 = 208.
            int hPad = maxScrollX > 0 ? 8 : 0;
            maxScrollY = totalHeight - (contentArea.getHeight() - hPad);
            if (maxScrollY < 0) {
                maxScrollY = 0;
            }

            // Each bar is given its visible extent and the page's total extent along its axis.
            scrollBarX.setRange(contentArea.getHeight(), totalHeight);
            scrollBarY.setRange(contentArea.getWidth(), totalWidth);
        }
    }

    // True when (x, y) hits a visible focusable item.
    protected final boolean focusAt(int x, int y) {
        boolean landed;
        int cursorX = x;
        int cursorY = y;
        // The cursor rectangle is moved to the tap point and used as the probe for findAt.
        viewport.setPosition(cursorX, cursorY);

        // focusState ends as 1 when the tapped item was already focused, -1 on a miss, and
        // otherwise stays 0; activateFocused refuses a pressed activation while it is negative.
        screen.focusState = 0;
        Component hit = pageRoot.findAt(viewport);

        // Re-tapping the focused item skips setFocus, so it is neither rescrolled nor reselected.
        if (focusedItem != null && hit == focusedItem) {
            screen.focusState = 1;
            landed = true;
        } else {
            // A null hit fails the instanceof test, and the intersects call is never reached for
            // null, so no null dereference occurs. A hit must also be on screen, Focusable and not
            // hidden to take focus.
            boolean inside = true;
            if (hit == null) { inside = false; }
            else if (hit.bounds.intersects(contentArea) == false) { inside = false; }
            if (!(hit instanceof Focusable))  { inside = false; }
            else if (Container.isHidden(hit))  { inside = false; }
            if (inside) {
                setFocus(hit, true);
                landed = true;
            } else {
                screen.focusState = -1;
                landed = false;
            }
        }
        return landed;
    }

    // True if anything was activated.
    protected final boolean activateFocused(boolean pressed) {
        // Only an on-screen focused item can be activated. A pressed activation also requires that
        // the last focusAt did not miss, while a non-pressed one ignores focusState.
        if (current != null && current.bounds.intersects(contentArea)) {
            boolean canActivate = true;
            if (pressed && screen.focusState < 0) { canActivate = false; }
            if (canActivate) {
                // focusedItem is the same object as current, so this activates the item whose
                // bounds were just checked.
                focusedItem.activate();
                return true;
            }
            return false;
        }
        return false;
    }

    protected final void paint(Graphics g) {
        // Paint order: backdrop, then the page tree, then the two scrollbars on top after the clip
        // is reset with GameScreen.clipToScreen.
        outerArea.paint(g);
        if (pageRoot != null) {
            pageRoot.paint(g);
        }
        GameScreen.clipToScreen(g);
        scrollBarX.paint(g);
        scrollBarY.paint(g);
    }

    // -- Parsing --

    // Materializes parsed tags under `parent`.
    private void buildElements(HtmlTag[] docNode, Component parent) {
        for (int i = 0; i < docNode.length; i++) {

            GameScreen.repaintThrottled();

            // An empty paragraph followed by <br> is skipped.
            if (docNode[i].name.equals("p")
                && docNode[i].getText() != null
                && docNode[i].getText().trim().length() == 0
                && i + 1 < docNode.length
                && docNode[i + 1].name.equals("br")) {
                continue;
            }

            // Builders that add their own children return null, so only non-null results are added
            // here; this keeps any element from being added twice.
            Component comp = buildElement(docNode[i], parent);
            if (comp != null) {
                parent.addChild(comp);
            }
        }
        System.gc();
    }

    // Builds the element for one tag; tags that add their own children to
    // `parent` return null.
    private Component buildElement(HtmlTag tag, Component parent) {
        Component element = null;
        // delay comes from Util.parseNumber on the time attribute. If a page has several refresh
        // tags, refresher keeps the last one.
        if (tag.name.equals("refresh")) {
            int delay = Util.parseNumber(tag.getAttribute("time"));
            element = new AutoRefresh(screen, tag.getAttribute("url"), delay);
            refresher = (AutoRefresh) element;
        } else if (tag.name.equals("br")) {
            element = new Spacer(screen);
        } else if (tag.name.equals("space")) {
            // Each dimension defaults to 0 when absent, and a trailing % is removed before the
            // number is parsed.
            String wStr = tag.getAttribute("w");
            int w = 0;
            int h = 0;
            boolean percent = false;
            if (wStr != null) {
                percent = wStr.endsWith("%");
                if (percent) {
                    wStr = wStr.substring(0, wStr.length() - 1);
                }
                w = Util.parseNumber(wStr);
            }
            String hStr = tag.getAttribute("h");
            if (hStr != null) {
                percent = hStr.endsWith("%");
                if (percent) {
                    hStr = hStr.substring(0, hStr.length() - 1);
                }
                h = Util.parseNumber(hStr);
            }
            element = new Spacer(screen, w, h, percent);
        } else if (tag.name.equals("hr")) {
            // Defaults are full width, a height of 1 and color "-1", which parseColor reads as
            // decimal -1. A parent 229 pixels wide gives a 229-pixel rule.
            String wStr = tag.getAttribute("w");
            if (wStr == null) {
                wStr = "100%";
            }
            int w = parseWidth(wStr, parent.getFixedWidth());
            String hStr = tag.getAttribute("h");
            if (hStr == null) {
                hStr = "1";
            }
            int h = Util.parseNumber(hStr);
            String colorStr = tag.getAttribute("color");
            if (colorStr == null) {
                colorStr = "-1";
            }
            int color = parseColor(colorStr);
            element = new Spacer(screen, w, h, color);
        } else if (tag.name.equals("portal")) {
            int h = Util.parseNumber(tag.getAttribute("h"));
            element = new Portal(screen, tag.getAttribute("colors"), h, tag.getAttribute("rand"));
        } else if (tag.name.equals("hlink")) {
            // hlink creates no element; its value is only used later by applyLinks.
            addLink(tag);
        } else if (tag.name.equals("a") || tag.name.equals("img")) {
            // Setting image="1" sends img tags down buildLink's image branch. Both a and img add
            // their own elements to parent, so element stays null.
            if (tag.name.equals("img")) {
                tag.setAttribute("image", "1");
            }
            buildLink(tag, parent);
        } else if (tag.name.equals("p")) {
            element = buildParagraph(tag, parent);
        } else if (tag.name.equals("table")) {
            element = buildTable(tag, parent);
        } else if (tag.name.equals("input")) {
            boolean noSmiles = false;
            String smilesFlag = tag.getAttribute("smiles");
            // Only the exact value "0" turns smileys off for this input.
            if (smilesFlag != null && smilesFlag.equals("0")) {
                noSmiles = true;
            }
            element = new TextItem(tag.getAttribute("name"), tag.getAttribute("value"),
                                   tag.getAttribute("phone"), noSmiles, screen);
            String sizeStr = tag.getAttribute("size");
            if (sizeStr != null) {
                // Integer.parseInt throws NumberFormatException on a non-numeric size.
                int size = Integer.parseInt(sizeStr);
                ((TextItem) element).setMaxSize(size);
            }
            int availableWidth = parent.getFixedWidth();
            String wStr = tag.getAttribute("w");
            // A percentage width is kept as a percentage for the element; any other width is
            // resolved now.
            if (wStr != null && wStr.endsWith("%")) {
                element.setPercentWidth(Integer.parseInt(wStr.substring(0, wStr.length() - 1)));
            } else {
                int w = parseWidth(wStr, availableWidth);
                // A full-width result, including an absent w or one clamped to the parent width,
                // loses 3 pixels; a 229-pixel parent gives 226.
                if (w == availableWidth) {
                    w -= 3;
                }
                element.setFixedWidth(w);
            }
        } else if (tag.name.equals("select")) {
            element = buildSelect(tag);
        } else if (tag.name.equals("chbox")) {
            element = new CheckBox(tag.getAttribute("name"), tag.getAttribute("value"), screen);
        } else if (tag.name.equals("rait")) {
            // ic is parsed with Integer.parseInt. Each stored markup string is parsed, and its
            // first tag becomes an image added directly to parent, which is why element stays
            // null.
            Vector imageTags = RatingStore.getImageTags(Integer.parseInt(tag.getAttribute("ic")));
            if (!imageTags.isEmpty()) {
                for (int k = 0; k < imageTags.size(); k++) {
                    String markup = (String) imageTags.elementAt(k);
                    Component image = buildImage(HtmlParser.parse(markup)[0]);
                    if (image != null) {
                        parent.addChild(image);
                    } else {
                        Midlet.sout("error in parse tag RAIT");
                    }
                }
            }
            element = null;
        } else if (tag.name.equals("pers")) {
            int head = Util.parseNumber(tag.getAttribute("head"));
            int body = Util.parseNumber(tag.getAttribute("body"));
            boolean changeHead = false;
            boolean changeBody = false;
            boolean showDefault = false;
            String changeHeadFlag = tag.getAttribute("change_head");
            // Each of the three flags is true only for the exact value "1".
            if (changeHeadFlag != null && changeHeadFlag.equals("1")) {
                changeHead = true;
            }
            String changeBodyFlag = tag.getAttribute("change_body");
            if (changeBodyFlag != null && changeBodyFlag.equals("1")) {
                changeBody = true;
            }
            String showDefaultFlag = tag.getAttribute("show_default");
            if (showDefaultFlag != null && showDefaultFlag.equals("1")) {
                showDefault = true;
            }
            element = new GridCell(tag.getAttribute("name"), head, body,
                                   changeHead, changeBody, showDefault, screen);
        }
        return element;
    }

    // Remembers a named link value unless one with that name exists already.
    private void addLink(HtmlTag tag) {
        for (int k = 0; k < links.size(); k++) {
            HtmlTag existing = (HtmlTag) links.elementAt(k);
            // Calls equals on the stored tag's name, so stored hlink tags need a name. The first
            // tag with a given name wins and later duplicates are dropped.
            if (existing.getAttribute("name").equals(tag.getAttribute("name"))) {
                return;
            }
        }
        links.addElement(tag);
    }

    // Buttons, image links and text links; every created element goes to `parent`.
    private void buildLink(HtmlTag tag, Component parent) {
        String text = tag.getText();
        String href = tag.getAttribute("href");
        String hint = tag.getAttribute("hint");
        String confirm = tag.getAttribute("confirm");
        String title = tag.getAttribute("title");
        String list = tag.getAttribute("lst");
        String listAction = tag.getAttribute("lst_action");
        String action = tag.getAttribute("action");
        if (action != null) {
            // action is lowercased, so an action attribute matches regardless of case.
            action = action.toLowerCase();
        }
        String buttonFlag = tag.getAttribute("button");
        boolean isButton = buttonFlag != null && buttonFlag.equals("1");
        String imageFlag = tag.getAttribute("image");
        boolean isImage = imageFlag != null && imageFlag.equals("1");
        String animFlag = tag.getAttribute("image_anim");
        // Either image="1" or image_anim="1" sends the tag to the image branch.
        if (animFlag != null && animFlag.equals("1")) {
            isImage = true;
        }
        // The counter moves once per link tag, even if no element results, and all parts of a
        // multi-part text link share the id. The third link tag on a run gets "3".
        elementCounter++;
        String linkId = "" + elementCounter;
        // Text comes from the tag body, then from the text attribute, and is otherwise empty.
        if (text == null) {
            text = tag.getAttribute("text");
        }
        if (text == null) {
            text = "";
        }

        if (isButton) {
            Component button = new Container(tag.getAttribute("name"), text, href, action,
                    tag.getAttribute("param"), tag.getAttribute("cmd"), tag.getAttribute("phone"),
                    tag.getAttribute("code"), tag.getAttribute("sms_extra"), screen);
            String wStr = tag.getAttribute("w");
            int w = 0;
            // An absent w leaves 0 for the button's fixed width; a present one is resolved against
            // the parent width by parseWidth.
            if (wStr != null) {
                w = parseWidth(wStr, parent.getFixedWidth());
            }
            button.setFixedWidth(w);
            if (confirm != null) {
                ((Container) button).setConfirm(confirm, tag.getAttribute("btn_yes"), tag.getAttribute("btn_no"));
            }
            parent.addChild(button);
            // Marks the page as containing form elements for hasFormElements.
            hasForms = true;
        } else if (isImage) {
            Component image = buildImage(tag);
            if (image != null) {
                parent.addChild(image);
            } else {
                Midlet.sout("create element link, image == null");
            }
        } else {
            Vector parts = new Vector();
            // The link text is split into inline parts so that text and images inside one link
            // become separate focusable elements.
            HtmlParser.collectTags(text, parts, true);
            for (int k = 0; k < parts.size(); k++) {
                HtmlTag part = (HtmlTag) parts.elementAt(k);
                String partImageFlag = part.getAttribute("image");
                Component link;
                // An image part takes the outer link's href, hint, title, lst and lst_action so
                // that it behaves like the rest of the link.
                if (partImageFlag != null && partImageFlag.equals("1")) {
                    if (href != null) {
                        part.setAttribute("href", href);
                    }
                    if (hint != null) {
                        part.setAttribute("hint", hint);
                    }
                    if (title != null) {
                        part.setAttribute("title", title);
                    }
                    if (list != null) {
                        part.setAttribute("lst", list);
                    }
                    if (listAction != null) {
                        part.setAttribute("lst_action", listAction);
                    }
                    link = buildImage(part);
                } else if (hint != null) {
                    link = new Container(part.getText(), hint, screen);
                } else if (title != null) {
                    link = new Container(part.getText(), title, list, listAction, screen);
                } else {
                    link = new Container(part.getText(), href, action, screen);
                    if (confirm != null) {
                        ((Container) link).setConfirm(confirm, tag.getAttribute("btn_yes"), tag.getAttribute("btn_no"));
                    }
                }
                // Both builders here produce Container objects, so the cast holds; the shared id
                // ties all parts of this link together.
                if (link != null) {
                    ((Container) link).setLinkId(linkId);
                }
                if (link != null) {
                    parent.addChild(link);
                }
            }
        }
    }

    // Paragraph elements.

    // Each inline piece of a paragraph becomes a text or image element under
    // `parent`; always returns null.
    private StringUtil buildParagraph(HtmlTag docNode, Component parent) {
        String fontHeight = docNode.getAttribute("font");
        // Integer.parseInt throws on a non-numeric font value; an absent font gives size 0.
        int fontSize = fontHeight != null ? Integer.parseInt(fontHeight) : 0;

        try {
            // parseColor dereferences its argument, so an absent color raises
            // NullPointerException, which is caught below.
            parseColor(docNode.getAttribute("color"));
        } catch (NullPointerException e) {
            // A missing color is ignored.
        }

        Vector paragraphTags = new Vector();
        // Splits the paragraph text into inline parts, each either plain text or image="1".
        HtmlParser.collectTags(docNode.getText(), paragraphTags, true);

        boolean childrenBuilt = false;
        for (int c = 0; c < paragraphTags.size(); c++) {
            HtmlTag inlineTag = (HtmlTag) paragraphTags.elementAt(c);
            String imgFlag = inlineTag.getAttribute("image");
            boolean isImage = imgFlag != null && imgFlag.equals("1");

            // Image parts go through buildImage; text parts become StringUtil elements in the
            // paragraph's font size.
            Component wrapper = isImage
                ? buildImage(inlineTag)
                : new StringUtil(inlineTag.getText(), fontSize, screen);

            // Nested tags of the paragraph go under the first text element.
            if (!isImage && !childrenBuilt) {
                // The paragraph's child tags are built once, under the first text piece.
                childrenBuilt = true;
                HtmlTag[] childTags = docNode.getChildren();
                if (childTags != null && childTags.length > 0) {
                    buildElements(childTags, wrapper);
                }
            }
            // Parts are added to parent in order, so the paragraph's pieces stay in document
            // order.
            if (wrapper != null) {
                parent.addChild(wrapper);
            }
        }

        return null;
    }

    // Image element.

    // Builds an image from its attributes (dimensions, animation, hint,
    // action, confirm).
    private Component buildImage(HtmlTag docNode) {
        // Integer.parseInt throws NumberFormatException on null as well as on bad text, so absent
        // dimensions also leave 0. If w fails, h is never parsed; w="16" with h absent gives 16 by
        // 0.
        int w = 0, h = 0;
        try {
            w = Integer.parseInt(docNode.getAttribute("w"));
            h = Integer.parseInt(docNode.getAttribute("h"));
        } catch (NumberFormatException e) {
            // Invalid dimensions -> defaults stand.
        }

        String imagePath = docNode.getAttribute("src");
        String storedFlag = docNode.getAttribute("store");
        boolean isCached = false;

        // An image is treated as cached when store="1" or its src starts with a digit.
        if (storedFlag != null && storedFlag.equals("1")) {
            isCached = true;
        } else if (imagePath != null && Character.isDigit(imagePath.charAt(0))) {
            isCached = true;
        }

        String actionUrl = docNode.getAttribute("href");
        String hint = docNode.getAttribute("hint");

        String animFlag = docNode.getAttribute("image_anim");
        // Either image_anim="1" or anim="1" makes the image animated.
        boolean isAnimated = animFlag != null && animFlag.equals("1");
        animFlag = docNode.getAttribute("anim");
        if (animFlag != null && animFlag.equals("1")) {
            isAnimated = true;
        }

        Container imageElement;
        // Static images use the plain constructor. Animated ones also receive the frame delay,
        // frame sequence and cached flag.
        if (!isAnimated) {
            imageElement = new Container(w, h, imagePath, screen);
        } else {
            String frameDelay = docNode.getAttribute("frames_delay");
            String frameSeq = docNode.getAttribute("frames_seq");
            imageElement = new Container(w, h, imagePath, frameDelay, frameSeq, isCached, screen);
        }

        // Only one of hint, href or title applies, in that order.
        if (hint != null) {
            imageElement.setHint(hint);
        } else if (actionUrl != null) {
            imageElement.setAction(actionUrl, docNode.getAttribute("action"));
        } else {
            String listKey = docNode.getAttribute("title");
            if (listKey != null) {
                imageElement.setList(listKey,
                                     docNode.getAttribute("lst"),
                                     docNode.getAttribute("lst_action"));
            }
        }

        String confirmQuery = docNode.getAttribute("confirm");
        // A confirm dialog can be added on top of whichever of hint, href or title applied.
        if (confirmQuery != null) {
            imageElement.setConfirm(confirmQuery,
                                    docNode.getAttribute("btn_yes"),
                                    docNode.getAttribute("btn_no"));
        }

        // Only static images with a path are loaded here, passing this view and the cached flag;
        // animated images get the cached flag through their constructor instead.
        if (!isAnimated && imagePath != null) {
            Screen2.loadImage(imageElement, this, isCached);
        }

        return imageElement;
    }

    // Table and row/cell parsing.

    // Builds a table; rows and cells take their own style attributes and
    // their content goes into the cell containers.
    private LineBreak buildTable(HtmlTag docNode, Component parent) {
        String bgColorStr = docNode.getAttribute("bgcolor");
        // -1 is the table background when no bgcolor is given.
        int tableBgColor = -1;
        if (bgColorStr != null) {
            tableBgColor = parseColor(bgColorStr);
        }

        String alignStr = docNode.getAttribute("align");
        // Absent attributes resolve to 0 for align and 2 for valign, the defaults of the two
        // helpers.
        int tableAlign = parseAlign(alignStr);

        String vAlignStr = docNode.getAttribute("valign");
        int tableVAlign = parseVAlign(vAlignStr);

        LineBreak tableElement = new LineBreak(docNode, tableBgColor, tableAlign, tableVAlign, screen);

        String wStr = docNode.getAttribute("w");
        // An absent w gives the parent's full width; a percentage scales that width, and the
        // result never exceeds it.
        tableElement.setFixedWidth(parseWidth(wStr, parent.getFixedWidth()));

        String paddingStr = docNode.getAttribute("padding");
        if (paddingStr != null) {
            tableElement.setPadding(Util.parseNumber(paddingStr));
        }

        String borderStr = docNode.getAttribute("border");
        if (borderStr != null && borderStr.equals("1")) {
            tableElement.setBorder(true);
        }

        String borderColorStr = docNode.getAttribute("bordercolor");
        if (borderColorStr != null) {
            tableElement.setBorderColor(parseColor(borderColorStr));
        } else if (parent.isFocused()) {
            tableElement.setBorderColor(0);
        }

        String marginStr = docNode.getAttribute("margin");
        if (marginStr != null) {
            tableElement.setMargin(Util.parseNumber(marginStr));
        }

        String colBgStr = docNode.getAttribute("col_bgcolor");
        if (colBgStr != null) {
            // The format is index:color with the separator after at least one character.
            // "2:#FF0000" sets column 2 to 16711680.
            int colSepIndex = colBgStr.indexOf(':');
            if (colSepIndex > 0) {
                String colStr = colBgStr.substring(0, colSepIndex);
                String colColorStr = colBgStr.substring(colSepIndex + 1, colBgStr.length());
                int colIndex = Util.parseNumber(colStr);
                int colColor = parseColor(colColorStr);
                tableElement.setColumnBg(colIndex, colColor);
            }
        }

        HtmlTag[] rows = docNode.getChildren();
        // A table without children is returned with only its own styling.
        if (rows == null) {
            return tableElement;
        }

        int rowCount = rows.length;
        // rowIndex counts every child, not only tr tags, so if child 0 is not a tr, the first real
        // row is styled as row 1. Cell indices below follow the same rule.
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            HtmlTag rowTag = rows[rowIndex];
            if (!rowTag.name.equals("tr")) {
                continue;
            }

            HtmlTag[] cells = rowTag.getChildren();
            if (cells == null) {
                continue;
            }

            String rowBgStr = rowTag.getAttribute("bgcolor");
            if (rowBgStr != null) {
                int rowBgColor = parseColor(rowBgStr);
                tableElement.setRowBg(rowIndex, rowBgColor);
            }

            String rowVAlignStr = rowTag.getAttribute("valign");
            if (rowVAlignStr != null) {
                int rowVAlign = parseVAlign(rowVAlignStr);
                tableElement.setRowValign(rowIndex, rowVAlign);
            }

            String rowAlignStr = rowTag.getAttribute("align");
            if (rowAlignStr != null) {
                int rowAlign = parseAlign(rowAlignStr);
                tableElement.setRowAlign(rowIndex, rowAlign);
            }

            String rowBorderStr = rowTag.getAttribute("border");
            if (rowBorderStr != null) {
                // A row border attribute other than "1" explicitly turns the border off rather
                // than leaving the table default.
                if (rowBorderStr.equals("1")) {
                    tableElement.setRowBorder(rowIndex, true);
                } else {
                    tableElement.setRowBorder(rowIndex, false);
                }
            }

            String rowBorderColorStr = rowTag.getAttribute("bordercolor");
            if (rowBorderColorStr != null) {
                int rowBorderColor = parseColor(rowBorderColorStr);
                tableElement.setRowBorderColor(rowIndex, rowBorderColor);
            }

            int cellCount = cells.length;
            for (int cellIndex = 0; cellIndex < cellCount; cellIndex++) {
                HtmlTag cellTag = cells[cellIndex];
                if (!cellTag.name.equals("td")) {
                    continue;
                }

                // The cell container gets the table's width before its content is built, so nested
                // builders have a width to resolve against.
                Component cellContainer = tableElement.getCell(cellIndex, rowIndex);
                cellContainer.setFixedWidth(tableElement.getFixedWidth());

                String cellWStr = cellTag.getAttribute("w");
                int cellWidth = 0;
                if (cellWStr != null) {
                    // The cell width is resolved against the parent's width, not the table's; an
                    // absent w records 0.
                    cellWidth = parseWidth(cellWStr, parent.getFixedWidth());
                }
                tableElement.setCellWidth(cellIndex, cellWidth);

                String cellBgStr = cellTag.getAttribute("bgcolor");
                if (cellBgStr != null) {
                    int cellBgColor = parseColor(cellBgStr);
                    tableElement.setCellBg(cellIndex, rowIndex, cellBgColor);
                }

                String cellVAlignStr = cellTag.getAttribute("valign");
                if (cellVAlignStr != null) {
                    int cellVAlign = parseVAlign(cellVAlignStr);
                    tableElement.setCellValign(cellIndex, rowIndex, cellVAlign);
                }

                String cellAlignStr = cellTag.getAttribute("align");
                if (cellAlignStr != null) {
                    int cellAlign = parseAlign(cellAlignStr);
                    tableElement.setCellAlign(cellIndex, rowIndex, cellAlign);
                }

                String cellBorderStr = cellTag.getAttribute("border");
                if (cellBorderStr != null) {
                    if (cellBorderStr.equals("1")) {
                        tableElement.setCellBorder(cellIndex, rowIndex, true);
                    } else {
                        tableElement.setCellBorder(cellIndex, rowIndex, false);
                    }
                }

                String cellBorderColorStr = cellTag.getAttribute("bordercolor");
                if (cellBorderColorStr != null) {
                    int cellBorderColor = parseColor(cellBorderColorStr);
                    tableElement.setCellBorderColor(cellIndex, rowIndex, cellBorderColor);
                }

                HtmlTag[] cellChildren = cellTag.getChildren();
                if (cellChildren != null) {
                    // Cell content is built recursively through buildElements, so cells can hold
                    // any tag, including further tables.
                    buildElements(cellChildren, cellContainer);
                }
            }
        }

        return tableElement;
    }

    // Option list.

    // Options become a choice element; width sized to the longest label.
    private ChoiceItem buildSelect(HtmlTag docNode) {
        HtmlTag[] optionTags = docNode.getChildren();

        int optionCount = 0;
        // The first pass counts option children so the arrays below are sized exactly; other child
        // tags are ignored in both passes.
        for (int j = 0; j < optionTags.length; j++) {
            HtmlTag optTag = optionTags[j];
            if (optTag.name.equals("option")) {
                optionCount++;
            }
        }

        String[] displayLabels = new String[optionCount];
        String[] optionValues = new String[optionCount];
        int optionIndex = 0;
        int maxLabelWidth = 20;

        for (int j = 0; j < optionTags.length; j++) {
            if (optionTags[j].name.equals("option")) {
                // Labels are transliterated before measuring, so the width matches the text
                // actually shown.
                displayLabels[optionIndex] = TextFormatter.transliterate(optionTags[j].getAttribute("text"));
                optionValues[optionIndex] = optionTags[j].getAttribute("value");

                if (displayLabels[optionIndex] != null) {
                    // Width is 10 plus the label width in font 2, with a floor of 20; a 60-pixel
                    // label gives 70. Null labels leave the width unchanged.
                    int labelWidth = 10 + Screen2.getFont(2).getStringWidth(displayLabels[optionIndex]);
                    if (labelWidth > maxLabelWidth) {
                        maxLabelWidth = labelWidth;
                    }
                }
                optionIndex++;
            }
        }

        ChoiceItem selectElement = new ChoiceItem(docNode.getAttribute("name"),
                            displayLabels, optionValues, docNode.getAttribute("sel"), screen);
        selectElement.setFixedWidth(maxLabelWidth);
        return selectElement;
    }

    // -- Attribute parsing helpers --

    // Accepts either a decimal int or a '#'-prefixed hex color.
    private static final int parseColor(String colorStr) {
        // Strings without a leading '#' are decimal, so "-1" gives -1; an empty string would fail
        // at charAt(0).
        if (colorStr.charAt(0) != '#') {
            return Integer.parseInt(colorStr);
        }

        String hexStr = colorStr.substring(1);
        int result = 0;
        int length = hexStr.length();
        int remaining = 0;
        int nibble = 0;

        while (remaining < length) {
            char c = hexStr.charAt(remaining);

            if (c >= '0' && c <= '9') {
                nibble = c - '0';
            } else if (c >= 'A' && c <= 'F') {
                nibble = 10 + (c - 'A');
            } else if (c >= 'a' && c <= 'f') {
                nibble = 10 + (c - 'a');
            }

            // Each hex digit is weighted by 16 raised to its distance from the end. "#1A" gives 1
            // * 16 + 10 = 26.
            int shift = length - remaining - 1;
            int shiftAmount = shift << 2;
            int multiplier = 1 << shiftAmount;
            int nibbleValue = nibble * multiplier;
            result += nibbleValue;

            remaining++;
            // Resetting nibble makes a character outside 0-9, A-F and a-f count as 0 instead of
            // repeating the previous digit.
            nibble = 0;
        }
        return result;
    }

    // "center" -> 1, "top" -> 0; unknown or absent -> 2.
    private static final int parseVAlign(String valignStr) {
        if (valignStr != null) {
            if (valignStr.equals("center")) {
                return 1;
            }
            if (valignStr.equals("top")) {
                return 0;
            }
        }
        return 2;
    }

    // "center" -> 1, "right" -> 2; unknown or absent -> 0.
    private static final int parseAlign(String alignStr) {
        if (alignStr != null) {
            if (alignStr.equals("center")) {
                return 1;
            }
            if (alignStr.equals("right")) {
                return 2;
            }
        }
        return 0;
    }

    // A trailing '%' scales against availableWidth; never exceeds it.
    private static final int parseWidth(String wStr, int availableWidth) {
        if (wStr == null) {
            // An absent width means the full available width.
            return availableWidth;
        }

        char lastChar = wStr.charAt(wStr.length() - 1);
        int resolvedWidth;

        // A percentage is integer-scaled: "50%" of 229 gives 114. Plain numbers are taken as
        // pixels, and "300" against 229 is clamped to 229.
        if (lastChar == '%') {
            int percent = Integer.parseInt(wStr.substring(0, wStr.length() - 1));
            resolvedWidth = percent * availableWidth / 100;
        } else {
            resolvedWidth = Integer.parseInt(wStr);
        }

        if (resolvedWidth > availableWidth) {
            resolvedWidth = availableWidth;
        }

        return resolvedWidth;
    }

    // -- Refresh / update polling --

    /**
     * Once per interval, requests the pending images of visible elements.
     * Returns true when the page root reports an update.
     */
    public final boolean refreshIfDue() {
        long nowMillis = System.currentTimeMillis();
        // The scan runs at most once per interval and is skipped while the screen is busy;
        // lastCheck moves forward even when nothing was pending.
        if ((nowMillis - lastCheck) >= refreshIntervalMs) {
            if (pendingSources.isEmpty() == false && screen.isBusy() == false) {
                for (int i = 0; i < pendingSources.size(); i++) {
                    String resolvedUrl = (String) pendingSources.elementAt(i);
                    boolean forceRefetch = false;

                    // A leading "+" marks a forced refetch and is removed before matching.
                    if (resolvedUrl.startsWith("+")) {
                        forceRefetch = true;
                        resolvedUrl = resolvedUrl.substring(1);
                    }

                    Container matched = null;
                    // Only direct children of pageRoot are searched, and the first link whose src
                    // contains the url as a substring is used.
                    for (int elemIdx = 0; elemIdx < getElementCount(); elemIdx++) {
                        Component node = getElement(elemIdx);
                        if (Container.isLink(node)) {
                            Container candidate = (Container) node;
                            String srcUrl = candidate.getSrc();
                            if (srcUrl != null && srcUrl.indexOf(resolvedUrl) >= 0) {
                                matched = candidate;
                                break;
                            }
                        }
                    }

                    if (matched == null) {
                        Midlet.sout("img is null, url = " + resolvedUrl);
                    }

                    // A fetch is started only for a match that is on screen and not already
                    // cached, and only if its cache entry has not been requested yet.
                    if (matched != null && contentArea.intersects(matched.bounds)
                            && ImageCache.containsImage(resolvedUrl) == false) {
                        Image cached = ImageCache.getEntry(resolvedUrl, screen);
                        if (!cached.isRequested()) {
                            cached.request(forceRefetch);
                        }
                    }
                }
            }
            lastCheck = System.currentTimeMillis();
        }

        // The root's update runs on every call, whether or not the polling interval has elapsed.
        if (pageRoot.update()) {
            return true;
        }
        return false;
    }

    // -- Scrolling and focus navigation --

    // Moves the cursor point, keeps it inside the page, then scrolls by the
    // same amount.
    protected final void moveViewport(int dx, int dy, boolean keepInside) {
        viewport.shift(dx, dy);

        int nx = viewport.getX();
        int ny = viewport.getY();

        // Negative coordinates clamp to 0. Past the page edge the point is pulled 10 pixels
        // inside: with a 229-pixel-wide page, 240 becomes 219.
        if (nx < 0) { nx = 0; }
        if (ny < 0) { ny = 0; }
        if (nx > pageRoot.bounds.getWidth()) { nx = pageRoot.bounds.getWidth() - 10; }
        if (ny > pageRoot.bounds.getHeight()) { ny = pageRoot.bounds.getHeight() - 10; }

        viewport.setPosition(nx, ny);

        viewport.getX();
        viewport.getY();
        viewport.getX();
        contentArea.getWidth();
        viewport.getY();
        contentArea.getHeight();

        // Scrolling uses the requested deltas, not the clamped cursor movement; scrollBy applies
        // its own limits.
        int scrollDX = dx;
        int scrollDY = dy;
        scrollBy(scrollDX, scrollDY);
    }

    // Clamped so the page never scrolls past its extremes; moves content and thumbs.
    protected final void scrollBy(int dx, int dy) {
        // A zero move returns before the tree or the bars are touched.
        if (dx == 0 && dy == 0) {
            return;
        }

        int actualDX = dx;
        int actualDY = dy;

        // Each axis is clamped to 0 through max. With scrollY 100, maxScrollY 208 and dy 150,
        // actualDY becomes 108 and scrollY ends at 208.
        if (scrollX + actualDX < 0) {
            actualDX = -scrollX;
        }
        if (scrollY + actualDY < 0) {
            actualDY = -scrollY;
        }
        if (scrollX + actualDX > maxScrollX) {
            actualDX = maxScrollX - scrollX;
        }
        if (scrollY + actualDY > maxScrollY) {
            actualDY = maxScrollY - scrollY;
        }

        scrollX += actualDX;
        scrollY += actualDY;

        // The tree moves opposite to the scroll, and only by the clamped amount, so scrollX and
        // scrollY stay equal to the total translation.
        pageRoot.translate(-actualDX, -actualDY);
        scrollBarX.setPosition(scrollY);
        scrollBarY.setPosition(scrollX);
    }

    // Both share the walker moveFocus.
    protected final Component findPrevious(int scrollDelta) {
        // The delta is negated here, so callers pass a positive amount for either direction.
        return moveFocus(-1, -scrollDelta);
    }

    public final Component findNext(int scrollDelta) {
        return moveFocus(1, scrollDelta);
    }

    // Containers that are currently showing.
    private static Container asContainer(Component candidate) {
        if (candidate instanceof Container && Container.isHidden(candidate) == false) {
            return (Container) candidate;
        }
        return null;
    }

    /**
     * Out-of-range indices give null, which moveFocus treats as no target and answers by scrolling
     * instead.
     */
    private Component itemAt(int idx) {
        if (focusableList.isEmpty()) {
            return null;
        }
        if (idx >= 0 && idx < focusableList.size()) {
            return (Component) focusableList.elementAt(idx);
        }
        return null;
    }

    // Walks the item list in `step` direction with group hops; falls back to
    // scrolling by `scrollDelta` when the neighbour is off screen.
    private Component moveFocus(int step, int scrollDelta) {
        Component focusedComp = null;
        // The search starts at the neighbour of focusIndex in the step direction.
        int searchIndex = focusIndex + step;
        Container currentContainer = asContainer(current);
        String currentGroup = null;

        if (currentContainer != null) {
            currentGroup = currentContainer.getGroup();
        }

        Container probeContainer = null;
        String probeGroup = null;

        try {
            Component target = itemAt(searchIndex);

            // Hop over peers of the current group when we are leaving one.
            if (target != null && currentGroup != null) {
                target = itemAt(searchIndex);
                // Consecutive items sharing the current group are skipped so a group counts as one
                // stop. From index 2, with items 3 and 4 in the same group, the search lands on 5;
                // a non-container or a different group ends the skip.
                while (target != null) {
                    probeContainer = asContainer(target);
                    if (probeContainer == null) {
                        break;
                    }
                    if (probeContainer != null) {
                        probeGroup = probeContainer.getGroup();
                    }
                    boolean sameGroup = probeGroup != null && probeGroup.equals(currentGroup);
                    if (sameGroup) {
                        searchIndex += step;
                        target = itemAt(searchIndex);
                    } else {
                        break;
                    }
                }
            }

            // A visible target takes focus and is scrolled fully into view.
            if (target != null && contentArea.intersects(target.bounds)) {
                setFocus(target, true);
                focusedComp = target;
            } else {
                // Not visible: scroll by scrollDelta and reacquire focus on
                // the first visible element.
                scrollBy(0, scrollDelta);
                // After scrolling, focus is retargeted only if current has gone off screen. Moving
                // forward picks the first item at or below the top edge, and moving back picks the
                // last item above the bottom edge. The method still returns null in this branch
                // even if focus changed.
                if (current != null && contentArea.intersects(current.bounds) == false) {
                    if (step > 0) {
                        focusAboveY(contentArea.getY());
                    } else {
                        focusBelowY(contentArea.getBottom());
                    }
                }
            }
        } catch (Exception ex) {
            // Lookup failures leave the focus unchanged.
        }
        return focusedComp;
    }

    // Updates current + focusIndex, scrolls it into view when asked, syncs
    // group siblings.
    private void setFocus(Component newFocus, boolean scrollIntoView) {
        // The casts assume a Focusable argument; every caller passes an item filtered from
        // focusableList or by an instanceof check.
        focusedItem = (Focusable) newFocus;
        Component previousFocus = current;
        current = newFocus;
        // indexOf gives -1 when the item is not in the list.
        focusIndex = focusableList.indexOf(current);

        // Deselect the outgoing focus and select the incoming one.
        if (previousFocus != null) {
            ((Focusable) previousFocus).deselect();
        }
        if (current != null) {
            ((Focusable) current).select();
        }

        if (scrollIntoView) {
            // scrollDelta is computed with a margin of 5 and negated before scrollBy, which still
            // clamps it to the scroll limits.
            int[] delta = Bounds.scrollDelta(current.bounds, contentArea, 5);
            scrollBy(-delta[0], -delta[1]);
        }

        // Apply the focus change to every item of the same group.
        if (current != previousFocus && previousFocus != null) {
            notifyFocus((Focusable) previousFocus, false);
        }
        notifyFocus((Focusable) current, true);

        screen.refresh();
    }

    private void notifyFocus(Focusable focused, boolean selected) {
        String group = null;
        if (focused instanceof Container) {
            group = ((Container) focused).getGroup();
        }
        if (group == null) {
            return;
        }

        // Every Container in the list with the same group is updated, including the focused item
        // itself.
        for (int i = focusableList.size() - 1; i >= 0; i--) {
            Focusable item = (Focusable) focusableList.elementAt(i);
            if (item instanceof Container) {
                Container container = (Container) item;
                if (group.equals(container.getGroup())) {
                    if (selected) {
                        container.select();
                    } else {
                        container.deselect();
                    }
                }
            }
        }
    }

    // -- Soft-key command advertising --

    // Shows the soft-key command that fits the focused item.
    protected final void updateSoftKeys() {
        // Checks run in priority order: text or grid items show command 13, then choice or menu
        // items 14. Other containers show 15 when disabled, 14 when pending, and 12 otherwise. Any
        // other component changes nothing.
        if (current instanceof TextItem || current instanceof GridCell) {
            GameScreen.game.showCommand(13);
            return;
        }

        if (current instanceof ChoiceItem || Container.isMenuItem(current)) {
            GameScreen.game.showCommand(14);
            return;
        }

        if (current instanceof Container) {
            Container container = (Container) current;

            if (container.isDisabled()) {
                GameScreen.game.showCommand(15);
            } else if (container.isPending() || Container.isMenuItem(current)) {
                GameScreen.game.showCommand(14);
            } else {
                GameScreen.game.showCommand(12);
            }
        }
    }

    // -- Form input --

    // Forwards `text` to a focused input item; no-op otherwise.
    protected final void setInputText(String text) {
        if (current == null) {
            return;
        }
        // Any focused item other than a TextItem ignores the text.
        if (current instanceof TextItem) {
            ((TextItem) current).setText(text);
        }
    }

    // -- Page and edge navigation --

    protected final void pageUp() {
        // A page step is the content height minus 10, limited by the vertical bar's upward limit.
        // A 300-pixel area gives 290, or 120 when only 120 remains.
        int pageHeight = contentArea.getHeight() - 10;
        if (pageHeight > scrollBarX.getUpLimit()) {
            pageHeight = scrollBarX.getUpLimit();
        }
        scrollAndFocus(-pageHeight, true);
    }

    protected final void pageDown() {
        // Same as pageUp, limited by the downward limit, with focus taken near the bottom edge.
        int pageHeight = contentArea.getHeight() - 10;
        if (pageHeight > scrollBarX.getDownLimit()) {
            pageHeight = scrollBarX.getDownLimit();
        }
        scrollAndFocus(pageHeight, false);
    }

    protected final void scrollToStart() {
        // Scrolls the whole remaining upward range, then focuses the top-most visible item.
        scrollAndFocus(-scrollBarX.getUpLimit(), true);
    }

    protected final void scrollToEnd() {
        scrollAndFocus(scrollBarX.getDownLimit(), false);
    }

    // Non-zero delta scrolls, then focus lands at the boundary edge on the
    // requested side.
    private void scrollAndFocus(int delta, boolean focusTop) {
        // A zero delta skips scrolling but still refocuses at the edge.
        if (delta != 0) {
            scrollBy(0, delta);
        }
        if (focusTop) {
            focusAboveY(contentArea.getY());
        } else {
            focusBelowY(contentArea.getBottom());
        }
    }

    // First item whose top is at or below `boundaryY`.
    // Scans from the end, breaking when an item starts above the boundary.
    private Component focusAboveY(int boundaryY) {
        if (focusableList.isEmpty()) {
            return null;
        }
        Component lastTopItem = null;
        // The scan relies on document order being ascending y. With tops at 10, 40 and 80 and a
        // boundary of 30, it passes 80 and 40, breaks at 10 and picks 40.
        for (int pos = focusableList.size() - 1; pos >= 0; pos--) {
            Component item = (Component) focusableList.elementAt(pos);
            if (item.bounds.getY() < boundaryY) {
                break;
            }
            lastTopItem = item;
        }
        // Only retarget when we found a new in-view item.
        if (lastTopItem != null && lastTopItem != current) {
            if (contentArea.intersects(lastTopItem.bounds)) {
                setFocus(lastTopItem, true);
            }
        }
        return lastTopItem;
    }

    // Last item whose bottom is at or above `boundaryY`.
    private Component focusBelowY(int boundaryY) {
        if (focusableList.isEmpty()) {
            return null;
        }
        Component lastBottomItem = null;
        // The forward scan stops at the first item reaching past the boundary. With bottoms at 50,
        // 120 and 310 and a boundary of 300, it picks 120.
        for (int pos = 0; pos < focusableList.size(); pos++) {
            Component item = (Component) focusableList.elementAt(pos);
            if (item.bounds.getBottom() > boundaryY) {
                break;
            }
            lastBottomItem = item;
        }
        // Unlike focusAboveY, this refocuses even when the candidate is already current.
        if (lastBottomItem != null && contentArea.intersects(lastBottomItem.bounds)) {
            setFocus(lastBottomItem, true);
        }
        return lastBottomItem;
    }

    // -- Introspection helpers --

    public final int getElementCount() {
        if (pageRoot == null) { return 0; } else {
            // Counts only direct children of the root, which is all that refreshIfDue searches.
            return pageRoot.childCount;
        }
    }

    public final Component getElement(int index) {
        if (pageRoot == null) {
            return null;
        }
        if (index >= 0 && index < pageRoot.childCount) {
            return pageRoot.children[index];
        }
        return null;
    }

    public final String applyLinks(String source) {
        String result = source;

        // Each stored hlink replaces "#name#" with its value. A link named uid with value 7 turns
        // "a=#uid#" into "a=7".
        for (int i = 0; i < links.size(); i++) {
            HtmlTag link = (HtmlTag) links.elementAt(i);
            String placeholder = "#" + link.getAttribute("name") + "#";
            String linkValue = link.getAttribute("value");
            result = Util.replace(result, placeholder, linkValue);
        }
        return result;
    }

    public final int getContentHeight() {
        if (pageRoot != null) {
            return pageRoot.bounds.getHeight();
        }
        return 0;
    }

    // Moves the page so the content area starts at `headerDelta`, then
    // re-lays out the scrollbars.
    public final void rebase(int headerDelta, int infoBarHeight) {
        // The tree and both areas shift by headerDelta minus the current content top: a top of 20
        // and a headerDelta of 30 move everything down 10. Both areas then get
        // setY(infoBarHeight), and the bars and limits are recomputed.
        int delta = headerDelta - contentArea.getY();
        if (pageRoot != null) {
            pageRoot.translate(0, delta);
        }
        contentArea.shift(0, delta);
        contentArea.setY(infoBarHeight);
        outerArea.shift(0, delta);
        outerArea.setY(infoBarHeight);
        layoutScrollbars();
    }

    // Builds button markup from a label and an optional action; the second
    // argument is unused.
    public static String buildButtonLink(String label, String idString, String actionStr) {
        String altAttr = "<a button=\"1\"";
        // ("OK", any id, "back") yields <a button="1" action="back">OK</a>; a null action leaves
        // the action attribute out.
        String optAltAttr = actionStr != null ? altAttr + " action=\"" + actionStr + "\"" : altAttr;
        String closeTag = optAltAttr + ">" + label + "</a>";
        return closeTag;
    }

    public final boolean hasFormElements() {
        return hasForms;
    }

    public final boolean isLoaded() {
        return loaded;
    }

    public final void pauseRefresh() {
        // Does nothing when the page had no refresh tag.
        if (refresher != null) {
            refresher.pause();
        }
    }

    public final void resumeRefresh() {
        if (refresher != null) {
            refresher.resume();
        }
    }

    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("ay");
    }

    public static void staticSuperCleaningRoutine()
    {
        // Clears the shared statics: link ids restart from "1", and margin stays 0 until the next
        // constructor sets it again.
        PageView.margin = 0;
        PageView.elementCounter = 0;
    }

}
