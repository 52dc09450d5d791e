/*
 * A checkbox control that keeps a name, a "1" or "0" value and a checked state. It draws a
 * background image, adds a check image on top when checked, and adds an outline when highlighted.
 * Both images are static, loaded on the first construction and shared by all instances. The
 * cleaning routine nulls them, so the next construction loads them again. layout always gives the
 * control a fixed 10 by 10 box.
 */
package unnamed;

import galaxy.SkinManager;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class s extends Component implements Focusable
{
    private String name,value;
    private boolean highlighted,checked;
    
    private static Image checkedImage;
    private static Image background;
    
    static
    {
    	CalraRel.classLoaded("s");
    }
    
    public s(String name,String value,Screen2 owner)
    {
    	super(owner);
		this.name = name;
		this.value = value;
		setAnchor(2);
		// Only exactly "1" starts checked. Any other value, including null, is kept as given until
		// the first toggle.
		if (value != null && value.equals("1"))
		{
			checked = true;	
		}
		
		// Both images load together, and only while checkedImage is null.
		if (checkedImage == null)
		{
			checkedImage = ImageCache.getImage(ImageCache.sixteenthSlot );
			background = ImageCache.getImage( ImageCache.fifteenthSlot );
		}
    }
    
    public final void paint(Graphics graphics)
    {	
    	int x = bounds.getX();
    	int y = bounds.getY();
    	int w = bounds.getWidth();
    	int h = bounds.getHeight();
    	
    	// In MIDP an anchor of 0 is treated as top-left.
    	graphics.drawImage(background,x,y,0);
    	
		if (checked)
		{
		    graphics.drawImage(checkedImage, x, y, 0);
		}
		
		if (highlighted)
		{
	    	// Framed 2 pixels outside each edge; drawRect takes one off each size, so the outline
	    	// spans exactly w+4 by h+4.
	    	o.drawRect(graphics,x - 2,y -  2,w + 4, h + 4,SkinManager.colorTransparent);
		}
    }
    
    public final void layout(int xPos, int yPos, int managerWidth)
    {
		bounds.setPosition(xPos,yPos);
		bounds.setSize(10,10);
    }
    
    public final void toggle()
    {
    	// value is rewritten on every toggle, so getValue always reports "1" or "0" afterwards.
    	if (!checked)
    	{
    		checked = true;
    		value = "1";
    	}
    	else
    	{
    		checked = false;
    		value =  "0";
    	}
    }
    
    public final void highlight()
    {
    	highlighted = true;
    }
    
    public final void unhighlight()
    {
    	highlighted = false;
    }
    
    public final String getName()
    {
    	return name;
    }
    
    public final String getValue()
    {
    	return value;
    }
    
    public static void staticClinitSuperClone()
    {
    	CalraRel.classLoaded("s");
    }
    
    public static void staticSuperCleaningRoutine()
    {
    	checkedImage = null;
    	background = null;
    }
}
