// A stand-in for the game's server, which is outside this program. It lets the embedded game
// (games.App_war2) run on this machine: it keeps a small world (one player with two cities, their
// 73 building slots, build queue and resources, a map around them, chat lines, expeditions and a
// battle) and answers the game's requests from it.
//
//   java stubs/War2Server.java 8081 [address of the game page]     (run from the repository root)
//
// The game finds it through the page variable war2init (its base address, set by the page
// stubs/pages/war2.txt of the page server stand-in) and asks
//   <war2init>/ww2?cmd=C[,p..][!C2[,p..]..][&k=v..]   answered with reply packets, one per command
//                                                     (GameSession.sendPackage, SCNetPackage), the
//                                                     names App_war2.drawArray reads
//   <war2init>/ww2?page=P[,p..][!..]&ispage=1&..      answered with a plain page, encoded by
//                                                     stubs/PageServer.java (compiled at start)
// The optional address is the game page: the pages offer it as their way back.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.tools.ToolProvider;

public class War2Server {
    static String gamePage;
    static Method parsePage;
    static Method encodePage;
    static final World world = new World();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
        gamePage = args.length > 1 ? args[1] : null;
        loadPageEncoder();
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", War2Server::handle);
        server.start();
        System.out.println("game server stand-in: http://localhost:" + port + " (war2init)");
    }

    /** Compiles stubs/PageServer.java and keeps its page encoder: parse(lines).encode(). */
    static void loadPageEncoder() throws Exception {
        Path source = Path.of("stubs/PageServer.java");
        Path classes = Files.createTempDirectory("pageserver");
        if (ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", "-d", classes.toString(),
                source.toString()) != 0) {
            throw new IOException("cannot compile " + source);
        }
        ClassLoader loader = new URLClassLoader(new java.net.URL[] {classes.toUri().toURL()});
        Class<?> pageServer = loader.loadClass("PageServer");
        parsePage = pageServer.getDeclaredMethod("parse", List.class);
        parsePage.setAccessible(true);
        encodePage = loader.loadClass("PageServer$Page").getDeclaredMethod("encode");
        encodePage.setAccessible(true);
    }

    static void handle(HttpExchange exchange) throws IOException {
        try {
            String query = exchange.getRequestURI().getRawQuery();
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            Map<String, String> fields = new LinkedHashMap<>();
            for (String pair : (query == null ? "" : query).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
            byte[] reply;
            synchronized (world) {
                world.advance();
                if (fields.containsKey("cmd")) {
                    List<Packet> packets = new ArrayList<>();
                    // a login (its batch has 2501 with the user's fields) starts in the first city, as the game does
                    if (("!" + fields.get("cmd")).contains("!2501,")) {
                        world.city = world.cities.get(0);
                    }
                    for (String command : fields.get("cmd").split("!")) {
                        String[] p = command.split(",", -1);
                        for (int i = 0; i < p.length; i++) {
                            p[i] = URLDecoder.decode(p[i], StandardCharsets.UTF_8);
                        }
                        world.answer(p, fields, packets);
                    }
                    reply = Packet.encode(packets);
                } else {
                    reply = page(fields);
                }
            }
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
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

    /** The pages of the game (mail, tasks, a building's page, ...): what was asked for, and the way back. */
    static byte[] page(Map<String, String> fields) throws Exception {
        List<String> lines = new ArrayList<>();
        String page = URLDecoder.decode(fields.getOrDefault("page", ""), StandardCharsets.UTF_8);
        lines.add("title " + world.pageTitle(page));
        // the way back: the game page, for the player who logged in
        String back = gamePage + "?user=" + URLEncoder.encode(world.player, StandardCharsets.UTF_8);
        if (gamePage != null) {
            lines.add("left \u8fd4\u56de|" + back);
        }
        lines.add("h2 " + world.pageTitle(page));
        lines.add("p page " + page);
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (!field.getKey().equals("page") && !field.getKey().equals("ispage")) {
                lines.add("p " + field.getKey() + " = " + URLDecoder.decode(field.getValue(), StandardCharsets.UTF_8));
            }
        }
        lines.addAll(world.pageLines(page, fields));
        if (gamePage != null) {
            lines.add("link " + back + "|\u8fd4\u56de\u6e38\u620f");
        }
        return (byte[]) encodePage.invoke(parsePage.invoke(null, lines));
    }

    // ---------------------------------------------------------------- reply packets

    /** One reply packet: string "cmd" first (the command it answers), then named ints, texts, int arrays. */
    static final class Packet {
        final Map<String, Integer> ints = new LinkedHashMap<>();
        final Map<String, String> strings = new LinkedHashMap<>();
        final Map<String, int[]> arrays = new LinkedHashMap<>();

        Packet(int command) {
            strings.put("cmd", String.valueOf(command));
        }

        Packet i(String name, int value) {
            ints.put(name, value);
            return this;
        }

        Packet s(String name, String value) {
            strings.put(name, value);
            return this;
        }

        Packet a(String name, int[] values) {
            arrays.put(name, values);
            return this;
        }

        /** int32 packet count; each packet: name, entry count, then sections tag 0 ints, 1 texts, 2 int arrays. */
        static byte[] encode(List<Packet> packets) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            le32(b, packets.size());
            for (Packet p : packets) {
                text(b, p.strings.get("cmd"));
                le32(b, p.ints.size() + p.strings.size() + p.arrays.size());
                le32(b, 1);
                le32(b, p.strings.size());
                for (Map.Entry<String, String> e : p.strings.entrySet()) {
                    text(b, e.getValue());
                    text(b, e.getKey());
                }
                if (!p.ints.isEmpty()) {
                    le32(b, 0);
                    le32(b, p.ints.size());
                    for (Map.Entry<String, Integer> e : p.ints.entrySet()) {
                        le32(b, e.getValue());
                        text(b, e.getKey());
                    }
                }
                if (!p.arrays.isEmpty()) {
                    le32(b, 2);
                    le32(b, p.arrays.size());
                    for (Map.Entry<String, int[]> e : p.arrays.entrySet()) {
                        le32(b, e.getValue().length);
                        for (int v : e.getValue()) {
                            le32(b, v);
                        }
                        text(b, e.getKey());
                    }
                }
            }
            return b.toByteArray();
        }

        static void le32(ByteArrayOutputStream b, int v) {
            b.write(v);
            b.write(v >> 8);
            b.write(v >> 16);
            b.write(v >> 24);
        }

        static void text(ByteArrayOutputStream b, String s) {
            le32(b, s.length());
            for (char c : s.toCharArray()) {
                b.write(c);
                b.write(c >> 8);
            }
        }
    }

    // ---------------------------------------------------------------- the world

    static final class Slot {
        int type;
        int level;
        int id;
        int flag; // 1 building or upgrading, 2 demolishing
        long done; // when the work ends (ms)
    }

    static final class City {
        final int id;
        final String name;
        final int x;
        final int y;
        final int sea;
        final Slot[] slots = new Slot[73];
        // stock, capacity and hourly rate of food, steel, oil and rare metal
        final double[] stock = {1200, 1500, 600, 400};
        final int[] max = {5000, 5000, 5000, 5000};
        final int[] rate = {360, 360, 180, 180};
        int gold = 800;
        int pop = 320;

        City(int id, String name, int x, int y, int sea) {
            this.id = id;
            this.name = name;
            this.x = x;
            this.y = y;
            this.sea = sea;
            for (int i = 0; i < 73; i++) {
                slots[i] = new Slot();
            }
            slots[43].type = 1; // city hall
            slots[43].level = 1;
            slots[72].type = 7; // wall
            slots[72].level = 1;
        }

        Slot build(int slot, int type, int level, int id) {
            slots[slot].type = type;
            slots[slot].level = level;
            slots[slot].id = id;
            return slots[slot];
        }
    }

    static final class Expedition {
        final int id;
        final int kind; // 0 plunder, 1 conquer, 2 transport, 3 scout, 4 dispatch
        int state; // 0 on the way, 1 stationed, 2 at war, 3 returning
        long arrives;
        final int tx;
        final int ty;
        final int war;
        final String name;
        final String from;
        final String to;

        Expedition(int id, int kind, int state, int seconds, int tx, int ty, int war, String name, String from, String to) {
            this.id = id;
            this.kind = kind;
            this.state = state;
            this.arrives = System.currentTimeMillis() + seconds * 1000L;
            this.tx = tx;
            this.ty = ty;
            this.war = war;
            this.name = name;
            this.from = from;
            this.to = to;
        }

        int left() {
            return state == 1 ? 0 : (int) Math.max(0, (arrives - System.currentTimeMillis()) / 1000);
        }
    }

    /** One unit group on the battle line: type (App_war2 unitNames), count, position, stance, target. */
    static final class Unit {
        int type;
        int count;
        int pos;
        int stance; // 0 forward, 1 wait, 2 back
        int target;

        Unit(int type, int count, int pos, int target) {
            this.type = type;
            this.count = count;
            this.pos = pos;
            this.target = target;
        }
    }

    static final class Battle {
        final int id;
        int round = 1;
        long ends; // 0 until the battle is first shown
        boolean ordered;
        final List<Unit> attackers = new ArrayList<>();
        final List<Unit> defenders = new ArrayList<>();
        final StringBuilder report = new StringBuilder();

        Battle(int id) {
            this.id = id;
            attackers.add(new Unit(1, 120, 0, 1));
            attackers.add(new Unit(3, 60, 0, 1));
            attackers.add(new Unit(5, 30, 0, 2));
            defenders.add(new Unit(1, 90, 0, 1));
            defenders.add(new Unit(2, 50, 0, 3));
        }

        static final int ROUND_SECONDS = 10;
        static final int RANGE = 100;

        boolean over() {
            return round > 5 || alive(attackers) == 0 || alive(defenders) == 0;
        }

        static int alive(List<Unit> units) {
            int n = 0;
            for (Unit u : units) {
                n += u.count;
            }
            return n;
        }

        /** One round: units move by their stance (the sides start RANGE apart), then fire at their targets in range. */
        void play() {
            for (Unit u : attackers) {
                u.pos = Math.max(0, Math.min(RANGE, u.pos + (u.stance == 0 ? 25 : u.stance == 2 ? -25 : 0)));
            }
            for (Unit u : defenders) {
                u.pos = Math.max(0, Math.min(RANGE, u.pos + (u.stance == 0 ? 20 : u.stance == 2 ? -20 : 0)));
            }
            fire(attackers, defenders, "\u8fdb\u653b\u65b9");
            fire(defenders, attackers, "\u9632\u5b88\u65b9");
            report.append("\u7b2c").append(round).append("\u56de\u5408\u7ed3\u675f\n");
            round++;
            ordered = false;
            ends = System.currentTimeMillis() + ROUND_SECONDS * 1000L;
        }

        void fire(List<Unit> from, List<Unit> to, String side) {
            for (Unit u : from) {
                if (u.count <= 0) {
                    continue;
                }
                for (Unit t : to) {
                    if (t.count > 0 && (t.type == u.target || u.target == 0) && u.pos + t.pos >= RANGE - 40) {
                        int loss = Math.min(t.count, Math.max(1, u.count / 4));
                        t.count -= loss;
                        report.append(side).append(": ").append(loss).append('\n');
                        break;
                    }
                }
            }
        }
    }

    static final class World {
        static final String[] NAMES = {"", "\u5e02\u653f\u5385", "\u6c11\u5c45", "\u519c\u7530", "\u70bc\u94a2\u5382",
                "\u77f3\u6cb9\u57fa\u5730", "\u7a00\u77ff\u5382", "\u57ce\u5899", "\u79d1\u7814\u4e2d\u5fc3", "\u519b\u6821",
                "\u53c2\u8c0b\u90e8", "\u4ea4\u6613\u6240", "\u4ed3\u5e93", "\u53f8\u4ee4\u90e8", "\u519b\u5de5\u5382",
                "\u8054\u7edc\u4e2d\u5fc3", "\u8f7b\u5de5\u5382", "\u91cd\u5de5\u5382", "\u505c\u673a\u576a",
                "\u822a\u6d77\u534f\u4f1a", "\u8fd0\u8f93\u7ad9", "\u96f7\u8fbe\u7ad9"};
        // seconds a level takes: short, so that a player sees works end
        static final int SECONDS_PER_LEVEL = 20;

        String player = "\u73a9\u5bb6";
        final List<City> cities = new ArrayList<>();
        City city;
        int nextId = 1000;
        final List<String[]> chat = new ArrayList<>(); // type, name, text
        int chatRead;
        int horn = 5;
        final List<Expedition> expeditions = new ArrayList<>();
        final List<Expedition> alerts = new ArrayList<>();
        final List<String[]> reports = new ArrayList<>();
        final Map<Integer, Battle> battles = new LinkedHashMap<>();
        long last = System.currentTimeMillis();

        World() {
            City home = new City(1, "\u6d1b\u9633", 120, 300, 0);
            home.build(0, 3, 2, nextId++);
            home.build(1, 4, 1, nextId++);
            home.build(2, 5, 1, nextId++);
            home.build(3, 6, 1, nextId++);
            home.build(39, 2, 3, nextId++); // houses
            home.build(40, 2, 1, nextId++);
            home.build(41, 14, 2, nextId++); // a factory
            home.build(45, 12, 1, nextId++); // storehouse
            home.slots[43].id = nextId++;
            home.slots[72].id = nextId++;
            City port = new City(2, "\u5929\u6d25", 126, 311, 1);
            port.build(0, 3, 1, nextId++);
            port.build(39, 2, 1, nextId++);
            port.slots[43].id = nextId++;
            port.slots[72].id = nextId++;
            cities.add(home);
            cities.add(port);
            city = home;
            chat.add(new String[] {"0", "\u8001\u5175", "\u6b22\u8fce\u65b0\u7edf\u5e05!"});
            chat.add(new String[] {"4", "", "#00CCFF]\u3010\u7cfb\u3011\u670d\u52a1\u5668\u4e3a\u672c\u673a\u66ff\u8eab"});
            expeditions.add(new Expedition(9001, 0, 2, 0, 130, 305, 7001, "\u6572\u57ce(130,305)", "\u6d1b\u9633", "\u6572\u57ce"));
            expeditions.add(new Expedition(9002, 3, 0, 300, 118, 296, 0, "\u91ce\u5730(118,296)", "\u6d1b\u9633", "\u91ce\u5730"));
            alerts.add(new Expedition(9101, 0, 0, 600, 120, 300, 0, "\u6572\u519b\u6765\u88ad", "\u6572\u57ce", "\u6d1b\u9633"));
            reports.add(new String[] {"9201", "\u4fa6\u67e5\u62a5\u544a", "\u91ce\u5730(118,296)"});
            reports.add(new String[] {"9202", "\u63a0\u593a\u6218\u62a5", "\u6572\u57ce(130,305)"});
            battles.put(7001, new Battle(7001));
        }

        /** Time passes: resources grow, works that are due end. */
        void advance() {
            long now = System.currentTimeMillis();
            double hours = (now - last) / 3600000.0;
            last = now;
            for (City c : cities) {
                for (int r = 0; r < 4; r++) {
                    c.stock[r] = Math.min(c.max[r], c.stock[r] + c.rate[r] * hours);
                }
                for (Slot s : c.slots) {
                    if (s.flag != 0 && s.done <= now) {
                        if (s.flag == 1) {
                            s.level++;
                        } else if (--s.level <= 0 && s.type != 1 && s.type != 7) {
                            s.type = 0;
                            s.level = 0;
                            s.id = 0;
                        }
                        s.flag = 0;
                    }
                }
            }
        }

        static int zoneOffset(int type) {
            return type >= 3 && type <= 6 ? 0 : 39;
        }

        int food(int type, int level) {
            return 40 * (level + 1);
        }

        int steel(int type, int level) {
            return 60 * (level + 1);
        }

        int oil(int type, int level) {
            return type > 7 ? 30 * (level + 1) : 10 * (level + 1);
        }

        int rare(int type, int level) {
            return type > 7 ? 20 * (level + 1) : 0;
        }

        boolean pay(int type, int level) {
            double[] cost = {food(type, level), steel(type, level), oil(type, level), rare(type, level)};
            for (int r = 0; r < 4; r++) {
                if (city.stock[r] < cost[r]) {
                    return false;
                }
            }
            for (int r = 0; r < 4; r++) {
                city.stock[r] -= cost[r];
            }
            return true;
        }

        Slot byId(int id) {
            for (Slot s : city.slots) {
                if (s.id == id && id != 0) {
                    return s;
                }
            }
            return null;
        }

        int slotOf(Slot s) {
            for (int i = 0; i < 73; i++) {
                if (city.slots[i] == s) {
                    return i;
                }
            }
            return -1;
        }

        Packet work(int command, int slot, int flag, int seconds) {
            Slot s = city.slots[slot];
            s.flag = flag;
            s.done = System.currentTimeMillis() + seconds * 1000L;
            return new Packet(command).i("slot", slot).i("id", s.id).i("time", seconds);
        }

        /** Adds the packets that answer one command (p[0] the code, then its parameters). */
        void answer(String[] p, Map<String, String> fields, List<Packet> out) {
            int command = Integer.parseInt(p[0]);
            switch (command) {
                case 501 -> out.add(cities());
                case 503 -> out.add(zone(503, 0, 39));
                case 502 -> out.add(zone(502, 39, 34));
                case 506 -> out.add(catalogue(Integer.parseInt(p[1])));
                case 513 -> out.add(resources());
                case 206 -> out.add(commander());
                case 1805 -> out.add(officers());
                case 806 -> out.add(new Packet(806).a("kind", new int[] {1, 2, 3, 5, 17}).a("count", new int[] {120, 80, 60, 30, 10}));
                case 810 -> out.add(new Packet(810).a("slot", new int[] {2}).a("time", new int[] {90}).a("busy", new int[] {1}));
                case 2501 -> {
                    if (p.length > 3 && !p[3].isEmpty()) {
                        player = p[3];
                    }
                    chatRead = 0;
                    out.add(chat());
                }
                case 10000 -> out.add(chat());
                case 2503, 2504 -> {
                    if (command == 2503) {
                        horn--;
                    }
                    chat.add(new String[] {String.valueOf(command - 2503), player, p[1]});
                    chatRead = chat.size();
                }
                case 2505 -> {
                    chat.add(new String[] {"3", p[1], p[2]});
                    chat.add(new String[] {"2", p[1], "\u6536\u5230: " + p[2]});
                    chatRead = chat.size() - 1;
                }
                case 505 -> {
                    for (City c : cities) {
                        if (c.id == Integer.parseInt(p[1])) {
                            city = c;
                        }
                    }
                }
                case 507 -> {
                    int type = Integer.parseInt(p[1]);
                    int slot = Integer.parseInt(p[2]) + zoneOffset(type);
                    if (city.slots[slot].type == 0 && pay(type, 0)) {
                        city.build(slot, type, 0, nextId++);
                        out.add(work(507, slot, 1, SECONDS_PER_LEVEL));
                    }
                }
                case 510 -> {
                    Slot s = byId(Integer.parseInt(p[1]));
                    if (s != null && s.flag == 0 && pay(s.type, s.level)) {
                        out.add(work(510, slotOf(s), 1, SECONDS_PER_LEVEL * (s.level + 1)));
                    }
                }
                case 509 -> {
                    Slot s = byId(Integer.parseInt(p[1]));
                    if (s != null && s.flag == 0) {
                        out.add(work(509, slotOf(s), 2, SECONDS_PER_LEVEL / 2));
                    }
                }
                case 508 -> {
                    Slot s = byId(Integer.parseInt(p[1]));
                    if (s != null && s.flag != 0) {
                        s.flag = 0;
                        if (s.level == 0) {
                            s.type = 0;
                            s.id = 0;
                        }
                    }
                }
                case 301 -> out.add(region(Integer.parseInt(p[1]), Integer.parseInt(p[2]), Integer.parseInt(p[3]), Integer.parseInt(p[4])));
                case 1207 -> out.add(new Packet(1207).a("x", new int[] {118, 121, 115, 116, 117, 119, 122, 123, 124, 125, 126})
                        .a("y", new int[] {296, 302, 295, 296, 297, 294, 303, 304, 305, 306, 307}));
                case 302 -> out.add(cell(Integer.parseInt(p[1]), Integer.parseInt(p[2])));
                case 1002 -> out.add(expeditions(Integer.parseInt(p[1])));
                case 1117 -> {
                    for (Expedition e : expeditions) {
                        if (String.valueOf(e.id).equals(fields.get("expid"))) {
                            e.state = 3;
                            e.arrives = System.currentTimeMillis() + 120000;
                        }
                    }
                }
                case 1108 -> {
                    Battle b = battles.get(Integer.parseInt(p[1]));
                    if (b != null) {
                        if (b.ends == 0) {
                            b.ends = System.currentTimeMillis() + Battle.ROUND_SECONDS * 1000L;
                        } else if (!b.over() && System.currentTimeMillis() >= b.ends) {
                            b.play();
                        }
                        out.add(battle(b));
                    }
                }
                case 1109 -> {
                    // orders of one unit: round, type, stance, target (the client's side)
                    for (Battle b : battles.values()) {
                        for (Unit u : b.attackers) {
                            if (u.type == Integer.parseInt(p[2])) {
                                u.stance = Integer.parseInt(p[3]);
                                u.target = Integer.parseInt(p[4]);
                                b.ordered = true;
                            }
                        }
                    }
                }
                default -> {
                    // 204 (leave), 512 (a work about to end), 701, 704, 1113, 1404, 11111: nothing to send
                }
            }
        }

        Packet cities() {
            Packet p = new Packet(501);
            int n = cities.size();
            int[] id = new int[n];
            int[] x = new int[n];
            int[] y = new int[n];
            int[] sea = new int[n];
            for (int i = 0; i < n; i++) {
                City c = cities.get(i);
                id[i] = c.id;
                x[i] = c.x;
                y[i] = c.y;
                sea[i] = c.sea;
                p.s("name" + i, c.name);
            }
            return p.a("id", id).a("x", x).a("y", y).a("sea", sea);
        }

        Packet zone(int command, int from, int n) {
            int[][] v = new int[5][n];
            long now = System.currentTimeMillis();
            for (int i = 0; i < n; i++) {
                Slot s = city.slots[from + i];
                v[0][i] = s.type;
                v[1][i] = s.level;
                v[2][i] = s.id;
                v[3][i] = s.flag;
                v[4][i] = s.flag == 0 ? 0 : (int) Math.max(1, (s.done - now) / 1000);
            }
            Packet p = new Packet(command).a("type", v[0]).a("level", v[1]).a("id", v[2]).a("flag", v[3]).a("time", v[4]);
            if (command == 503) {
                p.i("fields", 9 + 3 * city.slots[43].level);
            }
            return p;
        }

        Packet catalogue(int zone) {
            List<Integer> types = new ArrayList<>();
            if (zone == 1) {
                types.addAll(List.of(3, 4, 5, 6));
            } else {
                types.add(2);
                types.add(14);
                for (int t = 8; t <= 21; t++) {
                    boolean built = false;
                    for (int i = 39; i < 73; i++) {
                        built |= city.slots[i].type == t;
                    }
                    if (!built && t != 14 && (t != 19 || city.sea == 1)) {
                        types.add(t);
                    }
                }
            }
            int[][] cost = new int[7][210];
            for (int t = 1; t <= 21; t++) {
                for (int l = 0; l < 10; l++) {
                    int k = (t - 1) * 10 + l;
                    cost[0][k] = food(t, l);
                    cost[1][k] = steel(t, l);
                    cost[2][k] = oil(t, l);
                    cost[3][k] = rare(t, l);
                    cost[4][k] = SECONDS_PER_LEVEL * (l + 1);
                    cost[5][k] = t > 7 && t != 12 ? 1 : 0; // the city hall
                    cost[6][k] = t > 7 && t != 12 ? l + 1 : 0;
                }
            }
            return new Packet(506).i("zone", zone).a("types", types.stream().mapToInt(Integer::intValue).toArray())
                    .a("food", cost[0]).a("steel", cost[1]).a("oil", cost[2]).a("rare", cost[3]).a("time", cost[4])
                    .a("needType", cost[5]).a("needLevel", cost[6]);
        }

        Packet resources() {
            String[] names = {"food", "steel", "oil", "rare"};
            Packet p = new Packet(513);
            for (int r = 0; r < 4; r++) {
                p.i(names[r], (int) city.stock[r]).i(names[r] + "Max", city.max[r]).i(names[r] + "Rate", city.rate[r]);
            }
            return p.i("gold", city.gold).i("goldRate", 120).i("pop", city.pop).i("popIdle", 40).i("tax", 20);
        }

        Packet commander() {
            return new Packet(206).s("name", player).s("post", "\u5c11\u6821").s("mrank", "\u4e0a\u5c09")
                    .s("legion", "").s("duty", "").s("state", "\u6b63\u5e38").s("state2", "")
                    .i("prestige", 150).i("rank", 88).i("cities", cities.size()).i("maxCities", 3)
                    .i("pop", city.pop).i("officers", 2).i("novice", 1);
        }

        Packet officers() {
            return new Packet(1805).a("id", new int[] {31, 32}).a("status", new int[] {2, 0})
                    .a("level", new int[] {3, 1}).a("face", new int[] {0, 1}).a("mil", new int[] {12, 5})
                    .a("log", new int[] {8, 9}).a("know", new int[] {6, 11})
                    .s("name0", "\u5f20\u5c06\u519b").s("name1", "\u674e\u53c2\u8c0b");
        }

        /** The chat lines the client has not had yet. */
        Packet chat() {
            Packet p = new Packet(2501).i("horn", horn);
            int n = chat.size() - chatRead;
            int[] type = new int[n];
            for (int i = 0; i < n; i++) {
                String[] line = chat.get(chatRead + i);
                type[i] = Integer.parseInt(line[0]);
                p.s("name" + i, line[1]).s("text" + i, line[2]);
            }
            chatRead = chat.size();
            return p.a("type", type);
        }

        /** Terrain 0..9 with a level 1..5, from the coordinates; cities are cells of type 50 and up. */
        int terrain(int x, int y) {
            for (City c : cities) {
                if (c.x == x && c.y == y) {
                    return 50 + c.id;
                }
            }
            if (x == 130 && y == 305) {
                return 60;
            }
            int h = (x * 7919 + y * 104729) % 23;
            return h < 10 ? h : 0;
        }

        Packet region(int x, int y, int w, int h) {
            int[] type = new int[w * h];
            int[] level = new int[w * h];
            for (int i = 0; i < w; i++) {
                for (int j = 0; j < h; j++) {
                    type[i * h + j] = terrain(x + i, y + j);
                    level[i * h + j] = 1 + (x + i + y + j) % 5;
                }
            }
            Packet p = new Packet(301).i("x", x).i("y", y).i("w", w).i("h", h).a("type", type).a("level", level);
            List<int[]> found = new ArrayList<>();
            List<String[]> texts = new ArrayList<>();
            for (City c : cities) {
                found.add(new int[] {c.x, c.y, 0, 150});
                texts.add(new String[] {"\u6211", c.name});
            }
            found.add(new int[] {130, 305, 6, 90});
            texts.add(new String[] {"\u654c", "\u6572\u57ce"});
            List<Integer> in = new ArrayList<>();
            for (int k = 0; k < found.size(); k++) {
                int[] e = found.get(k);
                if (e[0] >= x && e[0] < x + w && e[1] >= y && e[1] < y + h) {
                    in.add(k);
                }
            }
            int[][] v = new int[4][in.size()];
            for (int k = 0; k < in.size(); k++) {
                for (int f = 0; f < 4; f++) {
                    v[f][k] = found.get(in.get(k))[f];
                }
                p.s("label" + k, texts.get(in.get(k))[0]).s("name" + k, texts.get(in.get(k))[1]);
            }
            return p.a("ex", v[0]).a("ey", v[1]).a("kind", v[2]).a("fame", v[3]);
        }

        Packet cell(int x, int y) {
            int type = terrain(x, y);
            Packet p = new Packet(302).i("x", x).i("y", y).i("kind", type).i("cityKind", 0).i("state", 0)
                    .s("region", "\u534e\u5317");
            City own = null;
            for (City c : cities) {
                if (type == 50 + c.id) {
                    own = c;
                }
            }
            if (own != null) {
                return p.i("fame", 150).i("town", own.id).s("city", own.name).s("owner", player).s("legion", "")
                        .i("bonus", 0).i("bonusType", 0).a("acts", new int[] {29, 35, 36, 37});
            }
            if (type >= 50) {
                return p.i("fame", 90).i("town", 77).s("city", "\u6572\u57ce").s("owner", "\u654c\u519b").s("legion", "\u94c1\u8840")
                        .i("bonus", 0).i("bonusType", 0).i("state", 1).a("acts", new int[] {29, 30, 31, 32, 34, 38});
            }
            return p.i("fame", 0).i("town", 0).s("city", "").s("owner", "").s("legion", "")
                    .i("bonus", type > 0 ? 5 * type : 0).i("bonusType", type % 4).a("acts", new int[] {29, 30, 32});
        }

        Packet expeditions(int type) {
            Packet p = new Packet(1002).i("type", type);
            if (type == 2) {
                int[] id = new int[reports.size()];
                for (int i = 0; i < id.length; i++) {
                    id[i] = Integer.parseInt(reports.get(i)[0]);
                    p.s("name" + i, reports.get(i)[1]).s("from" + i, reports.get(i)[2]);
                }
                return p.a("id", id);
            }
            List<Expedition> list = type == 0 ? expeditions : alerts;
            int n = list.size();
            int[][] v = new int[7][n];
            for (int i = 0; i < n; i++) {
                Expedition e = list.get(i);
                v[0][i] = e.kind;
                v[1][i] = e.state;
                v[2][i] = e.left();
                v[3][i] = e.id;
                v[4][i] = e.tx;
                v[5][i] = e.ty;
                v[6][i] = e.war;
                p.s("name" + i, e.name).s("from" + i, e.from).s("to" + i, e.to);
            }
            return p.a("kind", v[0]).a("state", v[1]).a("time", v[2]).a("id", v[3]).a("tx", v[4]).a("ty", v[5]).a("war", v[6]);
        }

        Packet battle(Battle b) {
            int left = b.over() ? -40 : (int) Math.max(0, (b.ends - System.currentTimeMillis()) / 1000);
            Packet p = new Packet(1108).i("war", b.id).i("round", Math.min(b.round, 5)).i("side", 0)
                    .i("range", Battle.RANGE).i("time", left).i("mode", 0)
                    .s("atk", player).s("def", "\u654c\u519b").s("report", b.report.length() == 0 ? "\u6218\u6597\u5f00\u59cb" : b.report.toString());
            units(p, "a", b.attackers);
            units(p, "d", b.defenders);
            return units(p, "r", List.of());
        }

        static Packet units(Packet p, String side, List<Unit> units) {
            int n = units.size();
            int[][] v = new int[5][n];
            for (int i = 0; i < n; i++) {
                Unit u = units.get(i);
                v[0][i] = u.type;
                v[1][i] = u.count;
                v[2][i] = u.pos;
                v[3][i] = u.stance;
                v[4][i] = u.target;
            }
            return p.a(side + "Type", v[0]).a(side + "Count", v[1]).a(side + "Pos", v[2]).a(side + "Stance", v[3])
                    .a(side + "Target", v[4]);
        }

        String pageTitle(String page) {
            String code = page.split("[,!]")[0];
            return switch (code) {
                case "206" -> "\u7edf\u5e05";
                case "701", "710" -> "\u5b9d\u7269";
                case "2001" -> "\u90ae\u4ef6";
                case "1601" -> "\u4efb\u52a1";
                case "513" -> "\u5efa\u7b51";
                case "1002", "1103" -> "\u6218\u62a5";
                default -> "\u9875\u9762 " + code;
            };
        }

        /** What a page shows besides what was asked: a building's page names its building. */
        List<String> pageLines(String page, Map<String, String> fields) {
            List<String> lines = new ArrayList<>();
            String id = fields.get("buildingId");
            Slot s = id == null ? null : byId(Integer.parseInt(id));
            if (s != null) {
                lines.add("p " + NAMES[s.type] + " " + s.level + "\u7ea7");
            }
            return lines;
        }
    }
}
