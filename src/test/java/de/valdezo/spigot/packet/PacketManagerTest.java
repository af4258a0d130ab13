/*
 * Checks PacketManager dispatch. callPacket calls the non-synchronous handlers registered for the
 * packet's exact class, then the catch-all adapters. A failing handler or adapter does not stop
 * the rest, and only a Boolean true cancels. callPacketSync calls only the synchronous handlers
 * and skips the adapters. The tests also check that an adapter added during a dispatch is not
 * called in that same dispatch, and that a removed listener is not called again.
 */
package de.valdezo.spigot.packet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.minecraft.server.v1_8_R3.Packet;

import org.bukkit.entity.Player;
import org.junit.Test;

public class PacketManagerTest {

    public static class ChatPacket implements Packet {
    }

    /**
     * A subclass of ChatPacket, used to show that handlers match the exact class and not subtypes.
     */
    public static class LongChatPacket extends ChatPacket {
    }

    public static class FlyingPacket implements Packet {
    }

    public static class Listener {
        final List<String> calls = new ArrayList<>();

        @PacketHandler(packet = ChatPacket.class)
        public boolean cancelChat(Player player, ChatPacket packet) {
            calls.add("chat");
            return true;
        }

        @PacketHandler(packet = ChatPacket.class)
        public boolean failOnChat(Player player, ChatPacket packet) {
            throw new IllegalStateException("handler failed");
        }

        /**
         * Returns the String "true"; the manager does not take that as a cancel.
         */
        @PacketHandler(packet = FlyingPacket.class)
        public String answerFlying(Player player, FlyingPacket packet) {
            calls.add("flying");
            return "true";
        }

        @PacketHandler(packet = ChatPacket.class, synchronous = true)
        public boolean cancelChatSync(Player player, ChatPacket packet) {
            calls.add("chat sync");
            return true;
        }
    }

    /**
     * JUnit 4 builds a new test instance for each test, so every test starts with an empty manager
     * and empty calls.
     */
    private final Player player = new Player() {
    };
    private final PacketManager manager = new PacketManager();
    private final Listener listener = new Listener();

    @Test
    public void callPacketRunsTheExactClassHandlersPastAFailureAndOnlyBooleanTrueCancels() {
        manager.addListener(listener);

        assertTrue(manager.callPacket(player, new ChatPacket()));
        assertEquals(Collections.singletonList("chat"), listener.calls);

        assertFalse(manager.callPacket(player, new FlyingPacket()));
        // cancelChat does not fire for the subclass, so calls stays ["chat", "flying"].
        assertFalse(manager.callPacket(player, new LongChatPacket()));
        assertEquals(Arrays.asList("chat", "flying"), listener.calls);
    }

    @Test
    public void synchronousHandlersAreCalledByCallPacketSyncOnlyWithoutAdapters() {
        manager.addListener(listener);
        List<Packet> seen = new ArrayList<>();
        // This adapter would return true and cancel. seen staying empty proves adapters were
        // skipped.
        manager.addAllPacketAdapter((player, packet) -> seen.add(packet));

        assertTrue(manager.callPacketSync(player, new ChatPacket()));
        assertEquals(Collections.singletonList("chat sync"), listener.calls);
        // answerFlying is not synchronous, so no handler answers.
        assertFalse(manager.callPacketSync(player, new FlyingPacket()));
        assertTrue(seen.isEmpty());
    }

    @Test
    public void adaptersSeeEveryPacketPastAFailureAndTrueCancels() {
        List<Packet> seen = new ArrayList<>();
        manager.addAllPacketAdapter((player, packet) -> {
            throw new IllegalStateException("adapter failed");
        });
        // add always returns true, so the result is just whether the packet is a FlyingPacket.
        manager.addAllPacketAdapter((player, packet) -> seen.add(packet) && packet instanceof FlyingPacket);
        ChatPacket chat = new ChatPacket();
        FlyingPacket flying = new FlyingPacket();

        // The first adapter throws and the second returns false for chat, so the result is false.
        assertFalse(manager.callPacket(player, chat));
        assertTrue(manager.callPacket(player, flying));
        assertEquals(Arrays.asList(chat, flying), seen);
    }

    @Test
    public void anAdapterAddedDuringDispatchDoesNotBreakIt() {
        List<Packet> seen = new ArrayList<>();
        // Each call adds another adapter, which records the packet it sees and returns false.
        manager.addAllPacketAdapter((player, packet) -> {
            manager.addAllPacketAdapter((p, later) -> !seen.add(later));
            return true;
        });

        assertTrue(manager.callPacket(player, new ChatPacket()));
        FlyingPacket flying = new FlyingPacket();
        manager.callPacket(player, flying);
        // Only flying was seen, and only once. So the adapter added during the first dispatch
        // missed chat, and the one added during the second dispatch missed flying.
        assertEquals(Collections.singletonList(flying), seen);
    }

    @Test
    public void removedListenerIsNoLongerCalled() {
        manager.addListener(listener);
        manager.removeListener(listener);

        assertFalse(manager.callPacket(player, new ChatPacket()));
        assertFalse(manager.callPacketSync(player, new ChatPacket()));
        assertTrue(listener.calls.isEmpty());
    }
}
