// Stand-in for Minecraft's Language: en_us strings from every assets/*/lang/en_us.json on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Unlike the game, which reads language strings through an instance from getInstance(), the lookup
 * here is static and synchronized, and the first call loads every file; a key found in a later
 * file replaces an earlier one.
 */
public final class Language {
    private static Map<String, String> strings;

    private Language() {
    }

    public static synchronized String getOrDefault(String key) {
        if (strings == null) {
            strings = new HashMap<>();
            try {
                Enumeration<URL> roots = Language.class.getClassLoader().getResources("assets");
                while (roots.hasMoreElements()) {
                    load(roots.nextElement().toURI());
                }
            } catch (Exception exception) {
                throw new IllegalStateException("Could not load language files", exception);
            }
        }
        return strings.getOrDefault(key, key);
    }

    private static void load(URI assets) throws IOException {
        FileSystem jar = assets.getScheme().equals("jar") ? FileSystems.newFileSystem(assets, Map.of()) : null;
        try (Stream<Path> namespaces = Files.list(Path.of(assets))) {
            for (Path file : namespaces.map(namespace -> namespace.resolve("lang/en_us.json")).filter(Files::exists).toList()) {
                try (InputStreamReader reader = new InputStreamReader(Files.newInputStream(file), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    json.entrySet().forEach(entry -> strings.put(entry.getKey(), entry.getValue().getAsString()));
                }
            }
        } finally {
            if (jar != null) {
                jar.close();
            }
        }
    }
}
