/*
 * Static helpers for text, numbers, colors and drawing. They measure glyph widths with the font
 * tables in UiResources, parse and print hex and decimal, decode character references and percent
 * escapes, URL-encode text, build color gradients, and draw outlined text and triangles. Many of
 * them release temporary buffers through ScreenBridge.disposeIfNeeded once the result is built.
 * unescape relies on parseHexSuffix and getTextLength, urlEncode on toHex, and interpolate on
 * colorDelta and resolveStops.
 */
package unnamed;

public final class TextUtil extends Resettable {
   public static int measure(int font, char[] chars, int offset, int count) {
      return measureWithLimit(font, chars, offset, count, -1);
   }

   // With a limit, returns (width << 16 | consumed chars); without one, the plain width.
   public static int measureWithLimit(int font, char[] chars, int offset, int count, int maxWidth) {
      // A char below 128 takes its width from glyphMaps[font], except CR and LF, which add 0;
      // every char from 128 up shares glyphWidths[font]. With a limit, an LF or an exact fit ends
      // the run including that char, and an overshoot ends it just before the char. With widths of
      // 5 and maxWidth 12, the third char reaches 15, so the result is 10 << 16 | 2. Without a
      // limit, LF does not stop the run. A limit below -1 fails the loop test at once and returns
      // -1.
      int width = 0;
      int pos = offset;
      int steps = 0;
      if (count == 0) {
         return 0;
      } else if (maxWidth == 0) {
         return 0;
      } else {
         boolean newline = false;

         while(width < maxWidth || maxWidth == -1) {
            int charWidth;
            if (chars[pos] >= 128) {
               charWidth = UiResources.glyphWidths[font];
            } else if (chars[pos] == '\n') {
               newline = true;
               charWidth = 0;
            } else if (chars[pos] == '\r') {
               charWidth = 0;
            } else {
               charWidth = GameCanvas2.instance.config.glyphMaps[font][chars[pos]];
            }

            width += charWidth;
            if (maxWidth > -1) {
               if (width == maxWidth || newline) {
                  return width << 16 | pos + 1 - offset;
               }

               if (width > maxWidth) {
                  return width - charWidth << 16 | pos - offset;
               }
            }

            ++pos;
            if (pos == offset + count) {
               return maxWidth > -1 ? width << 16 | pos - offset : width;
            }
         }

         return -1;
      }
   }

   /**
    * Parses the whole text with ScreenBridge.parseIntChars and disposes the temporary char array;
    * unescape also uses it for decimal references.
    */
   public static int getTextLength(TextBuffer text) {
      char[] chars = text.toCharArray();
      int value = ScreenBridge.parseIntChars(chars);
      ScreenBridge.disposeIfNeeded(chars);
      return value;
   }

   public static int parseHex(TextBuffer text) {
      // Walks back from the last char, shifting each digit 4 bits more than the digit after it, so
      // "1f" gives 15 + (1 << 4) = 31. A char outside 0-9 and a-f returns -1, and an empty text
      // gives 0.
      int remaining = text.length;
      text.toLowerCase();
      int value = 0;

      for(int shift = 0; remaining > 0; shift += 4) {
         --remaining;
         char digit = text.charAt(remaining);
         if (digit >= 'a' && digit <= 'f') {
            value += (digit - 97 + 10 << shift);
         } else {
            if (digit < '0' || digit > '9') {
               return -1;
            }

            value += (digit - 48 << shift);
         }
      }

      return value;
   }

   public static TextBuffer createFromId(int id) {
      char[] chars;
      // Returns null when ScreenBridge returns no chars for the id.
      return (chars = ScreenBridge.readChars(id)) != null ? new TextBuffer(chars) : null;
   }

   public static int max(int first, int second) {
      return first > second ? first : second;
   }

   public static int min(int first, int second) {
      return first < second ? first : second;
   }

   public static TextBuffer intToString(int value) {
      char[] chars = new char[20];
      int length = ScreenBridge.intToChars(value, chars);
      TextBuffer text;
      text = TextBuffer.wrap(chars, 0, length);
      ScreenBridge.disposeIfNeeded(chars);
      return text;
   }

   public static int isAlphabetic(TextBuffer text) {
      for(int i = 0; i < text.length; ++i) {
         char ch;
         // Only ASCII A-Z and a-z pass, and an empty text gives 1.
         if (((ch = text.charAt(i)) > 'Z' || ch < 'A') && (ch > 'z' || ch < 'a')) {
            return 0;
         }
      }

      return 1;
   }

   public static TextBuffer toHex(int value, int digits) {
      TextBuffer result = new TextBuffer((char[])null);
      // Reads the eight nibbles from shift 28 down to shift 0.
      int shift = 32;
      // With digits <= 0, leading zero nibbles are dropped, so 0 prints as an empty text. With
      // digits > 0, all eight nibbles are written and then only the last digits chars are kept.
      int skipLeading = 0;
      if (digits <= 0) {
         skipLeading = 1;
      }

      while(shift > 0) {
         shift -= 4;
         int nibble;
         if ((nibble = value >> shift & 15) == 0 && skipLeading == 1) {
            nibble = 0;
         } else {
            skipLeading = 0;
            if (nibble < 10) {
               result.appendChar((char)(nibble + 48));
            } else {
               // 70 - (15 - nibble) maps 10..15 to 'A'..'F'; a nibble of 10 gives 65.
               result.appendChar((char)(70 - (15 - nibble)));
            }
         }
      }

      if (digits > 0) {
         // Keeps the low-order chars: toHex(-61, 2) writes "FFFFFFC3" and keeps "C3", which lets
         // urlEncode print sign-extended bytes.
         result.assign(result.substring(result.length - digits));
      }

      return result;
   }

   public static int abs(int value) {
      // Integer.MIN_VALUE has no positive counterpart and comes back unchanged.
      return value < 0 ? -value : value;
   }

   /**
    * Stops are (color, length) pairs. Each segment moves linearly from its color toward the next
    * stop's color over length entries, and a negative length is replaced by the result of
    * resolveStops. For {0x000000, 4, 0x0000FF, 4} and count 8, deltaBlue is 255, so entries 0 to 4
    * are 0, 63, 127, 191 and 255. An odd-length stops array or a negative count returns null.
    */
   public static int[] interpolate(int[] stops, int count) {
      if (stops.length % 2 != 0) {
         return null;
      } else if (count < 0) {
         return null;
      } else {
         int[] out = new int[count];
         int segmentStart = 0;
         int stopIndex = 0;
         int segmentLength = 0;
         int deltaBlue = 0;
         int deltaRed = 0;
         int deltaGreen = 0;
         int color = stops[0];
         int nextColor = -1;
         if (2 < stops.length) {
            int[] delta = colorDelta(color, nextColor = stops[2]);
            deltaRed = delta[0];
            deltaGreen = delta[1];
            int blue = delta[2];
            ScreenBridge.disposeIfNeeded(delta);
            deltaBlue = blue;
         }

         if ((segmentLength = stops[1]) < 0) {
            segmentLength = resolveStops(stops, 2, count);
         }

         int i;
         for(i = 0; i < count; ++i) {
            if (nextColor != -1) {
               out[i] = (color + (deltaRed * (i - segmentStart) / segmentLength << 16) + (deltaGreen * (i - segmentStart) / segmentLength << 8) + deltaBlue * (i - segmentStart) / segmentLength);
            }

            // The segment changes only after entry i is written, so a boundary entry holds the
            // full color of the next stop.
            if (i - segmentStart >= segmentLength) {
               segmentStart = i;
               stopIndex += 2;
               if (stopIndex >= stops.length) {
                  return out;
               }

               if ((segmentLength = stops[stopIndex + 1]) < 0) {
                  segmentLength = resolveStops(stops, 2, count);
               }

               color = stops[stopIndex];
               if (stopIndex + 2 < stops.length) {
                  int[] delta = colorDelta(color, nextColor = stops[stopIndex + 2]);
                  deltaRed = delta[0];
                  deltaGreen = delta[1];
                  int blue = delta[2];
                  ScreenBridge.disposeIfNeeded(delta);
                  deltaBlue = blue;
               } else {
                  nextColor = -1;
               }
            }
         }

         return out;
      }
   }

   /**
    * Signed per-channel differences of two 0xRRGGBB colors, in red, green, blue order;
    * colorDelta(0, c) gives c's own channels.
    */
   private static int[] colorDelta(int from, int to) {
      return new int[]{(to >> 16 & 255) - (from >> 16 & 255), (to >> 8 & 255) - (from >> 8 & 255), (to & 255) - (from & 255)};
   }

   /**
    * Starts from base's channels and adds delta / steps * step to each, dividing before
    * multiplying. From 0x000000 to 0x0000FF with steps 4 and step 2, blue is 255 / 4 * 2 = 126,
    * giving 0x00007E. A steps value of 0 throws ArithmeticException.
    */
   public static int blendColor(int base, int target, int steps, int step) {
      int[] delta = colorDelta(base, target);
      int[] sums = colorDelta(0, base);

      for(int i = 0; i < sums.length; ++i) {
         sums[i] += delta[i] / steps * step;
      }

      int red = sums[0];
      int green = sums[1];
      int blue = sums[2];
      int color = red << 16 | green << 8 | blue;
      ScreenBridge.disposeIfNeeded(delta);
      ScreenBridge.disposeIfNeeded(sums);
      return color;
   }

   /**
    * Subtracts every fixed length from total and skips -1 entries, so {c0, -1, c1, 10} with total
    * 30 gives 20. At the first -2, it returns the running total divided by one less than the
    * number of pairs.
    */
   private static int resolveStops(int[] stops, int start, int total) {
      int i;
      if (stops.length % 2 != 0) {
         return -1;
      } else {
         for(i = 1; i < stops.length; i += 2) {
            if (stops[i] != -1) {
               if (stops[i] == -2) {
                  total /= stops.length / 2 - 1;
                  return total;
               }

               total -= stops[i];
            }
         }

         return total;
      }
   }

   /**
    * Gives the same result as parseHex, walking the index forward and shifting by i * 4.
    */
   private static int parseHexSuffix(TextBuffer text) {
      int length = text.length;
      text.toLowerCase();
      int value = 0;

      for(int i = 0; i < length; ++i) {
         char digit = text.charAt(length - i - 1);
         if (digit >= 'a' && digit <= 'f') {
            value += (digit - 97 + 10 << (i << 2));
         } else {
            if (digit < '0' || digit > '9') {
               return -1;
            }

            value += (digit - 48 << (i << 2));
         }
      }

      return value;
   }

   // Decodes &#...; character references and %XX escapes (UTF-8 sequences included)
   public static TextBuffer unescape(TextBuffer source) {
      // An empty source skips the loop. Otherwise, because length never changes, the loop ends
      // only at the break, once no '&' or '%' remains after pos.
      source = source.copy();
      int length = source.length;
      byte[] utfBytes = new byte[3];
      TextBuffer result = new TextBuffer((char[])null);
      int byteIndex = 0;
      TextBuffer entity = new TextBuffer((char[])null);
      int pos = 0;
      char[] entityPrefix = new char[]{'&', '#'};
      boolean twoByteSequence = false;

      char current;
      while(length > 0) {
         int start;
         if ((start = source.indexOfChar('&', pos)) != -1) {
            int percent;
            if ((percent = source.indexOfChar('%', pos)) != -1) {
               start = min(start, percent);
            }
         } else {
            start = source.indexOfChar('%', pos);
         }

         if (start == -1) {
            TextBuffer tail = source.substringRange(pos, source.length);
            result.append(tail);
            ScreenBridge.disposeIfNeeded(tail);
            break;
         }

         TextBuffer chunk = source.substringRange(pos, start);
         result.append(chunk);
         ScreenBridge.disposeIfNeeded(chunk);
         if ((current = source.charAt(start)) == '&') {
            // Needs at least one char after "&#". A failed parse or a missing ';' copies "&#" (and
            // the x) as literal text and resumes right after them.
            if (source.length > start + 2 && source.charAt(start + 1) == '#') {
               int hexFlag = 0;
               if (source.charAt(start + 2) == 'x') {
                  hexFlag = 1;
               }

               int semicolon;
               if ((semicolon = source.indexOfChar(';', start)) != -1) {
                  entity.assign(source.substringRange(start + 1 + hexFlag + 1, semicolon));
                  int code;
                  if (hexFlag == 1) {
                     code = parseHexSuffix(entity);
                  } else {
                     code = getTextLength(entity);
                  }

                  if (code != -1) {
                     result.appendChar((char)code);
                     pos = semicolon + 1;
                     continue;
                  }
               }

               result.appendChars(entityPrefix);
               if (hexFlag == 1) {
                  result.appendChar('x');
               }

               pos = start + 2 + hexFlag;
               continue;
            }

            result.appendChar(current);
            pos = start + 1;
         } else {
            int digitEnd = ++start;

            for(; digitEnd < source.length && ((current = source.charAt(digitEnd)) >= 'a' && current <= 'z' || current >= 'A' && current <= 'Z' || current >= '0' && current <= '9'); ++digitEnd) {
               ;
            }

            // At most two chars form one byte, so "%41BC" decodes 0x41 and leaves "BC" as literal
            // text.
            if (digitEnd - start > 2) {
               digitEnd = start + 2;
            }

            if (digitEnd > start) {
               TextBuffer digits;
               int code = parseHexSuffix(digits = source.substringRange(start, digitEnd));
               ScreenBridge.disposeIfNeeded(digits);
               utfBytes[byteIndex] = (byte)code;
               // A lead byte of the form 110xxxxx starts a two-byte sequence, and any other
               // non-ASCII byte is collected toward three bytes. "%C3%A9" gives (3 << 6) | 41 =
               // 233, and "%E2%82%AC" gives (2 << 12) | (2 << 6) | 44 = 8364.
               if (byteIndex == 0 && (utfBytes[byteIndex] >> 6 & 1) == 1 && (utfBytes[byteIndex] >> 5 & 1) == 0) {
                  twoByteSequence = true;
               }

               if ((utfBytes[byteIndex] & 255) < 128) {
                  result.appendChar((char)utfBytes[byteIndex]);
                  // Setting -1 lets the increment below bring byteIndex back to 0 after an ASCII
                  // byte.
                  byteIndex = -1;
               }

               ++byteIndex;
               if (!twoByteSequence && byteIndex == 3) {
                  byteIndex = 0;
                  result.appendChar((char)((utfBytes[0] & 15) << 12 | (utfBytes[1] & 63) << 6 | utfBytes[2] & 63));
               } else if (twoByteSequence && byteIndex == 2) {
                  byteIndex = 0;
                  twoByteSequence = false;
                  result.appendChar((char)((utfBytes[0] & 31) << 6 | utfBytes[1] & 63));
               }

               pos = digitEnd;
            } else {
               // A '%' with no letter or digit after it stays literal.
               result.appendChar('%');
               ++pos;
            }
         }
      }

      ScreenBridge.disposeIfNeeded(entityPrefix);
      ScreenBridge.disposeIfNeeded(utfBytes);
      ScreenBridge.disposeIfNeeded(source);
      ScreenBridge.disposeIfNeeded(entity);
      return result;
   }

   /**
    * Spaces become '+', and ASCII letters, digits and . _ - * are kept as they are. Any other char
    * is written as UTF-8 bytes in %XX form, so 'é' (233), being below 2048, becomes 0xC3 0xA9 and
    * is written "%C3%A9". A null source returns null.
    */
   public static TextBuffer urlEncode(TextBuffer source) {
      if (source == null) {
         return null;
      } else {
         TextBuffer encoded = new TextBuffer((char[])null);
         TextBuffer text;
         int length = (text = source).length;

         for(int i = 0; i < length; ++i) {
            char ch;
            if ((ch = text.charAt(i)) == ' ') {
               encoded.appendChar('+');
            } else if ((ch < 'a' || ch > 'z') && (ch < 'A' || ch > 'Z') && (ch < '0' || ch > '9') && ch != '.' && ch != '_' && ch != '-' && ch != '*') {
               TextBuffer charText = TextBuffer.ofChar(ch);
               byte[] buffer = new byte[charText.length << 2];
               int byteCount = 0;

               int j;
               int code;
               for(j = 0; j < charText.length; ++j) {
                  if ((code = charText.charAt(j)) < 128) {
                     buffer[byteCount++] = (byte)code;
                  } else if (code < 2048) {
                     buffer[byteCount++] = (byte)(code >> 6 & 31 | 192);
                     buffer[byteCount++] = (byte)(code & 63 | 128);
                  } else if (code < 65536) {
                     buffer[byteCount++] = (byte)(code >> 12 & 15 | 224);
                     buffer[byteCount++] = (byte)(code >> 6 & 63 | 128);
                     buffer[byteCount++] = (byte)(code & 63 | 128);
                  } else if (code < 2097152) {
                     buffer[byteCount++] = (byte)(code >> 18 & 7 | 248);
                     buffer[byteCount++] = (byte)(code >> 12 & 63 | 128);
                     buffer[byteCount++] = (byte)(code >> 6 & 63 | 128);
                     buffer[byteCount++] = (byte)(code & 63 | 128);
                  }
               }

               byte[] trimmed = new byte[byteCount];

               byte[] bytes;
               for(j = 0; j < byteCount; ++j) {
                  trimmed[j] = buffer[j];
               }

               ScreenBridge.disposeIfNeeded(buffer);
               bytes = trimmed;
               ScreenBridge.disposeIfNeeded(charText);

               for(j = 0; j < bytes.length; ++j) {
                  code = bytes[j];
                  // The byte is sign-extended here, so toHex keeps only its last two hex digits.
                  TextBuffer hex = toHex(code, 2);
                  encoded.appendChar('%');
                  encoded.append(hex);
                  ScreenBridge.disposeIfNeeded(hex);
               }

               ScreenBridge.disposeIfNeeded(bytes);
            } else {
               encoded.appendChar((char)ch);
            }
         }

         return encoded;
      }
   }

   /**
    * Draws the text four times in outlineColor, with y moved by one either way and width changed
    * by one either way, then once in color at the given place, so the last pass lies on top.
    */
   public static void fillDiamond(TextBuffer text, int target, int x, int y, int width, int height, int color, int outlineColor) {
      if (text == null) {
         return;
      } else {
         ScreenBridge.setColor2(target, outlineColor);
         text.drawTo(target, x, y - 1, width, height);
         text.drawTo(target, x, y + 1, width, height);
         text.drawTo(target, x, y, width - 1, height);
         text.drawTo(target, x, y, width + 1, height);
         ScreenBridge.setColor2(target, color);
         text.drawTo(target, x, y, width, height);
      }
   }

   public static void updateMemoryStats(int unused) {
      // System.gc runs before sampling, so the free figure is read after any collection it
      // triggers; both figures are stored in KiB.
      System.gc();
      GlobalState.totalMemoryKib = (int)(Runtime.getRuntime().totalMemory() / 1024L);
      GlobalState.freeMemoryKib = (int)(Runtime.getRuntime().freeMemory() / 1024L);
   }

   /**
    * A null source gives null; otherwise a new array with the same elements is returned, and the
    * char and byte versions below work the same way.
    */
   public static int[] cloneInts(int[] source) {
      if (source == null) {
         return null;
      } else {
         int[] copy = new int[source.length];
         System.arraycopy(source, 0, copy, 0, source.length);
         return copy;
      }
   }

   public static char[] cloneChars(char[] source) {
      if (source == null) {
         return null;
      } else {
         char[] copy = new char[source.length];
         System.arraycopy(source, 0, copy, 0, source.length);
         return copy;
      }
   }

   public static byte[] cloneBytes(byte[] source) {
      if (source == null) {
         return null;
      } else {
         byte[] copy = new byte[source.length];
         System.arraycopy(source, 0, copy, 0, source.length);
         return copy;
      }
   }

   /**
    * Fills size strips, each 2i + 1 pixels long and centred on the point, one pixel further out at
    * each step: direction 0 grows toward +x starting at x + 1, 1 toward +y, 2 toward -x and 3
    * toward -y. With size 3 and direction 0, it fills columns x + 1 to x + 3 with heights 1, 3 and
    * 5. Any other direction draws nothing.
    */
   public static void drawLines(int target, int x, int y, int size, int direction) {
      int i;
      switch(direction) {
      case 0:
         for(i = 0; i < size; ++i) {
            ScreenBridge.fillRect2(target, x + i + 1, y - i, 1, i * 2 + 1);
         }

         return;
      case 1:
         for(i = 0; i < size; ++i) {
            ScreenBridge.fillRect2(target, x - i, y + i + 1, i * 2 + 1, 1);
         }

         return;
      case 2:
         for(i = 0; i < size; ++i) {
            ScreenBridge.fillRect2(target, x - i - 1, y - i, 1, i * 2 + 1);
         }
         break;
      case 3:
         for(i = 0; i < size; ++i) {
            ScreenBridge.fillRect2(target, x - i, y - i - 1, i * 2 + 1, 1);
         }

         return;
      default:
         return;
      }
   }

   /**
    * Pops and disposes every item, each cast to TextBuffer, then disposes the list itself; a null
    * list does nothing.
    */
   public static void clearAll(ObjectList list) {
      if (list == null) {
         return;
      } else {
         while(list.size > 0) {
            TextBuffer item = (TextBuffer)list.pop();
            ScreenBridge.disposeIfNeeded(item);
         }

         ScreenBridge.disposeIfNeeded(list);
      }
   }

   public final void reset() {
      if (this.state != 0) {
         this.state = 0;
      }

   }
}
