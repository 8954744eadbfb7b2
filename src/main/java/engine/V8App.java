/*
 * MIDlet base that builds the game objects on the first start and only reactivates them on later
 * starts. The first startApp creates the two canvases, opens /Resource.db, hands both canvases to
 * a ScreenBridge, starts it, calls ScreenBridge.sleep(1000) and then passes itself to an
 * AsyncStarter. pauseApp and destroyApp both call setActive(1) on the engine.
 */
package engine;

import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

import unnamed.AsyncStarter;
import unnamed.Config;
import unnamed.GameCanvas;
import unnamed.GameCanvas2;
import unnamed.ScreenBridge;

public abstract class V8App extends MIDlet
{
	/**
	 * Set by the constructor, so other code can reach the running MIDlet without holding a
	 * reference.
	 */
	public static V8App instance;
	public GameCanvas2 engine;
	public GameCanvas resources;
	public InputStream resourceStream;

	public V8App() {
		instance = this;
	}

	protected void destroyApp(boolean unconditional) {
		engine.setActive(1);
		// as the script's exit does: the main loop ends and releases all; 2: the host ends the MIDlet itself
		Config.flag = 2;
	}

	protected void pauseApp() {
		engine.setActive(1);
	}

	protected void startApp() {
		// A null engine marks the first start; every later start only calls setActive(0).
		if (engine == null) {
			resources = new GameCanvas();
			engine = new GameCanvas2();

			ScreenBridge gc = new ScreenBridge();
			gc.setCanvas(resources);

			resourceStream = getClass().getResourceAsStream("/Resource.db");

			gc.setGame(engine);
			gc.start();
			ScreenBridge.sleep(1000);

			new AsyncStarter(this);

		} else {
			engine.setActive(0);
		}
	}
	 
	final public InputStream openResource(char[] s) {
		return(getClass().getResourceAsStream(new String(s)));
	}

}
