// Stand-in for Create Big Cannons, written from how vsie calls it; not the real code.
package rbasamoyai.createbigcannons.cannons.autocannon.material;

/**
 * @param baseSpeed muzzle speed in blocks per tick
 * @param projectileLifetime ticks a round flies before it is removed
 */
public record AutocannonMaterialProperties(float baseSpeed, int projectileLifetime) {}
