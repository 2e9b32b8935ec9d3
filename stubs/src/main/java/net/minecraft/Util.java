// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Util {
    private static final ExecutorService IO_POOL = Executors.newCachedThreadPool(task -> {
        // Every worker gets the same name here, while the game numbers its IO worker threads.
        Thread thread = new Thread(task, "IO-Worker");
        thread.setDaemon(true);
        return thread;
    });

    private Util() {
    }

    /** The pool for blocking file work. */
    public static ExecutorService ioPool() {
        return IO_POOL;
    }
}
