/*
 * Coroutine body that runs after a LadbSetupActivity has tried to save a config, and logs the
 * outcome to the activity. The constructor's parameter order sets the mode: activity first gives 0
 * for pairing, and boolean first gives 1 for connect. create keeps that mode by calling the same
 * constructor form. invoke always returns Unit, and invokeSuspend rethrows a failed resume value
 * before logging.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import com.norlavik.shizuwall.LadbSetupActivity;

public final class SaveConfigCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    // 0 = pairing config result, 1 = connect config result
    public final int mode;
    public final LadbSetupActivity activity;
    public final boolean success;

    /**
     * Activity-first form; it always sets mode 0.
     */
    public SaveConfigCoroutine(LadbSetupActivity activity, boolean success, Continuation completion) {
        super(2, completion);
        this.mode = 0;
        this.activity = activity;
        this.success = success;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        int mode = this.mode;
        LadbSetupActivity ladbSetupActivity = this.activity;
        boolean success = this.success;
        switch (mode) {
            case 0:
                return new SaveConfigCoroutine(ladbSetupActivity, success, completion);
            default:
                // Mode 1 has to be rebuilt with the boolean-first constructor, because the other
                // form always sets mode 0.
                return new SaveConfigCoroutine(success, ladbSetupActivity, completion);
        }
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        int mode = this.mode;
        Unit unit = Unit.INSTANCE;
        switch (mode) {
            case 0:
                ((SaveConfigCoroutine) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(unit);
                return unit;
            default:
                ((SaveConfigCoroutine) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(unit);
                return unit;
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        int mode = this.mode;
        Unit unit = Unit.INSTANCE;
        LadbSetupActivity ladbSetupActivity = this.activity;
        boolean success = this.success;
        switch (mode) {
            case 0:
                ResultKt.throwOnFailure(result);
                ladbSetupActivity.appendLog(success ? "Pairing config saved" : "Failed to save pairing config");
                // The pairing code notification is shown whether the save succeeded or failed.
                ladbSetupActivity.showPairingCodeNotification();
                return unit;
            default:
                ResultKt.throwOnFailure(result);
                if (success) {
                    ladbSetupActivity.appendLog("Connect config saved");
                } else {
                    ladbSetupActivity.appendLog("Failed to save connect config");
                }
                return unit;
        }
    }

    /**
     * Boolean-first form, the only way to get mode 1.
     */
    public SaveConfigCoroutine(boolean success, LadbSetupActivity activity, Continuation completion) {
        super(2, completion);
        this.mode = 1;
        this.success = success;
        this.activity = activity;
    }
}
