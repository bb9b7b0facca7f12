package unnamed;

import androidx.work.NetworkType;

/**
 * Stands in for R8's enum-unboxing helper, which PackageUtils's WorkTypeConverters copy calls:
 * an unboxed enum value is its ordinal + 1 (0 stands for null).
 */
public final class Formatter {
    private Formatter() {
    }

    /** The ordinal of an unboxed enum value. */
    public static int ordinalOf(int value) {
        return value - 1;
    }

    /** The name of an unboxed androidx.work.NetworkType value ("null" for 0). */
    public static String nameOf(int value) {
        NetworkType[] types = NetworkType.values();
        return value >= 1 && value <= types.length ? types[value - 1].name() : "null";
    }
}
