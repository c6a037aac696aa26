/*
 * Two-value flag telling whether a user is registered or not.
 */
package unnamed;

public enum RegistrationStatus
{
  REGISTERED,
  NOT_REGISTERED
}
