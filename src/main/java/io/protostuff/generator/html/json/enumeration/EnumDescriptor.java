/*
 * Read-only view of an enum: its name, kind and canonical name, an optional description, its
 * constants, an options map with arbitrary values, and the places that use the enum. JSON read as
 * this type becomes ImmutableEnumDescriptor.
 */
package io.protostuff.generator.html.json.enumeration;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.protostuff.generator.html.json.UsageItem;
import io.protostuff.generator.html.json.index.NodeType;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Enum descriptor.
 */
@JsonDeserialize(as = ImmutableEnumDescriptor.class)
public interface EnumDescriptor {

    String name();

    NodeType type();

    String canonicalName();

    @Nullable
    String description();

    List<EnumConstant> constants();

    Map<String, Object> options();

    List<UsageItem> usages();
}
