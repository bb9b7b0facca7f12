package unnamed;

import java.util.regex.Matcher;

/** The stdlib's internal regex helper (kotlin.text.RegexKt.findNext) for Java callers. */
public final class RuntimeHelpers {
    private RuntimeHelpers() {
    }

    /** The first match at or after [from], or null when there is none. */
    public static RegexMatch findMatch(Matcher matcher, int from, CharSequence input) {
        return matcher.find(from) ? new RegexMatch(matcher, input) : null;
    }
}
