/*
 * Finishes a batch firewall change on the activity: packages in packageNames with no entry in
 * errors are added to or removed from the activity's active set, which is then saved, and any
 * failures are reported. create copies the captured values into a fresh instance bound to a new
 * continuation. invoke builds one that way and runs invokeSuspend at once, so the whole body runs
 * in one step with no suspension point.
 */
package unnamed;

import kotlin.collections.CollectionsKt;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import android.widget.Toast;

import com.norlavik.shizuwall.R;
import com.norlavik.shizuwall.ui.MainActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class ApplyFirewallSelectionJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final /* synthetic */ boolean $enable;
    public final /* synthetic */ LinkedHashMap<String, ShellResult> $errors;
    public final /* synthetic */ boolean $keepSelection;
    public final /* synthetic */ AppInfo $appInfo;
    public final /* synthetic */ ArrayList<String> $packageNames;
    public final /* synthetic */ MainActivity this$0;

    public ApplyFirewallSelectionJob(ArrayList<String> packageNames, LinkedHashMap<String, ShellResult> errors, boolean enable, MainActivity mainActivity, boolean keepSelection, AppInfo appInfo, Continuation continuation) {
        super(2, continuation);
        this.$packageNames = packageNames;
        this.$errors = errors;
        this.$enable = enable;
        this.this$0 = mainActivity;
        this.$keepSelection = keepSelection;
        this.$appInfo = appInfo;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ApplyFirewallSelectionJob(this.$packageNames, this.$errors, this.$enable, this.this$0, this.$keepSelection, this.$appInfo, continuation);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        ApplyFirewallSelectionJob job = (ApplyFirewallSelectionJob) create(p1, (Continuation) p2);
        job.invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);

        // Successful packages are the requested ones minus the error keys, e.g. [a, b, c] with
        // errors {b} gives [a, c]; subtract yields a set, so a repeated name appears once.
        java.util.List<String> successful = CollectionsKt.toList(CollectionsKt.subtract(this.$packageNames, this.$errors.keySet()));

        if (this.$enable) {
            this.this$0.activeFirewallPackages.addAll(successful);
        } else {
            this.this$0.activeFirewallPackages.removeAll(CollectionsKt.toSet(successful));
        }

        // The set is saved on every run, even when every package failed and it did not change.
        this.this$0.saveActivePackages(this.this$0.activeFirewallPackages);

        if (this.$errors.isEmpty()) {
            return Unit.INSTANCE;
        }
        if (this.$enable) {
            boolean skipErrorDialog = this.this$0.sharedPreferences.getBoolean("skip_error_dialog", false);
            boolean keepErrorAppsSelected = this.this$0.sharedPreferences.getBoolean("keep_error_apps_selected", false);

            // Selections for the failed apps are reverted unless both preferences are true.
            if (!skipErrorDialog || !keepErrorAppsSelected) {
                this.this$0.revertSelection(CollectionsKt.toList(this.$errors.keySet()), !this.$keepSelection);
            }

            for (java.util.Map.Entry<String, ShellResult> entry : this.$errors.entrySet()) {
                String pkg = entry.getKey();
                ShellResult res = entry.getValue();
                // stderr is preferred, and stdout is kept only when stderr is empty, so a result
                // with empty stderr records its stdout text.
                String errMsg = res.stderr.length() == 0 ? res.stdout : res.stderr;
                // An earlier entry for the same package is replaced; entries for other packages
                // stay in the map and are all passed to the dialog.
                this.this$0.lastOperationErrorDetails.put(pkg, errMsg);
            }

            this.this$0.showOperationErrorsDialog(CollectionsKt.toList(this.$errors.keySet()), this.this$0.lastOperationErrorDetails);
        } else {
            this.this$0.revertSelection(CollectionsKt.toList(this.$errors.keySet()), !this.$keepSelection);
            // Unblock failures are reported with one toast naming only appInfo's app, even when
            // the error map holds several packages.
            Toast.makeText(this.this$0, this.this$0.getString(R.string.failed_to_unblock_app, this.$appInfo.appName), Toast.LENGTH_SHORT).show();
        }

        return Unit.INSTANCE;
    }
}
