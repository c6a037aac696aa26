/*
 * Profile menu choices; ProfileMenuFragment reports all but PROFILE_ATTRIBUTE to its listener.
 */
package unnamed;

public enum ProfileMenuItem
{
  PROFILE_ATTRIBUTE,
  PERSONAL_DETAILS,
  DEMOGRAPHIC_DETAILS,
  SHOW_HELP
}
