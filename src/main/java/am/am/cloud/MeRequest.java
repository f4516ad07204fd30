/*
 * Sends a text to a Telegram chat on a new thread per request and reports back through the static
 * s_result. The constructor starts the thread, and send posts a form-encoded body to the
 * sendMessage method. It returns the reply body, "Forbidden" or S_NO_INTERNET, and that value is
 * stored before onDone is posted to the handler.
 */
package am.am.cloud;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * One message sent in the background to the Telegram Bot API (sendMessage). The reply is kept in
 * s_result, then onDone is posted to the handler. The API's address with the bot's token is the
 * system property telegram.bot.api.
 */
public class MeRequest {
    public static int OPER_SEND_TO_TELEGRAM = 1;
    public static String S_NO_INTERNET = "no internet";
    public static String s_result = null;
    public static MeRequest my_test_request = null;

    static String api() {
        return System.getProperty("telegram.bot.api", "https://api.telegram.org/bot");
    }

    public MeRequest(final String chat_id, final String text, final int oper, final Handler handler, final Runnable onDone) {
        new Thread(() -> {
            // Any oper other than OPER_SEND_TO_TELEGRAM leaves the result at S_NO_INTERNET without
            // making a request.
            String result = S_NO_INTERNET;
            if (oper == OPER_SEND_TO_TELEGRAM) result = send(chat_id, text);
            // Set before the post, so onDone finds this request's result when the handler runs it.
            s_result = result;
            if (handler != null && onDone != null) handler.post(onDone);
        }).start();
    }

    static String send(String chat_id, String text) {
        HttpURLConnection c = null;
        try {
            // Both fields are URL-encoded, so a text of "a b&c" goes out as text=a+b%26c.
            byte[] body = ("chat_id=" + URLEncoder.encode(chat_id, "UTF-8") + "&text=" + URLEncoder.encode(text, "UTF-8")).getBytes("UTF-8");
            c = (HttpURLConnection) new URL(api() + "/sendMessage").openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream o = c.getOutputStream()) { o.write(body); }
            int code = c.getResponseCode();
            if (code == HttpURLConnection.HTTP_FORBIDDEN) return "Forbidden";
            // A 403 has already returned without a body; codes of 400 and above read the error
            // stream, so the API's error text comes back as the result.
            InputStream in = code < HttpURLConnection.HTTP_BAD_REQUEST ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream r = new ByteArrayOutputStream();
            if (in != null) { byte[] buf = new byte[4096]; for (int n; (n = in.read(buf)) > 0; ) r.write(buf, 0, n); in.close(); }
            return r.toString("UTF-8");
        } catch (Exception e) {
            return S_NO_INTERNET;
        } finally {
            if (c != null) c.disconnect();
        }
    }
}
