/*
 * Radial picker for the held custom tool's mode. There is one ring sector and icon per mode, the
 * first at the top and the rest clockwise, with the current mode also drawn in the centre. The
 * pointer picks a sector unless it is in a small central dead zone, and scrolling takes over until
 * the pointer leaves that zone. A left click or releasing the wheel key sends a switch packet when
 * the target differs and the same slot and mode are still held; the screen closes itself if they
 * change first.
 */
package com.mibelia.vsie.content.aeroie_custom.client;

import com.mibelia.vsie.content.aeroie_custom.CustomToolModes;
import com.mibelia.vsie.content.controlseat.client.HUD.HudAntialiasing;
import com.mibelia.vsie.foundation.client.CrispScreen;
import com.mibelia.vsie.network.aeroie_custom.SwitchCustomToolC2SPacket;
import com.mibelia.vsie.registries.ModNetworking;
import com.mibelia.vsie.registries.vsieKeyMappings;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

public final class CustomToolWheelScreen extends CrispScreen {
    private static final int CENTER_DEAD_ZONE = 12;
    private final InteractionHand hand; private final int slot; private final int source; private final ItemStack[] icons=new ItemStack[CustomToolModes.COUNT]; private int inner;
    private final int[] iconX=new int[icons.length]; private final int[] iconY=new int[icons.length];
    private int cx,cy,outer; private int selected=-1; private int scrollSelection; private boolean scrollMode; private boolean resolved;

    public CustomToolWheelScreen(InteractionHand hand,int slot,int source){super(Component.translatable("screen.vsie.custom_tool_wheel.title"));this.hand=hand;this.slot=slot;this.source=source;this.scrollSelection=source;for(int i=0;i<icons.length;i++)icons[i]=CustomToolModes.preview(i);}

    // Five sectors, the first centred straight up.
    private static int sector(double x,double y){double angle=Math.atan2(y,x)+Math.PI/2.0+Math.PI/CustomToolModes.COUNT;angle=(angle+Math.PI*2.0)%(Math.PI*2.0);return Math.floorMod((int)(angle/(Math.PI*2.0/CustomToolModes.COUNT)),CustomToolModes.COUNT);}

    /**
     * The radius is clamped to 36..62 and shrinks on small screens. The ring edges sit 17 above
     * and 18 below it, and icon i sits at the centre angle of sector i.
     */
    @Override protected void init(){cx=width/2;cy=height/2;int radius=Math.max(36,Math.min(62,Math.min(width/2-36,height/2-51)));outer=radius+17;inner=radius-18;for(int i=0;i<icons.length;i++){double angle=-Math.PI/2.0+i*Math.PI*2.0/icons.length;iconX[i]=cx+(int)Math.round(radius*Math.cos(angle));iconY[i]=cy+(int)Math.round(radius*Math.sin(angle));}}
    private int choice(double x,double y){if(scrollMode)return scrollSelection;double rx=x-cx,ry=y-cy;double d2=rx*rx+ry*ry;return d2>=CENTER_DEAD_ZONE*CENTER_DEAD_ZONE?sector(rx,ry):-1;}

    @Override public void render(GuiGraphics g,int mx,int my,float partial){
        g.fill(0,0,width,height,0x880F1820);
        selected=pointerChoice();
        drawWheel(g);
        for(int i=0;i<icons.length;i++){
            g.renderItem(icons[i],iconX[i]-8,iconY[i]-8);
        }
        g.renderItem(icons[source],cx-8,cy-8);
        g.drawCenteredString(font,title,cx,cy-outer-23,0xFFE7F7FF);
        Component label=selected>=0?icons[selected].getHoverName():icons[source].getHoverName();
        g.drawCenteredString(font,label,cx,cy+outer+10,0xFF9BE5F1);
        g.drawCenteredString(font,Component.translatable("screen.vsie.custom_tool_wheel.controls",
                vsieKeyMappings.KEY_AUTHORING_WHEEL.getTranslatedKeyMessage()),cx,cy+outer+25,0xFFB4C4CC);
        super.render(g,mx,my,partial);
    }
    @Override public boolean mouseClicked(double x,double y,int b){int choice=pointerChoice();if(b==1){onClose();return true;}if(b==0&&choice>=0)confirm(choice);return true;}
    /**
     * The first scroll starts from the hovered sector, or from the source mode inside the dead
     * zone. Scrolling up moves to the previous index with wrap, so with five modes 0 becomes 4.
     */
    @Override public boolean mouseScrolled(double x,double y,double sx,double yDelta){if(yDelta!=0){if(!scrollMode)scrollSelection=choice(x,y)>=0?choice(x,y):source;scrollMode=true;scrollSelection=Math.floorMod(scrollSelection-(int)Math.signum(yDelta),icons.length);}return true;}
    /**
     * Only leaving the dead zone ends scroll mode, so small movements at the centre keep the
     * scrolled choice.
     */
    @Override public void mouseMoved(double x,double y){if((x-cx)*(x-cx)+(y-cy)*(y-cy)>CENTER_DEAD_ZONE*CENTER_DEAD_ZONE)scrollMode=false;super.mouseMoved(x,y);}
    /**
     * In the dead zone the choice is -1, so releasing the key just closes the wheel.
     */
    @Override public boolean keyReleased(int key,int scan,int modifiers){if(vsieKeyMappings.KEY_AUTHORING_WHEEL.matches(key,scan)){confirm(pointerChoice());return true;}return super.keyReleased(key,scan,modifiers);}
    /**
     * Closes when the hotbar slot changes or the hand no longer holds a tool in the source mode,
     * because the wheel's source would then be stale.
     */
    @Override public void tick(){if(minecraft.player==null||minecraft.player.getInventory().selected!=slot||CustomToolModes.index(minecraft.player.getItemInHand(hand))!=source)onClose();}

    /**
     * Scales raw window pixels to GUI coordinates, so render and keyReleased can pick without
     * event coordinates.
     */
    private int pointerChoice(){double mx=minecraft.mouseHandler.xpos()*width/minecraft.getWindow().getScreenWidth();double my=minecraft.mouseHandler.ypos()*height/minecraft.getWindow().getScreenHeight();return choice(mx,my);}
    /**
     * `resolved` makes confirming one-shot, so a later click or key release does nothing. The slot
     * and mode are checked again before sending.
     */
    private void confirm(int choice){if(resolved)return;resolved=true;if(choice>=0&&choice!=source&&minecraft.player!=null&&minecraft.player.getInventory().selected==slot&&CustomToolModes.index(minecraft.player.getItemInHand(hand))==source)ModNetworking.sendToServer(new SwitchCustomToolC2SPacket(hand,slot,source,choice));onClose();}
    /**
     * `feather` is 1.25 physical pixels in GUI units, 0.625 at GUI scale 2. Each sector is trimmed
     * by 0.9° at both ends, leaving gaps of 1.8°. The render state changed here is restored in
     * finally even if building the buffer throws.
     */
    private void drawWheel(GuiGraphics g){g.flush();RenderSystem.disableDepthTest();RenderSystem.disableCull();RenderSystem.enableBlend();RenderSystem.defaultBlendFunc();RenderSystem.setShaderColor(1,1,1,1);try{RenderSystem.setShader(GameRenderer::getPositionColorShader);var buffer=Tesselator.getInstance().begin(VertexFormat.Mode.QUADS,DefaultVertexFormat.POSITION_COLOR);var pose=g.pose().last().pose();float feather=(float)(1.25/minecraft.getWindow().getGuiScale());double step=Math.PI*2.0/icons.length;double gap=Math.toRadians(0.9);for(int i=0;i<icons.length;i++){double start=-Math.PI/2.0+i*step-step/2.0+gap;double end=start+step-gap*2.0;HudAntialiasing.arc(buffer,pose,cx,cy,outer,outer-inner,start,end,feather,i==selected?0xF05B9EB4:0xE3263D4A);if(i==source)HudAntialiasing.arc(buffer,pose,cx,cy,inner+2,1.5f,start,end,feather,0xFF9BDFEA);}BufferUploader.drawWithShader(buffer.buildOrThrow());}finally{RenderSystem.setShaderColor(1,1,1,1);RenderSystem.disableBlend();RenderSystem.enableCull();RenderSystem.enableDepthTest();}}
    @Override public boolean isPauseScreen(){return false;}
}
