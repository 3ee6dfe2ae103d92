package com.brasavo.smarty.sdk.internal.utils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ordered list of listeners with no duplicates, compared by equals. Listeners may be removed,
 * including by themselves, while being notified. The class holds no lock.
 */
public class Listeners<T> {
    public interface Notifier<T> {
        void notify(T listener);
    }

    public interface ThrowingNotifier<T, E extends Throwable> {
        void notify(T listener) throws E;
    }

    private static final Logger logger = LoggerFactory.getLogger(Listeners.class);

    private Object owner;
    private List<T> listeners = new ArrayList<T>();
    private boolean notifying;
    private int notifyingIdx;
    private int notifyingEndIdx;
    private boolean notifyingInOrder;

    public Listeners(Object owner) {
        this.owner = owner;
    }

    /**
     * A duplicate is only logged as an error, not thrown.
     */
    public void addListener(T listener) {
        if (!containsListener(listener)) {
            logger.trace("Add listener. owner: {}, listener: {}", owner, listener);
            listeners.add(listener);
        } else {
            logger.error("Listener is already added. owner: {}, listener: {}", owner, listener);
        }
    }

    /**
     * While a notification runs, the cursor is moved so that no remaining listener is skipped or
     * notified twice.
     */
    public void removeListener(T listener) {
        int idx = listeners.indexOf(listener);
        if (idx != -1) {
            if (notifying) {
                if (notifyingInOrder) {
                    // If we remove listener after the last to be notified, then we don't have to repair notifyingIdx
                    // If we remove listener before the last to be notified, then we have to repair notifyingIdx
                    // If we remove last listener to be notified, then we have to repair notifyingIdx
                    if (idx <= notifyingIdx) {
                        // Example: with [A,B,C] and B being notified at index 1, removing A sets
                        // the index to 0. The following ++ then lands on C at its new index 1, and
                        // the end index drops from 3 to 2.
                        notifyingIdx--;
                    }
                    // A listener added during this pass lies past the end index.
                    if (idx < notifyingEndIdx) {
                        notifyingEndIdx--;
                    }
                } else {
                    // If we remove listener before (and not next) the next to be notified, then we have to repair notifyingIdx
                    // If we remove the next listener to be notified, we shouldn't decrement because it'll skip to the next-next
                    if (idx < notifyingIdx - 1) {
                        // Here the index points one past the current listener. Example: with
                        // [A,B,C] and C being notified, the index is 3. Removing A makes it 2, and
                        // the following -- then reaches B at index 0.
                        notifyingIdx--;
                    }
                }
            }
            logger.trace("Remove listener: owner: {}, listener: {}, idx: {}", owner, listener, idx);
            listeners.remove(idx);
        } else {
            logger.error("Listener is already removed. owner: {}, listener: {}", owner, listener);
        }
    }

    public boolean containsListener(T listener) {
        return listeners.contains(listener);
    }

    /**
     * Wraps the plain notifier so both variants share one loop.
     */
    public void notifyListeners(final Notifier<T> notifier) {
        notifyListeners(new ThrowingNotifier<T, RuntimeException>() {
            @Override
            public void notify(T listener) throws RuntimeException {
                notifier.notify(listener);
            }
        });
    }

    /**
     * A null notifier is ignored.
     */
    public <E extends Throwable> void notifyListeners(ThrowingNotifier<T, E> notifier) throws E {
        if (notifier == null) {
            return;
        }

        // You can remove a listener during notification iteration.
        // You can remove itself during notification iteration.
        notifying = true;
        notifyingInOrder = true;

        // idx can be more than current size because curListener can add new listeners.
        // So it must be dynamically calculated
        notifyingIdx = 0;
        // The end index is fixed here, so listeners added during this pass are not notified in it.
        notifyingEndIdx = listeners.size();
        while (notifyingIdx < notifyingEndIdx) {
            T listener = listeners.get(notifyingIdx);
            logger.trace("Notify listener. owner: {}, listener: {}, idx: {}", owner, listener, notifyingIdx);
            notifier.notify(listener);
            notifyingIdx++;
        }

        notifying = false;
    }

    public void notifyListenersInReverse(final Notifier<T> notifier) {
        notifyListenersInReverse(new ThrowingNotifier<T, RuntimeException>() {
            @Override
            public void notify(T listener) throws RuntimeException {
                notifier.notify(listener);
            }
        });
    }

    public <E extends Throwable> void notifyListenersInReverse(ThrowingNotifier<T, E> notifier) throws E {
        if (notifier == null) {
            return;
        }

        notifying = true;
        notifyingInOrder = false;

        // idx can be more than current size because curListener can add new listeners.
        // So it must be dynamically calculated
        notifyingIdx = listeners.size();
        notifyingEndIdx = 0;
        // Listeners added during this pass go past the starting index, so they are not notified in
        // it.
        while (notifyingIdx > notifyingEndIdx) {
            T listener = listeners.get(notifyingIdx - 1);
            logger.trace("Notify listener: owner: {}, listener: {}, idx: {}", owner, listener, notifyingIdx - 1);
            notifier.notify(listener);
            notifyingIdx--;
        }

        notifying = false;
    }
}
