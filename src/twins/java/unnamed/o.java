/*
 * Holds an axis-aligned rectangle as x, y, width and height, with geometry tests and drawing
 * helpers built on it. The instance methods mostly pass their fields to static helpers that take
 * raw coordinates, so the same overlap, containment and fill logic also works on loose numbers.
 * The drawing helpers paint onto an LCDUI Graphics. Where a color of -1 is passed, they keep
 * whatever color the Graphics already has. Edges count as inside, so a rectangle at x=0 with width
 * 10 touches one that starts at x=10.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public class o
{
	/**
	 * Width and height are never checked, so negative sizes pass through and put getRight or
	 * getBottom left of or above the origin.
	 */
	protected int x,y,width,height;
	
	static
	{
		CalraRel.classLoaded("o");
	}
	
	public o ()
	{}
	
	public o(int x,int y,int w,int h)
	{
		setBounds(x,y,w,h);
	}
	
	/**
	 * Final, so the constructor's call always runs this body and never a subclass override.
	 */
	public final void setBounds(int x, int y, int w, int h)
	{
		this.x = x;
		this.y = y;
		width = w;
		height = h;
	}
	
	/**
	 * Unlike most setters here it is not final, so a subclass override also runs when union calls
	 * it.
	 */
	public void setPosition(int newX, int newY)
	{
		x = newX;
		y = newY;
	}
	
	public final void translate(int dx,int dy)
	{
		x += dx;
		y += dy;
	}
	
	public final void setSize(int w, int h)
	{
		width = w;
		height = h;
	}
	
	public int getX()
	{
		return x;
	}
	
	public int getRight()
	{
		return x + width;
	}
	
	public int getY()
	{
		return y;
	}
	
	public int getBottom()
	{
		return y + height;
	}
	
	public int getWidth()
	{
		return width;
	}
	
	public final void setWidth(int newWidth)
	{
		width = newWidth;
	}
	
	public int getHeight()
	{
	    return height;
	}
	
	public final void setHeight(int newHeight)
	{
	   height = newHeight;
	}
	
	/**
	 * All comparisons are inclusive, so boxes sharing only an edge or corner overlap;
	 * a=(0,0,10,10), b=(10,10,5,5) gives 10>=10, 10>=10, 0<=15, 0<=15, true.
	 */
	public static boolean overlaps(int ax,int ay,int aw,int ah,int bx,int by,int bw,int bh)
	{
		if (ax + aw >= bx && ay + ah >= by && ax <= bx + bw && ay <= by + bh)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Reads b's fields directly, so b must not be null.
	 */
	public final boolean overlaps (o b)
	{
	   int bx = b.x;
	   int by = b.y;
	   int bw = b.width;
	   int bh = b.height;
	   int x = bx, y = by, w = bw, h = bh;
	   if (overlaps(this.x,this.y,width,height,x,y,w,h))
	   {
		   return true;
	   }
	   return false;
	}
	
	/**
	 * The right and bottom edges are inside too, so a 10 by 10 box at the origin holds 11 by 11
	 * integer points.
	 */
	public static boolean contains(int ax, int ay, int aw, int ah, int px, int py)
	{
		if (px >= ax && py >= ay && px <= ax + aw && py <= ay + ah)
		{
			return true;
		}
		return false;
	}
	
	public final boolean contains(int px, int py) 
    {
		if (contains(x,y,width,height,px,py))
		{
			return true;
		}
		return false;
	}
	
	public static void fillRect(Graphics g, int x, int y, int w, int h, int color)
	{
		if (color != -1)
		{
			g.setColor(color);
		}
		g.fillRect(x, y, w, h);
	}
	
	public static void fillBox(Graphics g,o b,int color)
	{
		fillRect(g, b.x, b.y, b.width, b.height, color);
	}
	
	public final void fill(Graphics g, int color)
	{
		fillRect(g, x, y, width, height, color);
	}
	
	public static void drawRect(Graphics g, int x, int y, int w, int h, int color)
	{
		if (color != -1)
		{
			g.setColor(color);
		}
		// Graphics.drawRect outlines w+1 by h+1 pixels, so one is taken off each size to frame
		// exactly the area fillRect would cover.
		g.drawRect(x, y, w - 1, h - 1);
	}
	
	public final void fillRoundRect(Graphics g,int hi,int mid,int lo)
	{
		g.setColor(0x888888);
		g.fillRoundRect(x,y,width,height,10,10);
	}
	
	public final void drawHighlight(Graphics g,int a,int b,int c)
	{
		// Subtracting -4 adds 4, so the outline sits 2 pixels outside every edge, drawn in c.
		drawRect(g, x -2, y - 2, width - (-4), height - (-4), c);
	}
	
	public final void drawFrame(Graphics graphics,int color)
	{
	    drawRect(graphics, x, y, width, height , color);
	}
	
	/**
	 * setClip replaces the current clip rather than intersecting with it.
	 */
	public final void clip(Graphics g)
	{
	    g.setClip(x, y, width, height);
	}
	
	public final void union(o b)
	{
	   // Both far edges are read into locals before either setter runs; e.g. (0,0,10,10) with
	   // (5,5,10,10) gives left 0, top 0, width 15, height 15.
	   int newLeft = Math.min(x,b.x);
       int newTop = Math.min(y,b.y);
	   
	   int w = Math.max( x + width , b.x + b.width) - newLeft;
	   int h = Math.max( y + height, b.y + b.height) - newTop;
	   
	   setSize(w,h);
	   setPosition(newLeft,newTop);
	}
	
	/**
	 * Returns {dx, dy} that would move top to sit 5 pixels inside bottom; e.g. top.x=2, bottom.x=0
	 * gives 2-5=-3<0, so dx=3. If both sides of an axis fail, the right or bottom result wins
	 * because it is written last.
	 */
	public static int[] computeOffset(o top,o bottom,int depth)
	{
		int offsets[] = new int[2];

		if (top.x - 5 < bottom.x)
		{
			offsets[0] = bottom.x - (top.x - 5);
		}
		
		if (top.y - 5 < bottom.y)
		{
			offsets[1] = bottom.y - (top.y - 5);
		}
		
		if (top.x + top.width + 5 > bottom.x + bottom.width)
		{
			offsets[0] = (bottom.x + bottom.width) - (top.x + top.width  + 5);
		}
		
		if (top.y + top.height + 5 > bottom.y + bottom.height)
		{
			offsets[1] = (bottom.y + bottom.height)  - (top.y + top.height + 5);
		}
		
		return offsets;
	}
	
	public static void drawBevel(Graphics graphics, o b, int hi, int lo)
	{
		// Lines reach b.x+b.width and b.y+b.height, one pixel past what fillBox paints. The shadow
		// goes first, so the highlight wins at the bottom-left and top-right corners.
		graphics.setColor(lo);
		graphics.drawLine(b.x , b.y + b.height, b.x + b.width, b.y + b.height);
		graphics.drawLine(b.x + b.width, b.y, b.x + b.width, b.y + b.height);

		graphics.setColor(hi);
		graphics.drawLine(b.x, b.y, b.x, b.y + b.height);
		graphics.drawLine(b.x, b.y, b.x + b.width, b.y);
	}
	
	/**
	 * Repeats the static initializer's work so it can be run again on demand.
	 */
	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("o");
	}
	
	public static void staticSuperCleaningRoutine()
	{}
	
}
