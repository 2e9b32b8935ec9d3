// Stand-in for NeoForge, written from how vsie calls it; not the real code.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;

/** A config layout: it fills in and corrects a loaded file, and takes the values from it. */
public interface IConfigSpec {
    /** Adds missing entries with their defaults and puts out-of-range values back; true when the file changed. */
    boolean correct(CommentedConfig config);

    void acceptConfig(CommentedConfig config);

    /** Whether it has taken the values of a file already. */
    boolean isLoaded();
}
