/*
 * Shows a list of DetailField entries as RecyclerView rows, each with a label (or key) and its
 * value. The untyped adapter callbacks forward to inflateViewHolder and bindViewHolder, which cast
 * the holder to DetailFieldViewHolder, and bindField then fills the row's two text views.
 */
package unnamed;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.oku.xell.model.DetailField;

import java.util.ArrayList;

public final class DetailFieldAdapter
  extends RecyclerView.Adapter
{
  /**
   * Held by reference and not copied, so later changes to the list show only after the adapter is
   * notified.
   */
  private final ArrayList<DetailField> detailFields;
  
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    bindViewHolder((DetailFieldViewHolder)holder, position);
  }
  
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    return (RecyclerView.ViewHolder)inflateViewHolder(parent, viewType);
  }
  
  public DetailFieldAdapter(ArrayList<DetailField> detailFields)
  {
    super();
    this.detailFields = detailFields;
  }
  
  public DetailFieldViewHolder inflateViewHolder(ViewGroup parent, int viewType)
  {
    // Passing parent with attachToRoot false gives the row its layout params and leaves attaching
    // the row to the RecyclerView.
    View view = LayoutInflater.from(parent.getContext()).inflate(2131558708, parent, false);
    return new DetailFieldViewHolder(view);
  }
  
  public void bindViewHolder(DetailFieldViewHolder holder, int position)
  {
    Object field = detailFields.get(position);
    holder.bindField((DetailField)field);
  }
  
  @Override
  public int getItemCount()
  {
    return detailFields.size();
  }
  
  public static final class DetailFieldViewHolder
    extends RecyclerView.ViewHolder
  {
    public final void bindField(DetailField field)
    {
      // TextUtils.isEmpty treats null and empty alike, so a field with no label shows its key
      // instead.
      if (!TextUtils.isEmpty(field.getLabel()))
      {
        TextView fieldKeyTextView = (TextView)itemView.findViewById(R.id.fieldKeyTV);
        fieldKeyTextView.setText(field.getLabel());
      }
      else
      {
        TextView fieldKeyTextView = (TextView)itemView.findViewById(R.id.fieldKeyTV);
        fieldKeyTextView.setText(field.getKey());
      }
      TextView fieldValueTextView = (TextView)itemView.findViewById(R.id.fieldValTV);
      fieldValueTextView.setText(field.getValue());
    }
    
    public DetailFieldViewHolder(View itemView)
    {
      super(itemView);
    }
  }
}
