package unnamed;

import com.google.gson.reflect.TypeToken;

import in.oku.entity.DemoPropertyEntity;

import java.util.ArrayList;

/**
 * Captures the full generic type so Gson builds DemoPropertyEntity elements instead of maps.
 */
public final class PropertyListTypeToken extends TypeToken<ArrayList<DemoPropertyEntity>> {
    PropertyListTypeToken() {
    }
}
