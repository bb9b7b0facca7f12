/*
 * Choreographer frame callback whose behaviour is chosen by the constructor used. Kind 0 runs a
 * DelegatingRunnable on the frame, and kind 1 schedules a ProfileInstallTask for the stored
 * Context on the main looper.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import androidx.profileinstaller.ProfileInstallerInitializer;

import java.util.Random;

public final class DelayedProfileInstallCallback implements Choreographer.FrameCallback {
    public final int kind;
    public final Object target;

    public DelayedProfileInstallCallback(ProfileInstallerInitializer profileInstallerInitializer, Context context) {
        this.kind = 1;
        this.target = context;
    }

    public DelayedProfileInstallCallback(DelegatingRunnable delegatingRunnable) {
        this.kind = 0;
        this.target = delegatingRunnable;
    }

    @Override
    public final void doFrame(long frameTimeNanos) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                ((DelegatingRunnable) target).run();
                return;
            default:
                Context context = (Context) target;
                // Messages from an async handler are not held back by sync barriers on the main
                // looper.
                Handler handler = Handler.createAsync(Looper.getMainLooper());
                Random random = new Random();
                // Math.max(1000, 1) is always 1000, so nextInt gives 0 to 999 and the delay falls
                // between 5000 and 5999 ms.
                handler.postDelayed(new ProfileInstallTask(context, 2), random.nextInt(Math.max(1000, 1)) + 5000);
                return;
        }
    }
}
