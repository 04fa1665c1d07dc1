/*
 * computeEqualities matches the common prefix and suffix directly, then runs the Myers forward
 * search over the middle. It snapshots the diagonal array before each round, so that backtrack can
 * walk from the end point back to the origin and record each diagonal step as a match. Rounds are
 * capped by limit and passed to the CancelCheck. For a = [1,2,3] and b = [1,4,3], one line matches
 * at each end and the result is [0, -1, 2].
 */
package nortania;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Myers O(ND) longest common subsequence of two id sequences. */
final class SequenceDiffer {
    private final int[] a;
    private final int[] b;
    private final CancelCheck signal;
    private final int limit;

    SequenceDiffer(HashedSequences sequences, Substitutions substitutions, CancelCheck signal, int limit) {
        this.a = sequences.left;
        this.b = sequences.right;
        this.signal = signal;
        this.limit = limit;
    }

    /** For each left line the matched right line or -1; past the edit-distance limit only prefix and suffix match. */
    int[] computeEqualities() throws DiffCancelledException {
        int[] eq = new int[a.length];
        Arrays.fill(eq, -1);
        int p = 0;
        while (p < a.length && p < b.length && a[p] == b[p]) {
            eq[p] = p;
            p++;
        }
        int s = 0;
        // The suffix scan stops where the prefix ended, so no line is matched twice.
        while (s < a.length - p && s < b.length - p && a[a.length - 1 - s] == b[b.length - 1 - s]) {
            eq[a.length - 1 - s] = b.length - 1 - s;
            s++;
        }
        // off shifts diagonal k = x - y, which ranges from -(n+m) to n+m, to a nonnegative index
        // into v.
        int n = a.length - p - s, m = b.length - p - s, off = n + m + 1;
        int[] v = new int[2 * off + 1];
        List<int[]> trace = new ArrayList<>(); // v over k in [-d-1, d+1] before round d
        for (int d = 0; d <= Math.min(n + m, limit); d++) {
            signal.check(d);
            // This copy holds v as round d-1 left it, which backtrack needs to find the step into
            // round d; keeping 2d+3 entries per round makes memory grow with the square of the
            // distance.
            trace.add(Arrays.copyOfRange(v, off - d - 1, off + d + 2));
            for (int k = -d; k <= d; k += 2) {
                // Coming from diagonal k+1 keeps x (a line of b only), and coming from k-1 adds
                // one to x (a line of a only); the larger x wins, and the edges k = -d and k = d
                // have only one choice.
                int x = k == -d || k != d && v[off + k - 1] < v[off + k + 1] ? v[off + k + 1] : v[off + k - 1] + 1;
                int y = x - k;
                while (x < n && y < m && a[p + x] == b[p + y]) {
                    x++;
                    y++;
                }
                v[off + k] = x;
                // Both ends reached, so d is the edit distance of the middle part.
                if (x >= n && y >= m) {
                    backtrack(eq, trace, p, n, m);
                    return eq;
                }
            }
        }
        // Reached only when the limit stops the search first, so the middle lines keep -1.
        return eq;
    }

    private void backtrack(int[] eq, List<int[]> trace, int p, int x, int y) {
        for (int d = trace.size() - 1; d >= 0; d--) {
            int[] v = trace.get(d);
            int k = x - y, prevX = 0, prevY = 0;
            if (d > 0) {
                // Repeats the forward choice on the snapshot, where diagonal k' is stored at index
                // k' + d + 1.
                int prevK = k == -d || k != d && v[k + d] < v[k + d + 2] ? k + 1 : k - 1;
                prevX = v[prevK + d + 1];
                prevY = prevX - prevK;
            }
            // The diagonal run between the previous end point and (x, y) consists of equal lines.
            while (x > prevX && y > prevY) {
                x--;
                y--;
                eq[p + x] = p + y;
            }
            x = prevX;
            y = prevY;
        }
    }
}
