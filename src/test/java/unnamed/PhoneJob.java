package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.AfterClass;

/**
 * A job as the user runs it: the page server stand-in (stubs/PageServer.java, serving the test
 * pages in src/test/resources/pages) as a subprocess on a free port, and the MIDlet unnamed.Main
 * in-process with its Start-Page pointing there. One MIDlet per JVM (Surefire reuseForks=false).
 */
public abstract class PhoneJob {
	static final List<Process> servers = new ArrayList<Process>();
	static int port;
	/** The requests the stand-in logged, e.g. "GET /forms (0 bytes)". */
	static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	static Phone phone;

	static void start(String page) throws Exception {
		start("src/test/resources/pages", page);
	}

	/** The same with the pages of another folder (stubs/pages: the pages users run). */
	static void start(String folder, String page) throws Exception {
		port = freePort();
		server("page server", "stubs/PageServer.java", "" + port, folder);
		phone = Phone.start("unnamed.Main", "MIDlet-Name: Pages", "Start-Page: http://localhost:" + port + "/" + page);
	}

	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Starts a stand-in (java with these arguments, from the repository root) and waits for its first line. */
	static void server(String first, String... args) throws Exception {
		List<String> command = new ArrayList<String>();
		command.add(System.getProperty("java.home") + "/bin/java");
		Collections.addAll(command, args);
		Process server = new ProcessBuilder(command).redirectErrorStream(true).start();
		servers.add(server);
		final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8"));
		final List<String> lines = Collections.synchronizedList(new ArrayList<String>());
		Thread reader = new Thread(() -> {
			try {
				for (String l; (l = out.readLine()) != null;) {
					lines.add(l);
					if (l.startsWith("GET ") || l.startsWith("POST ")) requests.add(l);
				}
			} catch (Exception e) {
			}
		});
		reader.setDaemon(true);
		reader.start();
		long end = System.currentTimeMillis() + 60000;
		while (lines.isEmpty() && server.isAlive() && System.currentTimeMillis() < end) Thread.sleep(50);
		assertTrue(first + " did not start: " + lines, !lines.isEmpty() && lines.get(0).startsWith(first));
	}

	@AfterClass
	public static void stop() {
		if (phone != null && !phone.exited()) phone.stop();
		for (Process p : servers) p.destroy();
	}

	/** Sends the keys, then waits until a page draws the text (drawn after the keys). */
	static void keysTo(String text, int... keys) {
		Phone.clearTexts();
		phone.key(keys);
		shows(text);
	}

	/** Waits until the page draws the text (from the start of a run, wherever the font breaks its lines). */
	static void shows(String text) {
		assertTrue("not drawn: " + text + " in " + new java.util.LinkedHashSet<String>(drawn()) + " requests " + requests,
				phone.waitFor(() -> isDrawn(text), 10000));
	}

	/** The runs drawn so far, joined in the order drawn, hold the text from the start of one of them. */
	static boolean isDrawn(String text) {
		List<String> runs = drawn();
		String joined = String.join("", runs);
		for (int i = 0, start = 0; i < runs.size(); start += runs.get(i++).length())
			if (joined.startsWith(text, start)) return true;
		return false;
	}

	/** Waits until the stand-in got the request (its log line starts with it). */
	static void requested(String request) {
		assertTrue("not requested: " + request + " in " + requests, phone.waitFor(() -> has(request), 10000));
	}

	static boolean has(String request) {
		synchronized (requests) {
			for (String r : requests) if (r.startsWith(request)) return true;
		}
		return false;
	}

	/** The texts drawn so far; a run that ends a line ends with the line break's "\r", left out here. */
	static List<String> drawn() {
		List<String> texts = Phone.texts();
		for (int i = 0; i < texts.size(); i++) texts.set(i, texts.get(i).replace("\r", ""));
		return texts;
	}

	/** The texts of one frame drawn from now. */
	static List<String> frame() {
		Phone.clearTexts();
		int f = Phone.frames();
		phone.waitFor(() -> Phone.frames() > f + 1, 2000);
		return drawn();
	}

	/** The number of pixels of a colour on the screen. */
	static int pixels(int rgb) {
		return pixels(0, 0, 176, 220, c -> c == rgb);
	}

	/** The number of pixels in a part of the screen whose colour passes the test. */
	static int pixels(int left, int top, int w, int h, java.util.function.IntPredicate rgb) {
		java.awt.image.BufferedImage s = phone.screen();
		int n = 0;
		for (int y = top; y < top + h; y++)
			for (int x = left; x < left + w; x++)
				if (rgb.test(s.getRGB(x, y) & 0xFFFFFF)) n++;
		return n;
	}

	static String text(TextBuffer t) {
		return t == null ? null : new String(t.toCharArray());
	}
}
