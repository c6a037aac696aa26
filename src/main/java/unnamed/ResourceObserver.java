/*
 * Adapts LiveData of Resource to a two-method callback, so screens need not inspect the Resource
 * themselves.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import androidx.lifecycle.Observer;

/**
 * Passes the error or the data of an observed Resource to a ResultCallback.
 */
public final class ResourceObserver<T extends Object> implements Observer {
   private final ResourceObserver.ResultCallback<T> listener;

   public ResourceObserver(ResultCallback<T> changeListener) {
      super();
      Intrinsics.checkParameterIsNotNull(changeListener, "changeListener");
      this.listener = changeListener;
   }

   /**
    * A null resource is ignored. A set error wins even if data is also set; otherwise onSuccess
    * gets the data, which may be null.
    */
   public void dispatchResult(Resource<T> resource) {
      if(resource != null) {
         if(resource.getError() != null) {
            this.listener.onError(resource.getError());
         } else {
            this.listener.onSuccess(resource.getData());
         }
      }

   }

   @Override
   public void onChanged(Object value) {
      // The Observer is raw, so this cast throws ClassCastException if the LiveData holds anything
      // but a Resource.
      this.dispatchResult((Resource)value);
   }

   public interface ResultCallback<T> {
      void onError(DetailedThrowable t);

      void onSuccess(T data);
   }
}
