/*
 * Gives every subclass a per-test host plus helpers to run command lines, read the overworld's
 * RopeSavedData and rewrite the common config. The common config lives in pathrope-common.json and
 * takes effect when init rereads it; every test starts and ends with an empty object, so all
 * values are defaults.
 */
package com.jallerel.pathrope;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jallerel.pathrope.config.PathRopeCommonConfig;
import com.jallerel.pathrope.data.RopeRoute;
import com.jallerel.pathrope.data.RopeSavedData;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.host.GameHost;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Base for tests that play the stand-in game: a fresh game folder with Alice joined, stopped after
 * each test so no route stays held and the config is back to its defaults.
 */
abstract class HostTest {
    @TempDir
    Path dir;
    GameHost host;

    @BeforeEach
    void startHost() throws Exception {
        // The host's output lines are discarded.
        host = new GameHost(dir, line -> { });
        // Written before Alice joins, so she starts under default settings.
        commonConfig("{}");
        host.join("Alice", true);
    }

    @AfterEach
    void stopHost() throws IOException {
        host.stop();
        // The config is static and outlives the host, so it is reset after the stop.
        commonConfig("{}");
    }

    void run(String... lines) throws IOException {
        for (String line : lines) {
            host.run(line);
        }
    }

    void commonConfig(String json) throws IOException {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("pathrope-common.json");
        // The config folder may not exist yet in a fresh temporary folder.
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
        PathRopeCommonConfig.init();
    }

    ServerPlayer alice() {
        return host.player("Alice");
    }

    RopeSavedData routes() {
        return RopeSavedData.get(host.server.overworld());
    }

    RopeRoute onlyRoute() {
        // Fails the test unless exactly one route exists.
        assertEquals(1, routes().routes().size());
        return routes().routes().iterator().next();
    }

    static BlockPos pos(int x, int y, int z) {
        return new BlockPos(x, y, z);
    }
}
