/*
 * Immutable value of three ints, uid, rule and chain, equal only when all three match and printed
 * in that order.
 */
package unnamed;

public final class UidRule {
    public final int chain;
    public final int rule;
    public final int uid;

    /**
     * Arguments come in uid, rule, chain order, the reverse of the field declarations.
     */
    public UidRule(int uid, int rule, int chain) {
        this.uid = uid;
        this.rule = rule;
        this.chain = chain;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UidRule)) {
            return false;
        }
        UidRule uidRule = (UidRule) obj;
        return this.uid == uidRule.uid && this.rule == uidRule.rule && this.chain == uidRule.chain;
    }

    @Override
    public final int hashCode() {
        // Equals 31*(31*uid + rule) + chain; for example, uid 1, rule 2 and chain 3 give 1026.
        return Integer.hashCode(this.chain) + ((Integer.hashCode(this.rule) + (Integer.hashCode(this.uid) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "UidRule(uid=" + this.uid + ", rule=" + this.rule + ", chain=" + this.chain + ")";
    }
}
