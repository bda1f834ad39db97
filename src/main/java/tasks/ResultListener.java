/*
 * Task calls it with the finished task, whose success and result the listener can read.
 */
package tasks;

public interface ResultListener<T> {
    void onComplete(Task<T> task);
}
