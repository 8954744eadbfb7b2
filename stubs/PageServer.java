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
//   net      a script reply (packet format of GameSession.sendPackage / SCNetPackage.loadData)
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
                reply = packet(name, fields, body);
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
                reply = parse(Files.readAllLines(file, StandardCharsets.UTF_8)).encode();
            }
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.getResponseHeaders().set(CHECK_HEADER, CHECK_VALUE);
            exchange.sendResponseHeaders(200, 0);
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
        for (String raw : lines) {
            String line = raw.stripLeading().replace("\r", "");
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
                case "link" -> page.element(1, a[1], 2, a[0]);
                case "image" -> {
                    int ref = page.image(a[0]);
                    page.element(8, null, 2, ref, 7, arg(a, 1), 6, arg(a, 2).equals("right") ? 2 : 1);
                }
                case "style" -> page.styles.add(new String[] {a[0], styleData(a[1])});
                case "block" -> page.element(14, a[1], 14, a[0]);
                case "form" -> page.open(9, 2, a[0], 3, arg(a, 1).isEmpty() ? "form" : a[1]);
                case "end" -> page.close(9);
                case "input" -> page.element(10, null, 2, INPUT_TYPES.get(a[0]), 3, a[1], 5, arg(a, 2));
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
                case "dialog" -> {
                    // title|body|left label|right label: a deferred sub-page
                    page.open(22);
                    page.element(4, null, 5, a[0], 6, arg(a, 2), 7, arg(a, 3));
                    page.text(arg(a, 1));
                    page.close(22);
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
        if (!attributes.isEmpty()) {
            settings.element(4, null, attributes.toArray());
            page.code.insert(0, settings.code);
        }
        return page;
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
        for (char c : s.toCharArray()) {
            b.write(c);
            b.write(c >> 8);
        }
    }

    /** One page: the markup chars (start.md), its style rules and its resources. */
    static final class Page {
        final StringBuilder code = new StringBuilder();
        final List<String[]> styles = new ArrayList<>();
        final List<Object[]> resources = new ArrayList<>();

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

        /** A square image "rrggbb WxH", added to the page's resources; returns its index. */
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
            return resources.size() - 1;
        }

        /** 00 00, the signature, then the page stream that DataLoader.load reads. */
        byte[] encode() {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            b.write(0);
            b.write(0);
            b.writeBytes(SIGNATURE);
            le32(b, resources.size());
            for (Object[] resource : resources) {
                utf16(b, (String) resource[0]);
                byte[] bytes = (byte[]) resource[1];
                le32(b, bytes.length);
                b.writeBytes(bytes);
            }
            b.write(0); // no frame-stack block
            le32(b, 0); // no string table: all texts are literal
            utf16(b, code.toString());
            le32(b, styles.size());
            for (String[] style : styles) {
                b.write(0xFF); // type -1: a class rule
                b.write(0xFF);
                utf16(b, style[1]);
                utf16(b, style[0]);
            }
            le32(b, 1); // one chunk: no page script
            b.write(0);
            le32(b, 0);
            return b.toByteArray();
        }
    }

    // ---------------------------------------------------------------- script replies

    /**
     * A reply of one packet named after the path: string 0 is the command "echo", then each sent
     * field's value under its name and each multipart part's name; ints "count" (fields) and
     * "bytes" (body length).
     */
    static byte[] packet(String name, Map<String, List<String>> fields, byte[] body) {
        List<String[]> strings = new ArrayList<>();
        strings.add(new String[] {"echo", ""});
        for (Map.Entry<String, List<String>> field : fields.entrySet()) {
            for (String value : field.getValue()) {
                strings.add(new String[] {value, field.getKey()});
            }
        }
        Matcher part = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"").matcher(new String(body, StandardCharsets.ISO_8859_1));
        while (part.find()) {
            strings.add(new String[] {part.group(1), "part"});
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        le32(b, 1);
        utf16(b, name);
        le32(b, 2 + strings.size()); // every entry of every section
        le32(b, 0); // ints
        le32(b, 2);
        le32(b, fields.size());
        utf16(b, "count");
        le32(b, body.length);
        utf16(b, "bytes");
        le32(b, 1); // strings
        le32(b, strings.size());
        for (String[] s : strings) {
            utf16(b, s[0]);
            utf16(b, s[1]);
        }
        return b.toByteArray();
    }
}
