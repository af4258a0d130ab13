// Stand-in for a Minecraft 1.8.8 server class, not served here: only the members this project calls.
package net.minecraft.server.v1_8_R3;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MinecraftServer {
    public static final Logger LOGGER = LogManager.getLogger();
}
