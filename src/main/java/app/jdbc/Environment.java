package app.jdbc;

/**
 * Reads a value from the system properties, falling back to the environment variables.
 *
 */
public class Environment {
    public static String getSystemOrEnv(String name) {
        // A system property wins over an environment variable. Returns null if neither is set.
        String value = System.getProperty(name);

        if (value == null) {
            value = System.getenv(name);
        }

        return value;
    }
}
