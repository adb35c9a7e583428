// Stand-in for Minecraft's game test runner: each @GameTest method of the fabric-gametest entrypoints over a fresh area.
package net.minecraft.gametest.framework;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.gametest.v1.GameTest;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public final class GameTestRunner {
    private GameTestRunner() {
    }

    // Returns the number of failed tests.
    public static int runAll(List<Object> entrypoints, ServerLevel level, Consumer<String> log) {
        int passed = 0;
        int failed = 0;
        for (Object entrypoint : entrypoints) {
            for (Method method : entrypoint.getClass().getMethods()) {
                if (!method.isAnnotationPresent(GameTest.class)) {
                    continue;
                }
                GameTestHelper helper = new GameTestHelper(level, new BlockPos(10_000 + 32 * (passed + failed), 64, 10_000));
                String name = entrypoint.getClass().getSimpleName() + "." + method.getName();
                try {
                    method.invoke(entrypoint, helper);
                    // Tests run inside this one call with no ticks, so a test that has not called
                    // succeed when it returns fails at once, where the game would keep ticking it
                    // until its timeout.
                    if (!helper.succeeded()) {
                        throw new GameTestAssertException("Test did not succeed");
                    }
                    passed++;
                    log.accept("PASS " + name);
                } catch (InvocationTargetException | GameTestAssertException | IllegalAccessException exception) {
                    Throwable cause = exception instanceof InvocationTargetException target ? target.getCause() : exception;
                    failed++;
                    log.accept("FAIL " + name + ": " + cause);
                }
            }
        }
        log.accept(passed + " passed, " + failed + " failed");
        return failed;
    }
}
