// Stand-in for the app's backend (the real one can't be had here): the in-memory state it works on.
// The platform data and the seeded account come from resources/backend/seed.json; a fresh start reloads it.
package backend;

import com.google.gson.Gson;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import javax.imageio.ImageIO;

/**
 * Gson fills the seed sections from the bundled /backend/seed.json, and load() then calls init(),
 * which numbers the dictionary and banner entries, turns seed times (absolute or relative to
 * start) into epoch milliseconds, keeps raw passwords beside their MD5 hex, and builds each
 * order's stops, fees, bids, trail and invoice totals. A single seq counter hands out the ids for
 * routes, supplies, users, messages, transactions and saved files. Transient fields are skipped by
 * Gson and set only at runtime. Lookups by id throw BackendStub.Fail with a message, while byPhone
 * and stop return null when nothing matches. Pictures registered through image() are drawn as PNG
 * on the first file() call and then cached in files.
 */
class Store {
    static class Dict { int id; String typeCode, typeName, dataCode, dataName, dataDescribe, cost = "", opDate = "", opUser = "", color; }
    static class Car { String id, freightCarType, freightCarSize, freightCarLoad, freightCarLoadArea, freightCarVolume; double base, perKm; }
    static class Driver { String id, name, phone, photo = "", plate, car, load, volume, takingHours, certNo, lat, lng; int vip, taking, finished; List<Integer> ratings = new ArrayList<>(); }
    static class Msg { String id, title, content, type, at, read = "0"; transient String userId; transient long time; }
    static class Point { String id, remarks, at; int point, typeId = 1; transient long time; }
    static class Txn { String id, typename, orderNo = "", orderId, at; int side, typeId = 1; double amount; transient long time; }
    static class Account { String id, payPassword, state = "1", remarks = ""; double balance, frozen; List<Txn> txns = new ArrayList<>(); }
    static class User {
        String id, phone, password, realname = "", certificateType = "", certificateNo = "", state = "0", photo = "",
                consignorType = "", orporationName = "", socialCreditCode = "", licencePhoto = "", doorheadPhoto = "", vetoedCause = "";
        int signCount;
        Account account;
        List<Point> points = new ArrayList<>();
        List<Msg> messages = new ArrayList<>();
        transient long registerDate, identificationDate;
        transient String stickyDay, raw, rawPay;
        transient int stickyUsed;
        transient Map<String, String> firstLocation;
    }
    static class Address { String id, userId, province, city, district, street, address, houseNumber, latitude, longitude, linkName, linkPhone; }
    static class Route { String id, routeType, addressId, routeState = "0", receiptPath; int orderno; Address ads; }
    static class Bid { String driver, price, at; int chose; transient long time; }
    static class Trail { String status, address; long time; Trail(String s, String a, long t) { status = s; address = a; time = t; } }
    static class Supply { String id, cost, remarks, at; int is_paid; transient long time; }
    static class Order {
        String id, userId, orderNo, cat, zx = "", wq, goodsType, weight, volume, goodsValue = "0", car, payMode, at, arrival, distance,
                postReceipt = "0", postAddr, expressNo = "", expressCorp = "", freight, postPrice, insurance, serviceCost, cost,
                bounty = "0", coupon = "0", guarantee = "", driver, tags;
        int type, state, isBid, appraised, score;
        double paid;
        boolean receipts, paidUp, deleted, invoiced;
        List<String> from = new ArrayList<>(), to = new ArrayList<>();
        List<Bid> bids = new ArrayList<>();
        List<Supply> supply = new ArrayList<>();
        transient long orderTime, arrivalTime, sticky;
        transient Address postAds;
        transient List<Route> routes = new ArrayList<>();
        transient List<Trail> trail = new ArrayList<>();
    }
    static class Invoice {
        String id, userId, type, title = "", taxpayerNo = "", address = "", phone = "", bankname = "", bankaccountno = "", toName = "",
                toPhone = "", toProvince = "", toCity = "", toDistrict = "", toStreet = "", toAddress = "", toLatitude = "", toLongitude = "",
                taxState = "0", expressNo = "", expressCorp = "", at, madeAt;
        double amount;
        List<String> orders = new ArrayList<>();
        transient long applyTime, makeTime;
    }
    static class KdLine { String at, context; }
    static class Courier { String com, state, ischeck, condition; List<KdLine> data = new ArrayList<>(); }
    static class Code { String value; long time; boolean used; }
    static class Trade { String no; double amount; long time; }

    // ---- seed sections (seed.json) ----
    Map<String, List<Dict>> dictionaries;
    List<Car> carSizes;
    List<Dict> banners;
    List<Msg> notices;
    List<Driver> drivers;
    List<Map<String, Object>> tagSets;
    Map<String, Courier> couriers;
    Map<String, String> version, pay;
    List<User> users;
    List<Address> addresses;
    List<Order> orders;
    List<Invoice> invoices;

    // ---- runtime state ----
    transient String base = "";
    transient long seq = 5000, startTime;
    transient Map<String, User> tokens;
    transient Map<String, Code> codes;
    transient Map<String, Long> verified;
    transient Map<String, byte[]> files;
    transient Map<String, java.util.function.Supplier<byte[]>> drawings;
    transient Map<String, String[]> seals;
    transient List<Map<String, String>> events, bugs;
    transient Random random;

    static Store load() {
        System.setProperty("java.awt.headless", "true");
        try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("/backend/seed.json"), StandardCharsets.UTF_8)) {
            Store s = new Gson().fromJson(in, Store.class);
            s.init();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("seed.json unreadable", e);
        }
    }

    /** Fills what the seed leaves implicit: ids, times, hashed passwords, order routes/fees/trails and the drawn images. */
    private void init() {
        startTime = System.currentTimeMillis();
        tokens = new HashMap<>(); codes = new HashMap<>(); verified = new HashMap<>(); files = new HashMap<>(); drawings = new HashMap<>();
        seals = new HashMap<>();
        events = new ArrayList<>(); bugs = new ArrayList<>(); random = new Random();
        // The update package the version answer advertises: a placeholder body (no installable build is made here).
        files.put(version.get("downUrl").substring("/files/".length()), "markdriver update (placeholder)".getBytes(StandardCharsets.UTF_8));
        int n = 0;
        for (Map.Entry<String, List<Dict>> e : dictionaries.entrySet())
            for (Dict d : e.getValue()) { d.id = ++n; d.typeCode = e.getKey(); d.typeName = d.typeName == null ? e.getKey() : d.typeName; d.dataDescribe = d.dataName; }
        for (Dict b : banners) {
            b.id = ++n; b.typeCode = "BN"; b.typeName = "banner"; b.dataCode = String.valueOf(b.id);
            b.cost = image("banner-" + b.id + ".png", 750, 300, Color.decode(b.color), "BANNER " + b.dataCode);
            b.color = null;
        }
        for (Msg m : notices) { m.type = "0"; m.time = time(m.at); }
        for (Driver d : drivers) d.photo = image("driver-" + d.id + ".png", 200, 200, new Color(0x5b89ff), "D" + d.id);
        for (User u : users) {
            u.raw = u.password; u.password = md5(u.password);
            u.registerDate = startTime - 90L * 86400000; u.identificationDate = startTime - 80L * 86400000;
            if (!u.certificateNo.isEmpty()) u.licencePhoto = image("licence-" + u.id + ".png", 480, 300, new Color(0xe8eef9), "ID " + u.id);
            if (u.account != null) {
                u.rawPay = u.account.payPassword; u.account.payPassword = md5(u.account.payPassword);
                for (Txn t : u.account.txns) t.time = time(t.at);
            }
            for (Point p : u.points) p.time = time(p.at);
            for (Msg m : u.messages) { m.type = "1"; m.userId = u.id; m.time = time(m.at); }
        }
        for (Order o : orders) {
            o.orderTime = time(o.at); o.arrivalTime = time(o.arrival);
            o.orderNo = new SimpleDateFormat("yyyyMMdd").format(new Date(o.orderTime)) + o.id;
            buildRoutes(o, o.from, o.to);
            if (o.postAddr != null) o.postAds = address(o.postAddr);
            if (o.distance == null) o.distance = money(routeKm(o));
            if (o.type == 2 && o.freight == null) fees(o, Orders.fee(this, o.distance, o.routes.size(), o.postReceipt, o.payMode, o.car, o.goodsValue, "0", "0"));
            for (Bid b : o.bids) { b.time = time(b.at); if (b.chose == 1) o.cost = b.price; }
            if (!o.guarantee.isEmpty()) o.cost = o.guarantee;
            if (o.cost == null) o.cost = "0";
            for (Supply s : o.supply) { s.time = time(s.at); s.id = String.valueOf(++seq); }
            if (o.paidUp || !o.guarantee.isEmpty()) o.paid = num(o.cost);
            seedTrail(o);
            if (o.receipts) for (Route r : o.routes) r.receiptPath = image("receipt-" + r.id + ".png", 600, 800, Color.WHITE, "RECEIPT " + o.orderNo);
        }
        for (User u : users) if (u.account != null) for (Txn t : u.account.txns) if (t.orderId != null) t.orderNo = order(t.orderId).orderNo;
        for (Invoice v : invoices) {
            v.applyTime = time(v.at); v.makeTime = v.madeAt == null ? 0 : time(v.madeAt);
            for (String id : v.orders) { order(id).invoiced = true; v.amount += num(order(id).cost); }
        }
    }

    void fees(Order o, Map<String, String> f) {
        o.freight = f.get("freight"); o.postPrice = f.get("post_price"); o.insurance = f.get("insurance");
        o.serviceCost = f.get("service_cost"); o.cost = f.get("cost");
    }

    /** Copies the saved addresses into the order's stops: route_type 1 = load, 2 = unload, numbered per group. */
    void buildRoutes(Order o, List<String> from, List<String> to) {
        o.routes.clear();
        for (int k = 0; k < 2; k++) {
            List<String> ids = k == 0 ? from : to;
            for (int i = 0; i < ids.size(); i++) {
                Route r = new Route();
                r.id = String.valueOf(++seq); r.routeType = k == 0 ? "1" : "2"; r.orderno = i + 1;
                r.ads = address(ids.get(i)); r.addressId = r.ads.id;
                if (o.state >= 8 && o.state <= 12 && k == 0 || o.state >= 10 && o.state <= 12) r.routeState = "1";
                o.routes.add(r);
            }
        }
    }

    /** The states a seeded order went through, spread between its order time and now. */
    private void seedTrail(Order o) {
        int s = o.state;
        boolean done = s >= 3 && s <= 12;
        List<Integer> path = new ArrayList<>();
        path.add(1);
        if (o.isBid == 1) path.add(15);
        if (s == 2 || done && (o.isBid == 1 || o.type == 2 && "1".equals(o.payMode))) path.add(2);
        if (done && o.isBid == 0) path.add(3);
        for (int x : new int[]{4, 6, 8, 10, 11}) if (x <= s && s <= 12) path.add(x);
        if (s == 12 || s == 0 || s == 13) path.add(s);
        long step = Math.max(60000, (startTime - o.orderTime) / (path.size() + 1));
        for (int i = 0; i < path.size(); i++) trail(o, path.get(i), o.orderTime + i * step);
    }

    void trail(Order o, int state, long t) {
        String label = state == 12 ? "已签收" : Orders.STATES[state];
        o.trail.add(new Trail(label, fullAddress(stop(o, state >= 9 && state <= 12 ? "2" : "1")), t));
    }

    // ---- lookups ----
    User user(String id) {
        for (User u : users) if (u.id.equals(id)) return u;
        throw new BackendStub.Fail("用户不存在");
    }
    User byPhone(String phone) {
        for (User u : users) if (u.phone.equals(phone)) return u;
        return null;
    }
    Address address(String id) {
        for (Address a : addresses) if (a.id.equals(id)) return a;
        throw new BackendStub.Fail("地址不存在");
    }
    Order order(String id) {
        for (Order o : orders) if (o.id.equals(id) && !o.deleted) return o;
        throw new BackendStub.Fail("订单不存在");
    }
    Order order(User u, String id) {
        Order o = order(id);
        if (!o.userId.equals(u.id)) throw new BackendStub.Fail("订单不存在");
        return o;
    }
    Driver driver(String id) {
        for (Driver d : drivers) if (d.id.equals(id)) return d;
        throw new BackendStub.Fail("司机不存在");
    }
    Car car(String id) {
        for (Car c : carSizes) if (c.id.equals(id)) return c;
        throw new BackendStub.Fail("车型不存在");
    }
    Route stop(Order o, String type) {
        Route last = null;
        for (Route r : o.routes) if (r.routeType.equals(type)) { if (type.equals("1")) return r; last = r; }
        return last;
    }

    // ---- accounts and codes ----
    String newCode(String phone) {
        Code c = new Code();
        c.value = String.format("%06d", random.nextInt(1000000)); c.time = System.currentTimeMillis();
        codes.put(phone, c);
        return c.value;
    }
    /** A code is good once, for ten minutes. */
    void useCode(String phone, String value) {
        Code c = codes.get(phone);
        if (c == null || c.used || !c.value.equals(value) || System.currentTimeMillis() - c.time > 600000)
            throw new BackendStub.Fail("验证码错误或已失效");
        c.used = true;
    }
    User newUser(String phone, String md5) {
        User u = new User();
        u.id = String.valueOf(++seq); u.phone = phone; u.password = md5; u.registerDate = System.currentTimeMillis();
        users.add(u);
        return u;
    }
    String issue(User u) {
        String t;
        do { t = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()); } while (tokens.containsKey(t));
        tokens.put(t, u);
        return t;
    }
    void message(User u, String title, String content) {
        Msg m = new Msg();
        m.id = String.valueOf(++seq); m.userId = u.id; m.type = "1"; m.title = title; m.content = content; m.time = System.currentTimeMillis();
        u.messages.add(m);
    }
    Txn txn(Account a, String typename, int side, double amount, Order o) {
        Txn t = new Txn();
        t.id = String.valueOf(++seq); t.typename = typename; t.side = side; t.amount = amount; t.time = System.currentTimeMillis();
        if (o != null) { t.orderNo = o.orderNo; t.orderId = o.id; }
        a.txns.add(t);
        return t;
    }

    // ---- files ----
    String url(String path) { return path == null || path.isEmpty() || path.startsWith("http") ? path : base + path; }
    String saveFile(String hint, byte[] data) {
        String ext = data.length > 3 && (data[0] & 0xff) == 0x89 ? ".png" : data.length > 2 && (data[0] & 0xff) == 0xff ? ".jpg" : "";
        String name = "u" + (++seq) + "-" + hint.replaceAll("[^A-Za-z0-9._-]", "_");
        if (!ext.isEmpty() && !name.endsWith(ext)) name += ext;
        files.put(name, data);
        return "/files/" + name;
    }
    /** A placeholder picture, drawn when it is first fetched. */
    String image(String name, int w, int h, Color bg, String label) {
        drawings.put(name, () -> draw(w, h, bg, label));
        return "/files/" + name;
    }
    byte[] file(String name) {
        if (!files.containsKey(name) && drawings.containsKey(name)) files.put(name, drawings.get(name).get());
        return files.get(name);
    }
    private static byte[] draw(int w, int h, Color bg, String label) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(bg); g.fillRect(0, 0, w, h);
        g.setColor(bg.getRed() + bg.getGreen() + bg.getBlue() > 600 ? new Color(0x3d3d4b) : Color.WHITE);
        g.setStroke(new BasicStroke(4)); g.drawRect(8, 8, w - 16, h - 16);
        text(g, label, w / 2, h / 2, Math.max(14, h / 8));
        g.dispose();
        return png(img);
    }
    /** A red seal: round with a star for a company (curved text above, lower text below), square for a person. */
    String seal(String name, String top, String bottom, boolean round) {
        BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xd9, 0x1e, 0x18)); g.setStroke(new BasicStroke(8));
        if (round) {
            g.drawOval(10, 10, 220, 220);
            int[] xs = new int[10], ys = new int[10];
            for (int i = 0; i < 10; i++) {
                double r = i % 2 == 0 ? 38 : 15, a = Math.PI / 2 + i * Math.PI / 5;
                xs[i] = (int) (120 + r * Math.cos(a)); ys[i] = (int) (120 - r * Math.sin(a));
            }
            g.fillPolygon(xs, ys, 10);
            text(g, top == null || top.isEmpty() ? name : top, 120, 62, 24);
            text(g, bottom, 120, 200, 18);
        } else {
            g.drawRect(20, 20, 200, 200);
            text(g, name, 120, 120, 44);
        }
        g.dispose();
        return java.util.Base64.getEncoder().encodeToString(png(img));
    }
    private static void text(Graphics2D g, String s, int cx, int cy, int size) {
        if (s == null || s.isEmpty()) return;
        try { // a machine without fonts still gets the drawn shapes
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size));
            int w = g.getFontMetrics().stringWidth(s);
            g.drawString(s, cx - w / 2, cy + size / 3);
        } catch (Throwable ignored) {
        }
    }
    private static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A one-page PDF of plain text lines (Helvetica, so non-ASCII characters become '?'). */
    static byte[] pdf(List<String> lines) {
        StringBuilder content = new StringBuilder("BT /F1 12 Tf 50 790 Td 16 TL\n");
        for (String l : lines) content.append('(').append(l.replaceAll("[^\\x20-\\x7e]", "?").replaceAll("([()\\\\])", "\\\\$1")).append(") '\n");
        content.append("ET");
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) pdf.append(String.format("%010d 00000 n \n", off));
        pdf.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---- small helpers ----
    static final String TS = "yyyy-MM-dd HH:mm:ss";
    static String fmt(long t) { return new SimpleDateFormat(TS).format(new Date(t)); }
    /** Seed times: "yyyy-MM-dd HH:mm:ss", or relative to the start like "-2d", "+6h", "-30m". */
    long time(String s) {
        if (s == null || s.isEmpty()) return startTime;
        char unit = s.charAt(s.length() - 1);
        if ((s.startsWith("-") || s.startsWith("+")) && "dhm".indexOf(unit) >= 0)
            return startTime + Long.parseLong(s.substring(s.startsWith("+") ? 1 : 0, s.length() - 1)) * (unit == 'd' ? 86400000L : unit == 'h' ? 3600000L : 60000L);
        return parseTime(s);
    }
    static long parseTime(String s) {
        try {
            return new SimpleDateFormat("yyyy-M-d H:m:s").parse(s).getTime();
        } catch (Exception e) {
            throw new BackendStub.Fail("时间格式错误: " + s);
        }
    }
    static String money(double v) { return String.format(Locale.ROOT, "%.2f", v); }
    static double num(String s) {
        if (s == null || s.trim().isEmpty()) return 0;
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            throw new BackendStub.Fail("数值格式错误: " + s);
        }
    }
    static String md5(String s) {
        if (s == null) return null;
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
    static String fullAddress(Route r) {
        if (r == null) return "";
        Address a = r.ads;
        return (a.province.equals(a.city) ? "" : a.province) + a.city + a.district + nz(a.street) + nz(a.address) + nz(a.houseNumber);
    }
    static String nz(String s) { return s == null ? "" : s; }
    /** Straight-line km along the stops in order (loads, then unloads). */
    static double routeKm(Order o) {
        double km = 0;
        for (int i = 1; i < o.routes.size(); i++) km += km(o.routes.get(i - 1).ads, o.routes.get(i).ads);
        return km;
    }
    static double km(Address a, Address b) {
        try {
            double la1 = Math.toRadians(Double.parseDouble(a.latitude)), la2 = Math.toRadians(Double.parseDouble(b.latitude));
            double dl = Math.toRadians(Double.parseDouble(b.longitude) - Double.parseDouble(a.longitude));
            double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dl / 2), 2);
            return 2 * 6371 * Math.asin(Math.sqrt(h));
        } catch (RuntimeException e) { // an address without coordinates adds nothing
            return 0;
        }
    }
}
