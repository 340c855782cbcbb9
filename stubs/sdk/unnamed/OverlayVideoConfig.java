/*
 * Stand-in for the SDK's video overlay settings (Google Mobile Ads SDK internals under the app's package, an ad service: not
 * rebuilt). Only the members the app's ad overlay classes call; nothing in the app starts them.
 */
package unnamed;

import android.content.Context;

public final class OverlayVideoConfig
{
	public OverlayVideoConfig(Context context, String version, String requestId, AdConfig config, Object tracker)
	{
	}
}
