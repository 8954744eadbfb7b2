package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 2: pause and resume from the host, then its destroy with an input dialog open: the main loop ends
 * and the MIDlet with it.
 */
public class JobLifecycleTest extends PhoneJob {
	@BeforeClass
	public static void startPhone() throws Exception {
		start("styles");
	}

	@Test
	public void pauseResumeAndExit() throws Exception {
		shows("A styled block");
		assertTrue("image not shown", phone.waitFor(() -> pixels(0x3080C0) == 24 * 24, 5000));
		phone.pause();
		Thread.sleep(300);
		int frames = Phone.frames();
		Thread.sleep(500);
		assertEquals("painted while paused", frames, Phone.frames());
		phone.resume();
		// the page lets its images go while paused and loads them again
		assertTrue("image not back", phone.waitFor(() -> Phone.frames() > frames + 2 && pixels(0x3080C0) == 24 * 24, 5000));
		GameCanvas2.instance.session.send(1, new TextBuffer("forms".toCharArray()));
		shows("Send");
		phone.key(Phone.FIRE); // the name: the input dialog, still open at the host's destroy
		assertTrue("no input dialog", phone.waitFor(Phone::inDialog, 3000));
		phone.stop(); // the host's destroy (File > Close MIDlet) ends the loops as the exit opcode (68) does
		assertTrue("MIDlet did not end", phone.waitFor(() -> phone.exited(), 5000));
		assertTrue("loops still run", phone.waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.noneMatch(f -> f.getMethodName().equals("run") && f.getClassName().matches("unnamed\\.(Channel|ScreenBridge)")), 5000));
		assertEquals("notifyDestroyed after the host's destroy", 0, Phone.notified);
		assertTrue(Phone.errors().toString(), Phone.errors().isEmpty());
	}
}
