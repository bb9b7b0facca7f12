/*
 * Forwards checked-state changes from several switches to per-setting static handlers on the
 * settings activity, one listener per switch. The kind fixed at construction picks which handler
 * receives the activity, the switch and its new state.
 */
package unnamed;

import android.widget.CompoundButton;

import com.norlavik.shizuwall.ui.FirewallSettingsActivity;

public final class FirewallSwitchListener implements CompoundButton.OnCheckedChangeListener {

   public final  int kind;
   public final  FirewallSettingsActivity activity;


   public FirewallSwitchListener(final FirewallSettingsActivity activity, int kind) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
      // Example: a listener built with kind 2 passes a toggle to onAutoEnableOnProfileChanged and
      // returns at once.
      switch (this.kind) {
         case 0 :
            FirewallSettingsActivity.onSkipErrorDialogChanged(this.activity, compoundButton, isChecked);
            return;
         case 1 :
            FirewallSettingsActivity.onKeepErrorAppsSelectedChanged(this.activity, compoundButton, isChecked);
            return;
         case 2 :
            FirewallSettingsActivity.onAutoEnableOnProfileChanged(this.activity, compoundButton, isChecked);
            return;
         case 3 :
            FirewallSettingsActivity.onFloatingButtonChanged(this.activity, compoundButton, isChecked);
            return;
         // Any kind other than 0 to 3 goes to the move-selected-to-top handler.
         default :
            FirewallSettingsActivity.onMoveSelectedTopChanged(this.activity, compoundButton, isChecked);
      }
   }
}
