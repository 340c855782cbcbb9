/*
 * Stand-in for the SDK's keep-for-reflection marker (Google Mobile Ads SDK internals under the app's package, an ad service: not
 * rebuilt). Only the members the app's ad overlay classes call; nothing in the app starts them.
 */
package unnamed;

public @interface KeepAnnotation
{
}
