package com.norlavik.shizuwall.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.BuildersKt;
import unnamed.CoroutineScopeKt;
import unnamed.Dispatchers;
import unnamed.Intrinsics;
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
        if (!Intrinsics.areEqual(intent.getAction(), "shizuwall.PROFILE")) return;
        final String profileName = intent.getStringExtra("profile");
        final String profileId = intent.getStringExtra("profile_id");
        PendingResult pending = goAsync();
        BuildersKt.M(CoroutineScopeKt.CoroutineScope(Dispatchers.b), null, null, new SuspendTask(profileId, context, profileName, intent, pending, null), 3);
    }
}
