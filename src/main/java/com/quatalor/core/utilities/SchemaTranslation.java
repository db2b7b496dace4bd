package com.quatalor.core.utilities;

/**
 * Translates between the namespaces the mapping service uses (middleware) and the schema's path
 * keys. Both use the schema's path keys, so the namespaces pass unchanged.
 */
public class SchemaTranslation {

    public static String translateSchemaNamespaceToMiddlewareNamespace(String namespace) {
        return namespace;
    }

    public static String translateMiddlewareNamespaceToSchemaNamespace(String namespace) {
        return namespace;
    }

    /**
     * "AddressDetails.Address[0]" gives "AddressDetails.Address". Null stays null.
     */
    public static String stripArraySuffix(String namespace) {
        return (namespace == null) ? null : namespace.replaceAll("\\[\\d+\\]$", "");
    }

    /**
     * A readable name made from the namespace's last part: "AddressDetails.PostalAddress[0]"
     * gives "Postal Address". Null stays null, so callers fall back to the element's display name.
     */
    public static String translatedDisplayNameForSchemaNamespace(String namespace) {
        if (namespace == null) {
            return null;
        }
        String name = stripArraySuffix(namespace);
        return name.substring(name.lastIndexOf('.') + 1).replaceAll("([a-z])([A-Z])", "$1 $2");
    }
}
