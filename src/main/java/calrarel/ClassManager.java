/*
 * Routes a string key to one static method on one of the imported classes, through two parallel
 * if/else-if chains. reinitClass calls the matched class's staticClinitSuperClone, and cleanClass
 * calls the matched class's staticSuperCleaningRoutine. Both chains test the same keys in the same
 * order and send each key to the same class, so a key means the same class in either method. Each
 * class is reached by two keys: one in the first half of a chain (running from "a" to "z") and one
 * in the second half (running from "be" to "dh"). Neither method keeps state or returns anything.
 */
package calrarel;

import galaxy.GalaxyCanvas;
import galaxy.GameMidlet;
import galaxy.MenuEntry;
import galaxy.Messages;
import galaxy.MidiPlayer;
import galaxy.ScrollBar;
import galaxy.TextPager;
import galaxy.Theme;
import galaxy.TimedItemList;
import galaxy.Utils;
import galaxy.VideoCapture2;
import galaxy.SmsSender;
import galaxy.SoftKeys;

import unnamed.SmilePicker;
import unnamed.AlertDialog;
import unnamed.AnimatedGroup;
import unnamed.MapLink;
import unnamed.BitmapFont2;
import unnamed.AvatarField;
import unnamed.BrowserPage;
import unnamed.CharNode;
import unnamed.ChatLog2;
import unnamed.CheckBox;
import unnamed.ChoiceItem2;
import unnamed.ColorBox;
import unnamed.SessionThread;
import unnamed.Dialog;
import unnamed.DigitSpinner;
import unnamed.EditableItem;
import unnamed.FontFactory;
import unnamed.HeaderParser;
import unnamed.HtmlElement;
import unnamed.HttpTask2;
import unnamed.Icon;
import unnamed.ImageCache2;
import unnamed.AvatarPicker;
import unnamed.KeyState;
import unnamed.Label;
import unnamed.LineSocket;
import unnamed.Link;
import unnamed.Ticker;
import unnamed.MenuItem;
import unnamed.MessagePart;
import unnamed.Node;
import unnamed.NumericKeypad;
import unnamed.Overlay;
import unnamed.PlanetMap2;
import unnamed.PointerInput;
import unnamed.PopupMenu;
import unnamed.PulseBar;
import unnamed.Rect;
import unnamed.RefreshNode;
import unnamed.RmsImageCache;
import unnamed.Screen;
import unnamed.ScrollableMenu;
import unnamed.Table;
import unnamed.SpriteView;
import unnamed.StatusList;
import unnamed.StringPair;
import unnamed.SystemFont;
import unnamed.Tab;
import unnamed.TableSeat;
import unnamed.TextField;
import unnamed.TextRow2;
import unnamed.TextWrapper;
import unnamed.TweenGroup;
import unnamed.WeatherEffect;

/**
 * Only static members are declared here and the class is abstract, so callers use it through the
 * class name without creating an instance. Each method is a straight chain of String.equals tests
 * with no fallback branch. Adding a new key means adding a branch to both chains, so that
 * reinitClass and cleanClass stay in step for that key.
 */
public abstract class ClassManager {
    
    /**
     * Re-initialize static fields for a specific class
     */
    public static void reinitClass(String classN) {
        // The key is compared with each listed string in turn using String.equals, which is exact
        // and case-sensitive, and the first match runs a single call. "A", " a" or "a " therefore
        // match nothing. A key with no branch falls off the end of the chain and the method
        // returns without doing anything or reporting it. A null key throws NullPointerException
        // at this first test, because equals is called on the key itself. Nothing is caught here,
        // so anything the called method throws reaches the caller unchanged.
        if (classN.equals("a")) {
            // Tracing "a": the first test matches, Node.staticClinitSuperClone runs, and every
            // other branch is skipped. The key "be", further down, reaches this same method.
            Node.staticClinitSuperClone();
        } else if (classN.equals("aa")) {
            // equals compares whole strings, so "aa" does not satisfy the "a" test above and only
            // stops here. No two tests in the chain share a key, so the order of branches decides
            // only how many comparisons a key costs, not which class it reaches.
            Icon.staticClinitSuperClone();
        } else if (classN.equals("ab")) {
            SessionThread.staticClinitSuperClone();
        } else if (classN.equals("ac")) {
            RefreshNode.staticClinitSuperClone();
        } else if (classN.equals("ad")) {
            AlertDialog.staticClinitSuperClone();
        } else if (classN.equals("ae")) {
            HttpTask2.staticClinitSuperClone();
        } else if (classN.equals("af")) {
            HeaderParser.staticClinitSuperClone();
        } else if (classN.equals("ag")) {
            NumericKeypad.staticClinitSuperClone();
        } else if (classN.equals("ah")) {
            ImageCache2.staticClinitSuperClone();
        } else if (classN.equals("ai")) {
            PlanetMap2.staticClinitSuperClone();
        } else if (classN.equals("aj")) {
            TextRow2.staticClinitSuperClone();
        } else if (classN.equals("ak")) {
            TextWrapper.staticClinitSuperClone();
        } else if (classN.equals("al")) {
            SmilePicker.staticClinitSuperClone();
        } else if (classN.equals("am")) {
            FontFactory.staticClinitSuperClone();
        } else if (classN.equals("an")) {
            // Tracing "an": it fails the first thirteen tests ("a" and "aa" through "al"), then
            // matches here on the fourteenth and calls Ticker. Its second-half partner is "bs".
            Ticker.staticClinitSuperClone();
        } else if (classN.equals("ao")) {
            SystemFont.staticClinitSuperClone();
        } else if (classN.equals("ap")) {
            EditableItem.staticClinitSuperClone();
        } else if (classN.equals("aq")) {
            ChoiceItem2.staticClinitSuperClone();
        } else if (classN.equals("ar")) {
            KeyState.staticClinitSuperClone();
        } else if (classN.equals("as")) {
            TweenGroup.staticClinitSuperClone();
        } else if (classN.equals("at")) {
            SpriteView.staticClinitSuperClone();
        } else if (classN.equals("au")) {
            AnimatedGroup.staticClinitSuperClone();
        } else if (classN.equals("av")) {
            BitmapFont2.staticClinitSuperClone();
        } else if (classN.equals("aw")) {
            MenuItem.staticClinitSuperClone();
        } else if (classN.equals("ax")) {
            ScrollableMenu.staticClinitSuperClone();
        } else if (classN.equals("ay")) {
            BrowserPage.staticClinitSuperClone();
        } else if (classN.equals("az")) {
            // In this first half the keys run in plain string order: "a", then "aa" to "az", then
            // "b", then "ba" to "bc", then the remaining single letters and the "galaxy." keys.
            // That is why "b" sits after "az". The ordering only makes the list easier to scan and
            // has no effect on lookups.
            DigitSpinner.staticClinitSuperClone();
        } else if (classN.equals("b")) {
            PulseBar.staticClinitSuperClone();
        } else if (classN.equals("ba")) {
            RmsImageCache.staticClinitSuperClone();
        } else if (classN.equals("bb")) {
            ColorBox.staticClinitSuperClone();
        } else if (classN.equals("bc")) {
            TextField.staticClinitSuperClone();
        } else if (classN.equals("c")) {
            ChatLog2.staticClinitSuperClone();
        } else if (classN.equals("d")) {
            StatusList.staticClinitSuperClone();
        } else if (classN.equals("e")) {
            Dialog.staticClinitSuperClone();
        } else if (classN.equals("f")) {
            Label.staticClinitSuperClone();
        } else if (classN.equals("g")) {
            MessagePart.staticClinitSuperClone();
        } else if (classN.equals("galaxy.Midlet")) {
            GameMidlet.staticClinitSuperClone();
        } else if (classN.equals("galaxy.a")) {
            TimedItemList.staticClinitSuperClone();
        } else if (classN.equals("galaxy.b")) {
            MenuEntry.staticClinitSuperClone();
        } else if (classN.equals("galaxy.c")) {
            TextPager.staticClinitSuperClone();
        } else if (classN.equals("galaxy.d")) {
            ScrollBar.staticClinitSuperClone();
        } else if (classN.equals("galaxy.e")) {
            SmsSender.staticClinitSuperClone();
        } else if (classN.equals("galaxy.f")) {
            Utils.staticClinitSuperClone();
        } else if (classN.equals("galaxy.g")) {
            SoftKeys.staticClinitSuperClone();
        } else if (classN.equals("galaxy.h")) {
            Messages.staticClinitSuperClone();
        } else if (classN.equals("galaxy.i")) {
            Theme.staticClinitSuperClone();
        } else if (classN.equals("galaxy.j")) {
            VideoCapture2.staticClinitSuperClone();
        } else if (classN.equals("galaxy.k")) {
            // "galaxy.k" is followed by "galaxy.m". A key that lies between them, or any other
            // "galaxy." string not tested, runs through every remaining test and leaves the method
            // with no call made.
            GalaxyCanvas.staticClinitSuperClone();
        } else if (classN.equals("galaxy.m")) {
            MidiPlayer.staticClinitSuperClone();
        } else if (classN.equals("h")) {
            Screen.staticClinitSuperClone();
        } else if (classN.equals("i")) {
            Link.staticClinitSuperClone();
        } else if (classN.equals("j")) {
            Table.staticClinitSuperClone();
        } else if (classN.equals("k")) {
            StringPair.staticClinitSuperClone();
        } else if (classN.equals("l")) {
            WeatherEffect.staticClinitSuperClone();
        } else if (classN.equals("m")) {
            // Single-letter keys go straight from "m" to "o". As with any key that has no test, a
            // key such as "n" makes all comparisons and then returns silently.
            TableSeat.staticClinitSuperClone();
        } else if (classN.equals("o")) {
            Rect.staticClinitSuperClone();
        } else if (classN.equals("p")) {
            HtmlElement.staticClinitSuperClone();
        } else if (classN.equals("q")) {
            MapLink.staticClinitSuperClone();
        } else if (classN.equals("r")) {
            CharNode.staticClinitSuperClone();
        } else if (classN.equals("s")) {
            CheckBox.staticClinitSuperClone();
        } else if (classN.equals("t")) {
            Tab.staticClinitSuperClone();
        } else if (classN.equals("u")) {
            Overlay.staticClinitSuperClone();
        } else if (classN.equals("v")) {
            AvatarPicker.staticClinitSuperClone();
        } else if (classN.equals("w")) {
            PopupMenu.staticClinitSuperClone();
        } else if (classN.equals("x")) {
            LineSocket.staticClinitSuperClone();
        } else if (classN.equals("y")) {
            AvatarField.staticClinitSuperClone();
        } else if (classN.equals("z")) {
            // This is the last test of the first half. From here on, each class already reached
            // above is reached a second time through a new key.
            PointerInput.staticClinitSuperClone();
        } else if (classN.equals("be")) {
            Node.staticClinitSuperClone();
        } else if (classN.equals("bf")) {
            Icon.staticClinitSuperClone();
        } else if (classN.equals("bg")) {
            SessionThread.staticClinitSuperClone();
        } else if (classN.equals("bh")) {
            RefreshNode.staticClinitSuperClone();
        } else if (classN.equals("bi")) {
            AlertDialog.staticClinitSuperClone();
        } else if (classN.equals("bj")) {
            HttpTask2.staticClinitSuperClone();
        } else if (classN.equals("bk")) {
            HeaderParser.staticClinitSuperClone();
        } else if (classN.equals("bl")) {
            NumericKeypad.staticClinitSuperClone();
        } else if (classN.equals("bm")) {
            ImageCache2.staticClinitSuperClone();
        } else if (classN.equals("bn")) {
            PlanetMap2.staticClinitSuperClone();
        } else if (classN.equals("bo")) {
            TextRow2.staticClinitSuperClone();
        } else if (classN.equals("bp")) {
            TextWrapper.staticClinitSuperClone();
        } else if (classN.equals("bq")) {
            SmilePicker.staticClinitSuperClone();
        } else if (classN.equals("br")) {
            FontFactory.staticClinitSuperClone();
        } else if (classN.equals("bs")) {
            Ticker.staticClinitSuperClone();
        } else if (classN.equals("bt")) {
            SystemFont.staticClinitSuperClone();
        } else if (classN.equals("bu")) {
            EditableItem.staticClinitSuperClone();
        } else if (classN.equals("bv")) {
            ChoiceItem2.staticClinitSuperClone();
        } else if (classN.equals("bw")) {
            KeyState.staticClinitSuperClone();
        } else if (classN.equals("bx")) {
            TweenGroup.staticClinitSuperClone();
        } else if (classN.equals("by")) {
            SpriteView.staticClinitSuperClone();
        } else if (classN.equals("bz")) {
            // Tracing "bz": it is the partner of "au", so it lands on AnimatedGroup, exactly as
            // "au" does further up.
            AnimatedGroup.staticClinitSuperClone();
        } else if (classN.equals("ca")) {
            BitmapFont2.staticClinitSuperClone();
        } else if (classN.equals("cb")) {
            MenuItem.staticClinitSuperClone();
        } else if (classN.equals("cc")) {
            ScrollableMenu.staticClinitSuperClone();
        } else if (classN.equals("cd")) {
            BrowserPage.staticClinitSuperClone();
        } else if (classN.equals("ce")) {
            // "ce" pairs with "az" and reaches DigitSpinner. The next key, "cf", pairs with "b",
            // because the first half runs straight from "az" to "b" and the second half keeps that
            // pairing.
            DigitSpinner.staticClinitSuperClone();
        } else if (classN.equals("cf")) {
            PulseBar.staticClinitSuperClone();
        } else if (classN.equals("cg")) {
            RmsImageCache.staticClinitSuperClone();
        } else if (classN.equals("ch")) {
            ColorBox.staticClinitSuperClone();
        } else if (classN.equals("ci")) {
            TextField.staticClinitSuperClone();
        } else if (classN.equals("ck")) {
            // The second half goes from "ci" straight to "ck", with no "cj" test. A "cj" key
            // therefore makes every comparison and returns without a call.
            ChatLog2.staticClinitSuperClone();
        } else if (classN.equals("cl")) {
            StatusList.staticClinitSuperClone();
        } else if (classN.equals("cm")) {
            Dialog.staticClinitSuperClone();
        } else if (classN.equals("cn")) {
            Label.staticClinitSuperClone();
        } else if (classN.equals("co")) {
            MessagePart.staticClinitSuperClone();
        } else if (classN.equals("galaxy.n")) {
            GameMidlet.staticClinitSuperClone();
        } else if (classN.equals("galaxy.o")) {
            TimedItemList.staticClinitSuperClone();
        } else if (classN.equals("galaxy.p")) {
            MenuEntry.staticClinitSuperClone();
        } else if (classN.equals("galaxy.q")) {
            TextPager.staticClinitSuperClone();
        } else if (classN.equals("galaxy.r")) {
            ScrollBar.staticClinitSuperClone();
        } else if (classN.equals("galaxy.s")) {
            SmsSender.staticClinitSuperClone();
        } else if (classN.equals("galaxy.t")) {
            Utils.staticClinitSuperClone();
        } else if (classN.equals("galaxy.u")) {
            SoftKeys.staticClinitSuperClone();
        } else if (classN.equals("galaxy.v")) {
            Messages.staticClinitSuperClone();
        } else if (classN.equals("galaxy.w")) {
            Theme.staticClinitSuperClone();
        } else if (classN.equals("galaxy.x")) {
            VideoCapture2.staticClinitSuperClone();
        } else if (classN.equals("galaxy.y")) {
            GalaxyCanvas.staticClinitSuperClone();
        } else if (classN.equals("galaxy.ba")) {
            MidiPlayer.staticClinitSuperClone();
        } else if (classN.equals("cp")) {
            Screen.staticClinitSuperClone();
        } else if (classN.equals("cq")) {
            Link.staticClinitSuperClone();
        } else if (classN.equals("cr")) {
            Table.staticClinitSuperClone();
        } else if (classN.equals("cs")) {
            StringPair.staticClinitSuperClone();
        } else if (classN.equals("ct")) {
            WeatherEffect.staticClinitSuperClone();
        } else if (classN.equals("cu")) {
            // The second half goes from "cu" straight to "cw", mirroring the jump from "m" to "o"
            // in the first half. "cu" pairs with "m" and "cw" pairs with "o".
            TableSeat.staticClinitSuperClone();
        } else if (classN.equals("cw")) {
            Rect.staticClinitSuperClone();
        } else if (classN.equals("cx")) {
            HtmlElement.staticClinitSuperClone();
        } else if (classN.equals("cy")) {
            MapLink.staticClinitSuperClone();
        } else if (classN.equals("cz")) {
            CharNode.staticClinitSuperClone();
        } else if (classN.equals("da")) {
            CheckBox.staticClinitSuperClone();
        } else if (classN.equals("db")) {
            Tab.staticClinitSuperClone();
        } else if (classN.equals("dc")) {
            Overlay.staticClinitSuperClone();
        } else if (classN.equals("dd")) {
            AvatarPicker.staticClinitSuperClone();
        } else if (classN.equals("de")) {
            PopupMenu.staticClinitSuperClone();
        } else if (classN.equals("df")) {
            LineSocket.staticClinitSuperClone();
        } else if (classN.equals("dg")) {
            AvatarField.staticClinitSuperClone();
        } else if (classN.equals("dh")) {
            PointerInput.staticClinitSuperClone();
        }
    }
    
    /**
     * Clean up static fields for a specific class
     */
    public static void cleanClass(String classN) {
        // Uses the same keys, order and key-to-class pairs as reinitClass, but calls each class's
        // staticSuperCleaningRoutine instead. Matching, a null key (NullPointerException at the
        // first equals), an unknown key (no call, no report) and any exception from the called
        // method all behave as in reinitClass. Nothing here makes the two methods run in a fixed
        // order relative to each other, and calling either one repeatedly with the same key
        // repeats the call.
        if (classN.equals("a")) {
            // Tracing "a": the first comparison matches, Node.staticSuperCleaningRoutine runs, and
            // the rest of the chain is skipped. "be" later in the chain leads to the same call.
            Node.staticSuperCleaningRoutine();
        } else if (classN.equals("aa")) {
            Icon.staticSuperCleaningRoutine();
        } else if (classN.equals("ab")) {
            SessionThread.staticSuperCleaningRoutine();
        } else if (classN.equals("ac")) {
            RefreshNode.staticSuperCleaningRoutine();
        } else if (classN.equals("ad")) {
            AlertDialog.staticSuperCleaningRoutine();
        } else if (classN.equals("ae")) {
            HttpTask2.staticSuperCleaningRoutine();
        } else if (classN.equals("af")) {
            HeaderParser.staticSuperCleaningRoutine();
        } else if (classN.equals("ag")) {
            NumericKeypad.staticSuperCleaningRoutine();
        } else if (classN.equals("ah")) {
            ImageCache2.staticSuperCleaningRoutine();
        } else if (classN.equals("ai")) {
            PlanetMap2.staticSuperCleaningRoutine();
        } else if (classN.equals("aj")) {
            TextRow2.staticSuperCleaningRoutine();
        } else if (classN.equals("ak")) {
            TextWrapper.staticSuperCleaningRoutine();
        } else if (classN.equals("al")) {
            SmilePicker.staticSuperCleaningRoutine();
        } else if (classN.equals("am")) {
            FontFactory.staticSuperCleaningRoutine();
        } else if (classN.equals("an")) {
            Ticker.staticSuperCleaningRoutine();
        } else if (classN.equals("ao")) {
            SystemFont.staticSuperCleaningRoutine();
        } else if (classN.equals("ap")) {
            EditableItem.staticSuperCleaningRoutine();
        } else if (classN.equals("aq")) {
            ChoiceItem2.staticSuperCleaningRoutine();
        } else if (classN.equals("ar")) {
            KeyState.staticSuperCleaningRoutine();
        } else if (classN.equals("as")) {
            TweenGroup.staticSuperCleaningRoutine();
        } else if (classN.equals("at")) {
            SpriteView.staticSuperCleaningRoutine();
        } else if (classN.equals("au")) {
            AnimatedGroup.staticSuperCleaningRoutine();
        } else if (classN.equals("av")) {
            BitmapFont2.staticSuperCleaningRoutine();
        } else if (classN.equals("aw")) {
            MenuItem.staticSuperCleaningRoutine();
        } else if (classN.equals("ax")) {
            ScrollableMenu.staticSuperCleaningRoutine();
        } else if (classN.equals("ay")) {
            BrowserPage.staticSuperCleaningRoutine();
        } else if (classN.equals("az")) {
            DigitSpinner.staticSuperCleaningRoutine();
        } else if (classN.equals("b")) {
            PulseBar.staticSuperCleaningRoutine();
        } else if (classN.equals("ba")) {
            RmsImageCache.staticSuperCleaningRoutine();
        } else if (classN.equals("bb")) {
            ColorBox.staticSuperCleaningRoutine();
        } else if (classN.equals("bc")) {
            TextField.staticSuperCleaningRoutine();
        } else if (classN.equals("c")) {
            ChatLog2.staticSuperCleaningRoutine();
        } else if (classN.equals("d")) {
            StatusList.staticSuperCleaningRoutine();
        } else if (classN.equals("e")) {
            Dialog.staticSuperCleaningRoutine();
        } else if (classN.equals("f")) {
            Label.staticSuperCleaningRoutine();
        } else if (classN.equals("g")) {
            MessagePart.staticSuperCleaningRoutine();
        } else if (classN.equals("galaxy.Midlet")) {
            // The dotted key must match in full, including the "galaxy." prefix and the capital
            // letter. "galaxy.n" in the second half reaches GameMidlet here too.
            GameMidlet.staticSuperCleaningRoutine();
        } else if (classN.equals("galaxy.a")) {
            TimedItemList.staticSuperCleaningRoutine();
        } else if (classN.equals("galaxy.b")) {
            MenuEntry.staticSuperCleaningRoutine();
        } else if (classN.equals("galaxy.c")) {
            TextPager.staticSuperCleaningRoutine();
        } else if (classN.equals("galaxy.d")) {
            ScrollBar.staticSuperCleaningRoutine();
        } else if (classN.equals("galaxy.e")) {
            SmsSender.staticSuperCleaningRoutine();
        } else if (classN.equals("galaxy.f")) {
            Utils.staticSuperCleaningRoutine();
        } else if (classN.equals("galaxy.g")) {
            SoftKeys.staticSuperCleaningRoutine();
        } else if (classN.equals("galaxy.h")) {
            Messages.staticSuperCleaningRoutine();
        } else if (classN.equals("galaxy.i")) {
            Theme.staticSuperCleaningRoutine();
        } else if (classN.equals("galaxy.j")) {
            VideoCapture2.staticSuperCleaningRoutine();
        } else if (classN.equals("galaxy.k")) {
            GalaxyCanvas.staticSuperCleaningRoutine();
        } else if (classN.equals("galaxy.m")) {
            // "galaxy.m" is the last "galaxy." key of the first half. "galaxy.l" has no test and
            // falls through with no call.
            MidiPlayer.staticSuperCleaningRoutine();
        } else if (classN.equals("h")) {
            Screen.staticSuperCleaningRoutine();
        } else if (classN.equals("i")) {
            Link.staticSuperCleaningRoutine();
        } else if (classN.equals("j")) {
            Table.staticSuperCleaningRoutine();
        } else if (classN.equals("k")) {
            StringPair.staticSuperCleaningRoutine();
        } else if (classN.equals("l")) {
            WeatherEffect.staticSuperCleaningRoutine();
        } else if (classN.equals("m")) {
            TableSeat.staticSuperCleaningRoutine();
        } else if (classN.equals("o")) {
            Rect.staticSuperCleaningRoutine();
        } else if (classN.equals("p")) {
            HtmlElement.staticSuperCleaningRoutine();
        } else if (classN.equals("q")) {
            MapLink.staticSuperCleaningRoutine();
        } else if (classN.equals("r")) {
            CharNode.staticSuperCleaningRoutine();
        } else if (classN.equals("s")) {
            CheckBox.staticSuperCleaningRoutine();
        } else if (classN.equals("t")) {
            Tab.staticSuperCleaningRoutine();
        } else if (classN.equals("u")) {
            Overlay.staticSuperCleaningRoutine();
        } else if (classN.equals("v")) {
            AvatarPicker.staticSuperCleaningRoutine();
        } else if (classN.equals("w")) {
            PopupMenu.staticSuperCleaningRoutine();
        } else if (classN.equals("x")) {
            LineSocket.staticSuperCleaningRoutine();
        } else if (classN.equals("y")) {
            AvatarField.staticSuperCleaningRoutine();
        } else if (classN.equals("z")) {
            PointerInput.staticSuperCleaningRoutine();
        } else if (classN.equals("be")) {
            // The second half starts here, with "be" reaching Node again. A key pair such as "a"
            // and "be" lets the same cleaning routine be reached under either string.
            Node.staticSuperCleaningRoutine();
        } else if (classN.equals("bf")) {
            Icon.staticSuperCleaningRoutine();
        } else if (classN.equals("bg")) {
            SessionThread.staticSuperCleaningRoutine();
        } else if (classN.equals("bh")) {
            RefreshNode.staticSuperCleaningRoutine();
        } else if (classN.equals("bi")) {
            AlertDialog.staticSuperCleaningRoutine();
        } else if (classN.equals("bj")) {
            HttpTask2.staticSuperCleaningRoutine();
        } else if (classN.equals("bk")) {
            HeaderParser.staticSuperCleaningRoutine();
        } else if (classN.equals("bl")) {
            NumericKeypad.staticSuperCleaningRoutine();
        } else if (classN.equals("bm")) {
            ImageCache2.staticSuperCleaningRoutine();
        } else if (classN.equals("bn")) {
            PlanetMap2.staticSuperCleaningRoutine();
        } else if (classN.equals("bo")) {
            TextRow2.staticSuperCleaningRoutine();
        } else if (classN.equals("bp")) {
            TextWrapper.staticSuperCleaningRoutine();
        } else if (classN.equals("bq")) {
            SmilePicker.staticSuperCleaningRoutine();
        } else if (classN.equals("br")) {
            FontFactory.staticSuperCleaningRoutine();
        } else if (classN.equals("bs")) {
            Ticker.staticSuperCleaningRoutine();
        } else if (classN.equals("bt")) {
            SystemFont.staticSuperCleaningRoutine();
        } else if (classN.equals("bu")) {
            EditableItem.staticSuperCleaningRoutine();
        } else if (classN.equals("bv")) {
            ChoiceItem2.staticSuperCleaningRoutine();
        } else if (classN.equals("bw")) {
            KeyState.staticSuperCleaningRoutine();
        } else if (classN.equals("bx")) {
            TweenGroup.staticSuperCleaningRoutine();
        } else if (classN.equals("by")) {
            SpriteView.staticSuperCleaningRoutine();
        } else if (classN.equals("bz")) {
            AnimatedGroup.staticSuperCleaningRoutine();
        } else if (classN.equals("ca")) {
            BitmapFont2.staticSuperCleaningRoutine();
        } else if (classN.equals("cb")) {
            MenuItem.staticSuperCleaningRoutine();
        } else if (classN.equals("cc")) {
            ScrollableMenu.staticSuperCleaningRoutine();
        } else if (classN.equals("cd")) {
            BrowserPage.staticSuperCleaningRoutine();
        } else if (classN.equals("ce")) {
            DigitSpinner.staticSuperCleaningRoutine();
        } else if (classN.equals("cf")) {
            PulseBar.staticSuperCleaningRoutine();
        } else if (classN.equals("cg")) {
            RmsImageCache.staticSuperCleaningRoutine();
        } else if (classN.equals("ch")) {
            ColorBox.staticSuperCleaningRoutine();
        } else if (classN.equals("ci")) {
            TextField.staticSuperCleaningRoutine();
        } else if (classN.equals("ck")) {
            ChatLog2.staticSuperCleaningRoutine();
        } else if (classN.equals("cl")) {
            StatusList.staticSuperCleaningRoutine();
        } else if (classN.equals("cm")) {
            Dialog.staticSuperCleaningRoutine();
        } else if (classN.equals("cn")) {
            Label.staticSuperCleaningRoutine();
        } else if (classN.equals("co")) {
            MessagePart.staticSuperCleaningRoutine();
        } else if (classN.equals("galaxy.n")) {
            // Partner of "galaxy.Midlet" above. Both keys call GameMidlet's cleaning routine.
            GameMidlet.staticSuperCleaningRoutine();
        } else if (classN.equals("galaxy.o")) {
            TimedItemList.staticSuperCleaningRoutine();
        } else if (classN.equals("galaxy.p")) {
            MenuEntry.staticSuperCleaningRoutine();
        } else if (classN.equals("galaxy.q")) {
            TextPager.staticSuperCleaningRoutine();
        } else if (classN.equals("galaxy.r")) {
            ScrollBar.staticSuperCleaningRoutine();
        } else if (classN.equals("galaxy.s")) {
            SmsSender.staticSuperCleaningRoutine();
        } else if (classN.equals("galaxy.t")) {
            Utils.staticSuperCleaningRoutine();
        } else if (classN.equals("galaxy.u")) {
            SoftKeys.staticSuperCleaningRoutine();
        } else if (classN.equals("galaxy.v")) {
            Messages.staticSuperCleaningRoutine();
        } else if (classN.equals("galaxy.w")) {
            Theme.staticSuperCleaningRoutine();
        } else if (classN.equals("galaxy.x")) {
            VideoCapture2.staticSuperCleaningRoutine();
        } else if (classN.equals("galaxy.y")) {
            GalaxyCanvas.staticSuperCleaningRoutine();
        } else if (classN.equals("galaxy.ba")) {
            // "galaxy.ba" reaches MidiPlayer just as "galaxy.m" does. Because the second-half
            // "galaxy." keys come before "cp", a key such as "cp" is tested against them first.
            MidiPlayer.staticSuperCleaningRoutine();
        } else if (classN.equals("cp")) {
            Screen.staticSuperCleaningRoutine();
        } else if (classN.equals("cq")) {
            Link.staticSuperCleaningRoutine();
        } else if (classN.equals("cr")) {
            Table.staticSuperCleaningRoutine();
        } else if (classN.equals("cs")) {
            StringPair.staticSuperCleaningRoutine();
        } else if (classN.equals("ct")) {
            WeatherEffect.staticSuperCleaningRoutine();
        } else if (classN.equals("cu")) {
            TableSeat.staticSuperCleaningRoutine();
        } else if (classN.equals("cw")) {
            Rect.staticSuperCleaningRoutine();
        } else if (classN.equals("cx")) {
            HtmlElement.staticSuperCleaningRoutine();
        } else if (classN.equals("cy")) {
            MapLink.staticSuperCleaningRoutine();
        } else if (classN.equals("cz")) {
            CharNode.staticSuperCleaningRoutine();
        } else if (classN.equals("da")) {
            CheckBox.staticSuperCleaningRoutine();
        } else if (classN.equals("db")) {
            Tab.staticSuperCleaningRoutine();
        } else if (classN.equals("dc")) {
            Overlay.staticSuperCleaningRoutine();
        } else if (classN.equals("dd")) {
            AvatarPicker.staticSuperCleaningRoutine();
        } else if (classN.equals("de")) {
            PopupMenu.staticSuperCleaningRoutine();
        } else if (classN.equals("df")) {
            LineSocket.staticSuperCleaningRoutine();
        } else if (classN.equals("dg")) {
            AvatarField.staticSuperCleaningRoutine();
        } else if (classN.equals("dh")) {
            // This is the last test. A key that matches nothing here ends after 134 comparisons
            // with no routine called and no error raised.
            PointerInput.staticSuperCleaningRoutine();
        }
    }
}
