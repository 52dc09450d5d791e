/*
 * Tracks one pointer gesture. begin stores the press point as both the press and current
 * positions, and setPosition then moves only the current position, so getDeltaX/getDeltaY report
 * how far the pointer moved since the press. The boolean fields form a small state machine:
 * xActive while the press is held, released after a release that no commit preceded, and pendingX
 * as a one-shot flag consumed through takeX/takeXFlag. commitX/commitY snap the press point onto
 * the current position and mark yActive, which changes how release behaves.
 */
package unnamed;

import calrarel.CalraRel;

public final class PointerInput
{
   
   private int startX;
   
   private int startY;
   
   private int x;
   
   private int y;

   private boolean xActive;  
   
   private boolean yActive;   
   
   private boolean released;
   
   private boolean pendingX;

   static
   {
      CalraRel.classLoaded("dh");
   }
   
   public PointerInput()
   {
      this.offset = 0; 
   }

   
   public final void begin(int x, int y)
   {
      this.x = x;
      this.startX = x;
      this.y = y;
      this.startY = y;
      // pendingX stays set until takeX, takeXFlag(true), cancelX or reset consumes it, so a press
      // is reported once even if it is released quickly.
      this.pendingX = true;
      this.yActive = false;
      this.xActive = true;
      this.released = false;
   }

   
   public final void setPosition(int x, int y)
   {
      this.startX = x;
      this.startY = y;
   }

   
   public final boolean isActive()
   {
      // Still true after release until reset, and while a press has not been taken yet.
      return this.xActive || this.released || this.pendingX;
   }

  
   public final void release()
   {
      // After commitX, commitY or markYActive, release only ends the hold and never raises
      // released.
      if (this.yActive)
      {
         this.xActive = false;
      }
      else
      {
         this.released = true;
         this.xActive = false;
      }
   }

   
   public final void commitX(boolean flag)
   {
      // Zeroes getDeltaX until the next setPosition.
      this.x = this.startX;
      this.yActive = true;
   }

   
   public final void commitY(boolean flag)
   {
      this.y = this.startY;
      this.yActive = true;
   }

   
   public final int getDeltaX()
   {
      // Example: begin(10, 0) then setPosition(25, 0) gives 25 - 10 = 15.
      return this.startX - this.x;
   }

   
   public final int getDeltaY()
   {
      return this.startY - this.y;
   }

  
   public final boolean takeX()
   {
      return takeXFlag(true);
   }

   
   public final boolean takeXFlag(boolean flag)
   {
      // The flag is cleared only when asked, so takeXFlag(false) just peeks.
      boolean result = this.pendingX;
      if (flag)
      {
         this.pendingX = false;
      }
      return result;
   }

   
   public final boolean isReleased()
   {
      return this.released;
   }

   
   public final boolean isXActive()
   {
      return this.xActive;
   }

   
   public final int getStartX()
   {
      return this.startX;
   }


   public final int getStartY()
   {
      return this.startY;
   }

  
   /**
    * Coordinates and yActive are left as they are.
    */
   public final void reset()
   {
      this.pendingX = false;
      this.released = false;
      this.xActive = false;
   }

   
   public final void cancelX()
   {
      this.pendingX = false;
   }

   
   public final void markYActive()
   {
      this.yActive = true;
   }

   public static void staticClinitSuperClone()
   {
      CalraRel.classLoaded("dh");
   }

   public static void staticSuperCleaningRoutine()
   {
   }

   private int offset;
}
