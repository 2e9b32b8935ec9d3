// Stand-in for NeoForge's mod loader (mixin service and transforming class loader), written from how vsie calls it; not the real code.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Child-first class loader that runs every class it defines through the Mixin transformer.
 * Class bytes and resources come from the parent (the application class loader); the packages
 * below and the classes of this machinery itself are left to the parent.
 */
public final class TransformingClassLoader extends ClassLoader {
    /** Package prefixes that are always loaded by the parent. */
    public static final List<String> PARENT_PACKAGES = List.of(
            "java.", "javax.", "jdk.", "sun.", "com.sun.",
            "org.spongepowered.", "org.objectweb.asm.", "com.llamalad7.mixinextras.",
            "org.junit.", "org.opentest4j.", "org.apiguardian.",
            "org.slf4j.", "com.google.");

    /** The boot, service and loader classes of this machinery (and their nested classes). */
    public static final Set<String> BOOT_CLASSES = Set.of(
            "standin.Main", "standin.MixinBoot", "standin.TransformingClassLoader",
            "standin.MixinService", "standin.MixinProperties", "standin.MixinAgent",
            "standin.MixinLogger", "standin.MixinLauncherSessionListener");

    /** Classes Mixin generates itself (e.g. for @ModifyArgs); they exist only in this loader. */
    private static final String SYNTHETIC_PACKAGE = "org.spongepowered.asm.synthetic.";

    private static final Logger LOG = LoggerFactory.getLogger("standin.MixinBoot");

    private final ClassLoader parent;
    private volatile MixinService service;
    private volatile IMixinTransformer transformer;

    TransformingClassLoader(ClassLoader parent) {
        super("standin-mixin", parent);
        this.parent = parent;
    }

    /** Starts transforming: from now on classes are defined with their mixins applied. */
    void start(MixinService service, IMixinTransformer transformer) {
        this.service = service;
        this.transformer = transformer;
    }

    /** True if the class is left to the parent loader. */
    public static boolean isParentClass(String name) {
        if (name.startsWith(SYNTHETIC_PACKAGE)) {
            return false;
        }
        int nested = name.indexOf('$');
        if (BOOT_CLASSES.contains(nested < 0 ? name : name.substring(0, nested))) {
            return true;
        }
        for (String prefix : PARENT_PACKAGES) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /** True if this loader has already defined the class (used by Mixin's class tracker). */
    boolean isDefined(String name) {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            return c != null && c.getClassLoader() == this;
        }
    }

    /**
     * Unlike the inherited ClassLoader.loadClass, which asks the parent first, this override sends
     * only the names isParentClass accepts to the parent. Every other class is defined here
     * through findClass, so a class the parent could also load becomes a separate class owned by
     * this loader.
     */
    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                c = isParentClass(name) ? parent.loadClass(name) : findClass(name);
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        IMixinTransformer t = transformer;
        if (t == null) {
            throw new ClassNotFoundException(name + " requested before the Mixin transformer is ready");
        }
        byte[] bytes = readClass(name);
        // With no bytes the transformer may generate a synthetic class, else it returns null.
        bytes = t.transformClassBytes(name, name, bytes);
        if (bytes == null) {
            // Not on the class path (e.g. a platform module class outside the listed packages).
            return parent.loadClass(name);
        }
        List<String> applied = service.takeApplied(name);
        Class<?> c = defineClass(name, bytes, 0, bytes.length);
        if (!applied.isEmpty()) {
            LOG.info("[standin] mixins applied to {}: {}", name, applied);
        }
        return c;
    }

    private byte[] readClass(String name) throws ClassNotFoundException {
        try (InputStream in = parent.getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }
}
