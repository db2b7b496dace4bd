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
}
