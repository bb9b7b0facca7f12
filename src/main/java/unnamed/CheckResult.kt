package unnamed

/**
 * The result of a package check: [activePackages] are the packages the firewall blocks (or is to
 * block), [inactivePackages] those it leaves open. [available] is false only for [UNAVAILABLE],
 * the result of a check that could not reach the working mode's backend.
 *
 * PackageUtils.collectPackages builds it as `new CheckResult(active, inactive)`;
 * ActivityStateChecker.runCheck returns it for the main screen's backend check.
 */
class CheckResult @JvmOverloads constructor(
    @JvmField val activePackages: List<String>,
    @JvmField val inactivePackages: List<String>,
    @JvmField val available: Boolean = true,
) {
    companion object {
        /** The backend of the working mode did not answer: nothing was checked. */
        @JvmField
        val UNAVAILABLE = CheckResult(emptyList(), emptyList(), false)
    }
}
