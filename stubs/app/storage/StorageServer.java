// Stands in for the storage service the diagram images are uploaded to (its object API under
// /storage/v1/object): keeps each object as a file under a folder, <folder>/<bucket>/<object path>.
// Answers the calls ImageUploader and ProjectStorageCleaner make: upload (POST, x-upsert), list a
// folder (POST .../list/<bucket>) and delete by names (DELETE .../<bucket>). It checks no token.
// Started with: java -cp <jar and lib> app.storage.StorageServer, settings storage.port (54321)
// and storage.dir (storage-data); supabase.url then points at http://127.0.0.1:<port>.
package app.storage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import app.jdbc.Environment;
import app.log.Logger;

public class StorageServer {
    private static final String OBJECT = "/storage/v1/object/";
    private static final String LIST = OBJECT + "list/";

    private final File root;
    private final HttpServer server;

    public StorageServer(int port, File root) throws IOException {
        this.root = root;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(OBJECT, this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        String port = Environment.getSystemOrEnv("storage.port");
        String dir = Environment.getSystemOrEnv("storage.dir");
        File root = new File(dir == null ? "storage-data" : dir).getAbsoluteFile();
        StorageServer server = new StorageServer(port == null ? 54321 : Integer.parseInt(port), root);
        Logger.info("Storage stand-in on http://127.0.0.1:" + server.getPort() + ", objects in " + root);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        try (InputStream in = exchange.getRequestBody()) {
            if (method.equals("POST") && path.startsWith(LIST)) {
                // The entries directly under the prefix folder, by name, a page at a time.
                JSONObject body = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                String[] names = new File(new File(root, path.substring(LIST.length())), body.optString("prefix")).list();
                names = names == null ? new String[0] : names;
                Arrays.sort(names);
                int offset = body.optInt("offset", 0);
                JSONArray page = new JSONArray();
                // Each entry carries only its name here, and the body's sortBy and search options
                // are ignored, so entries always come sorted by name; Supabase storage's list
                // answer also gives each object's id, timestamps and metadata.
                for (int i = offset; i < names.length && i < offset + body.optInt("limit", 100); i++)
                    page.put(new JSONObject().put("name", names[i]));
                reply(exchange, 200, page.toString());
            } else if (method.equals("POST")) {
                String key = path.substring(OBJECT.length());
                File file = new File(root, key);
                if (file.exists() && !"true".equals(exchange.getRequestHeaders().getFirst("x-upsert"))) {
                    reply(exchange, 400, new JSONObject().put("error", "Duplicate").toString());
                    return;
                }
                file.getParentFile().mkdirs();
                // Only the body bytes are kept; the request's Content-Type is not recorded, though
                // Supabase storage stores it as the object's metadata.
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                reply(exchange, 200, new JSONObject().put("Key", key).toString());
            } else if (method.equals("DELETE")) {
                File bucket = new File(root, path.substring(OBJECT.length()));
                JSONArray names = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("prefixes");
                JSONArray deleted = new JSONArray();
                for (int i = 0; i < names.length(); i++) {
                    File file = new File(bucket, names.getString(i));
                    if (file.isFile() && file.delete())
                        deleted.put(new JSONObject().put("name", names.getString(i)));
                }
                reply(exchange, 200, deleted.toString());
            } else {
                // GET also ends here with 404, while Supabase storage answers a GET on an object
                // path with the object's contents.
                reply(exchange, 404, new JSONObject().put("error", "not_found").toString());
            }
        } catch (JSONException e) {
            reply(exchange, 400, new JSONObject().put("error", e.getMessage()).toString());
        }
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
