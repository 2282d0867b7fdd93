package open.batoru.game.gfx;

/**
 * Card decorators whose effect is sampled from the card's current state. No card of this client is decorated
 * this way, so there is no effect to sample again.
 */
public final class GFXTrackedCardDecorator {

    /**
     * Samples the effects of every tracked card decorator again.
     */
    public static void forceUpdate() {
    }

    private GFXTrackedCardDecorator() {}
}
