/*
 * A plain stand-in for the platform's server, which can't be had here: it answers the SDK's
 * requests (RequestFactory's paths) on a loopback port, from in-memory maps and the small data
 * file stub-data.json. The tests and the example start it in-process; README says how to start it
 * on its own.
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class PlatformServer {

    // Status codes, as SKStatusResponse.eResponseStatus names them.
    static final int SUCCESS = 0, GENERAL_ERROR = 5001, INVALID_PARAMS = 5006, TERMINATE_FAILED = 5013, UNAUTHENTICATED = 115;
    // eTBGameState, eRTPlayerState, eRTPlayerClaim and eChallengeResult codes.
    static final int TB_IN_PROGRESS = 5, TB_WON = 51, TB_LOST = 52, TB_TIED = 53;
    static final int RT_CREATED = 101, RT_JOINED = 102, RT_TERMINATED = 103, RT_PLAYING = 111,
            RT_WON = 121, RT_TIED = 122, RT_LOST = 123, RT_ERROR = 999;
    static final int CLAIM_WIN = 113, CLAIM_TIE = 114, CLAIM_LOSE = 115, OPPOSE = 116, QUIT = 104;

    private final String appId;
    private final long holdMillis;
    private final JsonObject data;
    private final HttpServer server;
    private final Gson gson = new Gson();

    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final Map<String, Integer> cancelledOrders = new HashMap<>();
    private final Map<String, TBGame> tbGames = new LinkedHashMap<>();
    private final Map<String, RTGame> rtGames = new LinkedHashMap<>();
    private final Map<String, String[]> spGames = new HashMap<>();          // game id -> tour id, user, ended
    private final Map<String, Integer> tourBest = new HashMap<>();
    private final Map<String, Challenge> challenges = new HashMap<>();

    static final class User {
        String name, password, sdkVersion, data;
        int balance;
        final Map<String, Integer> items = new LinkedHashMap<>();
        final List<String> achievements = new ArrayList<>();
        final Map<String, Double> bestScores = new HashMap<>();
    }

    static class Game {
        String id;
        User owner, guest;
        int fee;

        User opponentOf(User u) { return u == owner ? guest : owner; }

        JsonObject entry() { return new Message().add("game_id", id).add("fee", fee).done(); }
    }

    static final class TBGame extends Game {
        String settings, description;
        int seq;
        boolean terminated;
        final List<Object[]> moves = new ArrayList<>();                      // seq, user, payload, chat
        final Map<User, Integer> seen = new HashMap<>(), result = new HashMap<>();
    }

    static final class RTGame extends Game {
        int state = RT_CREATED;
        final Map<User, Map<Long, List<String>>> pending = new HashMap<>();
        final Map<User, Integer> claims = new HashMap<>(), result = new HashMap<>();
    }

    static final class Challenge {
        String id;
        User from;
        String opponent;
        boolean accepted;
        final Map<String, Integer> scores = new HashMap<>();
    }

    /**
     * @param port the loopback port, 0 for a free one.
     * @param appId the game's app id, the key of the login's application_context.
     * @param holdMillis how long a wait for the other player is held.
     */
    public PlatformServer(int port, String appId, long holdMillis) throws IOException {
        this.appId = appId;
        this.holdMillis = holdMillis;
        try (InputStream in = PlatformServer.class.getResourceAsStream("/stub-data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL for RequestDispatcher.setBaseUrl. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Orders cancelled through api/payment/cancel, with their reason. */
    public synchronized Map<String, Integer> getCancelledOrders() {
        return new HashMap<>(cancelledOrders);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String appId = args.length > 1 ? args[1] : "demo-app-id";
        PlatformServer server = new PlatformServer(port, appId, 3000);
        System.out.println("Stand-in platform server for app " + appId + " at " + server.getBaseUrl());
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject message;
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            Map<String, List<String>> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            message = answer(path, exchange.getRequestMethod(), query, body, exchange.getRequestHeaders().getFirst("Cookie"));
        } catch (RuntimeException ex) {
            message = status(INVALID_PARAMS, String.valueOf(ex.getMessage()));
        }
        JsonObject wrapper = new JsonObject();
        wrapper.add("message", message);
        byte[] bytes = gson.toJson(wrapper).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, List<String>> parseQuery(String rawQuery) {
        Map<String, List<String>> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            query.computeIfAbsent(key, k -> new ArrayList<>()).add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return query;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private synchronized JsonObject answer(String path, String method, Map<String, List<String>> q, String body, String cookie) {
        if (path.equals("api/auth/loginnew")) {
            return login(param(q, "application_context"));
        }
        User user = sessions.get(sessionToken(cookie));
        if (user == null) {
            return status(UNAUTHENTICATED, "Unauthenticated user");
        }
        switch (path) {
            case "api/auth/logout":
                sessions.values().remove(user);
                return ok();
            case "api/profile/get":
                return message("GetUserProfileResponse").add("user", userJson(user)).done();
            case "api/buddies/add":
                return users.containsKey(param(q, "username")) ? ok() : status(INVALID_PARAMS, "Unknown user");
            case "api/achievement/get":
                return achievements(user, q);
            case "api/achievement/accomplished":
                return unlockAchievement(user, param(q, "achievement_id"));
            case "api/payment/cancel":
                cancelledOrders.put(param(q, "order_id"), Integer.parseInt(param(q, "reason")));
                return ok();
            case "api/game/feeoptions":
                return feeOptions(user);
            case "api/game/getitems":
                return items(user);
            case "api/game/useitem":
                return useItem(user, param(q, "item_id"), Integer.parseInt(param(q, "amount")));
            case "api/game/giveitem":
                user.items.merge(param(q, "product_id"), Integer.parseInt(param(q, "amount")), Integer::sum);
                return ok();
            case "api/game/data":
                return gameData(user, method, body);
            case "api/leaderboard/reportscore":
                return reportScore(user, param(q, "categoryStringId"), Double.parseDouble(param(q, "scoreValue")));
            case "api/leaderboard/get":
                return leaderboard(user, param(q, "categoryStringId"), q);
            case "api/tbgame/leaderboard":
                return rankings(user, q);
            case "api/ads/get":
                return message("GetAdResponse").add("ad", data.get("ad")).done();
            case "api/ads/click":
            case "api/ads/cancel":
                return data.getAsJsonObject("ad").get("id").getAsString().equals(param(q, "ad_id"))
                        ? ok() : status(INVALID_PARAMS, "Unknown ad");
            case "api/images/get":
                return images(q.getOrDefault("image_id", List.of()));
            case "api/tbgame/lobby":
                return tbLobby(user, q);
            case "api/tbgame/new":
                return tbCreate(user, q);
            case "api/tbgame/reconnect":
                return tbAwaitGuest(game(tbGames, user, q));
            case "api/tbgame/join":
                return tbJoin(user, q);
            case "api/tbgame/move":
                return tbMove(user, game(tbGames, user, q), Integer.parseInt(param(q, "game_event")), param(q, "payload"), param(q, "chat"));
            case "api/tbgame/terminate":
                return tbTerminate(user, game(tbGames, user, q));
            case "api/tbgame/rematch":
                return tbRematch(user, game(tbGames, user, q));
            case "api/rtgame/lobby":
                return rtLobby(user, q);
            case "api/rtgame/newgame":
                return rtCreate(user, q);
            case "api/rtgame/reconnect":
                return rtAwaitGuest(game(rtGames, user, q));
            case "api/rtgame/join":
                return rtJoin(user, q);
            case "api/rtgame/start":
                return rtStart(user, game(rtGames, user, q));
            case "api/rtgame/makemove":
                return rtMove(user, game(rtGames, user, q), body);
            case "api/rtgame/query":
                return rtQuery(user, game(rtGames, user, q));
            case "api/rtgame/claim":
                return rtClaim(user, game(rtGames, user, q), Integer.parseInt(param(q, "claim")));
            case "api/rtgame/terminate":
                return rtTerminate(user, game(rtGames, user, q));
            case "api/spgame/lobby":
                return page(message("GetSPGamesLobbyResponse"), "lobby", list(data.getAsJsonArray("tournaments")), q, "total_num");
            case "api/spgame/join":
                return spJoin(user, param(q, "tour_id"));
            case "api/spgame/end":
                return spEnd(user, param(q, "tour_id"), param(q, "game_id"), Integer.parseInt(param(q, "score")));
            case "api/chgame/create":
                return chCreate(user, param(q, "opponent"));
            case "api/chgame/accept":
                return chAccept(user, param(q, "challenge_id"));
            case "api/chgame/report":
                return chReport(user, param(q, "challenge_id"), Integer.parseInt(param(q, "score")));
            default:
                return status(INVALID_PARAMS, "Unknown path " + path);
        }
    }

    private static String param(Map<String, List<String>> q, String name) {
        List<String> values = q.get(name);
        return values == null ? null : values.get(0);
    }

    private static String sessionToken(String cookie) {
        if (cookie == null) {
            return null;
        }
        for (String part : cookie.split(";")) {
            if (part.trim().startsWith("sk_session=")) {
                return part.trim();
            }
        }
        return null;
    }

    /** Holds the calling request until notified or the hold runs out. */
    private void hold(long deadline) {
        long left = deadline - System.currentTimeMillis();
        if (left > 0) {
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    // ------------------------------------------------------------------ messages

    private static final class Message {
        static final Gson GSON = new Gson();
        final JsonObject json = new JsonObject();

        Message add(String name, Object value) {
            json.add(name, value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
            return this;
        }

        JsonObject done() {
            return json;
        }
    }

    private static Message message(String type) {
        return new Message().add("type", type);
    }

    private static JsonObject status(int code, String text) {
        return message("StatusResponse").add("code", code).add("message", text).done();
    }

    private static JsonObject ok() {
        return status(SUCCESS, "Success");
    }

    private static JsonObject userJson(User user) {
        JsonObject json = new JsonObject();
        json.addProperty("user_name", user.name);
        return json;
    }

    private static List<JsonElement> list(JsonArray array) {
        List<JsonElement> list = new ArrayList<>();
        array.forEach(list::add);
        return list;
    }

    /** Adds the part of all that offset and limit select (either -1 or absent: from the start, all). */
    private static JsonObject page(Message message, String field, List<JsonElement> all, Map<String, List<String>> q, String totalField) {
        int offset = Math.max(0, param(q, "offset") == null ? 0 : Integer.parseInt(param(q, "offset")));
        int limit = param(q, "limit") == null ? -1 : Integer.parseInt(param(q, "limit"));
        int end = limit < 0 ? all.size() : Math.min(all.size(), offset + limit);
        JsonArray items = new JsonArray();
        for (int i = offset; i < end; i++) {
            items.add(all.get(i));
        }
        return message.add(totalField, all.size()).add("index_of_first", offset).add(field, items).done();
    }

    // ------------------------------------------------------------------ auth

    private JsonObject login(String applicationContext) {
        JsonObject context;
        try {
            byte[] key = Arrays.copyOf(appId.getBytes(StandardCharsets.UTF_8), 16);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
            byte[] plain = cipher.doFinal(Base64.getDecoder().decode(applicationContext));
            context = JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception ex) {
            return status(UNAUTHENTICATED, "Unreadable application context");
        }
        String name = string(context, "user_name"), password = string(context, "password"), device = string(context, "device_id");
        User user;
        if (name != null && !name.isEmpty() && password != null && !password.isEmpty()) {
            user = users.get(name);
            if (user == null) {
                user = newUser(name, password);
            } else if (!password.equals(user.password)) {
                return status(UNAUTHENTICATED, "Wrong user name or password");
            }
        } else if (device != null && !device.isEmpty()) {
            user = users.get("guest_" + device);
            if (user == null) {
                user = newUser("guest_" + device, null);
            }
        } else {
            return status(UNAUTHENTICATED, "No credentials");
        }
        user.sdkVersion = string(context, "sdk_version");
        String token = "sk_session=" + UUID.randomUUID();
        sessions.put(token, user);
        return message("LoginResponse").add("access_token", token).add("user_name", user.name).done();
    }

    private static String string(JsonObject json, String name) {
        JsonElement e = json.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private User newUser(String name, String password) {
        User user = new User();
        user.name = name;
        user.password = password;
        user.balance = data.getAsJsonObject("fees").get("balance").getAsInt();
        for (JsonElement item : data.getAsJsonArray("items")) {
            user.items.put(item.getAsJsonObject().get("item_id").getAsString(), item.getAsJsonObject().get("amount").getAsInt());
        }
        users.put(name, user);
        return user;
    }

    // ------------------------------------------------------------------ game, achievements, scores, media

    private JsonObject achievements(User user, Map<String, List<String>> q) {
        List<JsonElement> all = new ArrayList<>();
        for (JsonElement id : data.getAsJsonArray("achievements")) {
            JsonObject a = new JsonObject();
            a.addProperty("achievement_id", id.getAsString());
            a.addProperty("accomplished", user.achievements.contains(id.getAsString()));
            all.add(a);
        }
        return page(message("GetAchievementsResponse"), "achievements", all, q, "total_num");
    }

    private JsonObject unlockAchievement(User user, String id) {
        for (JsonElement known : data.getAsJsonArray("achievements")) {
            if (known.getAsString().equals(id)) {
                if (!user.achievements.contains(id)) {
                    user.achievements.add(id);
                }
                return ok();
            }
        }
        return status(INVALID_PARAMS, "Unknown achievement");
    }

    private JsonObject feeOptions(User user) {
        JsonObject fees = data.getAsJsonObject("fees");
        return message("GetFeeOptionsResponse").add("balance", user.balance).add("max_fee", fees.get("max_fee"))
                .add("min_fee", fees.get("min_fee")).add("default_fee", fees.get("default_fee")).done();
    }

    private JsonObject items(User user) {
        JsonArray items = new JsonArray();
        user.items.forEach((id, amount) -> {
            JsonObject item = new JsonObject();
            item.addProperty("item_id", id);
            item.addProperty("amount", amount);
            items.add(item);
        });
        return message("GetGameItemResponse").add("game_items", items).done();
    }

    private JsonObject useItem(User user, String itemId, int amount) {
        int held = user.items.getOrDefault(itemId, 0);
        if (amount < 1 || held < amount) {
            return status(GENERAL_ERROR, "Not enough items");
        }
        user.items.put(itemId, held - amount);
        return ok();
    }

    private JsonObject gameData(User user, String method, String body) {
        if (method.equals("PUT")) {
            user.data = body;
        } else if (method.equals("DELETE")) {
            user.data = null;
        } else {
            return message("GetPersistentDataResponse").add("user_data", user.data).done();
        }
        return ok();
    }

    private JsonObject reportScore(User user, String category, double score) {
        Double best = user.bestScores.get(category);
        boolean isNew = best == null || score > best;
        if (isNew) {
            user.bestScores.put(category, score);
        }
        return message("ReportScoreResponse").add("current_high_score", isNew ? score : best)
                .add("is_new_high_score", isNew).done();
    }

    /** Entries ranked by score, highest first, with this user's own entry. */
    private JsonObject ranked(String type, Map<User, Double> scores, User user, Map<String, List<String>> q) {
        List<Map.Entry<User, Double>> sorted = new ArrayList<>(scores.entrySet());
        sorted.sort(Map.Entry.<User, Double>comparingByValue(Comparator.reverseOrder()).thenComparing(e -> e.getKey().name));
        List<JsonElement> all = new ArrayList<>();
        JsonObject mine = null;
        for (int i = 0; i < sorted.size(); i++) {
            JsonObject entry = userJson(sorted.get(i).getKey());
            entry.addProperty("score", sorted.get(i).getValue());
            entry.addProperty("rank", i + 1);
            all.add(entry);
            if (sorted.get(i).getKey() == user) {
                mine = entry;
            }
        }
        return page(message(type).add("my_entry", mine), "leaderboard", all, q, "total_num");
    }

    private JsonObject leaderboard(User user, String category, Map<String, List<String>> q) {
        Map<User, Double> scores = new HashMap<>();
        for (User u : users.values()) {
            if (u.bestScores.containsKey(category)) {
                scores.put(u, u.bestScores.get(category));
            }
        }
        return ranked("GetLeaderboardResponse", scores, user, q);
    }

    /** Turn-based rankings: each player's wins. */
    private JsonObject rankings(User user, Map<String, List<String>> q) {
        Map<User, Double> wins = new HashMap<>();
        for (TBGame game : tbGames.values()) {
            game.result.forEach((u, state) -> wins.merge(u, state == TB_WON ? 1.0 : 0.0, Double::sum));
        }
        return ranked("RankingsResponse", wins, user, q);
    }

    private JsonObject images(List<String> ids) {
        JsonArray images = new JsonArray();
        for (JsonElement image : data.getAsJsonArray("images")) {
            if (ids.contains(image.getAsJsonObject().get("id").getAsString())) {
                images.add(image);
            }
        }
        return message("GetImageResponse").add("images", images).done();
    }

    // ------------------------------------------------------------------ turn-based games

    /** The game of the request's game_id, which this user plays. */
    private static <G extends Game> G game(Map<String, G> games, User user, Map<String, List<String>> q) {
        G game = games.get(param(q, "game_id"));
        if (game == null || (game.owner != user && game.guest != user)) {
            throw new IllegalArgumentException("Unknown game");
        }
        return game;
    }

    private JsonObject tbLobby(User user, Map<String, List<String>> q) {
        List<JsonElement> waiting = new ArrayList<>();
        for (TBGame game : tbGames.values()) {
            if (game.guest == null && !game.terminated && game.owner != user) {
                waiting.add(game.entry());
            }
        }
        return page(message("GetTBGamesLobbyResponse"), "lobby", waiting, q, "total_num");
    }

    private TBGame newTBGame(User owner, User guest, int fee, String description, String settings) {
        TBGame game = new TBGame();
        game.id = "tb-" + (tbGames.size() + 1);
        game.owner = owner;
        game.guest = guest;
        game.fee = fee;
        game.description = description;
        game.settings = settings;
        tbGames.put(game.id, game);
        return game;
    }

    private JsonObject tbCreate(User user, Map<String, List<String>> q) {
        TBGame game = newTBGame(user, null, Integer.parseInt(param(q, "fee")), param(q, "description"), param(q, "settings_string"));
        return tbAwaitGuest(game);
    }

    /** Answers once a guest has joined, or with no guest when the hold runs out. */
    private JsonObject tbAwaitGuest(TBGame game) {
        long deadline = System.currentTimeMillis() + holdMillis;
        while (game.guest == null && !game.terminated && System.currentTimeMillis() < deadline) {
            hold(deadline);
        }
        return tbStarted(game);
    }

    private JsonObject tbStarted(TBGame game) {
        return message("GameStartedResponse").add("game_state", TB_IN_PROGRESS).add("owner", userJson(game.owner))
                .add("guest", game.guest == null ? null : userJson(game.guest)).add("game_id", game.id)
                .add("fee", game.fee).add("pot", game.guest == null ? game.fee : 2 * game.fee)
                .add("owner_version", game.owner.sdkVersion).add("guest_version", game.guest == null ? null : game.guest.sdkVersion)
                .add("settings", game.settings).done();
    }

    private JsonObject tbJoin(User user, Map<String, List<String>> q) {
        TBGame game = tbGames.get(param(q, "game_id"));
        if (game == null || game.guest != null || game.terminated || game.owner == user) {
            return status(GENERAL_ERROR, "The game can't be joined");
        }
        game.guest = user;
        notifyAll();
        return tbStarted(game);
    }

    private JsonObject tbMove(User user, TBGame game, int event, String payload, String chat) {
        User opponent = game.opponentOf(user);
        if (payload != null || chat != null) {
            game.moves.add(new Object[]{++game.seq, user, payload, chat});
        }
        if (event == 4 || event == 5 || event == 6 || event == 7) {           // claim win, lose, quit, tie
            int mine = event == 4 ? TB_WON : event == 7 ? TB_TIED : TB_LOST;
            game.result.put(user, mine);
            game.result.put(opponent, mine == TB_WON ? TB_LOST : mine == TB_TIED ? TB_TIED : TB_WON);
        }
        notifyAll();
        long deadline = System.currentTimeMillis() + holdMillis;
        Object[] newest = null;
        while (true) {
            int seen = game.seen.getOrDefault(user, 0);
            for (Object[] move : game.moves) {
                if (move[1] == opponent && (int) move[0] > seen) {
                    newest = move;
                }
            }
            if (newest != null || game.result.containsKey(user) || System.currentTimeMillis() >= deadline) {
                break;
            }
            hold(deadline);
        }
        if (newest != null) {
            game.seen.put(user, (int) newest[0]);
        }
        return message("GameMoveResponse").add("game_id", game.id).add("game_state", game.result.getOrDefault(user, TB_IN_PROGRESS))
                .add("payload", newest == null ? null : newest[2]).add("chat_line", newest == null ? null : newest[3]).done();
    }

    private JsonObject tbTerminate(User user, TBGame game) {
        if (game.guest != null) {
            return status(TERMINATE_FAILED, "The game has started");
        }
        game.terminated = true;
        notifyAll();
        return ok();
    }

    private JsonObject tbRematch(User user, TBGame game) {
        if (game.guest == null) {
            return status(GENERAL_ERROR, "The game has no opponent");
        }
        return tbStarted(newTBGame(user, game.opponentOf(user), game.fee, game.description, game.settings));
    }

    // ------------------------------------------------------------------ real-time games

    private JsonObject rtLobby(User user, Map<String, List<String>> q) {
        List<JsonElement> open = new ArrayList<>();
        for (RTGame game : rtGames.values()) {
            if (game.state == RT_CREATED && game.owner != user) {
                open.add(game.entry());
            }
        }
        return page(message("RTLobbyResponse"), "games", open, q, "total");
    }

    private JsonObject rtCreate(User user, Map<String, List<String>> q) {
        RTGame game = new RTGame();
        game.id = "rt-" + (rtGames.size() + 1);
        game.owner = user;
        game.fee = Integer.parseInt(param(q, "fee"));
        rtGames.put(game.id, game);
        return message("RTCreateResponse").add("game_id", game.id).done();
    }

    /** The creator's wait: answers CREATED, JOINED or TERMINATED, held while still CREATED. */
    private JsonObject rtAwaitGuest(RTGame game) {
        long deadline = System.currentTimeMillis() + holdMillis;
        while (game.state == RT_CREATED && System.currentTimeMillis() < deadline) {
            hold(deadline);
        }
        return message("RTPayloadResponse").add("player_state", game.state == RT_PLAYING ? RT_JOINED : game.state)
                .add("moves", new JsonObject()).add("game_id", game.id).done();
    }

    private JsonObject rtJoin(User user, Map<String, List<String>> q) {
        RTGame game = rtGames.get(param(q, "game_id"));
        if (game == null || game.state != RT_CREATED || game.owner == user) {
            return status(GENERAL_ERROR, "The game can't be joined");
        }
        game.guest = user;
        game.state = RT_JOINED;
        notifyAll();
        return rtStart(user, game);
    }

    private JsonObject rtStart(User user, RTGame game) {
        long start = System.nanoTime();
        if (game.guest == null) {
            return status(GENERAL_ERROR, "No opponent yet");
        }
        game.state = RT_PLAYING;
        return message("RTStartResponseWrapper").add("game", game.entry())
                .add("processing_time", (System.nanoTime() - start) / 1_000_000).done();
    }

    /** This player's state and the opponent's moves not yet delivered to it. */
    private JsonObject rtPayload(User user, RTGame game) {
        int state = RT_PLAYING;
        Integer opponentClaim = game.claims.get(game.opponentOf(user));
        if (game.result.containsKey(user)) {
            state = game.result.get(user);
        } else if (opponentClaim != null) {
            state = opponentClaim == CLAIM_WIN ? 117 : opponentClaim == CLAIM_TIE ? 118 : 119;
        }
        Map<Long, List<String>> moves = game.pending.remove(user);
        return message("RTPayloadResponse").add("player_state", state).add("moves", moves == null ? new JsonObject() : moves)
                .add("game_id", game.id).done();
    }

    private JsonObject rtMove(User user, RTGame game, String body) {
        Map<String, List<String>> moves = gson.fromJson(body, new TypeToken<Map<String, List<String>>>() {}.getType());
        Map<Long, List<String>> forOpponent = game.pending.computeIfAbsent(game.opponentOf(user), u -> new TreeMap<>());
        moves.forEach((time, payloads) -> {
            for (String payload : payloads) {
                forOpponent.computeIfAbsent(Long.parseLong(time), t -> new ArrayList<>()).add(decode(payload));
            }
        });
        notifyAll();
        return rtPayload(user, game);
    }

    private JsonObject rtQuery(User user, RTGame game) {
        long deadline = System.currentTimeMillis() + holdMillis;
        while (!game.pending.containsKey(user) && !game.result.containsKey(user)
                && !game.claims.containsKey(game.opponentOf(user)) && System.currentTimeMillis() < deadline) {
            hold(deadline);
        }
        return rtPayload(user, game);
    }

    private JsonObject rtClaim(User user, RTGame game, int claim) {
        User opponent = game.opponentOf(user);
        Integer opponentClaim = game.claims.get(opponent);
        if (claim == QUIT) {
            game.result.put(user, RT_LOST);
            game.result.put(opponent, RT_WON);
        } else if (opponentClaim == null) {
            if (claim != OPPOSE) {
                game.claims.put(user, claim);
            }
        } else if (claim + opponentClaim == CLAIM_WIN + CLAIM_LOSE || claim == CLAIM_TIE && opponentClaim == CLAIM_TIE) {
            game.result.put(user, settled(claim));
            game.result.put(opponent, settled(opponentClaim));
        } else {
            game.result.put(user, RT_ERROR);
            game.result.put(opponent, RT_ERROR);
        }
        if (game.result.containsKey(user)) {
            game.claims.clear();
        }
        notifyAll();
        long deadline = System.currentTimeMillis() + holdMillis;
        while (!game.result.containsKey(user) && System.currentTimeMillis() < deadline) {
            hold(deadline);
        }
        return rtPayload(user, game);
    }

    private static int settled(int claim) {
        return claim == CLAIM_WIN ? RT_WON : claim == CLAIM_TIE ? RT_TIED : RT_LOST;
    }

    private JsonObject rtTerminate(User user, RTGame game) {
        if (game.state != RT_CREATED) {
            return status(TERMINATE_FAILED, "The game has started");
        }
        game.state = RT_TERMINATED;
        notifyAll();
        return ok();
    }

    // ------------------------------------------------------------------ single-player tournaments

    private JsonObject spJoin(User user, String tourId) {
        for (JsonElement tour : data.getAsJsonArray("tournaments")) {
            if (tour.getAsJsonObject().get("tour_id").getAsString().equals(tourId)) {
                String gameId = "sp-" + (spGames.size() + 1);
                spGames.put(gameId, new String[]{tourId, user.name, null});
                return message("JoinTournamentResponse").add("game_id", gameId).add("tour_id", tourId).done();
            }
        }
        return status(INVALID_PARAMS, "Unknown tournament");
    }

    private JsonObject spEnd(User user, String tourId, String gameId, int score) {
        String[] game = spGames.get(gameId);
        if (game == null || !game[0].equals(tourId) || !game[1].equals(user.name) || game[2] != null) {
            return status(INVALID_PARAMS, "Unknown or ended game");
        }
        game[2] = String.valueOf(score);
        Integer best = tourBest.get(tourId);
        boolean leader = best == null || score >= best;
        if (leader) {
            tourBest.put(tourId, score);
        }
        return message("EndTournamentGameResponse").add("is_leader", leader).done();
    }

    // ------------------------------------------------------------------ challenges

    private JsonObject chCreate(User user, String opponent) {
        if (opponent == null || opponent.isEmpty() || opponent.equals(user.name)) {
            return status(INVALID_PARAMS, "No opponent");
        }
        Challenge challenge = new Challenge();
        challenge.id = "ch-" + (challenges.size() + 1);
        challenge.from = user;
        challenge.opponent = opponent;
        challenges.put(challenge.id, challenge);
        return message("ChallengeCreatedResponse").add("challenge_id", challenge.id).done();
    }

    private JsonObject chAccept(User user, String challengeId) {
        Challenge challenge = challenges.get(challengeId);
        if (challenge == null || !challenge.opponent.equals(user.name)) {
            return status(INVALID_PARAMS, "Not a challenge to this player");
        }
        challenge.accepted = true;
        return ok();
    }

    private JsonObject chReport(User user, String challengeId, int score) {
        Challenge challenge = challenges.get(challengeId);
        if (challenge == null || !challenge.accepted || (challenge.from != user && !challenge.opponent.equals(user.name))) {
            return status(INVALID_PARAMS, "Not an accepted challenge of this player");
        }
        challenge.scores.put(user.name, score);
        int result = 0;                                                      // pending
        if (challenge.scores.size() == 2) {
            String other = challenge.from == user ? challenge.opponent : challenge.from.name;
            int diff = Integer.compare(score, challenge.scores.get(other));
            result = diff > 0 ? 1 : diff < 0 ? 2 : 3;
        }
        return message("ChallengeReportedResponse").add("result", result).done();
    }
}
