/*
 * Loads server-side rope limits from pathrope-common.json in the Fabric config directory:
 * per-spool length, spools per route, routes per creator, and whether everyone can operate ropes.
 * init reads each key if the file exists, clamping integers through readInt and defaulting the
 * boolean to true. It then always calls write to save the values in effect, so a missing file or
 * missing keys are filled with defaults. maxRouteLength multiplies two of the values into the
 * longest route allowed.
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

public final class PathRopeCommonConfig {
    public static final int DEFAULT_LENGTH_PER_SPOOL = 128;
    public static final int DEFAULT_MAX_SPOOLS_PER_ROUTE = 8;
    public static final int DEFAULT_MAX_ROUTES_PER_CREATOR = 16;

    public static final IntValue LENGTH_PER_SPOOL = new IntValue(DEFAULT_LENGTH_PER_SPOOL);
    public static final IntValue MAX_SPOOLS_PER_ROUTE = new IntValue(DEFAULT_MAX_SPOOLS_PER_ROUTE);
    public static final IntValue MAX_ROUTES_PER_CREATOR = new IntValue(DEFAULT_MAX_ROUTES_PER_CREATOR);
    public static final BooleanValue EVERYONE_CAN_OPERATE = new BooleanValue(true);

    private PathRopeCommonConfig() {
    }

    public static void init() {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("pathrope-common.json");
        try {
            if (Files.exists(file)) {
                JsonObject json = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
                // Keys are applied in this order, so if a later key fails to parse, the exception
                // ends init with the earlier values already set and the file not rewritten.
                LENGTH_PER_SPOOL.set(readInt(json, "lengthPerSpool", 16, 1024, DEFAULT_LENGTH_PER_SPOOL));
                MAX_SPOOLS_PER_ROUTE.set(readInt(json, "maxSpoolsPerRoute", 1, 8, DEFAULT_MAX_SPOOLS_PER_ROUTE));
                MAX_ROUTES_PER_CREATOR.set(readInt(json, "maxRoutesPerCreator", 1, 256, DEFAULT_MAX_ROUTES_PER_CREATOR));
                // A missing everyoneCanOperate key sets the flag to true rather than keeping its
                // current value.
                EVERYONE_CAN_OPERATE.set(json.has("everyoneCanOperate") ? json.get("everyoneCanOperate").getAsBoolean() : true);
            }
            write(file);
        } catch (Exception exception) {
            PathRopeMod.LOGGER.warn("Could not load Fabric common config {}; using defaults", file, exception);
        }
    }

    /**
     * Returns fallback when the key is absent, otherwise the value clamped into min..max; for
     * lengthPerSpool, 2000 gives 1024 and 8 gives 16, and a value Gson cannot read as an int
     * throws.
     */
    private static int readInt(JsonObject json, String key, int min, int max, int fallback) {
        if (!json.has(key)) {
            return fallback;
        }
        return Math.max(min, Math.min(max, json.get(key).getAsInt()));
    }

    /**
     * Serialises all four current values, so the file reflects what was loaded only when this runs
     * after the sets in init.
     */
    private static void write(Path file) throws Exception {
        JsonObject json = new JsonObject();
        json.addProperty("lengthPerSpool", LENGTH_PER_SPOOL.get());
        json.addProperty("maxSpoolsPerRoute", MAX_SPOOLS_PER_ROUTE.get());
        json.addProperty("maxRoutesPerCreator", MAX_ROUTES_PER_CREATOR.get());
        json.addProperty("everyoneCanOperate", EVERYONE_CAN_OPERATE.get());
        Files.createDirectories(file.getParent());
        Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(json) + "\n", StandardCharsets.UTF_8);
    }

    /**
     * Multiplies the two limits as doubles; with the defaults this is 128 * 8 = 1024, and the
     * clamp ranges keep the result between 16 and 8192.
     */
    public static double maxRouteLength() {
        return (double) LENGTH_PER_SPOOL.getAsInt() * MAX_SPOOLS_PER_ROUTE.getAsInt();
    }

    public static final class IntValue {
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

    /**
     * Holds a flag the same way IntValue holds an int: volatile reads, with set reachable only
     * from this config class.
     */
    public static final class BooleanValue {
        private volatile boolean value;

        private BooleanValue(boolean value) {
            this.value = value;
        }

        public boolean get() {
            return value;
        }

        private void set(boolean value) {
            this.value = value;
        }
    }
}
