/*
 * Concrete MIDlet class; all of its behaviour comes from V8App.
 */
package unnamed;

import engine.V8App;

public class Main extends V8App
{
}
