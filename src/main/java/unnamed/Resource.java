/*
 * Carries the result of a load: data, an error and a status, each nullable and mutable.
 * ResourceObserver treats a non-null error as a failure, whatever the data holds.
 */
package unnamed;

import in.oku.entity.Status;

public final class Resource<T> {
    private T data;
    private Status status;
    private DetailedThrowable error;

    public final T getData() {
        return this.data;
    }

    public final void setData(T data) {
        this.data = data;
    }

    public final void setStatus(Status status) {
        this.status = status;
    }

    public final Status getStatus() {
        return this.status;
    }

    public final void setError(DetailedThrowable error) {
        this.error = error;
    }

    public final DetailedThrowable getError() {
        return this.error;
    }
}
