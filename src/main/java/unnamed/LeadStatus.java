package unnamed;

import java.io.Serializable;

/**
 * State of a lead-ownership check as LeadStatusFragment shows it: the number is free (AVAILABLE),
 * already owned (UNAVAILABLE), or the check is still running (CHECKING). Passed in fragment
 * arguments with putSerializable.
 */
public enum LeadStatus implements Serializable {
    AVAILABLE,
    UNAVAILABLE,
    CHECKING
}
