package unnamed;

/** Stands in for androidx.profileinstaller.DexProfileData (package-private): one dex file's profile. */
public final class ProfileEntry {
}
