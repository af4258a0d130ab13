package de.valdezo.spigot;

import com.google.common.collect.Queues;

import java.util.Queue;

import net.minecraft.server.v1_8_R3.MinecraftServer;

/**
 * This class manages the thread, which performs some setup tasks for when a
 * player joins the server.
 */
public class LoginQueue extends Thread {
    /**
     * Filled by addTask from other threads and drained only by this thread's run loop.
     */
    private final Queue<Runnable> queue = Queues.newConcurrentLinkedQueue();
    /**
     * Filled from any thread but drained only by tick, so its tasks run on whichever thread calls
     * tick.
     */
    private final Queue<Runnable> syncQueue = Queues.newConcurrentLinkedQueue();
    private int playerNum;
    /**
     * Lock object guarding playerNum, kept apart from this monitor so counting never waits on the
     * queue lock.
     */
    private final Object playerNumLock = new Object();

    /**
     * Initialize the class as a daemon thread.
     */
    public LoginQueue() {
        super("Login queue");
        setDaemon(true);
    }

    /**
     * Waits on this monitor until addTask notifies; the emptiness check and wait share the lock so
     * a notify cannot be missed between them.
     */
    private synchronized void blockCurrentThread() {
        try {
            while (queue.isEmpty()) {
                this.wait();
            }
        } catch (InterruptedException ex) {
            // keep the interrupt flag so the run loop can stop
            this.interrupt();
        }
    }

    /**
     * Runs the Runnable tasks in the queue. There is no control while they
     * run, each task has to make sure itself that it is possible to run its
     * code.
     */
    @Override
    public void run() {
        // An interrupt during the wait sets the flag again, so this loop ends after draining what
        // is queued.
        while (!isInterrupted()) {
            blockCurrentThread();

            while (!queue.isEmpty()) {
                Runnable task = queue.poll();

                try {
                    task.run();
                    // The 10 ms pause after each task spaces out login work; an interrupt here is
                    // caught and logged, which clears the flag, so the thread keeps running.
                    Thread.sleep(10L);
                } catch (Exception ex) {
                    MinecraftServer.LOGGER.error("Can't execute login queue", ex);
                }
            }
        }
    }

    /**
     * @return the number of players in the login queue.
     */
    public int getPlayerNum() {
        synchronized (this.playerNumLock) {
            return this.playerNum;
        }
    }

    /**
     * Increments the number of players in the login queue.
     */
    public void addOnePlayer() {
        synchronized (this.playerNumLock) {
            this.playerNum++;
        }
    }

    /**
     * Decrements the number of players in the login queue.
     */
    public void removeOnePlayer() {
        synchronized (this.playerNumLock) {
            // Nothing stops the count from going below zero if removals outnumber additions.
            this.playerNum--;
        }
    }

    /**
     * Runs at most two of the queued synchronous tasks.
     */
    public void tick() {
        // Caps work per call at two tasks, so a burst of logins is spread over several ticks.
        int ops = 0;

        while (!syncQueue.isEmpty() && ops < 2) {
            Runnable task = syncQueue.poll();

            // Another thread may drain the queue between isEmpty and poll; a null result is
            // skipped without counting against the limit.
            if (task == null) {
                continue;
            }

            try {
                task.run();
            } catch (Exception ex) {
                MinecraftServer.LOGGER.error("Can't execute sync login task", ex);
            } finally {
                // In finally so a task that throws still uses up one of the two slots.
                ops += 1;
            }
        }
    }

    /**
     * Adds a task into the synchronous queue, which is run from tick(). The
     * task must include its own necessary checks, as the queue has no control
     * over the tasks it executes.
     */
    public void addSyncTask(Runnable task) {
        syncQueue.add(task);
    }

    /**
     * Adds a task into the queue. The task must include its own necessary
     * checks, as the queue has no control over the tasks it executes.
     */
    public synchronized void addTask(Runnable task) {
        queue.add(task);
        // Wakes the worker blocked in blockCurrentThread; must run while holding this monitor.
        this.notify();
    }

    /**
     * Resets the counter and drops pending tasks, but a task already running is not stopped.
     */
    private void clearQueue() {
        synchronized (this.playerNumLock) {
            this.playerNum = 0;
        }

        queue.clear();
    }

    /**
     * Clears both queues and resets the number of players in the login queue
     * to 0.
     */
    public void clearAll() {
        clearQueue();
        syncQueue.clear();
    }
}
