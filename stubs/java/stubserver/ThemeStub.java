package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The theme CDN part of the stand-in server, built from stubs/data/themes/KEY/ (theme_config.xml,
 * its images and preview.png):
 * GET /theme/theme_config.txt the catalogue JSON, GET /theme/preview/KEY.png a preview,
 * GET /theme/KEY_theme.zip the theme's files zipped.
 */
final class ThemeStub {
    private static final String ZIP_SUFFIX = "_theme.zip";

    private ThemeStub() {
    }

    static void register(final StubServer server, final File folder) {
        server.route("/theme/", (exchange, path, query) -> {
            if (path.equals("theme_config.txt")) {
                StubServer.send(exchange, 200, "text/plain; charset=utf-8",
                        catalogue(server.getBaseUrl(), folder).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("preview/") && path.endsWith(".png")) {
                String key = path.substring("preview/".length(), path.length() - 4);
                StubServer.sendFile(exchange, themeDir(folder, key), "preview.png", "image/png");
            } else if (path.endsWith(ZIP_SUFFIX) && themeDir(folder, path.substring(0, path.length() - ZIP_SUFFIX.length())) != null) {
                StubServer.send(exchange, 200, "application/zip",
                        zip(themeDir(folder, path.substring(0, path.length() - ZIP_SUFFIX.length()))));
            } else {
                StubServer.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    /** The theme folder of the key, or null when there is no such theme. */
    private static File themeDir(File folder, String key) {
        File dir = new File(folder, key);
        boolean valid = !key.isEmpty() && !key.contains("/") && !key.startsWith(".");
        return valid && new File(dir, "theme_config.xml").isFile() ? dir : null;
    }

    private static File[] themeDirs(File folder) {
        File[] dirs = folder.listFiles(dir -> new File(dir, "theme_config.xml").isFile());
        if (dirs == null) {
            return new File[0];
        }
        Arrays.sort(dirs);
        return dirs;
    }

    static String catalogue(String baseUrl, File folder) {
        StringBuilder themes = new StringBuilder();
        for (File dir : themeDirs(folder)) {
            String key = dir.getName();
            themes.append(themes.length() == 0 ? "" : ",")
                    .append("{\"theme_name_en\":\"").append(displayName(key))
                    .append("\",\"theme_preview\":\"").append(baseUrl).append("/theme/preview/").append(key)
                    .append(".png\",\"new_hot_tag\":1}");
        }
        return "{\"config_version\":1,\"themes\":[" + themes + "]}";
    }

    /** "cool_blue" -> "Cool Blue", the name the store shows for a theme key. */
    static String displayName(String key) {
        StringBuilder name = new StringBuilder();
        for (String part : key.split("_")) {
            if (!part.isEmpty()) {
                name.append(name.length() == 0 ? "" : " ")
                        .append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
        }
        return name.toString();
    }

    private static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            File[] files = dir.listFiles(File::isFile);
            Arrays.sort(files);
            for (File file : files) {
                if (!file.getName().equals("preview.png")) {
                    zip.putNextEntry(new ZipEntry(file.getName()));
                    zip.write(Files.readAllBytes(file.toPath()));
                    zip.closeEntry();
                }
            }
        }
        return bytes.toByteArray();
    }
}
