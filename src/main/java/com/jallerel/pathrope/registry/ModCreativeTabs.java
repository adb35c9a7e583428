/*
 * Registers the mod's creative tab while the class initializes, in the top row at column 0, titled
 * by a translation key. Its icon is the path rope item, and it lists spools in the order
 * ModItems.orderedSpools gives. The empty register method only forces that initialization to run.
 */
package com.jallerel.pathrope.registry;

import com.jallerel.pathrope.PathRopeMod;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;

public final class ModCreativeTabs {
    public static final CreativeModeTab PATH_ROPE_TAB = Registry.register(
            BuiltInRegistries.CREATIVE_MODE_TAB,
            ResourceKey.create(Registries.CREATIVE_MODE_TAB, PathRopeMod.id("path_rope")),
            CreativeModeTab.builder(CreativeModeTab.Row.TOP, 0)
                    .title(Component.translatable("itemGroup.pathrope"))
                    .icon(() -> ModItems.PATH_ROPE.get().getDefaultInstance())
                    .displayItems((parameters, output) -> ModItems.orderedSpools().forEach(item -> output.accept(item.get())))
                    .build()
    );

    private ModCreativeTabs() {
    }

    public static void register() {
    }
}
