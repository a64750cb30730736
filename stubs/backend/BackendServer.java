/*
 * Stand-in for the app's backend, which can't be had: the API of ApiConnector and of the older
 * CFServerConnector (api/..., restapi/...), the Twitch stream API, the image hosts and a live-stream
 * licence server. A small HTTP server on this machine (JDK httpserver, Jackson 1.x) that serves the
 * endpoints the app's jobs call from the seed data in stubs/backend/seed/ and keeps what the app
 * changes (sessions, users, comments, ratings, check-ins, tickets, push subscriptions, installs,
 * purchases) in memory until it stops. Its address, port and signing key come from the app's
 * settings, src/main/res/values/settings.xml. Both files are read relative to the working
 * directory, which must be the project root.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

/**
 * The backend stand-in. {@link #main} runs it alone; {@link #ensureRunning()} starts it in the
 * calling process unless something already answers at the address the settings name.
 */
public class BackendServer implements HttpHandler {

    private static final String SETTINGS = "src/main/res/values/settings.xml";
    private static final String SEED = "stubs/backend/seed/";
    private static final Set<String> SIGNED_PATHS = new HashSet<>(Arrays.asList(
            "api/live_stream", "api/iap/v2/purchases/select", "api/iap/v2/purchases",
            "api/tracking/installs", "api/tracking/events", "api/tracking/livetv_sessions"));
    private static final int PAGE_SIZE = 5;
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final JsonNodeFactory NODES = JsonNodeFactory.instance;

    private static BackendServer running;

    private final String base;
    private final int port;
    private final String signatureKey;
    private HttpServer http;

    // seed data
    private final Map<String, ObjectNode> publishers, videos, news, users, shows, comments, channels, trivia, paidContent;
    private final JsonNode highlights, schedule, twitch, twitter, iap, clientSettings;

    // state the app changes
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Map<String, ObjectNode>> commentRatings = new HashMap<>();
    private final Map<String, Map<String, ObjectNode>> showRatings = new HashMap<>();
    private final Map<String, Set<String>> checkedBroadcasts = new HashMap<>();
    private final Map<String, ObjectNode> tickets = new LinkedHashMap<>();
    private final Map<String, Map<String, ObjectNode>> pushSubscriptions = new HashMap<>();
    private final Map<String, ObjectNode> installs = new HashMap<>();
    private final Map<String, Map<String, JsonNode>> purchases = new HashMap<>();
    private final Map<String, String> liveTvSessions = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, byte[]> placeholders = new HashMap<>();
    private final List<JsonNode> trackingEvents = new ArrayList<>();
    private final List<JsonNode> adEvents = new ArrayList<>();
    private final List<String> mails = new ArrayList<>();
    private int nextId = 100000;

    private BackendServer(Map<String, String> settings) throws IOException {
        base = settings.get("api_host");
        port = URI.create(base).getPort();
        signatureKey = settings.get("api_signature_key");
        publishers = load("publishers.json", "id");
        videos = load("videos.json", "id");
        news = load("news.json", "id");
        users = load("users.json", "user_id");
        shows = load("shows.json", "id");
        comments = load("comments.json", "id");
        channels = load("channels.json", "id");
        trivia = load("trivia.json", "id");
        paidContent = load("paid_content.json", "id");
        highlights = read("highlights.json");
        schedule = read("schedule.json");
        twitch = read("twitch.json");
        twitter = read("twitter.json");
        iap = read("iap.json");
        clientSettings = read("client_settings.json");
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = new BackendServer(readSettings());
        server.start();
        System.out.println("Backend stand-in answers at " + server.base);
    }

    /**
     * Starts the server in this process unless something already answers at the settings' address.
     */
    public static synchronized void ensureRunning() throws IOException {
        if (running != null) {
            return;
        }
        BackendServer server = new BackendServer(readSettings());
        try (Socket socket = new Socket("localhost", server.port)) {
            return;
        } catch (IOException nothingThere) {
            server.start();
            running = server;
        }
    }

    /** The live TV sessions open at the stand-in started in this process: session id to device. */
    public static synchronized Map<String, String> liveTvSessions() {
        synchronized (running) {
            return new HashMap<>(running.liveTvSessions);
        }
    }

    private void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this);
        http.start();
    }

    private static Map<String, String> readSettings() throws IOException {
        Map<String, String> settings = new HashMap<>();
        try {
            NodeList strings = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File(SETTINGS)).getElementsByTagName("string");
            for (int i = 0; i < strings.getLength(); i++) {
                Element e = (Element) strings.item(i);
                settings.put(e.getAttribute("name"), e.getTextContent().trim());
            }
        } catch (Exception e) {
            throw new IOException("can't read " + SETTINGS, e);
        }
        return settings;
    }

    private JsonNode read(String name) {
        try {
            String text = new String(Files.readAllBytes(new File(SEED + name).toPath()), StandardCharsets.UTF_8);
            return MAPPER.readTree(text.replace("{base}", base));
        } catch (IOException e) {
            throw new IllegalStateException("can't read seed " + name, e);
        }
    }

    private Map<String, ObjectNode> load(String name, String idField) {
        Map<String, ObjectNode> map = new LinkedHashMap<>();
        for (JsonNode n : read(name)) {
            map.put(n.get(idField).asText(), (ObjectNode) n);
        }
        return map;
    }

    // ---------------------------------------------------------------- HTTP

    /** An answer in the API's own error form: an object with "error-code" and "message". */
    private static class ApiError extends RuntimeException {
        final int code;
        final int status;

        ApiError(int code, String message) {
            this(code, message, 200);
        }

        ApiError(int code, String message, int status) {
            super(message);
            this.code = code;
            this.status = status;
        }
    }

    /** A non-JSON answer. */
    private static class Raw {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new HashMap<>();

        Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static class Request {
        String method;
        String path;
        final Map<String, String> params = new HashMap<>();
        byte[] body;
        String contentType;

        String get(String name) {
            return params.get(name);
        }

        String need(String name) {
            String value = params.get(name);
            if (value == null || value.isEmpty()) {
                throw new ApiError(12, "missing parameter " + name);
            }
            return value;
        }
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        Object answer;
        try {
            Request r = new Request();
            r.method = ex.getRequestMethod();
            // the raw target, as "//api/..." would otherwise parse as a host name
            String target = ex.getRequestURI().toString();
            r.path = target.replaceAll("\\?.*", "").replaceAll("/+", "/").replaceAll("^/", "");
            r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            try (InputStream in = ex.getRequestBody()) {
                r.body = in.readAllBytes();
            }
            parseParams(ex.getRequestURI().getRawQuery(), r.params);
            if (r.contentType != null && r.contentType.startsWith("application/x-www-form-urlencoded")) {
                parseParams(new String(r.body, StandardCharsets.UTF_8), r.params);
            }
            if (SIGNED_PATHS.contains(r.path)) {
                checkSignature(r);
            }
            answer = route(r);
        } catch (ApiError e) {
            ObjectNode error = NODES.objectNode();
            error.put("error-code", e.code);
            error.put("message", e.getMessage());
            if (e.code == 12) {
                error.putArray("errors").addObject().putObject("localized_messages").put("de", e.getMessage());
            }
            answer = e.status == 200 ? error : new Raw(e.status, "application/json", error.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            ObjectNode error = NODES.objectNode();
            error.put("error-code", 500);
            error.put("message", String.valueOf(e));
            answer = new Raw(500, "application/json", error.toString().getBytes(StandardCharsets.UTF_8));
        }
        Raw raw = answer instanceof Raw ? (Raw) answer
                : new Raw(200, "application/json; charset=utf-8", MAPPER.writeValueAsBytes(answer));
        ex.getResponseHeaders().set("Content-Type", raw.type);
        for (Map.Entry<String, String> h : raw.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        ex.sendResponseHeaders(raw.status, raw.body.length == 0 ? -1 : raw.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(raw.body);
        }
    }

    private static void parseParams(String raw, Map<String, String> params) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /**
     * signature = lowercase hex HMAC-SHA256 (key: the api_signature_key setting) over all params
     * but signature and sessionkey, sorted by key, joined key=value with '&', raw values.
     */
    private void checkSignature(Request r) throws Exception {
        TreeMap<String, String> sorted = new TreeMap<>(r.params);
        sorted.remove("signature");
        sorted.remove("sessionkey");
        StringBuilder canonical = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (canonical.length() > 0) canonical.append('&');
            canonical.append(e.getKey()).append('=').append(e.getValue());
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(signatureKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(canonical.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        if (!hex.toString().equals(r.get("signature"))) {
            throw new ApiError(8, "invalid signature");
        }
    }

    private Object route(Request r) throws Exception {
        String p = r.path;
        switch (p) {
            case "": return newsByIds(r);
            // session, account, social
            case "api/ping": return ping();
            case "api/myCurrentSession": return myCurrentSession(r);
            case "api/login": return login(r);
            case "api/logout": return logout(r);
            case "api/fbLogin": return facebookLogin(r);
            case "api/registration/cyreno": return register(r);
            case "api/passwordRecovery": return mail(r, "password recovery");
            case "api/requestActivationEmail": return mail(r, "activation");
            case "api/deleteAccount": return deleteAccount(r);
            case "api/update_email": return updateEmail(r);
            case "api/changePass": return changePassword(r);
            case "api/updateUserInfo": return updateUserInfo(r);
            case "api/sendAvatar": return sendAvatar(r);
            case "api/twitterAuth": return twitterAuth(r);
            case "api/twitterCallback": return twitterCallback(r);
            case "api/disconnectTwitter": return disconnectTwitter(r);
            case "api/getUserInfo": return actingUserInfo(r);
            // user profiles
            case "api/profile/basic_info/user": return basicInfo(userParam(r));
            case "api/profile/statistics/user": return statistics(userParam(r));
            case "api/profile/sm_profiles/user": return socialProfiles(userParam(r));
            case "api/profile/followers/user": return followers(userParam(r));
            case "api/profile/following/user": return following(userParam(r));
            case "api/profile/last_checkins/user": return userComments(r, "checkin");
            case "api/profile/checked_broadcasts/user": return checkedBroadcasts(userParam(r));
            case "api/comments/user": return userComments(r, "comment");
            case "api/comments/mentioning_user": return mentions(r);
            case "api/rating/shows/user": return userShowRatings(r);
            case "api/rating/comments/user": return userCommentRatings(r);
            case "api/search/user": return searchUsers(r);
            // publishers, videos, news
            case "api/youtube/v2/publishers": return publisherPage(r);
            case "api/youtube/v2/videos": return videoPage(r);
            case "api/youtube/v2/highlights": return highlights(r);
            case "api/youtube/v2/view": return countView(r);
            case "api/last_news": return lastNews(r);
            // comments, ratings, check-ins, tickets
            case "api/commentCreateNew": return createComment(r, null);
            case "api/commentCreateReply": return createComment(r, r.need("idreply"));
            case "api/commentDelete": return deleteComment(r);
            case "api/rating/comment": return rateComment(r);
            case "api/externalRepost": return repost(r, false);
            case "api/twitterRetweet": return repost(r, true);
            case "api/comments/conversation": return conversation(r);
            case "api/comments/comment_ratings": return commentRatingsOf(r);
            case "api/rating/show": return rateShow(r);
            case "api/iWatch": return checkIn(r);
            case "api/waiting_list/ticket_by_tag": return ticketByTag(r);
            case "api/waiting_list/tickets": return ticket(r);
            // TV guide, live TV, client settings
            case "api/client_settings": return clientSettings;
            case "api/epg_broadcasts": return epgBroadcasts(r);
            case "api/get_broadcast_tipps": return broadcastTipps(false);
            case "api/getHighlightBroadcasts": return broadcastTipps(true);
            case "restapi/broadcasts/current": return currentBroadcasts(r);
            case "restapi/broadcasts/next": return nextBroadcast(r);
            case "restapi/channels": return channelList(r);
            case "restapi/paid_content": return byShow(paidContent, r.need("show_id"));
            case "restapi/news": return byShow(trivia, r.need("show_id"));
            case "api/searchShow": return searchShows(r);
            case "api/live_stream": return liveStream(r);
            case "api/tracking/livetv_sessions": return liveTvSession(r);
            case "live/licence": throw new ApiError(8, "licence refused", 403);
            // purchases, tracking, push
            case "api/iap/v2/purchases/select": return selectPurchases(r);
            case "api/iap/v2/purchases": return syncPurchases(r);
            case "api/iap/features": return wrapMatrix(featureMatrix(ownedPurchases(null, r)));
            case "api/tracking/installs": return install(r);
            case "api/tracking/events": return trackingEvents(r);
            case "api/notifications/push/subscriptions": return pushSubscriptions(r);
            case "api/notifications/push/subscribe": return subscribe(r, true);
            case "api/notifications/push/unsubscribe": return subscribe(r, false);
            // older stack (CFServerConnector)
            case "api/stream/show": return commentStream(r);
            case "api/twitter_proxy/search": return tweetSearch(r);
            case "api/twitter_proxy/timeline": return tweetsOf(r, false);
            case "api/twitter_proxy/favorites": return tweetsOf(r, true);
            case "api/twitter_proxy/user_info": return twitterProfile(twitterUserParam(r));
            case "api/twitter_proxy/friends": return twitterPeople(r, "friends");
            case "api/twitter_proxy/followers": return twitterPeople(r, "followers");
            default:
        }
        if (p.startsWith("api/list/")) {
            return list(p.substring("api/list/".length()), ids(r.need("ids")));
        }
        if (p.startsWith("twitch/kraken/streams/")) {
            return twitchStream(p.substring("twitch/kraken/streams/".length()));
        }
        if (p.startsWith("live/") && p.endsWith("/master.m3u8")) {
            return playlist(p.substring(5, p.length() - "/master.m3u8".length()));
        }
        if (p.startsWith("live/") && p.endsWith("/manifest.mpd")) {
            return manifest(p.substring(5, p.length() - "/manifest.mpd".length()));
        }
        if (p.startsWith("images/") || p.startsWith("avatars/") || p.startsWith("twitch/previews-ttv/")) {
            return image(p);
        }
        if (p.startsWith("mng/events/")) {
            return adEvents(p.substring("mng/events/".length()), r);
        }
        if (p.startsWith("pages/")) {
            String title = p.substring("pages/".length());
            return new Raw(200, "text/html; charset=utf-8",
                    ("<html><body><h1>" + title + "</h1><p>A page of the backend stand-in.</p></body></html>")
                            .getBytes(StandardCharsets.UTF_8));
        }
        throw new ApiError(404, "no such endpoint: " + p, 404);
    }

    // ---------------------------------------------------------------- helpers

    private static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(date);
    }

    private static Date parse(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(text);
        } catch (ParseException e) {
            throw new ApiError(12, "bad time " + text);
        }
    }

    private static String now() {
        return format(new Date());
    }

    private static List<String> ids(String list) {
        List<String> ids = new ArrayList<>();
        for (String id : list.replaceAll("[\\[\\]\"]", "").split(",")) {
            if (!id.trim().isEmpty()) ids.add(id.trim());
        }
        return ids;
    }

    private static ObjectNode copy(ObjectNode node) {
        ObjectNode copy = NODES.objectNode();
        copy.putAll(node);
        return copy;
    }

    private static ObjectNode ok() {
        ObjectNode ok = NODES.objectNode();
        ok.put("error-code", 0);
        ok.put("success", true);
        return ok;
    }

    private static int intParam(Request r, String name, int fallback) {
        try {
            return r.get(name) == null ? fallback : Integer.parseInt(r.get(name));
        } catch (NumberFormatException e) {
            throw new ApiError(12, "bad number " + name);
        }
    }

    private static ArrayNode array(Collection<? extends JsonNode> nodes) {
        ArrayNode array = NODES.arrayNode();
        for (JsonNode node : nodes) array.add(node);
        return array;
    }

    private static <T> List<T> limit(List<T> list, int offset, int limit) {
        return list.subList(Math.min(offset, list.size()), Math.min(offset + limit, list.size()));
    }

    private String newId() {
        return String.valueOf(++nextId);
    }

    // ---------------------------------------------------------------- sessions and users

    private ObjectNode sessionUser(Request r) {
        String userId = sessions.get(r.get("sessionkey"));
        return userId == null ? null : users.get(userId);
    }

    private ObjectNode requireUser(Request r) {
        ObjectNode user = sessionUser(r);
        if (user == null) {
            throw new ApiError(1, "not logged in or session expired");
        }
        return user;
    }

    private ObjectNode userParam(Request r) {
        ObjectNode user = users.get(r.need("user_id"));
        if (user == null) {
            throw new ApiError(7, "no such user");
        }
        return user;
    }

    private ObjectNode userByLogin(String login) {
        for (ObjectNode u : users.values()) {
            if (u.get("email").asText().equalsIgnoreCase(login) || u.get("user_screen_name").asText().equalsIgnoreCase(login)) {
                return u;
            }
        }
        return null;
    }

    private void checkPassword(ObjectNode user, String pass) {
        if (!user.get("password").asText().equals(pass)) {
            throw new ApiError(3, "wrong password");
        }
    }

    private String openSession(ObjectNode user) {
        String key = UUID.randomUUID().toString().replace("-", "");
        sessions.put(key, user.get("user_id").asText());
        return key;
    }

    private ObjectNode basicInfo(ObjectNode u) {
        ObjectNode info = NODES.objectNode();
        info.put("user_id", u.get("user_id").asText());
        info.put("user_screen_name", u.get("user_screen_name").asText());
        info.put("bio", u.path("bio").asText());
        info.put("image", u.path("image").asText());
        info.put("favorite_team_id", u.path("favorite_team_id").asText());
        info.put("usertype", u.path("usertype").asText());
        info.put("source", u.path("source").asText());
        info.put("is_guest", false);
        info.put("is_verified", u.path("activated").asBoolean());
        return info;
    }

    /** The user as comments carry it (CFUserProfileBasicInfo). */
    private ObjectNode profileInfo(String userId) {
        ObjectNode u = users.get(userId);
        ObjectNode info = NODES.objectNode();
        if (u == null) {
            info.put("user_id", userId);
            info.put("user_screen_name", "deleted user");
            return info;
        }
        info.putAll(basicInfo(u));
        info.remove("usertype");
        info.put("username", u.get("user_screen_name").asText());
        info.put("date_joined", u.path("date_joined").asText());
        info.put("user_id_tw", u.path("twitter_id").asText());
        info.put("first_name", u.path("first_name").asText());
        info.put("last_name", u.path("last_name").asText());
        return info;
    }

    private ObjectNode ping() {
        ObjectNode ping = NODES.objectNode();
        ping.put("ping", true);
        ping.put("serverTime", now());
        ping.put("api_version", "1");
        return ping;
    }

    private ObjectNode myCurrentSession(Request r) {
        ObjectNode user = sessionUser(r);
        ObjectNode answer = NODES.objectNode();
        answer.put("error-code", 0);
        if (user == null) {
            answer.put("session_key", "");
            answer.put("session_expiry", "");
            answer.putNull("user_id");
            answer.put("user", "");
        } else {
            Calendar expiry = Calendar.getInstance();
            expiry.add(Calendar.DAY_OF_MONTH, 30);
            answer.put("session_key", r.get("sessionkey"));
            answer.put("session_expiry", format(expiry.getTime()));
            answer.put("user_id", user.get("user_id").asInt());
            answer.put("user", user.get("user_screen_name").asText());
        }
        return answer;
    }

    private ObjectNode login(Request r) {
        ObjectNode user = userByLogin(r.need("login"));
        if (user == null || !user.get("password").asText().equals(r.get("pass"))) {
            throw new ApiError(3, "invalid login data");
        }
        if (!user.path("activated").asBoolean()) {
            // the app offers to send the activation mail again on this code
            throw new ApiError(2, "account not activated");
        }
        ObjectNode answer = NODES.objectNode();
        answer.put("session_key", openSession(user));
        answer.put("error-code", 0);
        return answer;
    }

    private ObjectNode logout(Request r) {
        ObjectNode user = sessionUser(r);
        sessions.remove(r.get("sessionkey"));
        ObjectNode answer = ok();
        answer.put("user", user == null ? "" : user.get("user_screen_name").asText());
        return answer;
    }

    private ObjectNode facebookLogin(Request r) {
        String profile = r.get("profile_id");
        if (profile == null || profile.isEmpty() || r.get("access_token") == null || r.get("access_token").isEmpty()) {
            throw new ApiError(3, "no Facebook access");
        }
        ObjectNode user = null;
        for (ObjectNode u : users.values()) {
            if (profile.equals(u.path("facebook_id").asText())) user = u;
        }
        if (user == null) {
            user = newUser("fb" + profile, "", "");
            user.put("usertype", "fb");
            user.put("facebook_id", profile);
        }
        ObjectNode answer = NODES.objectNode();
        answer.put("session_key", openSession(user));
        answer.put("error-code", 0);
        return answer;
    }

    private ObjectNode newUser(String screenName, String email, String password) {
        String id = newId();
        ObjectNode user = NODES.objectNode();
        user.put("user_id", id);
        user.put("user_screen_name", screenName);
        user.put("email", email);
        user.put("password", password);
        user.put("bio", "");
        user.put("image", base + "images/avatar-" + id + ".png");
        user.put("usertype", "sd");
        user.put("source", "cc");
        user.put("activated", true);
        user.putArray("following");
        user.put("date_joined", now());
        users.put(user.get("user_id").asText(), user);
        return user;
    }

    private void checkEmail(String email) {
        if (!email.matches("[^@]+@[^@]+\\.[^@]+")) {
            throw new ApiError(10, "illegal e-mail address");
        }
        if (!email.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+")) {
            throw new ApiError(11, "illegal characters in the e-mail address");
        }
        if (userByLogin(email) != null) {
            throw new ApiError(5, "e-mail address taken");
        }
    }

    private static ApiError validation(String message) {
        return new ApiError(12, message);
    }

    private ObjectNode register(Request r) {
        String name = r.need("screen_name").trim();
        String email = r.need("email").trim();
        String pass = r.need("pass");
        checkEmail(email);
        if (userByLogin(name) != null) {
            throw validation("screen name taken");
        }
        newUser(name, email, pass);
        return ok();
    }

    private ObjectNode mail(Request r, String kind) {
        ObjectNode user = userByLogin(r.need("email"));
        if (user == null) {
            throw new ApiError(7, "no user with this e-mail address");
        }
        mails.add(kind + " mail to " + user.get("email").asText());
        return ok();
    }

    private ObjectNode deleteAccount(Request r) {
        ObjectNode user = requireUser(r);
        checkPassword(user, r.get("pass"));
        String id = user.get("user_id").asText();
        users.remove(id);
        sessions.values().removeAll(Collections.singleton(id));
        return ok();
    }

    private ObjectNode updateEmail(Request r) {
        ObjectNode user = requireUser(r);
        checkPassword(user, r.get("pass"));
        if (!user.get("email").asText().equalsIgnoreCase(r.need("old_email"))) {
            throw new ApiError(3, "old e-mail address doesn't match");
        }
        String email = r.need("new_email").trim();
        checkEmail(email);
        user.put("email", email);
        return ok();
    }

    private ObjectNode changePassword(Request r) {
        ObjectNode user = requireUser(r);
        checkPassword(user, r.get("old-pass"));
        user.put("password", r.need("new-pass"));
        return ok();
    }

    private ObjectNode updateUserInfo(Request r) {
        ObjectNode user = requireUser(r);
        for (String field : new String[]{"screen_name", "bio", "avatar", "first_name", "last_name", "favorite_team_id"}) {
            String value = r.get(field);
            if (value == null) continue;
            if (field.equals("screen_name")) {
                ObjectNode other = userByLogin(value);
                if (value.trim().isEmpty() || other != null && other != user) throw validation("screen name taken");
                user.put("user_screen_name", value.trim());
            } else {
                user.put(field.equals("avatar") ? "image" : field, value);
            }
            return ok();
        }
        throw validation("nothing to update");
    }

    private ObjectNode sendAvatar(Request r) throws IOException {
        ObjectNode user = requireUser(r);
        byte[] file = multipartFile(r);
        String path = "avatars/" + user.get("user_id").asText() + "-" + newId() + ".jpg";
        uploads.put(path, file);
        user.put("image", base + path);
        ObjectNode answer = NODES.objectNode();
        answer.put("avatar_url", base + path);
        return answer;
    }

    /** The content of the first file part of a multipart/form-data body. */
    private static byte[] multipartFile(Request r) {
        if (r.contentType == null || !r.contentType.contains("boundary=")) {
            throw validation("no file");
        }
        byte[] boundary = ("\r\n--" + r.contentType.substring(r.contentType.indexOf("boundary=") + 9).replace("\"", ""))
                .getBytes(StandardCharsets.ISO_8859_1);
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        int start = body.indexOf("\r\n\r\n");
        int end = body.indexOf(new String(boundary, StandardCharsets.ISO_8859_1), start);
        if (start < 0 || end < 0) {
            throw validation("no file");
        }
        return Arrays.copyOfRange(r.body, start + 4, end);
    }

    private Raw twitterAuth(Request r) {
        requireUser(r);
        Raw redirect = new Raw(302, "text/plain", new byte[0]);
        redirect.headers.put("Location", base + "api/twitterCallback?oauth_token=" + r.get("sessionkey"));
        return redirect;
    }

    private ObjectNode twitterCallback(Request r) {
        String userId = sessions.get(r.need("oauth_token"));
        if (userId == null) {
            throw new ApiError(1, "session expired");
        }
        ObjectNode user = users.get(userId);
        if (!user.path("twitter_id").asText().isEmpty()) {
            throw new ApiError(6, "already connected to Twitter");
        }
        user.put("twitter_id", "tw" + userId);
        ObjectNode answer = ok();
        answer.put("message", "ok");
        return answer;
    }

    private ObjectNode disconnectTwitter(Request r) {
        requireUser(r).remove("twitter_id");
        return ok();
    }

    private ObjectNode actingUserInfo(Request r) {
        ObjectNode u = requireUser(r);
        ObjectNode info = NODES.objectNode();
        info.put("id", u.get("user_id").asText());
        info.put("first_name", u.path("first_name").asText());
        info.put("last_name", u.path("last_name").asText());
        info.put("email", u.get("email").asText());
        info.put("login", u.get("user_screen_name").asText());
        info.put("is_twitter_authorized", !u.path("twitter_id").asText().isEmpty());
        info.put("twitter_access_token", "");
        info.put("twitter_token_secret", "");
        info.put("twitter_id", u.path("twitter_id").asText());
        info.put("facebook_token", "");
        info.put("feature_livetv_enabled", featureMatrix(ownedPurchases(null, r)).get("livetv_enabled").asBoolean());
        info.put("favorite_team_id", u.path("favorite_team_id").asText());
        return info;
    }

    // ---------------------------------------------------------------- profiles

    private List<ObjectNode> commentsWhere(String userId, String santaclass) {
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode c : newestFirst(comments.values())) {
            if (c.get("user_id").asText().equals(userId) && c.get("santaclass").asText().equals(santaclass)) list.add(c);
        }
        return list;
    }

    private List<ObjectNode> mentionsOf(ObjectNode user) {
        String id = user.get("user_id").asText();
        String at = "@" + user.get("user_screen_name").asText().toLowerCase();
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode c : newestFirst(comments.values())) {
            boolean mentioned = c.get("text").asText().toLowerCase().contains(at);
            for (JsonNode related : c.path("related_users")) {
                mentioned |= id.equals(related.path("id").asText());
            }
            if (mentioned) list.add(c);
        }
        return list;
    }

    private List<ObjectNode> ratingsBy(String userId, Boolean likes) {
        List<ObjectNode> list = new ArrayList<>();
        for (Map.Entry<String, Map<String, ObjectNode>> e : commentRatings.entrySet()) {
            ObjectNode rating = e.getValue().get(userId);
            if (rating != null && comments.containsKey(e.getKey())
                    && (likes == null || likes == rating.get("likes").asBoolean())) {
                list.add(commentRatingOut(e.getKey(), userId, rating));
            }
        }
        list.sort(Comparator.comparing((ObjectNode n) -> n.get("timestamp").asText()).reversed());
        return list;
    }

    private ObjectNode statistics(ObjectNode u) {
        String id = u.get("user_id").asText();
        ObjectNode stats = NODES.objectNode();
        stats.put("total_comments", commentsWhere(id, "comment").size());
        stats.put("total_negative_comment_ratings", ratingsBy(id, false).size());
        stats.put("total_mentions", mentionsOf(u).size());
        stats.put("total_positive_comment_ratings", ratingsBy(id, true).size());
        stats.put("total_following", u.path("following").size());
        stats.put("total_followers", followers(u).size());
        stats.put("total_checkins", commentsWhere(id, "checkin").size());
        return stats;
    }

    private ObjectNode socialProfiles(ObjectNode u) {
        ObjectNode profiles = NODES.objectNode();
        String twitterName = "";
        for (JsonNode t : twitter.get("users")) {
            if (t.get("id_str").asText().equals(u.path("twitter_id").asText())) twitterName = t.get("screen_name").asText();
        }
        profiles.put("twitter", twitterName);
        profiles.put("facebook", u.path("facebook_id").asText());
        return profiles;
    }

    private ArrayNode followers(ObjectNode u) {
        ArrayNode list = NODES.arrayNode();
        for (ObjectNode other : users.values()) {
            for (JsonNode f : other.path("following")) {
                if (f.asText().equals(u.get("user_id").asText())) list.add(basicInfo(other));
            }
        }
        return list;
    }

    private ArrayNode following(ObjectNode u) {
        ArrayNode list = NODES.arrayNode();
        for (JsonNode f : u.path("following")) {
            if (users.containsKey(f.asText())) list.add(basicInfo(users.get(f.asText())));
        }
        return list;
    }

    private ArrayNode checkedBroadcasts(ObjectNode u) {
        ArrayNode list = NODES.arrayNode();
        for (String id : checkedBroadcasts.getOrDefault(u.get("user_id").asText(), Collections.<String>emptySet())) {
            list.add(id);
        }
        return list;
    }

    private ArrayNode userComments(Request r, String santaclass) {
        List<ObjectNode> list = commentsWhere(userParam(r).get("user_id").asText(), santaclass);
        return commentsOut(limit(list, 0, intParam(r, "limit", 100)));
    }

    private ArrayNode mentions(Request r) {
        return commentsOut(limit(mentionsOf(userParam(r)), 0, intParam(r, "limit", 100)));
    }

    private ArrayNode userShowRatings(Request r) {
        String userId = userParam(r).get("user_id").asText();
        List<ObjectNode> list = new ArrayList<>();
        for (Map.Entry<String, Map<String, ObjectNode>> e : showRatings.entrySet()) {
            ObjectNode rating = e.getValue().get(userId);
            if (rating != null) list.add(showRatingOut(e.getKey(), userId, rating));
        }
        list.sort(Comparator.comparing((ObjectNode n) -> n.get("timestamp").asText()).reversed());
        return array(limit(list, 0, intParam(r, "limit", Integer.MAX_VALUE)));
    }

    private ArrayNode userCommentRatings(Request r) {
        String likes = r.get("likes");
        List<ObjectNode> list = ratingsBy(userParam(r).get("user_id").asText(), likes == null ? null : likes.equals("1"));
        return array(limit(list, 0, intParam(r, "limit", Integer.MAX_VALUE)));
    }

    private ArrayNode searchUsers(Request r) {
        String name = r.need("user_screen_name").toLowerCase();
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode u : users.values()) {
            if (u.get("user_screen_name").asText().toLowerCase().contains(name)) found.add(basicInfo(u));
        }
        return array(limit(found, intParam(r, "offset", 0), intParam(r, "limit", 10)));
    }

    // ---------------------------------------------------------------- lists by ids

    private ArrayNode list(String type, List<String> ids) {
        ArrayNode list = NODES.arrayNode();
        for (String id : ids) {
            JsonNode entity;
            switch (type) {
                case "Publishers": entity = publishers.containsKey(id) ? publisherOut(publishers.get(id)) : null; break;
                case "YoutubeVideos": entity = videos.get(id); break;
                case "Shows": entity = shows.containsKey(id) ? showOut(shows.get(id)) : null; break;
                case "Channels": entity = channels.get(id); break;
                case "Broadcasts": entity = broadcastById(id); break;
                case "Comments": entity = comments.containsKey(id) ? commentOut(comments.get(id)) : null; break;
                default: throw new ApiError(404, "no such list: " + type, 404);
            }
            if (entity != null) list.add(entity);
        }
        return list;
    }

    private ArrayNode newsByIds(Request r) {
        ArrayNode list = NODES.arrayNode();
        for (String id : ids(r.need("ids"))) {
            if (news.containsKey(id)) list.add(news.get(id));
        }
        return list;
    }

    // ---------------------------------------------------------------- publishers, videos, news

    private ObjectNode publisherOut(ObjectNode p) {
        ObjectNode out = copy(p);
        out.put("total_videos", videosOf(p.get("id").asText()).size());
        return out;
    }

    private List<ObjectNode> videosOf(String publisherId) {
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode v : videos.values()) {
            if (v.get("publisher_id").asText().equals(publisherId)) list.add(v);
        }
        list.sort(Comparator.comparing((ObjectNode v) -> v.get("published_at").asText()).reversed());
        return list;
    }

    private ObjectNode page(String field, List<? extends JsonNode> all, int page) {
        int total = Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        ObjectNode answer = NODES.objectNode();
        answer.put(field, array(limit(all, (page - 1) * PAGE_SIZE, PAGE_SIZE)));
        ObjectNode pages = answer.putObject("pages");
        pages.put("current", page);
        pages.put("total", total);
        return answer;
    }

    private ObjectNode publisherPage(Request r) {
        List<ObjectNode> all = new ArrayList<>();
        for (ObjectNode p : publishers.values()) all.add(publisherOut(p));
        return page("publishers", all, intParam(r, "page", 1));
    }

    private ObjectNode videoPage(Request r) {
        String publisher = r.need("publisher_id");
        if (!publishers.containsKey(publisher)) {
            throw new ApiError(404, "no such publisher");
        }
        return page("videos", videosOf(publisher), intParam(r, "page", 1));
    }

    private ObjectNode highlights(Request r) {
        List<ObjectNode> list = new ArrayList<>();
        for (JsonNode id : highlights.path(r.need("app"))) {
            if (videos.containsKey(id.asText())) list.add(videos.get(id.asText()));
        }
        ObjectNode answer = NODES.objectNode();
        answer.put("videos", array(list));
        ObjectNode pages = answer.putObject("pages");
        pages.put("current", 1);
        pages.put("total", 1);
        return answer;
    }

    private ObjectNode countView(Request r) {
        ObjectNode video = videos.get(r.need("video_id"));
        if (video == null) {
            throw new ApiError(404, "no such video");
        }
        video.put("views", video.get("views").asInt() + 1);
        ObjectNode answer = ok();
        answer.put("views", video.get("views").asInt());
        return answer;
    }

    private ArrayNode lastNews(Request r) {
        String publisher = r.need("publisher");
        List<String> types = ids(r.get("types") == null ? "[cf_news,tw_news,fb_news]" : r.get("types"));
        String endTime = r.get("end_time");
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode n : news.values()) {
            if (n.get("publisher_id").asText().equals(publisher) && types.contains(n.get("news_type").asText())
                    && (endTime == null || n.get("published_at").asText().compareTo(format(parse(endTime))) < 0)) {
                list.add(n);
            }
        }
        list.sort(Comparator.comparing((ObjectNode n) -> n.get("published_at").asText()).reversed());
        return array(limit(list, 0, intParam(r, "limit", 10)));
    }

    private ObjectNode twitchStream(String channel) {
        // The answer holds only "_id", "viewers", "preview" and "_links". A Twitch Kraken stream
        // object also carries fields such as "channel", "game" and "created_at", which are never
        // set here.
        ObjectNode answer = NODES.objectNode();
        JsonNode live = twitch.get(channel);
        if (live == null) {
            answer.putNull("stream");
        } else {
            ObjectNode stream = answer.putObject("stream");
            stream.put("_id", live.get("_id").asLong());
            stream.put("viewers", live.get("viewers").asInt());
            ObjectNode preview = stream.putObject("preview");
            preview.put("small", base + "twitch/previews-ttv/live_user_" + channel + "-80x45.jpg");
            preview.put("medium", base + "twitch/previews-ttv/live_user_" + channel + "-320x180.jpg");
            preview.put("large", base + "twitch/previews-ttv/live_user_" + channel + "-640x360.jpg");
        }
        answer.putObject("_links").put("self", base + "twitch/kraken/streams/" + channel);
        return answer;
    }

    // ---------------------------------------------------------------- shows and comments

    private ObjectNode showOut(ObjectNode s) {
        String id = s.get("id").asText();
        ObjectNode out = copy(s);
        int count = 0;
        for (ObjectNode c : comments.values()) {
            if (c.get("show_id").asText().equals(id)) count++;
        }
        Map<String, ObjectNode> ratings = showRatings.getOrDefault(id, Collections.<String, ObjectNode>emptyMap());
        double sum = 0;
        for (ObjectNode rating : ratings.values()) sum += rating.get("mark").asInt();
        out.put("comment_count", count);
        out.put("avg_rating", ratings.isEmpty() ? 0 : sum / ratings.size());
        out.put("total_ratings", ratings.size());
        out.put("is_favorite", false);
        out.put("total_paid_content", byShow(paidContent, id).size());
        out.put("total_news", byShow(trivia, id).size());
        out.put("total_product_placements", 0);
        out.put("total_classifieds", 0);
        if (!out.has("persons")) out.putObject("persons");
        return out;
    }

    private static List<ObjectNode> newestFirst(Collection<ObjectNode> list) {
        List<ObjectNode> sorted = new ArrayList<>(list);
        sorted.sort(Comparator.comparing((ObjectNode c) -> c.get("created_at").asText()).reversed());
        return sorted;
    }

    private ObjectNode commentOut(ObjectNode c) {
        String id = c.get("id").asText();
        ObjectNode out = NODES.objectNode();
        out.put("id", id);
        out.put("id_tw", "");
        out.put("show_id", c.get("show_id").asText());
        ObjectNode show = shows.get(c.get("show_id").asText());
        out.put("show_slug", show == null ? "" : show.path("slug").asText());
        out.put("in_reply_to_id", c.path("in_reply_to_id").asText());
        out.put("text", c.get("text").asText());
        out.put("title", "");
        int up = 0, down = 0, replies = 0;
        for (ObjectNode rating : commentRatings.getOrDefault(id, Collections.<String, ObjectNode>emptyMap()).values()) {
            if (rating.get("likes").asBoolean()) up++; else down++;
        }
        for (ObjectNode other : comments.values()) {
            if (other.path("in_reply_to_id").asText().equals(id)) replies++;
        }
        out.put("upvotes", up);
        out.put("downvotes", down);
        out.put("reply_count", replies);
        out.put("created_at", c.get("created_at").asText());
        out.put("source", c.get("source").asText());
        out.put("user", profileInfo(c.get("user_id").asText()));
        out.put("related_users", c.has("related_users") ? c.get("related_users") : NODES.arrayNode());
        out.put("posted_to", c.has("posted_to") ? c.get("posted_to") : NODES.arrayNode());
        out.put("santaclass", c.get("santaclass").asText());
        out.put("subclass", "");
        return out;
    }

    private ArrayNode commentsOut(Collection<ObjectNode> list) {
        ArrayNode array = NODES.arrayNode();
        for (ObjectNode c : list) array.add(commentOut(c));
        return array;
    }

    private ObjectNode comment(Request r) {
        ObjectNode c = comments.get(r.need("id"));
        if (c == null) {
            throw new ApiError(404, "no such comment");
        }
        return c;
    }

    private ObjectNode addComment(ObjectNode user, String showId, String text, String santaclass, String source) {
        ObjectNode c = NODES.objectNode();
        c.put("id", newId());
        c.put("show_id", showId);
        c.put("user_id", user.get("user_id").asText());
        c.put("text", text);
        c.put("created_at", now());
        c.put("in_reply_to_id", "0");
        c.put("santaclass", santaclass);
        c.put("source", source);
        comments.put(c.get("id").asText(), c);
        return c;
    }

    private ObjectNode createComment(Request r, String replyTo) throws IOException {
        ObjectNode user = requireUser(r);
        String showId = r.need("id");
        if (!shows.containsKey(showId)) {
            throw new ApiError(404, "no such show");
        }
        if (replyTo != null && !comments.containsKey(replyTo)) {
            throw new ApiError(404, "no such comment");
        }
        ObjectNode c = addComment(user, showId, r.need("text"), "comment", "cc");
        if (replyTo != null) c.put("in_reply_to_id", replyTo);
        if (r.get("related_users") != null) c.put("related_users", MAPPER.readTree(r.get("related_users")));
        ArrayNode postedTo = c.putArray("posted_to");
        if ("true".equals(r.get("tweet_it"))) postedTo.add("twitter");
        if ("true".equals(r.get("facebook"))) postedTo.add("facebook");
        ObjectNode answer = ok();
        answer.put("comment", commentOut(c));
        return answer;
    }

    private ObjectNode deleteComment(Request r) {
        ObjectNode user = requireUser(r);
        ObjectNode c = comment(r);
        if (!c.get("user_id").asText().equals(user.get("user_id").asText())) {
            throw new ApiError(8, "not your comment");
        }
        comments.remove(c.get("id").asText());
        commentRatings.remove(c.get("id").asText());
        return ok();
    }

    private ObjectNode rateComment(Request r) {
        String userId = requireUser(r).get("user_id").asText();
        String id = comment(r).get("id").asText();
        int rating = intParam(r, "rating", 0);
        Map<String, ObjectNode> ratings = commentRatings.computeIfAbsent(id, k -> new HashMap<>());
        if (rating == 0) {
            ratings.remove(userId);
        } else {
            ObjectNode entry = NODES.objectNode();
            entry.put("likes", rating > 0);
            entry.put("timestamp", now());
            ratings.put(userId, entry);
        }
        return ok();
    }

    /** A repost to Twitter shows in the user's Twitter timeline. */
    private ObjectNode repost(Request r, boolean retweet) {
        ObjectNode user = requireUser(r);
        ObjectNode c = comment(r);
        if ((retweet || "true".equals(r.get("tweet_it"))) && user.path("twitter_id").asText().isEmpty()) {
            throw new ApiError(8, "not connected to Twitter");
        }
        if (retweet || "true".equals(r.get("tweet_it"))) {
            ObjectNode tweet = ((ArrayNode) twitter.get("tweets")).insertObject(0);
            tweet.put("id_str", newId());
            tweet.put("user_id", user.get("twitter_id").asText());
            tweet.put("text", c.get("text").asText());
            tweet.put("created_at", new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH).format(new Date()));
            tweet.putArray("favorited_by");
        }
        return ok();
    }

    private ObjectNode commentRatingOut(String commentId, String userId, ObjectNode rating) {
        ObjectNode out = NODES.objectNode();
        out.put("timestamp", rating.get("timestamp").asText());
        out.put("comment_dump", commentOut(comments.get(commentId)));
        out.put("likes", rating.get("likes").asBoolean());
        out.put("userprofile", users.containsKey(userId) ? basicInfo(users.get(userId)) : profileInfo(userId));
        return out;
    }

    private ObjectNode conversation(Request r) {
        ObjectNode c = comment(r);
        List<ObjectNode> sources = new ArrayList<>();
        for (ObjectNode parent = comments.get(c.path("in_reply_to_id").asText()); parent != null;
             parent = comments.get(parent.path("in_reply_to_id").asText())) {
            sources.add(0, parent);
        }
        List<ObjectNode> replies = new ArrayList<>();
        for (ObjectNode other : newestFirst(comments.values())) {
            if (other.path("in_reply_to_id").asText().equals(c.get("id").asText())) replies.add(0, other);
        }
        ObjectNode answer = NODES.objectNode();
        answer.put("reply_sources", commentsOut(sources));
        answer.put("replies", commentsOut(replies));
        return answer;
    }

    private ArrayNode commentRatingsOf(Request r) {
        String id = comment(r).get("id").asText();
        List<ObjectNode> list = new ArrayList<>();
        for (Map.Entry<String, ObjectNode> e : commentRatings.getOrDefault(id, Collections.<String, ObjectNode>emptyMap()).entrySet()) {
            list.add(commentRatingOut(id, e.getKey(), e.getValue()));
        }
        return array(list);
    }

    private ObjectNode showRatingOut(String showId, String userId, ObjectNode rating) {
        ObjectNode out = NODES.objectNode();
        out.put("timestamp", rating.get("timestamp").asText());
        out.put("show_id", showId);
        out.put("mark", rating.get("mark").asInt());
        out.put("userprofile", users.containsKey(userId) ? basicInfo(users.get(userId)) : profileInfo(userId));
        return out;
    }

    private ObjectNode rateShow(Request r) {
        String userId = requireUser(r).get("user_id").asText();
        String showId = r.need("id");
        if (!shows.containsKey(showId)) {
            throw new ApiError(404, "no such show");
        }
        ObjectNode rating = NODES.objectNode();
        rating.put("mark", intParam(r, "rating", 0));
        rating.put("timestamp", now());
        showRatings.computeIfAbsent(showId, k -> new HashMap<>()).put(userId, rating);
        ObjectNode answer = NODES.objectNode();
        answer.put("rating", showRatingOut(showId, userId, rating));
        return answer;
    }

    private ObjectNode checkIn(Request r) {
        ObjectNode user = requireUser(r);
        ObjectNode show = shows.get(r.need("id"));
        ObjectNode broadcast = broadcastById(r.need("broadcast_id"));
        if (show == null || broadcast == null) {
            throw new ApiError(404, "no such show or broadcast");
        }
        if (checkedBroadcasts.computeIfAbsent(user.get("user_id").asText(), k -> new LinkedHashSet<>())
                .add(broadcast.get("id").asText())) {
            addComment(user, show.get("id").asText(), "is watching " + show.get("title").asText(), "checkin", "ci");
        }
        return ok();
    }

    private ArrayNode commentStream(Request r) {
        String show = r.need("id");
        String start = r.get("starttime");
        String end = r.get("endtime");
        List<String> sources = ids(r.get("excl_source") == null ? "" : r.get("excl_source").toLowerCase());
        List<String> santaclasses = ids(r.get("excl_santaclass") == null ? "" : r.get("excl_santaclass"));
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode c : newestFirst(comments.values())) {
            String at = c.get("created_at").asText();
            if (c.get("show_id").asText().equals(show)
                    && (start == null || at.compareTo(format(parse(start))) > 0)
                    && (end == null || at.compareTo(format(parse(end))) < 0)
                    && !sources.contains(c.get("source").asText().toLowerCase())
                    && !santaclasses.contains(c.get("santaclass").asText())) {
                list.add(c);
            }
        }
        return commentsOut(limit(list, 0, intParam(r, "limit", 20)));
    }

    private ObjectNode ticketByTag(Request r) {
        String userId = requireUser(r).get("user_id").asText();
        String tag = r.need("tag");
        ObjectNode ticket = null;
        int waiting = 0;
        for (ObjectNode t : tickets.values()) {
            if (t.get("tag").asText().equals(tag)) {
                waiting++;
                if (t.get("user_id").asText().equals(userId)) ticket = t;
            }
        }
        if (ticket == null && !r.method.equals("POST")) {
            throw new ApiError(404, "no ticket for " + tag);
        }
        if (ticket == null) {
            ticket = NODES.objectNode();
            ticket.put("id", newId());
            ticket.put("face_value", String.valueOf(waiting + 1));
            ticket.put("is_fulfilled", false);
            ticket.put("share_count", 0);
            ticket.put("tag", tag);
            ticket.put("user_id", userId);
            tickets.put(ticket.get("id").asText(), ticket);
        }
        ObjectNode answer = NODES.objectNode();
        answer.put("ticket", ticketOut(ticket));
        return answer;
    }

    private ObjectNode ticket(Request r) {
        ObjectNode ticket = tickets.get(r.need("id"));
        if (ticket == null) {
            throw new ApiError(404, "no such ticket");
        }
        return ticketOut(ticket);
    }

    private static ObjectNode ticketOut(ObjectNode ticket) {
        ObjectNode out = copy(ticket);
        out.remove("user_id");
        return out;
    }

    // ---------------------------------------------------------------- TV guide and live TV

    /** The broadcasts of a channel that overlap [from, to), from its daily schedule. */
    private List<ObjectNode> broadcasts(String channelId, Date from, Date to) {
        List<ObjectNode> list = new ArrayList<>();
        JsonNode slots = schedule.get(channelId);
        if (slots == null) return list;
        Calendar day = Calendar.getInstance();
        day.setTime(from);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DAY_OF_MONTH, -1);
        while (day.getTime().before(to)) {
            for (int i = 0; i < slots.size(); i++) {
                Date start = at(day, slots.get(i), 0);
                Date end = i + 1 < slots.size() ? at(day, slots.get(i + 1), 0) : at(day, slots.get(0), 1);
                if (start.before(to) && end.after(from)) {
                    list.add(broadcastOut(channelId, slots.get(i), start, end));
                }
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return list;
    }

    private static Date at(Calendar day, JsonNode slot, int plusDays) {
        Calendar c = (Calendar) day.clone();
        String[] time = slot.get("time").asText().split(":");
        c.add(Calendar.DAY_OF_MONTH, plusDays);
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(time[1]));
        return c.getTime();
    }

    private ObjectNode broadcastOut(String channelId, JsonNode slot, Date start, Date end) {
        ObjectNode show = shows.get(slot.get("show_id").asText());
        ObjectNode b = NODES.objectNode();
        b.put("id", channelId + "-" + new SimpleDateFormat("yyyyMMddHHmm").format(start));
        b.put("show_id", slot.get("show_id").asText());
        b.put("channel_id", channelId);
        b.put("channel_name", channels.get(channelId).get("name").asText());
        b.put("title", slot.get("title").asText());
        b.put("episode_title", slot.path("episode_title").asText());
        b.put("description", show.path("description").asText());
        b.put("starttime", format(start));
        b.put("endtime", format(end));
        b.put("season", 1);
        b.put("total_episodes", 0);
        b.put("program_id", 0);
        b.put("duration", (int) ((end.getTime() - start.getTime()) / 60000));
        b.put("episode_number", 0);
        b.put("reruntime", "");
        b.putArray("images").add(show.path("image").asText());
        b.put("persons", show.has("persons") ? show.get("persons") : NODES.objectNode());
        b.put("show_image", show.path("image").asText());
        b.put("show_image_hd", show.path("image_hd").asText());
        return b;
    }

    private ObjectNode broadcastById(String id) {
        int dash = id.lastIndexOf('-');
        if (dash < 0 || !channels.containsKey(id.substring(0, dash))) return null;
        try {
            Date start = new SimpleDateFormat("yyyyMMddHHmm").parse(id.substring(dash + 1));
            for (ObjectNode b : broadcasts(id.substring(0, dash), start, new Date(start.getTime() + 1000))) {
                if (b.get("id").asText().equals(id)) return b;
            }
        } catch (ParseException e) {
            return null;
        }
        return null;
    }

    private ObjectNode currentBroadcast(String channelId, Date when) {
        List<ObjectNode> list = broadcasts(channelId, when, new Date(when.getTime() + 1000));
        return list.isEmpty() ? null : list.get(0);
    }

    private ArrayNode epgBroadcasts(Request r) {
        Date from = parse(r.need("start_time"));
        Date to = parse(r.need("end_time"));
        ArrayNode list = NODES.arrayNode();
        for (String channel : ids(r.need("channel_ids"))) {
            for (ObjectNode b : broadcasts(channel, from, to)) list.add(b);
        }
        return list;
    }

    private ObjectNode broadcastTipps(boolean withTopTen) {
        Calendar today = Calendar.getInstance();
        ObjectNode evening = NODES.objectNode();
        evening.put("time", "20:15");
        ObjectNode late = NODES.objectNode();
        late.put("time", "22:30");
        ArrayNode heroes = NODES.arrayNode();
        ArrayNode tipps = NODES.arrayNode();
        List<ObjectNode> now = new ArrayList<>();
        for (String channel : channels.keySet()) {
            addTipp(heroes, currentBroadcast(channel, at(today, evening, 0)));
            addTipp(tipps, currentBroadcast(channel, at(today, late, 0)));
            ObjectNode current = currentBroadcast(channel, new Date());
            if (current != null) now.add(current);
        }
        ObjectNode answer = NODES.objectNode();
        answer.put("heroes", heroes);
        answer.put("tv_tipps", tipps);
        if (withTopTen) {
            now.sort(Comparator.comparing((ObjectNode b) -> -shows.get(b.get("show_id").asText()).path("buzz").asInt()));
            ArrayNode topTen = answer.putArray("top_ten");
            for (ObjectNode b : limit(now, 0, 10)) addTipp(topTen, b);
        }
        return answer;
    }

    private static void addTipp(ArrayNode list, ObjectNode broadcast) {
        if (broadcast == null) return;
        ObjectNode tipp = list.addObject();
        tipp.put("broadcast", broadcast);
        tipp.put("show_id", broadcast.get("show_id").asText());
    }

    private ObjectNode currentBroadcasts(Request r) {
        ArrayNode list = NODES.arrayNode();
        for (String channel : ids(r.need("channel_ids"))) {
            ObjectNode current = currentBroadcast(channel, new Date());
            if (current != null) list.add(current);
        }
        ObjectNode answer = NODES.objectNode();
        answer.put("broadcasts", list);
        return answer;
    }

    private ObjectNode nextBroadcast(Request r) {
        String show = r.need("show_id");
        Date now = new Date();
        ObjectNode next = null;
        for (String channel : channels.keySet()) {
            for (ObjectNode b : broadcasts(channel, now, new Date(now.getTime() + 7L * 24 * 3600 * 1000))) {
                if (b.get("show_id").asText().equals(show) && b.get("starttime").asText().compareTo(format(now)) > 0
                        && (next == null || b.get("starttime").asText().compareTo(next.get("starttime").asText()) < 0)) {
                    next = b;
                }
            }
        }
        if (next == null) {
            throw new ApiError(404, "no broadcast of this show in the next week");
        }
        ObjectNode answer = NODES.objectNode();
        answer.put("broadcast", next);
        return answer;
    }

    private ArrayNode channelList(Request r) {
        ArrayNode list = NODES.arrayNode();
        for (ObjectNode c : channels.values()) {
            if (!"1".equals(r.get("in_epg")) || c.get("in_epg").asBoolean()) list.add(c);
        }
        return list;
    }

    private static ArrayNode byShow(Map<String, ObjectNode> entries, String showId) {
        ArrayNode list = NODES.arrayNode();
        for (ObjectNode e : entries.values()) {
            if (e.get("show_id").asText().equals(showId)) list.add(e);
        }
        return list;
    }

    private ObjectNode searchShows(Request r) {
        String text = r.need("searchstring").toLowerCase();
        ArrayNode found = NODES.arrayNode();
        for (ObjectNode s : shows.values()) {
            if (s.path("santaclass").asText().equals("show") && s.get("title").asText().toLowerCase().contains(text)) {
                found.add(showOut(s));
            }
        }
        ObjectNode answer = NODES.objectNode();
        answer.put("found", found);
        return answer;
    }

    private ObjectNode liveStream(Request r) {
        ObjectNode channel = channels.get(r.need("channel_id"));
        if (channel == null) {
            throw new ApiError(404, "no such channel");
        }
        String level = r.need("access_level");
        String type = r.need("stream_type");
        JsonNode types = channel.get(level.equals("open") ? "live_stream_types" : "live_pro_stream_types");
        boolean offered = false;
        for (JsonNode t : types) offered |= t.asText().equals(type);
        if (!offered) {
            throw new ApiError(12, "live stream not supported");
        }
        ObjectNode matrix = featureMatrix(ownedPurchases(r.get("device_uuid"), r));
        if (level.equals("iap") && !matrix.get("livetv_enabled").asBoolean()
                || level.equals("iappro") && !matrix.get("livetvpro_enabled").asBoolean()) {
            throw new ApiError(15, "live stream not activated");
        }
        long expiry = System.currentTimeMillis() / 1000 + 3600;
        ObjectNode stream = NODES.objectNode();
        String file = type.equals("dash") ? "/manifest.mpd" : "/master.m3u8";
        stream.put("live_stream_url", base + "live/" + channel.get("id").asText() + file + "?token=standin~exp=" + expiry);
        // a channel marked "drm" needs the licence server, which always refuses; the others play without DRM
        stream.put("license_server_url", channel.path("drm").asBoolean() ? base + "live/licence" : "");
        return stream;
    }

    /** A live DASH stream's description: video from the lowest bitrate up, audio and subtitles. */
    private Raw manifest(String channelId) {
        if (!channels.containsKey(channelId)) {
            throw new ApiError(404, "no such channel", 404);
        }
        String text = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"dynamic\" minBufferTime=\"PT2S\">\n"
                + " <Period id=\"0\">\n"
                + "  <AdaptationSet contentType=\"video\" mimeType=\"video/mp4\">\n"
                + "   <Representation id=\"v360\" bandwidth=\"800000\" width=\"640\" height=\"360\"/>\n"
                + "   <Representation id=\"v720\" bandwidth=\"2400000\" width=\"1280\" height=\"720\"/>\n"
                + "  </AdaptationSet>\n"
                + "  <AdaptationSet contentType=\"audio\" mimeType=\"audio/mp4\" lang=\"de\">\n"
                + "   <Representation id=\"a128\" bandwidth=\"128000\"/>\n"
                + "  </AdaptationSet>\n"
                + "  <AdaptationSet contentType=\"text\" mimeType=\"text/vtt\" lang=\"de\">\n"
                + "   <Representation id=\"t\" bandwidth=\"1000\"/>\n"
                + "  </AdaptationSet>\n"
                + " </Period>\n"
                + "</MPD>\n";
        return new Raw(200, "application/dash+xml", text.getBytes(StandardCharsets.UTF_8));
    }

    private Raw playlist(String channelId) {
        if (!channels.containsKey(channelId)) {
            throw new ApiError(404, "no such channel", 404);
        }
        // The master playlist names variant playlists ending in "360.m3u8" and "720.m3u8", but
        // route() has no case for them. A request for either gets the 404 error answer, so only
        // the master playlist is ever served.
        String variant = base + "live/" + channelId + "/";
        String text = "#EXTM3U\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360\n" + variant + "360.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=2400000,RESOLUTION=1280x720\n" + variant + "720.m3u8\n";
        Raw raw = new Raw(200, "application/vnd.apple.mpegurl", text.getBytes(StandardCharsets.UTF_8));
        raw.headers.put("Set-Cookie", "live_token=standin; path=/");
        return raw;
    }

    private ObjectNode liveTvSession(Request r) {
        String device = r.need("device_uuid");
        String action = r.need("action");
        String id;
        if (action.equals("start")) {
            id = newId();
            liveTvSessions.put(id, device);
        } else {
            id = r.need("session_id");
            if (!device.equals(liveTvSessions.get(id))) {
                throw new ApiError(13, "no such live TV session");
            }
            if (action.equals("stop")) liveTvSessions.remove(id);
        }
        ObjectNode answer = NODES.objectNode();
        answer.putObject("session").put("id", id);
        return answer;
    }

    // ---------------------------------------------------------------- purchases and feature matrix

    /** The purchases a device sent, plus those of the logged-in user. */
    private Collection<JsonNode> ownedPurchases(String device, Request r) {
        Map<String, JsonNode> owned = new HashMap<>();
        if (device != null) owned.putAll(purchases.getOrDefault("device:" + device, Collections.<String, JsonNode>emptyMap()));
        ObjectNode user = sessionUser(r);
        if (user != null) owned.putAll(purchases.getOrDefault("user:" + user.get("user_id").asText(), Collections.<String, JsonNode>emptyMap()));
        return owned.values();
    }

    private ObjectNode selectPurchases(Request r) throws IOException {
        Collection<JsonNode> known = ownedPurchases(r.need("device_uuid"), r);
        Set<String> knownIds = new HashSet<>();
        for (JsonNode p : known) knownIds.add(p.get("id").asText());
        ArrayNode wanted = NODES.arrayNode();
        for (JsonNode id : MAPPER.readTree(r.need("purchase_ids"))) {
            if (!knownIds.contains(id.asText())) wanted.add(id.asText());
        }
        ObjectNode answer = NODES.objectNode();
        answer.put("purchase_ids", wanted);
        return answer;
    }

    private ObjectNode syncPurchases(Request r) throws IOException {
        String device = r.need("device_uuid");
        String sent = r.get("purchases") == null || r.get("purchases").isEmpty() ? "[]" : r.get("purchases");
        JsonNode list = MAPPER.readTree("1".equals(r.get("gzipped")) ? gunzip(sent) : sent);
        ObjectNode user = sessionUser(r);
        for (JsonNode p : list) {
            if (!p.has("id") || !p.has("product_id") || !p.has("purchased_at")) {
                throw validation("a purchase needs id, product_id and purchased_at");
            }
            purchases.computeIfAbsent("device:" + device, k -> new HashMap<>()).put(p.get("id").asText(), p);
            if (user != null) {
                purchases.computeIfAbsent("user:" + user.get("user_id").asText(), k -> new HashMap<>()).put(p.get("id").asText(), p);
            }
        }
        return wrapMatrix(featureMatrix(ownedPurchases(device, r)));
    }

    private static ObjectNode wrapMatrix(ObjectNode matrix) {
        ObjectNode answer = NODES.objectNode();
        answer.put("feature_matrix", matrix);
        return answer;
    }

    /** What the given purchases unlock now; each purchase runs its product's months, back to back per category. */
    private ObjectNode featureMatrix(Collection<JsonNode> owned) {
        Map<String, JsonNode> products = new HashMap<>();
        for (JsonNode p : iap.get("products")) products.put(p.get("product_id").asText(), p);
        List<JsonNode> sorted = new ArrayList<>(owned);
        sorted.sort(Comparator.comparing((JsonNode p) -> p.get("purchased_at").asLong()));
        Map<String, long[]> periods = new LinkedHashMap<>();
        for (JsonNode p : sorted) {
            JsonNode product = products.get(p.get("product_id").asText());
            if (product == null) continue;
            long[] period = periods.get(product.get("category_id").asText());
            long from = p.get("purchased_at").asLong();
            Calendar until = Calendar.getInstance();
            until.setTimeInMillis(period == null ? from : Math.max(period[1], from));
            until.add(Calendar.MONTH, product.get("months").asInt());
            periods.put(product.get("category_id").asText(),
                    new long[]{period == null || period[1] < from ? from : period[0], until.getTimeInMillis()});
        }
        ObjectNode matrix = NODES.objectNode();
        matrix.put("livetv_enabled", false);
        matrix.put("livetvpro_enabled", false);
        matrix.put("noads_enabled", false);
        ArrayNode categories = matrix.putArray("product_categories");
        long now = System.currentTimeMillis();
        for (JsonNode category : iap.get("categories")) {
            long[] period = periods.get(category.get("category_id").asText());
            if (period == null || period[1] <= now || period[0] > now) continue;
            ObjectNode active = categories.addObject();
            active.put("category_id", category.get("category_id").asText());
            active.put("active_from", format(new Date(period[0])));
            active.put("active_until", format(new Date(period[1])));
            for (JsonNode feature : category.get("features")) {
                String name = feature.asText();
                matrix.put(name + "_enabled", true);
                String untilField = name.equals("livetvpro") ? null : name + "_until";
                if (untilField != null && (!matrix.has(untilField) || matrix.get(untilField).asText().compareTo(format(new Date(period[1]))) < 0)) {
                    matrix.put(untilField, format(new Date(period[1])));
                }
            }
        }
        return matrix;
    }

    // ---------------------------------------------------------------- tracking and push

    private static String gunzip(String base64) throws IOException {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(base64)))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw validation("not Base64");
        }
    }

    private ObjectNode install(Request r) {
        String device = r.need("device_uuid");
        ObjectNode install = installs.get(device);
        if (install == null) {
            install = NODES.objectNode();
            install.put("code", Integer.toString(Math.abs(device.hashCode()) % 1679616, 36).toUpperCase());
            install.put("referral_count", 0);
            install.put("has_referrer", false);
            installs.put(device, install);
        }
        if (r.method.equals("PUT")) {
            // a code, or the invitation link that ends in it
            String code = r.need("referrer").trim();
            code = code.substring(code.lastIndexOf('-') + 1).toUpperCase();
            ObjectNode referrer = null;
            for (ObjectNode other : installs.values()) {
                if (other.get("code").asText().equals(code) && other != install) referrer = other;
            }
            if (referrer == null || install.get("has_referrer").asBoolean()) {
                throw validation(referrer == null ? "unknown invitation code" : "invitation already redeemed");
            }
            install.put("has_referrer", true);
            referrer.put("referral_count", referrer.get("referral_count").asInt() + 1);
        }
        ObjectNode out = NODES.objectNode();
        out.put("referral_count", install.get("referral_count").asInt());
        out.put("referral_url", base + "pages/invite-" + install.get("code").asText());
        out.put("has_referrer", install.get("has_referrer").asBoolean());
        ObjectNode ui = out.putObject("ui");
        ui.put("max_referrals", 5);
        ui.put("android_claim", "Invite friends, get a free month for each.");
        ObjectNode answer = NODES.objectNode();
        answer.put("install", out);
        return answer;
    }

    private ObjectNode trackingEvents(Request r) throws IOException {
        r.need("device_uuid");
        String events = r.need("events");
        JsonNode list = MAPPER.readTree("1".equals(r.get("gzipped")) ? gunzip(events) : events);
        if (!list.isArray()) {
            throw validation("events must be a list");
        }
        for (JsonNode event : list) trackingEvents.add(event);
        ObjectNode answer = ok();
        answer.put("accepted", list.size());
        return answer;
    }

    /** The ad SDK's event upload ({appid, ..., event: [...]}) for an app id; it names no resync interval. */
    private Raw adEvents(String appId, Request r) throws IOException {
        if (appId.isEmpty()) {
            throw new ApiError(404, "no such app", 404);
        }
        for (JsonNode event : MAPPER.readTree(r.body).path("event")) adEvents.add(event);
        Raw answer = new Raw(200, "application/json", ok().toString().getBytes(StandardCharsets.UTF_8));
        answer.headers.put("Event-Rsync-Interval", "0");
        return answer;
    }

    private ObjectNode pushSubscriptions(Request r) {
        ObjectNode answer = NODES.objectNode();
        answer.put("subscriptions", array(pushSubscriptions.getOrDefault(r.need("token"), Collections.<String, ObjectNode>emptyMap()).values()));
        return answer;
    }

    private ObjectNode subscribe(Request r, boolean on) {
        String id = r.need("target_id");
        String type = r.need("target_type");
        if (!type.equals("publisher") || !publishers.containsKey(id)) {
            throw new ApiError(404, "no such target");
        }
        Map<String, ObjectNode> subscriptions = pushSubscriptions.computeIfAbsent(r.need("token"), k -> new LinkedHashMap<>());
        if (!on) {
            subscriptions.remove(type + ":" + id);
            return ok();
        }
        ObjectNode subscription = NODES.objectNode();
        subscription.put("target_id", id);
        subscription.put("target_type", type);
        subscriptions.put(type + ":" + id, subscription);
        ObjectNode answer = NODES.objectNode();
        answer.put("subscription", subscription);
        return answer;
    }

    // ---------------------------------------------------------------- Twitter proxy

    private JsonNode twitterUserParam(Request r) {
        for (JsonNode u : twitter.get("users")) {
            if (u.get("id_str").asText().equals(r.get("user_id")) || u.get("screen_name").asText().equalsIgnoreCase(String.valueOf(r.get("screen_name")))) {
                return u;
            }
        }
        throw new ApiError(7, "no such Twitter user");
    }

    private ObjectNode twitterProfile(JsonNode u) {
        ObjectNode profile = copy((ObjectNode) u);
        profile.remove("friends");
        profile.remove("followers");
        profile.put("friends_count", u.get("friends").size());
        profile.put("followers_count", u.get("followers").size());
        profile.put("error-code", 0);
        return profile;
    }

    private ObjectNode tweetOut(JsonNode t) {
        JsonNode author = null;
        for (JsonNode u : twitter.get("users")) {
            if (u.get("id_str").asText().equals(t.get("user_id").asText())) author = u;
        }
        ObjectNode tweet = NODES.objectNode();
        tweet.put("id_str", t.get("id_str").asText());
        tweet.put("text", t.get("text").asText());
        tweet.put("created_at", t.get("created_at").asText());
        tweet.put("from_user", author.get("screen_name").asText());
        tweet.put("from_user_name", author.get("name").asText());
        tweet.put("profile_image_url", author.get("profile_image_url").asText());
        return tweet;
    }

    private ObjectNode tweetSearch(Request r) {
        String q = r.need("q").toLowerCase();
        ArrayNode results = NODES.arrayNode();
        for (JsonNode t : twitter.get("tweets")) {
            if (t.get("text").asText().toLowerCase().contains(q)) results.add(tweetOut(t));
        }
        ObjectNode answer = NODES.objectNode();
        answer.put("results", results);
        return answer;
    }

    private ArrayNode tweetsOf(Request r, boolean favorites) {
        String id = twitterUserParam(r).get("id_str").asText();
        ArrayNode list = NODES.arrayNode();
        for (JsonNode t : twitter.get("tweets")) {
            boolean match = false;
            if (favorites) {
                for (JsonNode fan : t.get("favorited_by")) match |= fan.asText().equals(id);
            } else {
                match = t.get("user_id").asText().equals(id);
            }
            if (match) list.add(tweetOut(t));
        }
        return list;
    }

    private ArrayNode twitterPeople(Request r, String relation) {
        ArrayNode list = NODES.arrayNode();
        for (JsonNode id : twitterUserParam(r).get(relation)) {
            for (JsonNode u : twitter.get("users")) {
                if (u.get("id_str").asText().equals(id.asText())) list.add(twitterProfile(u));
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- images

    /** Uploaded avatars as sent; anything else a placeholder PNG: one solid circle, its colour from the name. */
    private Raw image(String path) throws IOException {
        if (uploads.containsKey(path)) {
            return new Raw(200, "image/jpeg", uploads.get(path));
        }
        byte[] bytes = placeholders.get(path);
        if (bytes == null) {
            BufferedImage picture = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = picture.createGraphics();
            g.setColor(new Color(0xEEEEEE));
            g.fillRect(0, 0, 320, 180);
            g.setColor(Color.getHSBColor((path.hashCode() & 0xFFFF) / 65536f, 0.6f, 0.85f));
            g.fillOval(100, 30, 120, 120);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(picture, "png", out);
            bytes = out.toByteArray();
            placeholders.put(path, bytes);
        }
        // Every path without an uploaded file gets a PNG, so Twitch preview paths ending in ".jpg"
        // are answered with image/png rather than the JPEG the Twitch preview host returns.
        return new Raw(200, "image/png", bytes);
    }
}
