package cn.sylato.device.ble;

import java.util.ArrayDeque;

/**
 * Runs the GATT operations of one connection session one at a time, as Android's GATT client
 * requires. An operation that completes by callback holds the queue until complete() reports it or
 * the callback time-out passes; data reads and writes are spaced at least the minimum interval
 * apart. A failed start, a failed completion or a time-out drops the rest of the queue and runs the
 * operation's failure action. Operations of another session than the current one are refused.
 */
public class OperationQueue {

    /** Clock and timer the queue runs on. */
    public interface Scheduler {
        long now();

        void postDelayed(Runnable runnable, long delayMillis);

        void removeCallbacks(Runnable runnable);
    }

    public enum OperationType {
        MTU, DESCRIPTOR_WRITE, WRITE, READ
    }

    /** Starts the operation; false when the stack refused it. */
    public interface OperationGuard {
        boolean start();
    }

    public static class GattOperation {
        final OperationType type;
        final OperationGuard starter;
        final boolean completesByCallback;
        final Runnable afterSuccess;
        final Runnable onFailure;

        public GattOperation(OperationType type, OperationGuard starter, boolean completesByCallback,
                             Runnable afterSuccess, Runnable onFailure) {
            this.type = type;
            this.starter = starter;
            this.completesByCallback = completesByCallback;
            this.afterSuccess = afterSuccess;
            this.onFailure = onFailure;
        }

        boolean isData() {
            return type == OperationType.WRITE || type == OperationType.READ;
        }
    }

    private final Scheduler scheduler;
    private final long callbackTimeoutMs;
    private final long minDataIntervalMs;
    private final ArrayDeque<GattOperation> pending = new ArrayDeque<>();
    private long sessionId;
    private GattOperation running;
    private long lastDataStart = -1;
    private final Runnable timeout = this::onTimeout;
    private final Runnable next = this::startNext;

    public OperationQueue(Scheduler scheduler, long callbackTimeoutMs, long minDataIntervalMs) {
        this.scheduler = scheduler;
        this.callbackTimeoutMs = callbackTimeoutMs;
        this.minDataIntervalMs = minDataIntervalMs;
    }

    /** Drops every queued and running operation and makes the given session the current one. */
    public synchronized void reset(long sessionId) {
        this.sessionId = sessionId;
        pending.clear();
        running = null;
        lastDataStart = -1;
        scheduler.removeCallbacks(timeout);
        scheduler.removeCallbacks(next);
    }

    /**
     * Queues the operations, in order, for the session.
     *
     * @return false when the session is not the current one (nothing is queued)
     */
    public boolean enqueue(long sessionId, GattOperation... operations) {
        synchronized (this) {
            if (sessionId == 0 || sessionId != this.sessionId) {
                return false;
            }
            for (GattOperation operation : operations) {
                pending.addLast(operation);
            }
            if (running != null) {
                return true;
            }
        }
        startNext();
        return true;
    }

    /** Reports the callback of a running operation of the given type. */
    public void complete(long sessionId, OperationType type, boolean success) {
        GattOperation done;
        synchronized (this) {
            if (sessionId != this.sessionId || running == null || running.type != type
                    || !running.completesByCallback) {
                return;
            }
            done = running;
            running = null;
            scheduler.removeCallbacks(timeout);
            if (!success) {
                pending.clear();
            }
        }
        finish(done, success);
    }

    private void finish(GattOperation operation, boolean success) {
        if (success) {
            if (operation.afterSuccess != null) {
                operation.afterSuccess.run();
            }
            startNext();
        } else if (operation.onFailure != null) {
            operation.onFailure.run();
        }
    }

    private void startNext() {
        GattOperation operation;
        synchronized (this) {
            if (running != null || pending.isEmpty()) {
                return;
            }
            operation = pending.peekFirst();
            if (operation.isData() && lastDataStart >= 0) {
                long wait = lastDataStart + minDataIntervalMs - scheduler.now();
                if (wait > 0) {
                    scheduler.removeCallbacks(next);
                    scheduler.postDelayed(next, wait);
                    return;
                }
            }
            pending.pollFirst();
            running = operation;
            if (operation.isData()) {
                lastDataStart = scheduler.now();
            }
        }
        boolean started;
        try {
            started = operation.starter.start();
        } catch (RuntimeException e) {
            started = false;
        }
        synchronized (this) {
            if (running != operation) {
                return;
            }
            if (!started) {
                running = null;
                pending.clear();
            } else if (operation.completesByCallback) {
                scheduler.postDelayed(timeout, callbackTimeoutMs);
                return;
            } else {
                running = null;
            }
        }
        finish(operation, started);
    }

    private void onTimeout() {
        GattOperation expired;
        synchronized (this) {
            if (running == null) {
                return;
            }
            expired = running;
            running = null;
            pending.clear();
        }
        if (expired.onFailure != null) {
            expired.onFailure.run();
        }
    }
}
