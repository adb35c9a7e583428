/*
 * Common entry point that sets up the mod when it loads. It first initialises the config, then
 * registers blocks, items and creative tabs. It then sets up networking and the server-side and
 * peg event hooks.
 */
package com.jallerel.pathrope;

import com.jallerel.pathrope.config.PathRopeCommonConfig;
import com.jallerel.pathrope.content.RopePegEvents;
import com.jallerel.pathrope.network.PathRopeNetwork;
import com.jallerel.pathrope.registry.ModBlocks;
import com.jallerel.pathrope.registry.ModCreativeTabs;
import com.jallerel.pathrope.registry.ModItems;
import com.jallerel.pathrope.server.RopeServerEvents;

import net.fabricmc.api.ModInitializer;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PathRopeMod implements ModInitializer {
    public static final String MOD_ID = "pathrope";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Builds an identifier in the mod's own namespace; for example, id("peg") gives pathrope:peg.
     */
    public static Identifier id(final String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    @Override
    public void onInitialize() {
        // Each setup step runs once, in this fixed order, and the config is initialised before any
        // registration or event hook.
        PathRopeCommonConfig.init();
        ModBlocks.register();
        ModItems.register();
        ModCreativeTabs.register();
        PathRopeNetwork.initialize();
        RopeServerEvents.register();
        RopePegEvents.register();
    }
}
