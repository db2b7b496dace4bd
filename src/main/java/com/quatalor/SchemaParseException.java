package com.quatalor;

/**
 * Thrown when the schema can't be parsed ("Couldn't parse schema").
 */
public class SchemaParseException extends RuntimeException {
}
