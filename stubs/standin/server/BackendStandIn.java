/*
 * Stand-in for the app's online back end (the hosts the server/* classes name): a small HTTP server on loopback
 * (JDK com.sun.net.httpserver) that serves the same paths and fields and does the work itself.
 *   /request_licenses.php   licence functions: always refuse (search: not found; insert and refund: failure)
 *   /request_email.php      mails (JSON password mail, multipart mail with a file): recorded in <folder>/mails/<n>/
 *   /request_backups.php    old backup server: users, backups and their JSON tables
 *   /user/*, /backup/*      S3 backup server: users, uploaded database files per user, list, public URL, delete
 *   /files/<user>/<name>    the public URLs of the uploaded files
 *   /api_3.0/request.php    newer app's API: login with password (service 0) or Google (service 1), tables upload
 *                           stored in <folder>/de4/<n>.json
 *   /v2/info                IP location: answers the location set on this stand-in
 *   /v6/<key>/latest/<CUR>  exchange rates from the table held here, converted to the asked base
 *   /drive/v3/*, /upload/drive/v3/*  Google Drive (DriveStandIn)
 *   /2/*                    Dropbox API and content hosts (DropboxStandIn)
 * Start: BackendStandIn.start(folder) (port 0, a free port) and baseUrl(); or main() (prints the base URL). The app
 * reaches it when the system property "backend.url" holds that base URL (see AppController.backendUrl).
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Answers the app's HTTP calls from in-memory users, backups and counters on a loopback port. Each
 * request body is read outside the lock, then routed while holding the instance lock, and the
 * reply's type picks the response: bytes are sent as a file with 200, null gives 404, anything
 * else is JSON with 200, and JSON or runtime errors give 400.
 */
public final class BackendStandIn
{
    /** One stored backup: a database file (S3 server) or a set of JSON tables (old server). */
    private static final class Backup
    {
        String id, idUser, createdIn, automatic, dateTime;
        File file;
        Object tables;
    }

    private static final class User
    {
        String id, email, password;
        int subscription;
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final File folder;
    private final DriveStandIn drive = new DriveStandIn(this);
    private final DropboxStandIn dropbox = new DropboxStandIn();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<Backup> backups = new ArrayList<>();
    private final Map<String, Double> ratesPerDollar = new LinkedHashMap<>();
    private String city = "Puebla", countryAlpha3 = "MEX";
    private int nextId = 1, mails = 0, uploads = 0;

    private BackendStandIn(File folder) throws IOException
    {
        this.folder = folder;
        ratesPerDollar.put("USD", 1.0);
        ratesPerDollar.put("MXN", 17.0);
        ratesPerDollar.put("EUR", 0.9);
        ratesPerDollar.put("GBP", 0.8);
        ratesPerDollar.put("JPY", 150.0);
        ratesPerDollar.put("BRL", 5.0);
        ratesPerDollar.put("COP", 4000.0);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.createContext("/drive/", drive::handle);
        server.createContext("/upload/drive/", drive::handle);
        server.createContext("/2/", dropbox::handle);
    }

    /** Starts on a free loopback port, keeping its files under folder. */
    public static BackendStandIn start(File folder) throws IOException
    {
        BackendStandIn standIn = new BackendStandIn(folder);
        standIn.server.start();
        return standIn;
    }

    public static void main(String[] args) throws IOException
    {
        File folder = args.length > 0 ? new File(args[0]) : Files.createTempDirectory("backend").toFile();
        BackendStandIn standIn = start(folder);
        System.out.println(standIn.baseUrl() + " (files in " + folder + ")");
    }

    public String baseUrl()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
        executor.shutdownNow();
    }

    public DriveStandIn getDrive()
    {
        return drive;
    }

    public DropboxStandIn getDropbox()
    {
        return dropbox;
    }

    public File getFolder()
    {
        return folder;
    }

    /** The mails asked for, one folder each: mail.json (the fields) and the attached file under its own name. */
    public File getMailFolder()
    {
        return new File(folder, "mails");
    }

    /** The newer app's table uploads, one JSON file each (the request body as it arrived). */
    public File getTablesFolder()
    {
        return new File(folder, "de4");
    }

    public synchronized void setLocation(String city, String countryAlpha3)
    {
        this.city = city;
        this.countryAlpha3 = countryAlpha3;
    }

    /** Units of the currency that one US dollar buys. */
    public synchronized void setRate(String isoCode, double perDollar)
    {
        ratesPerDollar.put(isoCode.toUpperCase(Locale.ROOT), perDollar);
    }

    /** A user of the newer app's API (login with this password, or with Google by the e-mail alone). */
    public synchronized String addUser(String email, String password)
    {
        User user = findOrInsertUser(email);
        user.password = password;
        user.subscription = 100 + Integer.parseInt(user.id);
        return user.id;
    }

    public synchronized int countBackups(String email)
    {
        User user = users.get(email);
        int count = 0;
        for (Backup backup : backups) if (user != null && backup.idUser.equals(user.id)) count++;
        return count;
    }

    // ---------------------------------------------------------------------------------------- dispatch

    private void handle(HttpExchange exchange) throws IOException
    {
        try
        {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] body = readBody(exchange);
            Object reply;
            synchronized (this)
            {
                reply = route(exchange, path, query, body);
            }
            if (reply instanceof byte[]) send(exchange, 200, "application/octet-stream", (byte[]) reply);
            else if (reply == null) sendJson(exchange, 404, error("Not found: " + path));
            else sendJson(exchange, 200, reply);
        }
        catch (JSONException | RuntimeException e)
        {
            sendJson(exchange, 400, error(String.valueOf(e.getMessage())));
        }
    }

    private Object route(HttpExchange exchange, String path, Map<String, String> query, byte[] body) throws IOException, JSONException
    {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (path.equals("/request_licenses.php")) return license(query.get("function"));
        if (path.equals("/request_email.php")) return mail(contentType, body);
        if (path.equals("/request_backups.php")) return oldBackups(query.get("function"), new JSONObject(text(body)));
        if (path.equals("/api_3.0/request.php")) return newerApp(new JSONObject(text(body)));
        if (path.startsWith("/user/") || path.startsWith("/backup/"))
            return s3(exchange.getRequestMethod(), path, query, contentType, body);
        if (path.startsWith("/files/")) return publicFile(path);
        if (path.equals("/v2/info")) return location();
        // The key segment after /v6/ is never read, so any key is accepted, whereas the
        // exchange-rate service answers an unknown key with an error. Only the last segment, the
        // base currency code, is passed on.
        if (path.matches("/v6/[^/]+/latest/[^/]+")) return rates(path.substring(path.lastIndexOf('/') + 1));
        return null;
    }

    // ---------------------------------------------------------------------------------------- licences

    private JSONObject license(String function) throws JSONException
    {
        if ("search".equals(function))
            return new JSONObject().put("success", true).put("found", 0).put("message", "License not found");
        return new JSONObject().put("success", false).put("message", "The license could not be registered");
    }

    // ---------------------------------------------------------------------------------------- mails

    private JSONObject mail(String contentType, byte[] body) throws IOException, JSONException
    {
        JSONObject fields = new JSONObject();
        Map<String, Part> parts = new LinkedHashMap<>();
        if (contentType != null && contentType.startsWith("multipart/form-data"))
        {
            parts = parseMultipart(contentType, body);
            for (Part part : parts.values()) if (part.fileName == null) fields.put(part.name, text(part.content));
        }
        else fields = new JSONObject(text(body));

        String email = fields.optString("email");
        if (!email.contains("@")) return new JSONObject().put("status", 0).put("message", "Invalid e-mail: " + email);

        File dir = new File(getMailFolder(), String.valueOf(++mails));
        mkdirs(dir);
        for (Part part : parts.values())
        {
            if (part.fileName == null) continue;
            Files.write(new File(dir, new File(part.fileName).getName()).toPath(), part.content);
            fields.put("attachment", part.fileName);
        }
        Files.write(new File(dir, "mail.json").toPath(), fields.toString(2).getBytes(StandardCharsets.UTF_8));
        return new JSONObject().put("status", 1).put("message", "Mail sent to " + email);
    }

    // ---------------------------------------------------------------------------------------- users

    private User findOrInsertUser(String email)
    {
        User user = users.get(email);
        if (user == null)
        {
            user = new User();
            user.id = String.valueOf(nextId++);
            user.email = email;
            users.put(email, user);
        }
        return user;
    }

    private User userById(String idUser)
    {
        for (User user : users.values()) if (user.id.equals(idUser)) return user;
        return null;
    }

    private Backup newBackup(String idUser, String createdIn, String automatic)
    {
        Backup backup = new Backup();
        backup.id = String.valueOf(nextId++);
        backup.idUser = idUser;
        backup.createdIn = createdIn;
        backup.automatic = automatic;
        backup.dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
        backups.add(backup);
        return backup;
    }

    // ---------------------------------------------------------------------------------------- old backup server

    private JSONObject oldBackups(String function, JSONObject params) throws JSONException
    {
        String email = params.optString("email");
        switch (String.valueOf(function))
        {
            case "search_user":
            {
                JSONArray content = new JSONArray();
                if (users.containsKey(email)) content.put(new JSONObject().put("id_user", users.get(email).id));
                return new JSONObject().put("success", true).put("content", content);
            }
            case "insert_user":
                if (!email.contains("@")) return failure("Invalid e-mail");
                return new JSONObject().put("success", true).put("id_user", findOrInsertUser(email).id);
            case "insert_backup":
            {
                if (userById(params.optString("id_user")) == null) return failure("User not found");
                Backup backup = newBackup(params.getString("id_user"), params.optString("created_in"), params.optString("automatic"));
                return new JSONObject().put("success", true).put("id_backup", backup.id);
            }
            case "insert_all_records":
            {
                Backup backup = backupById(params.optString("id_backup"));
                if (backup == null) return failure("Backup not found");
                backup.tables = params.opt("content");
                return new JSONObject().put("success", true);
            }
            case "get_backups_from_user":
            {
                JSONArray content = new JSONArray();
                User user = users.get(email);
                for (Backup backup : backups)
                    if (user != null && backup.idUser.equals(user.id) && backup.tables != null)
                        content.put(new JSONObject().put("id_backup", backup.id).put("date_creation", backup.dateTime)
                                .put("created_in", backup.createdIn));
                return new JSONObject().put("success", true).put("content", content);
            }
            case "delete_backups":
            {
                JSONArray ids = params.getJSONArray("content");
                int deleted = 0;
                for (int i = 0; i < ids.length(); i++) if (deleteBackup(backupById(ids.getString(i)))) deleted++;
                return new JSONObject().put("success", true).put("deleted", deleted);
            }
            case "get_all_records":
            {
                Backup backup = backupById(params.optString("id_backup"));
                if (backup == null || backup.tables == null) return failure("Backup not found");
                return new JSONObject().put("success", true).put("message", "").put("content", backup.tables);
            }
            default:
                return failure("Unknown function: " + function);
        }
    }

    private static JSONObject failure(String message) throws JSONException
    {
        return new JSONObject().put("success", false).put("message", message);
    }

    private Backup backupById(String id)
    {
        for (Backup backup : backups) if (backup.id.equals(id)) return backup;
        return null;
    }

    private boolean deleteBackup(Backup backup)
    {
        if (backup == null) return false;
        if (backup.file != null && !backup.file.delete()) return false;
        return backups.remove(backup);
    }

    // ---------------------------------------------------------------------------------------- S3 backup server

    private Object s3(String method, String path, Map<String, String> query, String contentType, byte[] body) throws IOException, JSONException
    {
        String email = query.getOrDefault("email", "");
        User user = users.get(email);
        boolean sameUser = user != null && user.id.equals(query.get("id_user"));
        switch (method + " " + path)
        {
            case "GET /user/find":
                if (user == null)
                    return new JSONObject().put("status", 1).put("found", 0).put("data", JSONObject.NULL).put("message", "User not found");
                return new JSONObject().put("status", 1).put("found", 1).put("data", new JSONObject().put("id_user", user.id));
            case "POST /user/insert":
            {
                String newEmail = new JSONObject(text(body)).optString("email");
                if (!newEmail.contains("@")) return new JSONObject().put("status", 0).put("message", "Invalid e-mail");
                return new JSONObject().put("status", 1).put("data", new JSONObject().put("id_user", findOrInsertUser(newEmail).id));
            }
            case "POST /backup/upload":
            {
                Map<String, Part> parts = parseMultipart(contentType, body);
                Part file = parts.get("file");
                if (!sameUser) return new JSONObject().put("status", 0).put("message", "User not found");
                if (file == null || file.content.length == 0) return new JSONObject().put("status", 0).put("message", "No file");
                Backup backup = newBackup(user.id, text(parts.get("created_in")), text(parts.get("automatic")));
                backup.file = new File(new File(folder, "backups/" + user.id), backup.id + ".sqlite");
                mkdirs(backup.file.getParentFile());
                Files.write(backup.file.toPath(), file.content);
                return new JSONObject().put("status", 1).put("data", new JSONObject().put("id_backup", backup.id));
            }
            case "GET /backup/get-backups-sqlite":
            {
                JSONArray data = new JSONArray();
                for (Backup backup : backups)
                    if (sameUser && backup.idUser.equals(user.id) && backup.file != null)
                        data.put(new JSONObject().put("id_backup", backup.id).put("date_time", backup.dateTime)
                                .put("backup", new JSONObject().put("created_in", backup.createdIn)
                                        .put("date_creation", backup.dateTime).put("is_file", 1)));
                return new JSONObject().put("status", 1).put("data", data);
            }
            case "GET /backup/get-public-url":
            {
                String name = query.getOrDefault("name", "");
                Backup backup = backupById(name.replaceFirst("\\.sqlite$", ""));
                if (user == null || backup == null || backup.file == null || !backup.idUser.equals(user.id)) return null;
                return new JSONObject().put("status", 1).put("data", baseUrl() + "/files/" + user.id + "/" + name);
            }
            case "DELETE /backup/delete-backups":
            {
                if (!sameUser) return new JSONObject().put("status", 0).put("message", "User not found");
                int deleted = 0;
                for (Backup backup : new ArrayList<>(backups))
                    if (backup.idUser.equals(user.id) && backup.file != null && deleteBackup(backup)) deleted++;
                return new JSONObject().put("status", 1).put("deleted", deleted);
            }
            default:
                return null;
        }
    }

    private Object publicFile(String path) throws IOException
    {
        String[] segments = path.split("/");
        if (segments.length != 4) return null;
        Backup backup = backupById(segments[3].replaceFirst("\\.sqlite$", ""));
        if (backup == null || backup.file == null || !backup.idUser.equals(segments[2])) return null;
        return Files.readAllBytes(backup.file.toPath());
    }

    // ---------------------------------------------------------------------------------------- newer app's API

    private JSONObject newerApp(JSONObject params) throws IOException, JSONException
    {
        String request = params.optString("request");
        if (request.equals("user") && params.optString("option").equals("login"))
        {
            User user = users.get(params.optString("email"));
            if (user == null || user.password == null)
                return new JSONObject().put("status", 1).put("found", 0).put("message", "User not found");
            boolean google = params.optInt("service") == 1;
            if (!google && !user.password.equals(params.optString("password")))
                return new JSONObject().put("status", 1).put("found", 1).put("message", "Incorrect password")
                        .put("data", new JSONObject());
            JSONObject data = new JSONObject().put("token", "token-" + user.id + "-" + System.nanoTime())
                    .put("user_accounts", new JSONArray().put(new JSONObject().put("pk_user", Integer.parseInt(user.id))))
                    .put("user_subscriptions", new JSONArray().put(new JSONObject().put("pk_subscription", user.subscription)));
            return new JSONObject().put("status", 1).put("found", 1).put("message", "").put("data", data);
        }
        if (request.equals("migrate_to_version_4"))
        {
            JSONObject user = params.getJSONObject("user");
            User known = users.get(user.optString("email"));
            if (known == null || !known.id.equals(String.valueOf(user.optInt("fk_user")))
                    || known.subscription != user.optInt("fk_subscription"))
                return new JSONObject().put("status", 0).put("message", "User not found");
            mkdirs(getTablesFolder());
            Files.write(new File(getTablesFolder(), (++uploads) + ".json").toPath(),
                    params.toString(2).getBytes(StandardCharsets.UTF_8));
            return new JSONObject().put("status", 1).put("message", "Data received");
        }
        return new JSONObject().put("status", 0).put("message", "Unknown request: " + request);
    }

    // ---------------------------------------------------------------------------------------- location, rates

    private JSONObject location() throws JSONException
    {
        // Answers whatever city and country setLocation last stored, however the request arrives,
        // whereas an IP location service would look up the caller's address.
        return new JSONObject().put("data", new JSONObject().put("location", new JSONObject()
                .put("country", new JSONObject().put("alpha3", countryAlpha3))
                .put("city", new JSONObject().put("name", city))));
    }

    /**
     * The rates come from the fixed ratesPerDollar table, changed only by setRate, each divided by
     * the base's own rate. For base MXN, EUR is 0.9 / 17, about 0.053, and MXN itself is 1. The
     * service gives live rates and more fields than result, base_code and conversion_rates.
     */
    private JSONObject rates(String base) throws JSONException
    {
        Double perDollar = ratesPerDollar.get(base.toUpperCase(Locale.ROOT));
        if (perDollar == null) return new JSONObject().put("result", "error").put("error-type", "unsupported-code");
        JSONObject rates = new JSONObject();
        for (Map.Entry<String, Double> entry : ratesPerDollar.entrySet())
            rates.put(entry.getKey(), entry.getValue() / perDollar);
        return new JSONObject().put("result", "success").put("base_code", base.toUpperCase(Locale.ROOT))
                .put("conversion_rates", rates);
    }

    // ---------------------------------------------------------------------------------------- HTTP helpers

    /** One part of a multipart/form-data body. */
    private static final class Part
    {
        String name, fileName;
        byte[] content;
    }

    private static Map<String, Part> parseMultipart(String contentType, byte[] body)
    {
        Map<String, Part> parts = new LinkedHashMap<>();
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) return parts;
        byte[] delimiter = ("--" + contentType.substring(at + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0)
        {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0 || headersStart > body.length) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            Part part = new Part();
            part.name = attribute(headers, "name");
            part.fileName = attribute(headers, "filename");
            int contentStart = headersEnd + 4;
            part.content = java.util.Arrays.copyOfRange(body, contentStart, Math.max(contentStart, next - 2));
            if (part.name != null) parts.put(part.name, part);
            start = next;
        }
        return parts;
    }

    static String error(String message)
    {
        return "{\"status\":0,\"success\":false,\"message\":" + JSONObject.quote(message) + "}";
    }

    private static String attribute(String headers, String key)
    {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from)
    {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++)
        {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    static Map<String, String> parseQuery(String rawQuery)
    {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq < 0) query.put(decode(pair), "");
            else query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
        return query;
    }

    private static String decode(String s)
    {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String text(byte[] bytes)
    {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static String text(Part part)
    {
        return part == null ? "" : text(part.content);
    }

    /** The request body, unzipped when sent with Content-Encoding gzip (the Drive client does). */
    static byte[] readBody(HttpExchange exchange) throws IOException
    {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding")))
            in = new java.util.zip.GZIPInputStream(in);
        return readAll(in);
    }

    static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void mkdirs(File dir) throws IOException
    {
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
    }

    static void sendJson(HttpExchange exchange, int code, Object json) throws IOException
    {
        send(exchange, code, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int code, String type, byte[] data) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(data);
        }
    }
}
