package io.protostuff.generator.html.json.message;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import org.immutables.value.Value;

import javax.annotation.Nullable;

/**
 * One field of a message.
 */
@Value.Immutable
@JsonDeserialize(as = ImmutableMessageField.class)
public interface MessageField {

    String name();

    /**
     * Fully qualified type identifier of the field's value.
     */
    String typeId();

    /**
     * Required like name and typeId. Unlike description, it cannot be left unset.
     */
    int tag();

    @Nullable
    String description();
}
