// Stand-in for the forum server, which can't be had here. It speaks the app's forum protocol
// (JSON over HTTP, see com.wellaren.data.forum.ForumClient) on a port of this machine, keeps its
// members, threads and posts from a data file (stubs/forum-data.json), checks passwords, tracks
// sessions and computes every statistic from its data.
// Start: mvn -q exec:java -Dexec.mainClass=forumserver.ForumServer [-Dexec.args="DATA_FILE PORT"]
package forumserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class ForumServer {
    /** A session unseen for this long is no longer online. */
    private static final long IDLE_MILLIS = 15 * 60 * 1000;

    /** What the data file holds. A list it leaves out leaves out the figures made from it. */
    public static final class Data {
        /** Switches, "1" on: signUpEnabled, guestPeopleEnabled, guestSearchEnabled,
         *  guestStatisticsEnabled, messagesEnabled, conversationsEnabled, restricted. */
        public Map<String, String> config;
        public List<Member> members;
        public List<Topic> threads;
    }

    public static final class Member {
        public long userId;
        public String username;
        public String password;
        public String avatarUrl;
    }

    public static final class Topic {
        public String title;
        public List<Post> posts;
    }

    public static final class Post {
        public String author;
        public String text;
    }

    private static final class Session {
        Member member;
        long lastSeen;
    }

    public final Data data;
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final HttpServer http;

    /** Serves the data file on localhost; port 0 takes a free one. */
    public ForumServer(String dataFile, int port) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, Data.class);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JsonObject reply = new JsonObject();
                int status = answer(exchange, reply);
                reply.addProperty("success", status == 200);
                byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(status, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Members signed in now, each counted once. */
    public synchronized int membersOnline() {
        Set<Long> members = new HashSet<Long>();
        for (Session session : liveSessions().values()) {
            if (session.member != null) {
                members.add(session.member.userId);
            }
        }
        return members.size();
    }

    private synchronized int answer(HttpExchange exchange, JsonObject reply) throws IOException {
        String id = exchange.getRequestHeaders().getFirst("X-Forum-Session");
        Session session = liveSessions().get(id);
        if (session == null) {
            id = UUID.randomUUID().toString();
            session = new Session();
            sessions.put(id, session);
            reply.addProperty("session", id);
        }
        session.lastSeen = System.currentTimeMillis();

        String request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        if (request.equals("GET /config")) {
            reply.add("config", new Gson().toJsonTree(data.config));
            return 200;
        } else if (request.equals("POST /signin")) {
            JsonObject body;
            try (Reader in = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                body = JsonParser.parseReader(in).getAsJsonObject();
            }
            Member member = member(body.get("username").getAsString());
            if (member == null || !member.password.equals(body.get("password").getAsString())) {
                reply.addProperty("message", "Wrong username or password.");
                return 403;
            }
            session.member = member;
            JsonObject user = new JsonObject();
            user.addProperty("userId", member.userId);
            user.addProperty("username", member.username);
            user.addProperty("avatarUrl", member.avatarUrl);
            reply.add("user", user);
            return 200;
        } else if (request.equals("POST /signout")) {
            if (session.member == null) {
                reply.addProperty("message", "You are not signed in.");
                return 403;
            }
            sessions.remove(id);
            return 200;
        } else if (request.equals("GET /statistics")) {
            if (session.member == null && "0".equals(data.config.get("guestStatisticsEnabled"))) {
                reply.addProperty("message", "Statistics are for members only.");
                return 403;
            }
            reply.add("statistics", statistics());
            return 200;
        }
        reply.addProperty("message", "Unknown request: " + request);
        return 404;
    }

    private JsonObject statistics() {
        JsonObject statistics = new JsonObject();
        if (data.threads != null) {
            int posts = 0;
            Set<String> authors = new HashSet<String>();
            for (Topic thread : data.threads) {
                for (Post post : thread.posts) {
                    posts++;
                    authors.add(post.author);
                }
            }
            statistics.addProperty("totalThreads", data.threads.size());
            statistics.addProperty("totalPosts", posts);
            if (data.members != null) {
                int active = 0;
                for (Member member : data.members) {
                    if (authors.contains(member.username)) {
                        active++;
                    }
                }
                statistics.addProperty("activeMembers", active);
            }
        }
        if (data.members != null) {
            statistics.addProperty("totalMembers", data.members.size());
        }
        int guests = 0;
        for (Session session : liveSessions().values()) {
            if (session.member == null) {
                guests++;
            }
        }
        statistics.addProperty("totalOnline", membersOnline() + guests);
        statistics.addProperty("guestOnline", guests);
        return statistics;
    }

    private Member member(String username) {
        if (data.members != null) {
            for (Member member : data.members) {
                if (member.username.equals(username)) {
                    return member;
                }
            }
        }
        return null;
    }

    /** The sessions, less those idle too long. */
    private Map<String, Session> liveSessions() {
        long now = System.currentTimeMillis();
        for (Iterator<Session> it = sessions.values().iterator(); it.hasNext(); ) {
            if (now - it.next().lastSeen > IDLE_MILLIS) {
                it.remove();
            }
        }
        return sessions;
    }

    public static void main(String[] args) throws IOException {
        ForumServer server = new ForumServer(args.length > 0 ? args[0] : "stubs/forum-data.json",
                args.length > 1 ? Integer.parseInt(args[1]) : 8480);
        System.out.println("Forum stand-in serving on http://localhost:" + server.getPort());
    }
}
