/*
 * One comparator whose sortKind, fixed at construction, picks one of several unrelated orderings.
 * Each kind casts both arguments to the type that ordering expects, so passing other types throws
 * ClassCastException. Kinds 4 and 5 swap the arguments to sort newest first, and kind 9, kind 10
 * and every higher value share a case-insensitive name order.
 */
package unnamed;

import kotlin.comparisons.ComparisonsKt;
import kotlin.text.StringsKt;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Comparator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SortComparator implements Comparator {
    public final int sortKind;

    public SortComparator(int id) {
        this.sortKind = id;
    }

    @Override
    public final int compare(Object binary1, Object binary2) {
        switch (this.sortKind) {
            case 0:
                // Kind 0 sorts int arrays ascending by their first element; an empty array throws
                // ArrayIndexOutOfBoundsException.
                return ((int[]) binary1)[0] - ((int[]) binary2)[0];
            case 1:
                PriorityItem prio1 = (PriorityItem) binary1;
                PriorityItem prio2 = (PriorityItem) binary2;

                // Kind 1 sorts ascending by priority.
                return prio1.priority - prio2.priority;

            case 2:
                PrefetchTask t1 = (PrefetchTask) binary1;
                PrefetchTask t2 = (PrefetchTask) binary2;

                // Kind 2 puts tasks with a RecyclerView before those without, then immediate tasks
                // first, then higher velocity first, then smaller distance first.
                boolean detached1 = t1.recyclerView == null;
                boolean detached2 = t2.recyclerView == null;
                if (detached1 != detached2) {
                    return detached1 ? 1 : -1;
                }

                boolean immediate1 = t1.immediate;
                boolean immediate2 = t2.immediate;
                if (immediate1 != immediate2) {
                    return immediate1 ? -1 : 1;
                }

                int score1 = t1.velocity;
                int score2 = t2.velocity;
                // For example, velocities 5 and 9 give 9 - 5 = 4, so the faster second task sorts
                // ahead.
                if (score1 != score2) {
                    return score2 - score1;
                }

                int distance1 = t1.distance;
                int distance2 = t2.distance;
                return distance1 - distance2;

            case 3:
                // Kind 3 compares the CommonUtils.sortKey values, and Kotlin's compareValues
                // places a null key before any non-null key.
                return ComparisonsKt.compareValues(CommonUtils.sortKey((String) binary1), CommonUtils.sortKey((String) binary2));

            case 4:
                AppInfo appInfo = (AppInfo) binary2;
                // Kind 4 reads the second argument first, so a later updateTime sorts earlier.
                return ComparisonsKt.compareValues(appInfo.updateTime, ((AppInfo) binary1).updateTime);

            case 5:
                AppInfo appInfo2 = (AppInfo) binary2;
                // Kind 5 is the same newest-first order, using installTime.
                return ComparisonsKt.compareValues(appInfo2.installTime, ((AppInfo) binary1).installTime);

            case 6:
                OrderedEntry entry1 = (OrderedEntry) binary1;
                OrderedEntry entry2 = (OrderedEntry) binary2;
                int order1 = entry1.order;
                int order2 = entry2.order;
                // Kind 6 sorts ascending by order.
                return order1 - order2;

            case 7:
                // Numbers missing or not parseable sort last.
                Pattern compile = Pattern.compile("(\\d+)");
                compile.getClass();
                String input = (String) binary1;
                input.getClass();
                Matcher matcher = compile.matcher(input);
                matcher.getClass();
                // Only the first run of digits counts: "v2.10" yields 2, and "item12" against
                // "item3" yields 12 against 3, so "item3" comes first.
                RegexMatch find = RuntimeHelpers.findMatch(matcher, 0, input);
                // A digit run that overflows int, such as "99999999999", makes toIntOrNull return
                // null and keeps this fallback.
                Integer number1 = Integer.MAX_VALUE;
                if (find != null) {
                    Integer parsed = StringsKt.toIntOrNull(find.matcher.group());
                    if (parsed != null) {
                        number1 = parsed;
                    }
                }

                Pattern compile2 = Pattern.compile("(\\d+)");
                compile2.getClass();
                String input2 = (String) binary2;
                input2.getClass();
                Matcher matcher2 = compile2.matcher(input2);
                matcher2.getClass();
                RegexMatch find2 = RuntimeHelpers.findMatch(matcher2, 0, input2);
                Integer number2 = Integer.MAX_VALUE;
                if (find2 != null) {
                    Integer parsed2 = StringsKt.toIntOrNull(find2.matcher.group());
                    if (parsed2 != null) {
                        number2 = parsed2;
                    }
                }
                // Strings whose numbers are equal compare as 0 regardless of their other text, so
                // "a5" and "b5" tie.
                return ComparisonsKt.compareValues(number1, number2);

            case 8:
                // Kind 8 orders views by their top edge, top to bottom.
                return ((View) binary1).getTop() - ((View) binary2).getTop();

            case 9:
                // Lowercasing under Locale.ROOT makes the order case-insensitive, so "apple" sorts
                // before "Zoom"; a null name throws NullPointerException.
                String name1 = ((TrackerRule) binary1).name;
                Locale locale = Locale.ROOT;
                String lowerCase = name1.toLowerCase(locale);
                lowerCase.getClass();

                String name2 = ((TrackerRule) binary2).name;
                String lowerCase2 = name2.toLowerCase(locale);
                lowerCase2.getClass();
                return ComparisonsKt.compareValues(lowerCase, lowerCase2);

            case 10:
                String name1b = ((TrackerRule) binary1).name;
                Locale locale2 = Locale.ROOT;
                String lowerCase3 = name1b.toLowerCase(locale2);
                lowerCase3.getClass();

                String name2b = ((TrackerRule) binary2).name;
                String lowerCase4 = name2b.toLowerCase(locale2);
                lowerCase4.getClass();
                return ComparisonsKt.compareValues(lowerCase3, lowerCase4);

            default:
                String name1c = ((TrackerRule) binary1).name;
                Locale locale3 = Locale.ROOT;
                String lowerCase5 = name1c.toLowerCase(locale3);
                lowerCase5.getClass();

                String name2c = ((TrackerRule) binary2).name;
                String lowerCase6 = name2c.toLowerCase(locale3);
                lowerCase6.getClass();
                return ComparisonsKt.compareValues(lowerCase5, lowerCase6);
        }
    }
}
