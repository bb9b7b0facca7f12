package unnamed;

/**
 * Stands in for the private result lambda of androidx.profileinstaller.DeviceProfileWriter: passes
 * the result code and data to the writer's diagnostics callback.
 */
public final class DispatchTask implements Runnable {
    public final int code;
    public final int kind;
    public final AssetLoader writer;
    public final Object data;

    public DispatchTask(int code, int kind, AssetLoader writer, Object data) {
        this.code = code;
        this.kind = kind;
        this.writer = writer;
        this.data = data;
    }

    @Override
    public void run() {
        writer.callback.onResultReceived(code, data);
    }
}
