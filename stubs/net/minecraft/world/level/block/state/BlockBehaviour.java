// Stand-in for Minecraft's BlockBehaviour and its Properties.
package net.minecraft.world.level.block.state;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

public abstract class BlockBehaviour {
    public static final class Properties {
        private ResourceKey<Block> id;
        private boolean hasCollision = true;
        private boolean replaceable;

        public static Properties of() {
            return new Properties();
        }

        public Properties setId(ResourceKey<Block> id) {
            this.id = id;
            return this;
        }

        /**
         * This and the strength, sound, noOcclusion and pushReaction setters below store nothing,
         * unlike Minecraft, whose blocks keep these settings.
         */
        public Properties mapColor(MapColor color) {
            return this;
        }

        public Properties strength(float strength) {
            return this;
        }

        public Properties sound(SoundType sound) {
            return this;
        }

        public Properties noCollision() {
            this.hasCollision = false;
            return this;
        }

        public Properties noOcclusion() {
            return this;
        }

        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }

        public Properties pushReaction(PushReaction reaction) {
            return this;
        }

        public ResourceKey<Block> id() {
            return id;
        }

        public boolean hasCollision() {
            return hasCollision;
        }

        public boolean isReplaceable() {
            return replaceable;
        }
    }
}
