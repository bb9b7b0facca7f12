package unnamed;

import java.util.Locale;

import kotlin.jvm.functions.Function0;

/**
 * The lazy checks of a ShellResult: kind 0 gives its output (stdout then stderr) in lower case,
 * kind 1 whether that output holds one of ShellResult.IGNORABLE_ERRORS.
 */
public final class ShellResultCheck implements Function0<Object> {
    private final ShellResult result;
    private final int kind;

    public ShellResultCheck(ShellResult result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        if (kind == 0) {
            return (result.stdout + "\n" + result.stderr).toLowerCase(Locale.ROOT);
        }
        String output = (String) result.lowerCaseOutput.getValue();
        for (Object error : ShellResult.IGNORABLE_ERRORS) {
            if (output.contains((String) error)) {
                return true;
            }
        }
        return false;
    }
}
