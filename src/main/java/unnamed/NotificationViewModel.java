/*
 * A ViewModel entry point that delegates to one repository. Each call to getNotifications issues a
 * new request and returns new LiveData.
 */
package unnamed;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import in.oku.xell.model.NotificationModel;

import java.util.ArrayList;

public final class NotificationViewModel extends ViewModel {
   private final NotificationRepository repository = new NotificationRepository();

   public final LiveData<Resource<ArrayList<NotificationModel>>> getNotifications(Integer notificationId) {
      return this.repository.getNotifications(notificationId);
   }
}
