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

   /**
    * When bit 0 of mask is set, the id is replaced with null. For example, mask 1 calls
    * getNotifications(null).
    */
   public static LiveData getNotifications$default(NotificationViewModel viewModel, Integer notificationId, int mask, Object marker) {
      return viewModel.getNotifications((mask & 1) != 0 ? (Integer)null : notificationId);
   }
}
