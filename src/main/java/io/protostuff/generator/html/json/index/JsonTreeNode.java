package io.protostuff.generator.html.json.index;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

/**
 * One node of the navigation index tree.
 */
@JsonDeserialize(as = ImmutableJsonTreeNode.class)
public interface JsonTreeNode {

    String label();

    NodeData data();

    /**
     * An absent value in JSON reads as an empty list, which makes the node a leaf.
     */
    List<JsonTreeNode> children();
}
