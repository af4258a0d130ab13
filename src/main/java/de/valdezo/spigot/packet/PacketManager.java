/*
 * Dispatches packets to annotated handler methods and to general adapters, and reports whether any
 * of them asked to cancel. Each add or remove of a listener rescans all listener objects into two
 * maps keyed by packet class, one read by callPacket and one by callPacketSync. The rebuild holds
 * the write lock, while the call methods copy their slice under the read lock and invoke the
 * handlers outside it.
 */
package de.valdezo.spigot.packet;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.minecraft.server.v1_8_R3.MinecraftServer;
import net.minecraft.server.v1_8_R3.Packet;

import org.bukkit.entity.Player;

public class PacketManager {

    private final Multimap<Class<? extends Packet>, MemoryHandler> handlers = ArrayListMultimap.create();
    private final Multimap<Class<? extends Packet>, MemoryHandler> syncHandlers = ArrayListMultimap.create();
    private final ReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * Source for rebuildHandlers; both maps are derived from it and rebuilt from scratch on every
     * change.
     */
    private final List<Object> listeners = new ArrayList<>();
    /**
     * Copy-on-write, so adapters can be added while packets are dispatched on other threads.
     */
    private final List<AllPacketAdapter> allPacketAdapters = new CopyOnWriteArrayList<>();

    public void addListener(Object listener) {
        listeners.add(listener);

        // Each add rescans every registered listener, not just the new one.
        rebuildHandlers();
    }

    public void addAllPacketAdapter(AllPacketAdapter listener) {
        allPacketAdapters.add(listener);
    }

    public void removeListener(Object listener) {
        // Only the first equal entry is removed, and the maps are rebuilt only when something was
        // actually removed.
        if (listeners.remove(listener)) rebuildHandlers();
    }

    public boolean callPacket(Player player, Packet packet) {
        // The lookup uses the runtime class exactly, so a handler keyed on a superclass or
        // interface of the packet is not found.
        Class clazz = packet.getClass();
        boolean cancelled = false;
        Collection<MemoryHandler> list;
        try {
            lock.readLock().lock();

            // we need to copy to prevent ConcurrentModificationException's if the list changes while iterating
            list = new ArrayList<>(handlers.get(clazz));
        } finally {
            lock.readLock().unlock();
        }

        // call specific handlers
        for (MemoryHandler handler : list) {
            try {
                // Handlers receive (player, packet) in that order; a wrong signature or an
                // exception thrown inside the handler is caught below and logged, and the
                // remaining handlers still run.
                Object result = handler.method.invoke(handler.instance, player, packet);
                // Only a Boolean true cancels; void methods yield null and other values are
                // ignored, and cancelled is never reset, so a single true wins.
                if (result != null && result instanceof Boolean && (boolean) result) cancelled = true;
            } catch (Exception e) {
                MinecraftServer.LOGGER.error("Can't execute packet event handler", e);
            }
        }

        // call general packet handlers
        for (AllPacketAdapter listener : allPacketAdapters) {
            try {
                // Adapters run for every packet after the specific handlers, even when those
                // already cancelled it.
                boolean result = listener.onPacket(player, packet);
                if (result) cancelled = true;
            } catch (Exception e) {
                MinecraftServer.LOGGER.error("Can't execute packet event handler", e);
            }
        }

        return cancelled;
    }

    /**
     * Same flow as callPacket, but it reads syncHandlers and does not call the AllPacketAdapter
     * list at all.
     */
    public boolean callPacketSync(Player player, Packet packet) {
        Class clazz = packet.getClass();
        boolean cancelled = false;
        Collection<MemoryHandler> list;
        try {
            lock.readLock().lock();

            // we need to copy to prevent ConcurrentModificationException's if the list changes while iterating
            list = new ArrayList<>(syncHandlers.get(clazz));
        } finally {
            lock.readLock().unlock();
        }

        // call specific handlers
        for (MemoryHandler handler : list) {
            try {
                Object result = handler.method.invoke(handler.instance, player, packet);
                if (result != null && result instanceof Boolean && (boolean) result) cancelled = true;
            } catch (Exception e) {
                MinecraftServer.LOGGER.error("Can't execute (sync) packet event handler", e);
            }
        }

        return cancelled;
    }

    private void rebuildHandlers() {
        try {
            lock.writeLock().lock();

            handlers.clear();
            syncHandlers.clear();

            for (Object listener : listeners) {
                // getDeclaredMethods covers only methods declared on the listener's own class, not
                // inherited ones.
                for (Method method : listener.getClass().getDeclaredMethods()) {
                    PacketHandler packetHandler = method.getAnnotation(PacketHandler.class);
                    // An annotated method with a parameter count other than two is skipped without
                    // any log.
                    if (packetHandler != null && method.getParameterTypes().length == 2) {
                        if (packetHandler.synchronous()) {
                            syncHandlers.put(packetHandler.packet(), new MemoryHandler(listener, method));
                        } else {
                            handlers.put(packetHandler.packet(), new MemoryHandler(listener, method));
                        }
                    }
                }
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    private static class MemoryHandler {
        private Object instance;
        private Method method;

        public MemoryHandler(Object instance, Method method) {
            this.instance = instance;
            this.method = method;
        }
    }

}
