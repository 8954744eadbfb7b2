package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TokenReaderTest {

	@Test
	public void decodesNumbersOperatorsAndOperands() {
		TokenReader r = new TokenReader(new byte[] {
				5,                          // small number in the lead byte
				0x41, 2, 0x61, 2,           // 258 and -258
				(byte) 0xE0, 0, 1, 0,       // 256 in four bytes
				(byte) 0xE8, 0, 1, 0,       // -256
				56,                         // '+' operator: lead << 8
				(byte) 128, 7, 1,           // built-in call with a 16-bit operand
				36, 9 });                   // method call row with one value byte
		assertEquals(192, r.nextToken());
		assertEquals(5, r.value);
		assertEquals(9100, r.nextToken());
		assertEquals(258, r.value);
		r.nextToken();
		assertEquals(-258, r.value);
		r.nextToken();
		assertEquals(256, r.value);
		r.nextToken();
		assertEquals(-256, r.value);
		assertEquals(56 << 8, r.nextToken());
		assertEquals(128, r.nextToken());
		assertEquals(263, r.value);
		r.pushedBack = 1;
		assertEquals(128, r.nextToken());
		assertEquals(36, r.nextToken());
		assertEquals(9, r.value);
	}
}
