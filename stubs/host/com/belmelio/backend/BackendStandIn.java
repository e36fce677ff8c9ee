// Stand-in for the SDK's backends (mobile core API, data rewards API and the rewards "alive" check), on 127.0.0.1.
package com.belmelio.backend;

import android.content.Context;
import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.loader.AsyncHttpRequestFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * One HTTP server for every path the SDK calls (BuildConfig's paths and the alive URL). State is
 * kept in memory; offers, configuration, the mediation waterfall and the latest app versions come
 * from backend.json. Start it with {@link #start()}, point Ion at it with {@link #route(Context)}.
 */
public class BackendStandIn {

    /** Host names of the fixed backend URLs (BuildConfig and DataRewardsInitializer). */
    public static boolean isBackendHost(String host) {
        return host != null && (host.endsWith(".sdkhost.example") || host.equals("rewards-backend.example")
                || host.endsWith(".rewards-backend.example"));
    }

    private final HttpServer server;
    private final JsonObject data;
    private final SecureRandom random = new SecureRandom();
    private final List<String> requests = new ArrayList<>();
    private final List<JsonObject> events = new ArrayList<>();

    // mobile core: subscribers by auth_user, sessions by access token
    private final Map<String, Subscriber> subscribers = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    // data rewards: users by id, tokens (every one issued) -> user id, valid until
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> tokenUsers = new HashMap<>();
    private final Map<String, Long> tokenExpiry = new HashMap<>();

    private AsyncHttpRequestFactory original;
    private Context routed;

    static class Subscriber {
        String customerUuid, authUser, authSecret, appUuid, deviceId, mdn, simId, userName, userSecret, fcmToken, created;
    }

    static class Session {
        String authUser, refreshToken;
        long expires;
        boolean revoked;
    }

    static class User {
        String id, phone, otp, packageName, fcmToken, registered;
        final List<String> deviceIds = new ArrayList<>();
        boolean verified, blocked;
        long balance;
        final List<JsonObject> transactions = new ArrayList<>();
        final List<JsonObject> clicks = new ArrayList<>();
    }

    private BackendStandIn(JsonObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts the server on a free loopback port with the data of backend.json. */
    public static BackendStandIn start() throws IOException {
        try (InputStream in = BackendStandIn.class.getResourceAsStream("/backend.json")) {
            JsonObject data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            BackendStandIn standIn = new BackendStandIn(data);
            standIn.server.start();
            return standIn;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * Sends Ion's requests for the backend host names to this server (plain http on 127.0.0.1,
     * the Host header kept); other hosts go through unchanged.
     */
    public void route(Context context) {
        Ion.Config config = Ion.getDefault(context).configure();
        if (routed == null) {
            original = config.getAsyncHttpRequestFactory();
            routed = context;
        }
        final String authority = "127.0.0.1:" + port();
        config.setAsyncHttpRequestFactory((uri, method, headers) -> {
            if (!isBackendHost(uri.getHost())) {
                return original.createAsyncHttpRequest(uri, method, headers);
            }
            Uri local = uri.buildUpon().scheme("http").encodedAuthority(authority).build();
            AsyncHttpRequest request = original.createAsyncHttpRequest(local, method, headers);
            request.setHeader("Host", uri.getHost());
            return request;
        });
    }

    /** Stops the server and gives Ion back its own request factory. */
    public void stop() {
        if (routed != null) {
            Ion.getDefault(routed).configure().setAsyncHttpRequestFactory(original);
            routed = null;
        }
        server.stop(0);
    }

    //region state for tests and the launcher

    /** The data file's content; changes take effect on the next request. */
    public synchronized JsonObject data() {
        return data;
    }

    /** "METHOD /path" of every request so far, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** Every event received in a batch, in order. */
    public synchronized List<JsonObject> events() {
        return new ArrayList<>(events);
    }

    /** The one-time password last issued for this phone number (sent to the user by SMS in real life). */
    public synchronized String otp(String phone) {
        User user = userByPhone(phone);
        return user != null ? user.otp : null;
    }

    public synchronized Long balance(String phone) {
        User user = userByPhone(phone);
        return user != null ? user.balance : null;
    }

    /** The FCM token registered for a subscriber (mobile core) or a data rewards user, by auth user or phone. */
    public synchronized String fcmToken(String authUserOrPhone) {
        Subscriber subscriber = subscribers.get(authUserOrPhone);
        if (subscriber != null) return subscriber.fcmToken;
        User user = userByPhone(authUserOrPhone);
        return user != null ? user.fcmToken : null;
    }

    /** Access tokens issued so far count as expired (the next call with one gets a 401). */
    public synchronized void expireAccessTokens() {
        for (Session session : sessions.values()) session.expires = 0;
    }

    /** Every login session ends: its access and refresh tokens are no longer accepted. */
    public synchronized void revokeSessions() {
        for (Session session : sessions.values()) session.revoked = true;
    }

    /** The data rewards user of this phone is blocked (code 1006 on each call). */
    public synchronized void block(String phone) {
        User user = userByPhone(phone);
        if (user != null) user.blocked = true;
    }
    //endregion

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        requests.add(method + " " + path);
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        int code = 200;
        String contentType = "application/json";
        byte[] out = path.startsWith("/apk/") ? apk(path) : null;
        if (out != null) {
            contentType = "application/vnd.android.package-archive";
        } else {
            JsonObject answer;
            try {
                JsonElement request = body.length > 0
                        ? JsonParser.parseString(new String(body, StandardCharsets.UTF_8)) : new JsonObject();
                String bearer = exchange.getRequestHeaders().getFirst("Authorization");
                answer = answer(path, request, bearer);
                if (answer.has("httpCode")) {
                    code = answer.remove("httpCode").getAsInt();
                }
            } catch (RuntimeException e) {
                code = 400;
                answer = error("400", "bad request: " + e.getMessage());
            }
            out = answer.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().add("Content-Type", contentType);
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject answer(String path, JsonElement request, String bearer) {
        String[] parts = path.split("/");
        if ("/".equals(path) || path.isEmpty()) {
            JsonObject alive = new JsonObject();
            alive.addProperty("status", "true");
            return alive;
        }
        if (path.startsWith("/api/subscriber/subscription")) return subscription(request.getAsJsonObject());
        if (path.startsWith("/api/subscriber/create-username-subscriber")) return createUserNameSubscriber(request.getAsJsonObject());
        if (path.startsWith("/api/subscriber/authenticate")) return authenticate(request.getAsJsonObject());
        if (path.startsWith("/api/subscriber/refresh-app-token")) return refresh(request.getAsJsonObject());

        // every other call: a Bearer token, when sent, must belong to a live session
        if (bearer != null) {
            JsonObject denied = checkAccessToken(bearer.replaceFirst("^Bearer ", ""));
            if (denied != null) return denied;
        }
        if (path.startsWith("/api/config/latest-app-version/") && parts.length == 5) return latestVersion(parts[4]);
        if (path.startsWith("/api/config/waterfall/") && parts.length == 6) return waterfall(parts[4], Uri.decode(parts[5]));
        if (path.startsWith("/api/event/batch")) return eventBatch(request);
        if (path.startsWith("/api/subscriber/registerfcmtoken/") && parts.length == 6) {
            return registerFcmToken(Uri.decode(parts[5]), request.getAsJsonObject());
        }
        if (path.startsWith("/v")) return dataRewards(path, request.getAsJsonObject());
        return withCode(404, error("404", "no such path: " + path));
    }

    //region mobile core API

    private JsonObject subscription(JsonObject request) {
        String appUuid = string(request, "app_key");
        String deviceId = string(request, "device_id");
        if (appUuid == null || deviceId == null) {
            return withCode(400, error("400", "app_key and device_id are required"));
        }
        Subscriber subscriber = null;
        for (Subscriber s : subscribers.values()) {
            if (appUuid.equals(s.appUuid) && deviceId.equals(s.deviceId) && s.userName == null) subscriber = s;
        }
        if (subscriber == null) {
            subscriber = newSubscriber(appUuid, deviceId);
        }
        if (string(request, "mdn") != null) subscriber.mdn = string(request, "mdn");
        if (string(request, "simcard_id") != null) subscriber.simId = string(request, "simcard_id");
        deviceUser(deviceId, subscriber.mdn);
        return subscriberAnswer(subscriber);
    }

    private JsonObject createUserNameSubscriber(JsonObject request) {
        String appUuid = string(request, "app_uuid");
        String userName = string(request, "user_name");
        String userSecret = string(request, "user_secret");
        String deviceId = string(request, "device_id");
        if (appUuid == null || userName == null || userSecret == null) {
            return withCode(400, error("400", "app_uuid, user_name and user_secret are required"));
        }
        Subscriber subscriber = null;
        for (Subscriber s : subscribers.values()) {
            if (userName.equals(s.userName)) subscriber = s;
        }
        if (subscriber == null) {
            subscriber = newSubscriber(appUuid, deviceId);
            subscriber.userName = userName;
            subscriber.userSecret = userSecret;
        } else if (!userSecret.equals(subscriber.userSecret)) {
            return withCode(403, error("403", "wrong secret for user " + userName));
        }
        subscriber.deviceId = deviceId;
        subscriber.mdn = string(request, "mdn");
        subscriber.simId = string(request, "sim_id");
        if (deviceId != null) deviceUser(deviceId, subscriber.mdn);
        return subscriberAnswer(subscriber);
    }

    private Subscriber newSubscriber(String appUuid, String deviceId) {
        Subscriber subscriber = new Subscriber();
        subscriber.customerUuid = UUID.randomUUID().toString();
        subscriber.authUser = "user-" + randomHex(8);
        subscriber.authSecret = randomHex(24);
        subscriber.appUuid = appUuid;
        subscriber.deviceId = deviceId;
        subscriber.created = now();
        subscribers.put(subscriber.authUser, subscriber);
        return subscriber;
    }

    private JsonObject subscriberAnswer(Subscriber subscriber) {
        JsonObject answer = new JsonObject();
        answer.addProperty("customer_uuid", subscriber.customerUuid);
        answer.addProperty("auth_user", subscriber.authUser);
        answer.addProperty("auth_secret", subscriber.authSecret);
        answer.addProperty("app_id", subscriber.appUuid);
        answer.addProperty("last_device_id", subscriber.deviceId);
        answer.addProperty("mdn", subscriber.mdn);
        answer.addProperty("simcard_id", subscriber.simId);
        answer.addProperty("external_id", subscriber.userName);
        answer.addProperty("created", subscriber.created);
        answer.addProperty("last_update", now());
        answer.addProperty("status", "active");
        return answer;
    }

    private JsonObject authenticate(JsonObject request) {
        Subscriber subscriber = subscribers.get(string(request, "auth_user"));
        if (subscriber == null || !subscriber.authSecret.equals(string(request, "auth_secret"))) {
            return withCode(401, error401("invalid_credentials"));
        }
        Session session = new Session();
        session.authUser = subscriber.authUser;
        session.refreshToken = "rt-" + randomHex(24);
        String accessToken = newSession(session);
        JsonObject answer = tokenAnswer(accessToken);
        answer.addProperty("refresh_token", session.refreshToken);
        return answer;
    }

    private JsonObject refresh(JsonObject request) {
        String refreshToken = string(request, "refresh_token");
        Session found = null;
        String oldToken = null;
        for (Map.Entry<String, Session> e : sessions.entrySet()) {
            if (e.getValue().refreshToken.equals(refreshToken)) {
                found = e.getValue();
                oldToken = e.getKey();
            }
        }
        if (found == null || found.revoked || !found.authUser.equals(string(request, "auth_user"))) {
            return withCode(401, error401("refresh_token_invalid"));
        }
        sessions.remove(oldToken);
        return tokenAnswer(newSession(found));
    }

    private String newSession(Session session) {
        int seconds = data.get("accessTokenSeconds").getAsInt();
        session.expires = System.currentTimeMillis() + seconds * 1000L;
        String accessToken = "at-" + randomHex(24);
        sessions.put(accessToken, session);
        return accessToken;
    }

    private JsonObject tokenAnswer(String accessToken) {
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", accessToken);
        answer.addProperty("expiration_seconds", String.valueOf(data.get("accessTokenSeconds").getAsInt()));
        return answer;
    }

    /** Null when the token belongs to a live session, else the 401 answer whose errorCode says why. */
    private JsonObject checkAccessToken(String accessToken) {
        Session session = sessions.get(accessToken);
        if (session == null) return withCode(401, error401("access_token_invalid"));
        if (session.revoked) return withCode(401, error401("refresh_token_invalid"));
        if (session.expires < System.currentTimeMillis()) return withCode(401, error401("access_token_expired"));
        return null;
    }

    /** The package of an app version named in the data file (a zip whose manifest entry names the version), else null. */
    private byte[] apk(String path) {
        for (Map.Entry<String, JsonElement> app : data.getAsJsonObject("apps").entrySet()) {
            JsonObject version = app.getValue().getAsJsonObject().getAsJsonObject("last_version");
            String url = version != null ? string(version, "apk_url") : null;
            if (url != null && url.endsWith(path)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                    zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                    zip.write(("<manifest versionCode=\"" + string(version, "version_code") + "\" versionName=\""
                            + string(version, "version_label") + "\" app=\"" + app.getKey() + "\"/>").getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                return bytes.toByteArray();
            }
        }
        return null;
    }

    private JsonObject latestVersion(String appUuid) {
        JsonObject app = data.getAsJsonObject("apps").getAsJsonObject(appUuid);
        if (app == null) {
            return withCode(404, error("404", "unknown app " + appUuid));
        }
        return app.deepCopy();
    }

    private JsonObject waterfall(String appUuid, String authUser) {
        if (!subscribers.containsKey(authUser)) {
            return withCode(404, error("404", "unknown subscriber " + authUser));
        }
        JsonObject answer = data.getAsJsonObject("waterfall").deepCopy();
        answer.addProperty("app_uuid", appUuid);
        answer.addProperty("auth_user", authUser);
        return answer;
    }

    private JsonObject eventBatch(JsonElement request) {
        if (!request.isJsonArray()) {
            return withCode(400, error("400", "a JSON array of events is expected"));
        }
        JsonArray batch = request.getAsJsonArray();
        for (JsonElement event : batch) {
            events.add(event.getAsJsonObject());
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("received", batch.size());
        answer.addProperty("stored", events.size());
        return answer;
    }

    private JsonObject registerFcmToken(String authUser, JsonObject request) {
        Subscriber subscriber = subscribers.get(authUser);
        if (subscriber == null) {
            return withCode(404, error("404", "unknown subscriber " + authUser));
        }
        subscriber.fcmToken = string(request, "fcmtoken");
        JsonObject answer = new JsonObject();
        answer.addProperty("auth_user", authUser);
        answer.addProperty("fcmtoken", subscriber.fcmToken);
        return answer;
    }
    //endregion

    //region data rewards API

    private JsonObject dataRewards(String path, JsonObject request) {
        switch (path) {
            case "/v1/users/signup":
                return signup(request);
            case "/v1/users/confirmotp":
                return confirmOtp(request);
            case "/v1/users/exchangetoken":
                return exchangeToken(request);
        }
        String token = string(request, "token");
        String userId = token != null ? tokenUsers.get(token) : null;
        if (userId == null || tokenExpiry.get(token) < System.currentTimeMillis()) {
            return status(false, "1005", token == null ? "token missing" : "token invalid or expired");
        }
        User user = users.get(userId);
        if (user.blocked) {
            return status(false, "1006", "user blocked");
        }
        switch (path) {
            case "/v1/config/networks":
                return configuration(user);
            case "/v2/offers":
                return offers(user, request);
            case "/v1/users/transactions":
                return transactions(user, request);
            case "/v1/users/recharge":
                return recharge(user, request);
            case "/v1/users/registerfcmtoken":
                user.fcmToken = string(request, "fcmtoken");
                return status(true, null, "FCM token registered");
            case "/v1/users/transactions/getbalance":
                JsonObject balance = status(true, null, null);
                balance.addProperty("balance", user.balance);
                return balance;
            case "/v1/offers/register/click":
                return registerClick(user, request);
            case "/v1/offers/redeemed":
                return redeemed(user);
        }
        return withCode(404, error("404", "no such path: " + path));
    }

    private JsonObject signup(JsonObject request) {
        String phone = string(request, "phone");
        String deviceId = string(request, "deviceid");
        if (phone == null || phone.isEmpty()) {
            return status(false, "1000", "phone number is required");
        }
        User user = userByPhone(phone);
        if (user == null && deviceId != null) {
            user = userByDevice(deviceId);
            if (user != null && user.phone != null) user = null;
        }
        if (user == null) {
            user = newUser();
        }
        user.phone = phone;
        user.packageName = string(request, "packagename");
        if (deviceId != null && !user.deviceIds.contains(deviceId)) user.deviceIds.add(deviceId);
        user.otp = String.format(Locale.US, "%04d", random.nextInt(10000));
        user.verified = false;
        return loginAnswer(user, "OTP sent to " + phone);
    }

    private JsonObject confirmOtp(JsonObject request) {
        String token = string(request, "token");
        String userId = token != null ? tokenUsers.get(token) : null;
        if (userId == null) {
            return status(false, "1005", token == null ? "token missing" : "token invalid");
        }
        User user = users.get(userId);
        if (user.otp == null || !user.otp.equals(string(request, "otp"))) {
            return status(false, "1001", "wrong OTP");
        }
        user.verified = true;
        user.otp = null;
        return loginAnswer(user, "phone number verified");
    }

    private JsonObject exchangeToken(JsonObject request) {
        String current = string(request, "currenttoken");
        String userId = current != null ? tokenUsers.get(current) : null;
        if (userId == null && string(request, "deviceid") != null) {
            User user = userByDevice(string(request, "deviceid"));
            userId = user != null ? user.id : null;
        }
        if (userId == null) {
            return status(false, "1006", "no user for this token or device");
        }
        User user = users.get(userId);
        if (user.blocked) {
            return status(false, "1006", "user blocked");
        }
        if (current != null) tokenExpiry.put(current, 0L);
        JsonObject answer = status(true, null, "token exchanged");
        answer.addProperty("token", issueToken(user));
        return answer;
    }

    private JsonObject loginAnswer(User user, String message) {
        JsonObject answer = status(true, null, message);
        answer.addProperty("token", issueToken(user));
        JsonObject login = new JsonObject();
        JsonArray deviceIds = new JsonArray();
        for (String id : user.deviceIds) deviceIds.add(id);
        login.add("deviceids", deviceIds);
        login.addProperty("packagename", user.packageName);
        JsonObject phone = new JsonObject();
        String digits = user.phone == null ? "" : user.phone.replaceAll("[^0-9]", "");
        phone.addProperty("number", digits);
        phone.addProperty("countrycode", digits.length() > 10 ? Integer.parseInt(digits.substring(0, digits.length() - 10)) : 1);
        phone.addProperty("verified", user.verified);
        phone.addProperty("otp", user.otp);
        login.add("phone", phone);
        login.addProperty("registrationdate", user.registered);
        login.add("ssn", new JsonArray());
        login.addProperty("__v", 0);
        login.addProperty("_id", user.id);
        answer.add("data", login);
        return answer;
    }

    private JsonObject configuration(User user) {
        JsonObject answer = status(true, null, null);
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("configuration").entrySet()) {
            answer.add(e.getKey(), e.getValue().deepCopy());
        }
        answer.addProperty("userId", user.id);
        return answer;
    }

    private JsonObject offers(User user, JsonObject request) {
        JsonArray all = data.getAsJsonArray("offers");
        int perPage = data.get("offersPerPage").getAsInt();
        int page = Math.max(1, request.has("pageid") ? request.get("pageid").getAsInt() : 1);
        JsonObject offerData = new JsonObject();
        offerData.add("information", data.getAsJsonObject("information").deepCopy());
        offerData.addProperty("currentpage", String.valueOf(page));
        offerData.addProperty("pages", (all.size() + perPage - 1) / perPage);
        offerData.add("offers", slice(all, page, perPage));
        JsonObject answer = status(true, null, null);
        answer.addProperty("balance", user.balance);
        answer.add("data", offerData);
        return answer;
    }

    private JsonObject transactions(User user, JsonObject request) {
        JsonArray all = new JsonArray();
        for (int i = user.transactions.size() - 1; i >= 0; i--) all.add(user.transactions.get(i));
        int perPage = data.get("transactionsPerPage").getAsInt();
        int page = Math.max(1, request.has("pageid") ? request.get("pageid").getAsInt() : 1);
        JsonObject answer = status(true, null, null);
        answer.addProperty("currentPage", page);
        answer.addProperty("pages", Math.max(1, (all.size() + perPage - 1) / perPage));
        answer.addProperty("balance", user.balance);
        answer.add("data", slice(all, page, perPage));
        return answer;
    }

    private JsonObject recharge(User user, JsonObject request) {
        long amount = request.has("amount") ? request.get("amount").getAsLong() : 0;
        if (amount <= 0) {
            return status(false, "1000", "amount must be positive");
        }
        if (amount > user.balance) {
            return status(false, "1002", "balance " + user.balance + " is under the amount " + amount);
        }
        user.balance -= amount;
        addTransaction(user, "recharge", -amount, "Recharge of " + amount + " to " + user.phone);
        JsonObject answer = status(true, null, "recharged " + amount);
        answer.addProperty("balance", user.balance);
        return answer;
    }

    private JsonObject registerClick(User user, JsonObject request) {
        String offerId = string(request, "offer_id");
        if (offerId == null) {
            return status(false, "1000", "offer_id is required");
        }
        JsonObject click = new JsonObject();
        click.addProperty("_id", randomHex(12));
        for (String field : new String[]{"offer_id", "title", "teaser", "payout", "thumbnail", "provider", "time_to_payout"}) {
            click.addProperty(field, string(request, field));
        }
        click.addProperty("clickdate", now());
        click.addProperty("status", 0);
        user.clicks.add(click);
        return status(true, null, "click registered for offer " + offerId);
    }

    private JsonObject redeemed(User user) {
        JsonArray pending = new JsonArray();
        for (JsonObject click : user.clicks) pending.add(click.deepCopy());
        JsonObject offers = new JsonObject();
        offers.add("pending", pending);
        offers.add("incomplete", new JsonArray());
        JsonObject answer = status(true, null, null);
        answer.add("data", offers);
        answer.add("supporturls", data.getAsJsonArray("supporturls").deepCopy());
        answer.addProperty("balance", user.balance);
        return answer;
    }

    private User newUser() {
        User user = new User();
        user.id = randomHex(12);
        user.registered = now();
        users.put(user.id, user);
        long bonus = data.get("signupBonus").getAsLong();
        user.balance = bonus;
        addTransaction(user, "bonus", bonus, "Welcome bonus");
        return user;
    }

    /** The data rewards user of a subscribed device: created on the first subscription. */
    private void deviceUser(String deviceId, String mdn) {
        if (userByDevice(deviceId) == null) {
            User user = newUser();
            user.deviceIds.add(deviceId);
            user.phone = userByPhone(mdn) == null ? mdn : null;
        }
    }

    private void addTransaction(User user, String type, long amount, String description) {
        JsonObject transaction = new JsonObject();
        transaction.addProperty("_id", randomHex(12));
        transaction.addProperty("type", type);
        transaction.addProperty("amount", amount);
        transaction.addProperty("balance", user.balance);
        transaction.addProperty("description", description);
        transaction.addProperty("date", now());
        user.transactions.add(transaction);
    }

    private String issueToken(User user) {
        String token = "dr-" + randomHex(24);
        tokenUsers.put(token, user.id);
        tokenExpiry.put(token, System.currentTimeMillis() + data.get("tokenSeconds").getAsLong() * 1000L);
        return token;
    }

    private User userByPhone(String phone) {
        if (phone == null) return null;
        for (User user : users.values()) {
            if (phone.equals(user.phone)) return user;
        }
        return null;
    }

    private User userByDevice(String deviceId) {
        for (User user : users.values()) {
            if (user.deviceIds.contains(deviceId)) return user;
        }
        return null;
    }
    //endregion

    private static JsonArray slice(JsonArray all, int page, int perPage) {
        JsonArray slice = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(all.size(), page * perPage); i++) {
            slice.add(all.get(i).deepCopy());
        }
        return slice;
    }

    private static JsonObject status(boolean status, String code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        if (code != null) answer.addProperty("code", code);
        if (message != null) answer.addProperty("message", message);
        return answer;
    }

    private static JsonObject error(String code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        return answer;
    }

    private static JsonObject error401(String errorCode) {
        JsonObject error = new JsonObject();
        error.addProperty("code", "401");
        error.addProperty("errorCode", errorCode);
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        return answer;
    }

    private static JsonObject withCode(int httpCode, JsonObject answer) {
        answer.addProperty("httpCode", httpCode);
        return answer;
    }

    private static String string(JsonObject json, String name) {
        return json != null && json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : null;
    }

    private String randomHex(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) sb.append(Character.forDigit(random.nextInt(16), 16));
        return sb.toString();
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
