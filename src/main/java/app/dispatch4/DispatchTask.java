/*
 * Runnable that calls callback.dispatch(target) when run; both objects are fixed at construction.
 */
package app.dispatch4;

import events.Callback;
import targets.Target;

public final class DispatchTask implements Runnable {

   public final int kind;
   public final Callback callback;

   public final Target target;


   public DispatchTask(Callback callback, Target target, int kind) {
       this.kind = kind;
       this.callback = callback;
      
      this.target = target;
   }

   @Override
   public final void run() {
       // Both branches make the same call, so kind does not change what run does.
       switch(this.kind) {
           case 0:
               this.callback.dispatch(this.target);
               return;
           default:
               this.callback.dispatch(this.target);
               return;
       }
   }
}
