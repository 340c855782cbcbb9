/*
 * Turns rotation-vector sensor events into a 3x3 orientation matrix adjusted for the display
 * rotation, kept for polling and announced to an optional listener. onSensorChanged builds the
 * result in the scratch arrays rotationMatrix and remappedMatrix, then copies it into
 * orientationMatrix under lock. copyOrientationTo reads orientationMatrix under the same lock.
 * stop unregisters this listener and quits the Looper behind handler, which must be set for stop
 * to do anything.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.view.Display;
import android.view.WindowManager;

@AdsComponent
final class OrientationSensor
        implements SensorEventListener
{

    final SensorManager sensorManager;
    /**
     * Null until the first event with a non-zero vector, so copyOrientationTo reports false before
     * then.
     */
    private float orientationMatrix[];
    private final Display display;
    private final float rotationMatrix[];
    private final float remappedMatrix[];
    private final Object lock;
    Handler handler;
    OrientationListener listener;

    OrientationSensor(Context context)
    {
        sensorManager = (SensorManager)context.getSystemService("sensor");
        display = ((WindowManager)context.getSystemService("window")).getDefaultDisplay();
        rotationMatrix = new float[9];
        remappedMatrix = new float[9];
        lock = new Object();
    }

    private void swapElements(int i, int j)
    {
        float f = remappedMatrix[i];
        remappedMatrix[i] = remappedMatrix[j];
        remappedMatrix[j] = f;
    }

    final void stop()
    {
        // A null handler means nothing is running or stop already ran, so repeated calls do
        // nothing.
        if (handler == null)
        {
            return;
        } else
        {
            sensorManager.unregisterListener(this);
            // The runnable quits Looper.myLooper(), which is the handler's own thread because the
            // runnable is posted there.
            handler.post(new LooperQuitRunnable());
            handler = null;
            return;
        }
    }

    final boolean copyOrientationTo(float target[])
    {
        boolean copied = false;
        synchronized(lock)
        {
            if(orientationMatrix != null)
            {
                // Copies orientationMatrix.length elements, nine, so target must hold at least
                // nine.
                System.arraycopy(orientationMatrix, 0, target, 0, orientationMatrix.length);
                copied = true;
            }
        }
        return copied;
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int i)
    {
    }

    @Override
    public final void onSensorChanged(SensorEvent sensorevent)
    {
        float values[] = sensorevent.values;
        // An all-zero vector is dropped and leaves the stored matrix and the listener untouched.
        if(values[0] != 0.0F || values[1] != 0.0F || values[2] != 0.0F)
        {
            synchronized(lock)
            {
                if(orientationMatrix == null)
                    orientationMatrix = new float[9];
            }
            SensorManager.getRotationMatrixFromVector(rotationMatrix, values);
            // remap the axes according to the current display rotation
            switch(display.getRotation())
            {
            case 1:
                SensorManager.remapCoordinateSystem(rotationMatrix, 2, 129, remappedMatrix);
                break;
            case 2:
                SensorManager.remapCoordinateSystem(rotationMatrix, 129, 130, remappedMatrix);
                break;
            case 3:
                SensorManager.remapCoordinateSystem(rotationMatrix, 130, 1, remappedMatrix);
                break;
            default:
                // Any rotation value other than 1 to 3 keeps the matrix as computed.
                System.arraycopy(rotationMatrix, 0, remappedMatrix, 0, 9);
                break;
            }
            // These three swaps mirror entries across the diagonal of the row-major matrix,
            // transposing it; index 1 (row 0, column 1) trades with index 3 (row 1, column 0).
            swapElements(1, 3);
            swapElements(2, 6);
            swapElements(5, 7);
            synchronized(lock)
            {
                System.arraycopy(remappedMatrix, 0, orientationMatrix, 0, 9);
            }
            if(listener != null)
                listener.onOrientationChanged();
        }
    }
}
