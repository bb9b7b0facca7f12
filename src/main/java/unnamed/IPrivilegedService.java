/*
 * IInterface contract of three calls, each taking ints, strings or a Bundle and returning nothing.
 */
package unnamed;

import android.os.Bundle;
import android.os.IInterface;

public interface IPrivilegedService extends IInterface {
    void bindApplication(Bundle args);
    void showPermissionConfirmation(int requestUid, int pid, String packageName, int uid);

    void dispatchRequestPermissionResult(int requestCode, Bundle data);
}
