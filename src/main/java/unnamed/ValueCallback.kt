package unnamed

/** A callback that takes one value, such as a dialog's text (ProfileFieldCallback, ProfileSheetAction). */
fun interface ValueCallback {
    fun apply(value: Any?): Any?
}
