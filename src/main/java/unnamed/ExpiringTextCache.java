/*
 * Scrolls a line of text that is too wide for its space, one character per step, and counts how
 * many full passes remain. Each instance claims one of 255 slots in static pools that hold the
 * text, scroll offset, step interval, pause length and remaining passes. The constructor probes
 * for a free slot, and reset gives the slot back. drawScrolling is called once per frame: it draws
 * the visible slice, adds the doubleDot mark when the text is cut off, and moves the offset on
 * from elapsed time.
 */
package unnamed;

public final class ExpiringTextCache extends Resettable {
   private static char[][] textPool = new char[255][];
   private static int[] offsetPool = new int[255];
   private static int[] intervalPool = new int[255];
   private static int[] timeoutPool = new int[255];
   private static int[] repeatPool = new int[255];
   /**
    * Shared search cursor; each constructor starts probing one slot past where the previous one
    * stopped.
    */
   private static int lastSlot = -1;
   private int slot;
   private int lastTick;
   private int wrapped;

   public ExpiringTextCache(char[] text, int loopMs, int scrollMs, int repeatCount) {
      this.slot = -1;
      this.lastTick = -1;
      this.wrapped = 0;
      // Probing starts at the next slot, so a lastSlot of 254 starts the search at 0. If the probe
      // comes back around to its start, every slot is taken and slot stays -1.
      lastSlot = (lastSlot + 1) % 255;
      this.slot = lastSlot;

      while(textPool[lastSlot] != null) {
         lastSlot = (lastSlot + 1) % 255;
         if (lastSlot == this.slot) {
            this.slot = -1;
            return;
         }
      }

      this.slot = lastSlot;
      if (this.slot != -1) {
         char[] textCopy = TextUtil.cloneChars(text);
         textPool[this.slot] = textCopy;
         offsetPool[this.slot] = 0;
         intervalPool[this.slot] = loopMs;
         // The pause at either end of a pass is fixed at 1000 ms whatever the arguments.
         timeoutPool[this.slot] = 1000;
         repeatPool[this.slot] = repeatCount;
      }
   }

   public final int measureWidth(int fontSize, int maxWidth) {
      int widthBudget = maxWidth - TextUtil.measure(ScreenBridge.getFontKind(fontSize), GameCanvas2.instance.config.doubleDot, 0, GameCanvas2.instance.config.doubleDot.length);
      int packedFit;
      // The budget leaves room for the doubleDot mark. measureWithLimit packs the fitted width
      // into the high 16 bits and the fitted character count into the low 16 bits, and returns -1
      // when nothing fits.
      if ((packedFit = TextUtil.measureWithLimit(ScreenBridge.getFontKind(fontSize), textPool[this.slot], 0, textPool[this.slot].length, widthBudget)) == -1) {
         return 0;
      } else {
         int fittedWidth = packedFit >> 16;
         return fittedWidth + 10;
      }
   }

   public final void drawScrolling(int fontSize, int x, int y, int maxWidth) {
      if (this.slot == -1) {
         return;
      } else if (textPool[this.slot] == null) {
         return;
      } else {
         // Once the passes are used up, the text stays shown from its first character.
         if (repeatPool[this.slot] == 0) {
            offsetPool[this.slot] = 0;
         }

         ScreenBridge.setFont2(fontSize, ScreenBridge.getFontKind(fontSize));
         int packedFitExt;
         if ((packedFitExt = TextUtil.measureWithLimit(ScreenBridge.getFontKind(fontSize), textPool[this.slot], offsetPool[this.slot], textPool[this.slot].length - offsetPool[this.slot], maxWidth)) == -1) {
            return;
         }

         int widthUsed = packedFitExt >> 16;
         int endOffset = offsetPool[this.slot] + (packedFitExt & '\uffff');
         // wrapped records whether the slice ended before the text did, which decides whether the
         // doubleDot mark follows it.
         if (endOffset < textPool[this.slot].length) {
            this.wrapped = 1;
         } else {
            this.wrapped = 0;
         }

         byte flags = 68;
         ScreenBridge.drawText(fontSize, textPool[this.slot], offsetPool[this.slot], endOffset - offsetPool[this.slot], x, y, flags);
         if (this.wrapped == 1) {
            ScreenBridge.drawText(fontSize, GameCanvas2.instance.config.doubleDot, 0, GameCanvas2.instance.config.doubleDot.length, x + widthUsed, y, flags);
         }

         // The timer starts on the first draw after construction or after a pause, so each wait
         // counts from then.
         if (this.lastTick == -1) {
            this.lastTick = ScreenBridge.elapsedMillis();
         }

         if (ScreenBridge.elapsedMillis() - this.lastTick > intervalPool[this.slot]) {
            // At offset 0 the text waits for the longer pause. After that it either starts
            // scrolling or, if it already fits, uses up one pass.
            if (offsetPool[this.slot] == 0) {
               if (ScreenBridge.elapsedMillis() - this.lastTick > timeoutPool[this.slot]) {
                  this.lastTick = -1;
                  if (endOffset < textPool[this.slot].length) {
                     ++offsetPool[this.slot];
                  } else {
                     --repeatPool[this.slot];
                     if (repeatPool[this.slot] < 0) {
                        repeatPool[this.slot] = 0;
                        return;
                     }
                  }
               }
            } else {
               // Example: a 20-character text where 12 characters fit at every offset pauses at 0,
               // steps once per interval up to offset 8, holds there for the pause, then resets to
               // 0 and uses up one pass. The decrement on the hold branch undoes this increment,
               // so the offset stays put while the tail is shown.
               ++offsetPool[this.slot];
               if (endOffset == textPool[this.slot].length) {
                  if (ScreenBridge.elapsedMillis() - this.lastTick > timeoutPool[this.slot]) {
                     --repeatPool[this.slot];
                     if (repeatPool[this.slot] < 0) {
                        repeatPool[this.slot] = 0;
                     }

                     offsetPool[this.slot] = 0;
                  } else {
                     --offsetPool[this.slot];
                     return;
                  }
               }

               // Each step restarts the interval timer from now.
               this.lastTick = ScreenBridge.elapsedMillis();
            }

         }
      }
   }

   public final boolean isFinished() {
      if (this.slot == -1) {
         return true;
      } else {
         return repeatPool[this.slot] == 0;
      }
   }

   /**
    * Only a nonzero inherited state triggers a release. Nulling the pooled text lets a later
    * constructor claim the slot.
    */
   public final void reset() {
      if (super.state == 0) {
         return;
      } else {
         super.state = 0;
         if (this.slot == -1) {
            return;
         } else {
            ScreenBridge.disposeIfNeeded(textPool[this.slot]);
            textPool[this.slot] = null;
            this.wrapped = 0;
            this.slot = -1;
         }
      }
   }
}
