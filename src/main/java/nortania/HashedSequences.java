package nortania;

import java.util.HashMap;
import java.util.Map;

/** Both sides' lines as int ids; lines with equal comparison keys get the same id. */
final class HashedSequences {
    final int[] left;
    final int[] right;

    HashedSequences(LineHashes left, LineHashes right) {
        Map<String, Integer> ids = new HashMap<>();
        this.left = toIds(left, ids);
        this.right = toIds(right, ids);
    }

    private static int[] toIds(LineHashes lines, Map<String, Integer> ids) {
        int[] result = new int[lines.getCount()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.computeIfAbsent(lines.getKey(i), k -> ids.size());
        }
        return result;
    }
}
