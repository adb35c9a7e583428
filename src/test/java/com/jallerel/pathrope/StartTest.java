/*
 * Starts the game host in a child JVM with the test's own classpath and a fresh run folder, feeds
 * console commands through its stdin, and then checks its output, its exit code and the two config
 * files it writes with default values.
 */
package com.jallerel.pathrope;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @Test
    void startCommandLoadsTheModWritesBothConfigsAndStops(@TempDir Path dir) throws Exception {
        Process process = new ProcessBuilder(ProcessHandle.current().info().command().orElseThrow(),
                "-cp", System.getProperty("java.class.path"), "net.minecraft.host.GameHost", dir.resolve("run").toString())
                .redirectErrorStream(true).start();
        process.getOutputStream().write("setblock 0 64 0 pathrope:rope_peg\nlook 0 64 0\ntab\nstop\n".getBytes(StandardCharsets.UTF_8));
        process.getOutputStream().close();
        // Reading all output before waiting keeps a full pipe from stalling the child, and the
        // closed stdin ends its commands after stop.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, process.exitValue(), output);
        assertTrue(output.contains("Alice joined the game"), output);
        assertTrue(output.contains("0 64 0: pathrope:rope_peg[color=natural] tint #FFE0B15D"), output);
        String tab = output.substring(output.indexOf("Tab Path Rope, icon 1 pathrope:path_rope: ")).split("\n")[0];
        // Splitting on comma-space gives the tab's name, then one part per listed entry, so 17
        // entries make 18 parts.
        assertEquals(17, tab.split(", ").length - 1, tab);
        assertTrue(Files.readString(dir.resolve("run/config/pathrope-common.json")).contains("\"lengthPerSpool\": 128"));
        assertTrue(Files.readString(dir.resolve("run/config/pathrope-client.json")).contains("\"renderDistance\": 96"));
    }
}
