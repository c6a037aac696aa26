/*
 * Handles horizontal swipes on RecyclerView rows: a left swipe reports delete and any other
 * direction reports refresh, in each case to a SwipeListener with the row's adapter position.
 * While a swipe is in progress, onChildDraw paints a colored strip with a white icon and label in
 * the space the row uncovers. The refresh strip grows from the row's left edge and the delete
 * strip from its right edge. Drag and reorder are disabled.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SwipeActionCallback extends ItemTouchHelper.Callback {
     private SwipeListener swipeListener;
     private Context context;
     public SwipeActionCallback(SwipeListener listener, Context context){
          this.swipeListener =listener;
          this.context = context;
     }

     @Override
     public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
          // No drag directions and both horizontal swipe directions.
          return makeMovementFlags(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
     }

     @Override
     public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
          // A release counts as a swipe only after the row has moved 70% of its width, which
          // guards against accidental deletes.
          return 0.7f;
     }

     @Override
     public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
          // Returning false means a move is never accepted.
          return false;
     }

     @Override
     public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction){
          Log.e("aaaaaaaaa", "" + direction);
          Log.e("aaaaaposition", "" + viewHolder.getAdapterPosition());
          // Every other direction, in practice RIGHT, goes to refresh.
          if(direction==ItemTouchHelper.LEFT)
               swipeListener.onDeleteSwiped(viewHolder.getAdapterPosition());
          else
               this.swipeListener.onRefreshSwiped(viewHolder.getAdapterPosition());
     }

     @Override
     public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

          if(actionState == ItemTouchHelper.ACTION_STATE_SWIPE){
               // A positive dX means a rightward swipe. The int cast makes dX between 0 and 1 draw
               // no strip, while the delete branch reacts to any negative value.
               if((int)dX>0){
                    drawRefreshBackground(dX, c, viewHolder);
               } else if(dX < 0){
                    drawDeleteBackground(dX, c, viewHolder);
               }
               // super moves the row itself by dX; it is only called in the swipe state, after the
               // background, so the row is drawn over the strip.
               super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
          }
     }


     @Override
     public int convertToAbsoluteDirection(int flags, int layoutDirection) {
          return super.convertToAbsoluteDirection(flags, layoutDirection);
     }

     private void drawRefreshBackground(float dX, Canvas c, RecyclerView.ViewHolder viewHolder){
          Paint background = new Paint();
          Paint text = new Paint();
          View itemView = viewHolder.itemView;
          background.setColor(ContextCompat.getColor(context, R.color.colorSwipeRefresh));
          text.setColor(Color.WHITE);
          text.setTextSize(35);
          // The strip runs from the left edge to left + dX. For example, left 0 and dX 300 span 0
          // to 300 with centerX 150, so the icon's left is at 170 and the label's baseline sits 40
          // below the vertical center.
          RectF rectF = new RectF((float)itemView.getLeft(), (float)itemView.getTop(), (float)itemView.getLeft() + dX, (float)itemView.getBottom());
          c.drawRoundRect(rectF, 0.0f, 0.0f, background);
          Bitmap bm1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_refresh_white);
          Paint paint = new Paint();
          // SRC_IN keeps the icon's shape and fills it with the white color resource.
          paint.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.colorWhite), PorterDuff.Mode.SRC_IN));
          // The icon is decoded and scaled to 80 by 80 pixels again on every drawn frame.
          Bitmap scaledBm = Bitmap.createScaledBitmap(bm1, 80, 80, false);
          c.drawBitmap(scaledBm, rectF.centerX() + 20, rectF.centerY() - 70f, paint);
          c.drawText("Refresh", rectF.centerX(), rectF.centerY() + 40, text);

     }
     private void drawDeleteBackground(float dX, Canvas c, RecyclerView.ViewHolder viewHolder){
          Paint background = new Paint();
          Paint text = new Paint();
          View itemView = viewHolder.itemView;
          background.setColor(ContextCompat.getColor(context, R.color.pinkRed));
          text.setColor(Color.WHITE);
          text.setTextSize(35);
          // Here dX is negative, so the strip runs leftward from the right edge. For example,
          // right 1080 and dX -300 give horizontal bounds 1080 and 780, and centerX 930.
          RectF rectF = new RectF((float)itemView.getRight(), (float)itemView.getTop(), (float)itemView.getRight() + dX, (float)itemView.getBottom());
          c.drawRoundRect(rectF, 0.0f, 0.0f, background);
          Bitmap bm1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_trash_colored);
          Paint paint = new Paint();
          paint.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.colorWhite), PorterDuff.Mode.SRC_IN));
          Bitmap scaledBm = Bitmap.createScaledBitmap(bm1, 80, 80, false);
          c.drawBitmap(scaledBm, rectF.centerX(), rectF.centerY() - 70f, paint);
          c.drawText("Delete", rectF.centerX(), rectF.centerY() + 40, text);

     }
}
