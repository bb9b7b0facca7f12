package unnamed

import kotlinx.coroutines.CoroutineScope

/** The update check's fetch, run off the main thread (BackgroundCoroutine case 11): the latest release, or null. */
class UpdateFetchTask(arity: Int, completion: Any?, kind: Int) : suspend (CoroutineScope) -> ReleaseInfo? {
    override suspend fun invoke(scope: CoroutineScope): ReleaseInfo? = UpdateChecker.fetchLatestRelease()
}
