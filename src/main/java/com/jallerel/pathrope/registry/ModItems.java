/*
 * Registers one PathRopeItem spool per colour in RopeColor.ORDERED, each stacking to 16, and hands
 * them out as suppliers. Static initializers run top to bottom, so the static block fills SPOOLS
 * before PATH_ROPE calls item(NATURAL); moved above it, PATH_ROPE would capture null.
 */
package com.jallerel.pathrope.registry;

import com.jallerel.pathrope.PathRopeMod;
import com.jallerel.pathrope.content.item.PathRopeItem;
import com.jallerel.pathrope.data.RopeColor;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

public final class ModItems {
    /**
     * One spool per rope colour, registered when this class is initialized, like ModBlocks.
     */
    private static final Map<RopeColor, PathRopeItem> SPOOLS = new EnumMap<>(RopeColor.class);

    static {
        for (RopeColor color : RopeColor.ORDERED) {
            ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, PathRopeMod.id(color.itemId()));
            // The same key goes into the properties and the registry, and the map keeps the item
            // that register returns.
            SPOOLS.put(color, Registry.register(BuiltInRegistries.ITEM, key,
                    new PathRopeItem(new Item.Properties().setId(key).stacksTo(16), color)));
        }
    }

    /**
     * The natural spool.
     */
    public static final Supplier<Item> PATH_ROPE = item(RopeColor.NATURAL);

    private ModItems() {
    }

    public static Supplier<Item> item(RopeColor color) {
        // Looked up once, when item is called, not each time the supplier is read; a colour
        // missing from ORDERED yields a supplier of null.
        Item spool = SPOOLS.get(color);
        return () -> spool;
    }

    /**
     * Follows ORDERED, so spools come out in colour order.
     */
    public static List<Supplier<Item>> orderedSpools() {
        return RopeColor.ORDERED.stream().map(ModItems::item).toList();
    }

    /**
     * Calling this is enough to initialize the class, and that runs the registration above.
     */
    public static void register() {
    }
}
