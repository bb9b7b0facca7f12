package unnamed

import android.content.Context
import android.os.UserHandle
import android.os.UserManager
import com.norlavik.shizuwall.R

/** Labels for the Android users and profiles an app row can belong to. */
object UserProfiles {
    private const val PER_USER_RANGE = 100000

    /** The handle of Android user [userId], built from a uid of that user. */
    @JvmStatic
    fun handleOf(userId: Int): UserHandle = UserHandle.getUserHandleForUid(userId * PER_USER_RANGE)

    /**
     * "Work profile" for a profile of the current user (a work or clone profile), otherwise
     * "User N".
     */
    @JvmStatic
    fun getLabel(context: Context, userId: Int): String {
        val userManager = context.getSystemService(UserManager::class.java)
        val handle = handleOf(userId)
        val isProfile = userManager != null && handle != android.os.Process.myUserHandle() &&
            runCatching { handle in userManager.userProfiles }.getOrDefault(false)
        return if (isProfile) {
            context.getString(R.string.user_profile_work, userId)
        } else {
            context.getString(R.string.user_profile_other, userId)
        }
    }
}
