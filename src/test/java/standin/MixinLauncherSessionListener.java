// Stand-in for NeoForge's mod loader (mixin service and transforming class loader), written for this host; not the real code.
package standin;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

/**
 * Runs JUnit tests inside the transforming class loader: Jupiter loads test classes through the
 * thread context class loader, so test classes and all they touch get their mixins applied.
 */
public class MixinLauncherSessionListener implements LauncherSessionListener {
    /**
     * The thread's context class loader as found when the session opened; it is put back when the
     * session closes.
     */
    private ClassLoader previous;

    @Override
    public void launcherSessionOpened(LauncherSession session) {
        Thread thread = Thread.currentThread();
        previous = thread.getContextClassLoader();
        // Jupiter loads test classes through this loader, so it must be set before discovery for
        // mixins to be applied to them.
        thread.setContextClassLoader(MixinBoot.loader());
    }

    @Override
    public void launcherSessionClosed(LauncherSession session) {
        // Restores the loader saved on open, so code that runs later on this thread sees the
        // loader it had before.
        Thread.currentThread().setContextClassLoader(previous);
    }
}
