/*
 * Handles a string result for profile editing, with kind choosing the action. Kinds 0 and 1
 * re-read the profile by id from ProfileStore, save a copy carrying the new trimmed text or icon,
 * and refresh the bottom sheet. Any other kind forwards the text to a nested callback and then
 * dismisses the dialog.
 */
package unnamed;

import kotlin.text.StringsKt;

import kotlin.Unit;

import com.norlavik.shizuwall.ui.MainActivity;

public final class ProfileFieldCallback implements ValueCallback {
    public final Object target;
    public final Object payload;
    public final int kind;

    public ProfileFieldCallback(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final Object apply(Object text) {
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                ProfilesBottomSheet sheet = (ProfilesBottomSheet) this.target;
                Profile profile = (Profile) this.payload;
                MainActivity activity = sheet.activity;
                // Reading the stored profile by id applies the edit to its latest saved state
                // rather than to the copy captured when the callback was made; if the profile is
                // gone, nothing is saved but the sheet still refreshes.
                Profile updatedProfile = ProfileStore.findById(activity, profile.id);
                if (updatedProfile != null) {
                    // Example: "  Work " is stored as "Work".
                    String trimmedText = StringsKt.trim((String) text).toString();
                    ProfileStore.save(activity, Profile.copy(updatedProfile, trimmedText, null, null, null, false, null, 0, 509));
                }

                sheet.refresh(false);
                return unit;
            case 1:
                String icon = (String) text;
                ProfilesBottomSheet sheet2 = (ProfilesBottomSheet) this.target;
                Profile profile2 = (Profile) this.payload;
                MainActivity activity2 = sheet2.activity;
                Profile currentProfile = ProfileStore.findById(activity2, profile2.id);
                if (currentProfile != null) {
                    ProfileStore.save(activity2, Profile.copy(currentProfile, null, null, null, null, false, icon, 0, 383));
                }

                sheet2.refresh(false);
                // Only the icon change also updates the activity's profile button.
                sheet2.owner.activity.updateProfileButtonIcon();
                return unit;
            default:
                String fieldText = (String) text;
                ProfileFieldCallback callback = (ProfileFieldCallback) this.target;
                ProfileDialog dialog = (ProfileDialog) this.payload;
                // The nested callback runs before the dialog is dismissed.
                callback.apply(fieldText);
                dialog.dismiss();
                return unit;
        }
    }
}
