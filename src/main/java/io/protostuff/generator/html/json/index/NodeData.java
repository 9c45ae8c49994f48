package io.protostuff.generator.html.json.index;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Data of an index tree node: the kind of the node and the ref that points to its page.
 */
@JsonDeserialize(as = ImmutableNodeData.class)
public interface NodeData {

    /**
     * Both attributes are required, in JSON as well as in the builder.
     */
    NodeType type();

    String ref();
}
