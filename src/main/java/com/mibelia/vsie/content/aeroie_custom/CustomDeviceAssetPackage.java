package com.mibelia.vsie.content.aeroie_custom;

/** One pickable OBJ asset: a display name, and the OBJ and default texture paths in a type root. */
public record CustomDeviceAssetPackage(String name, String modelPath, String texturePath) {
}
