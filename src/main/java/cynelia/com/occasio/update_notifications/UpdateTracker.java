package cynelia.com.occasio.update_notifications;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class UpdateTracker {

    /**
     * One tracker per thread, so the stack is never shared across threads.
     */
    private static final ThreadLocal<UpdateTracker> instances = new ThreadLocal<UpdateTracker>() {
        @Override
        protected UpdateTracker initialValue() {
            return new UpdateTracker();
        }
    };

    public synchronized static UpdateTracker current() {
        return instances.get();
    }

    private final List<ObserverSet> stack = new ArrayList<>();

    /**
     * Collects the observer for a later update if a computation is running on this thread
     *
     * @return true if the update was deferred
     */
    public boolean tryDefer(Observer observer) {
        if (stack.isEmpty()) {
            return false;
        } else {
            // Goes to the innermost computation; the set keeps one entry per observer in each
            // round.
            stack.get(stack.size() - 1).add(observer);
            return true;
        }
    }

    /**
     * Runs the computation, then updates the deferred observers until no more updates are collected
     */
    public <ReturnObject> ReturnObject runAndNotify(Computation<ReturnObject> computation) {
        ReturnObject result;
        ObserverSet observersToNotify = new ObserverSet();
        stack.add(observersToNotify);
        try {
            result = computation.run();
        } finally {
            // Popped even if the computation throws; the exception then skips all deferred
            // updates.
            stack.remove(observersToNotify);
        }
        // Updates made in one round can defer more observers, so rounds repeat until one collects
        // nothing.
        while (!observersToNotify.isEmpty()) {
            ObserverSet observersToNotifyLocal = observersToNotify;
            observersToNotify = new ObserverSet();
            stack.add(observersToNotify);
            try {
                for (Observer observer : observersToNotifyLocal) {
                    // Calls the no-argument update directly, so this call is not deferred again.
                    observer.update();
                }
            } finally {
                stack.remove(observersToNotify);
            }
        }
        return result;
    }

    private UpdateTracker() {}

    public interface Computation<ReturnObject> {

        ReturnObject run();

    }

    // Identity equality so that removal from the stack takes out exactly this set
    private static class ObserverSet extends HashSet<Observer> {
        @Override
        public boolean equals(Object compareTo) {
            return this == compareTo;
        }
    }
}
