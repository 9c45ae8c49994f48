/*
 * Read-only view of a service: its name, kind and canonical name, an optional description, its
 * methods and an options map. JSON read as this type becomes ImmutableServiceDescriptor.
 */
package io.protostuff.generator.html.json.service;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.protostuff.generator.html.json.index.NodeType;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Service descriptor.
 */
@JsonDeserialize(as = ImmutableServiceDescriptor.class)
public interface ServiceDescriptor {

    String name();

    NodeType type();

    String canonicalName();

    @Nullable
    String description();

    List<ServiceMethod> methods();

    Map<String, Object> options();
}
