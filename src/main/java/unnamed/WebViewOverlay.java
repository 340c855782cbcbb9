package unnamed;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Detaches a WebView from its parent and remembers where it was placed.
 */
@KeepAnnotation
public final class WebViewOverlay
{
	public final ViewGroup.LayoutParams layoutParams;
	public final ViewGroup parent;
	public final Context context;

	// position of the WebView within its parent
	public final int index;

	/**
	 * Throws before changing anything if the WebView has no ViewGroup parent. Otherwise it removes
	 * the WebView, and parent, index and layoutParams are kept for putting it back in place.
	 */
	public WebViewOverlay(AdRequestInfo adInfo) throws OverlayException
	{
		layoutParams = adInfo.getLayoutParams();
		ViewParent parent = adInfo.getParent();
		this.context = adInfo.getHostContext();

		if(parent == null || !(parent instanceof ViewGroup))
		{
			throw new OverlayException("Could not get the parent of the WebView for an overlay.");
		}
		this.parent = (ViewGroup)parent;
		// Must be read before removeView; afterwards indexOfChild returns -1.
		this.index = this.parent.indexOfChild(adInfo.getView());
		this.parent.removeView(adInfo.getView());
		adInfo.setOverlayMode(true);
	}
}
