/*
 * Callback that receives the adapter position of a tapped sub-area row.
 */
package in.oku.broexsubarea;

public interface SubAreaItemClick {
    void onClick(int position);
}
