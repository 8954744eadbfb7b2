/*
 * Static accessors that read or write fixed slots of a CommandList. Each getter fetches the object
 * in one slot with a null default and casts it to the expected type, so a slot holding another
 * type throws ClassCastException. Each setter sets Widget.dirty to 1 before writing its slot, so
 * every write made through these helpers also marks widget state as changed.
 */
package unnamed;

import dalroria.GameParser;

public abstract class ArgAccessors {
   public static ValueHolder getValueHolder(CommandList commands) {
      return (ValueHolder)commands.getObject(0, (Object)null);
   }

   public static void setFlagSlot7(CommandList commands, int value) {
      Widget.dirty = 1;
      commands.setInt(7, 1);
   }

   public static ObjectList getList(CommandList commands, ObjectList list) {
      return (ObjectList)commands.getObject(0, (Object)null);
   }

   public static void setSlot0Int(CommandList commands, int value) {
      Widget.dirty = 1;
      commands.setInt(0, value);
   }

   public static void setSlot1Int(CommandList commands, int value) {
      Widget.dirty = 1;
      commands.setInt(1, value);
   }

   public static void setSlot2Int(CommandList commands, int value) {
      Widget.dirty = 1;
      commands.setInt(2, value);
   }

   public static void setSlot4Int(CommandList commands, int value) {
      Widget.dirty = 1;
      commands.setInt(4, value);
   }

   public static void setSlot1Text(CommandList commands, TextBuffer text) {
      Widget.dirty = 1;
      commands.setSlot(1, text);
   }

   public static ObjectList getObjectList(CommandList commands, ObjectList list) {
      return (ObjectList)commands.getObject(0, (Object)null);
   }

   /**
    * Stores the list reference in slot 0, where getList and getObjectList read it back.
    */
   public static void setList(CommandList commands, ObjectList list) {
      Widget.dirty = 1;
      commands.setObject(0, list);
   }

   public static byte[] getBytes(CommandList commands, byte[] bytes) {
      return (byte[])((byte[])commands.getObject(0, (Object)null));
   }

   public static Widget2 getWidget(CommandList commands, Widget2 widget) {
      // Reads slot 2, while the other object getters read slot 0 or, for getParser, slot 1.
      return (Widget2)commands.getObject(2, (Object)null);
   }

   public static GameParser getParser(CommandList commands, GameParser parser) {
      return (GameParser)commands.getObject(1, (Object)null);
   }

   public static void setSlot1Value(CommandList commands, int value) {
      Widget.dirty = 1;
      commands.setInt(1, value);
   }
}
