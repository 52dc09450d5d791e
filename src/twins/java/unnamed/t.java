/*
 * A one-line label with a cyclic choice drawn at its right edge, shown as text from items or as an
 * image from images. Label text that does not fit in the width left by the choice scrolls. hasText
 * cuts the text from scrollPos to the widest prefix within maxWidth and records whether more
 * remains. tick advances scrollPos every scrollDelay ms, pausing 2 seconds at the start.
 * checkState moves the selection with the up and down keys and wraps at both ends.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class t extends Component2 
{
	private String text4,visibleText;
	private String items[];
	/**
	 * maxWidth stays 170 until setBounds computes it from the real width.
	 */
	private int itemCount,selectedIndex,maxWidth = 170;
	private boolean truncated2;
	private long pauseUntil,scrollDelay = 250;
	
	private boolean useText;
	private Image images[];
	
	private int tag; // returned from getExtraHeight.
	
	static
	{
		CalraRel.classLoaded("t");
	}
	
	public t(KeyMapper owner,String text, 
						  String items[],Image images[],boolean useText)
	{
		super(owner);
		lineHeight = 2;
		
		if (items != null)
		{
			this.items = items;
			itemCount = this.items.length;
		}
		
		// If both arrays are given, the image count wins.
		if (images != null)
		{
			this.images = images;
			itemCount = this.images.length;
		}
	
		this.useText = useText;
		
		text4 = text;
		hasText();
	}
	
	public final String layoutText()
	{
		return text4;
	}
	
	private void hasText()
	{
		if (text4 == null)
		{
			return;
		}

		int length = text4.length();

		if (length == 0)
		{
			return;
		}

		int charWidth;
		int sum = 0;

		if (scrollPos < 0)
		{
			scrollPos = 0;
		}

		// tick only advances scrollPos while truncated2 is set, which keeps it below the text
		// length for this substring.
		visibleText = text4.substring(scrollPos); // as scrolled.
		int temp = visibleText.length();
		int index = -1;

		truncated2 = true;

		for (int i = 0; i < temp; i++) 
		{
			charWidth = FontLoader.charWidth(visibleText.charAt(i),lineHeight); // measure chars

			// E.g. maxWidth 20 with 6-pixel characters gives sums 6, 12, 18, 24, so 3 characters
			// are kept and truncated2 stays true.
			if ((sum += charWidth) > maxWidth) // width restricted by space Label reserves. (restrict left so text shows on screen)
			{
				index = i;
				break;
			}
			
			// The last character fits, so the whole rest is shown and nothing is left to scroll.
			if (i == temp - 1)
			{
				index = temp;
				truncated2 = false;
			}
		} 

		if (index != -1)
		{
			visibleText = visibleText.substring(0, index);
		}
	}
	
	public final void restart(boolean init)
	{
		scrollPos = 0;
		hasText();

		if (init)
		{
			pauseUntil = System.currentTimeMillis() + 2000;
		}
	}
	
	public final void setBounds(int xPos, int yPos, int managerWidth,int managerHeight)
	{
		super.setBounds(xPos, yPos, managerWidth,managerHeight);

		int w,width2 = 0;

		// Reserves the widest item plus 5 pixels for text, or 20 for images; e.g. width 176 with a
		// widest item of 40 leaves maxWidth 131.
		if (useText)
		{
			for (int i = 0; i < itemCount; i++)
			{
				if ((w = FontLoader.stringWidth(items[i],3)) > width2)
				{
					width2 = w;
				}
			}

			width2 += 5;
		}
		else
		{
			width2 = 20;
		}

		maxWidth = width - width2;
		
		// Recomputed so the visible text matches the new width.
		hasText();
	}
	
	public final int paint(Graphics graphics)
	{
		FontLoader.drawText(graphics,visibleText,x,y,0,lineHeight);

		if (useText)
		{
			if (items != null)
			{
				FontLoader.drawText(graphics,items[selectedIndex],x + width,y, 3, 3);
			}
		}
		else
		{
			if (images != null)
			{
				// Anchor 24 is TOP|RIGHT, so the image's right edge sits at x+width.
				graphics.drawImage(images[selectedIndex],x + width,y + 1 ,24);
			}
		}
		
		return 0;
	}
	
	public final void drawBackground(Graphics graphics,int color)
	{
		graphics.setColor(color);
		graphics.fillRect(x  - 2,y,width + 4,height);
	}
	
	public final int checkState()
	{
		// state is 3 only when fire or the left soft key is pressed and neither up nor down is.
		state = 0;
		int code = owner.getCurrentCode();
		
		if (owner.isDownPressed())
		{
			selectedIndex++;
		}
	
		else if (owner.isUpPressed())
		{
			selectedIndex--;
		}
		
		else if (KeyMapper.isFireCode( code) || KeyMapper.isLeftSoftCode( code))
		{
			state = 3;
		}
		
		if (selectedIndex >= itemCount)
		{
		   selectedIndex = 0;	
		}
		// Wraps the other way; with 3 items, up from 0 goes to -1 and then to 2.
		if (	selectedIndex < 0)
		{
		   selectedIndex = itemCount - 1;	
		}
		
		return state;
	}
	
	public final void shift(int dx, int dy)
	{
		// Only the vertical offset is applied.
		setPosition(x,y + dy);
	}
	
	public final int getSelectedIndex()
	{
		return selectedIndex;
	}
	
	public final void setSelectedIndex(int index)
	{
		if (index >= 0 && index < itemCount)
		{
			selectedIndex = index;
		}
	}
	
	public final void setTag(int i)
	{
		tag = i;
	}
	
	public final int getExtraHeight()
	{
		return tag;
	}
	
	public final int tick()
	{
		// After restart(true), pauseUntil lies 2000 ms ahead, so the first step waits about 2250
		// ms.
		if (System.currentTimeMillis() - pauseUntil >= scrollDelay)
		{
			pauseUntil = System.currentTimeMillis();

			if (truncated2)
			{
				scrollPos++;
				hasText();
			}
			else
			{
				if (scrollPos > 0)
				{
					// Resetting scrollPos leaves the tail on screen. After the pause, the next
					// step takes the restart branch below, which shows the start and pauses again.
					pauseUntil = System.currentTimeMillis() + 2000;
				    scrollPos = 0;
				}
				else
				{
				  restart(true);	
				}
			}
		}

		return 0;
	}
	
	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("t");
	}
	
	public static void staticSuperCleaningRoutine()
	{}
	
}
