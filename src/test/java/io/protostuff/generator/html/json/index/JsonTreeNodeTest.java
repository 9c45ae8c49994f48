/*
 * Checks the index tree values. A nested tree round-trips through JsonTreeNode. A missing label,
 * data, type or ref is named by builder and JSON errors, even when it is inside nested data. A
 * node with no children in its JSON is a leaf. When building lists, add and from append while
 * children replaces.
 */
package io.protostuff.generator.html.json.index;

import static io.protostuff.generator.html.json.JsonAssertions.assertJsonMissing;
import static io.protostuff.generator.html.json.JsonAssertions.assertMissing;
import static io.protostuff.generator.html.json.JsonAssertions.assertRoundTrip;
import static io.protostuff.generator.html.json.JsonAssertions.read;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class JsonTreeNodeTest {

    /**
     * Helper for a childless node whose ref is "ref." followed by the label; for example, label
     * Msg gives ref ref.Msg.
     */
    private static ImmutableJsonTreeNode node(String label, NodeType type) {
        return ImmutableJsonTreeNode.builder()
                .label(label)
                .data(ImmutableNodeData.builder().type(type).ref("ref." + label).build())
                .build();
    }

    @Test
    void treeIsWrittenAndReadBackEqual() throws Exception {
        // from copies the root's label and data from a leaf, and the children are added
        // afterwards. Msg gets a child of its own, so the tree is three levels deep.
        JsonTreeNode tree = ImmutableJsonTreeNode.builder()
                .from(node("a.proto", NodeType.PROTO))
                .addChildren(node("Msg", NodeType.MESSAGE).withChildren(node("Inner", NodeType.ENUM)))
                .addChildren(node("Svc", NodeType.SERVICE))
                .build();

        JsonTreeNode read = assertRoundTrip(tree, JsonTreeNode.class);

        // Index 0 and then index 0 again reach Msg and then Inner, which shows that nested
        // children are read back as nodes in their original order.
        assertEquals("Inner", read.children().get(0).children().get(0).label());
    }

    @Test
    void missingAttributesAreNamedFromBuilderAndJson() {
        assertMissing("[label, data]", () -> ImmutableJsonTreeNode.builder().build());
        // NodeData has only mandatory attributes, so an empty builder reports both of them.
        assertMissing("[type, ref]", () -> ImmutableNodeData.builder().build());
        assertMissing("[ref]", () -> ImmutableNodeData.builder().type(NodeType.PROTO).build());

        assertJsonMissing("[label, data]", "{\"children\":[]}", JsonTreeNode.class);
        // The missing type is inside data, yet the cause of the error still names only [type].
        assertJsonMissing("[type]", "{\"label\":\"x\",\"data\":{\"ref\":\"r\"}}", JsonTreeNode.class);
        assertJsonMissing("[type, ref]", "{}", NodeData.class);
    }

    @Test
    void nodeWithoutChildrenInJsonIsLeaf() throws Exception {
        // children is left out entirely and reads back as an empty list.
        JsonTreeNode leaf = read("{\"label\":\"x\",\"data\":{\"type\":\"ENUM\",\"ref\":\"r\"}}", JsonTreeNode.class);

        assertTrue(leaf.children().isEmpty());
        assertEquals(ImmutableNodeData.builder().type(NodeType.ENUM).ref("r").build(), leaf.data());
    }

    @Test
    void childrenReplacesWhileAddAndFromAppend() {
        ImmutableJsonTreeNode a = node("a", NodeType.MESSAGE);
        ImmutableJsonTreeNode b = node("b", NodeType.MESSAGE);
        ImmutableJsonTreeNode c = node("c", NodeType.MESSAGE);
        ImmutableJsonTreeNode parent = node("p", NodeType.PROTO).withChildren(a);

        ImmutableJsonTreeNode.Builder builder = ImmutableJsonTreeNode.builder()
                .from(parent)
                .addChildren(b)
                .addAllChildren(List.of(c));
        // Trace: from(parent) gives [a], addChildren gives [a, b], and addAllChildren gives [a, b,
        // c].
        assertEquals(List.of(a, b, c), builder.build().children());

        // On the same builder, children replaces the list built so far with [b]. The following
        // from(parent) then appends parent's a after it, giving [b, a].
        assertEquals(List.of(b, a), builder.children(List.of(b)).from(parent).build().children());
    }
}
