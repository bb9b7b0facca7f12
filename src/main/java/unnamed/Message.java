/*
 * Holds one command with two int arguments and a byte payload as an immutable-reference value.
 * Equality, hashing and text all treat the payload by content through Arrays. Two messages whose
 * bytes match in separate arrays are therefore equal and hash alike, and two null payloads also
 * match.
 */
package unnamed;

import java.util.Arrays;

public final class Message {
    public final int cmd;
    public final int arg0;
    public final int arg1;
    public final byte[] data;

    public Message(int cmd, int arg0, int arg1, byte[] data) {
        this.cmd = cmd;
        this.arg0 = arg0;
        this.arg1 = arg1;
        this.data = data;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Message) {
                Message message = (Message) other;
                if (this.cmd == message.cmd && this.arg0 == message.arg0 && this.arg1 == message.arg1 && Arrays.equals(this.data, message.data)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The fields are combined as ((cmd*31 + arg0)*31 + arg1)*31 + hash(data). Integer.hashCode
        // returns the int itself, and a null payload adds 0.
        return Arrays.hashCode(this.data) + ((Integer.hashCode(this.arg1) + ((Integer.hashCode(this.arg0) + (Integer.hashCode(this.cmd) * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "Msg(cmd=" + this.cmd + ", arg0=" + this.arg0 + ", arg1=" + this.arg1 + ", data=" + Arrays.toString(this.data) + ')';
    }
}
