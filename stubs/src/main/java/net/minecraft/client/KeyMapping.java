// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.network.chat.Component;

/** A named control bound to a key; each press of the key is counted as a click. */
public class KeyMapping {
    private final String name;
    private final InputConstants.Key key;
    private final String category;
    private boolean down;
    private int clicks;

    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
        this.key = new InputConstants.Key(keyCode);
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public boolean isDown() {
        return down;
    }

    /** The key goes down or up, as the host's keyboard reports it; going down counts a click. */
    public void setDown(boolean down) {
        // Counting a click on going down is this stub's own behaviour. The game counts clicks in
        // KeyMapping.click on each key press, and its setDown only records whether the key is
        // held.
        if (down && !this.down) clicks++;
        this.down = down;
    }

    public boolean consumeClick() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    public boolean matches(int keyCode, int scanCode) {
        return keyCode == key.getValue();
    }

    public Component getTranslatedKeyMessage() {
        return key.getDisplayName();
    }
}
