/*
 * Stand-in for the app's server (the cloud file server at 203.0.113.10 and the update host at 203.0.113.1),
 * which can't be had here. A JDK HttpServer on a loopback port answers from data.txt beside this file; the
 * app reaches it through the JVM's proxy setting (http.proxyHost=127.0.0.1, http.proxyPort=PORT), so it
 * takes proxied requests (absolute URIs) as well as plain ones. Run alone: standin.ServerStandIn PORT.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class ServerStandIn implements HttpHandler {
    private static final String DATA = "stubs/server/standin/data.txt";
    private static HttpServer server;

    private final List<String[]> files = new ArrayList<>();
    private final Set<String> folders = new HashSet<>();
    private String defaultFolder;
    private String updateLine;
    private long apkSize;

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("server stand-in on 127.0.0.1:" + args[0]);
    }

    /** Starts it once; a port already taken is taken to be this stand-in, started by another class loader. */
    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            return;
        }
        server.createContext("/", new ServerStandIn());
        server.start();
    }

    private ServerStandIn() throws IOException {
        for (String line : Files.readAllLines(Paths.get(DATA), StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|");
            switch (f[0]) {
                case "file":
                    files.add(f);
                    folders.add(f[3]);
                    break;
                case "folder":
                    folders.add(f[1]);
                    break;
                case "default":
                    defaultFolder = f[1];
                    break;
                case "update":
                    updateLine = f[1];
                    apkSize = Long.parseLong(f[2]);
                    break;
                default:
            }
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = "POST".equals(ex.getRequestMethod())
                ? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : ex.getRequestURI().getRawQuery();
        Map<String, String> params = form(query);
        String host = "http://" + ex.getRequestHeaders().getFirst("Host");
        if (path.equals("/getZiyuanById.html")) {
            String[] f = find(params.get("ziyuanId"), params.get("fileHash"));
            send(ex, 200, "application/json", f == null ? error("资源不存在或已删除")
                    : "{\"state\":200,\"obj\":{\"playUrl\":" + quote(host + "/file/" + f[2]) + ",\"cookie\":"
                    + quote(token(f[2])) + ",\"name\":" + quote(f[4]) + "}}");
        } else if (path.equals("/getFileRealHash.do")) {
            String folder = params.containsKey("ciId") ? params.get("ciId") : defaultFolder;
            StringBuilder list = new StringBuilder();
            for (String[] f : files) {
                if (f[3].equals(folder)) {
                    list.append(list.length() == 0 ? "" : ",").append("{\"ciId\":").append(quote(f[3]))
                            .append(",\"fileHash\":").append(quote(f[2])).append(",\"fileName\":").append(quote(f[4]))
                            .append(",\"fileSize\":").append(bytes(f).length).append('}');
                }
            }
            send(ex, 200, "application/json", folders.contains(folder)
                    ? "{\"state\":200,\"obj\":[" + list + "]}" : error("目录不存在"));
        } else if (path.startsWith("/file/")) {
            String[] f = find(null, path.substring("/file/".length()));
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            if (f == null || cookie == null || !cookie.contains("FTN5K=" + token(f[2]))) {
                send(ex, f == null ? 404 : 403, "text/plain", "forbidden");
            } else {
                send(ex, 200, f[5].contains("x") ? "image/png" : "application/octet-stream", bytes(f));
            }
        } else if (path.equals("/app/update.txt")) {
            send(ex, 200, "text/plain", updateLine);
        } else if (path.equals(URI.create(updateLine.split("&")[3]).getPath())) {
            // The update package is generated filler bytes of the size given on the data file's
            // update line, not an installable APK, even though it is sent with the package-archive
            // content type.
            send(ex, 200, "application/vnd.android.package-archive", pattern(apkSize, 7));
        } else if (path.equals("/androidLogin.html") || path.equals("/user/androidYunpan.html")) {
            StringBuilder page = new StringBuilder("<html><body><a href=\"downloadcenter:\">下载中心</a><ul>");
            for (String[] f : files) {
                String ext = f[4].substring(f[4].lastIndexOf('.'));
                page.append("<li>").append(f[4]).append(" <a href=\"play:").append(f[1]).append(ext)
                        .append("\">播放</a> <a href=\"download:").append(f[1]).append(ext).append("\">下载</a></li>");
            }
            send(ex, 200, "text/html; charset=utf-8", page.append("</ul></body></html>").toString());
        } else {
            send(ex, 404, "text/plain", "not found");
        }
    }

    private String[] find(String ziyuanId, String fileHash) {
        for (String[] f : files) {
            if (f[1].equals(ziyuanId) || f[2].equals(fileHash)) {
                return f;
            }
        }
        return null;
    }

    /** The cookie value that opens a file. */
    private static String token(String fileHash) {
        return Integer.toHexString(("FTN5K:" + fileHash).hashCode());
    }

    /**
     * The file content here is generated, not stored: a plain size in the data line gives that
     * many pattern bytes, and a WIDTHxHEIGHT entry gives a PNG of that size filled with orange,
     * where the real file server returns the uploaded file's own bytes.
     */
    private static byte[] bytes(String[] f) throws IOException {
        if (!f[5].contains("x")) {
            return pattern(Long.parseLong(f[5]), f[2].hashCode());
        }
        String[] size = f[5].split("x");
        BufferedImage image = new BufferedImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, Color.ORANGE.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static byte[] pattern(long size, int seed) {
        byte[] data = new byte[(int) size];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 31 + seed);
        }
        return data;
    }

    private static String error(String reason) {
        return "{\"state\":404,\"obj\":" + quote(reason) + "}";
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> form(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return params;
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
