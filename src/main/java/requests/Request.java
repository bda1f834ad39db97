/*
 * fetch completes its task at once with the stored link, so listeners added afterwards run
 * immediately.
 */
package requests;

import tasks.Task;

/** The link that started the activity, such as prsi://game/prs4. */
public class Request {
    private final String link;

    public Request(String link) { this.link = link; }

    public Task<Payload> fetch() {
        final Task<Payload> task = new Task<Payload>();
        task.complete(new Payload(link));
        return task;
    }
}
