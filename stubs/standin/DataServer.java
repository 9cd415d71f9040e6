/*
 * Stand-in for the app's servers (api.tvapp.example, api.tvservice.example, api.adserver.example,
 * ip.taobao.com, updates.example, live.tvstream.example ...), because none of them is served. A
 * small HTTP server on 127.0.0.1 that the app reaches through the JVM proxy settings
 * http.proxyHost/http.proxyPort, so requests arrive with an absolute URI. It answers from a data
 * folder by host and path: <root>/<host>/<path> (the query string is ignored; a path ending in "/"
 * or naming a folder serves that folder's file "index"); 404 when missing. In text files
 * (.json or no extension) the tokens {{T+N}} and {{T-N}} become the epoch milliseconds of today's
 * local midnight plus or minus N minutes, so the data can hold today's guide and a look-back
 * history.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataServer {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Pattern TIME_TOKEN = Pattern.compile("\\{\\{T([+-])(\\d+)\\}\\}");

    private final File root;
    private final HttpServer server;
    private final ExecutorService executor;
    private volatile boolean verbose;

    private DataServer(File root, HttpServer server, ExecutorService executor) {
        this.root = root;
        this.server = server;
        this.executor = executor;
    }

    /**
     * Starts a server on 127.0.0.1 over the data folder; port 0 picks any free port.
     */
    public static DataServer start(File root, int port) throws IOException {
        if (root == null || !root.isDirectory()) {
            throw new IOException("data folder not found: " + root);
        }
        HttpServer httpServer = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "DataServer");
                thread.setDaemon(true);
                return thread;
            }
        });
        final DataServer dataServer = new DataServer(root.getCanonicalFile(), httpServer, executor);
        httpServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dataServer.handle(exchange);
            }
        });
        httpServer.setExecutor(executor);
        httpServer.start();
        return dataServer;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost();
        if (host == null) {
            host = exchange.getRequestHeaders().getFirst("Host");
        }
        host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.US);
        String path = URLDecoder.decode(uri.getRawPath(), "UTF-8");
        File file = new File(new File(root, host), path);
        if (file.isDirectory()) {
            file = new File(file, "index");
        }
        int status;
        byte[] body;
        if (file.isFile()) {
            status = 200;
            body = readAll(file);
            if (isText(file.getName())) {
                body = replaceTimeTokens(new String(body, UTF8)).getBytes(UTF8);
            }
            exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
        } else {
            status = 404;
            body = ("Not found: " + host + path + "\n").getBytes(UTF8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
        if (verbose) {
            System.out.println(exchange.getRequestMethod() + " " + host + path + " -> " + status);
        }
    }

    private static boolean isText(String name) {
        String lower = name.toLowerCase(Locale.US);
        return lower.endsWith(".json") || lower.indexOf('.') < 0;
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase(Locale.US);
        if (lower.endsWith(".json")) {
            return "application/json; charset=utf-8";
        }
        if (lower.endsWith(".png")) {
            return "image/png";
        }
        if (lower.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        if (lower.endsWith(".jar")) {
            return "application/java-archive";
        }
        return "text/plain; charset=utf-8";
    }

    /**
     * Replaces {{T+N}} and {{T-N}} by today's local midnight plus or minus N minutes, in epoch
     * milliseconds.
     */
    static String replaceTimeTokens(String text) {
        Matcher matcher = TIME_TOKEN.matcher(text);
        if (!matcher.find()) {
            return text;
        }
        long midnight = todayMidnight();
        StringBuffer out = new StringBuffer();
        do {
            long minutes = Long.parseLong(matcher.group(2));
            if ("-".equals(matcher.group(1))) {
                minutes = -minutes;
            }
            matcher.appendReplacement(out, Long.toString(midnight + minutes * 60000L));
        } while (matcher.find());
        matcher.appendTail(out);
        return out.toString();
    }

    /** Today's 00:00 here, the base of the {{T±N}} tokens. */
    public static long todayMidnight() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static byte[] readAll(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Arguments: data folder, port (0 or missing: any free port). Prints the port and runs until
     * killed.
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: DataServer <data folder> [port]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        DataServer dataServer = start(new File(args[0]), port);
        dataServer.verbose = true;
        System.out.println(dataServer.getPort());
        System.out.flush();
        Object forever = new Object();
        synchronized (forever) {
            while (true) {
                forever.wait();
            }
        }
    }
}
