package de.valdezo.spigot.packet;

import net.minecraft.server.v1_8_R3.Packet;

import org.bukkit.entity.Player;

/**
 * Receives every packet passed to callPacket, whatever its class; it is not used by
 * callPacketSync.
 */
public interface AllPacketAdapter {
    /**
     * Should return true if the entire event should be canceled.
     */
    boolean onPacket(Player player, Packet packet);
}
