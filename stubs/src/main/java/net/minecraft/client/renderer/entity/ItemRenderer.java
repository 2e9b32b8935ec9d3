// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.client.renderer.entity;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Item models as flat generated ones: one untinted face textured with assets/<namespace>/textures/
 * item/<path>.png from the class path, or the missing texture (magenta and black) without one.
 */
public class ItemRenderer {
    private final Map<Item, BakedModel> models = new ConcurrentHashMap<>();

    public BakedModel getModel(ItemStack stack, Level level, LivingEntity entity, int seed) {
        // Ignores level, entity and seed, and applies no model overrides, unlike Minecraft, which
        // resolves overrides by item properties.
        return models.computeIfAbsent(stack.getItem(), ItemRenderer::bake);
    }

    private static BakedModel bake(Item item) {
        TextureAtlasSprite sprite = new TextureAtlasSprite(texture(BuiltInRegistries.ITEM.getKey(item)));
        List<BakedQuad> quads = List.of(new BakedQuad(sprite, -1));
        return new BakedModel() {
            @Override
            public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random) {
                return side == null ? quads : List.of();
            }

            @Override
            public TextureAtlasSprite getParticleIcon() {
                return sprite;
            }
        };
    }

    private static SpriteContents texture(ResourceLocation id) {
        // Reads the PNG from the class path per item; Minecraft stitches item textures into the
        // block atlas at resource load.
        String path = id == null ? null : "assets/" + id.getNamespace() + "/textures/item/" + id.getPath() + ".png";
        try (InputStream input = path == null ? null : Thread.currentThread().getContextClassLoader().getResourceAsStream(path)) {
            BufferedImage image = input == null ? null : ImageIO.read(input);
            if (image == null) return missing();
            int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
            for (int i = 0; i < pixels.length; i++) {
                int argb = pixels[i];
                pixels[i] = argb & 0xFF00FF00 | (argb >> 16 & 0xFF) | (argb & 0xFF) << 16;
            }
            return new SpriteContents(image.getWidth(), image.getHeight(), pixels);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    private static SpriteContents missing() {
        int[] pixels = new int[256];
        for (int i = 0; i < pixels.length; i++) pixels[i] = ((i & 15) < 8) == (i < 128) ? 0xFFF800F8 : 0xFF000000;
        return new SpriteContents(16, 16, pixels);
    }
}
