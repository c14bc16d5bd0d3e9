package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

/**
 * The Giphy part of the stand-in server. GET /giphy/v1/gifs/search?q=..&api_key=.. answers in
 * Giphy's JSON shape with the GIFs of stubs/data/gifs whose file names contain the query;
 * GET /giphy/media/NAME.gif serves the file.
 */
final class GifStub {
    private GifStub() {
    }

    static void register(final StubServer server, final File folder) {
        server.route("/giphy/media/", (exchange, path, query) ->
                StubServer.sendFile(exchange, folder, path, "image/gif"));
        server.route("/giphy/v1/gifs/search", (exchange, path, query) -> {
            String key = query.get("api_key");
            String term = query.get("q");
            if (key == null || key.isEmpty()) {
                send(exchange, 401, "{\"meta\":{\"status\":401,\"msg\":\"No API key found in request.\"}}");
                return;
            }
            if (term == null) {
                send(exchange, 400, "{\"meta\":{\"status\":400,\"msg\":\"Missing query.\"}}");
                return;
            }
            send(exchange, 200, search(server.getBaseUrl(), folder, term.toLowerCase(Locale.ROOT).trim()));
        });
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        StubServer.send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Every match is returned at once, and limit, offset and rating are ignored; Giphy's search
     * pages its results by limit and offset, 25 by default.
     */
    static String search(String baseUrl, File folder, String term) throws IOException {
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".gif"));
        if (files == null) {
            files = new File[0];
        }
        Arrays.sort(files);
        StringBuilder data = new StringBuilder();
        int count = 0;
        for (File file : files) {
            String id = file.getName().substring(0, file.getName().length() - 4);
            if (term.isEmpty() || !id.toLowerCase(Locale.ROOT).contains(term)) {
                continue;
            }
            int[] size = gifSize(file);
            String media = baseUrl + "/giphy/media/" + file.getName();
            String rendition = "{\"url\":\"" + media + "\",\"width\":\"" + size[0] + "\",\"height\":\"" + size[1]
                    + "\",\"size\":\"" + file.length() + "\"}";
            // Only the fixed_width and original renditions are given, both the same file; Giphy
            // lists many renditions of each GIF.
            data.append(count++ == 0 ? "" : ",")
                    .append("{\"type\":\"gif\",\"id\":\"").append(id)
                    .append("\",\"url\":\"").append(baseUrl).append("/giphy/gifs/").append(id)
                    .append("\",\"images\":{\"fixed_width\":").append(rendition)
                    .append(",\"original\":").append(rendition).append("}}");
        }
        return "{\"data\":[" + data + "],\"pagination\":{\"total_count\":" + count + ",\"count\":" + count
                + ",\"offset\":0},\"meta\":{\"status\":200,\"msg\":\"OK\"}}";
    }

    /** Width and height from the GIF's logical screen descriptor (little-endian, bytes 6..9). */
    private static int[] gifSize(File file) throws IOException {
        byte[] header = new byte[10];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.readFully(header);
        }
        return new int[] {(header[6] & 0xff) | (header[7] & 0xff) << 8, (header[8] & 0xff) | (header[9] & 0xff) << 8};
    }
}
