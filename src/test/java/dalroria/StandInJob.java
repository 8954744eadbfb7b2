package dalroria;

import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.ServerSocket;
import java.util.LinkedHashSet;
import org.junit.AfterClass;
import unnamed.Phone;

/**
 * A job run as the user runs it: the page server stand-in (stubs/PageServer.java, the pages of
 * stubs/pages) as a subprocess, and the MIDlet unnamed.Main in-process starting at one of them.
 */
public abstract class StandInJob {
	static Process server;
	static Phone phone;

	static void start(String page) throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/PageServer.java", "" + port)
				.redirectErrorStream(true).start();
		InputStream out = server.getInputStream();
		while (out.read() != '\n') { // its first line: it listens
		}
		phone = Phone.start("unnamed.Main", "Start-Page: http://localhost:" + port + "/" + page);
	}

	@AfterClass
	public static void stop() {
		if (phone != null && !phone.exited()) phone.stop();
		if (server != null) server.destroy();
	}

	/** Waits until the text is drawn (after the last clearTexts). */
	static void shows(String text) {
		assertTrue("not drawn: " + text + " in " + new LinkedHashSet<String>(Phone.texts()),
				phone.waitFor(() -> Phone.texts().contains(text), 10000));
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
}
