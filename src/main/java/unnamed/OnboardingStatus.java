/*
 * Four onboarding states, with no behaviour beyond the constants themselves.
 */
package unnamed;

public enum OnboardingStatus {
    NO, REGISTERED, ONBOARDED, UNKNOWN
}
