// Stand-in for NeoForge's mod loader (mixin service and transforming class loader), written from how vsie calls it; not the real code.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Entry point: boots Mixin and runs standin.Host inside the transforming class loader. */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Throwable {
        ClassLoader loader = MixinBoot.loader();
        Thread.currentThread().setContextClassLoader(loader);
        Class<?> host = Class.forName("standin.Host", true, loader);
        Method main = host.getMethod("main", String[].class);
        try {
            main.invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
