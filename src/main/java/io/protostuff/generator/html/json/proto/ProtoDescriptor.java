/*
 * Read-only view of one proto file: name, kind, canonical name, filename, an optional description
 * and an options map. It holds no lists. JSON read as this type becomes ImmutableProtoDescriptor.
 */
package io.protostuff.generator.html.json.proto;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.protostuff.generator.html.json.index.NodeType;

import java.util.Map;

import javax.annotation.Nullable;

/**
 * Proto file descriptor.
 */
@JsonDeserialize(as = ImmutableProtoDescriptor.class)
public interface ProtoDescriptor {

    String name();

    NodeType type();

    String canonicalName();

    String filename();

    @Nullable
    String description();

    Map<String, Object> options();
}
