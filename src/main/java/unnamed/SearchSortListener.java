/*
 * Callback for reporting a newly chosen sort value as a string.
 */
package unnamed;

public interface SearchSortListener {
  void onSortChanged(String sort);
}
