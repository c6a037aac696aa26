/*
 * Callback a host passes to ProfileMenuFragment.setListener to learn which menu item was chosen.
 */
package unnamed;

public abstract interface ProfileMenuListener
{
  public abstract void onMenuItemSelected(ProfileMenuItem item);
}
