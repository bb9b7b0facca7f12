/*
 * Exposes a text label and lets a LabelListener be registered with the implementer.
 */
package unnamed;

public interface Describable {
   String getLabel();

   void addListener(LabelListener listener);
}
