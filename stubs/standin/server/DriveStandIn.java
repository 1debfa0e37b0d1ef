/*
 * Stand-in for the Google Drive v3 REST paths that the served Drive client library (google-api-services-drive) calls,
 * served by BackendStandIn on loopback: list with a query (mimeType, 'id' in parents, name), create a folder or
 * metadata-only file, resumable upload of a file, download (alt=media, with ranges), update (PATCH or POST with
 * X-HTTP-Method-Override), delete (with what the folder holds). One Drive, held in memory; every request needs an
 * "Authorization: Bearer ..." header, as Drive does.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DriveStandIn
{
    public static final String FOLDER = "application/vnd.google-apps.folder";

    /** One Drive file or folder. */
    public static final class DriveFile
    {
        public String id, name, mimeType;
        public List<String> parents = new ArrayList<>();
        public byte[] content = new byte[0];
    }

    private final BackendStandIn backend;
    private final Map<String, DriveFile> files = new LinkedHashMap<>();
    private final Map<String, JSONObject> uploads = new LinkedHashMap<>();
    private int nextId = 1;

    DriveStandIn(BackendStandIn backend)
    {
        this.backend = backend;
    }

    /** The files and folders held now, in creation order. */
    public synchronized List<DriveFile> getFiles()
    {
        return new ArrayList<>(files.values());
    }

    /** Adds a file or folder as if made earlier by the app (parent "root" for the top). */
    public synchronized DriveFile put(String name, String mimeType, String parent, byte[] content)
    {
        DriveFile file = new DriveFile();
        file.id = "drive" + (nextId++);
        file.name = name;
        file.mimeType = mimeType;
        if (parent != null) file.parents.add(parent);
        if (content != null) file.content = content;
        files.put(file.id, file);
        return file;
    }

    void handle(HttpExchange exchange) throws IOException
    {
        try
        {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            // Any non-empty bearer token is accepted here, whereas Drive checks the token and
            // answers 401 to one it does not recognise.
            if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= 7)
            {
                BackendStandIn.sendJson(exchange, 401, error(401, "Login Required."));
                return;
            }
            String method = exchange.getRequestMethod();
            String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if (override != null) method = override;
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = BackendStandIn.parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] body = BackendStandIn.readBody(exchange);
            synchronized (this)
            {
                route(exchange, method, path, query, body);
            }
        }
        catch (JSONException | RuntimeException e)
        {
            BackendStandIn.sendJson(exchange, 400, error(400, String.valueOf(e.getMessage())));
        }
    }

    private void route(HttpExchange exchange, String method, String path, Map<String, String> query, byte[] body)
            throws IOException, JSONException
    {
        String id = path.replaceFirst("^/(upload/)?drive/v3/files/?", "");
        if (path.startsWith("/upload/"))
        {
            if (method.equals("POST") && "resumable".equals(query.get("uploadType")))
            {
                String uploadId = "upload" + (nextId++);
                uploads.put(uploadId, body.length == 0 ? new JSONObject() : new JSONObject(new String(body, "UTF-8")));
                exchange.getResponseHeaders().set("Location",
                        backend.baseUrl() + "/upload/drive/v3/files?uploadType=resumable&upload_id=" + uploadId);
                BackendStandIn.send(exchange, 200, "text/plain", new byte[0]);
            }
            else if (method.equals("PUT") && uploads.containsKey(query.get("upload_id")))
            {
                JSONObject upload = uploads.get(query.get("upload_id"));
                byte[] received = (byte[]) upload.opt("received");
                byte[] all = received == null ? body : concat(received, body);
                Matcher range = Pattern.compile("bytes \\d+-(\\d+)/(\\d+)").matcher(
                        String.valueOf(exchange.getRequestHeaders().getFirst("Content-Range")));
                if (range.matches() && Long.parseLong(range.group(1)) + 1 < Long.parseLong(range.group(2)))
                {
                    upload.put("received", all);
                    exchange.getResponseHeaders().set("Range", "bytes=0-" + (all.length - 1));
                    BackendStandIn.send(exchange, 308, "text/plain", new byte[0]);
                    return;
                }
                upload.remove("received");
                DriveFile file = create(uploads.remove(query.get("upload_id")));
                file.content = all;
                BackendStandIn.sendJson(exchange, 200, json(file));
            }
            else BackendStandIn.sendJson(exchange, 400, error(400, "Unsupported upload"));
            return;
        }
        if (id.isEmpty())
        {
            if (method.equals("GET")) BackendStandIn.sendJson(exchange, 200, list(query.get("q")));
            else if (method.equals("POST")) BackendStandIn.sendJson(exchange, 200, json(create(new JSONObject(new String(body, "UTF-8")))));
            else BackendStandIn.sendJson(exchange, 405, error(405, "Method not allowed"));
            return;
        }
        DriveFile file = files.get(id);
        if (file == null)
        {
            BackendStandIn.sendJson(exchange, 404, error(404, "File not found: " + id + "."));
            return;
        }
        // PATCH here changes only name and mimeType and ignores addParents and removeParents,
        // which Drive uses to move a file.
        switch (method)
        {
            case "GET":
                if ("media".equals(query.get("alt"))) download(exchange, file);
                else BackendStandIn.sendJson(exchange, 200, json(file));
                break;
            case "PATCH":
            {
                JSONObject metadata = new JSONObject(new String(body, "UTF-8"));
                if (metadata.has("name")) file.name = metadata.getString("name");
                if (metadata.has("mimeType")) file.mimeType = metadata.getString("mimeType");
                BackendStandIn.sendJson(exchange, 200, json(file));
                break;
            }
            case "DELETE":
                delete(file);
                BackendStandIn.send(exchange, 204, "text/plain", new byte[0]);
                break;
            default:
                BackendStandIn.sendJson(exchange, 405, error(405, "Method not allowed"));
        }
    }

    private DriveFile create(JSONObject metadata) throws JSONException
    {
        String parent = "root";
        JSONArray parents = metadata.optJSONArray("parents");
        if (parents != null && parents.length() > 0) parent = parents.getString(0);
        // A missing parent throws here and so gives 400, where Drive answers 404 notFound.
        if (!parent.equals("root") && !files.containsKey(parent))
            throw new IllegalArgumentException("File not found: " + parent + ".");
        return put(metadata.optString("name", "Untitled"), metadata.optString("mimeType", "application/octet-stream"), parent, null);
    }

    private static byte[] concat(byte[] a, byte[] b)
    {
        byte[] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    private void delete(DriveFile file)
    {
        files.remove(file.id);
        for (DriveFile child : new ArrayList<>(files.values())) if (child.parents.contains(file.id)) delete(child);
    }

    private void download(HttpExchange exchange, DriveFile file) throws IOException
    {
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        int total = file.content.length;
        if (m == null || !m.matches() || total == 0)
        {
            BackendStandIn.send(exchange, 200, "text/plain", file.content);
            return;
        }
        int first = Integer.parseInt(m.group(1));
        int last = m.group(2).isEmpty() ? total - 1 : Math.min(total - 1, Integer.parseInt(m.group(2)));
        exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + total);
        // Media always goes out as text/plain, whatever the file's mimeType, unlike Drive; a first
        // byte past the end makes copyOfRange throw and gives 400, where Drive answers 416.
        BackendStandIn.send(exchange, 206, "text/plain", Arrays.copyOfRange(file.content, first, last + 1));
    }

    /** Answers the query forms the Drive calls use: terms joined by "and". */
    private JSONObject list(String q) throws JSONException
    {
        JSONArray result = new JSONArray();
        String[] terms = q == null || q.trim().isEmpty() ? new String[0] : q.split("\\s+and\\s+");
        for (DriveFile file : files.values())
        {
            boolean match = true;
            for (String term : terms) match &= matches(file, term.trim());
            if (match) result.put(json(file));
        }
        // The fields parameter and paging are ignored: every match comes back in one page with
        // only kind, id, name and mimeType, and with no nextPageToken.
        return new JSONObject().put("kind", "drive#fileList").put("incompleteSearch", false).put("files", result);
    }

    private static boolean matches(DriveFile file, String term)
    {
        Matcher m = Pattern.compile("(mimeType|name)\\s*(=|!=)\\s*'([^']*)'").matcher(term);
        if (m.matches())
        {
            String value = m.group(1).equals("name") ? file.name : file.mimeType;
            return value.equals(m.group(3)) == m.group(2).equals("=");
        }
        m = Pattern.compile("'([^']*)'\\s+in\\s+parents").matcher(term);
        if (m.matches()) return file.parents.contains(m.group(1));
        // Trashed terms always match because nothing is trashed here; terms of any other form, or
        // joined by "or", give 400, though Drive accepts them.
        if (term.equals("trashed=false") || term.equals("trashed = false")) return true;
        throw new IllegalArgumentException("Invalid Value: " + term);
    }

    private static JSONObject json(DriveFile file) throws JSONException
    {
        return new JSONObject().put("kind", "drive#file").put("id", file.id).put("name", file.name)
                .put("mimeType", file.mimeType);
    }

    private static String error(int code, String message)
    {
        return "{\"error\":{\"code\":" + code + ",\"message\":" + JSONObject.quote(message) + ",\"errors\":[{\"message\":"
                + JSONObject.quote(message) + ",\"domain\":\"global\",\"reason\":\"" + (code == 404 ? "notFound" : "invalid")
                + "\"}]}}";
    }
}
