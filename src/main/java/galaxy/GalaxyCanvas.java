package galaxy;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

import unnamed.SmilePicker;
import unnamed.AlertDialog;
import unnamed.MapLink;
import unnamed.ChatLog2;
import unnamed.SessionThread;
import unnamed.DigitSpinner;
import unnamed.FontFactory;
import unnamed.HttpTask2;
import unnamed.ImageCache2;
import unnamed.AvatarPicker;
import unnamed.ItemCallback;
import unnamed.KeyState;
import unnamed.Ticker;
import unnamed.MenuItem;
import unnamed.NumericKeypad;
import unnamed.Overlay;
import unnamed.PlanetMap2;
import unnamed.PointerInput;
import unnamed.RmsImageCache;
import unnamed.Screen;
import unnamed.ScrollableMenu;
import unnamed.StatusList;
import unnamed.Tab;
import unnamed.TableSeat;
import unnamed.TextField;
import unnamed.TextWrapper;
import unnamed.TweenGroup;

/**
 * The game's canvas: it owns the screens, the input and the server session, and paints the
 * current screen from its loop. Almost everything is static; instance points at the live canvas.
 */
public final class GalaxyCanvas extends Canvas implements Runnable, ItemCallback {

    public static GalaxyCanvas instance;
    /** The soft-key bar; pages show their presets on it. */
    public static SoftKeys softKeyBar;
    public static int screenWidth;
    public static int screenHeight;
    /** The HTTP hosts, tried in turn from httpHostIndex when a request fails. */
    public static String[] httpHosts;
    public static int httpHostIndex;
    public static int userId;
    /** The clipboard text that the text box pastes. */
    public static String clipboardText = "";
    /** Dialogs show the corner arrow icon, a tap target. */
    public static boolean cornerIconShown;
    /** Animated smiles are laid over the static sheet on large screens. */
    public static boolean premium;
    /** Planets may carry custom sprites from the server. */
    public static boolean serverSprites;
    public static long elapsedTotal;
    public static long frameDelta = 1;
    /** Sent as the HTTP header p2. */
    public static int clientParam2;

    private final GameMidlet midlet;
    private final KeyState keys;
    private final PointerInput pointer;
    /** Presses and repeats that the loop has not taken yet, oldest first: {key code, 1 for a repeat}. */
    private final Vector pressed = new Vector();
    private SoftKeys softKeys;
    /** The dialog over the map: a progress box while connecting, then messages and pages. */
    private AlertDialog dialog;
    private Thread loop;
    private volatile boolean running;
    private SessionThread session;
    /** The galaxy map: a strip on the soft-key bar, the room above it left for the chat. */
    private PlanetMap2 map;
    /** The menu of a planet or link while it is open, and that object's id. */
    private ScrollableMenu menu;
    private int menuTarget;
    private Overlay textBox;
    /** The chat above the map strip; its full view reaches down to the soft-key bar. */
    private ChatLog2 chat;
    /** The smile picker of the text box's Insert. */
    private SmilePicker smiles;
    /** The status list while it is open. */
    private StatusList statusList;
    /** The visitors, listed in visitorMenu. */
    private TimedItemList visitors;
    private ScrollableMenu visitorMenu;
    /** The widgets the server opens: a digit pad and spinner, a text field, a selector, a ticker, a pager. */
    private NumericKeypad keypad;
    private DigitSpinner spinner;
    private TextField field;
    private Tab tab;
    private Ticker ticker;
    private TextPager pager;
    /** A page from the server over the map, and the avatar picker that one of its fields opened. */
    private AlertDialog page;
    /** The names of a page link's list while it is open; each item's key is the URL it loads. */
    private ScrollableMenu linkList;
    private AvatarPicker picker;
    /** The last sound the server played. */
    private MidiPlayer sound;
    /** The skin that the server named, while it is fetched over HTTP. */
    private HttpTask2 skinTask;
    private int connectResult;
    private int loadLimit;
    private int loadCount;
    private long lastRepaint;

    static {
        CalraRel.classLoaded("galaxy.y");
    }

    public GalaxyCanvas(GameMidlet midlet) {
        this.midlet = midlet;
        instance = this;
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        keys = new KeyState(this);
        pointer = new PointerInput();
    }

    /** Reads the settings, loads fonts, images and the skin, shows the canvas and starts the loop. */
    public void startGame() {
        GameMidlet.SERVER_PORT = midlet.getAppProperty("Server-Port");
        String hosts = midlet.getAppProperty("Http-Hosts");
        if (hosts != null) {
            httpHosts = Utils.tokenize(hosts);
        }
        new FontFactory();
        FontFactory.loadSlots(new int[] {1, 2, 3}, new String[] {"1", "2", "3"}, "/res/fonts/");
        // Slot 4, the temporary font, draws the selected planet's name above the map.
        FontFactory.setTemporarySlot(4, "/res/fonts/3");
        new RmsImageCache();
        new ImageCache2();
        ImageCache2.setMediaHost(midlet.getAppProperty("Media-Host"));
        // Shown while the image pack loads: paint draws its progress until the soft-key bar exists.
        Display.getDisplay(midlet).setCurrent(this);
        ImageCache2.loadImagesFromResource("/res/images", true);
        new Theme(true);
        softKeys = new SoftKeys(screenWidth, screenHeight);
        softKeyBar = softKeys;
        map = new PlanetMap2(this);
        map.setBounds(0, softKeys.getTop(), screenWidth, 0);
        startChat();
        dialog = new AlertDialog(screenWidth - 20, screenHeight / 3, this, keys, pointer, softKeys);
        dialog.setState(3);
        dialog.setCaption(midlet.getAppProperty("MIDlet-Name"));
        dialog.showMessage("");
        dialog.layoutCenter();
        dialog.show();
        softKeys.showPreset(11);
        session = new SessionThread();
        session.start();
        new ConnectThread(this).start();
        resume();
    }

    public void resume() {
        Display.getDisplay(midlet).setCurrent(this);
        running = true;
        loop = new Thread(this);
        loop.start();
    }

    public void pause() {
        running = false;
    }

    /** destroyApp: stops the loop and the session. */
    public void shutdown() {
        running = false;
        session.requestStop();
    }

    /** Exit: the emulator's notifyDestroyed calls destroyApp, and so shutdown. */
    private void exit() {
        shutdown();
        midlet.notifyDestroyed();
    }

    /**
     * The loop: input, the text box's result, the server's lines, ticks and a repaint, about 20
     * times a second.
     */
    public void run() {
        Thread self = Thread.currentThread();
        while (running && loop == self) {
            if (textBox != null) {
                textBox.dispatchResult();
            }
            takeKey();
            int key = keys.getState();
            if (dialog != null) {
                updateDialog(key);
            } else {
                while (session.hasLine()) {
                    String line = session.readLine();
                    try {
                        dispatch(line);
                    } catch (Exception e) {
                        GameMidlet.sout("bad line: " + line);
                    }
                }
                if (picker != null) {
                    updatePicker();
                } else if (linkList != null) {
                    updateLinkList();
                } else if (page != null) {
                    updatePage();
                } else if (menu != null) {
                    updateMenu();
                } else if (!updateWidgets(key) && !updateChat(key)) {
                    updateMap(key);
                }
                visitors.expireEntries();
                map.update(true);
                try {
                    ImageCache2.pollDownload();
                } catch (IllegalArgumentException e) {
                    // Bytes that are no image: the holder stays empty, the next poll goes on.
                }
                updateSkin();
                session.flushOutgoing();
            }
            // What the frame took is let go, so a key held down reaches the parts again only as a repeat.
            keys.clearAll();
            repaint();
            Utils.sleep(50);
        }
    }

    /**
     * The progress box until the connect ends: the map once connected, else an alert with the
     * error text, whose closing ends the program.
     */
    private void updateDialog(int key) {
        // The progress box's soft-key bar shows Exit on the right soft key.
        if (KeyState.isRightSide(key) && dialog.getState() == 3) {
            exit();
            return;
        }
        if (connectResult > 0) {
            dialog.dismiss();
            dialog = null;
            showMapKeys();
            return;
        }
        if (connectResult < 0 && dialog.getState() == 3) {
            dialog.setState(2);
            dialog.showMessage(Messages.get(Messages.connectionError));
            dialog.layoutCenter();
            dialog.show();
        }
        if (dialog.update() == 2) {
            dialog.dismiss();
            exit();
            return;
        }
        dialog.tick();
    }

    /**
     * Hands a server line, WORD payload, to the entry point that its word names; captions follow
     * " :", as MenuEntry.buildText writes them. Unknown words are ignored.
     */
    private void dispatch(String line) {
        int space = line.indexOf(' ');
        String word = space < 0 ? line : line.substring(0, space);
        String payload = space < 0 ? "" : line.substring(space + 1);
        int colon = payload.indexOf(" :");
        String args = colon < 0 ? payload : payload.substring(0, colon);
        String caption = colon < 0 ? "" : payload.substring(colon + 2);
        if (word.equals("OWN")) {
            // id: the own planet
            map.setOwnPlanetId(Integer.parseInt(payload.trim()));
        } else if (word.equals("PLANETS")) {
            // planet records without table id and colours
            map.parsePlanets(payload);
        } else if (word.equals("PLANET")) {
            // one planet record with table id and colours; it joins the map
            map.createPlanet(payload);
        } else if (word.equals("PLACE")) {
            // id tableId r g b: the planet leaves
            map.placePlanet(payload);
        } else if (word.equals("FLAG")) {
            // id flag
            map.setPlanetFlag(payload);
        } else if (word.equals("LEVELS")) {
            // id amount, repeated
            map.setPlanetLevels(payload);
        } else if (word.equals("SPIN")) {
            // id amount, repeated; 0 stops the spin
            map.applyLevels(payload);
        } else if (word.equals("OVERLAY")) {
            // key id hideFlags overlayId
            map.setPlanetBounds(payload);
        } else if (word.equals("CONTENTS")) {
            // id icon, then the seed or the sprites
            map.loadPlanetContents(payload);
        } else if (word.equals("NAME")) {
            // id name
            map.setPlanetName(payload);
        } else if (word.equals("MODE")) {
            // id mode: the planet's display mode
            map.setPlanetIndex(payload, Integer.parseInt(Utils.tokenize(payload)[1]));
        } else if (word.equals("MENU")) {
            // group 0 keyString :caption, a menu entry of the planets
            map.applyVisibility(args, caption);
        } else if (word.equals("SEAT")) {
            // linkType menuState n values: the entries that a planet's menu lists
            TableSeat.addSeatEntry(payload);
        } else if (word.equals("LINK")) {
            // id typeId x y owner n tiles (segment offX offY)*n :text
            map.createLink(args, caption);
        } else if (word.equals("LINKMOVE")) {
            // id x y
            map.moveLink(payload);
        } else if (word.equals("LINKBOUNDS")) {
            // id x y w h
            map.setLinkBounds(payload);
        } else if (word.equals("LINKPOINTS")) {
            // id n statuses
            map.setLinkPoints(payload);
        } else if (word.equals("LINKOWNER")) {
            // id owner
            map.setLinkValue(payload);
        } else if (word.equals("LINKRECT")) {
            // id fromX fromY toX toY duration
            map.setLinkRect(payload);
        } else if (word.equals("UNLINK")) {
            // typeId: every link of that type goes
            map.removeLinksFrom(payload);
        } else if (word.equals("LINKRECORD")) {
            // type value k statuses m data: draw order and menu entries of a link by its statuses
            PlanetMap2.addLinkRecord(payload);
        } else if (word.equals("LINKTEXT")) {
            // type x keyString :caption, a menu entry of the links
            PlanetMap2.setLinkText(args, caption);
        } else if (word.equals("GRADIENT")) {
            // colour triplets (from, to, percent), then an optional pattern
            map.setGradient(payload);
        } else if (word.equals("BUTTONS")) {
            // (name xPercent yPercent align)*n
            map.setButtons(payload);
        } else if (word.equals("WEATHER")) {
            // 1 snow, 2 clears the snow, 3 rain
            map.setControlMode(payload);
        } else if (word.equals("CHAT")) {
            // name tag kind bgColor :text; name - for none, bgColor hex or -1; smiles in kinds 1, 5
            String[] v = Utils.tokenize(args);
            chat.addMessage(v[0].equals("-") ? null : v[0], Integer.parseInt(v[1]), TextWrapper.replaceForbidden(caption),
                    Integer.parseInt(v[2]), Utils.parseHex(v[3]));
        } else if (word.equals("ACT")) {
            // name tag smileId :text, shown as "* name: <smile> text"
            String[] v = Utils.tokenize(args);
            chat.addMessage(v[0], Integer.parseInt(v[1]), TextWrapper.replaceForbidden(caption),
                    SmilePicker.getFrame(Integer.parseInt(v[2])));
        } else if (word.equals("FILTER")) {
            // replaceChar|words|postfixes|allowed, the lists split on spaces: the chat's word filter
            String[] f = Utils.splitByChar(payload, '|');
            TextWrapper.setWordFilter(f[1], f[2], f[3], f[0].length() > 0 ? f[0].charAt(0) : 0);
        } else if (word.equals("VISIT")) {
            // id state name: a visitor's seat in the visitors list (1 new, 2 leaving, 3 staying)
            String[] v = Utils.tokenize(payload);
            TableSeat seat = visitors.findById(Integer.parseInt(v[0]));
            if (seat == null) {
                seat = new TableSeat();
                seat.setTableId(Integer.parseInt(v[0]));
            }
            seat.setName(v[2]);
            visitors.add(seat, Integer.parseInt(v[1]));
        } else if (word.equals("KEYPAD")) {
            // [digits] :title, a digit pad; Ok sends KEYPAD digits
            keypad = new NumericKeypad(keys);
            keypad.setFont(3, 2);
            keypad.setup(caption, args, null, screenWidth * 2 / 3, screenHeight * 2 / 3);
            keypad.show();
            softKeys.showPreset(3);
        } else if (word.equals("SPINNER")) {
            // digits :title, a digit spinner; the left soft key or fire sends SPINNER digits
            DigitSpinner opened = new DigitSpinner(keys);
            opened.setDigits(args);
            opened.setFont(3, 2);
            opened.setBounds(0, 0, 20 + 15 * opened.scrollMax, opened.getBorderWidth() + 45);
            opened.setText(caption);
            opened.centerOnScreen();
            opened.show();
            spinner = opened;
            softKeys.showPreset(3);
        } else if (word.equals("FIELD")) {
            // text :caption, a one-line editor; the left soft key sends FIELD text
            field = new TextField(keys);
            field.setCaption(caption);
            field.setBounds(10, map.getY() / 2, screenWidth - 20, FontFactory.getSlotHeight(3) + 2);
            field.setText(args);
            softKeys.showPreset(3);
        } else if (word.equals("TAB")) {
            // item1 item2 ... :label, a one-line selector; the left soft key or fire sends TAB index
            tab = new Tab(keys, caption, Utils.tokenize(args), null, true);
            tab.setBounds(10, map.getY() / 2, screenWidth - 20, FontFactory.getSlotHeight(3) + 2);
            softKeys.showPreset(3);
        } else if (word.equals("TICKER")) {
            // text, the two-line ticker above the map
            if (ticker == null) {
                ticker = new Ticker(0, 0);
                ticker.setBounds(0, map.getY(), screenWidth);
            }
            ticker.setText3(payload);
        } else if (word.equals("PAGER")) {
            // flag text, wrapped rows appended to the pager (flag 1 and 2: other fonts, 2 underlined)
            if (pager == null) {
                pager = new TextPager(screenWidth - 6);
            }
            int flag = Integer.parseInt(Utils.tokenize(payload)[0]);
            pager.appendText(payload.substring(payload.indexOf(' ') + 1), flag);
            softKeys.showPreset(17);
        } else if (word.equals("PAGE")) {
            // state id caption :html, a page over the map (2 message, 3 progress, 4 confirmation)
            showPage(args, caption);
        } else if (word.equals("CAMERA")) {
            // name file url: the open page's camera; fire uploads the snapshot as that file to url
            String[] v = Utils.tokenize(payload);
            page.capture(v[0], v[1], v[2]);
        } else if (word.equals("SOUND")) {
            // resource volume minIntervalMs: plays the MIDI resource in place of the last sound;
            // a start that does not happen (the interval drops it) leaves the last sound playing
            String[] v = Utils.tokenize(payload);
            MidiPlayer.setMinInterval(Integer.parseInt(v[2]));
            MidiPlayer next = new MidiPlayer(v[0], Integer.parseInt(v[1]));
            long lastStart = MidiPlayer.lastStartTime;
            next.play();
            if (MidiPlayer.lastStartTime != lastStart) {
                if (sound != null) {
                    sound.stop(true);
                }
                sound = next;
            }
        } else if (word.equals("SKIN")) {
            // url of the skin's bytes; a path goes to the current HTTP host
            skinTask = new HttpTask2();
            skinTask.setUrl(payload.startsWith("http://") ? payload
                    : "http://" + httpHosts[httpHostIndex % httpHosts.length] + payload);
            skinTask.start();
        } else if (word.equals("SPRITES")) {
            // 1: planets may carry the server's sprites (images over HTTP), 0: the standard seat
            serverSprites = payload.trim().equals("1");
        } else if (word.equals("PARAMS")) {
            // p1 p2: the values of the HTTP headers p1 and p2
            String[] v = Utils.tokenize(payload);
            Screen.clientParam = Integer.parseInt(v[0]);
            clientParam2 = Integer.parseInt(v[1]);
        }
    }

    /** A fetched skin that isValidSkin accepts is applied and kept in RMS for the next start. */
    private void updateSkin() {
        if (skinTask != null && skinTask.isFinished()) {
            byte[] data = skinTask.takeData();
            skinTask = null;
            if (Theme.isValidSkin(data)) {
                new Theme(data);
                RmsImageCache.saveSkin(data);
            }
        }
    }

    /**
     * The page in a box over the map; a confirmation gets yes and no buttons below its text, and
     * its answer goes back with its id.
     */
    private void showPage(String args, String html) {
        String[] tokens = Utils.tokenize(args);
        int state = Integer.parseInt(tokens[0]);
        if (page != null) {
            // The page replaced releases its camera.
            page.dismiss();
        }
        AlertDialog shown = new AlertDialog(screenWidth - 20, screenHeight - 60, this, keys, pointer, softKeys);
        int title = args.indexOf(' ', args.indexOf(' ') + 1);
        shown.setCaption(title < 0 ? "" : args.substring(title + 1));
        if (state == 4) {
            shown.showConfirm(html, null, null, null, tokens[1], true);
        } else {
            shown.setState(state);
            shown.showMessage(html);
            shown.layoutCenter();
            shown.show();
            // The soft keys of the focused field, if any, over the box's own.
            shown.notifyChanged();
        }
        page = shown;
    }

    /**
     * Keys, taps and ticks go to the page; it closes on dismiss or on a confirmation's answer,
     * which is sent as CONFIRM id 1 (yes) or 0.
     */
    private void updatePage() {
        int result = page.update();
        if (pointer.isReleased()) {
            page.pointerReleased();
        }
        page.tick();
        if (result == 2 || page.isConfirmed()) {
            if (page.getState() == 4) {
                session.enqueue("CONFIRM " + page.getExtra() + " " + (page.getPhase() == 2 ? 1 : 0));
            }
            page.dismiss();
            page = null;
            showMapKeys();
        }
    }

    /** The avatar picker: its choice goes into the page's <pers>, which the page then sends. */
    private void updatePicker() {
        int result = picker.pollUpdate();
        if (pointer.isReleased()) {
            picker.handlePointer(pointer.getStartX(), pointer.getStartY());
            pointer.reset();
        }
        if (result == 4) {
            page.setAvatar(picker.getText(), picker.getHeadIndex(), picker.getBodyIndex());
        }
        if (result == 2 || result == 4) {
            picker = null;
            page.notifyChanged();
        }
    }

    /**
     * The widgets the server opened: the ticker scrolls, and the first open one of the pad, the
     * spinner, the field, the selector and the pager (which the right soft key closes) takes the
     * keys and taps. False when none of these is open.
     */
    private boolean updateWidgets(int key) {
        if (ticker != null) {
            ticker.updateScroll();
        }
        if (keypad != null) {
            updateKeypad();
        } else if (spinner != null) {
            updateSpinner(key);
        } else if (field != null) {
            updateField(key);
        } else if (tab != null) {
            updateTab(key);
        } else if (pager != null) {
            if (KeyState.isRightSide(key)) {
                pager = null;
                showMapKeys();
            }
        } else {
            return false;
        }
        pointer.reset();
        return true;
    }

    /** Digits, Ok and C by key or tap; Ok sends KEYPAD digits, C on an empty field closes the pad. */
    private void updateKeypad() {
        keypad.updateScroll();
        if (pointer.isReleased()) {
            int code = keypad.handlePointer(pointer.getStartX(), pointer.getStartY());
            if (code != 0) {
                keys.press(code);
                keys.release(code);
            }
        }
        int result = keypad.pollUpdate();
        if (result == 4) {
            session.enqueue("KEYPAD " + keypad.getText());
        }
        if (result == 4 || result == 2) {
            keypad = null;
            showMapKeys();
        }
    }

    /** Left and right move the cursor, up and down turn its digit; fire or the left soft key sends it. */
    private void updateSpinner(int key) {
        spinner.updateScroll();
        spinner.pollUpdate();
        if (KeyState.isLeftSide(key) || KeyState.isActionA(key)) {
            session.enqueue("SPINNER " + spinner.getDigits());
        }
        if (KeyState.isSideKey(key) || KeyState.isActionA(key)) {
            spinner = null;
            showMapKeys();
        }
    }

    /**
     * Left and right scroll the text; fire or a tap on the box opens the text box, whose OK puts
     * its text in the field; the left soft key sends FIELD text, the right one closes the field.
     */
    private void updateField(int key) {
        if (key == 1024 || key == 2048) {
            field.setScrollPosition(field.scrollPos + (key == 1024 ? -1 : 1), false);
            field.truncateText();
        } else if (KeyState.isActionA(key)
                || pointer.isReleased() && field.contains(pointer.getStartX(), pointer.getStartY())) {
            final TextField edited = field;
            Overlay box = getTextBox();
            box.setup(null, edited.getText(), 255, 0);
            box.setInsertEnabled(false);
            box.open(new ItemCallback() {
                public void onEvent(String text, int result, int mode) {
                    if (result == 1) {
                        edited.setScrollPosition(0, false);
                        edited.setText(text);
                    }
                    closeDialog();
                }
            });
        } else if (KeyState.isLeftSide(key)) {
            session.enqueue("FIELD " + field.getText());
        }
        if (KeyState.isSideKey(key)) {
            field = null;
            showMapKeys();
        }
    }

    /** Left and right step the choice round; fire or the left soft key sends TAB index. */
    private void updateTab(int key) {
        tab.updateScroll();
        int result = tab.pollUpdate();
        if (result == 3) {
            session.enqueue("TAB " + tab.getSelectedIndex());
        }
        if (result == 3 || KeyState.isRightSide(key)) {
            tab = null;
            showMapKeys();
        }
    }

    /** The ticker above the map's strip, the pager at the top, then the open widget. */
    private void paintWidgets(Graphics g) {
        Ticker shownTicker = ticker;
        if (shownTicker != null) {
            shownTicker.paint(g);
        }
        TextPager shownPager = pager;
        if (shownPager != null) {
            Utils.drawFilledBox(g, 0, 0, screenWidth, shownPager.getHeight(), Theme.colorFrame, 0);
            shownPager.paintLines(g, 3, 0);
        }
        Tab shownTab = tab;
        if (shownTab != null) {
            shownTab.fillBackground(g, Theme.colorFrame);
            shownTab.paint(g);
        }
        TextField shownField = field;
        if (shownField != null) {
            shownField.paint(g, true);
        }
        DigitSpinner shownSpinner = spinner;
        if (shownSpinner != null) {
            shownSpinner.paint(g);
        }
        NumericKeypad shownKeypad = keypad;
        if (shownKeypad != null) {
            shownKeypad.paint(g);
        }
        applyClip(g);
    }

    /** Left and right move the selection, a tap selects, the left soft key or fire opens the menu. */
    private void updateMap(int key) {
        if (key == 1024) {
            map.selectPrevious();
        } else if (key == 2048) {
            map.selectNext();
        } else if (KeyState.isLeftSide(key) || KeyState.isActionA(key)) {
            openMenu();
        } else if (KeyState.isRightSide(key)) {
            exit();
        }
        if (pointer.isReleased()) {
            if (map.contains(pointer.getStartX(), pointer.getStartY())) {
                map.selectAt(pointer.getStartX(), pointer.getStartY());
            }
            pointer.reset();
        }
    }

    /** The selected planet's or link's menu; it stays shut when it has no entries. */
    private void openMenu() {
        TweenGroup selected = map.getSelected();
        if (selected == null) {
            return;
        }
        menu = new ScrollableMenu(keys);
        menu.setFont(3, 2);
        menu.setBounds(0, 0, screenWidth - 20, map.getY());
        if (selected instanceof TableSeat) {
            ((TableSeat) selected).fillMenu(menu);
        } else {
            ((MapLink) selected).collect(menu);
        }
        if (menu.isEmpty()) {
            menu = null;
            return;
        }
        menuTarget = selected.getX2();
        menu.setText(selected.getText());
        menu.layoutScrollbar();
        menu.show();
        softKeys.showPreset(3);
    }

    /** Choosing a command entry sends CMD command id [note] to the server; Back closes the menu. */
    private void updateMenu() {
        menu.updateScroll();
        int result = menu.pollUpdate();
        if (pointer.isReleased()) {
            if (menu.handlePointer(pointer.getStartX(), pointer.getStartY()) == 1) {
                result = 4;
            }
            pointer.reset();
        }
        MenuEntry entry = menu.getSelectedListener();
        if (result == 4 && entry != null && entry.getKind() == 4) {
            String note = menu.getSelectedNote();
            session.enqueue("CMD " + entry.getParam(1) + " " + menuTarget + (note == null ? "" : " " + note));
        }
        if (result == 2 || result == 4) {
            menu = null;
            showMapKeys();
        }
    }

    /** Menu on the left soft key, Exit on the right one. */
    private void showMapKeys() {
        softKeys.setLabels(Messages.get(Messages.LABEL_LEFT_PRESET_5), Messages.get(Messages.LABEL_RIGHT_PRESET_11));
    }

    /** The chat, the smile picker and the visitors' list; they stay until the client ends. */
    private void startChat() {
        chat = new ChatLog2(keys);
        chat.setBounds(0, 0, screenWidth, map.getY());
        chat.setColors(map.getY(), softKeys.getTop());
        chat.reload();
        chat.show();
        smiles = new SmilePicker(keys, screenWidth - 20, 0);
        smiles.layoutSmiles();
        visitorMenu = new ScrollableMenu(keys);
        visitorMenu.setFont(3, 2);
        visitorMenu.setBounds(0, 0, screenWidth - 20, map.getY());
        visitors = new TimedItemList(visitorMenu);
    }

    /**
     * The open smile picker, status list or visitors' list takes the keys; else 1 opens the text
     * box, 0 the status list, 7 the visitors, and Up, Down and taps go to the chat. Returns false
     * when the map is to handle the key.
     */
    private boolean updateChat(int key) {
        chat.updateScroll();
        if (smiles.isVisible()) {
            updateSmiles();
        } else if (statusList != null) {
            updateStatus();
        } else if (visitorMenu.isVisible()) {
            visitorMenu.updateScroll();
            int result = visitorMenu.pollUpdate();
            if (result == 2 || result == 4) {
                visitorMenu.hide();
                showMapKeys();
            }
        } else if (key == 2) {
            Overlay box = getTextBox();
            box.setup(null, "", 255, 0);
            box.setInsertEnabled(true);
            box.open(this);
        } else if (key == 1) {
            openStatusList();
        } else if (key == 128 && !visitorMenu.isEmpty()) {
            visitorMenu.show();
            softKeys.showPreset(17);
        } else if (pointer.isReleased() && chat.containsPoint(pointer.getStartX(), pointer.getStartY())) {
            // A double tap toggles the compact and the full view.
            chat.handlePointer(pointer.getStartX(), pointer.getStartY());
            chat.pointerReleased(pointer.getStartX(), pointer.getStartY());
            pointer.reset();
        } else {
            chat.pollUpdate();
            return false;
        }
        return true;
    }

    /** The chat's text box: OK sends the line, Insert opens the smile picker, Cancel goes back. */
    public void onEvent(String text, int result, int mode) {
        if (result == 1) {
            session.enqueue("SAY " + text);
        }
        closeDialog();
        if (result == 2) {
            smiles.show();
            softKeys.showPreset(3);
        }
    }

    /** A smile chosen in the picker goes into the text box, which opens again either way. */
    private void updateSmiles() {
        int result = smiles.pollUpdate();
        if (pointer.isReleased()) {
            if (smiles.handlePointer(pointer.getStartX(), pointer.getStartY()) == 1) {
                result = 4;
            }
            pointer.reset();
        }
        if (result == 4) {
            textBox.insertText(smiles.getSelectedSmileCode());
        }
        if (result == 2 || result == 4) {
            smiles.hide();
            showMapKeys();
            textBox.reopen();
        }
    }

    /** The smiles' status texts; row 0 is fixed, the others may be cleared or edited. */
    private void openStatusList() {
        statusList = new StatusList(keys);
        statusList.setFont(3, 2);
        statusList.setBounds(0, 0, screenWidth - 20, map.getY());
        for (int i = 0; i < SmilePicker.getSmileCount(); i++) {
            statusList.addItemWithHeight(SmilePicker.getSmileText(i), SmilePicker.getSmileId(i), SmilePicker.getSmileId(i));
        }
        statusList.setText(Messages.get(Messages.statusMessage));
        statusList.layoutScrollbar();
        statusList.show();
        softKeys.showPreset(16);
    }

    /** Choosing a status sends STATUS smileId text and shows the smile on the own planet. */
    private void updateStatus() {
        if (pointer.isReleased()) {
            if (statusList.handlePointer(pointer.getStartX(), pointer.getStartY()) == 1) {
                keys.setState(16384);
            }
            pointer.reset();
        }
        statusList.updateScroll();
        if (statusList.pollUpdate() == 2) {
            MenuItem item = statusList.getSelectedItem();
            if (statusList.isHighlighted() && item != null) {
                session.enqueue("STATUS " + item.getKeyValue() + " " + item.getText());
                if (map.getOwnPlanet() != null) {
                    map.getOwnPlanet().setStatus(item.getKeyValue());
                }
            }
            statusList = null;
            showMapKeys();
        }
    }

    private void paintChat(Graphics g) {
        chat.paint(g);
        applyClip(g);
        visitorMenu.paint(g);
        applyClip(g);
        StatusList shown = statusList;
        if (shown != null) {
            shown.paint(g);
            applyClip(g);
        }
        smiles.paint(g);
        applyClip(g);
    }

    protected void paint(Graphics g) {
        applyClip(g);
        if (softKeys == null) {
            // Starting: the image pack's progress, loadCount of loadLimit.
            g.setColor(Theme.colorDark);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(Theme.colorFrame);
            g.fillRect(10, screenHeight / 2, (screenWidth - 20) * loadCount / Math.max(loadLimit, 1), 8);
            return;
        }
        g.setColor(Theme.colorDark);
        g.fillRect(0, 0, screenWidth, screenHeight);
        Theme.drawBackground(g, 0, 0, screenWidth, screenHeight);
        if (map != null) {
            map.paint(g, true);
            map.paintOverlay(g);
            applyClip(g);
            paintChat(g);
        }
        ScrollableMenu shown = menu;
        if (shown != null) {
            shown.paint(g);
            applyClip(g);
        }
        paintWidgets(g);
        AlertDialog shownPage = page;
        if (shownPage != null) {
            shownPage.paint(g);
            applyClip(g);
        }
        ScrollableMenu shownList = linkList;
        if (shownList != null) {
            shownList.paint(g);
            applyClip(g);
        }
        AvatarPicker shownPicker = picker;
        if (shownPicker != null) {
            shownPicker.paint(g);
            applyClip(g);
        }
        AlertDialog shownDialog = dialog;
        if (shownDialog != null) {
            shownDialog.paint(g);
            applyClip(g);
        }
        if (softKeys != null) {
            softKeys.draw(g);
        }
    }

    /** One press or repeat a frame; a repeat is the changed state of a key held down. */
    private void takeKey() {
        if (!pressed.isEmpty()) {
            int[] event = (int[]) pressed.firstElement();
            pressed.removeElementAt(0);
            keys.setStateFlag(keys.press(event[0]), event[1] == 1);
        }
    }

    protected void keyPressed(int keyCode) {
        pressed.addElement(new int[] {keyCode, 0});
    }

    /** Repeats wait for no other event, so a key held down does not pile up frames of them. */
    protected void keyRepeated(int keyCode) {
        if (pressed.isEmpty()) {
            pressed.addElement(new int[] {keyCode, 1});
        }
    }

    protected void keyReleased(int keyCode) {
        keys.release(keyCode);
    }

    protected void pointerPressed(int x, int y) {
        pointer.begin(x, y);
        // A tap on the soft-key bar is a press of that soft key's common code.
        if (softKeys == null) {
            // Starting: there is no soft-key bar yet.
        } else if (softKeys.hitsLeft(x, y)) {
            keyPressed(-6);
        } else if (softKeys.hitsRight(x, y)) {
            keyPressed(-7);
        }
    }

    protected void pointerDragged(int x, int y) {
        pointer.setPosition(x, y);
    }

    protected void pointerReleased(int x, int y) {
        pointer.setPosition(x, y);
        pointer.release();
    }

    /** A page link's list (its lst and lst_action): the names in a menu titled title. */
    public void showBrowserLinks(String title, String[] names, String[] values, String kind) {
        ScrollableMenu list = new ScrollableMenu(keys);
        list.setFont(3, 2);
        list.setBounds(0, 0, screenWidth - 20, map.getY());
        for (int i = 0; i < names.length; i++) {
            list.addItemAtEnd(names[i], values[i]);
        }
        list.setText(title);
        list.layoutScrollbar();
        list.show();
        softKeys.showPreset(3);
        linkList = list;
    }

    /** Choosing a name loads its URL into the page; Back closes the list. */
    private void updateLinkList() {
        linkList.updateScroll();
        int result = linkList.pollUpdate();
        if (pointer.isReleased()) {
            if (linkList.handlePointer(pointer.getStartX(), pointer.getStartY()) == 1) {
                result = 4;
            }
            pointer.reset();
        }
        if (result == 4) {
            page.openUrl(linkList.getSelectedKey());
        }
        if (result == 2 || result == 4) {
            linkList = null;
            page.notifyChanged();
        }
    }

    /**
     * The avatar picker of the page's <pers> (id "browser_" + its name): the head and body images
     * at those indices, each changeable or not; showDefault also offers index 0, the default one.
     */
    public void openAvatarPicker(String id, int head, int body, boolean changeHead, boolean changeBody, boolean showDefault) {
        AvatarPicker panel = new AvatarPicker(keys);
        panel.setId(id);
        panel.setShowDefault(showDefault);
        panel.setHeadEditable(changeHead);
        panel.setBodyEditable(changeBody);
        panel.setSize(screenWidth - 40, screenHeight / 2);
        panel.setIndices(head, body, false);
        panel.wrapText();
        panel.show();
        softKeys.showPreset(6);
        picker = panel;
    }

    /** Resets the clip to the whole screen. */
    public static void applyClip(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /** Repaints during long work, at most every 200 ms. */
    public static void repaintThrottled() {
        long now = System.currentTimeMillis();
        if (instance != null && now - instance.lastRepaint > 200) {
            instance.lastRepaint = now;
            repaintNow();
        }
    }

    public static void repaintNow() {
        if (instance != null) {
            instance.repaint();
            instance.serviceRepaints();
        }
    }

    /** Shows the text box. */
    public static void setCurrentScreen(Displayable screen) {
        Display.getDisplay(instance.midlet).setCurrent(screen);
    }

    /** Closes the text box and shows the canvas again. */
    public static void closeDialog() {
        Display.getDisplay(instance.midlet).setCurrent(instance);
    }

    public static void showCurrentScreen() {
        repaintNow();
    }

    public static Overlay getTextBox() {
        if (instance.textBox == null) {
            instance.textBox = new Overlay(null, instance);
        }
        return instance.textBox;
    }

    public static SessionThread getSession(GalaxyCanvas canvas) {
        return canvas.session;
    }

    /** The game server's host. */
    public static String getHost(GalaxyCanvas canvas) {
        return canvas.midlet.getAppProperty("Server-Host");
    }

    /** The game server's port. */
    public static String getPort() {
        return GameMidlet.SERVER_PORT;
    }

    /** Records the connect result: 1 connected, -1 failed. */
    public static void setConnectResult(int result) {
        instance.connectResult = result;
    }

    /** Loading progress: the number of images in the pack being read. */
    public static void setLimit(int total) {
        instance.loadLimit = total;
        instance.loadCount = 0;
    }

    public static void advanceCounter(int n) {
        instance.loadCount += n;
    }

    /**
     * Delivers the yes or no answer of the open confirmation: either closes it, leaving phase 2
     * for yes and 1 for no, which updatePage sends.
     */
    public static void answerConfirm(boolean yes) {
        if (yes) {
            instance.page.showProgress();
        } else {
            instance.page.hideProgress();
        }
    }

    public static boolean isLargeScreen() {
        return screenWidth >= 200;
    }

    public static boolean isTallScreen() {
        return screenHeight >= 200;
    }

    public static boolean isLargeMode() {
        return isLargeScreen() && isTallScreen();
    }

    /** While true, dialogs leave the soft-key labels alone. */
    public static boolean keepsSoftKeyLabels() {
        return false;
    }

    /** The device has a QWERTY keyboard. */
    public static boolean hasQwertyKeyboard() {
        return false;
    }

    public static boolean hasFeature() {
        return false;
    }

    public static boolean isAvailable() {
        return false;
    }

    public static boolean isStateFour() {
        return false;
    }

    /** The own team id. */
    public static int getUserId() {
        return userId;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("galaxy.y");
        clipboardText = "";
        frameDelta = 1;
    }

    public static void staticSuperCleaningRoutine() {
        instance = null;
        softKeyBar = null;
        screenWidth = 0;
        screenHeight = 0;
        httpHosts = null;
        httpHostIndex = 0;
        userId = 0;
        clipboardText = null;
        cornerIconShown = false;
        premium = false;
        serverSprites = false;
        elapsedTotal = 0;
        frameDelta = 0;
        clientParam2 = 0;
    }
}
