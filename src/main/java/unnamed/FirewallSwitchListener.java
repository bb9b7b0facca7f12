package unnamed;

import android.widget.CompoundButton;

import com.norlavik.shizuwall.ui.FirewallSettingsActivity;

/**
 * One listener class shared by the five settings switches. kind selects the handler.
 */
public final class FirewallSwitchListener implements CompoundButton.OnCheckedChangeListener {

   public final  int kind;
   public final  FirewallSettingsActivity activity;


   public FirewallSwitchListener(final FirewallSettingsActivity activity, int num) {
      this.kind = num;
      this.activity = activity;
   }

   @Override
   public final void onCheckedChanged(CompoundButton compoundButton, boolean bool) {
      switch (this.kind) {
         case 0 :
            FirewallSettingsActivity.onFirstSwitchChanged(this.activity, compoundButton, bool);
            return;
         case 1 :
            FirewallSettingsActivity.onSecondSwitchChanged(this.activity, compoundButton, bool);
            return;
         case 2 :
            FirewallSettingsActivity.onThirdSwitchChanged(this.activity, compoundButton, bool);
            return;
         case 3 :
            FirewallSettingsActivity.onFourthSwitchChanged(this.activity, compoundButton, bool);
            return;
         // Any kind other than 0 to 3 goes to the fifth handler.
         default :
            FirewallSettingsActivity.onFifthSwitchChanged(this.activity, compoundButton, bool);
      }
   }
}
