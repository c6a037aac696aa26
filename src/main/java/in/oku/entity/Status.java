/*
 * Three outcome states, success, error or loading, for an operation.
 */
package in.oku.entity;

public enum  Status {
    SUCCESS,
    ERROR,
    LOADING
}
