package unnamed;

import java.io.BufferedReader;
import java.io.IOException;

/** Reads the helper daemon's reply on 127.0.0.1:18522: everything it writes until it closes. */
public final class ResponseReader {
    private ResponseReader() {
    }

    /** The reply up to end of stream, lines joined with "\n", without the trailing newline. */
    public static String readResponse(BufferedReader reader) throws IOException {
        StringBuilder reply = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            if (reply.length() > 0) {
                reply.append('\n');
            }
            reply.append(line);
        }
        return reply.toString();
    }
}
