// Stand-in for the app's backend (http://app.example:8080/xmkj/ and http://www.appserver.example:8080/xmkj/),
// which can't be had here. Listens on 127.0.0.1:8080 and answers HttpResult JSON (code 1 success, 0 failure):
// login against accounts.properties, image upload into www/upload/, the newest version from
// version.properties, and any other GET under /xmkj/ from the folder www/.
// Run from the project's root: java stubs/server/Backend.java
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend {
    static final Path DIR = Paths.get("stubs/server");
    static final Path UPLOAD = DIR.resolve("www/upload");

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        server.createContext("/xmkj/", Backend::handle);
        server.start();
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        if (path.endsWith("/userAccount!userLogin.action")) {
            Properties form = new Properties();
            for (String pair : new String(body, UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                form.setProperty(URLDecoder.decode(kv[0], UTF_8), URLDecoder.decode(kv.length > 1 ? kv[1] : "", UTF_8));
            }
            String mobile = form.getProperty("mobile", "");
            String password = load("accounts.properties").getProperty(mobile);
            if (password != null && password.equals(form.getProperty("password"))) {
                ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + UUID.randomUUID() + "; Path=/xmkj");
                json(ex, 1, "登录成功", q(mobile));
            } else {
                json(ex, 0, "账号或密码错误", "null");
            }
        } else if (path.endsWith("/repairsOrder!uploadImages.action")) {
            // multipart/form-data: each part's file is stored and its url answered
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            Pattern filename = Pattern.compile("filename=\"([^\"]*)\"");
            List<String> urls = new ArrayList<>();
            Files.createDirectories(UPLOAD);
            for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
                int headerEnd = part.indexOf("\r\n\r\n");
                Matcher m = filename.matcher(part.substring(0, Math.max(headerEnd, 0)));
                if (m.find()) {
                    String name = UUID.randomUUID() + "_" + Paths.get(m.group(1)).getFileName();
                    Files.write(UPLOAD.resolve(name), part.substring(headerEnd + 4, part.length() - 2).getBytes(ISO_8859_1));
                    urls.add(q("http://" + ex.getRequestHeaders().getFirst("Host") + "/xmkj/upload/" + name));
                }
            }
            json(ex, 1, "上传成功", urls.toString());
        } else if (path.endsWith("/version!getNewestVersion.action")) {
            List<String> fields = new ArrayList<>();
            load("version.properties").forEach((k, v) -> fields.add(q((String) k) + ":" + q((String) v)));
            json(ex, 1, "ok", "{" + String.join(",", fields) + "}");
        } else {
            Path file = DIR.resolve("www").resolve(path.substring("/xmkj/".length()));
            if (Files.isRegularFile(file)) {
                reply(ex, 200, Files.readAllBytes(file), URLConnection.guessContentTypeFromName(file.toString()));
            } else {
                reply(ex, 404, new byte[0], null);
            }
        }
    }

    static Properties load(String name) throws IOException {
        Properties p = new Properties();
        try (FileReader in = new FileReader(DIR.resolve(name).toFile(), UTF_8)) {
            p.load(in);
        }
        return p;
    }

    static String q(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    static void json(HttpExchange ex, int code, String message, String data) throws IOException {
        String json = "{\"code\":" + code + ",\"message\":" + q(message) + ",\"data\":" + data + "}";
        reply(ex, 200, json.getBytes(UTF_8), "application/json");
    }

    static void reply(HttpExchange ex, int status, byte[] bytes, String type) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
