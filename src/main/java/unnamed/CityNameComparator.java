/*
 * Orders CityEntity objects alphabetically by name with the case-sensitive String.compareTo. A
 * null name or an argument that is not a CityEntity throws.
 */
package unnamed;

import in.oku.entity.CityEntity;

import java.util.Comparator;

public class CityNameComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return this.compareByName((CityEntity)o1, (CityEntity)o2);
    }

    public int compareByName(CityEntity city1, CityEntity city2) {
        return city1.getName().compareTo(city2.getName());
    }
}
