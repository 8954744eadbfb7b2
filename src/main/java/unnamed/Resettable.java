/*
 * Base type holding a byte state, initially 1, that a subclass's reset() can clear.
 */
package unnamed;

public abstract class Resettable {
   public byte state = 1;

   public abstract void reset();
}
