/*
 * Record of the diff strength: only the substitution bounds vary, and the substitution kind is
 * always EXACT.
 */
package nortania;

import java.util.Objects;

record DiffStrength(SubstitutionBounds bounds) {
    static final DiffStrength DEFAULT = new DiffStrength(new SubstitutionBounds(2000));

    Substitutions getSubstitutions() {
        return Substitutions.EXACT;
    }

    SubstitutionBounds getSubstitutionBounds() {
        return bounds;
    }

    /**
     * Uses Objects.equals, so two nulls count as the same.
     */
    static boolean isSame(DiffStrength a, DiffStrength b) {
        return Objects.equals(a, b);
    }
}
