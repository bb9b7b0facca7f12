/*
 * Splits a CharSequence into lines, treating \n, \r and the pair \r\n as one break each and
 * leaving the breaks out of the results. hasNext scans ahead and caches where the line ends and
 * how long its break is. next returns that cached line and moves index past the break, so hasNext
 * may be called any number of times between calls to next.
 */
package unnamed;

import kotlin.jvm.internal.markers.KMappedMarker;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class LineIterator implements Iterator, KMappedMarker {
    public final CharSequence text;
    // 0 = next line not computed yet, 1 = next line ready, 2 = finished
    public int state;
    /**
     * Start of the line that next will return.
     */
    public int index;
    public int lineEnd;
    /**
     * Length of the break after the cached line, or -1 once the cached line runs to the end of the
     * text.
     */
    public int nextStart;

    public LineIterator(CharSequence charSequence) {
        this.text = charSequence;
    }

    @Override
    public final boolean hasNext() {
        int currentState = this.state;
        if (currentState != 0) {
            return currentState == 1;
        }
        int delimiterLength = this.nextStart;
        // A value of -1 means the last line was already returned, so iteration ends.
        if (delimiterLength < 0) {
            this.state = 2;
            return false;
        }
        int end = this.text.length();
        int start = this.index;
        int pos = start;
        while (true) {
            if (pos >= this.text.length()) {
                delimiterLength = -1;
                break;
            }
            char charAt = this.text.charAt(pos);
            if (charAt == '\n' || charAt == '\r') {
                // A \r counts as length 2 only when a \n follows it; for "a\r\nb" the first line
                // ends at 1 and the next one starts at 3.
                if (charAt != '\r' || pos + 1 >= this.text.length() || this.text.charAt(pos + 1) != '\n') {
                    delimiterLength = 1;
                } else {
                    delimiterLength = 2;
                }
                end = pos;
                break;
            } else {
                pos++;
            }
        }
        this.state = 1;
        this.nextStart = delimiterLength;
        this.lineEnd = end;
        return true;
    }

    @Override
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        this.state = 0;
        int end = this.lineEnd;
        int start = this.index;
        // Text that ends in a break, such as "a\n", gives a final empty line, and empty text gives
        // a single empty line.
        this.index = this.nextStart + end;
        return this.text.subSequence(start, end).toString();
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
