// Stand-in for the Telegram Bot API (the real one can't be had here): a small HTTP server on
// loopback that answers sendMessage as the API does, for the chats it is given at its start.
// Start: java -cp target/classes telegram.BotApiServer PORT CHAT_ID... [blocked:CHAT_ID...]
// The app is pointed at it with -Dtelegram.bot.api=http://127.0.0.1:PORT/bot<any token>.
package telegram;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class BotApiServer {
    public final List<String> received = Collections.synchronizedList(new ArrayList<>()); // "chat: text"
    final Set<String> chats = new TreeSet<>(), blocked = new TreeSet<>();
    final HttpServer server;

    public BotApiServer(int port, String... chat_ids) throws Exception {
        for (String id : chat_ids)
            if (id.startsWith("blocked:")) blocked.add(id.substring(8)); else chats.add(id);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ex -> {
            Map<String, String> p = new HashMap<>();
            String q = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (ex.getRequestURI().getRawQuery() != null) q = ex.getRequestURI().getRawQuery() + "&" + q;
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) p.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
            String chat = p.getOrDefault("chat_id", ""), text = p.getOrDefault("text", "");
            int code;
            String body;
            // Only the end of the path is checked, so any token is accepted; the real Bot API
            // answers 401 Unauthorized for a token it does not know.
            if (!ex.getRequestURI().getPath().endsWith("/sendMessage")) {
                code = 404; body = "{\"ok\":false,\"error_code\":404,\"description\":\"Not Found\"}";
            } else if (blocked.contains(chat)) {
                code = 403; body = "{\"ok\":false,\"error_code\":403,\"description\":\"Forbidden: bot was blocked by the user\"}";
            } else if (!chats.contains(chat)) {
                code = 400; body = "{\"ok\":false,\"error_code\":400,\"description\":\"Bad Request: chat not found\"}";
            } else {
                code = 200;
                received.add(chat + ": " + text);
                System.out.println("sendMessage to " + chat + ": " + text);
                // The result holds only the chat id, without the from field or chat type the real
                // API returns, and message_id counts the messages accepted across all chats.
                body = "{\"ok\":true,\"result\":{\"message_id\":" + received.size() + ",\"chat\":{\"id\":" + chat
                        + "},\"date\":" + System.currentTimeMillis() / 1000 + ",\"text\":\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}}";
            }
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(code, out.length);
            try (OutputStream o = ex.getResponseBody()) { o.write(out); }
        });
        server.start();
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    public static void main(String[] args) throws Exception {
        String[] ids = new String[args.length - 1];
        System.arraycopy(args, 1, ids, 0, ids.length);
        BotApiServer s = new BotApiServer(Integer.parseInt(args[0]), ids);
        System.out.println("Bot API stand-in on http://127.0.0.1:" + s.port() + "/bot<token>/ for chats " + s.chats + ", blocked " + s.blocked);
    }
}
