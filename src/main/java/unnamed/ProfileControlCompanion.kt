package unnamed

/** The companion of ProfileControlReceiver (the `shizuwall.PROFILE` broadcast); it holds nothing. */
class ProfileControlCompanion
