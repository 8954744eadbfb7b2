package unnamed;

import java.awt.image.BufferedImage;
import java.io.*;
import java.util.*;
import java.util.List;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.*;
import javax.microedition.midlet.MIDlet;
import org.microemu.*;
import org.microemu.app.Common;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.*;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.*;
import org.microemu.device.ui.*;

/**
 * Test helper: runs a MIDlet in-process, no screen, as `org.microemu.app.Headless --rms memory
 * --appclassloader system [--propertiesjad f.jad] Class` does, on MicroEmulator's default device.
 * One emulator (device, input method) per JVM; start/stop may repeat, but the MIDlet's own statics
 * and threads survive a stop, so run one real MIDlet per JVM (Surefire reuseForks=false).
 */
public final class Phone {
	/** Key codes of the default device (ButtonDetaultDeviceKeyCodes); digits are '0'..'9'. */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7,
			CLEAR = -8, STAR = '*', POUND = '#';
	/** Every string drawn with drawString/drawChar(s)/drawSubstring, on screen or any mutable Image. */
	static final List<String> drawn = Collections.synchronizedList(new ArrayList<String>());
	/** The font each string was last drawn with (keyed without "\r", as PhoneJob.drawn() gives it). */
	static final Map<String, Font> fonts = new ConcurrentHashMap<String, Font>();
	/** Uncaught exceptions of any thread and MicroEmulator error messages (e.g. startApp threw). */
	static final List<Throwable> errors = Collections.synchronizedList(new ArrayList<Throwable>());
	static volatile int frames;
	/** The MIDlet's notifyDestroyed calls. */
	static volatile int notified;
	/** Set when the event thread died (an exception from keyPressed/commandAction/callSerially kills it). */
	static volatile Throwable eventThreadDeath;
	private static EmulatorContext context;
	public final MIDlet midlet;
	private Phone(MIDlet midlet) { this.midlet = midlet; }
	/** Starts midletClass (startApp runs on this thread); jad lines like "Start-Page: x" are its app properties. */
	public static Phone start(String midletClass, String... jad) throws IOException {
		File f = File.createTempFile("phone", ".jad");
		f.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(f)) {
			for (String l : jad) out.write((l + "\n").getBytes("UTF-8"));
		}
		List<String> params = new ArrayList<String>(Arrays.asList("--rms", "memory", "--appclassloader", "system",
				"--propertiesjad", f.getPath(), midletClass));
		Common emulator = new Common(context()) {
			public void notifyDestroyed(MIDletContext c) { notified++; super.notifyDestroyed(c); }
		};
		eventThreadDeath = null;
		drawn.clear();
		errors.clear();
		emulator.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false),
				J2SEDevice.class);
		emulator.initMIDlet(true);
		MIDlet m = MIDletBridge.getCurrentMIDlet();
		if (m == null || !m.getClass().getName().equals(midletClass))
			throw new AssertionError("MIDlet did not start: " + errors, errors.isEmpty() ? null : errors.get(0));
		return new Phone(m);
	}
	private static synchronized EmulatorContext context() {
		if (context != null) return context;
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
			errors.add(e);
			if (t.getName().equals(EventDispatcher.EVENT_DISPATCHER_NAME)) eventThreadDeath = e;
			e.printStackTrace();
		});
		Message.addListener((level, title, text, e) -> {
			if (level == Message.ERROR) errors.add(e != null ? e : new RuntimeException(title + ": " + text));
		});
		return context = new EmulatorContext() { // as in Headless, with a recording DeviceDisplay
			final DisplayComponent component = new NoUiDisplayComponent();
			final InputMethod inputMethod = new J2SEInputMethod();
			final DeviceDisplay display = new Screen(this);
			final FontManager fonts = new J2SEFontManager();
			public DisplayComponent getDisplayComponent() { return component; }
			public InputMethod getDeviceInputMethod() { return inputMethod; }
			public DeviceDisplay getDeviceDisplay() { return display; }
			public FontManager getDeviceFontManager() { return fonts; }
			public InputStream getResourceAsStream(String name) {
				return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
			}
			public boolean platformRequest(String url) { return false; }
		};
	}
	public boolean exited() { return MIDletBridge.getMIDletContext(midlet) == null; }
	DisplayAccess da() {
		MIDletContext c = MIDletBridge.getMIDletContext(midlet);
		return c == null ? null : c.getMIDletAccess().getDisplayAccess();
	}
	/** The MIDlet's current Displayable (null before it calls Display.setCurrent, or after it exited). */
	public Displayable current() {
		DisplayAccess d = da();
		return d == null ? null : d.getCurrent();
	}
	/** Key press/release through the device's input method, as the emulator window sends them. */
	public void press(int keyCode) { ((J2SEInputMethod) DeviceFactory.getDevice().getInputMethod()).buttonPressed(button(keyCode), '\0'); }
	public void release(int keyCode) { ((J2SEInputMethod) DeviceFactory.getDevice().getInputMethod()).buttonReleased(button(keyCode), '\0'); }
	public void key(int... keyCodes) { for (int k : keyCodes) { press(k); release(k); settle(); } }
	static J2SEButton button(int keyCode) {
		for (Object b : DeviceFactory.getDevice().getButtons())
			if (((J2SEButton) b).getKeyCode() == keyCode) return (J2SEButton) b;
		throw new IllegalArgumentException("no key " + keyCode);
	}
	/** Pointer press and release at x,y of the current Displayable. */
	public void tap(int x, int y) {
		da().pointerPressed(x, y);
		da().pointerReleased(x, y);
		settle();
	}
	/** Commands of the current Displayable. */
	public List<Command> commands() {
		List<Command> r = new ArrayList<Command>();
		for (Object c : da().getCurrentUI().getCommandsUI()) r.add(((CommandUI) c).getCommand());
		return r;
	}
	/** Fires the current Displayable's command with this label through its CommandListener. */
	public void command(String label) {
		for (Command c : commands()) if (c.getLabel().equals(label)) { fire(c); return; }
		throw new AssertionError("no command " + label + " on " + current());
	}
	void fire(Command c) {
		DisplayAccess d = da();
		d.commandAction(c, d.getCurrent()); // on this thread, as a soft key does (from the AWT thread)
		settle();
	}
	/** Answers a TextBox, or a Form's first TextField, with text and fires its OK (else SCREEN) command. */
	public void answer(String text) {
		Displayable d = current();
		if (d instanceof TextBox) ((TextBox) d).setString(text);
		else if (d instanceof Form) {
			Form f = (Form) d;
			int i = 0;
			while (i < f.size() && !(f.get(i) instanceof TextField)) i++;
			if (i == f.size()) throw new AssertionError("no TextField on " + d);
			((TextField) f.get(i)).setString(text);
		} else throw new AssertionError("no input dialog but " + d);
		for (int type : new int[] { Command.OK, Command.SCREEN })
			for (Command c : commands()) if (c.getCommandType() == type) {
				fire(c);
				waitFor(() -> current() instanceof Alert || !inDialog(), 3000); // refused, or back on the page
				return;
			}
		throw new AssertionError("no OK command on " + d);
	}
	/** A thread is in ScreenBridge.showInputDialog. */
	static boolean inDialog() {
		for (StackTraceElement[] s : Thread.getAllStackTraces().values())
			for (StackTraceElement f : s) if (f.getMethodName().equals("showInputDialog")) return true;
		return false;
	}
	/** Waits until queued display events ran (key release comes 50 ms late: the device repeats keys). */
	public void settle() {
		sleep(80);
		for (int i = 0; i < 3; i++) onEventThread(null);
	}
	/** Runs r on the MIDlet's event thread and waits for it. */
	public void onEventThread(final Runnable r) {
		DisplayAccess d = da();
		if (d == null) return;
		final CountDownLatch done = new CountDownLatch(1);
		d.getDisplay().callSerially(() -> {
			try { if (r != null) r.run(); } catch (Throwable e) { errors.add(e); } finally { done.countDown(); }
		});
		try {
			for (int i = 0; !done.await(100, TimeUnit.MILLISECONDS); i++)
				if (eventThreadDeath != null || i == 100)
					throw new AssertionError("event thread dead or stuck; errors " + errors, eventThreadDeath);
		} catch (InterruptedException e) { throw new AssertionError(e); }
	}
	/** Polls cond every 20 ms for up to ms; true once it holds. */
	public boolean waitFor(BooleanSupplier cond, long ms) {
		for (long end = System.currentTimeMillis() + ms; !cond.getAsBoolean(); sleep(20))
			if (System.currentTimeMillis() > end) return false;
		return true;
	}
	/** Copy of the whole device display (176x220) as last painted; null before the first paint. */
	public BufferedImage screen() {
		settle();
		final MutableImage img = context.getDisplayComponent().getDisplayImage();
		if (img == null) return null;
		final BufferedImage copy = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
		onEventThread(() -> copy.getGraphics().drawImage(((J2SEMutableImage) img).getImage(), 0, 0, null));
		return copy;
	}
	public static List<String> texts() { synchronized (drawn) { return new ArrayList<String>(drawn); } }
	public static void clearTexts() { drawn.clear(); }
	public static List<Throwable> errors() { synchronized (errors) { return new ArrayList<Throwable>(errors); } }
	public static int frames() { return frames; }
	/** Ends the MIDlet as the emulator does on close: destroyApp(true), then its Display and event thread go. */
	public void stop() {
		MIDletContext c = MIDletBridge.getMIDletContext(midlet);
		try { if (c != null) c.getMIDletAccess().destroyApp(true); } catch (Exception e) { throw new AssertionError(e); }
	}
	/** Pauses and resumes the MIDlet as the emulator does (pauseApp, then startApp again). */
	public void pause() { MIDletBridge.getMIDletContext(midlet).getMIDletAccess().pauseApp(); }
	public void resume() {
		try { MIDletBridge.getMIDletContext(midlet).getMIDletAccess().startApp(); } catch (Exception e) { throw new AssertionError(e); }
	}
	static void sleep(long ms) {
		try { Thread.sleep(ms); } catch (InterruptedException e) { throw new AssertionError(e); }
	}
	/** J2SEDeviceDisplay whose screen paints and mutable Images draw through a recording Graphics. */
	static final class Screen extends J2SEDeviceDisplay {
		Screen(EmulatorContext c) { super(c); }
		public Image createImage(int w, int h) {
			if (w <= 0 || h <= 0) throw new IllegalArgumentException();
			return new J2SEMutableImage(w, h) {
				public Graphics getGraphics() { // as J2SEMutableImage.getGraphics
					java.awt.Graphics2D g = (java.awt.Graphics2D) getImage().getGraphics();
					g.setClip(0, 0, getWidth(), getHeight());
					Graphics r = new Rec(g, this);
					r.setColor(0);
					return r;
				}
			};
		}
		public void paintDisplayable(java.awt.Graphics g, int x, int y, int w, int h) { // as in J2SEDeviceDisplay
			DisplayAccess da = MIDletBridge.getMIDletAccess() == null ? null : MIDletBridge.getMIDletAccess().getDisplayAccess();
			Displayable current = da == null ? null : da.getCurrent();
			if (current == null) return;
			g.setColor(new java.awt.Color(getForegroundColor().getRGB()));
			java.awt.Shape clip = g.getClip();
			java.awt.Font font = g.getFont();
			boolean shift = !(current instanceof Canvas) || current.getWidth() != getDisplayRectangle().width
					|| current.getHeight() != getDisplayRectangle().height;
			if (shift) g.translate(getDisplayPaintable().x, getDisplayPaintable().y);
			g.setClip(x, y, w, h);
			da.paint(new Rec((java.awt.Graphics2D) g, getDisplayImage()));
			if (shift) g.translate(-getDisplayPaintable().x, -getDisplayPaintable().y);
			g.setFont(font);
			g.setClip(clip);
			frames++;
		}
	}
	static final class Rec extends J2SEDisplayGraphics {
		Rec(java.awt.Graphics2D g, MutableImage image) { super(g, image); }
		public void drawString(String s, int x, int y, int anchor) {
			drawn.add(s);
			fonts.put(s.replace("\r", ""), getFont());
			super.drawString(s, x, y, anchor);
		}
	}
}
