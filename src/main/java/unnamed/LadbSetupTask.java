/*
 * Runs one of three static LadbSetupActivity steps, chosen by an action code fixed at
 * construction: 0 refreshes the setup state, 1 continues setup, and any other value finishes it.
 */
package unnamed;

import com.norlavik.shizuwall.LadbSetupActivity;

public final class LadbSetupTask implements Runnable {
    public final int action;
    public final LadbSetupActivity activity;

    public LadbSetupTask(LadbSetupActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                LadbSetupActivity.refreshSetupState(this.activity);
                return;
            case 1:
                LadbSetupActivity.continueSetup(this.activity);
                return;
            default:
                LadbSetupActivity.finishSetup(this.activity);
                return;
        }
    }
}
