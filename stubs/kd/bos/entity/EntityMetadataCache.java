/*
 * Stand-in for the platform's metadata cache: entity types are read from the module's
 * metadata.properties on the class path (display name, declared fields, operation bindings).
 * An entity that the metadata does not name still gets a type, named after itself.
 */
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

public class EntityMetadataCache {
    private static final Properties METADATA = load();
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String name) {
        return TYPES.computeIfAbsent(name, key -> new MainEntityType(key,
                METADATA.getProperty(key + ".name", key),
                split(METADATA.getProperty(key + ".fields")).stream()
                        .collect(Collectors.toMap(Function.identity(), Function.identity(), (a, b) -> a))));
    }

    /** The plug-in and validator classes bound to an operation of an entity, in run order. */
    public static List<String> getOperationClasses(String entity, String operationKey) {
        return split(METADATA.getProperty(entity + ".op." + operationKey));
    }

    private static List<String> split(String value) {
        return value == null || value.trim().isEmpty() ? Collections.emptyList()
                : Arrays.stream(value.split(",")).map(String::trim).collect(Collectors.toList());
    }

    private static Properties load() {
        Properties properties = new Properties();
        try (InputStream in = EntityMetadataCache.class.getResourceAsStream("/metadata.properties")) {
            if (in != null) {
                properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException("metadata.properties cannot be read", e);
        }
        return properties;
    }
}
