package io.protostuff.generator.html.json.service;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Map;

import javax.annotation.Nullable;

/**
 * Definition of the method in the service.
 */
@JsonDeserialize(as = ImmutableServiceMethod.class)
public interface ServiceMethod {

    String name();

    @Nullable
    String description();

    /**
     * Fully qualified type identifier of the method argument type.
     */
    String argTypeId();

    /**
     * Does the method take a stream as an argument.
     */
    default boolean argStream() {
        // A default attribute. When it is unset in the builder or absent from JSON it is false,
        // and it is never reported as missing.
        return false;
    }

    /**
     * Fully qualified type identifier of the returned type.
     */
    String returnTypeId();

    /**
     * Is the returned type a stream.
     */
    default boolean returnStream() {
        // Same rule as argStream: true only when set, for example by returnStream(true) or a JSON
        // true.
        return false;
    }

    Map<String, Object> options();
}
