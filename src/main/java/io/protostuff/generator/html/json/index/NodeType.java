package io.protostuff.generator.html.json.index;

/**
 * Kind of a documented node: a proto file, an enum, a message or a service.
 */
public enum NodeType {
    /**
     * Jackson writes and reads these constants by name, so renaming a constant changes the JSON.
     */
    PROTO,
    ENUM,
    MESSAGE,
    SERVICE
}
