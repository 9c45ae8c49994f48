/*
 * Immutable value for one enum constant, made of a name, an int value and a description that may
 * be null. JSON is read into ImmutableEnumConstant.
 */
package io.protostuff.generator.html.json.enumeration;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import org.immutables.value.Value;

import javax.annotation.Nullable;

/**
 * One constant of an enum.
 */
@Value.Immutable
@JsonDeserialize(as = ImmutableEnumConstant.class)
public interface EnumConstant {

    String name();

    int value();

    @Nullable
    String description();
}
