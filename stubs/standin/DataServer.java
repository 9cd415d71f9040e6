/*
 * Stand-in for the app's servers (api.tvapp.example, api.tvservice.example, api.adserver.example,
 * ip.taobao.com, updates.example, live.tvstream.example ...), because none of them is served. A
 * small HTTP server on 127.0.0.1 that the app reaches through the JVM proxy settings
 * http.proxyHost/http.proxyPort, so requests arrive with an absolute URI. It answers from a data
 * folder by host and path: <root>/<host>/<path> (the query string is ignored; a path ending in "/"
 * or naming a folder serves that folder's file "index"); 404 when missing. When the file is
 * missing but "<file>.redirect" exists, a 302 to the URL it holds is sent instead. In text files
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
        int status = 500;
        String host = null;
        String path = null;
        try {
            URI uri = exchange.getRequestURI();
            host = uri.getHost();
            if (host == null) {
                host = exchange.getRequestHeaders().getFirst("Host");
            }
            if (host != null) {
                host = stripPort(host).toLowerCase(Locale.US);
            }
            path = uri.getRawPath();
            if (path == null || path.length() == 0) {
                path = "/";
            }
            path = URLDecoder.decode(path, "UTF-8");
            File file = resolve(host, path);
            boolean head = "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
            if (file == null) {
                File redirect = resolveRedirect(host, path);
                if (redirect != null) {
                    String location = new String(readAll(redirect), UTF8).trim();
                    exchange.getResponseHeaders().set("Location", location);
                    status = 302;
                    exchange.sendResponseHeaders(status, -1);
                } else {
                    status = 404;
                    byte[] body = ("Not found: " + host + path + "\n").getBytes(UTF8);
                    exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
                    send(exchange, status, body, head);
                }
                return;
            }
            byte[] body = readAll(file);
            String name = file.getName();
            if (isText(name)) {
                body = replaceTimeTokens(new String(body, UTF8)).getBytes(UTF8);
            }
            exchange.getResponseHeaders().set("Content-Type", contentType(name));
            status = 200;
            send(exchange, status, body, head);
        } catch (Exception e) {
            status = 500;
            try {
                send(exchange, status, ("Error: " + e + "\n").getBytes(UTF8), false);
            } catch (Exception ignored) {
                //ignore
            }
        } finally {
            exchange.close();
            if (verbose) {
                System.out.println(exchange.getRequestMethod() + " " + host + path + " -> " + status);
            }
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body, boolean head)
            throws IOException {
        if (head) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static String stripPort(String host) {
        if (host.startsWith("[")) {
            int end = host.indexOf(']');
            return end > 0 ? host.substring(0, end + 1) : host;
        }
        int colon = host.indexOf(':');
        return colon >= 0 ? host.substring(0, colon) : host;
    }

    /**
     * The file for host and path inside the data folder, or null when missing or outside it.
     */
    private File resolve(String host, String path) throws IOException {
        File target = inside(host, path);
        if (target == null) {
            return null;
        }
        if (target.isDirectory()) {
            target = new File(target, "index");
        } else if (path.endsWith("/")) {
            return null;
        }
        return target.isFile() ? target : null;
    }

    private File resolveRedirect(String host, String path) throws IOException {
        if (path.endsWith("/")) {
            return null;
        }
        File target = inside(host, path + ".redirect");
        return target != null && target.isFile() ? target : null;
    }

    private File inside(String host, String path) throws IOException {
        if (host == null || host.length() == 0 || host.contains("/") || host.contains("\\")
                || host.startsWith(".")) {
            return null;
        }
        File hostDir = new File(root, host);
        File target = new File(hostDir, path.startsWith("/") ? path.substring(1) : path)
                .getCanonicalFile();
        String hostPath = hostDir.getCanonicalPath();
        if (!target.getPath().equals(hostPath)
                && !target.getPath().startsWith(hostPath + File.separator)) {
            return null;
        }
        return target;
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

    private static long todayMidnight() {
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
