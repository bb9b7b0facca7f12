package unnamed

/** Selection keys of other users' apps: "userId:package"; a bare package is user 0's. */
object Utils {
    @JvmStatic
    fun hasUserPrefix(key: String): Boolean = key.substringBefore(':', "").toIntOrNull() != null

    @JvmStatic
    fun userIdOf(key: String): Int = if (hasUserPrefix(key)) key.substringBefore(':').toInt() else 0

    @JvmStatic
    fun packageOf(key: String): String = if (hasUserPrefix(key)) key.substringAfter(':') else key
}
