/*
 * Checks LoginQueue's two task queues. Tasks from addTask run in order on a daemon thread named
 * "Login queue", keep running past a failing task, and the thread ends when interrupted while
 * waiting. Tasks from addSyncTask run only on tick, on the caller's thread, at most two per tick.
 * It also checks that the player counter adds and removes, and that clearAll empties both queues
 * and resets the count.
 */
package de.valdezo.spigot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;

import org.junit.Test;

public class LoginQueueTest {

    /**
     * Written by the queue thread and read by the test thread, so it uses a concurrent list.
     */
    private final List<String> ran = new CopyOnWriteArrayList<>();

    /**
     * Records the running thread's name with the task, so assertions also check where each task
     * ran.
     */
    private Runnable record(String name) {
        return () -> ran.add(name + " on " + Thread.currentThread().getName());
    }

    private static Runnable failing() {
        return () -> {
            throw new IllegalStateException("task failed");
        };
    }

    private static void waitUntilWaiting(Thread thread) throws InterruptedException {
        while (thread.getState() != Thread.State.WAITING) {
            Thread.sleep(5L);
        }
    }

    @Test(timeout = 5000L)
    public void asyncTasksRunInOrderOnTheDaemonThreadPastAFailureUntilInterruptedWhileWaiting()
            throws InterruptedException {
        LoginQueue queue = new LoginQueue();
        queue.start();
        Semaphore done = new Semaphore(0);

        queue.addTask(record("first"));
        queue.addTask(failing());
        queue.addTask(record("second"));
        queue.addTask(done::release);
        // Tasks run in order, so once the last one releases, all the earlier ones have run.
        done.acquire();

        assertEquals(Arrays.asList("first on Login queue", "second on Login queue"), ran);
        assertTrue(queue.isDaemon());

        waitUntilWaiting(queue);
        queue.interrupt();
        queue.join(2000L);
        assertFalse(queue.isAlive());
    }

    @Test
    public void tickRunsAtMostTwoTasksOnTheCallingThreadAndAFailureUsesUpOne() {
        LoginQueue queue = new LoginQueue();
        queue.addSyncTask(record("first"));
        queue.addSyncTask(failing());
        queue.addSyncTask(record("second"));
        queue.addSyncTask(record("third"));
        String caller = Thread.currentThread().getName();

        // The first and the failing task fill this tick's two turns, so only "first" is recorded.
        queue.tick();
        assertEquals(Arrays.asList("first on " + caller), ran);
        queue.tick();
        assertEquals(Arrays.asList("first on " + caller, "second on " + caller, "third on " + caller), ran);
        queue.tick();
        assertEquals(3, ran.size());
    }

    @Test(timeout = 5000L)
    public void playerCountAndClearAllDropsPendingTasksOfBothQueues() throws InterruptedException {
        LoginQueue queue = new LoginQueue();
        queue.addOnePlayer();
        queue.addOnePlayer();
        queue.removeOnePlayer();
        assertEquals(1, queue.getPlayerNum());

        queue.addTask(record("dropped"));
        queue.addSyncTask(record("dropped sync"));
        queue.clearAll();
        assertEquals(0, queue.getPlayerNum());

        // The thread starts only after clearAll, so the dropped task could not have run early.
        // This tick shows the cleared sync task is gone too.
        queue.tick();
        queue.start();
        Semaphore done = new Semaphore(0);
        queue.addTask(done::release);
        done.acquire();
        assertTrue(ran.isEmpty());
    }
}
