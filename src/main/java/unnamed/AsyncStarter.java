/*
 * Runs the given app's engine task on a new thread that the constructor starts.
 */
package unnamed;

import engine.V8App;

public final class AsyncStarter implements Runnable {
   private V8App app;

   public AsyncStarter(V8App app) {
      this.app = app;
      (new Thread(this)).start();
   }

   public final void run() {
      this.app.engine.startTask();
   }
}
