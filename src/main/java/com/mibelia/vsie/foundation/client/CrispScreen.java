/*
 * An abstract Screen base whose background step draws no blur behind the screen.
 */
package com.mibelia.vsie.foundation.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Base of the mod's editor screens: the world behind them is not blurred, so the editors' previews
 * and thin lines stay sharp.
 */
public abstract class CrispScreen extends Screen {
    protected CrispScreen(Component title) {
        super(title);
    }

    /**
     * The empty body replaces the default blur pass, so nothing is drawn at this step.
     */
    @Override
    protected void renderBlurredBackground(float partialTick) {
    }
}
