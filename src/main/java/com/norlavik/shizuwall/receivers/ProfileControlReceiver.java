/*
 * Handles the shizuwall.PROFILE broadcast by reading its "profile" and "profile_id" extras and
 * moving the work onto a coroutine on the IO dispatcher. goAsync keeps the broadcast pending, and
 * the PendingResult goes to SuspendTask along with the context, the extras and the intent. This
 * method never finishes the PendingResult itself.
 */
package com.norlavik.shizuwall.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlin.jvm.internal.Intrinsics;
import unnamed.ProfileControlCompanion;
import unnamed.SuspendTask;

public final class ProfileControlReceiver extends BroadcastReceiver {

    public static final String EXTRA_FORCE_ENABLE =
        "force_enable";
    public static final ProfileControlCompanion Companion =
        new ProfileControlCompanion();
    private static final String TAG = "ProfileControl";

    @Override
    public void onReceive(Context context, Intent intent) {
        context.getClass();
        intent.getClass();
        // Other actions return before goAsync, so no broadcast is left pending for them.
        if (!Intrinsics.areEqual(intent.getAction(), "shizuwall.PROFILE")) return;
        final String profileName = intent.getStringExtra("profile");
        final String profileId = intent.getStringExtra("profile_id");
        // goAsync has to be called inside onReceive, before it returns, for the result to outlive
        // the method.
        PendingResult pending = goAsync();
        // Each broadcast gets a new scope whose job belongs to no component, so nothing here
        // cancels the task once the receiver returns.
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (kotlin.jvm.functions.Function2) new SuspendTask(profileId, context, profileName, intent, pending));
    }
}
