/*
 * Lets the user pick two stacked images by stepping an index for each row with keys or touch
 * arrows. The first row's images come from ImageCache.getHeadEntry and the second row's from
 * getBodyEntry. The second image is drawn with its bottom on baselineY, and the first sits
 * firstOffset pixels higher. setFirstIndex and setSecondIndex load an image and call
 * recomputeLayout, which derives the row height and offset and places the arrow buttons beside the
 * active row. checkState handles keys, getTouchCode handles taps, and paint draws the highlight,
 * both images and, for an enabled row, the arrows.
 */
package unnamed;

import galaxy.SkinManager;
import galaxy.Util;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public final class ChatView extends Component2
{
    static
    {
        CalraRel.classLoaded("v");
    }

    /**
     * Both indices start at -1, so the first setIndices call always differs from the old value and
     * loads an image.
     */
    private int firstIndex = -1;
    private int secondIndex = -1;
    private boolean firstEnabled;
    private boolean secondEnabled;
    /**
     * When true, index 0 is allowed and maps to ImageCache.headSlot or bodySlot instead of a
     * numbered slot.
     */
    private boolean wrap;
    /**
     * 0 for the first, upper row and 1 for the second; checkState keeps it in that range.
     */
    private int activeColumn;
    /**
     * Distance from baselineY up to the bottom of the first row's image.
     */
    private int firstOffset;
    private int secondHeight;
    private int firstItemHeight;
    private int secondItemHeight;
    private int baselineY;
    private NamedImage firstItem;
    private NamedImage secondItem;
    /**
     * Both buttons stay 20x20; only their position changes.
     */
    private Bounds decrementButton = new Bounds(0, 0, 20, 20);
    private Bounds incrementButton = new Bounds(0, 0, 20, 20);
    private String label;

    public ChatView(KeyMapper keyMapper)
    {
        super(keyMapper);
        setIconVisible(false);
    }

    private void recomputeLayout()
    {
        int prevFirst = firstIndex - 1;
        int prevSecond = secondIndex - 1;
        // Index 0 uses the real image height, and higher indices read the PlayerSprite shift
        // tables at index-1. An unset index of -1 matches neither branch and keeps the old value.
        if (secondIndex == 0)
        {
            secondHeight = secondItem.getImageHeight();
        }
        else if (prevSecond >= 0)
        {
            secondHeight = PlayerSprite.rightShifts[prevSecond];
        }

        // The first row rests on the second, so its offset always includes secondHeight; e.g.
        // secondHeight 40 and a leftShifts entry of 12 give firstOffset 52.
        if (firstIndex == 0)
        {
            firstOffset = secondHeight;
        }
        else if (prevFirst >= 0)
        {
            firstOffset = PlayerSprite.leftShifts[prevFirst] + secondHeight;
        }

        // Rows are anchored 10 pixels above the component's bottom edge.
        baselineY = y + height - 10;
        positionButtons();
    }

    private void positionButtons()
    {
        int buttonY = 0;
        // Targets the vertical centre of the active row; subtracting 10, half the button height,
        // then turns that centre into the button's top edge.
        if (activeColumn == 0)
            //первый активен.
            buttonY = baselineY - firstOffset - firstItemHeight / 2;
        else if (activeColumn == 1)
            //второй активен.
            buttonY = baselineY - secondHeight / 2;

        int buttonX = x + 5;
        buttonY -= 10;
        decrementButton.setPosition(buttonX, buttonY);
        // Mirrors the 5-pixel left margin for a 20-wide button; e.g. x 0 and width 200 put it at
        // 175.
        int incrementX = x + width - 25;
        incrementButton.setPosition(incrementX, buttonY);
    }

    private void setFirstIndex(int index)
    {
        int oldIndex = firstIndex;
        int minIndex = wrap ? 0 : 1;
        // Out-of-range indices wrap. With wrap off, stepping above 49 returns to 1 and stepping
        // below 1 jumps to 49. With wrap on, the low end is 0.
        if (index > 49)
            index = minIndex;

        if (index < minIndex)
            index = 49;

        int slot;
        if (index == 0)
            slot = ImageCache.headSlot;
        else
            slot = index;

        // An unchanged index reloads nothing and leaves the layout as it is.
        if (index != oldIndex)
        {
            firstIndex = index;
            firstItem = ImageCache.getHeadEntry(slot);
            this.firstItemHeight = firstItem.getImageHeight();
            recomputeLayout();
            positionButtons();
        }
    }

    private void setSecondIndex(int index)
    {
        int oldIndex = secondIndex;
        int minIndex = wrap ? 0 : 1;
        // Same wrapping as setFirstIndex, with 51 as the top index.
        if (index > 51)
            index = minIndex;

        if (index < minIndex)
            index = 51;

        int slot;
        if (index == 0)
            slot = ImageCache.bodySlot;
        else
            slot = index;

        if (index != oldIndex)
        {
            secondIndex = index;
            secondItem = ImageCache.getBodyEntry(slot);
            this.secondItemHeight = secondItem.getImageHeight();
            // recomputeLayout also refreshes firstOffset from the new secondHeight, so setIndices
            // sets the first index before the second and the final layout uses both new images.
            recomputeLayout();
            positionButtons();
        }
    }

    private void step(int delta)
    {

        // Only the active row steps, and only if it is enabled; a disabled row ignores both keys
        // and arrow taps.
        if (activeColumn == 0 && firstEnabled)
        {
            setFirstIndex(firstIndex + delta);
        }
        else if (activeColumn == 1 && secondEnabled)
        {
            setSecondIndex(secondIndex + delta);
        }
    }

    public final void setFirstEnabled(boolean firstEnabled)
    {
        this.firstEnabled = firstEnabled;
    }

    public final void setSecondEnabled(boolean secondEnabled)
    {
        this.secondEnabled = secondEnabled;
    }

    public final void setWrap(boolean wrap)
    {
        this.wrap = wrap;
    }

    public final void setIndices(int first, int second, boolean force)
    {
        setFirstIndex(first);
        setSecondIndex(second);
    }

    public final int getTouchCode(int pointX, int pointY)
    {
        int status;
        // A negative status from Component2.checkState ends touch handling. Any other non-zero
        // status sends key code 262144 to the owner instead of hit-testing.
        if ((status = super.checkState()) < 0)
            return status;

        if (status != 0)
        {
            owner.setKey(262144);
            return 0;
        }

        // Arrows are tested before rows, so a tap on an arrow never changes the active row.
        if (decrementButton.contains(pointX, pointY))
        {
            step(-1);
            return 0;
        }

        if (incrementButton.contains(pointX, pointY))
        {
            step(1);
            return 0;
        }

        int relX;
        // Inside the component, a tap in the band just above baselineY selects the second row, and
        // a tap in the band ending firstOffset above it selects the first. The first-row test runs
        // last and wins where the bands overlap. A tap inside the component that hits neither row
        // still returns 0.
        if ((relX = pointX - x) >= 0 && relX <= width && pointY >= y && pointY <= y + height)
        {
            if (pointY < baselineY && pointY > baselineY - secondItemHeight)
            {
                activeColumn = 1;
                recomputeLayout();
                positionButtons();
            }

            if (pointY < baselineY - firstOffset && pointY > baselineY - firstOffset - firstItemHeight)
            {
                activeColumn = 0;
                recomputeLayout();
                positionButtons();
            }
            return 0;
        }
        // -1 reports a tap outside the component.
        return -1;
    }

    public final int checkState()
    {
        int status;
        if ((status = super.checkState()) < 0)
            return status;

        // Cleared on each call so a code from an earlier key is not returned again.
        state = 0;
        int key = owner.getCurrentCode();

        if (owner.isUpPressed())
        {
            step(-1);
        }
        else if (owner.isDownPressed())
        {
            step(1);
        }
        else if (owner.isLeftPressed())
        {
            // Left and right move between the two rows; the checks below wrap them, so 1+1 becomes
            // 0 and 0-1 becomes 1.
            --activeColumn;
        }
        else if (owner.isRightPressed())
        {
            ++activeColumn;
        }
        else if (KeyMapper.isFireCode(key) || KeyMapper.isLeftSoftCode(key))
        {
            state = 4;
        }
        else if (KeyMapper.isRightSoftCode(key))
        {
            state = 2;
        }

        if (activeColumn >= 2)
            activeColumn = 0;

        if (activeColumn < 0)
            activeColumn = 1;

        positionButtons();
        return state;
    }

    public final int paint(Graphics graphics)
    {
        int result;
        if ((result = super.paint(graphics)) == -1)
            return -1;

        int centerX = x + width / 2;
        int baseY = baselineY;
        boolean enabled = true;
        graphics.setColor(SkinManager.colorTop);
        // Highlights the active row in the skin colour, inset 7 pixels on each side, and takes
        // that row's enabled flag to decide whether arrows are drawn.
        if (activeColumn == 0)
        {
            graphics.fillRect(x + 7, baseY - firstOffset - firstItemHeight, width - 14, firstItemHeight);
            enabled = firstEnabled;
        }
        else if (activeColumn == 1)
        {
            graphics.fillRect(x + 7, baseY - secondHeight, width - 14, secondHeight);
            enabled = secondEnabled;
        }

        // Anchor 33 is Graphics.HCENTER|BOTTOM, so each image is centred horizontally with its
        // bottom edge on the given y.
        secondItem.drawImage(graphics, centerX, baseY, 33);
        int firstY = baseY - firstOffset;
        firstItem.drawImage(graphics, centerX, firstY, 33);
        // Both arrows are drawn at their button centres with anchor 3 (HCENTER|VCENTER); the left
        // one goes through Util.drawImageTransformed.
        if (enabled)
        {
            int decrementX = decrementButton.getX() + decrementButton.getWidth() / 2;
            int decrementY = decrementButton.getY() + decrementButton.getHeight() / 2;
            Util.drawImageTransformed(graphics, SkinManager.getSpriteImage(SkinManager.BUTTON_ARROW), decrementX, decrementY, 3);
            int incrementX = incrementButton.getX() + decrementButton.getWidth() / 2;
            graphics.drawImage(SkinManager.getSpriteImage(SkinManager.BUTTON_ARROW), incrementX, decrementY, 3);
        }
        return 0;
    }

    public final void layoutText()
    {
        // Positions the component first because baselineY is derived from y and height.
        centerOnScreen();
        recomputeLayout();
        positionButtons();
    }

    public final void setLabel(String label)
    {
        this.label = label;
    }

    public final String getLabel()
    {
        return label;
    }

    public final int getFirstIndex()
    {
        return firstIndex;
    }

    public final int getSecondIndex()
    {
        return secondIndex;
    }

    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("v");
    }

    public static void staticSuperCleaningRoutine()
    {
    }
}
