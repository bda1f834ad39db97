/*
 * Holds one result and the listeners waiting for it. A listener added after completion runs at
 * once; complete calls the waiting listeners in the order they were added, then drops them.
 */
package tasks;

import java.util.ArrayList;
import java.util.List;

/** A result that comes now or later; listeners are called once it is complete. */
public class Task<T> {
    private final List<ResultListener<T>> listeners = new ArrayList<ResultListener<T>>();
    private boolean complete, successful;
    private T result;

    public void addListener(ResultListener<T> listener) {
        if (complete) listener.onComplete(this);
        else listeners.add(listener);
    }

    /** Completes the task; null is an unsuccessful result. */
    public void complete(T result) {
        this.result = result;
        // A null result marks failure, so a task can never succeed with null.
        successful = result != null;
        complete = true;
        for (ResultListener<T> listener : listeners) listener.onComplete(this);
        listeners.clear();
    }

    public boolean isSuccessful() { return successful; }
    public T getResult() { return result; }
}
