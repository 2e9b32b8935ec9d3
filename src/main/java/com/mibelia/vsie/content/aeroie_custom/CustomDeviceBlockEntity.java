/*
 * Lets a block entity expose its custom device definition and accept a replacement as JSON text.
 */
package com.mibelia.vsie.content.aeroie_custom;

public interface CustomDeviceBlockEntity {
    CustomDeviceDefinition getDefinition();

    void setDefinitionJson(String definitionJson);
}
