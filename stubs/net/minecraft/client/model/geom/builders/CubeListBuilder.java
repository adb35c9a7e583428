// Stand-in for Minecraft's CubeListBuilder: counts the boxes a part is built from.
package net.minecraft.client.model.geom.builders;

public final class CubeListBuilder {
    private int boxes;

    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    public CubeListBuilder texOffs(int u, int v) {
        return this;
    }

    public CubeListBuilder mirror() {
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth) {
        boxes++;
        return this;
    }

    int boxes() {
        return boxes;
    }
}
