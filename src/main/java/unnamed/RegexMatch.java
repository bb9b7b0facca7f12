package unnamed;

import java.util.regex.Matcher;

/**
 * One regex match over an input, the stdlib's internal MatcherMatchResult under the name the
 * project's code uses: Java code cannot name the internal class.
 */
public final class RegexMatch {
    public final Matcher matcher;
    public final CharSequence input;

    public RegexMatch(Matcher matcher, CharSequence input) {
        this.matcher = matcher;
        this.input = input;
    }
}
