/*
 * Applies the outcome of a package toggle to the main screen. It first adds or removes the toggled
 * packages in the activity's active firewall set and saves that set. It then reports any failed
 * packages, by reverting their selection, showing an error dialog or showing a toast. create
 * copies the captured values into a fresh instance bound to a new continuation. invoke runs that
 * instance's body to the end in the same call, because the body contains no suspension point.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

import android.content.SharedPreferences;
import android.widget.Toast;

import com.norlavik.shizuwall.ui.MainActivity;

import java.util.ArrayList;
import java.util.Set;

public final class ApplyPackagesCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ArrayList<String> packagesToToggle;
    public final boolean enable;
    public final MainActivity activity;
    public final ArrayList<String> failedPackages;
    public final boolean reportErrors;
    public final boolean revertToSelected;
    public final int messageRes;

    public ApplyPackagesCoroutine(ArrayList<String> packagesToToggle, boolean enable, MainActivity activity, ArrayList<String> failedPackages, boolean reportErrors, boolean revertToSelected, int messageRes, Continuation continuation) {
        super(2, continuation);
        this.packagesToToggle = packagesToToggle;
        this.enable = enable;
        this.activity = activity;
        this.failedPackages = failedPackages;
        this.reportErrors = reportErrors;
        this.revertToSelected = revertToSelected;
        this.messageRes = messageRes;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // The value argument is ignored. Each new instance shares the same list and activity
        // references as this one, so changes made to them through one instance are visible through
        // the other.
        return new ApplyPackagesCoroutine(this.packagesToToggle, this.enable, this.activity, this.failedPackages, this.reportErrors, this.revertToSelected, this.messageRes, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // A new instance is built on every call, and its result is discarded in favour of Unit.
        ApplyPackagesCoroutine coroutine = (ApplyPackagesCoroutine) create((CoroutineScope) scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // If the coroutine was resumed with a failed Result, its exception is rethrown here before
        // any state is touched.
        ResultKt.throwOnFailure(result);
        // An empty toggle list skips both the set update and the save, so nothing is written for
        // it.
        if (!this.packagesToToggle.isEmpty()) {
            Set activePackages = this.activity.activeFirewallPackages;
            if (this.enable) {
                activePackages.addAll(this.packagesToToggle);
            } else {
                activePackages.removeAll(this.packagesToToggle);
            }
            // The whole mutated set is passed back to be stored.
            this.activity.saveActivePackages(this.activity.activeFirewallPackages);
        }
        Unit unit = Unit.INSTANCE;
        // With no failures the work ends after the save, with no revert, dialog or toast.
        if (this.failedPackages.isEmpty()) {
            return unit;
        }
        // The error dialog is only offered for failures while enabling
        boolean showErrorDialog = this.reportErrors && this.enable;
        // keepSelected only becomes true on the dialog path, and only when both skip_error_dialog
        // and keep_error_apps_selected are set. In every other case a reported failure is
        // reverted.
        boolean keepSelected = false;
        if (showErrorDialog) {
            SharedPreferences preferences = this.activity.sharedPreferences;
            if (preferences == null) {
                Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
                throw null;
            }
            if (preferences.getBoolean("skip_error_dialog", false)) {
                preferences = this.activity.sharedPreferences;
                if (preferences == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
                    throw null;
                }
                keepSelected = preferences.getBoolean("keep_error_apps_selected", false);
            }
        }
        // Example: with reportErrors true and enable false, no dialog is offered, so the failures
        // are reverted and then a toast is shown. With reportErrors true, enable true and both
        // preferences true, the revert is skipped and the dialog is still shown.
        if (this.reportErrors && !keepSelected) {
            // The second argument is the inverse of revertToSelected.
            this.activity.revertSelection(this.failedPackages, !this.revertToSelected);
        }
        // skip_error_dialog is never read here, so it does not suppress this dialog; it only
        // decides whether keep_error_apps_selected is consulted.
        if (showErrorDialog) {
            this.activity.showOperationErrorsDialog(this.failedPackages, this.activity.lastOperationErrorDetails);
            return unit;
        }
        // The failure count is passed as the format argument, so three failed packages fill the
        // message's placeholder with 3.
        Toast.makeText(this.activity, this.activity.getString(this.messageRes, Integer.valueOf(this.failedPackages.size())), Toast.LENGTH_SHORT).show();
        return unit;
    }
}
