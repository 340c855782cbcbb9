/*
 * Stand-in for the SDK's object-in-a-binder wrapper (Google Mobile Ads SDK internals under the app's package, an ad service: not
 * rebuilt). Only the members the app's ad overlay classes call; nothing in the app starts them.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public final class ObjectWrapperUtil
{
	/** a binder that carries an object within this process */
	public static final class Wrapper extends Binder implements IInterface
	{
		final Object value;

		Wrapper(Object value)
		{
			this.value = value;
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}
	}

	public static Wrapper wrap(Object value)
	{
		return new Wrapper(value);
	}

	/** the object a wrapper carries, null for another binder */
	public static Object unwrap(IBinder binder)
	{
		return binder instanceof Wrapper ? ((Wrapper) binder).value : null;
	}
}
