// Stand-in for NeoForge's mod loader (mixin service and transforming class loader), written from how vsie calls it; not the real code.
package standin;

import java.util.Collection;
import java.util.List;

import org.spongepowered.asm.launch.platform.IMixinPlatformServiceAgent;
import org.spongepowered.asm.launch.platform.MixinPlatformAgentAbstract;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;

/**
 * Platform agent of the service. Its one job is the side: the host runs an integrated server and
 * a client in one JVM, so the side is CLIENT and both the "mixins" and "client" lists apply.
 */
public final class MixinAgent extends MixinPlatformAgentAbstract implements IMixinPlatformServiceAgent {
    @Override
    public void init() {
    }

    @Override
    public String getSideName() {
        // Always CLIENT in this stub, whereas NeoForge reports the side of the running
        // distribution, which is SERVER on a dedicated server.
        return "CLIENT";
    }

    @Override
    public Collection<IContainerHandle> getMixinContainers() {
        return List.of();
    }
}
