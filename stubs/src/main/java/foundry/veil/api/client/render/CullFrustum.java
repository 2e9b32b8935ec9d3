// Stand-in for Veil, written from how vsie calls it; not the real code.
package foundry.veil.api.client.render;

import org.joml.Vector3dc;

/** A view volume that can tell whether a sphere may be visible. */
public interface CullFrustum {
    boolean testSphere(Vector3dc center, float radius);
}
