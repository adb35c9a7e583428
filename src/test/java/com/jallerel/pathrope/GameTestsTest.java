package com.jallerel.pathrope;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Job 22: the mod's @GameTest methods, run by the stand-in's game test runner.
 */
class GameTestsTest extends HostTest {
    @Test
    void allGameTestsPass() throws Exception {
        assertEquals(0, host.runGameTests(), host.log.toString());
        assertEquals("5 passed, 0 failed", host.log.getLast());
    }
}
