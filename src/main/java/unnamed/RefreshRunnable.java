/*
 * Running it calls refresh on the Refreshable given at construction.
 */
package unnamed;

public final class RefreshRunnable implements Runnable
{

   private Refreshable target;
   public RefreshRunnable( Refreshable reff )
   {
      target = reff;
   }

@Override
   public final void run()
   {
      target.refresh();
   }
}
