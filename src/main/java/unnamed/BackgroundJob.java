/*
 * Sends one HTTP request on its own thread and records whether the server answered 200.
 * buildRequest packs the resolved address, the content and the post flag; setRequest must come
 * before begin, which starts run on a new thread; callers poll isBusy until the thread ends and
 * then read getValue("RESULT").
 */
package unnamed;

import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * A request that runs on its own thread (ScreenBridge.runBackgroundJob): it sends content to
 * target over HTTP and leaves "RESULT" = "1" when the answer is 200, else "0".
 */
public final class BackgroundJob implements Runnable {
    private String[] request;
    private Hashtable values = new Hashtable();
    private Thread thread;

    /**
     * {address, content, "1" to send content as the body, else as the query}; a relative target
     * is taken against the page on screen.
     */
    public static String[] buildRequest(String target, String content, boolean post) {
        TextBuffer url = GameCanvas2.instance.session.resolveUrl(new TextBuffer(target.toCharArray()), null);
        String address = new String(url.chars, 0, url.length);
        // The String already holds a copy of the chars, so the resolved buffer can be released.
        ScreenBridge.disposeIfNeeded(url);
        return new String[] { address, content, post ? "1" : "0" };
    }

    public final void setRequest(String[] request) {
        this.request = request;
    }

    public final void begin() {
        // RESULT reads "0" while the request is under way, so a read before run ends counts as
        // failure.
        values.put("RESULT", "0");
        thread = new Thread(this);
        thread.start();
    }

    public final boolean isBusy() {
        return thread != null && thread.isAlive();
    }

    public final String getValue(String key) {
        return (String) values.get(key);
    }

    public final void run() {
        HttpConnection connection = null;
        try {
            boolean post = request[2].equals("1");
            byte[] body = request[1].getBytes("UTF-8");
            String address = request[0];
            if (!post && body.length > 0) {
                address = address + (address.indexOf('?') == -1 ? '?' : '&') + request[1];
            }
            connection = (HttpConnection) Connector.open(address);
            if (post) {
                connection.setRequestMethod(HttpConnection.POST);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                OutputStream output = connection.openOutputStream();
                try {
                    output.write(body);
                } finally {
                    output.close();
                }
            }
            // Any code other than 200 leaves RESULT at the "0" set by begin.
            if (connection.getResponseCode() == HttpConnection.HTTP_OK) {
                values.put("RESULT", "1");
            }
        } catch (Exception e) {
            // Failures anywhere above, in encoding, opening, writing or reading the code, end as
            // "0".
            values.put("RESULT", "0");
        }
        // The connection is closed after the catch, so a failed request still releases it; errors
        // from close are ignored.
        if (connection != null) {
            try {
                connection.close();
            } catch (Exception e) {
            }
        }
    }
}
