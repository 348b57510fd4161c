// Stand-in for the game's server behind API_BASE_URL (not here): answers the app's endpoints on 127.0.0.1, each reply computed from the request and this server's state.
package devserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Run: {@code java stubs/server/devserver/GameServer.java [--port 18080] [--user phone:password ...] [--files DIR]}.
 * Tests: {@code GameServer.start(18080)}, {@code GameServer.addUser(phone, password)}, the static state below.
 * <p>
 * Every request but {@code GET files/<name>} must carry {@code ts} (ms, within {@link #TS_WINDOW} of this clock) and
 * {@code sign} = md5hex(API_KEY + lower-case method + path + bodyHash), as the app's NewSignInterceptor makes them.
 * With {@code test-encrypt: 1} a body is Base64(RSA_public(aesKey)) + "." + IV (16 chars) + Base64(AES-256-CBC(JSON of
 * the fields)) and bodyHash = md5hex(body) (md5hex("") without one); a 2xx reply goes back in the same form, its AES
 * key encrypted with the private key. Otherwise a form body arrives re-sent as JSON and bodyHash = md5hex(the
 * url-encoded form), "" without a body. A 2xx reply is {"code":0,"msg":"","data":...} (bare for v3/auth/refresh and
 * adv/advertise); a failure is a plain {"code":status,"msg":...} with a 4xx status, 401 only for a missing, unknown or
 * expired access token. POSTs to other paths with a {@code data} field are the game's own requests (requestWithUrl).
 */
public final class GameServer {
    public static final String API_KEY = "dev-api-key-3f9c2a7e51b84d06";
    /** Private key (Base64 PKCS#8) of the development key pair; its public key is the app's Env.publicKey. */
    public static final String DEV_RSA_PRIVATE_KEY =
            "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQCyLkB4a8vqAo4Ymtq5NX2CY3PuIZGBjzKvGhh/D8jpQsl+"
            + "V489YiG2xRPG/o6o4MY0HbVywGig661VeljOcRZAwdzCDQwBsMhTST0br0/cqrflxYBq9R+b+vYx4Rmtl9LoLeHTLmsGb+CB"
            + "8Ah8K0lqthy0PjHfH518x5V0T69Hjzf/28rLNjL3NY7xu/yUNZBNKoXMBVx2raKlQy69equNRaRi4/FsccjO44SBNIoUqvms"
            + "gs5H+hTQ7zZWfCSFTIseUNeoBveWKXBuhFO8SP+qO/6g8fLyoTf5atHvzFLiem4AsxUoUuZzSuk2+VmPVBDStx6jKcwuODqH"
            + "B/APgjEvAgMBAAECggEAN/yJfG0eqx53aKrLvDNfBwfZ5wK8NjH5EoUIGnCqyASYzG6VzwtVHZlKMBZPXCgYj0qgd3iWx62W"
            + "Dsw9OEzXWaywgXbZBXT3VRgnr9nDpcoss3F9+t2fu4K9NgoNZ/rTJeo40YL91Q11RU7XU7DERlgHp+j9Aads9EbAIsZhBIIp"
            + "NhpFCw5R8sN9M8+x0G9SSaJvjaCqO5exmvtOIIwwBKB2zqF0Y+GKC9pGAYdooek43gefssygerCSE5QF/wHACubHWtCiauEz"
            + "N4x45lc/QDzQ3+S7PyGYMaktB98QBoFT1Jv0lEA6Eq9ng6GIzcK17yJokI4dybB5vVZXyKsAdQKBgQDWFxqvR8h4QpQuiZTQ"
            + "He8Bafk0xo/kpODa5yJKsN5+Ev6W0qEN6gXsJw+3/nc47ufGeAsOKI9evvYQC8xcz9rxCAjPHPZ5q5bjfZYpJit1HS4xNamP"
            + "RWpMGFQm+40XvYfyxFlEBztQuj9zfG8/Z9RuD3sBd7QdMjHLLtuN4cpmMwKBgQDVD5Qr1qEqXCYBNRDxuHdxbltNYMeM1p49"
            + "W19Azdg8AztReg4UG2gm58J4h95giksYA3/XNzA9zUmUVdyLuBt32rxXXYVfNbVQi3dxtE3RkTyByC1qwhh3REIG94DA7v07"
            + "C58HMswboDmijpYn0CWgtpzEnOjEDWuHzl+AToP1FQKBgDeaRo7xiMpbGFtB1kl7DMEEQfoH/AU5IUEZOJnHd/Gsgzyuta+E"
            + "cUdVGcsCpvo9airssIpb1GiaFhQyzD/qqAVjvc30yrrs6sJosqA7TpwbGQ0kz8XrFGFxDCIXwRxCWFWf00NM0YX06VfYIJiK"
            + "Iez3zk2iRkAy8iXAJLujwcprAoGAV9AS7rqINFBEbaz0bdvshrjIMq0Xsclm8LzvFmOAosNmOF+I2+qr05Ujxs+g7MMyzhPr"
            + "JcWeQWqRz+xPeNqJn61sgMmPxbz6HNdOhHOeuygT+x2I8n5K3SUp3Xs2+s3FWwegJLRgAWbZOlFwO7qDN6jsFfDh0qQBVLjP"
            + "Da/OnT0CgYEAxOBv1xNtlelb9Ulf6sk6b/uzPrcV/DsIaiJ7/q4OuZlTZ4xJPIv+8WiKwkF1ngSQFsruoediKS6Sizr5abzB"
            + "mzpDI3Bo75mBw90Y2f670lVetW5DvxcpOBLX00bxEdrITl/GaMCCmI5FtPC7HEB22hWlXIE/rZQnOGyGvtVw+1w=";
    /** Largest difference between a request's ts and this clock, in ms. */
    public static final long TS_WINDOW = 10 * 60_000L;
    /** Salts of the ad signs: TTAd's events and the addoneylh result; TencentAd's events (adPlatform 2). */
    static final String SIGN_SALT = "YOUR_SIGN_SALT", GDT_SIGN_KEY = "YOUR_API_SIGN_KEY";

    /** Cloud config that v3/app/config answers. */
    public static final Map<String, Object> config = new ConcurrentHashMap<>();
    /** Lifetime of new access tokens, in seconds. */
    public static volatile int tokenSeconds;
    /** How far this server's Date header runs ahead of the local clock, in ms. */
    public static volatile long clockSkewMillis;
    /** Reward-video platform that v3/ad/video and adv/advertise pick: 1 Pangle, 2 GDT. */
    public static volatile int adPlatform;
    /** False: 2xx replies go back plain even to encrypted requests. */
    public static volatile boolean encryptReplies;
    /** Directory served under files/ (null: none). */
    public static volatile File filesDir;
    /** The requests received, oldest first. */
    public static final List<Received> received = new CopyOnWriteArrayList<>();
    /** Users by uid. */
    public static final Map<String, User> users = new ConcurrentHashMap<>();
    /** Reward-ad logs by id. */
    public static final Map<String, AdLog> adLogs = new ConcurrentHashMap<>();

    private static final Map<String, Token> accessTokens = new ConcurrentHashMap<>();
    private static final Map<String, String> refreshTokens = new ConcurrentHashMap<>(), alipayCodes = new ConcurrentHashMap<>();
    private static final Set<String> usedCodes = ConcurrentHashMap.newKeySet();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final DateTimeFormatter DATE =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "game-server");
        t.setDaemon(true);
        return t;
    });
    private static final PrivateKey PRIVATE_KEY;
    private static ServerSocket socket;
    private static volatile int port = 18080;

    static {
        try {
            PRIVATE_KEY = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(DEV_RSA_PRIVATE_KEY)));
        } catch (GeneralSecurityException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public static final class User {
        public final String uid, phone, password, nickname, avatar, inviteCode;
        public final boolean isTestUser;
        public volatile boolean isBindAAA;

        User(String uid, String phone, String password, String nickname, boolean isTestUser) {
            this.uid = uid;
            this.phone = phone;
            this.password = password;
            this.nickname = nickname;
            this.isTestUser = isTestUser;
            avatar = baseUrl() + "files/avatar/" + uid + ".png";
            inviteCode = Long.toString(Long.parseLong(uid) * 7919, 36).toUpperCase(Locale.ROOT);
        }

        Map<String, Object> toJson() {
            return map("uid", uid, "nickname", nickname, "avatar", avatar, "mobile", phone, "isBindAAA", isBindAAA,
                    "inviteCode", inviteCode);
        }
    }

    public static final class AdLog {
        public final String id, uid;
        public final int platform;
        /** Events reported for the ad, "error:<message>" for errors. */
        public final List<String> events = new CopyOnWriteArrayList<>();
        public volatile String result;
        public volatile boolean awarded;

        AdLog(String id, String uid, int platform) {
            this.id = id;
            this.uid = uid;
            this.platform = platform;
        }
    }

    public static final class Received {
        public final String method, path;
        /** Header names in lower case; repeated headers joined by ", ". */
        public final Map<String, String> headers;
        /** Query and body fields, the body decrypted. */
        public final Map<String, Object> fields = new LinkedHashMap<>();
        public final boolean encrypted;
        public volatile int status;

        Received(String method, String path, Map<String, String> headers, boolean encrypted) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.encrypted = encrypted;
        }
    }

    private static final class Token {
        final String uid;
        final long expiresAt;

        Token(String uid, long expiresAt) {
            this.uid = uid;
            this.expiresAt = expiresAt;
        }
    }

    private static final class Reply {
        final int status;
        final byte[] body;

        Reply(int status, String body) {
            this(status, body.getBytes(StandardCharsets.UTF_8));
        }

        Reply(int status, byte[] body) {
            this.status = status;
            this.body = body;
        }
    }

    private static final class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public static void main(String[] args) throws Exception {
        List<String[]> accounts = new ArrayList<>();
        int at = 18080;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--port") && i + 1 < args.length) at = Integer.parseInt(args[++i]);
            else if (args[i].equals("--user") && i + 1 < args.length) accounts.add(args[++i].split(":", 2));
            else if (args[i].equals("--files") && i + 1 < args.length) filesDir = new File(args[++i]);
            else throw new IllegalArgumentException("usage: GameServer [--port N] [--user phone:password ...] [--files DIR]");
        }
        start(at);
        for (String[] a : accounts) addUser(a[0], a.length > 1 ? a[1] : "");
        System.out.println("game server stand-in on " + baseUrl() + ", users: " + users.size());
        Thread.currentThread().join();
    }

    /** Listens on 127.0.0.1:port (0: a free port) unless already started; returns the port. */
    public static synchronized int start(int port) throws IOException {
        if (socket == null) {
            ServerSocket s = new ServerSocket();
            s.setReuseAddress(true);
            s.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
            socket = s;
            GameServer.port = s.getLocalPort();
            reset();
            POOL.execute(() -> {
                while (true) {
                    try {
                        Socket c = s.accept();
                        POOL.execute(() -> serve(c));
                    } catch (IOException e) {
                        return;
                    }
                }
            });
        }
        return GameServer.port;
    }

    public static String baseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    /** Restores config, token lifetime, clock, ad platform and reply encryption, and clears the request log. */
    public static void reset() {
        config.clear();
        config.putAll(map("isDisplayScreen", false, "appShow", false, "androidAppraisal", false,
                "consultRobotFirst", false, "androidUrl", baseUrl() + "files/store.html",
                "privacyUrl", baseUrl() + "files/privacy.html", "protocolUrl", baseUrl() + "files/protocol.html",
                "h5host", baseUrl()));
        tokenSeconds = 7200;
        clockSkewMillis = 0;
        adPlatform = 1;
        encryptReplies = true;
        received.clear();
    }

    /** The user with this phone, added with this password if there is none. */
    public static synchronized User addUser(String phone, String password) {
        for (User u : users.values()) if (phone.equals(u.phone)) return u;
        return newUser(phone, password, "用户" + phone.substring(Math.max(0, phone.length() - 4)), true);
    }

    /** The latest request to this path (no leading '/'), or null. */
    public static Received last(String path) {
        for (int i = received.size() - 1; i >= 0; i--) if (received.get(i).path.equals(path)) return received.get(i);
        return null;
    }

    private static synchronized User newUser(String phone, String password, String nickname, boolean isTestUser) {
        User u = new User(String.valueOf(10001 + users.size()), phone, password, nickname, isTestUser);
        users.put(u.uid, u);
        return u;
    }

    private static void serve(Socket connection) {
        try (Socket s = connection) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            OutputStream out = s.getOutputStream();
            for (String line; (line = readLine(in)) != null && !line.isEmpty(); ) {
                String[] start = line.split(" ");
                Map<String, String> headers = new LinkedHashMap<>();
                for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
                    int colon = h.indexOf(':');
                    headers.merge(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim(),
                            (a, b) -> a + ", " + b);
                }
                byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
                in.readFully(body);
                Reply reply = handle(start[0], start[1], headers, body);
                String head = "HTTP/1.1 " + reply.status + (reply.status == 200 ? " OK" : " Error")
                        + "\r\nDate: " + DATE.format(Instant.ofEpochMilli(System.currentTimeMillis() + clockSkewMillis))
                        + "\r\nContent-Type: " + (reply.status == 200 && start[1].startsWith("/files/")
                        ? "application/octet-stream" : "application/json; charset=utf-8")
                        + "\r\nContent-Length: " + reply.body.length + "\r\n\r\n";
                out.write(head.getBytes(StandardCharsets.UTF_8));
                out.write(reply.body);
                out.flush();
                if ("close".equalsIgnoreCase(headers.get("connection"))) return;
            }
        } catch (IOException | RuntimeException ignored) {
            // the client went away
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) return b.size() == 0 ? null : b.toString("UTF-8");
            if (c != '\r') b.write(c);
        }
        return b.toString("UTF-8");
    }

    private static Reply handle(String method, String target, Map<String, String> headers, byte[] body) {
        URI uri = URI.create(target);
        Received r = new Received(method, uri.getPath().substring(1), headers, "1".equals(headers.get("test-encrypt")));
        received.add(r);
        Reply reply;
        try {
            if (uri.getRawQuery() != null) r.fields.putAll(parseForm(uri.getRawQuery()));
            reply = method.equals("GET") && r.path.startsWith("files/") ? file(r.path.substring(6))
                    : answer(r, new String(body, StandardCharsets.UTF_8));
        } catch (Failure f) {
            reply = new Reply(f.status, json(map("code", f.status, "msg", f.getMessage())));
        } catch (Exception e) {
            reply = new Reply(500, json(map("code", 500, "msg", "服务器错误：" + e)));
        }
        r.status = reply.status;
        return reply;
    }

    private static Reply answer(Received r, String body) throws Exception {
        String ts = r.headers.get("ts");
        if (ts == null || !ts.matches("\\d{1,18}") || Math.abs(System.currentTimeMillis() - Long.parseLong(ts)) > TS_WINDOW) {
            throw new Failure(400, "请求时间无效");
        }
        String type = r.headers.getOrDefault("content-type", "");
        List<String> hashes = new ArrayList<>();
        String json = null;
        if (r.encrypted) {
            boolean sealed = type.startsWith("application/octet-stream");
            hashes.add(md5(sealed ? body : ""));
            if (sealed) json = open(body);
        } else if (type.contains("application/json")) {
            json = body;
            hashes.add(md5(body));
        } else {
            hashes.add(type.contains("x-www-form-urlencoded") ? md5(body) : "");
        }
        if (json != null) {
            try {
                @SuppressWarnings("unchecked") Map<String, Object> m = (Map<String, Object>) parse(json);
                r.fields.putAll(m);
            } catch (RuntimeException e) {
                throw new Failure(400, "请求体不是 JSON 对象");
            }
            if (!r.encrypted) hashes.add(md5(formOf(r.fields)));
        } else if (type.contains("x-www-form-urlencoded")) {
            r.fields.putAll(parseForm(body));
        }
        boolean signed = false;
        for (String h : hashes) {
            signed |= md5(API_KEY + r.method.toLowerCase(Locale.ROOT) + "/" + r.path + h).equals(r.headers.get("sign"));
        }
        if (!signed) throw new Failure(400, "签名错误");
        String out = json(route(r, r.fields));
        return new Reply(200, r.encrypted && encryptReplies ? seal(out) : out);
    }

    private static Object route(Received r, Map<String, Object> f) {
        switch (r.method + " " + r.path) {
            case "POST v3/app/config": {
                need(f, "platform");
                String key = str(f, "key");
                if (key.isEmpty()) return ok(new LinkedHashMap<>(config));
                if (!config.containsKey(key)) throw new Failure(400, "未知的配置项：" + key);
                return ok(map(key, config.get(key)));
            }
            case "POST v3/auth/login/phone": {
                String phone = need(f, "phone"), password = need(f, "password");
                User u = null;
                for (User x : users.values()) if (phone.equals(x.phone)) u = x;
                if (u == null) throw new Failure(400, "该手机号未注册");
                if (!u.password.equals(password)) throw new Failure(400, "密码错误");
                return ok(issue(u));
            }
            case "POST v3/auth/login/3rd": {
                String platform = need(f, "platform"), code = need(f, "code");
                if (!platform.equals("weixin")) throw new Failure(400, "不支持的登录方式：" + platform);
                if (!code.matches("[0-9a-f]{32}") || !usedCodes.add(code)) throw new Failure(400, "授权码无效或已使用");
                return ok(issue(newUser(null, null, "微信用户" + code.substring(0, 4), false)));
            }
            case "POST v3/auth/refresh": {
                String uid = refreshTokens.remove(need(f, "refresh_token"));
                if (uid == null) throw new Failure(400, "刷新令牌无效");
                return issue(users.get(uid));
            }
            case "GET v3/user/info":
                return ok(user(r).toJson());
            case "POST v3/alipay/auth": {
                User u = user(r);
                need(f, "platform");
                String code = hex(8), scope = str(f, "scope");
                alipayCodes.put(code, u.uid);
                return ok(map("data", "app_id=dev&scope=" + (scope.isEmpty() ? "auth_user" : scope) + "&target_id=" + u.uid
                        + "&auth_code=" + code));
            }
            case "POST v3/alipay/bind": {
                User u = user(r);
                if (!u.uid.equals(alipayCodes.remove(need(f, "auth_code")))) throw new Failure(400, "支付宝授权码无效");
                u.isBindAAA = true;
                return ok(map("uid", u.uid, "isBindAAA", true));
            }
            case "POST v3/ad/video":
                need(f, "data");
                return ok(newAd(user(r), adPlatform, 0, str(f, "extra")));
            case "GET adv/advertise":
                return newAd(user(r), "1".equals(str(f, "ylh_fail")) ? 1 : adPlatform, number(f, "adType"), "");
            case "POST adv/awardSubsidy": {
                AdLog log = adLog(user(r), need(f, "adLogId"));
                if (log.awarded) throw new Failure(400, "奖励已领取");
                log.awarded = true;
                return ok(map("adLogId", log.id, "adType", number(f, "adType"), "extra", str(f, "extra")));
            }
            case "POST v3/server/addone":
            case "POST v3/server/addoneylh": {
                AdLog log = adLog(user(r), need(f, "adLogId"));
                if (r.path.endsWith("ylh") && !md5(SIGN_SALT + log.id + need(f, "timestamp")).equals(f.get("ylhsign"))) {
                    throw new Failure(400, "签名错误");
                }
                log.result = need(f, "result");
                return ok(map("adLogId", log.id, "result", number(f, "result")));
            }
            case "POST v3/ad/event": {
                User u = user(r);
                AdLog log = adLog(u, need(f, "adLogId"));
                String salt = "2".equals(str(f, "adPlatform")) ? GDT_SIGN_KEY : SIGN_SALT;
                String ua = r.headers.getOrDefault("user-agent", ""), version = ua.replaceFirst("^[^/]*/(\\S*).*$", "$1");
                if (!md5(md5(u.uid) + md5(salt) + version + need(f, "timestamp")).equals(f.get("sign"))) {
                    throw new Failure(400, "签名错误");
                }
                log.events.add(need(f, "event"));
                return ok(map("adLogId", log.id, "events", log.events.size()));
            }
            case "POST v3/advert/event":
            case "POST v3/advert/error": {
                AdLog log = adLog(user(r), need(f, "logId"));
                log.events.add(r.path.endsWith("error") ? "error:" + need(f, "error") : need(f, "event"));
                return ok(map("logId", log.id, "events", log.events.size()));
            }
            case "POST v3/app/share": {
                User u = user(r);
                String type = need(f, "type"), role = str(f, "role_id");
                return ok(map("avatar", u.avatar, "title", u.nickname + " 邀请你一起闯营", "desc",
                        "填写邀请码 " + u.inviteCode + " 领取新人礼包", "url",
                        baseUrl() + "share/" + u.inviteCode + "?type=" + type + "&role_id=" + role,
                        "posterId", Arrays.asList("1", "2", "3"), "shareStyle", 1));
            }
            default:
                if (r.method.equals("POST") && f.containsKey("data")) {
                    User u = user(r);
                    Object request;
                    try {
                        request = parse(str(f, "data"));
                    } catch (RuntimeException e) {
                        request = str(f, "data");
                    }
                    return ok(map("path", r.path, "uid", u.uid, "platform", str(f, "platform"), "request", request));
                }
                throw new Failure(404, "接口不存在：" + r.method + " /" + r.path);
        }
    }

    private static User user(Received r) {
        String auth = r.headers.getOrDefault("authorization", "");
        Token t = accessTokens.get(auth.startsWith("Bearer ") ? auth.substring(7) : "");
        if (t == null || t.expiresAt <= System.currentTimeMillis()) throw new Failure(401, "登录已失效，请重新登录");
        return users.get(t.uid);
    }

    private static Map<String, Object> issue(User u) {
        String access = hex(16), refresh = hex(16);
        accessTokens.put(access, new Token(u.uid, System.currentTimeMillis() + tokenSeconds * 1000L));
        refreshTokens.put(refresh, u.uid);
        return map("accessToken", access, "refreshToken", refresh, "expiresIn", tokenSeconds, "isTestUser", u.isTestUser);
    }

    private static Map<String, Object> newAd(User u, int platform, int adType, String extra) {
        AdLog log = new AdLog("L" + hex(6), u.uid, platform);
        adLogs.put(log.id, log);
        long codeId = 900000L + platform * 1000L + adType;
        return map("logId", log.id, "codeId", String.valueOf(codeId), "type", String.valueOf(platform), "extra", extra,
                "adLogId", log.id, "adIdVideo", codeId, "adType", adType, "ad_platform", platform, "giftId", 0);
    }

    private static AdLog adLog(User u, String id) {
        AdLog log = adLogs.get(id);
        if (log == null || !log.uid.equals(u.uid)) throw new Failure(400, "广告记录不存在：" + id);
        return log;
    }

    private static Reply file(String name) throws IOException {
        File dir = filesDir, f = dir == null ? null : new File(dir, name);
        if (f == null || !f.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator) || !f.isFile()) {
            throw new Failure(404, "文件不存在：" + name);
        }
        return new Reply(200, Files.readAllBytes(f.toPath()));
    }

    private static String need(Map<String, Object> f, String name) {
        String v = str(f, name);
        if (v.isEmpty()) throw new Failure(400, "缺少参数：" + name);
        return v;
    }

    private static String str(Map<String, Object> f, String name) {
        Object v = f.get(name);
        return v == null ? "" : String.valueOf(v);
    }

    private static int number(Map<String, Object> f, String name) {
        try {
            return Integer.parseInt(need(f, name));
        } catch (NumberFormatException e) {
            throw new Failure(400, "参数不是整数：" + name);
        }
    }

    private static Map<String, Object> ok(Object data) {
        return map("code", 0, "msg", "", "data", data);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    // Crypto: the reply's AES key goes out under the private key, the request's comes in under the public one.

    private static String open(String body) {
        int dot = body.indexOf('.');
        try {
            byte[] key = rsa(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(body.substring(0, dot)));
            byte[] data = Base64.getDecoder().decode(body.substring(dot + 17));
            return new String(aes(Cipher.DECRYPT_MODE, data, key, body.substring(dot + 1, dot + 17)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new Failure(400, "加密数据无法解开");
        }
    }

    private static String seal(String json) throws GeneralSecurityException {
        byte[] key = new byte[32];
        RANDOM.nextBytes(key);
        String iv = hex(8);
        return Base64.getEncoder().encodeToString(rsa(Cipher.ENCRYPT_MODE, key)) + "." + iv
                + Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, json.getBytes(StandardCharsets.UTF_8), key, iv));
    }

    private static byte[] rsa(int mode, byte[] data) throws GeneralSecurityException {
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(mode, PRIVATE_KEY);
        return c.doFinal(data);
    }

    private static byte[] aes(int mode, byte[] data, byte[] key, String iv) throws GeneralSecurityException {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return c.doFinal(data);
    }

    static String md5(String text) {
        try {
            return hexOf(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hexOf(b);
    }

    private static String hexOf(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    // Forms: OkHttp's FormBody encoding is URLEncoder's with %20 for a space.

    private static String formOf(Map<String, Object> fields) throws IOException {
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            if (s.length() > 0) s.append('&');
            s.append(formEncode(e.getKey())).append('=').append(formEncode(String.valueOf(e.getValue())));
        }
        return s.toString();
    }

    private static String formEncode(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
    }

    private static Map<String, Object> parseForm(String form) throws IOException {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            m.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return m;
    }

    // JSON: objects keep their order; integers read as Long.

    static String json(Object v) {
        StringBuilder s = new StringBuilder();
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                s.append(s.length() == 0 ? "{" : ",").append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
            }
            return s.length() == 0 ? "{}" : s.append('}').toString();
        }
        if (v instanceof List) {
            for (Object o : (List<?>) v) s.append(s.length() == 0 ? "[" : ",").append(json(o));
            return s.length() == 0 ? "[]" : s.append(']').toString();
        }
        if (!(v instanceof String)) return String.valueOf(v);
        s.append('"');
        for (char c : ((String) v).toCharArray()) {
            if (c == '"' || c == '\\') s.append('\\').append(c);
            else if (c < 0x20) s.append(String.format("\\u%04x", (int) c));
            else s.append(c);
        }
        return s.append('"').toString();
    }

    static Object parse(String text) {
        Parser p = new Parser(text);
        Object v = p.value();
        p.space();
        if (p.i != text.length()) throw new IllegalArgumentException("JSON: text after the value at " + p.i);
        return v;
    }

    private static final class Parser {
        final String s;
        int i;

        Parser(String s) {
            this.s = s;
        }

        Object value() {
            space();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                if (empty('}')) return m;
                do {
                    space();
                    String k = (String) value();
                    space();
                    expect(':');
                    m.put(k, value());
                    space();
                } while (more('}'));
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                if (empty(']')) return l;
                do {
                    l.add(value());
                    space();
                } while (more(']'));
                return l;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                i++;
                for (char ch; (ch = s.charAt(i++)) != '"'; ) {
                    if (ch != '\\') {
                        b.append(ch);
                        continue;
                    }
                    ch = s.charAt(i++);
                    if (ch == 'u') {
                        b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                    } else {
                        int k = "bfnrt".indexOf(ch);
                        b.append(k < 0 ? ch : "\b\f\n\r\t".charAt(k));
                    }
                }
                return b.toString();
            }
            for (String w : new String[]{"true", "false", "null"}) {
                if (s.startsWith(w, i)) {
                    i += w.length();
                    return w.equals("null") ? null : Boolean.valueOf(w.equals("true"));
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw new IllegalArgumentException("JSON: no value at " + start);
            return n.matches("-?\\d{1,18}") ? (Object) Long.valueOf(n) : Double.valueOf(n);
        }

        void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        /** Steps over the opening bracket; true, past the closing one, when nothing is inside. */
        boolean empty(char close) {
            i++;
            space();
            if (s.charAt(i) != close) return false;
            i++;
            return true;
        }

        boolean more(char close) {
            char c = s.charAt(i++);
            if (c != ',' && c != close) throw new IllegalArgumentException("JSON: unexpected '" + c + "' at " + (i - 1));
            return c == ',';
        }

        void expect(char c) {
            if (s.charAt(i++) != c) throw new IllegalArgumentException("JSON: expected '" + c + "' at " + (i - 1));
        }
    }
}
