// Stand-in for a Minecraft 1.8.8 server class, not served here: only the members this project calls.
package net.minecraft.server.v1_8_R3;

public class PacketPlayOutAnimation implements Packet {
    private final int entityId;
    private final int animation;

    public PacketPlayOutAnimation(Entity entity, int animation) {
        this.entityId = entity.getId();
        this.animation = animation;
    }

    public int getEntityId() {
        return entityId;
    }

    public int getAnimation() {
        return animation;
    }
}
