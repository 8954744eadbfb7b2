/*
 * Builds the shared text, glyph-width and layout data that the UI draws with. initResources
 * measures four fonts into the static glyphWidths and glyphBases and into this instance's
 * glyphMaps. It then fills a set of fixed character arrays and loads many texts by numeric
 * resource id through TextUtil. applyLayouts reads the base of the font chosen by
 * GlobalState.fontIndex and shifts the static layout tables C, D and E in place, so initResources
 * must run before it. The tables are static and shared by every instance, and reset only clears
 * the inherited state flag.
 */
package unnamed;

public final class UiResources extends Resettable {
   /**
    * Eight pairs in which each pair's second number equals the next pair's first for indices 0 to
    * 4. Entries 5 to 7 repeat entries 3, 2 and 1, so stepping through indices 0 to 7 climbs the
    * chain and then comes back down.
    */
   public static int[][] colorPairs;
   /**
    * Indexed by font 0 to 3: the width of the first character of resource 76308 in that font.
    */
   public static byte[] glyphWidths;
   /**
    * Indexed by font 0 to 3: the font height minus one. shiftLayoutValues subtracts 13 from it to
    * get its shift.
    */
   public static byte[] glyphBases;
   /**
    * Fixed table that ends in a run of -1 entries.
    */
   public int[] glyphAdvances;
   /**
    * Per-font width of each character code 0 to 127. The four rows match the four fonts measured
    * in initResources.
    */
   public byte[][] glyphMaps = new byte[4][128];
   /**
    * The character arrays from here to doubleDot are null until initResources assigns them.
    */
   public char[] bfCmdName;
   public char[] bfAniName;
   public char[] bfListGName;
   public char[] bfListName;
   public char[] bfDialogName;
   public char[] bfImageName;
   public char[] cidName;
   public char[] minusOneText;
   public char[] fromIdName;
   public char[] uaName;
   public char[] unknownName;
   public char[] profIdName;
   public char[] questionMark;
   public char[] ampersand;
   public char[] slash;
   public char[] underscore;
   public char[] openBracket;
   public char[] slashColon;
   public char[] hash;
   public char[] dollar8;
   public char[] dollar9;
   public char[] crlf;
   public char[] doubleDot;
   /**
    * initResources sets A and B, and A's bytes are appended into resourceAd.
    */
   public byte[] encodedTokenA;
   public byte[] encodedTokenB;
   public byte[] encodedTokenC;
   // Texts loaded by resource id in initResources, named after that id.
   public TextBuffer text77004;
   public TextBuffer text82884;
   public TextBuffer text300;
   public TextBuffer text76612;
   public TextBuffer text66548;
   public TextBuffer text72956;
   public TextBuffer text76784;
   public TextBuffer text19068;
   public TextBuffer text19036;
   public TextBuffer text73664;
   public TextBuffer text65064;
   public TextBuffer text19548;
   public TextBuffer text73552;
   public TextBuffer text72924;
   public TextBuffer text65796;
   public TextBuffer text65000;
   public TextBuffer text73808;
   public TextBuffer text72892;
   public TextBuffer text66596;
   public TextBuffer text66576;
   public TextBuffer text66732;
   public TextBuffer text72732;
   public TextBuffer text73532;
   public TextBuffer text76764;
   public TextBuffer text65404;
   public TextBuffer text72712;
   public TextBuffer text65580;
   public TextBuffer text65604;
   public TextBuffer text64956;
   public TextBuffer text76256;
   public TextBuffer text73480;
   public TextBuffer text65880;
   public TextBuffer text65140;
   public TextBuffer text73272;
   public TextBuffer text73236;
   public TextBuffer text66284;
   public TextBuffer text72788;
   public TextBuffer text76528;
   public TextBuffer text73636;
   public TextBuffer text72760;
   public TextBuffer text72820;
   public TextBuffer text66896;
   public TextBuffer text66864;
   public TextBuffer text72976;
   public TextBuffer text66836;
   public TextBuffer text66632;
   public TextBuffer text72848;
   public TextBuffer text66768;
   /**
    * Kept as a plain character array rather than a TextBuffer.
    */
   public char[] charsFromResource;
   public TextBuffer text76288;
   public TextBuffer text67556;
   public TextBuffer text67576;
   public TextBuffer text67604;
   public TextBuffer text67632;
   public TextBuffer text67240;
   public TextBuffer text67692;
   public TextBuffer text66956;
   public TextBuffer text76828;
   public TextBuffer text76868;
   public TextBuffer text67036;
   public TextBuffer text66992;
   public TextBuffer text73696;
   /**
    * Built from null, like resourceAd before its bytes are appended.
    */
   public TextBuffer emptyText;
   public TextBuffer text67100;
   public TextBuffer text66508;
   public TextBuffer text66488;
   public TextBuffer text67380;
   public TextBuffer text67284;
   public TextBuffer text67304;
   public TextBuffer text67352;
   public TextBuffer text96;
   public TextBuffer text73304;
   public TextBuffer text67324;
   public TextBuffer text66384;
   public TextBuffer text73012;
   public TextBuffer text67420;
   public TextBuffer text67516;
   public TextBuffer text67264;
   public TextBuffer text65824;
   public TextBuffer text19096;
   public TextBuffer text18888;
   public TextBuffer text67212;
   public TextBuffer text65272;
   public TextBuffer text67120;
   public TextBuffer text67180;
   public TextBuffer text67148;
   public TextBuffer text67456;
   public TextBuffer text67484;
   public TextBuffer text67656;
   /**
    * These three wrap the dollar8, dollar9 and crlf arrays made earlier in initResources, so those
    * arrays must be assigned first.
    */
   public TextBuffer dollar8Text;
   public TextBuffer dollar9Text;
   public TextBuffer crlfText;
   public TextBuffer text65656;
   public TextBuffer text73144;
   public TextBuffer text65684;
   public TextBuffer text65712;
   public TextBuffer text65732;
   // Texts that callers read by name; initResources fills them.
   public TextBuffer progressBar;
   public TextBuffer progressTotal;
   public TextBuffer progressText;
   public TextBuffer progressTextLocal;
   public TextBuffer resourceAd;
   public TextBuffer resourceAe;
   public TextBuffer resourceAf;
   public TextBuffer resourceAh;
   public TextBuffer resourceAQ;
   public TextBuffer resourceUpperU;
   public TextBuffer appName;
   public TextBuffer errorTitle;
   public TextBuffer errorFooter;
   public TextBuffer defaultTitle;
   public TextBuffer rangeSource;
   public TextBuffer rangeStart;
   public TextBuffer rangeEnd;
   public TextBuffer endingText;
   public TextBuffer lastKey;
   public TextBuffer refreshMessage;
   public TextBuffer forwardMessage;
   public TextBuffer backMessage;
   public TextBuffer pagePrefix;
   public TextBuffer statusKey;
   public TextBuffer delayPrefix;
   public TextBuffer countPrefix;
   /**
    * Set to 18 in the static block and not changed in this class.
    */
   public static int lineHeight;
   /**
    * Each layout table alternates two kinds of rows. Even rows hold one two-number entry whose
    * second number is -1 or -2. Odd rows hold lists of four-number rectangles, and
    * shiftLayoutValues adjusts only those.
    */
   public static final int[][][] layoutTableA;
   public static final int[][][] layoutTableB;
   public static final int[][][] layoutTableC;
   public static final int[][][] layoutTableD;
   public static final int[][][] layoutTableE;

   /**
    * Must run before applyLayouts, which reads the glyphBases filled here. Running it again
    * replaces every field with freshly built values.
    */
   public final void initResources() {
      // One-character buffer reused for every width measurement, so no array is allocated per
      // character.
      char[] single = new char[1];
      TextBuffer sample = TextUtil.createFromId(76308);
      int font = 0;

      // Exactly four fonts, matching the length of glyphWidths, glyphBases and glyphMaps.
      while (font < 4) {
         single[0] = sample.charAt(0);
         // The sample's first character gives one reference width per font.
         glyphWidths[font] = (byte) ScreenBridge.charsWidth2(
            font, single, 0, 1
         );
         // For example, a font 14 high stores 13, which gives shiftLayoutValues a shift of 0.
         glyphBases[font] = (byte)(
            ScreenBridge.getFontHeight(font) - 1
         );
         int ch = 0;

         // Fills widths for codes 0 to 127 only, the length of each glyphMaps row. Characters
         // above 127 get no entry here.
         while (ch < this.glyphMaps[font].length) {
            single[0] = (char) ch;
            this.glyphMaps[font][ch] = (byte) ScreenBridge.charsWidth2(
               font, single, 0, 1
            );
            ch++;
         }

         font++;
      }

      // Fixed name and separator texts used by callers as plain character arrays.
      this.bfImageName = new char[]{'B', 'F', 'I', 'm', 'a', 'g', 'e'};
      this.bfDialogName = new char[]{'B', 'F', 'D', 'i', 'a', 'l', 'o', 'g'};
      this.bfListName = new char[]{'B', 'F', 'L', 'i', 's', 't'};
      this.bfListGName = new char[]{'B', 'F', 'L', 'i', 's', 't', 'G'};
      this.bfAniName = new char[]{'B', 'F', 'A', 'n', 'i'};
      this.bfCmdName = new char[]{'B', 'F', 'C', 'm', 'd'};
      this.cidName = new char[]{'c', 'i', 'd'};
      this.minusOneText = new char[]{'-', '1'};
      this.fromIdName = new char[]{'f', 'r', 'o', 'm', 'i', 'd'};
      this.uaName = new char[]{'u', 'a'};
      this.unknownName = new char[]{'u', 'n', 'k', 'n', 'o', 'w', 'n'};
      this.profIdName = new char[]{'p', 'r', 'o', 'f', 'i', 'd'};
      this.questionMark = new char[]{'?'};
      char[] equalsSign = new char[1];
      equalsSign[0] = '=';
      this.ampersand = new char[]{'&'};
      this.slash = new char[]{'/'};
      this.underscore = new char[]{'_'};
      char[] plusSign = new char[1];
      plusSign[0] = '+';
      this.openBracket = new char[]{'['};
      // closeBracket stays local; it reaches the rest of the program only through rangeEnd.
      char[] closeBracket = new char[1];
      closeBracket[0] = ']';
      this.hash = new char[]{'#'};
      this.dollar8 = new char[]{'$', '8'};
      this.dollar9 = new char[]{'$', '9'};
      this.crlf = new char[]{'\r', '\n'};
      this.doubleDot = new char[]{'.', '.'};
      this.slashColon = new char[]{'/', ':'};
      // A list text holds its entries between these two marks.
      this.rangeStart = new TextBuffer(this.openBracket);
      this.rangeEnd = new TextBuffer(closeBracket);
      // Byte sequences kept as bytes; resourceAd is built from the first one.
      this.encodedTokenA = new byte[]{77, 89, 86, 56, 79, 78, 76, 73, 78, 69};
      this.encodedTokenB = new byte[]{77, 89, 86, 56, 79, 76, 95, 71, 66};
      // The signature a page response carries after its header short.
      this.resourceAd = new TextBuffer(null);
      this.resourceAd.appendBytes(this.encodedTokenA);
      // Stored as given, with no computation.
      this.glyphAdvances = new int[]{
         64600, 64428, 64268, 64144, 63908, 63512, 63276, 63032, 62832, 62576, 62384, 62212, 61740, 61436, 61084, 60716, 60544, 60300, 60048, 59824, 59484, 59292, 59020, 
         58844, 58584, 58228, 57896, 57568, 57224, 56900, 56588, 56256, 55932, 55536, 55200, 54872, 54516, 54208, 53872, 53616, 53284, 52948, 52612, 52264, 51960, 51604, 
         51356, 51148, 50928, 50668, 50420, 50180, 49940, 49684, 49388, 48968, 48440, 48088, 47852, 47556, 47400, 47272, 46776, 46640, 45984, 45668, 45428, 45124, 44920, 
         44648, 44488, 44204, 43960, 43644, 43424, 43124, 42964, 42832, 42672, 42392, 42144, 41864, 41284, 41028, 40672, 40416, 40060, 39748, 39400, 39132, 38880, 38640, 
         38168, 37936, 37708, 37476, 37084, 73836, 36848, 36628, 36448, 36144, 35636, 35320, 35140, 34664, 34440, 34208, 33708, 33484, 33244, 33060, 32828, 32596, 32188, 
         31956, 31700, 31240, 30964, 30764, 30564, 30400, 30244, 30020, 29852, 29564, 29232, 28892, 28548, 28204, 27860, 27516, 27176, 26836, 26500, 26352, 26208, 26040, 
         25896, 25748, 20332, 19584, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1
      };
      // Each call builds a TextBuffer from the numbered resource. Fields listed under the named
      // group receive ids that differ from their names, such as progressBar from 66316.
      this.text82884 = TextUtil.createFromId(82884);
      this.text77004 = TextUtil.createFromId(77004);
      this.progressBar = TextUtil.createFromId(66316);
      this.progressTextLocal = TextUtil.createFromId(77040);
      this.errorTitle = TextUtil.createFromId(77068);
      this.defaultTitle = TextUtil.createFromId(77096);
      this.endingText = TextUtil.createFromId(77124);
      this.appName = TextUtil.createFromId(77152);
      this.text66548 = TextUtil.createFromId(66548);
      this.text72956 = TextUtil.createFromId(72956);
      this.refreshMessage = TextUtil.createFromId(72868);
      this.text65000 = TextUtil.createFromId(65000);
      this.text73808 = TextUtil.createFromId(73808);
      this.text72892 = TextUtil.createFromId(72892);
      this.text76784 = TextUtil.createFromId(76784);
      this.text19068 = TextUtil.createFromId(19068);
      this.text19036 = TextUtil.createFromId(19036);
      this.text73664 = TextUtil.createFromId(73664);
      this.text65064 = TextUtil.createFromId(65064);
      this.text73552 = TextUtil.createFromId(73552);
      this.text19548 = TextUtil.createFromId(19548);
      this.text72924 = TextUtil.createFromId(72924);
      this.text66576 = TextUtil.createFromId(66576);
      this.text65796 = TextUtil.createFromId(65796);
      this.text66596 = TextUtil.createFromId(66596);
      this.text66732 = TextUtil.createFromId(66732);
      this.text72732 = TextUtil.createFromId(72732);
      new TextBuffer(new char[]{'h', 'o', 'm', 'e', 'b', 'a', 'n', 'n', 'e', 'r'});
      new TextBuffer(new char[]{'h', 'o', 'm', 'e', 'i', 'n', 'f'});
      this.countPrefix = TextUtil.createFromId(280);
      this.text73532 = TextUtil.createFromId(73532);
      this.text76764 = TextUtil.createFromId(76764);
      this.progressTotal = TextUtil.createFromId(73356);
      this.resourceAQ = TextUtil.createFromId(73400);
      this.resourceUpperU = TextUtil.createFromId(65172);
      this.errorFooter = TextUtil.createFromId(65448);
      this.forwardMessage = TextUtil.createFromId(65424);
      this.text65404 = TextUtil.createFromId(65404);
      this.backMessage = TextUtil.createFromId(64976);
      this.rangeSource = TextUtil.createFromId(66264);
      this.text65604 = TextUtil.createFromId(65604);
      this.text65580 = TextUtil.createFromId(65580);
      this.text72712 = TextUtil.createFromId(72712);
      this.text64956 = TextUtil.createFromId(64956);
      TextUtil.createFromId(72692);
      this.pagePrefix = TextUtil.createFromId(65856);
      this.text72976 = TextUtil.createFromId(72976);
      this.text66836 = TextUtil.createFromId(66836);
      this.text66864 = TextUtil.createFromId(66864);
      this.text73480 = TextUtil.createFromId(73480);
      this.text65880 = TextUtil.createFromId(65880);
      this.text65140 = TextUtil.createFromId(65140);
      this.text66284 = TextUtil.createFromId(66284);
      this.text73272 = TextUtil.createFromId(73272);
      this.text73236 = TextUtil.createFromId(73236);
      this.text72788 = TextUtil.createFromId(72788);
      this.text76528 = TextUtil.createFromId(76528);
      this.text73636 = TextUtil.createFromId(73636);
      this.text72760 = TextUtil.createFromId(72760);
      this.text72820 = TextUtil.createFromId(72820);
      this.text66896 = TextUtil.createFromId(66896);
      this.statusKey = TextUtil.createFromId(66808);
      this.text300 = TextUtil.createFromId(300);
      this.resourceAe = TextUtil.createFromId(18924);
      this.text76612 = TextUtil.createFromId(76612);
      this.text66632 = TextUtil.createFromId(66632);
      this.text72848 = TextUtil.createFromId(72848);
      TextUtil.createFromId(66788);
      this.text66768 = TextUtil.createFromId(66768);
      // Built from a literal rather than a resource, so it is available without a resource lookup.
      char[] loading = {'L', 'o', 'a', 'd', 'i', 'n', 'g', '.', '.'};
      this.progressText = new TextBuffer(loading);
      // Converted to a character array at once; only that array is kept.
      this.charsFromResource = TextUtil.createFromId(19180).toCharArray();
      this.text76288 = TextUtil.createFromId(76288);
      this.text67556 = TextUtil.createFromId(67556);
      this.lastKey = TextUtil.createFromId(67536);
      this.text67576 = TextUtil.createFromId(67576);
      this.text67604 = TextUtil.createFromId(67604);
      this.text67632 = TextUtil.createFromId(67632);
      this.text19096 = TextUtil.createFromId(19096);
      this.text18888 = TextUtil.createFromId(18888);
      this.text65824 = TextUtil.createFromId(65824);
      this.text67240 = TextUtil.createFromId(67240);
      this.text66956 = TextUtil.createFromId(66956);
      this.text67692 = TextUtil.createFromId(67692);
      this.text76828 = TextUtil.createFromId(76828);
      this.text76868 = TextUtil.createFromId(76868);
      this.text67036 = TextUtil.createFromId(67036);
      this.text66992 = TextUtil.createFromId(66992);
      this.text73696 = TextUtil.createFromId(73696);
      // An empty text built from null, kept for callers that need a blank value.
      this.emptyText = new TextBuffer(null);
      this.text67100 = TextUtil.createFromId(67100);
      TextUtil.createFromId(66528);
      this.text66508 = TextUtil.createFromId(66508);
      TextUtil.createFromId(66468);
      this.text66488 = TextUtil.createFromId(66488);
      this.text67380 = TextUtil.createFromId(67380);
      this.text67284 = TextUtil.createFromId(67284);
      TextUtil.createFromId(67400);
      this.text67304 = TextUtil.createFromId(67304);
      this.text67352 = TextUtil.createFromId(67352);
      this.text96 = TextUtil.createFromId(96);
      this.text73304 = TextUtil.createFromId(73304);
      this.text67324 = TextUtil.createFromId(67324);
      this.resourceAf = TextUtil.createFromId(66408);
      TextUtil.createFromId(66364);
      this.text66384 = TextUtil.createFromId(66384);
      this.text73012 = TextUtil.createFromId(73012);
      this.text67420 = TextUtil.createFromId(67420);
      this.text67516 = TextUtil.createFromId(67516);
      this.text67264 = TextUtil.createFromId(67264);
      this.text76256 = TextUtil.createFromId(76256);
      this.text67212 = TextUtil.createFromId(67212);
      this.text65272 = TextUtil.createFromId(65272);
      this.text67120 = TextUtil.createFromId(67120);
      this.text67180 = TextUtil.createFromId(67180);
      this.text67148 = TextUtil.createFromId(67148);
      this.text67456 = TextUtil.createFromId(67456);
      this.text67484 = TextUtil.createFromId(67484);
      this.text67656 = TextUtil.createFromId(67656);
      // These three must follow the assignment of dollar8, dollar9 and crlf above, or they would
      // wrap null.
      this.dollar8Text = new TextBuffer(this.dollar8);
      this.dollar9Text = new TextBuffer(this.dollar9);
      this.crlfText = new TextBuffer(this.crlf);
      this.delayPrefix = TextUtil.createFromId(65628);
      this.text65656 = TextUtil.createFromId(65656);
      this.text73144 = TextUtil.createFromId(73144);
      this.text65684 = TextUtil.createFromId(65684);
      this.text65712 = TextUtil.createFromId(65712);
      this.text65732 = TextUtil.createFromId(65732);
      this.resourceAh = TextUtil.createFromId(66672);
   }

   /**
    * The tables are changed in place, so each call adds the shift again. Two calls with a shift of
    * 2 move 19 to 23. Tables A and B are never shifted. It needs glyphBases from initResources and
    * a GlobalState.fontIndex of 0 to 3.
    */
   public final void applyLayouts() {
      shiftLayoutValues(layoutTableD);
      shiftLayoutValues(layoutTableE);
      shiftLayoutValues(layoutTableC);
   }

   // Shifts the coordinate values in 11..29 of every rectangle row by the font height difference.
   private static void shiftLayoutValues(int[][][] table) {
      // GlobalState.fontIndex must be 0..3. A font 16 high gives base 15
      // and a shift of 2. A font 14 high gives a shift of 0, which leaves the tables unchanged.
      int shift = glyphBases[GlobalState.fontIndex] - 13;

      // Starting at 1 and stepping by 2 visits only the rectangle rows and skips the two-number
      // entries on even rows.
      for (int row = 1; row < table.length; row += 2) {
         for (int rect = 0; rect < table[row].length; rect++) {
            for (int value = 0; value < table[row][rect].length; value++) {
               // The range leaves small offsets such as 0 or 1 and wide extents such as 640 alone.
               // For example, with a shift of 2, the rectangle {0, 0, 640, 19} in layoutTableD row
               // 1 becomes {0, 0, 640, 21}, and {1, 18, 640, 1} becomes {1, 20, 640, 1}.
               if (table[row][rect][value] >= 11 && table[row][rect][value] < 30) {
                  table[row][rect][value] += shift;
               }
            }
         }
      }

      // Row 15 of table C has exactly four rectangles, and their first two numbers lie below 11,
      // so the loop above never moved them. Here they get half the shift instead, rounded toward
      // zero. With a shift of 2, {5, 7, 7, 1} becomes {6, 8, 7, 1}. A shift of 1 or -1 leaves them
      // unchanged.
      if (table == layoutTableC) {
         for (int rect = 0; rect < 4; rect++) {
            for (int value = 0; value < 2; value++) {
               if (table[15][rect][value] >= 2 && table[15][rect][value] < 30) {
                  table[15][rect][value] += shift / 2;
               }
            }
         }
      }

   }

   /**
    * Only flips the inherited state back to 0; the loaded texts and measured widths stay in place.
    */
   public final void reset() {
      if (this.state == 0) {
         return;
      } else {
         this.state = 0;
      }
   }

   static {
      colorPairs = new int[][]{{3963619, 6855146}, {6855146, 8169453}, {8169453, 10271985}, {10271985, 12374517}, {12374517, 14477562}, {10271985, 12374517}, {8169453, 10271985}, {6855146, 8169453}};
      // Four entries each, one per font measured in initResources.
      glyphWidths = new byte[4];
      glyphBases = new byte[4];
      lineHeight = 18;
      // Table A is never passed to shiftLayoutValues, so its values stay exactly as written here.
      layoutTableA = new int[][][]{
         {{16777215, -2}},
         {{0, 0, 13, 13}},
         {{8421504, -1}},
         {{0, 0, 1, 12}, {0, 0, 12, 1}},
         {{16777215, -1}},
         {{12, 0, 1, 13}, {0, 12, 13, 1}},
         {{4210752, -2}},
         {{1, 1, 1, 10}, {1, 1, 10, 1}},
         {{13947080, -2}},
         {{11, 1, 1, 11}, {1, 11, 11, 1}},
         {{0, -1}},
         {{3, 5, 1, 3}, {4, 6, 1, 3}, {5, 7, 1, 3}, {6, 6, 1, 3}, {7, 5, 1, 3}, {8, 4, 1, 3}, {9, 3, 1, 3}}
      };
      // Like table A, table B is left unshifted by applyLayouts.
      layoutTableB = new int[][][]{
         {{16777215, -2}},
         {{4, 11, 4, 1}, {2, 10, 8, 1}, {2, 8, 9, 2}, {1, 4, 11, 4}, {2, 2, 9, 2}, {4, 1, 4, 1}},
         {{8421504, -1}},
         {{1, 8, 1, 2}, {0, 4, 1, 4}, {1, 2, 1, 2}, {2, 1, 2, 1}, {4, 0, 4, 1}, {8, 1, 2, 1}},
         {{16777215, -1}},
         {{10, 2, 1, 2}, {11, 4, 1, 4}, {10, 8, 1, 2}, {8, 10, 2, 1}, {4, 11, 4, 1}, {2, 10, 2, 1}},
         {{4210752, -2}},
         {{2, 8, 1, 1}, {1, 4, 1, 4}, {2, 2, 1, 2}, {2, 2, 2, 1}, {4, 1, 4, 1}, {8, 2, 2, 1}},
         {{13947080, -2}},
         {{9, 3, 1, 1}, {10, 4, 1, 4}, {9, 8, 1, 2}, {8, 9, 1, 1}, {4, 10, 4, 1}, {2, 9, 2, 1}},
         {{0, -1}},
         {{4, 5, 1, 2}, {5, 4, 2, 4}, {7, 5, 1, 2}}
      };
      // Table C has 28 rows. Besides the general shift, it gets the extra half shift on row 15.
      layoutTableC = new int[][][]{
         {{16777215, -2}},
         {{0, 0, 640, 17}},
         {{8421504, -1}},
         {{0, 0, 1, 17}, {0, 0, 640, 1}},
         {{16777215, -1}},
         {{0, 17, 640, 1}},
         {{8421504, -1}},
         {{0, 0, 17, 1}},
         {{16777215, -2}},
         {{0, 1, 18, 15}},
         {{16777215, -1}},
         {{17, 0, 1, 16}},
         {{13947080, -2}},
         {{2, 3, 13, 12}},
         {{0, -1}},
         {{5, 7, 7, 1}, {6, 8, 5, 1}, {7, 9, 3, 1}, {8, 10, 1, 1}},
         {{4210752, -2}},
         {{1, 1, 1, 15}, {1, 1, 640, 1}},
         {{13947080, -2}},
         {{1, 16, 640, 1}},
         {{4210752, -2}},
         {{0, 1, 16, 1}, {15, 1, 1, 15}, {1, 15, 15, 1}},
         {{16777215, -2}},
         {{0, 2, 1, 14}, {2, 3, 12, 1}, {2, 3, 1, 11}, {17, 16, 1, 1}},
         {{8421504, -1}},
         {{14, 2, 1, 12}, {2, 14, 13, 1}},
         {{13947080, -1}},
         {{1, 2, 1, 13}, {1, 2, 14, 1}, {16, 1, 1, 16}}
      };
      // Tables D and E have the same rectangle rows. They differ only in the first number of their
      // two-number entries, so shifting both keeps their shapes identical.
      layoutTableD = new int[][][]{{{16777215, -2}}, {{0, 0, 640, 19}}, {{8421504, -1}}, {{0, 0, 1, 19}, {0, 0, 640, 1}}, {{16777215, -1}}, {{0, 19, 640, 1}}, {{8421504, -1}}, {{0, 0, 1, 1}}, {{16777215, -1}}, {{1, 0, 1, 20}, {0, 19, 1, 1}}, {{4210752, -2}}, {{1, 1, 1, 17}, {1, 1, 640, 1}}, {{13947080, -2}}, {{1, 18, 640, 1}}, {{13947080, -2}}, {{0, 1, 1, 18}}};
      layoutTableE = new int[][][]{{{13947080, -2}}, {{0, 0, 640, 19}}, {{16777215, -1}}, {{0, 0, 1, 19}, {0, 0, 640, 1}}, {{4210752, -1}}, {{0, 19, 640, 1}}, {{16777215, -1}}, {{0, 0, 1, 1}}, {{4210752, -1}}, {{1, 0, 1, 20}, {0, 19, 1, 1}}, {{13947080, -2}}, {{1, 1, 1, 17}, {1, 1, 640, 1}}, {{8421504, -2}}, {{1, 18, 640, 1}}, {{8421504, -2}}, {{0, 1, 1, 18}}};
   }
}
