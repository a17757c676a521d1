// Stand-in for the app's backend (the www.*.example hosts in stubs/hosts): /ping.txt, /android/kontrol.json
// (the file beside this one) and /android/index.php, whose `tag` operations keep users, friendships,
// invitations, locations and credits in memory. Run: java stubs/backend/Backend.java [port, default 80]
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.*;

public class Backend {
    record Loc(String enlem, String boylam, String lokasyon, String accuracy, long time) {}

    static class Side { String takip = "0", nickname; Side(String n) { nickname = n; } }

    static class User {
        String name, password, uid, fb, uzaklik = "500", guncelleme = "900000";
        int kontor = 100;
        Map<User, Side> friends = new LinkedHashMap<>();
        Set<User> invites = new LinkedHashSet<>(); // users who invited this one
        List<Loc> locs = new ArrayList<>();
    }

    static final Map<String, User> users = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    static Path kontrol;

    public static void main(String[] a) throws Exception {
        kontrol = Path.of(Backend.class.getProtectionDomain().getCodeSource().getLocation().toURI()).resolveSibling("kontrol.json");
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", a.length > 0 ? Integer.parseInt(a[0]) : 80), 0);
        s.createContext("/", x -> {
            String p = x.getRequestURI().getPath(), type = "application/json; charset=utf-8";
            int code = 200;
            byte[] b;
            try {
                if (p.equals("/ping.txt")) { b = "ok".getBytes(); type = "text/plain"; }
                else if (p.equals("/android/kontrol.json")) b = Files.readAllBytes(kontrol);
                else if (p.equals("/android/index.php")) {
                    String ct = x.getRequestHeaders().getFirst("Content-Type"), q = x.getRequestURI().getRawQuery();
                    Charset cs = Charset.forName(ct != null && ct.contains("charset=") ? ct.replaceAll(".*charset=([^;]+).*", "$1").trim() : "UTF-8");
                    Map<String, String> f = new HashMap<>();
                    for (String kv : ((q == null ? "" : q) + "&" + new String(x.getRequestBody().readAllBytes(), cs)).split("&")) {
                        int i = kv.indexOf('=');
                        if (i > 0) f.put(URLDecoder.decode(kv.substring(0, i), cs), URLDecoder.decode(kv.substring(i + 1), cs));
                    }
                    String r = json(answer(f));
                    System.out.println(f + " -> " + r);
                    b = r.getBytes("UTF-8");
                } else { code = 404; b = "not found".getBytes(); type = "text/plain"; }
            } catch (Exception e) { code = 500; b = e.toString().getBytes(); type = "text/plain"; }
            x.getResponseHeaders().set("Content-Type", type);
            x.sendResponseHeaders(code, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        s.start();
        System.out.println("backend stand-in on " + s.getAddress());
    }

    static String v(Map<String, String> f, String k) { return f.getOrDefault(k, "").trim(); }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    static String fmt(String pattern, long t) {
        SimpleDateFormat d = new SimpleDateFormat(pattern);
        d.setTimeZone(TimeZone.getTimeZone("GMT+02:00"));
        return d.format(new Date(t));
    }

    static User byFb(String fb) {
        for (User u : users.values()) if (!fb.isEmpty() && fb.equals(u.fb)) return u;
        return null;
    }

    static Map<String, Object> user(User u) { return m("name", u.name, "uid", u.uid, "uzaklik", u.uzaklik, "guncelleme", u.guncelleme); }

    static Map<String, Object> loc(User u, Loc l) {
        return m("username", u.name, "boylam", l.boylam, "enlem", l.enlem, "zaman", fmt("yyyy-MM-dd HH:mm:ss", l.time),
                "facebookid", u.fb, "lokasyon", l.lokasyon, "accuracy", l.accuracy);
    }

    static synchronized Map<String, Object> answer(Map<String, String> f) {
        Map<String, Object> r = m("success", "0", "error", "0");
        User me = null, fr = users.get(v(f, "friendname"));
        for (User u : users.values()) if (u.uid.equals(v(f, "userid"))) me = u;
        if (me == null) me = users.get(v(f, "username"));
        String fb = v(f, "facebookid").replaceAll("^(0|null)$", ""), islem = v(f, "islem");
        List<Object> list = new ArrayList<>();
        try {
            switch (v(f, "tag")) {
                case "login":
                    if (me != null && me.password.equals(v(f, "password"))) r.putAll(m("success", "1", "user", user(me)));
                    else r.put("error", "1");
                    break;
                case "register":
                    if (me != null) r.put("error", "2");
                    else if (v(f, "username").isEmpty() || v(f, "password").isEmpty() || byFb(fb) != null) r.put("error", "1");
                    else {
                        User u = new User();
                        u.name = v(f, "username");
                        u.password = v(f, "password");
                        u.uid = String.valueOf(1000 + users.size());
                        u.fb = fb;
                        users.put(u.name, u);
                        r.putAll(m("success", "1", "user", user(u)));
                    }
                    break;
                case "facebooklogincheck":
                    if (byFb(fb) != null) r.putAll(m("success", "1", "user", user(byFb(fb))));
                    else r.put("error", "1");
                    break;
                case "facebookaccountlink":
                    if (me == null || fb.isEmpty()) r.put("error", "1");
                    else if (byFb(fb) != null && byFb(fb) != me) r.put("error", "2");
                    else { me.fb = fb; r.put("success", "1"); }
                    break;
                case "facebooklinkcheck":
                    r.put("kontor", me == null ? "0" : String.valueOf(me.kontor));
                    if (me != null && !me.fb.isEmpty()) r.putAll(m("success", "1", "facebookid", me.fb));
                    else r.put("error", "1");
                    break;
                case "facebookyenikatilan":
                    for (String id : v(f, "facebookids").split(",")) {
                        User u = byFb(id.trim());
                        if (u != null && me != null && u != me && !me.friends.containsKey(u)) list.add(m("facebookid", u.fb, "name", u.name));
                    }
                    r.putAll(m("success", me == null ? "0" : "1", "sayi", String.valueOf(list.size()), "id", list));
                    break;
                case "konumson":
                    if (me != null && !me.locs.isEmpty()) {
                        Loc l = me.locs.get(me.locs.size() - 1);
                        r.putAll(m("success", "1", "zaman", fmt("yyyy-MM-dd HH:mm:ss", l.time), "lokasyon", l.lokasyon));
                    } else r.put("error", "1");
                    break;
                case "konumal":
                    if (me != null) for (User u : me.friends.keySet()) if (!u.locs.isEmpty()) list.add(loc(u, u.locs.get(u.locs.size() - 1)));
                    r.putAll(list.isEmpty() ? m("error", "1") : m("success", "1", "user", list));
                    break;
                case "konnumaltum":
                    if (me != null) for (Loc l : me.locs) list.add(loc(me, l));
                    r.putAll(list.isEmpty() ? m("error", "1") : m("success", "1", "user", list));
                    break;
                case "getusers": {
                    r.put("invitation", me == null ? 0 : me.invites.size());
                    if (me == null || me.friends.isEmpty()) { r.put("error", me == null ? "1" : "0"); break; }
                    Loc own = me.locs.isEmpty() ? null : me.locs.get(me.locs.size() - 1);
                    me.friends.forEach((u, sd) -> {
                        if (u.locs.isEmpty()) return;
                        Loc l = u.locs.get(u.locs.size() - 1);
                        list.add(m("username", u.name, "enlem", l.enlem, "boylam", l.boylam, "facebookid", u.fb, "nickname", sd.nickname,
                                "lokasyon", URLEncoder.encode(URLEncoder.encode(l.lokasyon, Charset.forName("UTF-8")), Charset.forName("UTF-8")),
                                "accuracy", l.accuracy, "zaman", fmt("dd-MM-yy HH:mm", l.time),
                                "userenlem", own == null ? null : own.enlem, "userboylam", own == null ? null : own.boylam, "takip", sd.takip));
                    });
                    r.putAll(m("success", "1", "error", list.isEmpty() ? "1" : "0", "konumbilgisi", list));
                    break;
                }
                case "addfriend":
                    if (fr == null) r.put("error", "2");
                    else if (me == null || fr == me) r.put("error", "3");
                    else if (me.friends.containsKey(fr) || fr.invites.contains(me) || me.invites.contains(fr)) r.put("error", "1");
                    else { fr.invites.add(me); r.putAll(m("success", "1", "friendname", fr.name)); }
                    break;
                case "gelendavetler":
                    if (me != null) for (User u : me.invites) list.add(m("username", u.name, "facebookid", u.fb));
                    r.putAll(list.isEmpty() ? m("error", "1") : m("success", "1", "user", list));
                    break;
                case "davetislem":
                    if (me != null && islem.matches("[12]") && me.invites.remove(fr)) {
                        if (islem.equals("1")) { me.friends.put(fr, new Side(fr.name)); fr.friends.put(me, new Side(me.name)); }
                        r.put("success", "1");
                    } else r.put("error", "1");
                    break;
                case "arkadasislem": {
                    r.put("islem", islem);
                    Side sd = me == null ? null : me.friends.get(fr);
                    if (sd == null) { r.put("error", "1"); break; }
                    r.put("success", "1");
                    if (islem.equals("1")) { me.friends.remove(fr); fr.friends.remove(me); }
                    else if (islem.equals("2")) sd.takip = sd.takip.equals("1") ? "0" : "1";
                    else if (islem.equals("3") && !v(f, "nickname").isEmpty()) sd.nickname = v(f, "nickname");
                    else if (islem.equals("4")) { // the caller spends the credit itself through kontorguncelle
                        r.putAll(m("kontor", String.valueOf(me.kontor), "arkadasname", fr.name));
                        if (me.kontor <= 0) r.putAll(m("success", "0", "error", "2"));
                    } else r.putAll(m("success", "0", "error", "1"));
                    break;
                }
                case "kontorguncelle":
                    if (me != null) { me.kontor = Integer.parseInt(v(f, "kontor")); r.put("success", "1"); } else r.put("error", "1");
                    break;
                case "settings":
                    if (me != null) {
                        me.uzaklik = String.valueOf(Integer.parseInt(v(f, "uzaklik")));
                        me.guncelleme = String.valueOf(Long.parseLong(v(f, "guncelleme")));
                        r.put("success", "1");
                    } else r.put("error", "1");
                    break;
                case "konumekle":
                    String acc = v(f, "accuracy").isEmpty() ? "0" : v(f, "accuracy");
                    for (String n : new String[] {v(f, "enlem"), v(f, "boylam"), acc}) Double.parseDouble(n); // the app parses them
                    if (me != null) { me.locs.add(new Loc(v(f, "enlem"), v(f, "boylam"), v(f, "lokasyon"), acc, System.currentTimeMillis())); r.put("success", "1"); }
                    else r.put("error", "1");
                    break;
                default:
                    r.put("error", "1");
            }
        } catch (RuntimeException e) { r.putAll(m("success", "0", "error", "1")); }
        return r;
    }

    static String json(Object o) {
        if (o == null || o instanceof Number) return String.valueOf(o);
        StringJoiner j;
        if (o instanceof Map<?, ?> mp) { j = new StringJoiner(",", "{", "}"); mp.forEach((k, x) -> j.add(json(k) + ":" + json(x))); return j.toString(); }
        if (o instanceof List<?> l) { j = new StringJoiner(",", "[", "]"); l.forEach(x -> j.add(json(x))); return j.toString(); }
        StringBuilder b = new StringBuilder("\"");
        for (char c : o.toString().toCharArray()) b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return b.append('"').toString();
    }
}
