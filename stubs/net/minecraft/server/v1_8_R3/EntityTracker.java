// Stand-in for a Minecraft 1.8.8 server class, not served here: only the members this project calls.
package net.minecraft.server.v1_8_R3;

/**
 * The server would send the packet to the players who see the entity; this keeps what it was last
 * given instead.
 */
public class EntityTracker {
    private Entity entity;
    private Packet packet;

    public void a(Entity entity, Packet packet) {
        this.entity = entity;
        this.packet = packet;
    }

    public Entity getEntity() {
        return entity;
    }

    public Packet getPacket() {
        return packet;
    }
}
