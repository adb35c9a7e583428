/*
 * Drives the game host with scripted lines and checks the frame host.render returns: its vertices,
 * its named parts and their colours. Vertex positions are relative to the camera, so expected
 * points are shifted by camera() before drawnNear compares them. The client render distance is set
 * by writing pathrope-client.json and rereading it with init, which clamps the value and writes it
 * back.
 */
package com.jallerel.pathrope;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jallerel.pathrope.config.PathRopeClientConfig;
import com.jallerel.pathrope.data.RopeColor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Jobs 17 to 21: drawing routes and the belt, the peg's tint, the tooltip and tab, and the client
 * config.
 */
class ClientTest extends HostTest {
    /**
     * Any vertex within 0.03 blocks counts, in float, so the exact rope shape is not pinned.
     */
    private static boolean drawnNear(SubmitNodeCollector frame, Vec3 relative) {
        return frame.vertices.stream().map(vertex -> vertex.position)
                .anyMatch(position -> position.distance(new Vector3f((float) relative.x, (float) relative.y, (float) relative.z)) < 0.03F);
    }

    /**
     * Feet position plus 1.62, the point frame positions are measured from.
     */
    private Vec3 camera() {
        return alice().position().add(0.0D, 1.62D, 0.0D);
    }

    /**
     * init rereads the file and may rewrite it with clamped values, as the render-distance test
     * reads back.
     */
    private void clientConfig(String json) throws Exception {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("pathrope-client.json");
        Files.writeString(file, json);
        PathRopeClientConfig.init();
    }

    /**
     * The config value is static and outlives a test, so it goes back to 96 for the next one.
     */
    @AfterEach
    void defaultRenderDistance() throws Exception {
        clientConfig("{\"renderDistance\": 96}");
    }

    @Test
    void aHeldRouteIsDrawnWithATailToTheBeltInItsColour() throws Exception {
        run("give pathrope:red_path_rope 1", "use 0 63 0", "walk 8 0.5");
        SubmitNodeCollector frame = host.render();
        assertTrue(frame.vertices.size() >= 8);
        // Every vertex, the tail to the belt included, carries the red argb.
        assertTrue(frame.vertices.stream().allMatch(vertex -> vertex.color == RopeColor.RED.argb()));
        // The parts list must match exactly, in this order and with these counts.
        assertEquals(List.of(new SubmitNodeCollector.PartSubmit("wrap", 8, RopeColor.RED.argb()),
                new SubmitNodeCollector.PartSubmit("right_knot", 3, RopeColor.RED.argb())), frame.parts);
        // The tail ends at the anchor the belt recorded on the right of the waist.
        Vec3 waist = alice().position().add(-0.378125D, 1.501D - 0.603125D, -0.034375D);
        assertTrue(drawnNear(frame, waist.subtract(camera())));
    }

    @Test
    void aKnottedRouteIsLinkedToItsPegAndNoBeltIsDrawn() throws Exception {
        run("give pathrope:red_path_rope 1", "use 0 63 0", "walk 8 0.5", "sneak on", "give air", "use 10 63 0");
        SubmitNodeCollector frame = host.render();
        // A knotted route has no holder, so no belt parts are submitted.
        assertTrue(frame.parts.isEmpty());
        // A point just above the bottom centre of the peg placed at 10 64 0.
        assertTrue(drawnNear(frame, new Vec3(10.5D, 64.18D, 0.5D).subtract(camera())), frame.vertices.size() + " vertices");
    }

    @Test
    void drawingStopsAtTheRenderDistanceAndAtUnloadedChunks() throws Exception {
        // At x 120 the route, which spans x 0 to 8, is over 96 blocks away.
        run("give pathrope:red_path_rope 1", "use 0 63 0", "walk 8 0.5", "sneak on", "give air", "use 8 63 0", "tp 120 64 0.5");
        assertTrue(host.render().vertices.isEmpty());
        // 500 is clamped to the upper bound 256.
        clientConfig("{\"renderDistance\": 500}");
        assertEquals(256, PathRopeClientConfig.RENDER_DISTANCE.get());
        assertTrue(Files.readString(dir.resolve("config/pathrope-client.json")).contains("\"renderDistance\": 256"));
        assertTrue(host.render().vertices.size() > 0);
        // At x 150 the route is still within 256 blocks, so distance is not what empties this
        // frame.
        run("tp 150 64 0.5");
        assertTrue(host.render().vertices.isEmpty());
        clientConfig("{\"renderDistance\": 4}");
        // 4 is raised to the lower bound 16.
        assertEquals(16, PathRopeClientConfig.RENDER_DISTANCE.get());
    }

    @Test
    void thePegIsTintedByItsColourAndSpoolsShowTheirTooltipAndTab() throws Exception {
        run("give pathrope:lime_path_rope 1", "use 0 63 0", "look 0 64 0", "tab");
        assertTrue(host.log.contains("0 64 0: pathrope:rope_peg[color=lime] tint #FF80C71F"), host.log.toString());
        assertEquals(List.of("Lime Path Rope", "Use on the top of a block to set a peg, then walk to lay rope", "128 blocks of rope per spool"),
                host.tooltip("pathrope:lime_path_rope"));
        String tab = host.log.stream().filter(line -> line.startsWith("Tab ")).findFirst().orElseThrow();
        // The natural spool is the tab icon and its first entry.
        assertTrue(tab.startsWith("Tab Path Rope, icon 1 pathrope:path_rope: pathrope:path_rope, pathrope:white_path_rope, pathrope:orange_path_rope"), tab);
        assertTrue(tab.endsWith("pathrope:red_path_rope, pathrope:black_path_rope"), tab);
    }
}
