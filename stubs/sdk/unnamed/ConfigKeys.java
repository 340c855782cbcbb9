/*
 * Stand-in for the SDK's setting keys (Google Mobile Ads SDK internals under the app's package, an ad service: not
 * rebuilt). Only the members the app's ad overlay classes call; nothing in the app starts them.
 */
package unnamed;

public final class ConfigKeys
{
	/** how long an overlay waits, in ms */
	public static final ConfigKeys timeoutMillis = new ConfigKeys(Long.valueOf(500L));

	final Object defaultValue;

	private ConfigKeys(Object defaultValue)
	{
		this.defaultValue = defaultValue;
	}
}
