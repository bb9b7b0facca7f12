package unnamed

/**
 * Runs commands and reports a [ShellResult] for each one.
 */
interface CommandRunner {
    companion object {
        /**
         * Checks each item in turn, keeping list order; an empty list gives an empty result.
         */
        suspend fun collectResults(checker: CommandRunner, items: List<String>): List<ShellResult> =
            items.map { checker.check(it) }
    }

    suspend fun check(item: String): ShellResult
    suspend fun checkAll(items: List<String>): List<ShellResult>

    /** One command, as [check] runs it. */
    suspend fun run(command: String): ShellResult = check(command)
}
