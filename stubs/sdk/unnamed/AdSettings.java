/*
 * Stand-in for the SDK's per-ad settings (Google Mobile Ads SDK internals under the app's package, an ad service: not
 * rebuilt). Only the members the app's ad overlay classes call; nothing in the app starts them.
 */
package unnamed;

public final class AdSettings
{
}
