/*
 * Each create call returns a fresh AdSettings instance.
 */
package unnamed;

@AdsComponent
public final class SessionFactory
        implements OverlayFactory
{
    @Override
    public final AdSettings create()
    {
        return new AdSettings();
    }
}
