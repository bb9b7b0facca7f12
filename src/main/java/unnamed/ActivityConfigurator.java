/*
 * Callback contract for applying setup to a ComponentActivity that the caller passes in.
 */
package unnamed;

import androidx.activity.ComponentActivity;

public interface ActivityConfigurator {
    void configure(ComponentActivity activity);
}
