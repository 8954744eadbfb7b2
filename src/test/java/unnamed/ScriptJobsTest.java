package unnamed;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import javax.imageio.ImageIO;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 8, 9 and 12 on stubs/pages/objects.txt, netscript.txt and cache.txt. */
public class ScriptJobsTest extends PhoneJob {
	@BeforeClass
	public static void startPhone() throws Exception {
		start("stubs/pages", "objects");
		shows("Script objects");
	}

	static void open(String page, String text) {
		Phone.clearTexts();
		GameCanvas2.instance.session.send(1, new TextBuffer(page.toCharArray()));
		shows(text);
	}

	@Test
	public void scriptObjects() {
		open("objects", "Script objects");
		keysTo("Form received", Phone.SOFT_LEFT);
		requested("GET /form?array=2:3:9&text=WORLD:11:6:2:WORLD&image=12x10:30x20&clip=1 ");
		open("objects", "Script objects");
		keysTo("Form received", Phone.SOFT_RIGHT);
		requested("GET /form?package=1:2:4:echo:x&numbers=10&names=3c ");
	}

	@Test
	public void scriptRequests() throws Exception {
		open("netscript", "Script network");
		keysTo("Form received", Phone.SOFT_LEFT);
		requested("GET /form?got=Ann&same=1&count=2&tune=0&pic=0 ");
		open("netscript", "Script network");
		keysTo("Form received", Phone.SOFT_RIGHT);
		requested("POST /net?kind=post ");
		requested("GET /form?got=hello&same=1&count=2&tune=64&pic=1 ");
		open("netscript", "Script network");
		// the text "José" is sent as UTF-8 and comes back the same (name=1)
		keysTo("Form received", Phone.DOWN, Phone.DOWN, Phone.FIRE);
		requested("GET /form?got=&same=1&count=2&tune=0&pic=0&name=1 ");
		open("netscript", "Script network");
		keysTo("Form received", Phone.FIRE);
		requested("GET /form?error=2&same=1 ");
		open("netscript", "Script network");
		keysTo("Form received", Phone.DOWN, Phone.FIRE);
		requested("GET /form?cancelled=1 ");
		Thread.sleep(2500);
		assertFalse("a cancelled request answered", requests.toString().contains("got=late"));
	}

	@Test
	public void resourceCache() throws Exception {
		open("cache", "Cache");
		requested("GET /net?p=n3.png,n2.png,n1.png&");
		// resource a and the images that did not fit the budget went to the record store and their keys were listed
		String[] keys = new String[2];
		assertTrue("key list", phone.waitFor(() -> {
			byte[] r = record("cachedemo$RES");
			ByteStream list = new ByteStream(r == null ? new byte[4] : r);
			for (int n = list.readInt(); n > 0; n--) {
				String k = text(list.readText());
				if (k.endsWith("/n3.png")) keys[0] = k;
				if (k.endsWith("//a.png")) keys[1] = k;
			}
			return keys[0] != null && keys[1] != null && keys[1].equals(keys[0].replace("/n3.png", "//a.png"));
		}, 5000));
		String key = keys[0], aKey = keys[1];
		assertTrue(key, key.startsWith("cachedemo:/"));
		assertEquals("a PNG", (byte) 0x89, record(key)[0]);
		// resource a went to the record store whole (wa: its image's width, read back from there)
		byte[] a = record(aKey);
		assertTrue("resource a in the record store", a != null && a.length > 0 && a[0] == (byte) 0x89);
		// n3 left memory: made again by report, it is read back from its record (replaced by a 20x20 PNG)
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", png);
		ScreenBridge.saveRecord(ScreenBridge.openRecordStore(GameCanvas2.instance.config.encodedTokenB), key.getBytes(), png.toByteArray());
		keysTo("Form received", Phone.SOFT_LEFT);
		requested("GET /form?wa=40&fetched=1&n3=20 ");
		open("cache", "Cache");
		assertTrue("listed keys not cleared at the next load", phone.waitFor(() -> record(key) == null && record(aKey) == null, 5000));
	}

	/** The value stored under the key in the program's record store (ScreenBridge's record format). */
	static byte[] record(String key) {
		try {
			// left open: closing it here would close it under the program, which has it open too
			RecordStore store = RecordStore.openRecordStore(new String(GameCanvas2.instance.config.encodedTokenB), false);
			for (RecordEnumeration e = store.enumerateRecords(null, null, false); e.hasNextElement();) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(e.nextRecord()));
				byte[] k = new byte[in.readInt()];
				in.readFully(k);
				byte[] value = new byte[in.readInt()];
				in.readFully(value);
				if (new String(k).equals(key)) return value;
			}
		} catch (Exception e) {
		}
		return null;
	}
}
