/*
 * Stand-in for the SDK's view of a shown ad (Google Mobile Ads SDK internals under the app's package, an ad service: not
 * rebuilt). Only the members the app's ad overlay classes call; nothing in the app starts them.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public interface AdRequestInfo
{
	final class ViewSettings
	{
		public boolean overlayFlag;
	}

	ViewSettings getViewSettings();

	String getVersionInfo();

	String getRequestId();

	Object getPerformanceTracker();

	ViewGroup.LayoutParams getLayoutParams();

	ViewParent getParent();

	Context getHostContext();

	View getView();

	void setOverlayMode(boolean overlay);
}
