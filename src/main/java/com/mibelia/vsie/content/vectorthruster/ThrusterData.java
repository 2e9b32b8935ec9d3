package com.mibelia.vsie.content.vectorthruster;

/**
 * Declares no fields or methods.
 */
public class ThrusterData {
}
