/*
 * ApiCallback whose three methods ignore every call, for requests whose outcome nobody needs, such
 * as those from PermissionLogger.
 */
package unnamed;

/**
 * A callback that does nothing.
 */

public final class NoOpCallback implements ApiCallback {
NoOpCallback() {
   }

   @Override
   public <T> void onStart(ApiResponse<T> response) {
   }

   @Override
   public <T> void onResponse(ApiResponse<T> response) {
   }

   @Override
   public <T> void onFailure(ApiResponse<T> response) {
   }
}
