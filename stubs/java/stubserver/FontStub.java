package stubserver;

import java.io.File;

/**
 * The font CDN part of the stand-in server: GET /font/NAME.ttf serves stubs/data/fonts/NAME.ttf.
 */
final class FontStub {
    private FontStub() {
    }

    static void register(StubServer server, final File folder) {
        server.route("/font/", (exchange, path, query) ->
                StubServer.sendFile(exchange, folder, path, "application/octet-stream"));
    }
}
