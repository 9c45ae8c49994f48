package io.protostuff.generator.html.json;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.protostuff.generator.html.json.index.NodeType;

import org.immutables.value.Value;

/**
 * A place that uses a type: the kind of the user (a message or a service) and its canonical name.
 */
@Value.Immutable
@JsonDeserialize(as = ImmutableUsageItem.class)
public interface UsageItem {

    /**
     * Required, like ref. Building without either attribute fails with IllegalStateException.
     */
    NodeType type();

    String ref();
}
