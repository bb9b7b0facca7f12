/*
 * Acts as a single click listener whose action is picked by clickType, with target cast to the
 * type that case needs. Cases 0 to 3 and 6 forward to static handlers. Cases 4, 5 and 7 drive
 * text-field end icons, and case 8 opens the profile save dialog. Any other value treats target as
 * a MaterialSwitch. A target of the wrong type fails with ClassCastException on the click, not at
 * construction.
 */
package unnamed;

import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.norlavik.shizuwall.R;
import com.norlavik.shizuwall.ui.AppLockActivity;
import com.norlavik.shizuwall.ui.BackendSettingsActivity;
import com.norlavik.shizuwall.ui.BaseActivity;
import com.norlavik.shizuwall.ui.NotificationsSettingsActivity;
import com.norlavik.shizuwall.ui.SettingsActivity;
import com.google.android.material.materialswitch.MaterialSwitch;

public final class ClickDispatcher implements View.OnClickListener {
    public final Object target;
    public final int clickType;

    public ClickDispatcher(int clickType, Object target) {
        this.clickType = clickType;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (clickType) {
            case 0:
                AppLockActivity.handleAppLockClick((AppLockActivity) target, view);

                break;
            case 1:
                BackendSettingsActivity.handleBackendClick((BackendSettingsActivity) target, view);

                break;
            case 2:
                BaseActivity.onToolbarUpClick((BaseActivity) target, view);

                break;
            case 3:
                BaseActivity.toggleSwitchOnClick((SwitchCompat) target, view);

                break;
            case 4: {
                ClearTextEndIcon clearTextIcon = (ClearTextEndIcon) target;
                EditText editText = clearTextIcon.editText;
                // With no attached field this case does nothing and falls through to break.
                if (editText != null) {
                    Editable text = editText.getText();
                    // Focus is handed to the field only when the clicked view held it.
                    if (view.hasFocus()) {
                        clearTextIcon.editText.requestFocus();
                    }
                    if (text != null) {
                        text.clear();
                    }
                    // Refreshed after clearing so the icon reflects the now empty field.
                    clearTextIcon.refreshIconState();
                    return;
                }
            }
            break;
            case 5:
                DropdownEndIcon dropdownIcon = (DropdownEndIcon) target;
                dropdownIcon.toggleDropdown();

                break;
            case 6:
                NotificationsSettingsActivity.handleNotificationsClick((NotificationsSettingsActivity) target, view);

                break;
            case 7: {
                PasswordToggleEndIcon passwordToggle = (PasswordToggleEndIcon) target;
                TextView textView = passwordToggle.editText;
                if (textView != null) {
                    // The cursor position is read before the transformation method is swapped and
                    // restored afterwards; a value below 0 means no selection and is not restored.
                    int selectionEnd = textView.getSelectionEnd();
                    // Hidden means a PasswordTransformationMethod is installed; the click removes
                    // it to show the text, otherwise it installs the shared instance to mask it.
                    boolean isPasswordHidden = textView != null && (textView.getTransformationMethod() instanceof PasswordTransformationMethod);
                    if (isPasswordHidden) {
                        passwordToggle.editText.setTransformationMethod(null);
                    } else {
                        passwordToggle.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    if (selectionEnd >= 0) {
                        passwordToggle.editText.setSelection(selectionEnd);
                    }
                    passwordToggle.refreshIconState();
                }
            }
            break;
            case 8: {
                ProfilesBottomSheet sheet = (ProfilesBottomSheet) target;
                String title = sheet.context.getString(R.string.profile_save_current);
                // getClass serves only as a null check that throws if the lookup gave null; the
                // same holds for buttonText below.
                title.getClass();
                String buttonText = sheet.context.getString(R.string.profile_save);
                buttonText.getClass();
                // The dialog opens with an empty input.
                sheet.showInputDialog(title, "", buttonText, new ProfileSheetAction(sheet, 1));
            }
            break;
            default:
                // Reached for any clickType outside 0 to 8.
                SettingsActivity.toggleMaterialSwitchOnClick((MaterialSwitch) target, view);

                break;
        }
    }
}
