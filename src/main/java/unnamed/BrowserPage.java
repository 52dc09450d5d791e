/*
 * Turns a page of markup into a tree of display nodes and runs it inside a scrollable viewport.
 * load parses the text, and buildElements walks the element tree recursively, through buildTable
 * and buildParagraph for nested content, attaching nodes under root. The root is then laid out,
 * and updateLayout derives the scroll limits and scroll bar ranges from its bounds. The selectable
 * nodes are collected once into focusables, and select, moveFocus, selectBelow and selectAtOrAbove
 * keep selected, selectedControl and selectedIndex in step, while scrollBy shifts the root and
 * both bars together. refreshImages is polled to start queued image fetches and to update the
 * tree.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import galaxy.GalaxyCanvas;
import galaxy.GameMidlet;
import galaxy.ScrollBar;
import galaxy.Utils;
import calrarel.CalraRel;

public final class BrowserPage {
	/**
	 * Owning screen; supplies the geometry, fonts, selectionState and change notification used
	 * throughout.
	 */
	private Screen browser;
	private Node root;
	/**
	 * Visible area in screen coordinates; a node whose bounds miss it cannot be selected or
	 * pressed.
	 */
	protected Rect viewport;
	/**
	 * Clip rectangle for painting the tree: the viewport, made 8 pixels shorter by load when
	 * horizontal scrolling is possible.
	 */
	private Rect background;

	// scroll offsets and their limits
	private int maxScrollX, scrollX;
	private int maxScrollY, scrollY;
	private ScrollBar scrollBar, horizontalBar;

	/**
	 * Focused node; select only receives entries from focusables or nodes already checked to be
	 * Listeners.
	 */
	private Node selected;

	/**
	 * hlink elements kept with distinct names for substituteNames; they are never displayed.
	 */
	private Vector namedLinks = new Vector();
	/**
	 * Image sources waiting for refreshImages; an entry may carry a leading '+'.
	 */
	protected Vector pendingImages = new Vector();

	/**
	 * Width kept free right of the viewport for the vertical bar; static, so every constructor
	 * sets it to 6 for all pages, and staticSuperCleaningRoutine resets it to 0.
	 */
	private static int viewMargin;

	/**
	 * Set once any button link is built; nothing on this object clears it.
	 */
	private boolean HAS_BUTTONS;
	/**
	 * True once load has found at least one focusable node.
	 */
	protected boolean loaded;
	/**
	 * Counter shared by all pages; each a or img element takes the next value as its group key.
	 */
	private static int ii;
	
	/**
	 * The last refresh element built; a later one replaces an earlier one.
	 */
	private RefreshNode refresher;

	static {
		CalraRel.classLoaded("cd");
	}
	
	/**
	 * The viewport fills the screen less the bar margin. updateLayout runs while root is still
	 * null, so here it only places the bars.
	 */
	public BrowserPage(Screen browser) {
		background = new Rect();
		viewport = new Rect();
		this.browser = browser;

		scrollBar = new ScrollBar();
		horizontalBar = new ScrollBar(1);

		viewMargin = 6;
		viewport.setBounds(browser.x, browser.y, browser.width - viewMargin,
				browser.height);

		updateLayout();
		cursor = new Rect();
	}

	/**
	 * Time of the last pendingImages scan; refreshImages scans at most once per imageCheckDelay
	 * milliseconds.
	 */
	private long lastImageCheck;
	private long imageCheckDelay = 1000L;

	private String url;
	
	/**
	 * Builds the node tree from the markup, lays it out, collects the focusable nodes and selects
	 * the first without scrolling. The parse must yield at least one element, because parsed[0] is
	 * read. The method returns false in every path.
	 */
	public final boolean load(String content, String url) {

		HtmlElement[] parsed = PopupMenu.parseHtml(content);
		HtmlElement page = parsed[0];

		System.gc();
		
		this.url = url;
		

		root = new Node(browser);
		root.setY(0);

		// The root is the viewport width less 5 and is laid out 5 pixels inside the viewport, so a
		// 240-wide viewport gives a 235-wide root starting at x + 5.
		int w = viewport.getWidth2();
		w -= 5;

		root.setFixedWidth(w);
		buildElements(page.getChildren(), root);

		Rect rr = new Rect(root.bounds.getX(), root.bounds.getY(),
				root.bounds.getWidth2(), root.bounds.getHeight());

		root.layout(viewport.getX() + 5, viewport.getY() + 5, 0);
		// Must follow layout, because the scroll limits come from the root's laid-out bounds.
		updateLayout();

		// leave room for the horizontal bar when the content is wider than the view
		int barHeight = 0;
		if (maxScrollX > 0)
			barHeight = 8;

		background.setBounds(viewport.getX(), viewport.getY(), viewport
				.getWidth2(), viewport.getHeight() - barHeight);

		{
		
		
		Vector v = new Vector();
		root.collectTree(v);
		
		// keep only enabled selectable elements
		for (int i = 0; i < v.size(); i++){
			boolean removeIt = false;
			if (!(v.elementAt(i) instanceof Listener)){
				removeIt = true;
			} else if (Link.isImageLink((Node) v.elementAt(i))) {
				removeIt = true;
			}
			if (removeIt == true){
				// Decrementing i re-examines the element that moved into this slot; without it,
				// the element after each removed one would be skipped.
				v.removeElementAt(i);
				i--;
			}
			
		}

		
		// Entries stay in collectTree order. selectBelow and selectAtOrAbove scan in this order
		// and stop at the first entry past their line.
		focusables = v;

		if (!focusables.isEmpty()) {
			// No scroll here, so a freshly loaded page stays at its top.
			select((Node) focusables.firstElement(), false);
			loaded = true;
		}
		
			
		}

		System.gc();

		return false;
	}

	public final String getUrl(){
		return url;
	}
	
	/**
	 * Places both bars and, once a root exists, derives the scroll limits. Example: content 300
	 * high in a 200-high viewport, with the width fitting, gives h = 310 and maxScrollY = 110. If
	 * the content is also wider than the view, xh = 8 and maxScrollY = 118.
	 */
	private void updateLayout() {
		// vertical bar sits right of the viewport, horizontal bar along its bottom
		int topOffset = 0;
		// Unless compactLayout is set, the vertical bar starts two thirds of a font height lower;
		// a font height of 15 gives 10.
		if (!browser.compactLayout)
			topOffset = (browser.font.getHeight() * 2) / 3;

		scrollBar.setBounds(viewport.getRight(), viewport.getY() + 2
				+ topOffset, viewport.getHeight() - 4 - topOffset);

		horizontalBar.setBounds(1, viewport.getBottom() - viewMargin - 1,
				viewport.getWidth2() - 3);

		if (root != null) {

			int h = root.bounds.getHeight() + 10;
			int w = root.bounds.getWidth2() + 5;

			maxScrollX = w - viewport.getWidth2();
			if (maxScrollX < 0)
				maxScrollX = 0;

			int xh = 0;
			if (maxScrollX > 0)
				xh = 8;

			maxScrollY = h - (viewport.getHeight() - xh);
			if (maxScrollY < 0)
				maxScrollY = 0;

			scrollBar.setRange(viewport.getHeight(), h);
			horizontalBar.setRange(viewport.getWidth2(), w);
		}
	}

	/**
	 * Hit-tests the point and sets browser.selectionState. It is 1 when the hit is the control
	 * already selected; nothing is reselected and the method returns true. It is -1 when nothing
	 * is hit, the hit lies outside the viewport, is not a Listener or is an image link. Otherwise
	 * it stays 0 and the hit is selected with scrolling.
	 */
	protected final boolean selectAt(int x, int y){
		int tx = x;
		int ty = y;

		cursor.setPosition(tx, ty);
		browser.selectionState = 0;

		Node hit = root.findAt(cursor);

		if (selectedControl != null && hit == selectedControl) {
			browser.selectionState = 1;
			return true;
		}

		boolean selected = (hit != null && hit.bounds.intersectsRect(viewport));
		if (!(hit instanceof Listener) || Link.isImageLink(hit))
			selected = false;

		if (selected)
			select(hit, true);
		else
			browser.selectionState = -1;

		return selected;
	}

	/**
	 * Activates the selected control only while it is at least partly visible. With check set, a
	 * preceding selectAt that ended at -1 blocks the press.
	 */
	protected final boolean pressSelected(boolean check) {

		if (selected != null && selected.bounds.intersectsRect(viewport)) {
			if (check && browser.selectionState < 0)
				return false;
			selectedControl.update();
			return true;
		}
		return false;
	}

	/**
	 * The tree is clipped to the background rectangle; the full clip is restored before the bars
	 * are drawn.
	 */
	protected final void paint(Graphics g) {
		background.setClip(g);
		if (root != null)
			root.paint(g);
		GalaxyCanvas.applyClip(g);
		scrollBar.paint(g);
		horizontalBar.paint(g);
	}

	/**
	 * Handles one element at a time. Most tags set child, which is added at the end of the loop.
	 * Links, images, paragraph pieces and rait frames add their own nodes to parent and leave
	 * child null. A tag matching no branch produces no node.
	 */
	private void buildElements(HtmlElement[] children, Node parent) {

		for (int i = 0; i < children.length; i++) {
			
			
			
			GalaxyCanvas.repaintThrottled();
			
			// an empty paragraph right before a line break is skipped
			if (children[i].tagName.equals("p")) {
				if (children[i].getText() != null) {
					if (children[i].getText().trim().length() == 0) {
						if (i + 1 < children.length) {
							if (children[i + 1].tagName.equals("br"))
								continue;
						}
					}
				}
			}

			Node child = null;

			HtmlElement elm = children[i];
			if (elm.tagName.equals("refresh")){
				
				
				
				// parseIntSafe is used for the delay.
				int rgf = Utils.parseIntSafe(elm.getAttribute("time"));
				child = new RefreshNode(browser, elm.getAttribute("url"), rgf);
				refresher = (RefreshNode)child;

			} else if (elm.tagName.equals("br")) {
				child = new ColorBox(browser);

			} else if (elm.tagName.equals("space")) {
				// Both w and h accept a plain number or one ending in '%'; the sign is stripped
				// before parsing.
				String ws = elm.getAttribute("w");

				int w = 0;
				int h = 0;
				boolean isPercent = false;

				if (ws != null) {
					if (isPercent = ws.endsWith("%"))
						ws = ws.substring(0, ws.length() - 1);
					w = Utils.parseIntSafe(ws);
				}

				if ((ws = elm.getAttribute("h")) != null) {
					if (isPercent = ws.endsWith("%"))
						ws = ws.substring(0, ws.length() - 1);
					h = Utils.parseIntSafe(ws);
				}
				child = new ColorBox(browser, w, h, isPercent);

			} else if (elm.tagName.equals("hr")) {
				// Defaults are the full parent width, a height of 1 and color "-1", which
				// parseColor turns into -1 through Integer.parseInt.
				String ws = elm.getAttribute("w");
				if (ws == null)
					ws = "100%";
				int w = parseWidth(ws, parent.getFixedWidth());

				if ((ws = elm.getAttribute("h")) == null)
					ws = "1";
				int h = Utils.parseIntSafe(ws);

				if ((ws = elm.getAttribute("color")) == null)
					ws = "-1";
				int hrcolor = parseColor(ws);
				child = new ColorBox(browser, w, h, hrcolor);

			} else if (elm.tagName.equals("portal")) {
				int h = Utils.parseIntSafe(elm.getAttribute("h"));
				child = new PulseBar(browser, elm.getAttribute("colors"), h, elm
						.getAttribute("rand"));

			} else if (elm.tagName.equals("hlink")) {
				// Only the first hlink with a given name is kept; later ones with the same name
				// are ignored.
				boolean exists = false;
				HtmlElement element = elm;
				for (int m = 0; m < namedLinks.size(); m++) {
					HtmlElement hln = (HtmlElement) namedLinks.elementAt(m);
					if (hln.getAttribute("name").equals(
							element.getAttribute("name"))) {
						exists = true;
						break;
					}
				}
				if (!exists) {
					namedLinks.addElement(element);
				}

			} else if (elm.tagName.equals("a") || elm.tagName.equals("img")) {

				// Marking img elements as images sends them down the image branch below.
				if (elm.tagName.equals("img"))
					elm.putAttribute("image", "1");

				HtmlElement element = elm;

				Node component = null;

				String url = element.getText();
				String urlLink = element.getAttribute("href");

				String hint = element.getAttribute("hint");

				String confirming = element.getAttribute("confirm");

				String title = element.getAttribute("title");
				String lst = element.getAttribute("lst");
				String lst_action = element
						.getAttribute("lst_action");

				String action = element.getAttribute("action");
				if (action != null)
					action = action.toLowerCase();

				boolean button = false;
				String button_val = element.getAttribute("button");

				if (button_val != null && button_val.equals("1"))
					button = true;

				boolean image = false;
				String iv = element.getAttribute("image");
				if (iv != null && iv.equals("1"))
					image = true;

				iv = element.getAttribute("image_anim");
				if (iv != null && iv.equals("1"))
					image = true;

				ii++;

				// all pieces of one link share this key and are highlighted together
				String groupKey = "" + ii;

				// The displayed text falls back from the element text, to the text attribute, to
				// an empty string.
				if (url == null)
					url = element.getAttribute("text");
				if (url == null)
					url = "";

				// A button becomes one Link carrying the command attributes. Its w is resolved
				// against the parent width, and a missing w gives width 0.
				if (button) {
					component = new Link(element
							.getAttribute("name"), url, urlLink, action,
							element.getAttribute("param"), element
							.getAttribute("cmd"), element
							.getAttribute("phone"), element
							.getAttribute("code"), element
							.getAttribute("sms_extra"), browser);

					String ws = element.getAttribute("w");

					if (ws != null)
						((Link) component).setFixedWidth(parseWidth(ws,
								parent.getFixedWidth()));
					else
						((Link) component).setFixedWidth(0);

					if (confirming != null) {
						String confirm_yes = element.getAttribute("btn_yes");
						String confirm_no = element.getAttribute("btn_no");
						((Link) component).setInfo(confirming, confirm_yes,
								confirm_no);
					}

					parent.addChild(component);
					HAS_BUTTONS = true;
				} else if (image) {
					component = buildImage(element);
					if (component != null) {
						parent.addChild(component);
					} else {
						GameMidlet.sout("create element link, image == null");
					}
				} else {

					// Text links are split by addText into text and image pieces. Each piece
					// becomes its own focusable node under the same groupKey, so moveFocus skips
					// over the pieces and highlightSameLink lights them together.
					Vector divide = new Vector();
					PopupMenu.addText(url, divide, true);

					for (int t = 0; t < divide.size(); t++) {
						HtmlElement temp = (HtmlElement) divide.elementAt(t);

						iv = temp.getAttribute("image");
						image = (iv != null && iv.equals("1"));

						if (image) {
							if (urlLink != null)
								temp.putAttribute("href", urlLink);

							if (hint != null)
								temp.putAttribute("hint", hint);

							if (title != null)
								temp.putAttribute("title", title);

							if (lst != null)
								temp.putAttribute("lst", lst);

							if (lst_action != null)
								temp.putAttribute("lst_action",
										lst_action);

							if (action != null)
								temp.putAttribute("action", action);

							// An image piece takes the confirmation only when the link has neither
							// hint nor title.
							if (confirming != null && hint == null && title == null) {
								temp.putAttribute("confirm", confirming);
								String confirm_yes = element.getAttribute("btn_yes");
								String confirm_no = element.getAttribute("btn_no");
								if (confirm_yes != null)
									temp.putAttribute("btn_yes", confirm_yes);
								if (confirm_no != null)
									temp.putAttribute("btn_no", confirm_no);
							}

							component = buildImage(temp);
						} else {
							// For a text piece, hint takes precedence, then title, then a plain
							// href link; only that last form gets the confirmation.
							if (hint != null)
								component = new Link(temp.getText(), hint,
										browser);
							else if (title != null)
								component = new Link(temp.getText(), title,
										lst, lst_action, browser);
							else {
								component = new Link(temp.getText(), urlLink,
										action, browser);
								if (confirming != null) {
									String confirm_yes = element.getAttribute("btn_yes");
									String confirm_no = element.getAttribute("btn_no");
									((Link) component).setInfo(confirming,
											confirm_yes, confirm_no);
								}
							}
						}
						if (component != null)
							((Link) component).setTag(groupKey);

						if (component != null)
							parent.addChild(component);
					}
				}

			} else if (elm.tagName.equals("p")) {
				child = buildParagraph(elm, parent);
			} else if (elm.tagName.equals("table")) {
				child = buildTable(elm, parent);

			} else if (elm.tagName.equals("input")) {


				// The flag becomes true only when smiles is exactly "0".
				boolean smiley = false;
				String smiley_val = elm.getAttribute("smiles");
				if (smiley_val != null && smiley_val.equals("0"))
					smiley = true;

				child = new EditableItem(elm.getAttribute("name"),
						elm.getAttribute("value"), elm
								.getAttribute("phone"), smiley, browser);

				String size = elm.getAttribute("size");
				if (size != null) {
					// Integer.parseInt throws NumberFormatException on a non-numeric size, which
					// ends the whole build.
					int s = Integer.parseInt(size);
					((EditableItem) child).setIndex(s);
				}

				String ws = elm.getAttribute("w");
				int parentWidth = parent.getFixedWidth();

				int percent = -1;

				// A percent width is stored as the node's tag, unresolved. Any other value,
				// including none, becomes a fixed pixel width, and a width equal to the parent's
				// is cut by 3. For example, a missing w in a 200-wide parent gives 197.
				if (ws != null && ws.endsWith("%")) {
					percent = Integer.parseInt(ws.substring(0, ws.length() - 1));
					child.setTag(percent);
				} else {
					percent = parseWidth(ws, parentWidth);
					if (percent == parentWidth)
						percent -= 3;
					child.setFixedWidth(percent);
				}
			} else if (elm.tagName.equals("select")) {
				child = buildSelect(elm);
			} else if (elm.tagName.equals("chbox")) {
				child = new CheckBox(elm.getAttribute("name"),
						elm.getAttribute("value"),
						browser);
			} else if (elm.tagName.equals("rait")) {
				
				
				// Each frame string returned for the ic number is parsed as markup, and its first
				// element is built as an image under the parent.
				int rage = Integer.parseInt(elm.getAttribute("ic"));
				Vector animframes = TableSeat.buildAnimationFrames(rage);

				if (!animframes.isEmpty()) {

					for (int aqq = 0; aqq < animframes.size(); aqq++) {
						String monsterDecoration = (String) animframes
								.elementAt(aqq);
						HtmlElement comm = PopupMenu.parseHtml(monsterDecoration)[0];
						Node image = buildImage(comm);
						if (image != null)
							parent.addChild(image);
						else
							GameMidlet.sout("error in parse tag RAIT");
					}
				}

				child = null;
			} else if (elm.tagName.equals("pers")) {
				// Slots go through parseIntSafe; each flag is true only for "1".
				int headSlot = Utils.parseIntSafe(elm.getAttribute("head"));
				int bodySlot = Utils.parseIntSafe(elm.getAttribute("body"));
				
				boolean changeHead = false;
				boolean changeBody = false;
				boolean showNone = false;
				
				String val = elm.getAttribute("change_head");
				if (val != null && val.equals("1"))
					changeHead = true;
				val = elm.getAttribute("change_body");
				if (val != null && val.equals("1"))
					changeBody = true;
				val = elm.getAttribute("show_default");
				if (val != null && val.equals("1"))
					showNone = true;

				child = new AvatarField(elm.getAttribute("name"), headSlot, bodySlot,
						changeHead, changeBody, showNone, browser);
			}

			if (child != null)
				parent.addChild(child);
		}
		System.gc();

	}

	
	/**
	 * A value starting with '#' is read as hex digits, each shifted four bits per place from the
	 * right. For example, "#FF0000" has 6 digits, so the first F is shifted 20 bits, giving
	 * 16711680. A character outside 0-9, A-F and a-f adds 0 but keeps its place. Any other value
	 * goes to Integer.parseInt. A null value throws NullPointerException at charAt, which
	 * buildParagraph catches.
	 */
	private static int parseColor(String param) {
		if (param.charAt(0) == '#') {
			int color = 0;

			param = param.substring(1);
			int ln = param.length();
			int div = 0, shift;

			char ch;
			for (int i = 0; i < ln; i++) {
				ch = param.charAt(i);
				if (ch >= '0' && ch <= '9') {
					div = ch - '0';
				} else if (ch >= 'A' && ch <= 'F') {
					div = 10 + (ch - 'A');
				} else if (ch >= 'a' && ch <= 'f') {
					div = 10 + (ch - 'a');
				}
				shift = ln - i - 1;
				shift <<= 2;
				color += (div << shift);

				div = 0;
			}
			return  color;
		}
		return Integer.parseInt(param);
	}

	private ChoiceItem2 buildSelect(HtmlElement element) {
		HtmlElement[] comm = element.getChildren();

		String[] items, values;
		int optCount = 0;

		// The first pass only counts option children so the arrays can be sized; the second pass
		// fills them in order.
		for (int i = 0; i < comm.length; i++) {
			if (comm[i].tagName.equals("option"))
				optCount++;
		}

		items = new String[optCount];
		values = new String[optCount];

		for (int i = 0, j = 0; i < comm.length; i++) {
			if (comm[i].tagName.equals("option")) {
				items[j] = comm[i].getAttribute("text");
				items[j] = TextWrapper.normalizeText(items[j]);
				values[j] = comm[i].getAttribute("value");
				j++;
			}
		}
		ChoiceItem2 entry = new ChoiceItem2(
				element.getAttribute("name"), items, values,
				element.getAttribute("sel"), browser);
		// Each option is measured in font 2 with 10 pixels of padding: a 50-pixel text gives 60,
		// and no option gives the minimum of 20.
		int w = 20;

		// widest option text plus padding, at least 20
		for (int item = 0; item < items.length; item++) {
			if (items[item] == null)
				continue;
			int strWidth = 10
					+ Screen.getFont(2)
							.stringWidth(items[item]);
			if (strWidth > w)
				w = strWidth;
		}

		entry.setFixedWidth(w);
		return entry;
	}

	/**
	 * center gives 1 and top gives 0; anything else, null included, gives 2.
	 */
	private static int parseVAlign(String str){
		if (str != null) {

			if (str.equals("center")) {
				return 1;
			} else if (str.equals("top")) {
				return 0;
			}
		}
		return 2;
	}
	
	/**
	 * center gives 1 and right gives 2; anything else, null included, gives 0.
	 */
	private static int parseAlign(String str){
		if (str != null) {

			if (str.equals("center")) {
				return 1;
			} else if (str.equals("right")) {
				return 2;
			}
		}
		return 0;
	}
	
	/**
	 * null yields the parent width. "50%" with parent 200 gives 100, and "300" with parent 200 is
	 * clamped to 200. A non-numeric value throws NumberFormatException.
	 */
	private static int parseWidth(String val, int parent){

		if (val == null)
			return parent;

		String p = val;
		int percent = p.length() - 1;

		if (p.charAt(percent) == '%') {
			percent = Integer.parseInt(p.substring(0, percent));
			percent = (percent * parent) / 100;
		} else {
			percent = Integer.parseInt(p);
		}

		if (percent > parent)
			percent = parent;

		return percent;
	}
	
	/**
	 * Applies the table-level attributes, then each tr's attributes by row index and each td's by
	 * cell and row, and builds cell contents recursively. row counts every child of the table, so
	 * a non-tr child still advances the index, and cell likewise counts non-td children.
	 */
	private Node buildTable(HtmlElement element,  Node parent) {
		
		String val = element.getAttribute("bgcolor");
		int color = -1;
		if (val != null)
			color = parseColor(val);

		val = element.getAttribute("align");
		int align = parseAlign(val);

		val = element.getAttribute("valign");
		int valign = parseVAlign(val);

		Table table;
		table = new Table(element, color, align, valign, browser);

		val = element.getAttribute("w");

		int idx = parseWidth(val, parent.getFixedWidth());

		table.setFixedWidth(idx);

		val = element.getAttribute("padding");
		if (val != null)
			table.setPadding(Utils.parseIntSafe(val));

		val = element.getAttribute("border");
		if (val != null && val.equals("1"))
			table.setAllBordered(true);

		val = element.getAttribute("bordercolor");
		// An explicit bordercolor wins; otherwise the border color is set to 0 only when the
		// parent is visible.
		if (val != null) {
			table.setAllBorderColors(parseColor(val));
		} else if (parent.isVisible())
			table.setAllBorderColors(0);

		val = element.getAttribute("margin");
		if (val != null)
			table.setSpacing(Utils.parseIntSafe(val));

		// format is "column:color"
		int cell, p;
		val = element.getAttribute("col_bgcolor");
		if (val != null && (p = val.indexOf(':')) > 0) {
			cell = Utils.parseIntSafe(val.substring(0, p));
			table.setRowBackground(cell, parseColor(val.substring(p + 1, val.length())));
		}
		int row, l;

		HtmlElement[] children = element.getChildren();

		if (children == null)
			return table;
		for (row = 0, l = children.length; row < l; row++) {
			HtmlElement tr = children[row];
			HtmlElement[] rowKids;
			if (tr.tagName.equals("tr") && (rowKids = tr.getChildren()) != null) {

				if ((val = tr.getAttribute("bgcolor")) != null) {
					table.setColumnBackground(row, parseColor(val));
				}

				if ((val = tr.getAttribute("valign")) != null) {
					table.setColumnAlign(row, parseVAlign(val));
				}

				if ((val = tr.getAttribute("align")) != null) {
					table.setColumnPadding(row, parseAlign(val));
				}

				val = tr.getAttribute("border");
				if (val != null) {
					if (val.equals("1"))
						table.setColumnBordered(row, true);
					else
						table.setColumnBordered(row, false);
				}

				if ((val = tr.getAttribute("bordercolor")) != null)
					table.setColumnBorderColor(row, parseColor(val));

				for (cell = 0, p = rowKids.length; cell < p; cell++) {
					HtmlElement td = rowKids[cell];
					if (!td.tagName.equals("td"))
						continue;

					// Cell widths in w are resolved against the table's width.
					Node c = table.getCell(cell, row);
					// This must happen before buildElements below, because the cell's children
					// resolve their own widths from this cell's fixed width.
					c.setFixedWidth(table.getFixedWidth());

					val = td.getAttribute("w");
					int width = 0;
					if (val != null)
						width = parseWidth(val, table.getFixedWidth());
					// A td without w still reports width 0 for its column.
					table.ensureColumnWidth(cell, width);

					if ((val = td.getAttribute("bgcolor")) != null) {
						table.setCellBackground(cell, row, parseColor(val));
					}

					if ((val = td.getAttribute("valign")) != null) {
						table.setCellAlign(cell, row, parseVAlign(val));
					}

					if ((val = td.getAttribute("align")) != null) {
						table.setCellPadding(cell, row, parseAlign(val));
					}

					val = td.getAttribute("border");
					if (val != null) {
						if (val.equals("1"))
							table.setCellBordered(cell, row, true);
						else
							table.setCellBordered(cell, row, false);
					}

					if ((val = td.getAttribute("bordercolor")) != null)
						table.setCellBorderColor(cell, row, parseColor(val));

					HtmlElement[] cellKids;
					if ((cellKids = td.getChildren()) != null) {
						buildElements(cellKids, c);
					}
				}
			}
		}
		return table;
	}

	/**
	 * Each text piece becomes a Label added straight to parent, and image pieces are added as
	 * images. The method always returns null, so the caller's child stays null. A non-numeric font
	 * throws NumberFormatException.
	 */
	private Label buildParagraph(HtmlElement element, Node parent) {

		int sz = 0;
		String val = element.getAttribute("font");
		if (val != null)
			sz = Integer.parseInt(val);

		try {
			// the color is only parsed, its value is not used
			val = element.getAttribute("color");
			parseColor(val);
		} catch (NullPointerException ignored) {
		}

		Node img = null;

		String content = element.getText();

		Vector divide = new Vector();
		PopupMenu.addText(content, divide, true);
		boolean childrenBuilt = false;

		for (int t = 0; t < divide.size(); t++) {
			HtmlElement temp = (HtmlElement) divide.elementAt(t);

			val = temp.getAttribute("image");

			boolean image = (val != null && val.equals("1"));

			if (image) {
				img = buildImage(temp);
				if (img != null) {
					parent.addChild(img);
				}
				continue;
			} else {
				Label paragraph = new Label(temp.getText(), sz, browser);

				// The paragraph's children are built once, into the first text piece.
				HtmlElement[] htmlLinks = element.getChildren();

				// childrenBuilt limits this to one Label; the remaining text pieces get no
				// children.
				if (!childrenBuilt && htmlLinks != null && htmlLinks.length > 0) {
					buildElements(htmlLinks, paragraph);
					childrenBuilt = true;
				}

				parent.addChild(paragraph);
			}
		}
		return null;
	}
	
	/**
	 * Builds an image Link with its size, source, action and confirmation. A missing or
	 * non-numeric w leaves both sizes 0. A valid w with a bad h keeps w.
	 */
	private Node buildImage(HtmlElement element) {

		int w = 0, h = 0;

		try {
			w = Integer.parseInt(element.getAttribute("w"));
			h = Integer.parseInt(element.getAttribute("h"));
		} catch (NumberFormatException e) {
		}
		
		String url = element.getAttribute("src");
		
		// store is true for store="1", or when the source starts with a digit.
		String wb = element.getAttribute("store");
		boolean store = false;
		if (wb != null && wb.equals("1"))
			store = true;
		else if (url != null) {
			if (Character.isDigit(url.charAt(0))) {
				store = true;
			}
		}

		// The action comes from hint first, then href with its action attribute, then title with
		// its list parameters.
		String href = element.getAttribute("href"), hint = element
				.getAttribute("hint");

		boolean animated = false;
		String atest = element.getAttribute("image_anim");
		if (atest != null && atest.equals("1"))
			animated = true;
		atest = element.getAttribute("anim");
		if (atest != null && atest.equals("1"))
			animated = true;
		if (animated == false) {

			// Non-animated images are handed to Screen.attachImage when a source exists; animated
			// ones take their source and store flag in the constructor and are not attached here.
			Link img = new Link(w, h, url, browser);
			if (hint != null)
				img.setUrl(hint);
			else if (href != null)
				img.setCommand(href, element.getAttribute("action"));
			else {
				String title = element.getAttribute("title");
				if (title != null) {
					img.setBrowserParams(title, element.getAttribute("lst"),
							element.getAttribute("lst_action"));
				}
			}

			String confirming = element.getAttribute("confirm");
			if (confirming != null) {
				String confirm_yes = element.getAttribute("btn_yes");
				String confirm_no = element.getAttribute("btn_no");
				img.setInfo(confirming, confirm_yes, confirm_no);
			}
			
			// only still images are attached for loading here
			if (url != null)
				Screen.attachImage(img, this, store);
			return img;
		} else {

			Link img = new Link(w, h, url, element
					.getAttribute("frames_delay"), element
					.getAttribute("frames_seq"), store, browser);

			if (hint != null)
				img.setUrl(hint);
			else if (href != null)
				img.setCommand(href, element.getAttribute("action"));
			else {
				String title = element.getAttribute("title");
				if (title != null) {
					img.setBrowserParams(title, element.getAttribute("lst"),
							element.getAttribute("lst_action"));
				}
			}

			String confirming = element.getAttribute("confirm");
			if (confirming != null) {
				String confirm_yes = element.getAttribute("btn_yes");
				String confirm_no = element.getAttribute("btn_no");
				img.setInfo(confirming, confirm_yes, confirm_no);
			}
			return img;
		}
	}

	/**
	 * Returns only non-image Links and null otherwise, so image links never take part in group
	 * skipping.
	 */
	private static Link asLink(Node comp) {
		if (comp instanceof Link && !Link.isImageLink(comp)) {
			return (Link) comp;
		}
		return null;
	}

	/**
	 * At most once per imageCheckDelay milliseconds, and only while the browser is idle, matches
	 * each queued source to a loading image Link. It then starts or updates that image's holder
	 * when the link is in view and the image is neither cached nor already renderable. Entries are
	 * never removed from pendingImages here.
	 */
	public final boolean refreshImages() {
		long now = System.currentTimeMillis();

		if (now - lastImageCheck >= imageCheckDelay) {
			if (!pendingImages.isEmpty() && !browser.isBusy()) {

				for (int i = 0; i < pendingImages.size(); i++) {

					String url = (String) pendingImages.elementAt(i);
					boolean changeAnimation = false;

					// a leading '+' carries the flag passed to the image holder
					if (url.startsWith("+")) {
						changeAnimation = true;
						url = url.substring(1);

					}
					String img = url;

					Link link = null;

					// Only top-level children of the root are searched; the first image link whose
					// source contains the pending URL counts as the match.
					for (int j = 0; j < getElementCount(); j++) {

						if (!Link.isLoading(getElement(j)))
							continue;

						link = (Link) getElement(j);
						String src = link.getImageName();
						if (src == null)
							continue;
						if (src.indexOf(img) >= 0)
							break;
						link = null;
					}

					if (link == null) {

						GameMidlet.sout("img is null, url = "
								+ url);
						continue;
					}

					// Off-screen images are skipped on this pass; their queue entries are looked
					// at again on the next scan.
					if (!viewport.intersectsRect(link.bounds))
						continue;

					if (ImageCache2.hasImage(url))
						continue;

					Icon holder = ImageCache2.getImageHolder(url, browser);
					if (holder.isRenderable())
						continue;
					// The '+' flag read above is what reaches setVisible.
					holder.setVisible(changeAnimation);

				}
			}
			lastImageCheck = System.currentTimeMillis();
		}

		// update2 runs on every call, even when the scan is throttled, and its result is what is
		// returned.
		if (root.update2()) {
			return true;
		}

		return false;
	}

	/**
	 * The same object as selected, held as a Listener.
	 */
	private Listener selectedControl;

	private Rect cursor;

	/**
	 * Moves the pointer rectangle and clamps it to the content: negatives become 0, and a position
	 * past the root's width or height is pulled back to 10 short of it. For example, root width
	 * 300 and x 305 give 290. The view then scrolls by the raw delta.
	 */
	protected final void moveCursor(int deltaX, int deltaY, boolean alt) {

		cursor.move(deltaX, deltaY);
		int x = cursor.getX(), y = cursor.getY();

		if (x < 0)
			x = 0;
		if (y < 0)
			y = 0;

		if (x > root.bounds.getWidth2())
			x = root.bounds.getWidth2() - 10;
		if (y > root.bounds.getHeight())
			y = root.bounds.getHeight() - 10;

		cursor.setPosition(x, y);
		x = cursor.getX();
		y = cursor.getY();

		scrollBy(deltaX, deltaY);
	}

	/**
	 * Clamps the delta so the offsets stay in range, moves the root by the negated delta and syncs
	 * both bars. Example: scrollY 10, maxScrollY 50 and dy -30 give dy -10, so scrollY becomes 0
	 * and the root moves down 10.
	 */
	protected final void scrollBy(int dx, int dy) {

		if (dx == 0 && dy == 0)
			return;

		// keep the scroll offsets within 0..max
		if (dx + scrollX < 0)
			dx = -scrollX;
		if (dy + scrollY < 0)
			dy = -scrollY;

		if (scrollX + dx > maxScrollX) {
			dx = maxScrollX - scrollX;
		}
		if (scrollY + dy > maxScrollY) {

			dy = maxScrollY - scrollY;
		}

		scrollX += dx;
		scrollY += dy;

		root.moveTo(-dx, -dy);

		scrollBar.jumpTo(scrollY);
		horizontalBar.jumpTo(scrollX);
	}

	protected Vector focusables;

	/**
	 * The negated step makes the fallback scroll in moveFocus go up.
	 */
	protected final Node movePrevious(int step) {
		return moveFocus(-1, -step);
	}

	public final Node moveNext(int step) {
		return moveFocus(1, step);
	}
	
	private Node focusableAt(int idx){
		if (focusables.isEmpty())
			return null;
		if (idx < 0 || idx >= focusables.size())
			return null;
		return (Node) focusables.elementAt(idx);
	}
	
	private int selectedIndex;
	
	/**
	 * Moves focus to the neighbouring focusable, skipping other pieces of the same link. Example:
	 * with index 3 selected and entries 4 and 5 carrying its group key, the candidate becomes 6.
	 * If there is no candidate, or it is off-screen, the view scrolls by the step instead. Then,
	 * if the current selection left the view, focus goes to the first node from the top (forward)
	 * or the bottom (backward).
	 */
	private Node moveFocus(int direction, int scroll) {

		Node moved = null;
		Node comp = null;

		int idx = selectedIndex + direction;
		Link link = BrowserPage.asLink(selected);
		String lastId = null;
		
		if (link != null)
			lastId = link.getTag2();

		String newGroup = null;

		// Any exception while moving, such as a focusable that is not a Listener, is swallowed
		// and the method returns null.
		try {

			// skip the other pieces of the currently selected link
			comp = focusableAt(idx);
			if (comp != null && lastId != null){
				while ((comp = focusableAt(idx)) != null) {
					if ((link = BrowserPage.asLink(comp)) == null)
						break;
					if (link != null)
						newGroup = link.getTag2();
					if (newGroup != null && newGroup.equals(lastId)) {
						idx += direction;
						continue;
					}
					break;
				}
			}

			if (comp == null || !viewport.intersectsRect(comp.bounds)) {
				scrollBy(0, scroll);
				if (selected != null
						&& (!viewport.intersectsRect(selected.bounds)))
					if (direction > 0)
						selectBelow(viewport.getY());
					else
						selectAtOrAbove(viewport.getBottom());
			} else {
				select(comp, true);
				moved = comp;
			}
		} catch (Exception e) {
		}
		return moved;
	}

	private void select(Node component, boolean scroll) {

		// The cast throws ClassCastException for a node that is not a Listener; callers pass
		// only entries taken from focusables or nodes checked with instanceof.
		selectedControl = (Listener) component;

		Node lastSelected = selected;

		selected = component;
		// indexOf gives -1 for a node not in focusables, so the next moveFocus starts from index 0
		// or -2.
		selectedIndex = focusables.indexOf(selected);
		
		if (lastSelected != null)
			((Listener) lastSelected).onClose();
		if (selected != null)
			((Listener) selected).onOpen();

		if(scroll) {
		// computeShift keeps a 5-pixel margin between the node and the viewport edge; its result
		// is negated for scrollBy.
		int[] delta = Rect.computeShift(selected.bounds, viewport, 5);
		scrollBy(-delta[0], -delta[1]);
		}

		// The old group is switched off before the new one is switched on; reselecting the same
		// node skips the switch-off, so its group stays highlighted.
		if (selected != lastSelected && lastSelected != null)
			highlightSameLink((Listener) lastSelected, false);
		
		highlightSameLink((Listener) selected, true);
		
		browser.notifyChanged();
	}

	/**
	 * Calls onOpen or onClose on every focusable Link whose group key equals the given
	 * component's; a non-Link or one without a key changes nothing.
	 */
	private void highlightSameLink(Listener component, boolean focused) {
		String groupKey = null;

		if (component instanceof Link)
			groupKey = ((Link) component).getTag2();

		if (groupKey == null)
			return;

		for (int e = focusables.size() - 1; e >= 0; e--) {
			Listener comp = (Listener) focusables.elementAt(e);

			if (comp instanceof Link) {
				Link link = (Link) comp;
				if (groupKey.equals(link.getTag2()))
					if (focused)
						link.onOpen();
					else
						link.onClose();
			}
		}
	}

	/**
	 * Picks the soft key preset from the kind of node selected: editable or avatar, choice or link
	 * with parameters, button link, link with a url, or any other link. Any other node leaves the
	 * bar as it was.
	 */
	protected final void playFeedback() {
		if (selected instanceof EditableItem || selected instanceof AvatarField) {
			GalaxyCanvas.softKeyBar.showPreset(13);
		} else if (selected instanceof ChoiceItem2 || Link.hasParams(selected)) {
			GalaxyCanvas.softKeyBar.showPreset(14);
		} else if (selected instanceof Link) {
			Link link = (Link) selected;
			if (link.isButton())
				GalaxyCanvas.softKeyBar.showPreset(15);
			else if (link.hasUrl() || Link.hasParams(selected))
				GalaxyCanvas.softKeyBar.showPreset(14);
			else
				GalaxyCanvas.softKeyBar.showPreset(12);
		}
	}

	protected final void typeText(String text) {
		if (selected == null)
			return;
		// Only an editable item takes the text; other selections ignore it.
		if (selected instanceof EditableItem)
			((EditableItem) selected).setValue(text);
	}

	/**
	 * Steps by the viewport height less 10 (190 for a 200-high view), capped at
	 * scrollBar.getPosition(), then focuses the first node at or below the viewport top.
	 */
	protected final void pageUp() {
		int step = viewport.getHeight() - 10;
		if (step > scrollBar.getPosition())
			step = scrollBar.getPosition();
		scrollAndFocus(-step, true);
	}

	protected final void pageDown() {
		int step = viewport.getHeight() - 10;
		if (step > scrollBar.getRemaining())
			step = scrollBar.getRemaining();
		scrollAndFocus(step, false);
	}

	protected final void scrollToTop() {
		scrollAndFocus(-scrollBar.getPosition(), true);
	}

	protected final void scrollToBottom() {
		scrollAndFocus(scrollBar.getRemaining(), false);
	}

	/**
	 * A zero step skips the scroll, but focus is still recomputed.
	 */
	private void scrollAndFocus(int step, boolean below) {
		if (step != 0) scrollBy(0, step);
		if (below)
			selectBelow(viewport.getY());
		else
			selectAtOrAbove(viewport.getBottom());
	}

	/**
	 * Scanning from the end, found ends as the first entry of the trailing run whose tops are at
	 * or below the given line. With tops 10, 120 and 150 and a line at 100, it is the node at 120.
	 * That node is selected only if it is new and visible.
	 */
	private Node selectBelow(int top) {
		if (focusables.isEmpty())
			return null;

		Node found = null;

		for (int i = focusables.size() - 1; i >= 0; i--) {
			Node comp = ((Node) focusables.elementAt(i));
			if (comp.bounds.getY() < top)
				break;
			found = comp;
		}

		if (found != null && found != selected
				&& viewport.intersectsRect(found.bounds))
			select(found, true);
		return found;
	}

	/**
	 * Scanning from the start, found ends as the last entry of the leading run whose bottoms are
	 * at or above the given line. It is selected only when visible.
	 */
	private Node selectAtOrAbove(int bottom) {

		if (focusables.isEmpty())
			return null;

		Node found = null;
		for (int i = 0; i < focusables.size(); i++) {
			Node comp = ((Node) focusables.elementAt(i));

			if (comp.bounds.getBottom() > bottom)
				break;
			found = comp;
		}

		if (found != null && viewport.intersectsRect(found.bounds))
			select(found, true);
		return found;
	}

	public final int getElementCount() {
		// Counts only the root's direct children, which is all that refreshImages searches.
		return (root == null) ? 0 : root.childCount;
	}

	public final Node getElement(int i) {
		if (root == null)
			return null;
		if (i < 0 || i >= root.childCount)
			return null;

		return root.children[i];
	}

	/**
	 * For an hlink named nick with value Bob, every "#nick#" in the text becomes "Bob". Names are
	 * applied in the order stored.
	 */
	public final String substituteNames(String pageSource) {
		// replace #name# placeholders with the values of the page's hlink tags

		for (int i = 0; i < namedLinks.size(); i++) {
			HtmlElement named = ((HtmlElement) namedLinks.elementAt(i));
			pageSource = Utils.replace(pageSource, "#" + named
					.getAttribute("name") + "#", named.getAttribute("value"));
		}
		return pageSource;
	}

	public final int getContentHeight() {
		return (root != null) ? root.bounds.getHeight() : 0;
	}

	/**
	 * Moves the viewport to a new top and height, shifting the root by the same amount so content
	 * keeps its place in the view. Example: moving y from 20 to 40 shifts the root, viewport and
	 * background down 20, then the scroll limits are recomputed.
	 */
	public final void setViewport(int y, int height) {

		int difference = y - viewport.getY();

		if (root != null)
			root.moveTo(0, difference);

		viewport.move(0, difference);
		viewport.setHeight(height);

		background.move(0, difference);
		background.setHeight(height);
		updateLayout();
	}

	/**
	 * makeButtonTag("OK", "x", null) gives <a button="1" href="x">OK</a>, which buildElements
	 * turns into a button link.
	 */
	public static String makeButtonTag(String text, String url, String action) {
		String s = "<a button=\"1\"";
		if (url != null)
			s += " href=\"" + url + "\"";
		if (action != null)
			s += " action=\"" + action + "\"";

		s += ">" + text + "</a>";

		return s;
	}

	public final boolean hasButtons() {
		return HAS_BUTTONS;
	}

	public final boolean isLoaded() {
		return loaded;
	}
	
	public final void startRefresh() {
		if (refresher != null)
			refresher.pause();
	}
	
	public final void stopRefresh() {
		if (refresher != null)
			refresher.resume();
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("cd");
	}

	/**
	 * Resets the static margin and the group key counter shared by all pages.
	 */
	public static void staticSuperCleaningRoutine() {
		viewMargin = 0;
		ii = 0;
	}
	
	
}
