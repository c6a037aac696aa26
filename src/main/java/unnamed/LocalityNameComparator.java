/*
 * Orders localities by name with compareValues, so a null name sorts before any non-null name.
 */
package unnamed;

import kotlin.comparisons.ComparisonsKt;
import in.oku.xell.model.Locality;

import java.util.Comparator;

public final class LocalityNameComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T t, T t2) {
        return ComparisonsKt.compareValues(((Locality) t).getName(), ((Locality) t2).getName());
    }
}
