// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package com.mojang.blaze3d.platform;

import net.minecraft.network.chat.Component;

public final class InputConstants {
    private InputConstants() {
    }

    /** A keyboard key by its GLFW key code. */
    public record Key(int value) {
        public int getValue() {
            return value;
        }

        /** The key's name as the controls screen shows it; letters and digits by themselves. */
        public Component getDisplayName() {
            boolean printable = value >= '0' && value <= '9' || value >= 'A' && value <= 'Z';
            // Other keys become a translation key built from the numeric code here; Minecraft uses
            // named keys such as key.keyboard.escape.
            return printable ? Component.literal(String.valueOf((char) value)) : Component.translatable("key.keyboard." + value);
        }
    }
}
