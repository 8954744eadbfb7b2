// A stand-in for the page server, which is outside this program. It lets the phone program run on
// this machine: it serves pages in the format the client reads (ResponseHandler, DataLoader,
// MethodCompiler), encoded from the plain page descriptions in stubs/pages/, and answers form
// submissions and script requests from what they send.
//
//   java stubs/PageServer.java 8080 [pages folder]      (run from the repository root)
//
// Paths, by their last segment:
//   <name>   the page stubs/pages/<name>.txt ("" = home)
//   form     a page that shows the fields submitted (query or URL-encoded body)
//   net      a script reply (packet format of GameSession.sendPackage / SCNetPackage.loadData);
//            fail=<status> answers that status, wait=<ms> answers late, p=<names> sends images
//            (on a page, wait=<ms> holds the body back after the headers)
//   job      a background job (ScreenBridge.runBackgroundJob): answers "1"
// Page description format: see stubs/pages/README.txt.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class PageServer {
    // The 10 bytes after "00 00" at the start of a page: UiResources.encodedTokenA, which the client
    // keeps as resourceAd and compares with (ResponseHandler.processData).
    static final byte[] SIGNATURE = {77, 89, 86, 56, 79, 78, 76, 73, 78, 69};
    // ResponseHandler accepts a page or script reply only when the header named resourceAe starts
    // with resourceAh. Both are texts read by id from Resource.db (18924 and 66672); these are the
    // plainest values for them, which Resource.db is to hold. The header also keeps the content
    // type free of "wml" (NetTask repeats such answers). Answers are sent chunked, so the length
    // header (resourceAf, text 66408) is never present.
    static final String CHECK_HEADER = "Content-Type";
    static final String CHECK_VALUE = "application/octet-stream";
    // Input types of element 10 (MethodCompiler.buildMethod, QueryMap, ComputedStyle).
    static final Map<String, Integer> INPUT_TYPES = Map.of("text", 1, "submit", 2, "reset", 3,
            "checkbox", 4, "radio", 5, "password", 6, "number", 8);

    static Path pages;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        pages = Paths.get(args.length > 1 ? args[1] : "stubs/pages");
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", PageServer::handle);
        server.start();
        System.out.println("page server stand-in: http://localhost:" + port + "/ (pages from " + pages + ")");
    }

    static void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getRawPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, List<String>> fields = parseQuery(uri.getRawQuery());
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                fields.putAll(parseQuery(new String(body, StandardCharsets.ISO_8859_1)));
            }
            System.out.println(exchange.getRequestMethod() + " " + uri + " (" + body.length + " bytes)");
            byte[] reply;
            if (name.equals("net")) {
                if (fields.containsKey("wait")) { // a late answer: time for the script to cancel
                    Thread.sleep(Long.parseLong(fields.get("wait").get(0)));
                }
                if (fields.containsKey("fail")) { // a failed request: the script's net_onerror
                    exchange.sendResponseHeaders(Integer.parseInt(fields.get("fail").get(0)), -1);
                    return;
                }
                reply = fields.containsKey("p") ? images(fields.get("p").get(0)) : packet(name, fields, body, type);
            } else if (name.equals("job")) {
                reply = "1".getBytes(StandardCharsets.US_ASCII);
            } else if (name.equals("form")) {
                reply = parse(formPage(fields)).encode();
            } else {
                Path file = pages.resolve((name.isEmpty() ? "home" : name) + ".txt");
                if (!Files.isRegularFile(file)) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                Page page = parse(fill(Files.readAllLines(file, StandardCharsets.UTF_8), fields));
                visit(name.isEmpty() ? "home" : name, page);
                reply = page.encode();
            }
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.getResponseHeaders().set(CHECK_HEADER, CHECK_VALUE);
            exchange.sendResponseHeaders(200, 0);
            if (fields.containsKey("wait") && !name.equals("net")) { // a slow page: the client shows its progress
                Thread.sleep(Long.parseLong(fields.get("wait").get(0)));
            }
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    // The pages one visitor has seen and where he stands: each page names the one before it (back,
    // frame-stack value 1) and after it (forward, 2), which the client opens with keys 7 and 9.
    static final List<String> history = new ArrayList<>();
    static int current = -1;

    static synchronized void visit(String name, Page page) {
        if (current > 0 && history.get(current - 1).equals(name)) {
            current--;
        } else if (current + 1 < history.size() && history.get(current + 1).equals(name)) {
            current++;
        } else if (current < 0 || !history.get(current).equals(name)) {
            history.subList(current + 1, history.size()).clear();
            history.add(name);
            current++;
        }
        page.back = current > 0 ? history.get(current - 1) : null;
        page.forward = current + 1 < history.size() ? history.get(current + 1) : null;
    }

    static Map<String, List<String>> parseQuery(String query) {
        Map<String, List<String>> fields = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return fields;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            fields.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return fields;
    }

    /** The page that answers a form: one line per submitted field. */
    static List<String> formPage(Map<String, List<String>> fields) {
        List<String> lines = new ArrayList<>();
        lines.add("title Form received");
        lines.add("left Home|home");
        lines.add("h2 You sent " + fields.size() + " field(s)");
        for (Map.Entry<String, List<String>> field : fields.entrySet()) {
            lines.add("bold " + field.getKey());
            lines.add("p  = " + String.join(", ", field.getValue()));
        }
        lines.add("link home|Back to the start page");
        return lines;
    }

    // ---------------------------------------------------------------- page encoder

    /** Turns a page description (stubs/pages/README.txt) into a page. */
    static Page parse(List<String> lines) throws IOException {
        Page page = new Page();
        String title = null;
        String[] left = null;
        String[] right = null;
        int onload = -1;
        for (String raw : lines) {
            String line = raw.stripLeading().replace("\r", "");
            if (!page.games.isEmpty() && !page.games.get(page.games.size() - 1).done) {
                page.games.get(page.games.size() - 1).add(line.strip()); // a game script's lines up to "endscript"
                continue;
            }
            if (page.script != null && !page.script.done) {
                page.script.add(line.strip()); // the lines up to "endscript" (Script below)
                continue;
            }
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            int space = line.indexOf(' ');
            String key = space < 0 ? line : line.substring(0, space);
            String rest = space < 0 ? "" : line.substring(space + 1);
            String[] a = rest.split("\\|", -1);
            switch (key) {
                case "title" -> title = rest;
                case "left" -> left = a;
                case "right" -> right = a;
                case "text" -> page.text(rest);
                case "p" -> { page.text(rest); page.lineBreak(); }
                case "br" -> page.lineBreak();
                case "h1", "h2", "h3" -> page.element(3, rest, 2, key.charAt(1) - '0');
                case "bold" -> page.element(6, rest);
                case "italic" -> page.element(7, rest);
                case "link" -> page.element(1, a[1], page.events(a, 2, 2, a[0]));
                case "script" -> page.script = new Script(rest);
                case "game" -> page.games.add(new Script(rest)); // a game script, run by the app element of its name
                case "onload" -> onload = page.script.handler(rest);
                case "image" -> {
                    int ref = page.image(a[0]);
                    page.element(8, null, 2, ref, 7, arg(a, 1), 6, arg(a, 2).equals("right") ? 2 : 1);
                }
                case "style" -> page.styles.add(new String[] {a[0], styleData(a[1])});
                case "block" -> page.element(14, a[1], 14, a[0]);
                case "form" -> page.open(9, 2, a[0], 3, arg(a, 1).isEmpty() ? "form" : a[1]);
                case "end" -> page.close(9);
                case "input" -> {
                    // type|name|value[|required]: operand 18 is 0 where an empty text is refused
                    if (arg(a, 3).equals("required")) {
                        page.element(10, null, 2, INPUT_TYPES.get(a[0]), 3, a[1], 5, arg(a, 2), 18, 0);
                    } else {
                        page.element(10, null, 2, INPUT_TYPES.get(a[0]), 3, a[1], 5, arg(a, 2));
                    }
                }
                case "submit" -> page.element(10, null, 2, 2, 5, rest);
                case "checkbox", "radio" -> {
                    // name|value|label[|checked]
                    if (arg(a, 3).equals("checked")) {
                        page.element(10, null, 2, INPUT_TYPES.get(key), 3, a[0], 5, a[1], 7, null);
                    } else {
                        page.element(10, null, 2, INPUT_TYPES.get(key), 3, a[0], 5, a[1]);
                    }
                    page.text(" " + a[2]);
                    page.lineBreak();
                }
                case "select" -> {
                    // name|value=Label,value=Label*   (* marks the selected option)
                    page.open(11, 2, a[0]);
                    for (String option : a[1].split(",")) {
                        boolean selected = option.endsWith("*");
                        String[] v = (selected ? option.substring(0, option.length() - 1) : option).split("=", 2);
                        if (selected) {
                            page.element(12, v[1], 1, v[0], 2, null);
                        } else {
                            page.element(12, v[1], 1, v[0]);
                        }
                    }
                    page.close(11);
                }
                case "app" -> {
                    // games.App_<mode> or the game script <mode>, width, height[, activeable]; its
                    // parameter "activeable" 1 (the default) gives it the keys, 0 leaves them to the page
                    page.open(16, 2, a[0], 3, arg(a, 1), 4, arg(a, 2));
                    page.element(17, null, 1, "activeable", 2, arg(a, 3).isEmpty() ? "1" : a[3]);
                    page.close(16);
                }
                case "dialog" -> {
                    // title|body|left label|right label: a deferred sub-page
                    page.open(22);
                    page.element(4, null, 5, a[0], 6, arg(a, 2), 7, arg(a, 3));
                    page.text(arg(a, 1));
                    page.close(22);
                    // element 123, kind 3 "hits=1" (text 280 + a count): MethodCompiler.handleTime
                    // sets position, which makes the engine show the sub-page (TouchTarget.commit)
                    page.element(123, null, 1, 3, 2, "hits=1");
                }
                default -> throw new IOException("unknown line: " + line);
            }
        }
        // The page settings (element 4) come first: title, soft-key labels (6, 7) and actions (8, 9).
        Page settings = new Page();
        List<Object> attributes = new ArrayList<>();
        if (title != null) {
            attributes.add(5);
            attributes.add(title);
        }
        if (left != null) {
            attributes.addAll(List.of(6, left[0], 8, arg(left, 1)));
        }
        if (right != null) {
            attributes.addAll(List.of(7, right[0], 9, arg(right, 1)));
        }
        if (onload >= 0) {
            attributes.addAll(List.of(12, onload)); // the script procedure run when the page is shown
        }
        if (!attributes.isEmpty()) {
            settings.element(4, null, attributes.toArray());
            page.code.insert(0, settings.code);
        }
        return page;
    }

    /** "${name:default}" in a page: the field name sent with the request, else the property name, else default. */
    static List<String> fill(List<String> lines, Map<String, List<String>> fields) {
        List<String> filled = new ArrayList<>();
        Pattern place = Pattern.compile("\\$\\{(\\w+)(?::([^}]*))?}");
        for (String line : lines) {
            Matcher m = place.matcher(line);
            StringBuilder b = new StringBuilder();
            while (m.find()) {
                List<String> sent = fields.get(m.group(1));
                String value = sent != null && !sent.get(0).isEmpty() ? sent.get(0)
                        : System.getProperty(m.group(1), m.group(2) == null ? "" : m.group(2));
                m.appendReplacement(b, Matcher.quoteReplacement(value));
            }
            filled.add(m.appendTail(b).toString());
        }
        return filled;
    }

    static String arg(String[] a, int i) {
        return i < a.length ? a[i] : "";
    }

    /** Style data (ComputedStyle.applyStyleData): codes and little-endian ints, two bytes a char. */
    static String styleData(String spec) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (String part : spec.split(";")) {
            String[] kv = part.strip().split("=", 2);
            switch (kv[0]) {
                case "bg" -> { b.write(1); le32(b, color(kv[1])); }
                case "color" -> { b.write(20); le32(b, color(kv[1])); }
                case "border" -> {
                    // width colour: code 4 with tag 0 width, tag 1 line style, tag 2 colour
                    String[] w = kv[1].strip().split("\\s+");
                    b.write(4);
                    b.write(0);
                    le32(b, Integer.parseInt(w[0]));
                    b.write(1);
                    b.write(0);
                    b.write(2);
                    le32(b, color(w[1]));
                }
                default -> throw new IllegalArgumentException("unknown style: " + part);
            }
        }
        if (b.size() % 2 != 0) {
            b.write(100); // a code that takes no arguments
        }
        byte[] bytes = b.toByteArray();
        StringBuilder chars = new StringBuilder();
        for (int i = 0; i < bytes.length; i += 2) {
            chars.append((char) ((bytes[i] & 0xFF) << 8 | bytes[i + 1] & 0xFF));
        }
        return chars.toString();
    }

    static int color(String hex) {
        return Integer.parseInt(hex.strip().replace("#", ""), 16);
    }

    static void le32(ByteArrayOutputStream b, int v) {
        b.write(v);
        b.write(v >> 8);
        b.write(v >> 16);
        b.write(v >> 24);
    }

    static void utf16(ByteArrayOutputStream b, String s) {
        le32(b, s.length());
        utf16chars(b, s);
    }

    static void utf16chars(ByteArrayOutputStream b, String s) {
        for (char c : s.toCharArray()) {
            b.write(c);
            b.write(c >> 8);
        }
    }

    /** One page: the markup chars (start.md), its style rules and its images (data blocks 1..n). */
    static final class Page {
        String back;
        String forward;
        final StringBuilder code = new StringBuilder();
        final List<String[]> styles = new ArrayList<>();
        final List<Object[]> resources = new ArrayList<>();
        Script script;
        final List<Script> games = new ArrayList<>();

        /** The attributes plus the event attributes "event=procedure,..." of a[i] (link opcodes 7, 8, 9, 15). */
        Object[] events(String[] a, int i, Object... attributes) throws IOException {
            List<Object> all = new ArrayList<>(List.of(attributes));
            for (String e : arg(a, i).split(",")) {
                if (!e.isBlank()) {
                    String[] kv = e.strip().split("=");
                    all.add(List.of("onfocus", "onblur", "onclick", "", "", "", "", "", "onkey").indexOf(kv[0]) + 7);
                    all.add(script.handler(kv[1]));
                }
            }
            return all.toArray();
        }

        /** Start of element type with (opcode, value) attributes: Integer, String or null. */
        void open(int type, Object... attributes) {
            code.append((char) (type << 7 | attributes.length / 2));
            for (int i = 0; i < attributes.length; i += 2) {
                int opcode = (Integer) attributes[i];
                Object value = attributes[i + 1];
                if (value instanceof Integer n) {
                    code.append((char) (2 << 8 | opcode)).append((char) (n & 0xFFFF)).append((char) (n >>> 16));
                } else if (value instanceof String s) {
                    code.append((char) (3 << 8 | opcode)).append((char) s.length()).append(s);
                } else {
                    code.append((char) (4 << 8 | opcode));
                }
            }
        }

        void close(int type) {
            code.append((char) (0x4000 | type << 7));
        }

        void element(int type, String text, Object... attributes) {
            open(type, attributes);
            if (text != null) {
                text(text);
            }
            close(type);
        }

        void text(String s) {
            if (!s.isEmpty()) {
                code.append((char) (0x8000 | s.length())).append(s);
            }
        }

        void lineBreak() {
            open(2);
            close(2);
        }

        /** A square image "rrggbb WxH", added as a data block of the page; returns its number (1..n). */
        int image(String spec) throws IOException {
            String[] s = spec.strip().split("\\s+");
            String[] size = (s.length > 1 ? s[1] : "16x16").split("x");
            BufferedImage image = new BufferedImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(color(s[0])));
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            resources.add(new Object[] {"img" + resources.size(), png.toByteArray()});
            return resources.size();
        }

        /** 00 00, the signature, then the page stream that DataLoader.load reads. */
        byte[] encode() {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            b.write(0);
            b.write(0);
            b.writeBytes(SIGNATURE);
            // the resources: each game script's package under its name (the app element of that
            // name runs it, Widget.startApplication); images are data blocks (Widget.findImage)
            le32(b, games.size());
            for (Script game : games) {
                utf16(b, game.name);
                byte[] bytes = game.pack();
                le32(b, bytes.length);
                b.writeBytes(bytes);
            }
            if (back == null && forward == null) {
                b.write(0); // no frame-stack block
            } else {
                // frame stack (Node.load): rows of type 1 {params 0, branch, leaf, value}; the
                // client finds the back page under value 1 and the forward page under 2
                b.write(1);
                b.write((back != null ? 1 : 0) + (forward != null ? 1 : 0));
                for (int value = 1; value <= 2; value++) {
                    String leaf = value == 1 ? back : forward;
                    if (leaf != null) {
                        b.write(1);
                        b.write(0);
                        b.write(4);
                        utf16chars(b, value == 1 ? "back" : "next");
                        b.write(leaf.length());
                        utf16chars(b, leaf);
                        b.write(value);
                    }
                }
            }
            le32(b, 0); // no string table: all texts are literal
            utf16(b, code.toString());
            le32(b, styles.size());
            for (String[] style : styles) {
                b.write(0xFF); // type -1: a class rule
                b.write(0xFF);
                utf16(b, style[1]);
                utf16(b, style[0]);
            }
            le32(b, 1 + resources.size()); // chunk 0: the page script (Script.chunk), if any; then one per image
            byte[] chunk0 = script == null ? new byte[0] : script.chunk();
            b.write(0);
            le32(b, chunk0.length);
            b.writeBytes(chunk0);
            for (Object[] resource : resources) {
                byte[] bytes = (byte[]) resource[1];
                b.write(0);
                le32(b, bytes.length);
                b.writeBytes(bytes);
            }
            return b.toByteArray();
        }
    }

    // ---------------------------------------------------------------- script encoder

    /**
     * A page's script: the lines between "script" and "endscript" (format in stubs/pages/README.txt),
     * compiled to the package that GameSession.loadGame reads, its procedures in the tokens of
     * TokenReader / ScriptInterpreter (notes/script-engine.md). Chunk 0 of the page carries it.
     */
    static final class Script {
        // The methods of the built-in objects, in their table order (row r calls method r - 1).
        static final Map<String, String> METHODS = new java.util.HashMap<>(Map.of(
                "SCV8Array", "size putInt put getInt get insertInt insert remove removeAll create getNewInstance getString putString insertString set setString setInt",
                "SCV8String", "length appendChar set append indexOf toLowerCase toUpperCase toString subString trim charAt startsWith compareTo equalsIgnoreCase reset reverse lastIndexOf endsWith valueOf split getNewInstance",
                "SCImage", "saveAs resizeTo getHeight getWidth create isValid release",
                "SCSoundClip", "saveAs create isValid",
                "SCNetPackage", "getInt getIntCount getString getStringCount getIntArray getIntArrayCount getStringArray getStringArrayCount getImage getImageCount getSoundClip getSoundClipCount"));
        static {
            // the script DOM, the controls and the game widgets
            METHODS.put("SCDOMElement", "bindWith createChildDOM setImage setText getText attachEvent setAttribute remove getUniqueId removeEvent setFocus");
            METHODS.put("SCStyleSheet", "setPosTop getPosTop setPosWidth getPosWidth setPosHeight getPosHeight setColor getColor setAlign getAlign setTextDecoration getTextDecoration setBackgroundColor getBackgroundColor setLineHeight getLineHeight setFontSize getFontSize setFontWeight getFontWeight setDisplay getDisplay setVisibility getVisibility setPosRight getPosRight setPosBottom getPosBottom setPadding getPaddingTop getPaddingRight getPaddingBottom getPaddingLeft setMargin getMarginTop getMarginRight getMarginBottom getMarginLeft setBorderWidth getBorderTopWidth getBorderRightWidth getBorderBottomWidth getBorderLeftWidth setBorderStyle getBorderTopStyle getBorderRightStyle getBorderBottomStyle getBorderLeftStyle setBorderColor getBorderTopColor getBorderRightColor getBorderBottomColor getBorderLeftColor setPosLeft getPosLeft bindWith setFloat");
            METHODS.put("SCGameForm", "");
            METHODS.put("SCButtonCtrl", "createTextButton createImageButton resizeTo moveTo attachEvent setBorderColor setBackgroundColor setColor setVisible setCaption setImage enableBorder getCaption getName getNewInstance getUniqueId setUniqueId");
            METHODS.put("SCLabelCtrl", "create moveTo setVisible setText setBackgroundColor setColor setLineHeight setAlign setTextDecoration getNewInstance setLink attachEvent getUniqueId setUniqueId bindWith getGameForm getOwnerDom");
            String box = "create moveTo isChecked setBorderColor setVisible setBackgroundColor setChecked getNewInstance setColor setTextBackgroundColor setTextColor attachEvent getUniqueId setUniqueId getName getValue bindWith getGameForm getOwnerDom";
            METHODS.put("SCCheckBox", box);
            METHODS.put("SCRadioBox", box);
            METHODS.put("SCDroplistCtrl", "create addItem deleteItem setWidth setBackgroundColor setColor setBorderColor setVisible setDefaultSelected getValue getName getNewInstance attachEvent getUniqueId setUniqueId bindWith getGameForm getOwnerDom getItemCount");
            METHODS.put("SCImageCtrl", "create moveTo setVisible getNewInstance attachEvent getUniqueId setUniqueId bindWith getGameForm getOwnerDom setImage getImage");
            METHODS.put("SCTextBox", "create moveTo resizeTo attachEvent setBorderColor setBackgroundColor setColor setVisible setValue getValue getName getNewInstance setType getUniqueId setUniqueId bindWith getGameForm getOwnerDom");
            METHODS.put("GameUI1", "isDialogOpenning getDialogHeight getDialogTextAreaTop getDialogImageAreaTop getDialogCommandAreaTop createDialog showDialog setDialogEnv setListColors setListEnv createList addListItem setListCommand addListLink hideList showList getListSelectedItemType getListSelectedAreaX getListSelectedAreaY getListSelectedAreaWidth getListSelectedAreaHeight getListScrollAreaY getListScrollAreaHeight getListScrollPercent getListID isListOpenning setListItemInfo removeListItem getListSelectedAreaType setListGroupColors setListGroupEnv addList setListSize hideListGroup getDialogY getDialogScrollPrecent getListSelectedItemID showListGroup createListGroup getListGroupTBX getListGroupShowedTBC getListGroupTBItemWidth getListGroupTBItemState getListGroupTAExistsL getListGroupTAExistsR getListGroupTBY getListGroupTBH getListGroupX getListGroupY getListGroupWidth getListGroupHeight getListX getListY getListWidth getListHeight getDialogWidth getListGroupTitleHeight getListTitleHeight getDialogTitleAreaHeight getListItemVisibleCount getListItemVisibleY getListItemVisibleHeight getListItemVisibleWidth getDialogButtonSelected getDialogButtonCount getDialogButtonX getDialogButtonWidth getDialogButtonHeight getDialogButtonY activeList getIsListActived deactiveList insertListItem getDialogType getListItemCount getDialogButtonType getDialogX getListRID getListSelectedItemCommand");
            METHODS.put("GameUI2", "showAni createAni hideAni removeAni createSmartRect drawSmartRect");
            METHODS.put("PaintBoard", "createBoard setColor fillRect drawImage drawBoard setFont drawString getFontHeight getCharsWidth setClip getBoardWidth getBoardHeight drawLine clipRect getColor roundFill roundRect drawArc translate gradientFill getClipX getClipY getTranslateX getTranslateY getClipWidth getClipHeight fillArc fillTriangle drawRect drawStringW release drawRegion");
        }
        // Operator lead bytes (a lead b from 33 to 63 is the token b << 8); & | << >> are whole tokens.
        static final Map<String, Integer> OPERATORS = Map.ofEntries(Map.entry("not", 43), Map.entry("<=", 44),
                Map.entry(">=", 45), Map.entry("<", 46), Map.entry(">", 47), Map.entry("<>", 48), Map.entry("=", 49),
                Map.entry("or", 50), Map.entry("and", 51), Map.entry("%", 52), Map.entry("/", 53), Map.entry("*", 54),
                Map.entry("-", 55), Map.entry("+", 56), Map.entry("&", 161), Map.entry("|", 162), Map.entry("<<", 163),
                Map.entry(">>", 165));
        static final Pattern TOKEN = Pattern.compile("\\s*(\\d+|\"[^\"]*\"|@?\\w+|<=|>=|<>|<<|>>|\\S)");

        /** A variable: kind 'i' int, 's' string, 'o' object; shared (a global) or the procedure's own. */
        record Var(char kind, boolean shared, boolean array, int index, String type) {}

        /** The root (globals) or one procedure: what GameSession.readScript reads for it. */
        static final class Scope {
            final Map<String, Var> vars = new LinkedHashMap<>();
            final List<Integer> ints = new ArrayList<>();
            final List<String> strings = new ArrayList<>();
            final List<Integer> objects = new ArrayList<>();
            final List<Integer> intArrays = new ArrayList<>();
            final List<Integer> stringArrays = new ArrayList<>();
            byte[] code = new byte[0];
        }

        final String name;
        final List<String> lines = new ArrayList<>();
        final List<String> classes = new ArrayList<>();
        final Scope root = new Scope();
        final List<String> procedures = new ArrayList<>();
        final List<Scope> bodies = new ArrayList<>();
        final List<Object[]> resources = new ArrayList<>();
        boolean done;
        Scope scope;
        int at;

        Script(String name) {
            this.name = name.isEmpty() ? "page" : name;
        }

        /** Takes one line of the section; "endscript" ends it and compiles the script. */
        void add(String line) throws IOException {
            if (line.equals("endscript")) {
                done = true;
                compile();
            } else if (!line.isEmpty() && !line.startsWith("#")) {
                lines.add(line);
            }
        }

        /** The procedure's index: the event attributes name it by its place in chunk 0's handler list. */
        int handler(String proc) throws IOException {
            int i = procedures.indexOf(proc);
            if (i < 0) {
                throw new IOException("no procedure " + proc);
            }
            return i;
        }

        void compile() throws IOException {
            // first the globals, resources and procedure names, so that any procedure may use them
            scope = root;
            boolean inside = false;
            for (String line : lines) {
                if (line.startsWith("proc ")) {
                    procedures.add(line.substring(5).split("\\(")[0].strip());
                    inside = true;
                } else if (line.equals("end")) {
                    inside = false;
                } else if (!inside && line.startsWith("resource ")) {
                    String[] r = line.substring(9).strip().split("\\s+", 2);
                    resources.add(new Object[] {r[0], resourceBytes(r.length > 1 ? r[1] : "0")});
                } else if (!inside && !declare(line, true)) {
                    throw new IOException("not a global: " + line);
                }
            }
            for (at = 0; at < lines.size(); at++) {
                String line = lines.get(at);
                if (line.startsWith("proc ")) {
                    scope = new Scope();
                    bodies.add(scope);
                    String params = line.substring(line.indexOf('(') + 1, line.lastIndexOf(')'));
                    for (String p : params.split(",")) {
                        if (!p.isBlank() && !declare(p.strip(), false)) {
                            throw new IOException("not a parameter: " + p);
                        }
                    }
                    at++;
                    scope.code = block("end");
                }
            }
        }

        /** "int n = 3", "str s = \"x\"", "obj SCV8String t", "int a[4]", "str a[2]". */
        boolean declare(String line, boolean shared) throws IOException {
            Matcher m = Pattern.compile("(int|str|obj)\\s+(?:(\\w+)\\s+)?(\\w+)(?:\\[(\\d+)\\])?\\s*(?:=\\s*(.*))?").matcher(line);
            if (!m.matches() || m.group(1).equals("obj") != (m.group(2) != null)) {
                return false;
            }
            String init = m.group(5) == null ? "" : m.group(5).strip();
            char kind = m.group(1).charAt(0);
            boolean array = m.group(4) != null;
            int index;
            if (array) {
                List<Integer> sizes = kind == 'i' ? scope.intArrays : scope.stringArrays;
                sizes.add(Integer.parseInt(m.group(4)));
                index = sizes.size() - 1;
            } else if (kind == 'i') {
                scope.ints.add(init.isEmpty() ? 0 : Integer.parseInt(init));
                index = scope.ints.size() - 1;
            } else if (kind == 's') {
                scope.strings.add(init.isEmpty() ? "" : init.substring(1, init.length() - 1));
                index = scope.strings.size() - 1;
            } else {
                if (!METHODS.containsKey(m.group(2))) {
                    throw new IOException("unknown class " + m.group(2));
                }
                if (!classes.contains(m.group(2))) {
                    classes.add(m.group(2));
                }
                scope.objects.add(classes.indexOf(m.group(2)));
                index = scope.objects.size() - 1;
            }
            scope.vars.put(m.group(3), new Var(kind, shared, array, index, m.group(2)));
            return true;
        }

        /** Statements up to one of the given end words (left in lines[at]). */
        byte[] block(String... ends) throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (; at < lines.size(); at++) {
                String line = lines.get(at).strip();
                String word = line.split("\\s+")[0];
                if (List.of(ends).contains(word)) {
                    return b.toByteArray();
                }
                if (declare(line, false)) {
                    continue; // a local: its initial value, no code
                }
                String rest = line.substring(word.length()).strip();
                switch (word) {
                    case "if" -> {
                        // if cond ; J body [else ; J2 body2] endif ;  (J, J2: bytes to skip, ScriptInterpreter.executeIf)
                        b.write(62);
                        expression(b, rest);
                        b.write(63);
                        at++;
                        byte[] body = block("else", "endif");
                        number(b, body.length);
                        b.writeBytes(body);
                        if (lines.get(at).strip().equals("else")) {
                            at++;
                            byte[] other = block("endif");
                            b.write(60);
                            b.write(63);
                            number(b, other.length + 1);
                            b.writeBytes(other);
                        }
                        b.write(61);
                        b.write(63);
                    }
                    case "while" -> { // while cond ; body endwhile ;
                        b.write(59);
                        expression(b, rest);
                        b.write(63);
                        at++;
                        b.writeBytes(block("endwhile"));
                        b.write(58);
                        b.write(63);
                    }
                    case "return" -> {
                        b.write(57);
                        expression(b, rest);
                        b.write(63);
                    }
                    default -> {
                        // "target = expression" or a call; the first "=" outside brackets assigns
                        Matcher m = Pattern.compile("(\\w+(?:\\[.*?\\])?)\\s*=(?!=)(.*)").matcher(line);
                        if (m.matches() && lookup(m.group(1).split("\\[")[0]) != null) {
                            expression(b, m.group(1));
                            b.write(42);
                            expression(b, m.group(2));
                        } else {
                            expression(b, line);
                        }
                        b.write(63);
                    }
                }
            }
            throw new IOException("missing " + String.join("/", ends));
        }

        Var lookup(String name) {
            Var v = scope.vars.get(name);
            return v != null ? v : root.vars.get(name);
        }

        /** An expression, token for token: the interpreter itself parses it. */
        void expression(ByteArrayOutputStream b, String text) throws IOException {
            Matcher m = TOKEN.matcher(text);
            List<String> tokens = new ArrayList<>();
            while (m.find()) {
                tokens.add(m.group(1));
            }
            String type = null; // the class of the object whose method may follow
            for (int i = 0; i < tokens.size(); i++) {
                String t = tokens.get(i);
                String next = i + 1 < tokens.size() ? tokens.get(i + 1) : "";
                Var v = lookup(t);
                if (t.matches("\\d+")) {
                    number(b, Integer.parseInt(t));
                } else if (t.startsWith("\"")) {
                    // a text: one of the procedure's own STRING variables, holding it from the start
                    String s = t.substring(1, t.length() - 1);
                    if (!scope.strings.contains(s)) {
                        scope.strings.add(s);
                    }
                    operand(b, 208, scope.strings.indexOf(s));
                } else if (OPERATORS.containsKey(t)) {
                    b.write(OPERATORS.get(t));
                } else if (t.equals("(") || t.equals("[")) {
                    b.write(40);
                } else if (t.equals(")") || t.equals("]")) {
                    b.write(39);
                } else if (t.equals(",")) {
                    b.write(41);
                } else if (t.equals(".")) {
                    // a method: row r of the object's table calls method r - 1
                    String method = tokens.get(++i);
                    List<String> names = List.of(METHODS.getOrDefault(type, "").split(" "));
                    if (!names.contains(method)) {
                        throw new IOException(type + " has no method " + method);
                    }
                    b.write(36);
                    b.write(names.indexOf(method) + 1);
                } else if (t.startsWith("@")) {
                    operand(b, 128, Integer.parseInt(t.substring(1))); // a built-in function by its opcode
                } else if (next.equals("(") && procedures.contains(t)) {
                    operand(b, 144, procedures.indexOf(t));
                } else if (v == null) {
                    throw new IOException("unknown name " + t + " in: " + text);
                } else if (v.array) {
                    // shared INT/STRING array element 168/172, own 200/244
                    operand(b, v.kind == 'i' ? (v.shared ? 168 : 200) : (v.shared ? 172 : 244), v.index);
                } else if (v.kind == 'i' && !v.shared && v.index <= 32) {
                    b.write(v.index); // own INT variables 0-32 are one byte
                } else {
                    // INT: shared 160, own 192; STRING: shared 164, own 208; OBJECT: shared 180, own 176
                    operand(b, switch (v.kind) {
                        case 'i' -> v.shared ? 160 : 192;
                        case 's' -> v.shared ? 164 : 208;
                        default -> v.shared ? 180 : 176;
                    }, v.index);
                    type = v.type;
                }
            }
        }

        static void operand(ByteArrayOutputStream b, int lead, int value) {
            b.write(lead);
            b.write(value);
            b.write(value >> 8);
        }

        /** A number: 0x40 + 13 bits, or 0xE0 + 27 bits (TokenReader). */
        static void number(ByteArrayOutputStream b, int n) {
            if (n < 0x2000) {
                b.write(0x40 | n >> 8);
                b.write(n);
            } else {
                b.write(0xE0 | n >> 24 & 7);
                b.write(n >> 16);
                b.write(n >> 8);
                b.write(n);
            }
        }

        /** "rrggbb WxH": a PNG of that colour with noise (about 3 W H bytes); "N": N bytes. */
        static byte[] resourceBytes(String spec) throws IOException {
            String[] s = spec.split("\\s+");
            if (s.length < 2) {
                return new byte[Integer.parseInt(s[0])];
            }
            String[] size = s[1].split("x");
            BufferedImage image = new BufferedImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]), BufferedImage.TYPE_INT_RGB);
            java.util.Random noise = new java.util.Random(spec.hashCode());
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    image.setRGB(x, y, color(s[0]) ^ noise.nextInt(0x202020));
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return png.toByteArray();
        }

        /** What GameSession.readScript reads for one session. */
        void session(ByteArrayOutputStream b, Scope s, List<Scope> children) {
            le32(b, s.code.length);
            b.writeBytes(s.code);
            le32(b, s.ints.size());
            s.ints.forEach(n -> le32(b, n));
            le32(b, s.strings.size());
            s.strings.forEach(t -> utf16(b, t));
            le32(b, s.objects.size());
            s.objects.forEach(n -> le32(b, n));
            le32(b, 0);
            le32(b, 0);
            le32(b, s.intArrays.size());
            for (int size : s.intArrays) {
                le32(b, size);
                for (int i = 0; i < size; i++) {
                    le32(b, 0);
                }
            }
            le32(b, s.stringArrays.size());
            for (int size : s.stringArrays) {
                le32(b, size);
                for (int i = 0; i < size; i++) {
                    utf16(b, "");
                }
            }
            le32(b, 0); // no OBJECT arrays
            // every session names the classes: a call creates the callee's objects from the caller's table
            le32(b, classes.size());
            classes.forEach(c -> utf16(b, "dalroria." + c));
            le32(b, children.size());
            children.forEach(c -> session(b, c, List.of()));
        }

        /** The package (GameSession.loadGame). */
        byte[] pack() {
            ByteArrayOutputStream p = new ByteArrayOutputStream();
            utf16(p, name);
            p.writeBytes(new byte[] {1, 0, 0, 0}); // version
            le32(p, 0);
            le32(p, 0);
            le32(p, resources.size());
            for (Object[] r : resources) {
                utf16(p, (String) r[0]);
                byte[] bytes = (byte[]) r[1];
                le32(p, bytes.length);
                p.writeBytes(bytes);
            }
            le32(p, procedures.size()); // the function table: name and procedure index
            for (int i = 0; i < procedures.size(); i++) {
                utf16(p, procedures.get(i));
                le32(p, i);
            }
            le32(p, 0);
            session(p, root, bodies);
            return p.toByteArray();
        }

        /** Chunk 0: the handler names, then the package. */
        byte[] chunk() {
            byte[] p = pack();
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            le32(b, procedures.size());
            procedures.forEach(n -> utf16(b, n));
            le32(b, p.length);
            b.writeBytes(p);
            return b.toByteArray();
        }
    }

    // ---------------------------------------------------------------- script replies

    /**
     * A reply of one packet named after the path, computed from what was sent (query, URL-encoded
     * or multipart body): ints "count" (fields), "bytes" (body length) and the size of each
     * multipart file part under its name; strings: the command "echo" (string 0, named cmd), then
     * each field's value under its name; an int array "numbers" (the values that are numbers) and a
     * string array "names" (the field names).
     */
    static byte[] packet(String name, Map<String, List<String>> fields, byte[] body, String type) {
        Map<String, Integer> ints = new LinkedHashMap<>();
        if (type != null && type.startsWith("multipart/form-data; boundary=")) {
            // parts: headers, a blank line, the content (NetworkRequestManager.buildMessage)
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split(Pattern.quote("--" + type.substring(30)))) {
                Matcher n = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?").matcher(part);
                int head = part.indexOf("\r\n\r\n");
                if (head < 0 || !n.find()) {
                    continue;
                }
                String content = part.substring(head + 4).replaceAll("\r\n$", "");
                if (n.group(2) != null) {
                    ints.put(n.group(1), content.length());
                } else {
                    String text = new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                    fields.computeIfAbsent(n.group(1), k -> new ArrayList<>()).add(text);
                }
            }
        }
        List<String[]> strings = new ArrayList<>();
        strings.add(new String[] {"echo", "cmd"});
        List<Integer> numbers = new ArrayList<>();
        for (Map.Entry<String, List<String>> field : fields.entrySet()) {
            for (String value : field.getValue()) {
                strings.add(new String[] {value, field.getKey()});
                if (value.matches("-?\\d{1,9}")) {
                    numbers.add(Integer.parseInt(value));
                }
            }
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        le32(b, 1);
        utf16(b, name);
        le32(b, 2 + ints.size() + strings.size() + 2); // every entry of every section
        le32(b, 0); // ints
        le32(b, 2 + ints.size());
        le32(b, fields.size());
        utf16(b, "count");
        le32(b, body.length);
        utf16(b, "bytes");
        ints.forEach((k, v) -> { le32(b, v); utf16(b, k); });
        le32(b, 1); // strings
        le32(b, strings.size());
        for (String[] s : strings) {
            utf16(b, s[0]);
            utf16(b, s[1]);
        }
        le32(b, 2); // int arrays
        le32(b, 1);
        le32(b, numbers.size());
        numbers.forEach(v -> le32(b, v));
        utf16(b, "numbers");
        le32(b, 3); // string arrays
        le32(b, 1);
        le32(b, fields.size());
        fields.keySet().forEach(k -> utf16(b, k));
        utf16(b, "names");
        return b.toByteArray();
    }

    /**
     * The answer to GameSession.tick's image fetch "p=a,b,...": one packet per name whose string 0
     * is the command BFImage (config.bfImageName, named cmd), string 1 the name (named name), image 0
     * a 32x32 PNG (named image).
     */
    static byte[] images(String names) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        String[] list = names.split(",");
        le32(b, list.length);
        for (String name : list) {
            byte[] png = Script.resourceBytes(String.format("%06x 32x32", name.hashCode() & 0xFFFFFF));
            utf16(b, "image");
            le32(b, 3);
            le32(b, 1); // strings
            le32(b, 2);
            utf16(b, "BFImage");
            utf16(b, "cmd");
            utf16(b, name);
            utf16(b, "name");
            le32(b, 4); // images
            le32(b, 1);
            le32(b, png.length);
            b.writeBytes(png);
            utf16(b, "image");
        }
        return b.toByteArray();
    }
}
