package unnamed

/** A task posted to the main screen (DelegatingRunnable kind 16). */
fun interface MainTask {
    fun run()
}

/** A callback posted to the main screen (DelegatingRunnable kind 17). */
fun interface MainCallback {
    fun onPosted()
}
