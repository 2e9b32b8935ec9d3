// Stand-in for GeckoLib, written from how vsie calls it; not the real code.
package software.bernie.geckolib.animation;

public enum PlayState {
    CONTINUE,
    STOP
}
