package cn.sylato.device.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * BLE provisioning sends its GATT writes through the queue: one operation at a time, the next
 * only after the callback of the one before, and a missing callback fails the connection.
 */
public class OperationQueueTest {

    /** A clock the test moves by hand; delayed work runs when the time comes. */
    private static final class ManualScheduler implements OperationQueue.Scheduler {
        long now;
        final List<Object[]> delayed = new ArrayList<>();

        @Override
        public long now() {
            return now;
        }

        @Override
        public void postDelayed(Runnable runnable, long delayMillis) {
            delayed.add(new Object[]{runnable, now + delayMillis});
        }

        @Override
        public void removeCallbacks(Runnable runnable) {
            delayed.removeIf(entry -> entry[0] == runnable);
        }

        void advance(long millis) {
            now += millis;
            for (Object[] entry : new ArrayList<>(delayed)) {
                if ((long) entry[1] <= now && delayed.remove(entry)) {
                    ((Runnable) entry[0]).run();
                }
            }
        }
    }

    @Test
    public void operationsRunOneAfterAnotherAndATimeoutFailsTheSession() {
        ManualScheduler scheduler = new ManualScheduler();
        OperationQueue queue = new OperationQueue(scheduler, 10000L, 150L);
        List<String> log = new ArrayList<>();
        queue.reset(7);

        queue.enqueue(7,
                new OperationQueue.GattOperation(OperationQueue.OperationType.MTU,
                        () -> log.add("mtu"), true, () -> log.add("mtu done"), () -> log.add("failed")),
                new OperationQueue.GattOperation(OperationQueue.OperationType.WRITE,
                        () -> log.add("write"), false, null, () -> log.add("failed")),
                new OperationQueue.GattOperation(OperationQueue.OperationType.READ,
                        () -> log.add("read"), true, null, () -> log.add("failed")));
        assertEquals(List.of("mtu"), log);

        queue.complete(7, OperationQueue.OperationType.MTU, true);
        assertEquals(List.of("mtu", "mtu done", "write"), log);

        // the read waits the minimum interval after the write, then its callback never comes
        scheduler.advance(150);
        assertEquals("read", log.get(log.size() - 1));
        scheduler.advance(10000);
        assertEquals("failed", log.get(log.size() - 1));

        assertFalse(queue.enqueue(8, new OperationQueue.GattOperation(OperationQueue.OperationType.WRITE,
                () -> log.add("other session"), false, null, null)));
    }
}
