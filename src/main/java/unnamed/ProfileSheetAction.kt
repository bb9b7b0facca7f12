package unnamed

/** A text callback of the profile sheet; kind 1 saves the current state as a profile named by the text. */
class ProfileSheetAction(private val sheet: ProfilesBottomSheet, private val kind: Int) : ValueCallback {
    override fun apply(value: Any?): Any? {
        if (kind == 1) sheet.saveCurrent(value as String)
        return Unit
    }
}
