// Stand-in for NeoForge's mod loader (mixin service and transforming class loader), written from how vsie calls it; not the real code.
package standin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;

/** Sends Mixin's log lines to slf4j. Mixin uses the same "{}" placeholders as slf4j. */
public final class MixinLogger extends LoggerAdapterAbstract {
    private final Logger logger;

    public MixinLogger(String name) {
        super(name);
        this.logger = LoggerFactory.getLogger(name);
    }

    @Override
    public String getType() {
        return "slf4j";
    }

    @Override
    public void catching(Level level, Throwable t) {
        log(level, "Catching " + t, t);
    }

    @Override
    public <T extends Throwable> T throwing(T t) {
        log(Level.ERROR, "Throwing " + t, t);
        return t;
    }

    @Override
    public void log(Level level, String message, Object... params) {
        switch (level) {
            // FATAL goes to error, because slf4j has no fatal level, whereas Mixin's log4j adapter
            // keeps FATAL as its own level.
            case FATAL, ERROR -> logger.error(message, params);
            case WARN -> logger.warn(message, params);
            case INFO -> logger.info(message, params);
            case DEBUG -> logger.debug(message, params);
            default -> logger.trace(message, params);
        }
    }

    @Override
    public void log(Level level, String message, Throwable t) {
        switch (level) {
            case FATAL, ERROR -> logger.error(message, t);
            case WARN -> logger.warn(message, t);
            case INFO -> logger.info(message, t);
            case DEBUG -> logger.debug(message, t);
            default -> logger.trace(message, t);
        }
    }
}
