/*
 * Declares a boolean preference, default false and applied without restart, that decides whether
 * Ignore Whitespace is reset on events such as a file selection change.
 */
package nortania;

import com.syntevo.q.core.prop.BooleanOption;
import com.syntevo.q.core.prop.QPropDescB;

class AutoResetIgnoreWhitespaceOption extends @QPropDescB(key = "changes.autoResetIgnoreWhitespace", def = false, needsRestart = false, desc = """
        If set to `true`, 'Ignore Whitespace' will be reset under certain conditions (e.g., when the file selection changes); if set to `false` 'Ignore Whitespace' is remembered.\
        """) BooleanOption {
}
