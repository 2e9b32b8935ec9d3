/*
 * Drives the custom device editor through the client GUI. Helpers render a frame and read back the
 * texts the font drew, click a drawn label, type into a field and open the editor by using the
 * turret terminal. The test creates a definition, saves it into a folder through the save screen,
 * then reopens the terminal and loads it from the listed folder. The other device tests reuse
 * these helpers.
 */
package com.mibelia.vsie.content.aeroie_custom;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mibelia.vsie.HostedWorld;
import com.mibelia.vsie.content.aeroie_custom.client.CustomDeviceEditorScreen;
import com.mibelia.vsie.registries.vsieItems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.Host;

public class CustomDeviceEditorTest extends HostedWorld {
    /** What a new frame draws as text. */
    static List<String> frame(Host host) {
        return drawn(host).stream().map(Font.Drawn::text).toList();
    }

    static List<Font.Drawn> drawn(Host host) {
        // Drains first so the list holds only what this frame draws, not texts left from earlier
        // frames.
        host.client().font.drainDrawn();
        host.renderFrame(1.0F);
        return host.client().font.drainDrawn();
    }

    /** Clicks the text a new frame draws. */
    public static void click(Host host, String text) {
        Font.Drawn drawn = drawn(host).stream().filter(d -> d.text().equals(text)).findFirst().orElseThrow(() -> new AssertionError("not drawn: " + text));
        // Clicks 2 pixels in from the label's top-left corner so the point falls inside it; a
        // label that isn't drawn fails the test.
        host.client().screen.mouseClicked(drawn.x() + 2, drawn.y() + 2, 0);
    }

    static Screen useTerminal(Host host) {
        Minecraft mc = host.client();
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(vsieItems.CUSTOM_TURRET_TERMINAL.get()));
        // Using the terminal must succeed, and the screen it opens becomes the current one.
        assertEquals(InteractionResult.SUCCESS, mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND));
        return mc.screen;
    }

    /** Clicks the screen at the point, clears the field there and types the text. */
    public static void type(Screen screen, double x, double y, String text) {
        screen.mouseClicked(x, y, 0);
        // The 64 presses bound the clearing: a field holding more than 64 characters keeps the
        // rest.
        for (int i = 0; i < 64; i++) screen.keyPressed(259, 0, 0);
        for (char c : text.toCharArray()) screen.charTyped(c, 0);
    }

    @Test
    void terminalOpensTheEditorWhoseDefinitionIsSavedIntoAFolderAndListedThere() {
        Minecraft mc = host.client();
        Screen editor = assertInstanceOf(CustomDeviceEditorScreen.class, useTerminal(host));
        assertTrue(frame(host).containsAll(List.of("Type: Turret", "Bones (1)", "root")));
        for (String skin : List.of("frame", "field", "button_idle"))
            assertTrue(host.lastGui().drawn().stream().anyMatch(d -> d.startsWith("blit vsie:textures/gui/custom_editor/metalworks/" + skin + ".png")), skin);
        type(editor, 270, 64, "Gun Mk2");
        // The button at x 205, 25 pixels above the bottom, opens the save screen.
        editor.mouseClicked(205, mc.screen.height - 25, 0);
        Screen save = mc.screen;
        // The save panel's layout is recomputed here. On a 480 by 270 screen the panel is 456 by
        // 246 at left 12, top 12, so the folder field is at y 12 + 246 - 85 = 173.
        int panelWidth = Math.min(520, save.width - 24), panelHeight = Math.min(340, save.height - 24);
        int left = (save.width - panelWidth) / 2, top = (save.height - panelHeight) / 2;
        type(save, left + 90, top + panelHeight - 85, "guns");
        // The name field is cleared so that the save is tried without a name; the folder stays
        // guns.
        type(save, left + 90, top + panelHeight - 55, "");
        save.mouseClicked(left + panelWidth - 180, top + panelHeight - 26, 0);
        assertSame(save, mc.screen, "an empty name is refused");
        type(save, left + 90, top + panelHeight - 55, "gun_mk2");
        save.mouseClicked(left + panelWidth - 180, top + panelHeight - 26, 0);
        assertSame(editor, mc.screen);
        // The definition is saved under the chosen folder as its name plus .turret.json in the
        // turret root.
        Path file = CustomDeviceStorage.rootForDeviceType("turret").resolve("guns/gun_mk2.turret.json");
        CustomDeviceDefinition saved = CustomDeviceDefinition.fromJson(assertDoesNotThrow(() -> Files.readString(file)));
        assertEquals("gun_mk2", saved.id);
        assertEquals("Gun Mk2", saved.name);

        mc.setScreen(null);
        Screen reopened = useTerminal(host);
        // A reopened editor starts without the saved definition; it shows only after the folder
        // entry and then its indented file entry are clicked.
        assertFalse(frame(host).contains("Gun Mk2"));
        click(host, "[Turret] guns");
        click(host, "  [Turret] gun_mk2");
        assertTrue(frame(host).contains("Gun Mk2"));
        assertSame(reopened, mc.screen);
    }
}
