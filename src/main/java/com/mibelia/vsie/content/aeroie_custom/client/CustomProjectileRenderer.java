/*
 * Draws custom-turret projectiles with their custom model when that model is enabled and its OBJ
 * resources are present, and otherwise falls back to the plain bullet rendering. Availability is
 * cached per model, so the resource check runs at most every 250 ms. A failed check asks
 * BlueprintAssetsClient to ensure the assets from the projectile's model source position.
 */
package com.mibelia.vsie.content.aeroie_custom.client;

import com.mibelia.vsie.content.aeroie_custom.CustomDeviceDefinition;
import com.mibelia.vsie.content.aeroie_custom.CustomDeviceResourceGuard;
import com.mibelia.vsie.content.aeroie_custom.CustomProjectileModel;
import com.mibelia.vsie.content.aeroie_custom.CustomTurretProjectileEntity;
import com.mibelia.vsie.content.bullet.BulletRenderer;
import com.mibelia.vsie.integration.blueprint.BlueprintAssetsClient;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class CustomProjectileRenderer extends BulletRenderer<CustomTurretProjectileEntity> {
    private record Ready(long checked,boolean available){}
    /**
     * Weak keys let an entry drop once its model is no longer referenced elsewhere.
     */
    private static final Map<CustomProjectileModel,Ready> READY=new WeakHashMap<>();
    public CustomProjectileRenderer(EntityRendererProvider.Context context){super(context);}

    // Resource availability is re-checked at most every 250 ms per model.
    private static boolean ready(CustomProjectileModel model,CustomTurretProjectileEntity projectile){
        long now=System.currentTimeMillis();
        Ready prev=READY.get(model);
        // The cached answer is reused only inside the 250 ms window; if the clock has moved
        // backwards (now before checked), a fresh check runs. Checked at 1000 ms, it is reused at
        // 1249 and re-checked at 1250.
        if(prev!=null&&now>=prev.checked()&&now-prev.checked()<250)return prev.available();
        boolean available=CustomDeviceResourceGuard.firstMissingObj(model.visualDefinition(true)).isEmpty();
        if(!available)BlueprintAssetsClient.ensure(projectile.modelSourcePos(),model.visualDefinition(true));
        READY.put(model,new Ready(now,available));
        return available;
    }

    @Override
    public void render(CustomTurretProjectileEntity projectile,float yaw,float partialTicks,PoseStack poseStack,MultiBufferSource buffers,int packedLight){
        CustomProjectileModel model=projectile.projectileModel();
        if(!model.enabled()){super.render(projectile,yaw,partialTicks,poseStack,buffers,packedLight);return;}
        CustomDeviceDefinition definition=model.visualDefinition(true);
        if(!ready(model,projectile)){super.render(projectile,yaw,partialTicks,poseStack,buffers,packedLight);return;}
        poseStack.pushPose();
        poseStack.translate(0.0F,projectile.getEyeHeight(),0.0F);
        // Interpolates between the previous and current pitch and yaw, both negated, to get the
        // heading for this frame; rotationTo then turns the model's -Z axis onto it.
        Vec3 heading=Vec3.directionFromRotation(-Mth.rotLerp(partialTicks,projectile.xRotO,projectile.getXRot()),
            -Mth.rotLerp(partialTicks,projectile.yRotO,projectile.getYRot()));
        poseStack.mulPose(new Quaternionf().rotationTo(new Vector3f(0,0,-1),heading.toVector3f()));
        float scale=projectile.projectileModelScale();
        poseStack.scale(scale,scale,scale);
        // The offset comes after scaling, so it is in model units along the heading-aligned axes:
        // offset 1 at scale 0.5 moves half a block.
        poseStack.translate(model.offset[0],model.offset[1],model.offset[2]);
        // Pose multiplication applies the last rotation to vertices first, so the model is turned
        // about X, then Y, then Z.
        poseStack.mulPose(Axis.ZP.rotationDegrees(model.rotation[2]));
        poseStack.mulPose(Axis.YP.rotationDegrees(model.rotation[1]));
        poseStack.mulPose(Axis.XP.rotationDegrees(model.rotation[0]));
        if(definition.isGeckoAsset())CustomGeckoPreview.render(definition,poseStack,buffers,packedLight);
        else CustomDeviceMeshRenderer.render(definition,poseStack,buffers,packedLight);
        poseStack.popPose();
    }
}
