/*
 * Keeps every rope route of a level as world saved data, keyed by route id in insertion order, and
 * converts it to and from a compound tag holding a data version and a list of route tags. get
 * fetches the level's instance from its data storage, which either builds an empty one or decodes
 * it through the codec made from load and save. put and remove mark the data dirty, and changed
 * lets callers mark it dirty after editing a route object in place. The lookups scan all routes
 * and return the first match.
 */
package com.jallerel.pathrope.data;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class RopeSavedData extends SavedData {
    public static final int DATA_VERSION = 2;
    private static final String NAME = "pathrope_routes";
    /**
     * Reading maps the stored compound tag through load, and writing maps the instance back
     * through save.
     */
    private static final Codec<RopeSavedData> CODEC = CompoundTag.CODEC.xmap(RopeSavedData::load, RopeSavedData::save);
    private static final SavedDataType<RopeSavedData> TYPE = new SavedDataType<>(
        Identifier.withDefaultNamespace(NAME), RopeSavedData::new, CODEC, null);

    /**
     * Insertion order decides which route the first-match lookups return and the order in which
     * save writes the routes.
     */
    private final Map<UUID, RopeRoute> routes = new LinkedHashMap<>();

    public static RopeSavedData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    public Collection<RopeRoute> routes() {
        return Collections.unmodifiableCollection(this.routes.values());
    }

    public Optional<RopeRoute> route(UUID id) {
        return Optional.ofNullable(this.routes.get(id));
    }

    /**
     * If several routes share this anchor, only the earliest inserted one is returned.
     */
    public Optional<RopeRoute> atAnchor(BlockPos pos) {
        return this.routes.values().stream().filter(route -> route.anchor().equals(pos)).findFirst();
    }

    public Optional<RopeRoute> atEndpoint(BlockPos pos) {
        return this.routes.values().stream().filter(route -> route.endpoint().equals(pos)).findFirst();
    }

    public Optional<RopeRoute> activeFor(UUID playerId) {
        return this.routes.values().stream().filter(RopeRoute::active)
            .filter(route -> route.creator().equals(playerId)).findFirst();
    }

    /**
     * The stream count is a long, narrowed here to int.
     */
    public int countCreatedBy(UUID creator) {
        return (int) this.routes.values().stream().filter(route -> route.creator().equals(creator)).count();
    }

    public void put(RopeRoute route) {
        this.routes.put(route.id(), route);
        setDirty();
    }

    /**
     * Returns null when no route has this id, and only a real removal marks the data dirty.
     */
    public RopeRoute remove(UUID id) {
        RopeRoute removed = this.routes.remove(id);
        if (removed != null) setDirty();
        return removed;
    }

    /**
     * Routes are mutable objects held by reference in the map, so editing one directly does not
     * mark the data dirty; callers use this afterwards.
     */
    public void changed() {
        setDirty();
    }

    private CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("DataVersion", DATA_VERSION);
        ListTag list = new ListTag();
        this.routes.values().forEach(route -> list.add(route.save()));
        tag.put("Routes", list);
        return tag;
    }

    private static RopeSavedData load(CompoundTag tag) {
        RopeSavedData data = new RopeSavedData();
        // A tag with no DataVersion is treated as version 1.
        int version = tag.getIntOr("DataVersion", 1);
        ListTag list = tag.getListOrEmpty("Routes");
        // A later tag with the same id replaces the route loaded from an earlier one.
        list.compoundStream().map(RopeRoute::load).forEach(route -> data.routes.put(route.id(), route));
        // Marking older data dirty makes the next save rewrite it with the current DATA_VERSION.
        if (version < DATA_VERSION) data.setDirty();
        return data;
    }

    /**
     * Checks each route's chunk index for the packed chunk key and returns a new list, empty when
     * nothing matches.
     */
    public List<RopeRoute> intersectingChunk(long chunkKey) {
        List<RopeRoute> matches = new ArrayList<>();
        for (RopeRoute route : this.routes.values()) {
            if (route.chunkIndex().contains(chunkKey)) matches.add(route);
        }
        return matches;
    }
}
