/*
 * Client-side source of one tint color per flavor ingredient, which also registers the dynamic
 * fluid container colors for both ice cream buckets. get samples an item's baked model textures
 * once and caches the weighted average color. modelsReloaded empties that cache whenever models
 * are baked again, so colors follow the new textures.
 */
package com.mibelia.vsie.content.fluid;

import com.mibelia.vsie.registries.vsieFluids;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.model.DynamicFluidContainerModel;

@EventBusSubscriber(modid = "vsie", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class IceCreamFlavorColors {
    /**
     * Cache keyed by ingredient id; every stored value is an opaque ARGB color.
     */
    private static final Map<ResourceLocation, Integer> COLORS = new ConcurrentHashMap<>();

    private record SpriteTint(TextureAtlasSprite sprite, int tint) {
    }

    private IceCreamFlavorColors() {
    }

    @SubscribeEvent
    public static void modelsReloaded(ModelEvent.BakingCompleted event) {
        COLORS.clear();
    }

    @SubscribeEvent
    public static void registerBucketColors(RegisterColorHandlersEvent.Item event) {
        event.register(new DynamicFluidContainerModel.Colors(),
                vsieFluids.ICE_CREAM_BASE.get().getBucket(), vsieFluids.ICE_CREAM.get().getBucket());
    }

    public static int get(ResourceLocation ingredient) {
        return COLORS.computeIfAbsent(ingredient, IceCreamFlavorColors::sample);
    }

    // Averages the item's model textures, weighting opaque and saturated pixels more heavily
    private static int sample(ResourceLocation ingredient) {
        Optional<Item> item = BuiltInRegistries.ITEM.getOptional(ingredient);
        // Ids with no registered item yield opaque white.
        if (item.isEmpty()) return 0xffffffff;

        Minecraft minecraft = Minecraft.getInstance();
        ItemStack stack = item.get().getDefaultInstance();
        BakedModel model = minecraft.getItemRenderer().getModel(stack, null, null, 0);
        Map<SpriteTint, Boolean> sprites = new LinkedHashMap<>();

        // Index -1 stands for the quads with no side, followed by each of the six faces; the fixed
        // seed 42 makes every sampling pick the same quads.
        for (int i = -1; i < Direction.values().length; i++) {
            for (BakedQuad quad : model.getQuads(null, i < 0 ? null : Direction.values()[i], RandomSource.create(42L))) {
                // Tinted quads use the item color for their tint index; untinted ones use white,
                // which leaves their pixels unchanged.
                int tint = quad.isTinted() ? minecraft.getItemColors().getColor(stack, quad.getTintIndex()) : 0xffffffff;
                // The map serves as an ordered set, so a sprite and tint pair shared by many quads
                // is sampled only once.
                sprites.put(new SpriteTint(quad.getSprite(), tint), true);
            }
        }
        // Models with no quads fall back to their particle texture.
        if (sprites.isEmpty()) sprites.put(new SpriteTint(model.getParticleIcon(), 0xffffffff), true);

        double red = 0, green = 0, blue = 0, weightSum = 0;
        for (SpriteTint spriteTint : sprites.keySet()) {
            TextureAtlasSprite sprite = spriteTint.sprite();
            int width = sprite.contents().width(), height = sprite.contents().height();
            // The stride keeps samples to about 32 per axis: a sprite 16 wide uses step 1, 64 wide
            // uses step 2, and 100 wide uses step 4 for 25 samples.
            int stepX = Math.max(1, (width + 31) / 32), stepY = Math.max(1, (height + 31) / 32);
            // Scaling each sample by the area it stands for makes each sprite count about equally
            // whatever its resolution: 64 by 64 with step 2 gives 4/4096 per sample over 1024
            // samples, a total of 1.
            double pixelWeight = (double) stepX * stepY / (width * height);

            for (int y = 0; y < height; y += stepY) {
                for (int x = 0; x < width; x += stepX) {
                    int argb = sprite.getPixelRGBA(0, x, y);
                    // Pixels with alpha below 32 are skipped as nearly transparent.
                    if ((argb >>> 24) < 32) continue;
                    // The pixel is read with red in the low byte and blue in bits 16 to 23, while
                    // the tint has red in bits 16 to 23; each channel is multiplied by the tint
                    // channel divided by 255.
                    double r = (argb & 255) * (spriteTint.tint() >> 16 & 255) / 255.0;
                    double g = (argb >> 8 & 255) * (spriteTint.tint() >> 8 & 255) / 255.0;
                    double b = (argb >> 16 & 255) * (spriteTint.tint() & 255) / 255.0;
                    double vibrancy = (Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b))) / 255.0;
                    // Weight grows with alpha and with saturation: a gray pixel gets factor 0.25
                    // and a fully saturated one 1.25, five times as much.
                    double weight = pixelWeight * (argb >>> 24) * (0.25 + vibrancy);
                    red += r * weight; green += g * weight; blue += b * weight; weightSum += weight;
                }
            }
        }
        // If nothing was sampled the color is white; otherwise the weighted means of the three
        // channels form an opaque color.
        return weightSum == 0 ? 0xffffffff : 0xff000000 | ((int) (red / weightSum) << 16)
                | ((int) (green / weightSum) << 8) | (int) (blue / weightSum);
    }
}
