/*
 * Callbacks a host activity implements to receive dungeon fragment views and pause events.
 */
package unnamed;

import android.view.View;

public abstract interface DungeonActionListener
{
    public abstract void onStateChanged(String state);

    public abstract void onViewStateChanged(String key, View view);
}
