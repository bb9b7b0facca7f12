/*
 * Abstract step applied to a SupportSQLiteDatabase by perform, tagged with an immutable position
 * and span.
 */
package unnamed;

import androidx.sqlite.db.SupportSQLiteDatabase;

public abstract class ActionItem
{
    public final int position;
    public final int span;

    public ActionItem(int position, int span)
    {
        this.position = position;
        this.span = span;
    }

    public abstract void perform(SupportSQLiteDatabase db);
}
