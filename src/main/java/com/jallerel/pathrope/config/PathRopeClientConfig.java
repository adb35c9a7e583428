/*
 * Loads the client-side rope render distance from pathrope-client.json in the Fabric config
 * directory and writes the file back. init reads the file if it exists and clamps renderDistance
 * into 16 to 256. It then always rewrites the file with the value now in effect, so a missing file
 * is created holding the default 96. Other code reads the value through RENDER_DISTANCE, whose
 * setter only this class can call.
 */
package com.jallerel.pathrope.config;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jallerel.pathrope.PathRopeMod;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public final class PathRopeClientConfig {
    public static final int DEFAULT_RENDER_DISTANCE = 96;

    public static final IntValue RENDER_DISTANCE = new IntValue(DEFAULT_RENDER_DISTANCE);

    private PathRopeClientConfig() {
    }

    public static void init() {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("pathrope-client.json");
        try {
            if (Files.exists(file)) {
                JsonObject json = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
                if (json.has("renderDistance")) {
                    // Clamping example: 500 becomes 256 and 4 becomes 16, while a missing key
                    // leaves the current value; a value Gson cannot read as an int throws and
                    // skips the rewrite below.
                    RENDER_DISTANCE.set(Math.max(16, Math.min(256, json.get("renderDistance").getAsInt())));
                }
            }

            // The file is rewritten even after a successful read, which replaces out-of-range
            // values with their clamped form and drops any key other than renderDistance.
            JsonObject json = new JsonObject();
            json.addProperty("renderDistance", RENDER_DISTANCE.get());
            Files.createDirectories(file.getParent());
            Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(json) + "\n", StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // Any failure, from a malformed file to an unwritable directory, is logged here and
            // leaves RENDER_DISTANCE at whatever value it held at that point.
            PathRopeMod.LOGGER.warn("Could not load Fabric client config {}; using defaults", file, exception);
        }
    }

    public static final class IntValue {
        /**
         * volatile, so a value set during init is visible to threads that read it later without
         * locking.
         */
        private volatile int value;

        private IntValue(int value) {
            this.value = value;
        }

        public int getAsInt() {
            return value;
        }

        public int get() {
            return value;
        }

        private void set(int value) {
            this.value = value;
        }
    }
}
