/*
 * Stand-in for the Dropbox API v2 paths that the served Dropbox SDK (dropbox-core-sdk) calls, served by BackendStandIn
 * on loopback: users/get_current_account, files/list_folder, files/get_metadata, files/delete_v2,
 * files/create_folder_v2 (API host) and files/upload, files/download (content host). One account, held in memory;
 * a request must carry that account's access token ("Authorization: Bearer <getToken()>"), else 401
 * invalid_access_token, as Dropbox answers. Paths are matched without case, as Dropbox does.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

public final class DropboxStandIn
{
    /** One file or folder; content is null for a folder. */
    public static final class Entry
    {
        public String pathDisplay;
        public byte[] content;
        String id, rev, modified;
    }

    private final Map<String, Entry> entries = new TreeMap<>();
    private String token = "standin-dropbox-token", email = "user@example.com";
    private int nextId = 1;

    /** The access token the account accepts (a linked app holds it in its credential). */
    public synchronized String getToken()
    {
        return token;
    }

    public synchronized void setAccount(String email, String token)
    {
        this.email = email;
        this.token = token;
    }

    /** The entries held now, by lower-case path. */
    public synchronized Map<String, Entry> getEntries()
    {
        return new TreeMap<>(entries);
    }

    /** Stores a file (and its folders) as if uploaded earlier. */
    public synchronized Entry putFile(String path, byte[] content)
    {
        Entry entry = entry(path);
        entry.content = content;
        entry.rev = String.format(Locale.ROOT, "%015x", nextId++);
        entry.modified = now();
        return entry;
    }

    void handle(HttpExchange exchange) throws IOException
    {
        try
        {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            synchronized (this)
            {
                if (auth == null || !auth.equals("Bearer " + token))
                {
                    send(exchange, 401, "{\"error_summary\":\"invalid_access_token/\",\"error\":{\".tag\":\"invalid_access_token\"}}");
                    return;
                }
                byte[] body = BackendStandIn.readBody(exchange);
                String apiArg = exchange.getRequestHeaders().getFirst("Dropbox-API-Arg");
                route(exchange, exchange.getRequestURI().getPath(), body, apiArg);
            }
        }
        catch (JSONException | RuntimeException e)
        {
            BackendStandIn.send(exchange, 400, "text/plain", ("Error in call: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void route(HttpExchange exchange, String path, byte[] body, String apiArg) throws IOException, JSONException
    {
        JSONObject arg = new JSONObject(apiArg != null ? apiArg : body.length == 0 ? "{}" : text(body).equals("null") ? "{}" : text(body));
        String target = normalize(arg.optString("path"));
        // Only path strings are looked up; Dropbox also accepts "id:" and "rev:" forms, which here
        // never find an entry.
        Entry entry = entries.get(target.toLowerCase(Locale.ROOT));
        switch (path)
        {
            case "/2/users/get_current_account":
                send(exchange, 200, account().toString());
                return;
            case "/2/files/list_folder":
            {
                if (!target.isEmpty() && (entry == null || entry.content != null))
                {
                    notFound(exchange, "path", entry == null ? "not_found" : "not_folder");
                    return;
                }
                JSONArray list = new JSONArray();
                String prefix = target.toLowerCase(Locale.ROOT) + "/";
                for (Map.Entry<String, Entry> e : entries.entrySet())
                    if (e.getKey().startsWith(prefix) && e.getKey().indexOf('/', prefix.length()) < 0)
                        list.put(metadata(e.getValue(), true));
                // The recursive and limit arguments are ignored and has_more is always false; the
                // cursor is never read back, and list_folder/continue is not served.
                send(exchange, 200, new JSONObject().put("entries", list).put("cursor", "cursor-" + nextId++)
                        .put("has_more", false).toString());
                return;
            }
            case "/2/files/get_metadata":
                if (entry == null) notFound(exchange, "path", "not_found");
                else send(exchange, 200, metadata(entry, true).toString());
                return;
            case "/2/files/delete_v2":
                if (entry == null)
                {
                    notFound(exchange, "path_lookup", "not_found");
                    return;
                }
                String lower = target.toLowerCase(Locale.ROOT);
                for (String key : new ArrayList<>(entries.keySet()))
                    if (key.equals(lower) || key.startsWith(lower + "/")) entries.remove(key);
                send(exchange, 200, new JSONObject().put("metadata", metadata(entry, true)).toString());
                return;
            case "/2/files/create_folder_v2":
                // Any existing entry gives a folder conflict, even a file, where Dropbox reports a
                // file conflict; autorename is ignored.
                if (entry != null)
                {
                    send(exchange, 409, "{\"error_summary\":\"path/conflict/folder/\",\"error\":{\".tag\":\"path\",\"path\":{\".tag\":\"conflict\",\"conflict\":{\".tag\":\"folder\"}}}}");
                    return;
                }
                send(exchange, 200, new JSONObject().put("metadata", metadata(entry(target), false)).toString());
                return;
            case "/2/files/upload":
            {
                Object mode = arg.opt("mode");
                String tag = mode instanceof JSONObject ? ((JSONObject) mode).optString(".tag") : String.valueOf(mode);
                // Autorename is ignored, and "update" mode counts as a conflict even when its rev
                // matches, where Dropbox would then overwrite.
                if (entry != null && !tag.equals("overwrite"))
                {
                    send(exchange, 409, "{\"error_summary\":\"path/conflict/file/\",\"error\":{\".tag\":\"path\",\"reason\":{\".tag\":\"conflict\",\"conflict\":{\".tag\":\"file\"}},\"upload_session_id\":\"s\"}}");
                    return;
                }
                // The returned metadata has no content_hash, which Dropbox includes for files.
                send(exchange, 200, metadata(putFile(target, body), false).toString());
                return;
            }
            case "/2/files/download":
                if (entry == null || entry.content == null)
                {
                    notFound(exchange, "path", entry == null ? "not_found" : "not_file");
                    return;
                }
                exchange.getResponseHeaders().set("Dropbox-API-Result", ascii(metadata(entry, false).toString()));
                BackendStandIn.send(exchange, 200, "application/octet-stream", entry.content);
                return;
            default:
                BackendStandIn.send(exchange, 404, "text/plain", ("Unknown API function: " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The entry at path, made with its folders when missing. */
    private Entry entry(String path)
    {
        Entry entry = entries.get(path.toLowerCase(Locale.ROOT));
        if (entry != null) return entry;
        int slash = path.lastIndexOf('/');
        if (slash > 0) entry(path.substring(0, slash));
        entry = new Entry();
        entry.pathDisplay = path;
        entry.id = "id:standin" + (nextId++);
        entries.put(path.toLowerCase(Locale.ROOT), entry);
        return entry;
    }

    private static String normalize(String path)
    {
        return path.replaceAll("/+$", "");
    }

    private JSONObject account() throws JSONException
    {
        String id = "dbid:" + String.format(Locale.ROOT, "%35s", Integer.toHexString(email.hashCode())).replace(' ', 'A');
        JSONObject name = new JSONObject().put("given_name", email).put("surname", "").put("familiar_name", email)
                .put("display_name", email).put("abbreviated_name", email.substring(0, 1).toUpperCase(Locale.ROOT));
        return new JSONObject().put("account_id", id).put("name", name).put("email", email).put("email_verified", true)
                .put("disabled", false).put("locale", "en").put("referral_link", "https://www.dropbox.com/referrals/standin")
                .put("is_paired", false).put("account_type", new JSONObject().put(".tag", "basic"))
                .put("root_info", new JSONObject().put(".tag", "user").put("root_namespace_id", "1").put("home_namespace_id", "1"));
    }

    private static JSONObject metadata(Entry entry, boolean tagged) throws JSONException
    {
        String name = entry.pathDisplay.substring(entry.pathDisplay.lastIndexOf('/') + 1);
        JSONObject json = new JSONObject();
        if (tagged) json.put(".tag", entry.content == null ? "folder" : "file");
        json.put("name", name).put("id", entry.id).put("path_lower", entry.pathDisplay.toLowerCase(Locale.ROOT))
                .put("path_display", entry.pathDisplay);
        if (entry.content != null)
            json.put("client_modified", entry.modified).put("server_modified", entry.modified).put("rev", entry.rev)
                    .put("size", entry.content.length).put("is_downloadable", true);
        return json;
    }

    private static String now()
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static void notFound(HttpExchange exchange, String tag, String reason) throws IOException
    {
        send(exchange, 409, "{\"error_summary\":\"" + tag + "/" + reason + "/\",\"error\":{\".tag\":\"" + tag + "\",\""
                + tag + "\":{\".tag\":\"" + reason + "\"}}}");
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException
    {
        BackendStandIn.sendJson(exchange, code, json);
    }

    private static String text(byte[] bytes)
    {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static String ascii(String json)
    {
        StringBuilder out = new StringBuilder();
        for (char c : json.toCharArray()) out.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        return out.toString();
    }
}
