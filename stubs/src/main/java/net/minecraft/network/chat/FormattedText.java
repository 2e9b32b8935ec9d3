// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();

    static FormattedText of(String text) {
        return () -> text;
    }
}
