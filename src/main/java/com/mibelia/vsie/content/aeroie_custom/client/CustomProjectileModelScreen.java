/*
 * Edits the visual model a custom projectile uses. The player picks a source (an OBJ asset
 * package, a stored decoration device or a GeckoLib import), cycles the resource root, and types
 * an offset and rotation for each axis. Each source path first saves the typed transforms into
 * `working`, then opens a child screen whose callback rebinds `working` to the new model with
 * those transforms carried over. Apply validates the model and checks that its OBJ resources exist
 * before passing `working` to `selected` and returning to `parent`; cancel returns without calling
 * `selected`.
 */
package com.mibelia.vsie.content.aeroie_custom.client;

import com.mibelia.vsie.content.aeroie_custom.CustomDeviceDefinition;
import com.mibelia.vsie.content.aeroie_custom.CustomDeviceResourceGuard;
import com.mibelia.vsie.content.aeroie_custom.CustomDeviceStorage;
import com.mibelia.vsie.content.aeroie_custom.CustomProjectileModel;
import com.mibelia.vsie.foundation.client.CrispScreen;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

final class CustomProjectileModelScreen extends CrispScreen {
    private static final String KEY = "screen.vsie.custom_projectile_model.";
    private static final List<String> ROOTS = List.of("decoration","turret","weapon","thruster","components");
    private final Screen parent; private final Consumer<CustomProjectileModel> selected; private CustomProjectileModel working;
    private String resourceType; private final EditBox[] offset=new EditBox[3], rotation=new EditBox[3]; private int left,top; private Component status=Component.empty();

    /**
     * Builds `working` from `initial`'s tag form, and edits reach the caller only through
     * `selected`. A disabled initial model starts on the owner's type as its resource root.
     */
    CustomProjectileModelScreen(Screen parent,String ownerType,CustomProjectileModel initial,Consumer<CustomProjectileModel> selected){super(Component.translatable(KEY+"title"));this.parent=parent;this.selected=selected;working=CustomProjectileModel.fromTag(initial.toTag());resourceType=initial.enabled()?initial.resourceType:ownerType;}
    @Override protected void init(){left=(width-420)/2;top=(height-290)/2;
        // Transforms are read before leaving because returning through setScreen runs init again,
        // which rebuilds the fields from `working`; values typed but not saved would be lost, and
        // an invalid value blocks the switch. The OBJ path puts the asset's model and texture
        // paths on the first bone of a fresh decoration definition and stamps the current root on
        // the result.
        button("obj",10,36,125,()->{if(!readTransforms())return;minecraft.setScreen(new CustomDeviceAssetPackageScreen(resourceType,asset->{CustomDeviceDefinition d=CustomDeviceDefinition.createNew("projectile_model","decoration");d.name=asset.name();d.bones.get(0).model=asset.modelPath();d.bones.get(0).texture=asset.texturePath();CustomProjectileModel m=CustomProjectileModel.fromDecoration(d,"obj");m.resourceType=resourceType;bind(m);},this));});
        button("decoration",147,36,125,()->{if(!readTransforms())return;minecraft.setScreen(new DecorationPicker(this,d->bind(CustomProjectileModel.fromDecoration(d,"decoration"))));});
        button("geckolib",284,36,125,()->{if(!readTransforms())return;minecraft.setScreen(new CustomGeckoImportScreen(this,d->bind(CustomProjectileModel.fromDecoration(d,"geckolib"))));});
        // Steps to the next entry of ROOTS and wraps. A root not in the list has index -1 and
        // moves to index 0, so it becomes "decoration", as does "components" (index 4).
        addRenderableWidget(CustomEditorTheme.buttonBuilder(rootLabel(),b->{resourceType=ROOTS.get((ROOTS.indexOf(resourceType)+1)%ROOTS.size());b.setMessage(rootLabel());}).bounds(left+10,top+68,399,20).build());
        // Fields are filled from `working`, so they show new values whenever the widgets are
        // rebuilt.
        for(int i=0;i<3;i++){offset[i]=field(145,i,working.offset[i]);rotation[i]=field(177,i,working.rotation[i]);}
        // Clear swaps in a default model and rebuilds the widgets so the fields show its values;
        // the resource root is kept. On apply, any RuntimeException from validation or from the
        // missing-model check becomes the status text and the screen stays open.
        button("clear",10,252,110,()->{working=new CustomProjectileModel();rebuildWidgets();});button("apply",184,252,110,()->{if(!readTransforms())return;try{working.normalizeAndValidate();if(working.enabled()){var missing=CustomDeviceResourceGuard.firstMissingObj(working.visualDefinition(true));if(missing.isPresent())throw new IllegalArgumentException("Missing model: "+missing.get());}selected.accept(working);minecraft.setScreen(parent);}catch(RuntimeException e){status=Component.literal(e.getMessage());}});button("cancel",304,252,105,this::onClose);
    }
    /**
     * Clones the arrays so the player's transforms survive a source change without the old and new
     * models sharing arrays; it also clears any earlier error.
     */
    private void bind(CustomProjectileModel model){model.offset=working.offset.clone();model.rotation=working.rotation.clone();working=model;status=Component.empty();}
    private void button(String name,int x,int y,int width,Runnable action){addRenderableWidget(CustomEditorTheme.buttonBuilder(Component.translatable(KEY+name),b->action.run()).bounds(left+x,top+y,width,20).build());}
    private EditBox field(int y,int axis,float value){var f=new CustomEditorEditBox(font,left+142+axis*90,top+y,80,20,Component.empty());f.setMaxLength(24);f.setValue(Float.toString(value));return addRenderableWidget(f);}
    private Component rootLabel(){return Component.translatable(KEY+"root",resourceType);}
    /**
     * All six values must parse and be finite before either array is replaced. Float.parseFloat
     * accepts "NaN" and "Infinity", hence the finiteness check. On any failure `working` is left
     * unchanged.
     */
    private boolean readTransforms(){try{float[] o=new float[3],r=new float[3];for(int i=0;i<3;i++){o[i]=Float.parseFloat(offset[i].getValue());r[i]=Float.parseFloat(rotation[i].getValue());if(!Float.isFinite(o[i])||!Float.isFinite(r[i]))throw new NumberFormatException();}working.offset=o;working.rotation=r;return true;}catch(NumberFormatException e){status=Component.translatable(KEY+"invalid_transform");return false;}}
    @Override public void onClose(){minecraft.setScreen(parent);}
    @Override public void render(GuiGraphics g,int mx,int my,float partial){renderBackground(g,mx,my,partial);CustomEditorTheme.panel(g,left,top,420,284);g.drawString(font,title,left+10,top+12,0xFF87CEFA);String label=working.enabled()?working.source+": "+working.name:Component.translatable(KEY+"default").getString();g.drawString(font,font.plainSubstrByWidth(label,398),left+10,top+105,0xFFFFFFFF);g.drawString(font,Component.translatable(KEY+"offset"),left+10,top+151,0xFFFFFFFF);g.drawString(font,Component.translatable(KEY+"rotation"),left+10,top+183,0xFFFFFFFF);g.drawString(font,Component.translatable(KEY+"axes"),left+142,top+130,0xFFAAC3C1);g.drawString(font,Component.translatable(KEY+"forward"),left+10,top+211,0xFFAAC3C1);g.drawString(font,font.plainSubstrByWidth(status.getString(),398),left+10,top+232,0xFFFF7C7C);super.render(g,mx,my,partial);}
    private static final class DecorationPicker extends CrispScreen{
        private final Screen parent;private final Consumer<CustomDeviceDefinition> selected;private final List<CustomDeviceDefinition> choices;private int first,left,top,rows;
        DecorationPicker(Screen parent,Consumer<CustomDeviceDefinition> selected){super(Component.translatable("screen.vsie.custom_projectile_model.decoration"));this.parent=parent;this.selected=selected;choices=CustomDeviceStorage.loadAllDefinitions().stream().filter(d->"decoration".equals(d.deviceType)).toList();}
        /**
         * One 24 px row per choice, starting at `first`; at height 340 that is (340-100)/24 = 10
         * rows. Picking calls `selected` before returning, so the parent has already bound the new
         * model when its init rebuilds the fields.
         */
        @Override protected void init(){left=(width-360)/2;top=20;rows=Math.max(1,(height-100)/24);for(int i=0;i<rows&&first+i<choices.size();i++){CustomDeviceDefinition d=choices.get(first+i);addRenderableWidget(CustomEditorTheme.buttonBuilder(Component.literal(d.name+" ["+d.id+"]"),b->{selected.accept(d);minecraft.setScreen(parent);}).bounds(left+10,top+34+i*24,340,20).build());}addRenderableWidget(CustomEditorTheme.buttonBuilder(Component.translatable("screen.vsie.custom_projectile_model.cancel"),b->onClose()).bounds(left+230,height-40,120,20).build());}
        /**
         * A negative last argument moves one row forward, otherwise one back, clamped to
         * 0..size-rows; 25 choices in 10 rows give `first` from 0 to 15.
         */
        @Override public boolean mouseScrolled(double x,double y,double delta,double sy){first=Math.max(0,Math.min(Math.max(0,choices.size()-rows),first+(sy<0?1:-1)));rebuildWidgets();return true;}
        @Override public void onClose(){minecraft.setScreen(parent);}
        @Override public void render(GuiGraphics g,int x,int y,float p){renderBackground(g,x,y,p);CustomEditorTheme.panel(g,left,top,360,height-40);g.drawString(font,title,left+10,top+12,0xFF87CEFA);if(choices.isEmpty())g.drawString(font,Component.translatable("screen.vsie.custom_projectile_model.empty"),left+10,top+40,0xFFFFFFFF);super.render(g,x,y,p);}
    }
}
