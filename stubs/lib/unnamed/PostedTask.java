package unnamed;

/** Stands in for the library task that DelegatingRunnable kind 10 posts (the R8 build keeps no other trace of it): its body runs. */
public class PostedTask {
    private final Runnable body;

    public PostedTask(Runnable body) {
        this.body = body;
    }

    public static void execute(PostedTask task) {
        task.body.run();
    }
}
