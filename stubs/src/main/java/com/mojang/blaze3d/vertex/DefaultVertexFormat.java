// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    /**
     * These formats are names only; Minecraft's formats list their vertex elements.
     */
    public static final VertexFormat POSITION_COLOR = new VertexFormat("position_color");
    public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat("position_tex_color");
    public static final VertexFormat POSITION_COLOR_NORMAL = new VertexFormat("position_color_normal");
    public static final VertexFormat NEW_ENTITY = new VertexFormat("new_entity");

    private DefaultVertexFormat() {
    }
}
