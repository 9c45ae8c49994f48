/*
 * Read-only view of a message: its name, kind and canonical name, an optional description, its
 * fields, an options map with arbitrary values, and the places that use the message. JSON read as
 * this type becomes ImmutableMessageDescriptor.
 */
package io.protostuff.generator.html.json.message;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.protostuff.generator.html.json.UsageItem;
import io.protostuff.generator.html.json.index.NodeType;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Message descriptor.
 */
@JsonDeserialize(as = ImmutableMessageDescriptor.class)
public interface MessageDescriptor {

    String name();

    NodeType type();

    String canonicalName();

    @Nullable
    String description();

    List<MessageField> fields();

    Map<String, Object> options();

    List<UsageItem> usages();
}
