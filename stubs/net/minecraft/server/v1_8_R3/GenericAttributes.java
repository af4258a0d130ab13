// Stand-in for a Minecraft 1.8.8 server class, not served here: only the members this project calls.
package net.minecraft.server.v1_8_R3;

public class GenericAttributes {
    public static final String MOVEMENT_SPEED = "generic.movementSpeed";
}
