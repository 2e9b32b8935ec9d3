// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

/** A named way of drawing: vertex layout and primitive. */
public class RenderType extends RenderStateShard {
    private final VertexFormat format;
    private final VertexFormat.Mode mode;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode) {
        super(name, () -> {}, () -> {});
        this.format = format;
        this.mode = mode;
    }

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
            boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        this(name, format, mode);
    }

    /** A render type made of the state's shards, which draw nothing here. */
    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
            boolean sortOnUpload, CompositeState state) {
        // Ignores the buffer size, both flags and the composite state; Minecraft builds a type
        // whose setup and teardown run every shard.
        return new RenderType(name, format, mode);
    }

    public String name() {
        return name;
    }

    public VertexFormat format() {
        return format;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    /** Opaque terrain blocks. */
    public static RenderType solid() {
        return Types.SOLID;
    }

    public static RenderType lines() {
        return Types.LINES;
    }

    /** Untextured coloured quads, blended: for flames, beams and trails. */
    public static RenderType lightning() {
        return Types.LIGHTNING;
    }

    /** One instance per texture, so buffer sources batch a texture's quads together. */
    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return Types.ENTITY_CUTOUT_NO_CULL.computeIfAbsent(texture, key -> new RenderType(
                "entity_cutout_no_cull[" + key + "]", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS));
    }

    @Override
    public String toString() {
        return "RenderType[" + name + "]";
    }

    public static final class CompositeState {
        public static CompositeStateBuilder builder() {
            return new CompositeStateBuilder();
        }

        public static final class CompositeStateBuilder {
            public CompositeStateBuilder setShaderState(ShaderStateShard shader) {
                return this;
            }

            public CompositeStateBuilder setTextureState(TextureStateShard texture) {
                return this;
            }

            public CompositeStateBuilder setTransparencyState(TransparencyStateShard transparency) {
                return this;
            }

            public CompositeStateBuilder setCullState(CullStateShard cull) {
                return this;
            }

            public CompositeStateBuilder setWriteMaskState(WriteMaskStateShard writeMask) {
                return this;
            }

            /**
             * Each setter above drops its shard, so the built state holds nothing, unlike
             * Minecraft's.
             */
            public CompositeState createCompositeState(boolean outline) {
                return new CompositeState();
            }
        }
    }

    private static final class Types {
        /**
         * Uses the entity vertex layout, whereas Minecraft's solid type uses the block layout.
         */
        static final RenderType SOLID = new RenderType("solid", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS);
        static final RenderType LINES = new RenderType("lines", DefaultVertexFormat.POSITION_COLOR_NORMAL, VertexFormat.Mode.LINES);
        static final RenderType LIGHTNING = new RenderType("lightning", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS);
        static final Map<ResourceLocation, RenderType> ENTITY_CUTOUT_NO_CULL = new ConcurrentHashMap<>();
    }
}
