/*
 * Configures a ContentsModel for ChangesView with fixed settings: the default diff strength, move
 * detection taken from a system-property setting, and access checks against the UI thread given at
 * construction.
 */
package nortania;

import com.syntevo.q.core.prop.BooleanProperty;

import java.util.List;

// ChangesView's model: move detection, current settings, UI-thread checks; carets are the panes' tracked positions.
final class ChangesModel extends ContentsModel {
    ChangesModel(Thread uiThread, List<InnerLocation> carets) {
        // One Env record serves as settings provider, resolve settings and thread checker, so all
        // three share the same UI thread.
        Env env = new Env(uiThread);
        super(carets, new MoveResolver(), env, env);
    }

    private record Env(Thread uiThread) implements SettingsProvider, ResolveSettings, ThreadChecker {
        /**
         * Shared by every instance; getValue reads the system property again on each call, so a
         * changed property takes effect at the next check.
         */
        private static final BooleanProperty MOVE_DETECTION = new MoveDetectionProperty();

        @Override
        public DiffStrength getDiffStrength() {
            return DiffStrength.DEFAULT;
        }

        @Override
        public ResolveSettings getResolveSettings() {
            return this;
        }

        @Override
        public boolean isEnabled() {
            return MOVE_DETECTION.getValue();
        }

        @Override
        public void checkAccess() {
            Assert.check(Thread.currentThread() == uiThread);
        }

        @Override
        public void checkBackgroundAccess() {
            Assert.check(Thread.currentThread() != uiThread);
        }
    }
}
