/*
 * Declares an empty weapon packet class with no fields or methods.
 */
package com.mibelia.vsie.network.weapon;

public class WeaponS2CPacket {
}
