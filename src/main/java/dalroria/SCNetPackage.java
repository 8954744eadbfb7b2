/*
 * Decodes a package of named values from a byte stream and serves them to a script engine by
 * member id. loadData fills six typed sections (ints, strings, int arrays, arrays of char strings,
 * images and sound clips), and each section has a parallel list of entry names. call resolves a
 * key given as an index, a Java string or a script string, then returns the value or leaves it in
 * the engine's result slots. The Java getters place one argument in the engine's slots and then
 * invoke call, so they share that engine state with script calls. loadData must run before
 * lookups, and reset later disposes whatever the package still owns.
 */
package dalroria;

import unnamed.ByteStream;
import unnamed.GameSession;
import unnamed.ObjectList;
import unnamed.Resettable;
import unnamed.ScreenBridge;
import unnamed.ScriptObject;
import unnamed.TextBuffer;

public class SCNetPackage extends ScriptObject {

	/**
	 * Values from section tag 0, by entry index; null until such a section is read.
	 */
	private int[] intValues;
	/**
	 * Per string entry: 1 while a real string read from the stream is still owned here, 0 for an
	 * absent entry or one already pushed to the engine.
	 */
	private int[] stringPresent;
	private char[][] stringValues;
	/**
	 * Present flags for arrayValues, with the same 1/0 meaning as stringPresent; the other present
	 * arrays below follow the same rule for their sections.
	 */
	private int[] arrayPresent;
	private SCV8Array[] arrayValues;
	private int[] nestedArrayPresent;
	private SCV8Array[] nestedArrayValues;
	private int[] imagePresent;
	private SCImage[] imageValues;
	private int[] soundClipPresent;
	private SCSoundClip[] soundClipValues;
	// one list of entry names per value type, in the order the values were read
	private ObjectList[] buffers;

	/**
	 * Script-visible member names, spelled as char arrays because methodTable stores names in that
	 * form.
	 */
	private static final char[] getIntName = { 'g', 'e', 't', 'I', 'n', 't' };
	private static final char[] getIntCountName = { 'g', 'e', 't', 'I', 'n', 't', 'C', 'o', 'u', 'n', 't' };
	private static final char[] getStringName = { 'g', 'e', 't', 'S', 't', 'r', 'i', 'n', 'g' };
	private static final char[] getStringCountName = { 'g', 'e', 't', 'S', 't', 'r', 'i', 'n', 'g', 'C', 'o', 'u', 'n', 't' };
	private static final char[] getIntArrayName = { 'g', 'e', 't', 'I', 'n', 't', 'A', 'r', 'r', 'a', 'y' };
	private static final char[] getIntArrayCountName = { 'g', 'e', 't', 'I', 'n', 't', 'A', 'r', 'r', 'a', 'y', 'C', 'o', 'u', 'n',
		't' };
	private static final char[] getStringArrayName = { 'g', 'e', 't', 'S', 't', 'r', 'i', 'n', 'g', 'A', 'r', 'r', 'a', 'y' };
	private static final char[] getStringArrayCountName = { 'g', 'e', 't', 'S', 't', 'r', 'i', 'n', 'g', 'A', 'r', 'r', 'a', 'y', 'C',
		'o', 'u', 'n', 't' };
	private static final char[] getImageName = { 'g', 'e', 't', 'I', 'm', 'a', 'g', 'e' };
	private static final char[] getImageCountName = { 'g', 'e', 't', 'I', 'm', 'a', 'g', 'e', 'C', 'o', 'u', 'n', 't' };
	private static final char[] getSoundClipName = { 'g', 'e', 't', 'S', 'o', 'u', 'n', 'd', 'C', 'l', 'i', 'p' };
	private static final char[] getSoundClipCountName = { 'g', 'e', 't', 'S', 'o', 'u', 'n', 'd', 'C', 'l', 'i', 'p', 'C', 'o', 'u', 'n',
		't' };

	private static final char[] intTypeName = { 'i', 'n', 't' };
	private static final char[] objectTypeName = { 'O', 'b', 'j', 'e', 'c', 't' };
	private static final char[] stringTypeName = { 'S', 't', 'r', 'i', 'n', 'g' };

	/**
	 * Each member id is wrapped in a one-element int array so it can sit in an Object row of
	 * methodTable; the value must match the case number in call.
	 */
	private static int[] getIntCode = { 0 };
	private static int[] getIntCountCode = { 1 };
	private static int[] getStringCode = { 2 };
	private static int[] getStringCountCode = { 3 };
	private static int[] getIntArrayCode = { 4 };
	private static int[] getIntArrayCountCode = { 5 };
	private static int[] getStringArrayCode = { 6 };
	private static int[] getStringArrayCountCode = { 7 };
	private static int[] getImageCode = { 8 };
	private static int[] getImageCountCode = { 9 };
	private static int[] getSoundClipCode = { 10 };
	private static int[] getSoundClipCountCode = { 11 };

	/**
	 * Passed to the ScriptObject constructor as an empty first table, with methodTable as the
	 * second.
	 */
	private static Object[][] emptyMethods = new Object[0][];
	// script-visible members: name, return type name, member id passed to call()
	private static Object[][] methodTable = {
		{ getIntName, intTypeName, getIntCode },
		{ getIntCountName, intTypeName, getIntCountCode },
		{ getStringName, stringTypeName, getStringCode },
		{ getStringCountName, intTypeName, getStringCountCode },
		{ getIntArrayName, objectTypeName, getIntArrayCode },
		{ getIntArrayCountName, intTypeName, getIntArrayCountCode },
		{ getStringArrayName, objectTypeName, getStringArrayCode },
		{ getStringArrayCountName, intTypeName, getStringArrayCountCode },
		{ getImageName, objectTypeName, getImageCode },
		{ getImageCountName, intTypeName, getImageCountCode },
		{ getSoundClipName, objectTypeName, getSoundClipCode },
		{ getSoundClipCountName, intTypeName, getSoundClipCountCode }
	};

	public SCNetPackage() {
		super(emptyMethods, methodTable);
		this.intValues = null;
		this.stringPresent = null;
		this.stringValues = null;
		this.arrayPresent = null;
		this.arrayValues = null;
		this.nestedArrayPresent = null;
		this.nestedArrayValues = null;
		this.imagePresent = null;
		this.imageValues = null;
		this.soundClipPresent = null;
		this.soundClipValues = null;
		// Six name-list slots, one per section tag 0 to 5; they stay null until loadData fills
		// them.
		this.buffers = new ObjectList[6];
	}

	/**
	 * Reads a leading text, a total entry count, then tagged sections until the count is used up;
	 * every value is followed by its name. For example, with count 3, a tag 0 section of size 2
	 * and a tag 1 section of size 1, the loop reads two ints (count 1), then one string (count 0),
	 * and stops.
	 */
	public final void loadData(ByteStream buf) {
		// Fresh name lists are made on every call, even for a null stream, so name lookups after
		// loading from null find nothing.
		for (int i = 0; i < buffers.length; i++)
			buffers[i] = new ObjectList();
		if (buf == null)
			return;
		SCNetPackage pkg = this;
		ByteStream reader = buf;
		// The leading text is read and discarded.
		reader.readText();
		// Total number of entries across all sections; a count of zero or less reads no sections.
		int count = reader.readInt();
		// each section starts with a type tag, followed by its entries and their names
		while (count > 0) {
			switch (reader.readInt()) {
				case 0: {
					int size = reader.readInt();
					pkg.intValues = new int[size];
					for (int i = 0; i < size; i++) {
						pkg.intValues[i] = reader.readInt();
						count--;
						// The name is read right after each value, so name i in buffers[0] pairs
						// with intValues[i].
						pkg.readStringInto(reader, 0);
					}
					break;
				}
				case 1: {
					char[] chars;
					int size2 = reader.readInt();
					pkg.stringValues = new char[size2][];
					pkg.stringPresent = new int[size2];
					for (int i = 0; i < size2; i++) {
						// A length of -1 marks an absent string, which is stored as the shared
						// EMPTY_CHARS with flag 0; a length of 0 yields a new empty array with
						// flag 1.
						int length = reader.readInt();
						chars = GameSession.EMPTY_CHARS;
						if (length != -1) {
							chars = new char[length];
							for (int i1 = 0; i1 < length; i1++)
								chars[i1] = (char) reader.readShort();
							pkg.stringPresent[i] = 1;
						} else
							pkg.stringPresent[i] = 0;
						pkg.stringValues[i] = chars;
						count--;
						pkg.readStringInto(reader, 1);
					}
					break;
				}
				case 2: {
					int size3 = reader.readInt();
					pkg.arrayValues = new SCV8Array[size3];
					pkg.arrayPresent = new int[size3];
					for (int i = 0; i < size3; i++) {
						int length1 = reader.readInt();
						if (length1 != -1) {
							SCV8Array arr = new SCV8Array();
							arr.setEngine(pkg.getEngine());
							// Mode 1 is used before addInt fills the array with ints.
							arr.create(1);
							for (int i1 = 0; i1 < length1; i1++)
								arr.addInt(reader.readInt());
							pkg.arrayValues[i] = arr;
							pkg.arrayPresent[i] = 1;
						} else {
							pkg.arrayValues[i] = null;
							pkg.arrayPresent[i] = 0;
						}
						count--;
						pkg.readStringInto(reader, 2);
					}
					break;
				}
				case 3: {
					int size4 = reader.readInt();
					pkg.nestedArrayValues = new SCV8Array[size4];
					pkg.nestedArrayPresent = new int[size4];
					for (int i = 0; i < size4; i++) {
						int length2 = reader.readInt();
						if (length2 != -1) {
							SCV8Array arr = new SCV8Array();
							arr.setEngine(pkg.getEngine());
							// Mode 3 is used before the elements are added as char strings with
							// addChars.
							arr.create(3);
							for (int i1 = 0; i1 < length2; i1++) {
								// Inner strings have no -1 absent marker; each length is used
								// directly as the array size.
								int innerLen = reader.readInt();
								char[] inner = new char[innerLen];
								for (int i2 = 0; i2 < innerLen; i2++)
									inner[i2] = (char) reader.readShort();
								arr.addChars(inner);
								ScreenBridge.disposeIfNeeded(inner);
							}
							pkg.nestedArrayValues[i] = arr;
							pkg.nestedArrayPresent[i] = 1;
						} else {
							pkg.nestedArrayValues[i] = null;
							pkg.nestedArrayPresent[i] = 0;
						}
						count--;
						pkg.readStringInto(reader, 3);
					}
					break;
				}
				case 4: {
					int size5 = reader.readInt();
					pkg.imageValues = new SCImage[size5];
					pkg.imagePresent = new int[size5];
					for (int i = 0; i < size5; i++) {
						int length3 = reader.readInt();
						if (length3 != -1) {
							// The payload is sized from the stream length, filled by
							// readIntoRange, and then handed to initialize with a null first
							// argument.
							byte[] payload = new byte[length3];
							reader.readIntoRange(payload, 0, length3);
							pkg.imageValues[i] = new SCImage();
							pkg.imageValues[i].setEngine(pkg.getEngine());
							pkg.imageValues[i].initialize(null, payload);
							pkg.imagePresent[i] = 1;
							ScreenBridge.disposeIfNeeded(payload);
						} else {
							pkg.imageValues[i] = null;
							pkg.imagePresent[i] = 0;
						}
						count--;
						pkg.readStringInto(reader, 4);
					}
					break;
				}
				case 5: {
					int size6 = reader.readInt();
					pkg.soundClipValues = new SCSoundClip[size6];
					pkg.soundClipPresent = new int[size6];
					for (int i = 0; i < size6; i++) {
						int length4 = reader.readInt();
						if (length4 != -1) {
							// Same layout as images: a byte payload of the given length, loaded
							// into a new SCSoundClip.
							byte[] payload = new byte[length4];
							reader.readIntoRange(payload, 0, length4);
							pkg.soundClipValues[i] = new SCSoundClip();
							pkg.soundClipValues[i].setEngine(pkg.getEngine());
							pkg.soundClipValues[i].load(null, payload);
							pkg.soundClipPresent[i] = 1;
							ScreenBridge.disposeIfNeeded(payload);
						} else {
							pkg.soundClipValues[i] = null;
							pkg.soundClipPresent[i] = 0;
						}
						count--;
						pkg.readStringInto(reader, 5);
					}
					break;
				}
			}
		}
	}

	/**
	 * Appends one entry name to the list for the given section; a length of 0 or less adds a null,
	 * which indexOfChars skips, so an unnamed entry can be reached only by index.
	 */
	private void readStringInto(ByteStream reader, int index) {
		int length = reader.readInt();
		if (length > 0) {
			char[] value = new char[length];
			for (int i = 0; i < length; i++)
				value[i] = (char) reader.readShort();
			buffers[index].add(value);
		} else
			buffers[index].add(null);
	}

	/**
	 * Linear search for the first non-null name equal to chars, counting a compareRanges result of
	 * 0 as a match. For example, with names ["hp", null, "mp"], searching for "mp" returns 2, and
	 * a name that is not in the list returns -1.
	 */
	private int indexOfChars(int bufferIndex, char[] chars) {
		for (int i = 0; i < buffers[bufferIndex].size; i++) {
			char[] candidate = (char[]) buffers[bufferIndex].get(i);
			if (candidate != null && TextBuffer.compareRanges(chars, chars.length, candidate, candidate.length, 0) == 0)
				return i;
		}
		return -1;
	}

	/**
	 * Each getter clears engine state, fills exactly one argument slot and calls the matching
	 * member, because call picks its key source by checking the int count, then the string count,
	 * then the object slot.
	 */
	public final int getIntByKey(int key) {
		getEngine().resetState();
		getEngine().engine.intArgCount = 1;
		getEngine().engine.ints[0] = key;
		return call(0, (Object) null);
	}

	public final int getIntByName(String name) {
		getEngine().resetState();
		getEngine().engine.stringArgCount = 1;
		getEngine().engine.strings[0] = name.toCharArray();
		return call(0, (Object) null);
	}

	public final int getIntByString(SCV8String value) {
		getEngine().resetState();
		getEngine().engine.objectArgCount = 1;
		getEngine().engine.objects[0] = value;
		return call(0, (Object) null);
	}

	public final int getIntCount() {
		getEngine().resetState();
		return call(1, (Object) null);
	}

	public final String getStringByKey(int key) {
		getEngine().resetState();
		getEngine().engine.intArgCount = 1;
		getEngine().engine.ints[0] = key;
		call(2, (Object) null);
		// The result is copied into a new String, so the stored chars are not exposed.
		return new String(getEngine().engine.stringResult);
	}

	public final String getStringByName(String name) {
		getEngine().resetState();
		getEngine().engine.stringArgCount = 1;
		getEngine().engine.strings[0] = name.toCharArray();
		call(2, (Object) null);
		return new String(getEngine().engine.stringResult);
	}

	public final String getStringByString(SCV8String value) {
		getEngine().resetState();
		getEngine().engine.objectArgCount = 1;
		getEngine().engine.objects[0] = value;
		call(2, (Object) null);
		return new String(getEngine().engine.stringResult);
	}

	public final int getStringCount() {
		getEngine().resetState();
		return call(3, (Object) null);
	}

	public final SCV8Array getArray(int key) {
		getEngine().resetState();
		getEngine().engine.intArgCount = 1;
		getEngine().engine.ints[0] = key;
		call(4, (Object) null);
		// call leaves the array in objectResult; it is null when the key does not resolve.
		return (SCV8Array) getEngine().engine.objectResult;
	}

	public final SCV8Array getArrayByName(String name) {
		getEngine().resetState();
		getEngine().engine.stringArgCount = 1;
		getEngine().engine.strings[0] = name.toCharArray();
		call(4, (Object) null);
		return (SCV8Array) getEngine().engine.objectResult;
	}

	public final int getArrayCount() {
		getEngine().resetState();
		return call(5, (Object) null);
	}

	public final SCV8Array getNestedArray(int key) {
		getEngine().resetState();
		getEngine().engine.intArgCount = 1;
		getEngine().engine.ints[0] = key;
		call(6, (Object) null);
		return (SCV8Array) getEngine().engine.objectResult;
	}

	public final SCV8Array getNestedArrayByName(String name) {
		getEngine().resetState();
		getEngine().engine.stringArgCount = 1;
		getEngine().engine.strings[0] = name.toCharArray();
		call(6, (Object) null);
		return (SCV8Array) getEngine().engine.objectResult;
	}

	public final int getNestedArrayCount() {
		getEngine().resetState();
		return call(7, (Object) null);
	}

	public final SCImage getImage(int key) {
		getEngine().resetState();
		getEngine().engine.intArgCount = 1;
		getEngine().engine.ints[0] = key;
		call(8, (Object) null);
		return (SCImage) getEngine().engine.objectResult;
	}

	/**
	 * Unlike getStringByKey, this returns the stored char array itself through stringResult, not a
	 * copy.
	 */
	public final char[] getStringChars(int key) {
		getEngine().resetState();
		getEngine().engine.intArgCount = 1;
		getEngine().engine.ints[0] = key;
		call(2, (Object) null);
		return getEngine().engine.stringResult;
	}

	// dispatches a member id from methodTable; the key is taken from the engine's argument slots
	public final int call(int memberId, Object closure) {
		SCNetPackage pkg;
		// The counting members (odd ids) return their count directly; the value members leave
		// their result in the engine and return a fixed marker.
		switch (memberId) {
			case 0: {
				int val = 0;
				pkg = this;
				// The int slot takes precedence, then the string slot, and otherwise the object
				// slot is read as a script string.
				if (getEngine().engine.intArgCount == 1) {
					int key = pkg.getEngine().engine.ints[0];
					// A key that is out of range or not found gives 0, which cannot be told apart
					// from a stored 0.
					if (pkg.intValues != null && key >= 0 && key < pkg.intValues.length)
						val = pkg.intValues[key];
				} else if (pkg.getEngine().engine.stringArgCount == 1) {
					int keyIndex = pkg.indexOfChars(0, pkg.getEngine().engine.strings[0]);
					if (keyIndex >= 0 && keyIndex < pkg.intValues.length)
						val = pkg.intValues[keyIndex];
				} else {
					int keyIndex2 = -1;
					// A null script string leaves the key at -1, so the result is 0.
					SCV8String str = (SCV8String) pkg.getEngine().engine.objects[0];
					if (str != null) {
						char[] chars = str.toChars();
						keyIndex2 = pkg.indexOfChars(0, chars);
						// The temporary chars from toChars are passed to disposeIfNeeded once the
						// search is done.
						ScreenBridge.disposeIfNeeded(chars);
					}
					if (keyIndex2 >= 0 && keyIndex2 < pkg.intValues.length)
						val = pkg.intValues[keyIndex2];
				}
				return val;
			}
			case 1: {
				SCNetPackage pkg2 = this;
				if (pkg2.intValues != null)
					return pkg2.intValues.length;
				return 0;
			}
			case 2: {
				int keyIndex3 = -1;
				pkg = this;
				if (getEngine().engine.intArgCount == 1) {
					keyIndex3 = pkg.getEngine().engine.ints[0];
				} else if (pkg.getEngine().engine.stringArgCount == 1) {
					// String names live in buffers[1], matching section tag 1.
					keyIndex3 = pkg.indexOfChars(1, pkg.getEngine().engine.strings[0]);
				} else {
					SCV8String str2 = (SCV8String) pkg.getEngine().engine.objects[0];
					if (str2 != null) {
						char[] chars2 = str2.toChars();
						keyIndex3 = pkg.indexOfChars(1, chars2);
						ScreenBridge.disposeIfNeeded(chars2);
					}
				}
				if (pkg.stringValues != null && keyIndex3 >= 0 && keyIndex3 < pkg.stringValues.length) {
					pkg.getEngine().engine.stringResult = pkg.stringValues[keyIndex3];
					// The first retrieval of an owned entry pushes it to the engine and clears its
					// flag, so each entry is pushed at most once, and reset later leaves it alone.
					if (pkg.stringPresent[keyIndex3] == 1) {
						pkg.stringPresent[keyIndex3] = 0;
						pkg.getEngine().pushObject(pkg.getEngine().engine.stringResult);
					}
				} else
					pkg.getEngine().engine.stringResult = GameSession.EMPTY_CHARS;
				// The int return is always Integer.MIN_VALUE here; the real result is in
				// stringResult.
				return Integer.MIN_VALUE;
			}
			case 3: {
				SCNetPackage pkg3 = this;
				if (pkg3.stringValues != null)
					return pkg3.stringValues.length;
				// With no strings loaded this returns -1, whereas the other count members return
				// 0.
				return -1;
			}
			case 4: {
				// The key defaults to 0, so when no argument slot is set, entry 0 is returned.
				int keyIndex4 = 0;
				pkg = this;
				if (getEngine().engine.intArgCount == 1) {
					keyIndex4 = pkg.getEngine().engine.ints[0];
				} else if (pkg.getEngine().engine.stringArgCount == 1) {
					// Int array names live in buffers[2], matching section tag 2.
					keyIndex4 = pkg.indexOfChars(2, pkg.getEngine().engine.strings[0]);
				} else if (pkg.getEngine().engine.objectArgCount == 1) {
					char[] chars3 = ((SCV8String) pkg.getEngine().engine.objects[0]).toChars();
					keyIndex4 = pkg.indexOfChars(2, chars3);
					ScreenBridge.disposeIfNeeded(chars3);
				}
				if (pkg.arrayValues != null && keyIndex4 >= 0 && keyIndex4 < pkg.arrayValues.length) {
					pkg.getEngine().engine.objectResult = pkg.arrayValues[keyIndex4];
					if (pkg.arrayPresent[keyIndex4] == 1) {
						pkg.arrayPresent[keyIndex4] = 0;
						pkg.getEngine().pushObject(pkg.getEngine().engine.objectResult);
					}
				} else
					pkg.getEngine().engine.objectResult = null;
				// Object-valued members return Integer.MIN_VALUE + 1 and leave the value in
				// objectResult.
				return -2147483647;
			}
			case 5: {
				SCNetPackage pkg9 = this;
				if (pkg9.arrayValues != null)
					return pkg9.arrayValues.length;
				return 0;
			}
			// Serves the tag 3 section, the arrays of char strings, with names in buffers[3];
			// push-once handling is as in case 4.
			case 6: {
				int keyIndex5 = 0;
				pkg = this;
				if (getEngine().engine.intArgCount == 1) {
					keyIndex5 = pkg.getEngine().engine.ints[0];
				} else if (pkg.getEngine().engine.stringArgCount == 1) {
					keyIndex5 = pkg.indexOfChars(3, pkg.getEngine().engine.strings[0]);
				} else if (pkg.getEngine().engine.objectArgCount == 1) {
					char[] chars4 = ((SCV8String) pkg.getEngine().engine.objects[0]).toChars();
					keyIndex5 = pkg.indexOfChars(3, chars4);
					ScreenBridge.disposeIfNeeded(chars4);
				}
				if (pkg.nestedArrayValues != null && keyIndex5 >= 0 && keyIndex5 < pkg.nestedArrayValues.length) {
					pkg.getEngine().engine.objectResult = pkg.nestedArrayValues[keyIndex5];
					if (pkg.nestedArrayPresent[keyIndex5] == 1) {
						pkg.nestedArrayPresent[keyIndex5] = 0;
						pkg.getEngine().pushObject(pkg.getEngine().engine.objectResult);
					}
				} else
					pkg.getEngine().engine.objectResult = null;
				return -2147483647;
			}
			case 7: {
				SCNetPackage pkg10 = this;
				if (pkg10.nestedArrayValues != null)
					return pkg10.nestedArrayValues.length;
				return 0;
			}
			// Serves images from tag 4, with names in buffers[4].
			case 8: {
				int keyIndex6 = 0;
				pkg = this;
				if (getEngine().engine.intArgCount == 1) {
					keyIndex6 = pkg.getEngine().engine.ints[0];
				} else if (pkg.getEngine().engine.stringArgCount == 1) {
					keyIndex6 = pkg.indexOfChars(4, pkg.getEngine().engine.strings[0]);
				} else if (pkg.getEngine().engine.objectArgCount == 1) {
					char[] chars5 = ((SCV8String) pkg.getEngine().engine.objects[0]).toChars();
					keyIndex6 = pkg.indexOfChars(4, chars5);
					ScreenBridge.disposeIfNeeded(chars5);
				}
				if (pkg.imageValues != null && keyIndex6 >= 0 && keyIndex6 < pkg.imageValues.length) {
					pkg.getEngine().engine.objectResult = pkg.imageValues[keyIndex6];
					if (pkg.imagePresent[keyIndex6] == 1) {
						pkg.imagePresent[keyIndex6] = 0;
						pkg.getEngine().pushObject(pkg.getEngine().engine.objectResult);
					}
				} else
					pkg.getEngine().engine.objectResult = null;
				return -2147483647;
			}
			case 9: {
				SCNetPackage pkg11 = this;
				if (pkg11.imageValues != null)
					return pkg11.imageValues.length;
				return 0;
			}
			// Serves sound clips from tag 5, with names in buffers[5].
			case 10: {
				int keyIndex7 = 0;
				pkg = this;
				if (getEngine().engine.intArgCount == 1) {
					keyIndex7 = pkg.getEngine().engine.ints[0];
				} else if (pkg.getEngine().engine.stringArgCount == 1) {
					keyIndex7 = pkg.indexOfChars(5, pkg.getEngine().engine.strings[0]);
				} else if (pkg.getEngine().engine.objectArgCount == 1) {
					char[] chars6 = ((SCV8String) pkg.getEngine().engine.objects[0]).toChars();
					keyIndex7 = pkg.indexOfChars(5, chars6);
					ScreenBridge.disposeIfNeeded(chars6);
				}
				if (pkg.soundClipValues != null && keyIndex7 >= 0 && keyIndex7 < pkg.soundClipValues.length) {
					pkg.getEngine().engine.objectResult = pkg.soundClipValues[keyIndex7];
					if (pkg.soundClipPresent[keyIndex7] == 1) {
						pkg.soundClipPresent[keyIndex7] = 0;
						pkg.getEngine().pushObject(pkg.getEngine().engine.objectResult);
					}
				} else
					pkg.getEngine().engine.objectResult = null;
				return -2147483647;
			}
			case 11: {
				SCNetPackage pkg12 = this;
				if (pkg12.soundClipValues != null)
					return pkg12.soundClipValues.length;
				return 0;
			}
			// An unknown member id returns 0 and leaves the result slots untouched.
			default:
				return 0;
		}
	}

	/**
	 * A state of 0 means there is nothing to release, and setting it to 0 first makes a repeated
	 * call return at once.
	 */
	public final void reset() {
		if (((Resettable) this).state == 0)
			return;
		((Resettable) this).state = 0;
		// release runs before any local data is disposed.
		release();
		if (buffers != null) {
			for (int bi = 0; bi < buffers.length; bi++) {
				if (buffers[bi] != null) {
					// Each name is popped and disposed until the list is empty, then the list
					// itself is disposed.
					while (buffers[bi].size > 0) {
						char[] buf = (char[]) buffers[bi].pop();
						if (buf != null) {
							ScreenBridge.disposeIfNeeded(buf);
						}
					}
				}
				ScreenBridge.disposeIfNeeded(buffers[bi]);
				buffers[bi] = null;
			}
			ScreenBridge.disposeIfNeeded(buffers);
			buffers = null;
		}
		if (stringPresent != null) {
			for (int i = 0; i < stringPresent.length; i++) {
				// Only entries with flag 1 are disposed: flag 0 marks either the shared
				// EMPTY_CHARS or an entry already pushed to the engine.
				if (stringPresent[i] == 1) {
					ScreenBridge.disposeIfNeeded(stringValues[i]);
					stringValues[i] = null;
				}
			}
		}
		ScreenBridge.disposeIfNeeded(stringValues);
		stringValues = null;
		// Ints own no objects, so the array is disposed as a whole without checking flags.
		ScreenBridge.disposeIfNeeded(intValues);
		intValues = null;
		if (arrayPresent != null) {
			for (int i = 0; i < arrayPresent.length; i++) {
				if (arrayPresent[i] == 1) {
					// The same ownership rule applies to every object section: only unpushed
					// entries with flag 1 are disposed, and the holding array is then disposed and
					// set to null.
					ScreenBridge.disposeIfNeeded(arrayValues[i]);
					arrayValues[i] = null;
				}
			}
		}
		ScreenBridge.disposeIfNeeded(arrayValues);
		arrayValues = null;
		if (nestedArrayPresent != null) {
			for (int i = 0; i < nestedArrayPresent.length; i++) {
				if (nestedArrayPresent[i] == 1) {
					ScreenBridge.disposeIfNeeded(nestedArrayValues[i]);
					nestedArrayValues[i] = null;
				}
			}
		}
		ScreenBridge.disposeIfNeeded(nestedArrayValues);
		nestedArrayValues = null;
		if (imagePresent != null) {
			for (int i = 0; i < imagePresent.length; i++) {
				if (imagePresent[i] == 1) {
					ScreenBridge.disposeIfNeeded(imageValues[i]);
					imageValues[i] = null;
				}
			}
		}
		ScreenBridge.disposeIfNeeded(imageValues);
		imageValues = null;
		if (soundClipPresent != null) {
			for (int i = 0; i < soundClipPresent.length; i++) {
				if (soundClipPresent[i] == 1) {
					ScreenBridge.disposeIfNeeded(soundClipValues[i]);
					soundClipValues[i] = null;
				}
			}
		}
		ScreenBridge.disposeIfNeeded(soundClipValues);
		soundClipValues = null;
	}
}
