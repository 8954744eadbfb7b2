package dalroria;

import unnamed.GameSession;
import unnamed.GlobalState;
import unnamed.ObjectList;
import unnamed.ScreenBridge;
import unnamed.ScriptObject;
import unnamed.TextBuffer;
import unnamed.TextUtil;
import unnamed.UiResources;

public class GameUI1 extends ScriptObject {
   private int widthPercent = 80;
   private int heightPercent = 80;
   private int backColor;
   private int alignment;
   private int leftPadding;
   private int itemCount;
   private int rowCount;
   private int buttonCount;
   private int margin2 = 2;
   private int margin = 5;
   private static final char[] intType = new char[]{'i', 'n', 't'};
   private static final char[] stringTypeName = new char[]{'S', 't', 'r', 'i', 'n', 'g'};
   private static Object[][] emptyRows = new Object[0][];
   private static final char[] getDialogImageAreaTopMethod = new char[]{'g', 'e', 't', 'D', 'i', 'a', 'l', 'o', 'g', 'I', 'm', 'a', 'g', 'e', 'A', 'r', 'e', 'a', 'T', 'o', 'p'};
   private static final char[] getListItemVisibleHeightName = new char[]{'g', 'e', 't', 'L', 'i', 's', 't', 'I', 't', 'e', 'm', 'V', 'i', 's', 'i', 'b', 'l', 'e', 'H', 'e', 'i', 'g', 'h', 't'};
   private ObjectList cachedLayouts = new ObjectList();
   private ObjectList intBlocks = new ObjectList();
   private ObjectList boxes = new ObjectList();
   private ObjectList activeRows = new ObjectList();
   private ObjectList blockList = new ObjectList();
   private ObjectList activeIndices = new ObjectList();

   /**
    * The index is passed as the only script argument; a null result from the call becomes an empty
    * string, so this never returns null.
    */
   public final String readText(int index) {
      this.getContext().resetState();
      this.getContext().engine.scriptTable = 1;
      this.getContext().engine.scriptBytes[0] = index;
      this.call(36, (Object)null);
      char[] text;
      if((text = this.getContext().engine.scriptNames) == null) {
         text = GameSession.EMPTY_CHARS;
      }
      return new String(text);
   }

   /**
    * Same argument setup as readText, but returns the call's int result directly.
    */
   public final int readAttributeA(int index) {
      this.getContext().resetState();
      this.getContext().engine.scriptTable = 1;
      this.getContext().engine.scriptBytes[0] = index;
      return this.call(51, (Object)null);
   }

   public final int readAttributeB(int index) {
      this.getContext().resetState();
      this.getContext().engine.scriptTable = 1;
      this.getContext().engine.scriptBytes[0] = index;
      return this.call(52, (Object)null);
   }

   public final int readAttributeC(int index) {
      this.getContext().resetState();
      this.getContext().engine.scriptTable = 1;
      this.getContext().engine.scriptBytes[0] = index;
      return this.call(53, (Object)null);
   }

   public final int readAttributeD(int index) {
      this.getContext().resetState();
      this.getContext().engine.scriptTable = 1;
      this.getContext().engine.scriptBytes[0] = index;
      return this.call(54, (Object)null);
   }

   // Re-wraps an item's text to the width of its box and updates the item's height.
   private void layoutItem(int boxIndex, int itemIndex, Object content) {
      if(content != null) {
         Object[] box;
         ObjectList items;
         Object[] item;
         int[] itemBounds = (int[])(int[])(item = (Object[])(Object[])(items = (ObjectList)(box = (Object[])(Object[])this.boxes.get(boxIndex))[2]).get(itemIndex))[4];
         char[] text;
         // For an image, the current lines are joined back into one marked-up text. Each line with
         // a color other than -1 gets a "[C#" + six hex digits + "]" prefix, so re-wrapping keeps
         // its color.
         if(content instanceof SCImage) {
            SCImage icon = (SCImage)content;
            char[][] lines = (char[][])(char[][])item[1];
            int[] colors = (int[])(int[])item[2];
            TextBuffer buffer = new TextBuffer(null);

            for(int line = 0; line < lines.length; ++line) {
               if(colors[line] != -1) {
                  // rebuild the line's color markup tag
                  buffer.appendChar('[');
                  buffer.appendChar('C');
                  buffer.appendChar('#');
                  TextBuffer colorText = TextUtil.toHex(colors[line], 6);
                  buffer.appendBuffer(colorText);
                  buffer.appendChar(']');
                  ScreenBridge.disposeIfNeeded(colorText);
               }

               buffer.append(lines[line]);
            }

            text = buffer.toCharArray();
            ScreenBridge.disposeIfNeeded(buffer);
            item[5] = icon;
         } else {
            text = (char[])(char[])content;
         }

         // Width left for text is the box width minus margin2 on both sides, minus any image
         // width. For example, 100 - 2*2 - 20 = 76.
         int availableWidth = ((int[])(int[])box[3])[0] - (this.margin2 << 1);
         SCImage image;
         if((image = (SCImage)item[5]) != null) {
            availableWidth -= image.getWidth();
         }

         ObjectList wrapped = this.splitText(text, availableWidth);
         char[][] newLines = new char[wrapped.size][];
         int[] newColors = new int[wrapped.size];

         for(int line = 0; line < newLines.length; ++line) {
            Object[] segment;
            // A segment without color info gets -1, meaning no color tag. Its color array is
            // released and cleared before the segment itself.
            if((segment = (Object[])(Object[])wrapped.get(line))[1] != null) {
               newColors[line] = ((int[])(int[])segment[1])[0];
            } else {
               newColors[line] = -1;
            }

            newLines[line] = (char[])(char[])segment[0];
            ScreenBridge.disposeIfNeeded(segment[1]);
            segment[1] = null;
            ScreenBridge.disposeIfNeeded(segment);
         }

         ScreenBridge.disposeIfNeeded(wrapped);
         char[][] oldLines = (char[][])(char[][])item[1];

         for(int line = 0; line < oldLines.length; ++line) {
            ScreenBridge.disposeIfNeeded((Object)oldLines[line]);
            oldLines[line] = null;
         }

         ScreenBridge.disposeIfNeeded((Object)item[1]);
         item[1] = null;
         ScreenBridge.disposeIfNeeded((Object)item[2]);
         item[2] = null;
         item[1] = newLines;
         item[2] = newColors;
         // Each line takes the glyph height plus one pixel. For example, 3 lines at a glyph height
         // of 10 give 33. The item is as tall as the larger of text and image, plus buttonCount.
         int textHeight = newLines.length * (UiResources.glyphBases[GlobalState.version] + 1);
         int imageHeight = 0;
         if(image != null) {
            imageHeight = image.getHeight();
         }

         itemBounds[0] = TextUtil.max(textHeight, imageHeight) + this.buttonCount;
      }
   }

   private int getItemState(char[] name) {
      int boxIndex;
      // An unknown name reads as 0; otherwise this is the flag addItem sets in slot 7 of the box
      // bounds.
      return (boxIndex = this.indexOfName(name)) == -1?0:((int[])(int[])((Object[])(Object[])this.boxes.get(boxIndex))[3])[7];
   }

   private void setItemSize(int boxIndex, int width, int height) {
      int[] bounds = (int[])(int[])((Object[])(Object[])this.boxes.get(boxIndex))[3];
      bounds[0] = width;
      bounds[1] = height;
      // Every size change redraws the box at once, with no board.
      this.drawItem(boxIndex, (PaintBoard)null);
   }

   /**
    * Returns the first non-null entry whose key matches over its full length, or -1.
    */
   private int findEntryIndex(char[] key) {
      for(int index = 0; index < this.blockList.size; ++index) {
         Object[] entry;
         if((entry = (Object[])(Object[])this.blockList.get(index)) != null) {
            char[] entryKey = (char[])(char[])entry[0];
            if(TextBuffer.compareRanges(key, key.length, entryKey, entryKey.length, 0) == 0) {
               return index;
            }
         }
      }

      return -1;
   }

   // Adds or replaces the entry stored under the given key and returns its index.
   public final int putEntry(char[] key, char[] title, int headerHeight, int footerHeight, int width, int height) {
      int index;
      Object[] previous;
      // When a key is reused, only the first active record pointing at that index has its fields 3
      // to 5 cleared.
      if((index = this.findEntryIndex(key)) != -1) {
         for(int active = 0; active < this.activeIndices.size; ++active) {
            int[] state;
            if((state = (int[])(int[])this.activeIndices.get(active))[0] == index) {
               state[3] = 0;
               state[4] = 0;
               state[5] = 0;
               break;
            }
         }

         previous = (Object[])(Object[])this.blockList.get(index);
      } else {
         previous = null;
      }

      // -1 selects the default band height of glyph height + 6 for the header and footer.
      if(headerHeight == -1) {
         headerHeight = UiResources.glyphBases[GlobalState.version] + 6;
      }

      if(footerHeight == -1) {
         footerHeight = UiResources.glyphBases[GlobalState.version] + 6;
      }

      int[] bounds = new int[]{width, height, headerHeight, footerHeight};
      ObjectList members = new ObjectList();
      // Key and title are copied. A replacing entry starts with an empty member list, so boxes
      // added to the old entry are no longer members.
      Object[] entry = new Object[]{TextUtil.cloneChars(key), TextUtil.cloneChars(title), bounds, members};
      if(index == -1) {
         this.blockList.add(entry);
         return this.blockList.size - 1;
      } else {
         // The new entry is stored before the old one is released, so the returned index stays
         // valid.
         this.blockList.set(index, entry);
         releaseEntry(previous);
         return index;
      }
   }

   public final void addItem(int entryIndex, char[] name) {
      int boxIndex;
      if((boxIndex = this.indexOfName(name)) != -1) {
         // An unknown name, an index out of range or an empty slot makes this a no-op, as does
         // adding a box that is already a member.
         if(entryIndex >= 0 && entryIndex < this.blockList.size && this.blockList.get(entryIndex) != null) {
            Object[] entry;
            int[] bounds = (int[])(int[])(entry = (Object[])(Object[])this.blockList.get(entryIndex))[2];
            ObjectList members = (ObjectList)entry[3];

            for(int member = 0; member < members.size; ++member) {
               if(((int[])(int[])members.get(member))[0] == boxIndex) {
                  return;
               }
            }

            members.add(new int[]{boxIndex});
            int width = bounds[0];
            int height = bounds[1];
            int header = bounds[2];
            int footer = bounds[3];
            // The box fills the entry minus margin on each side and minus the header and footer
            // bands. For example, 200x150 with header 16, footer 16 and margin 5 gives 190x108.
            this.setItemSize(boxIndex, width - (this.margin << 1), height - header - footer - (this.margin << 1));
            ((int[])(int[])((Object[])(Object[])this.boxes.get(boxIndex))[3])[2] = 0;
            // This redraws again after slot 2 is cleared, then marks the box in slot 7 as placed.
            this.drawItem(boxIndex, (PaintBoard)null);
            ((int[])(int[])((Object[])(Object[])this.boxes.get(boxIndex))[3])[7] = 1;
         }
      }
   }

   // Frees all boxes, entries and cached layouts.
   public final void reset() {
      // State is cleared first, so a second call returns at once. The lists themselves are
      // released and set to null, not just emptied.
      if(this.state != 0) {
         this.state = 0;
         this.releaseResources();

         while(this.intBlocks.size > 0) {
            ScreenBridge.disposeIfNeeded((int[])(int[])this.intBlocks.pop());
         }

         while(this.activeIndices.size > 0) {
            ScreenBridge.disposeIfNeeded((int[])(int[])this.activeIndices.pop());
         }

         while(this.activeRows.size > 0) {
            ScreenBridge.disposeIfNeeded((int[])(int[])this.activeRows.pop());
         }

         while(this.boxes.size > 0) {
            releaseRowEntries((Object[])(Object[])this.boxes.pop());
         }

         ScreenBridge.disposeIfNeeded(this.boxes);
         this.boxes = null;

         while(this.blockList.size > 0) {
            releaseEntry((Object[])(Object[])this.blockList.pop());
         }

         ScreenBridge.disposeIfNeeded(this.blockList);
         this.blockList = null;

         while(this.cachedLayouts.size > 0) {
            Object[] layout;
            if((layout = (Object[])(Object[])this.cachedLayouts.pop()) != null) {
               ScreenBridge.disposeIfNeeded(layout[0]);
               layout[0] = null;
               ScreenBridge.disposeIfNeeded(layout[1]);
               layout[1] = null;
               ScreenBridge.disposeIfNeeded(layout[2]);
               layout[2] = null;
               char[][] lines = (char[][])(char[][])layout[3];

               for(int line = 0; line < lines.length; ++line) {
                  ScreenBridge.disposeIfNeeded((Object)lines[line]);
                  lines[line] = null;
               }

               ScreenBridge.disposeIfNeeded(layout[3]);
               layout[3] = null;
               ScreenBridge.disposeIfNeeded(layout[4]);
               layout[4] = null;
               // SCImage values in the cached layout are not released here.
               if(layout[5] == null || !(layout[5] instanceof SCImage)) {
                  ScreenBridge.disposeIfNeeded(layout[5]);
                  layout[5] = null;
               }

               ScreenBridge.disposeIfNeeded(layout[6]);
               layout[6] = null;
               if(layout[7] == null || !(layout[7] instanceof SCImage)) {
                  ScreenBridge.disposeIfNeeded(layout[7]);
                  layout[7] = null;
               }

               ScreenBridge.disposeIfNeeded(layout[7]);
               layout[7] = null;
            }
         }

         ScreenBridge.disposeIfNeeded(this.cachedLayouts);
         this.cachedLayouts = null;
      }
   }

   /**
    * Releases key, title, bounds, each member record and the member list, clearing every slot.
    */
   private static void releaseEntry(Object[] entry) {
      ScreenBridge.disposeIfNeeded(entry[0]);
      entry[0] = null;
      ScreenBridge.disposeIfNeeded(entry[1]);
      entry[1] = null;
      ScreenBridge.disposeIfNeeded(entry[2]);
      entry[2] = null;

      ObjectList members;
      while((members = (ObjectList)entry[3]).size > 0) {
         int[] member = (int[])(int[])members.pop();
         ScreenBridge.disposeIfNeeded(member);
      }

      ScreenBridge.disposeIfNeeded(entry[3]);
      entry[3] = null;
   }

   private static void releaseRowEntries(Object[] box) {
      ScreenBridge.disposeIfNeeded(box[0]);
      box[0] = null;
      ScreenBridge.disposeIfNeeded(box[1]);
      box[1] = null;

      ObjectList items;
      while((items = (ObjectList)box[2]).size > 0) {
         Object[] item = (Object[])(Object[])items.pop();
         ScreenBridge.disposeIfNeeded(item[0]);
         item[0] = null;

         for(int line = 0; line < ((char[][])(char[][])item[1]).length; ++line) {
            ScreenBridge.disposeIfNeeded((Object)((char[][])(char[][])item[1])[line]);
            ((char[][])(char[][])item[1])[line] = null;
         }

         ScreenBridge.disposeIfNeeded(item[1]);
         item[1] = null;
         ScreenBridge.disposeIfNeeded(item[2]);
         item[2] = null;
         ScreenBridge.disposeIfNeeded(item[3]);
         item[3] = null;
         ScreenBridge.disposeIfNeeded(item[4]);
         item[4] = null;
      }

      ScreenBridge.disposeIfNeeded(box[2]);
      box[2] = null;
      ScreenBridge.disposeIfNeeded(box[3]);
      box[3] = null;
      // When slot 4 holds an SCImage, slots 4 to 7 are left as they are.
      if(box[4] == null || !(box[4] instanceof SCImage)) {
         ScreenBridge.disposeIfNeeded(box[4]);
         box[4] = null;
         ScreenBridge.disposeIfNeeded(box[5]);
         box[5] = null;
         ScreenBridge.disposeIfNeeded(box[6]);
         box[6] = null;
         ScreenBridge.disposeIfNeeded(box[7]);
         box[7] = null;
      }

      ObjectList parts;
      while((parts = (ObjectList)box[8]).size > 0) {
         Object[] part;
         // A part whose slot 0 is an SCImage keeps slots 0 and 2; slot 1 is always released.
         if((part = (Object[])(Object[])parts.pop())[0] == null || !(part[0] instanceof SCImage)) {
            ScreenBridge.disposeIfNeeded(part[0]);
            part[0] = null;
            ScreenBridge.disposeIfNeeded(part[2]);
            part[2] = null;
         }

         ScreenBridge.disposeIfNeeded(part[1]);
         part[1] = null;
      }

      ScreenBridge.disposeIfNeeded(box[8]);
      box[8] = null;
      ScreenBridge.disposeIfNeeded(box[9]);
      box[9] = null;
   }
}
