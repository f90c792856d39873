// Stands in for the modelling tool's store of named style settings of an opened project.
package app.style;

import java.util.HashMap;
import java.util.Map;

public class SettingsStore {
    private final Map<String, Settings> settings = new HashMap<>();

    /** Returns the settings stored under the id, or null when there are none. */
    public Settings load(String id) {
        return settings.get(id);
    }
}
