/*
 * Runs three demonstrations in turn and prints what each one observes. The login queue is started
 * and fed tasks that run on its own thread, then ticked for synchronous tasks, then cleared while
 * its thread is held busy, and finally interrupted. The packet manager gets the Listener and one
 * catch-all adapter, and is asked whether chat and flying packets are cancelled. A fake player is
 * spawned, moved, made damageable and made to swing its arm. The queue thread and main meet only
 * through semaphores and by polling the thread's state.
 */
package de.valdezo.spigot.example;

import com.mojang.authlib.GameProfile;

import de.valdezo.spigot.LoginQueue;
import de.valdezo.spigot.packet.PacketHandler;
import de.valdezo.spigot.packet.PacketManager;

import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.v1_8_R3.DamageSource;
import net.minecraft.server.v1_8_R3.EntityFakePlayer;
import net.minecraft.server.v1_8_R3.EntityTracker;
import net.minecraft.server.v1_8_R3.GenericAttributes;
import net.minecraft.server.v1_8_R3.NBTTagCompound;
import net.minecraft.server.v1_8_R3.Packet;
import net.minecraft.server.v1_8_R3.PacketPlayOutAnimation;
import net.minecraft.server.v1_8_R3.WorldServer;

import org.bukkit.entity.Player;

/**
 * Plays the part of the Minecraft server, which is not here: it starts and ticks the login queue,
 * hands a player's packets to the packet manager and spawns a fake player.
 */
public class Example {

    /**
     * Carries no data, so handlers and the adapter can tell it apart only by its class.
     */
    public static class ChatPacket implements Packet {
    }

    public static class FlyingPacket implements Packet {
        /**
         * Read by onFlying and by the adapter in packets(). A negative height is what makes the
         * adapter cancel.
         */
        private final double y;

        public FlyingPacket(double y) {
            this.y = y;
        }
    }

    /**
     * Holds two handlers per packet class, one of them marked synchronous. onChatBroken throws, so
     * the chat result in the output shows whether the manager still answers after a handler fails;
     * PacketManagerTest expects it to.
     */
    public static class Listener {
        @PacketHandler(packet = ChatPacket.class)
        public boolean onChat(Player player, ChatPacket packet) {
            System.out.println("    handler: chat, cancels");
            return true;
        }

        @PacketHandler(packet = ChatPacket.class)
        public boolean onChatBroken(Player player, ChatPacket packet) {
            throw new IllegalStateException("broken chat handler");
        }

        /**
         * Returns nothing, so it can never cancel. PacketManagerTest shows that only a Boolean
         * true does.
         */
        @PacketHandler(packet = FlyingPacket.class)
        public void onFlying(Player player, FlyingPacket packet) {
            System.out.println("    handler: flying at y " + packet.y + ", does not cancel");
        }

        /**
         * Marked synchronous, so per PacketManagerTest it is reached only through callPacketSync
         * and never through callPacket.
         */
        @PacketHandler(packet = FlyingPacket.class, synchronous = true)
        public boolean onFlyingSync(Player player, FlyingPacket packet) {
            System.out.println("    sync handler: flying, cancels");
            return true;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        loginQueue();
        packets();
        fakePlayer();
    }

    private static void loginQueue() throws InterruptedException {
        System.out.println("== Login queue");
        LoginQueue queue = new LoginQueue();
        queue.start();
        // Starts with no permits, so acquire blocks until the third task releases. Tasks run in
        // order on one thread, so by then task 1 has run and the failing task has not stopped the
        // thread.
        Semaphore done = new Semaphore(0);
        queue.addTask(() -> System.out.println("  login task 1 on " + Thread.currentThread().getName()));
        queue.addTask(() -> {
            throw new IllegalStateException("login task failed");
        });
        queue.addTask(() -> {
            System.out.println("  login task 2 on " + Thread.currentThread().getName());
            done.release();
        });
        done.acquire();
        System.out.println("  thread '" + queue.getName() + "' daemon: " + queue.isDaemon());

        for (int i = 1; i <= 3; i++) {
            int number = i;
            // The tasks wait for tick, which runs them on the calling thread. LoginQueueTest shows
            // each tick takes at most two tasks and a failing one uses up a turn. Tick 1 therefore
            // runs tasks 1 and 2, with 2 throwing after its print, and tick 2 runs task 3.
            queue.addSyncTask(() -> {
                System.out.println("  sync task " + number + " on " + Thread.currentThread().getName());
                if (number == 2) throw new IllegalStateException("sync task 2 failed");
            });
        }
        for (int tick = 1; tick <= 2; tick++) {
            System.out.println("  tick " + tick);
            queue.tick();
        }

        queue.addOnePlayer();
        queue.addOnePlayer();
        queue.removeOnePlayer();
        // The count is 2 - 1 = 1.
        System.out.println("  players after two in, one out: " + queue.getPlayerNum());

        // The first task holds the queue thread: started confirms it is inside the task before the
        // next two are queued, and release lets it finish only after clearAll. Without this hold
        // the thread could run the counted task before clearAll drops it.
        Semaphore started = new Semaphore(0);
        Semaphore release = new Semaphore(0);
        AtomicInteger droppedRan = new AtomicInteger();
        queue.addTask(() -> {
            started.release();
            release.acquireUninterruptibly();
        });
        started.acquire();
        queue.addTask(droppedRan::incrementAndGet);
        queue.addSyncTask(droppedRan::incrementAndGet);
        queue.clearAll();
        release.release();
        // runs after the dropped task would have
        queue.addTask(done::release);
        // Once this returns, anything still queued ahead of the release would already have run.
        done.acquire();
        // Also drops nothing new: the counted sync task was cleared, so droppedRan stays 0 and the
        // player count prints 0.
        queue.tick();
        System.out.println("  after clearAll: players " + queue.getPlayerNum() + ", dropped tasks run " + droppedRan.get());

        // The interrupt must land while the thread blocks waiting for a task, not in the middle of
        // one. LoginQueueTest expects the thread to end in that case.
        waitUntilWaiting(queue);
        queue.interrupt();
        queue.join();
        System.out.println("  interrupted while waiting, thread alive: " + queue.isAlive());
    }

    private static void waitUntilWaiting(Thread thread) throws InterruptedException {
        // Polls every 5 ms and has no time limit of its own.
        while (thread.getState() != Thread.State.WAITING) {
            Thread.sleep(5L);
        }
    }

    private static void packets() {
        System.out.println("== Packets");
        PacketManager manager = new PacketManager();
        Listener listener = new Listener();
        manager.addListener(listener);
        // Called from callPacket for every packet, but not from callPacketSync. It returns true to
        // cancel.
        manager.addAllPacketAdapter((player, packet) -> {
            System.out.println("    adapter saw " + packet.getClass().getSimpleName());
            // cancels a player flying below the world
            return packet instanceof FlyingPacket && ((FlyingPacket) packet).y < 0;
        });
        // An empty Player is enough, because neither the handlers nor the adapter use it.
        Player player = new Player() {
        };

        // onChat returns true, so the result is cancelled even though onChatBroken throws.
        System.out.println("  callPacket(chat) cancelled: " + manager.callPacket(player, new ChatPacket()));
        // onFlying returns void and the adapter sees y = 64 ≥ 0, so nothing cancels and the result
        // is false.
        System.out.println("  callPacket(flying at 64) cancelled: " + manager.callPacket(player, new FlyingPacket(64)));
        // y = -10 < 0, so the adapter returns true and the packet is cancelled.
        System.out.println("  callPacket(flying at -10) cancelled: " + manager.callPacket(player, new FlyingPacket(-10)));
        // Only onFlyingSync is consulted here, and it returns true.
        System.out.println("  callPacketSync(flying at 64) cancelled: " + manager.callPacketSync(player, new FlyingPacket(64)));
        // No chat handler is synchronous, so the result is false.
        System.out.println("  callPacketSync(chat) cancelled: " + manager.callPacketSync(player, new ChatPacket()));
        manager.removeListener(listener);
        // Only the adapter is left, and it never cancels a chat packet.
        System.out.println("  after removeListener, callPacket(chat) cancelled: " + manager.callPacket(player, new ChatPacket()));
    }

    private static void fakePlayer() {
        System.out.println("== Fake player");
        WorldServer world = new WorldServer();
        // EntityFakePlayerTest expects this profile, a 0.6 x 1.8 hitbox and a movement speed of
        // 0.3.
        EntityFakePlayer npc = new EntityFakePlayer(world, new GameProfile(UUID.randomUUID(), "Guide"));
        System.out.println("  profile " + npc.getProfile().getName() + ", hitbox " + npc.width + " x " + npc.length);
        System.out.println("  movement speed " + npc.getAttributeInstance(GenericAttributes.MOVEMENT_SPEED).getValue());
        NBTTagCompound tag = new NBTTagCompound();
        // Entity's own c and d return true; the test expects both to be false for a fake player,
        // so it is not saved.
        System.out.println("  saved: c " + npc.c(tag) + ", d " + npc.d(tag));

        // Pass 1 runs with both switches off: x stays 0.0 and the player is invulnerable. Pass 2
        // runs after both are switched on: x becomes 1.0 and the player is no longer invulnerable.
        for (int i = 0; i < 2; i++) {
            npc.move(1, 0, 0);
            System.out.println("  moveAble " + npc.isMoveAble() + ": x after move(1, 0, 0) " + npc.locX
                    + "; damageAble " + npc.isDamageAble() + ": invulnerable " + npc.isInvulnerable(DamageSource.GENERIC));
            npc.setMoveAble(true);
            npc.setDamageAble(true);
        }

        // The world's tracker keeps only the last entity and packet it was given, so this reads
        // back the animation packet that swingArm sent.
        npc.swingArm();
        EntityTracker tracker = world.getTracker();
        PacketPlayOutAnimation packet = (PacketPlayOutAnimation) tracker.getPacket();
        System.out.println("  swingArm: tracker got " + packet.getClass().getSimpleName() + " for entity "
                + packet.getEntityId() + " (fake player " + npc.getId() + "), animation " + packet.getAnimation());
    }
}
