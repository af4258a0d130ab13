package de.valdezo.spigot.packet;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.minecraft.server.v1_8_R3.Packet;

/**
 * Marks a listener method found by PacketManager; it is registered only if it takes exactly two
 * parameters, a player and the packet.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface PacketHandler {

    /**
     * The packet container to listen on.
     */
    Class<? extends Packet> packet();

    /**
     * Whether the method is registered as a synchronous handler (called by
     * callPacketSync) instead of an asynchronous one (called by callPacket).
     */
    boolean synchronous() default false;

}
