/*
 * Checks ImmutableProtoDescriptor. A proto with two options and no description round-trips, and
 * its description is still null afterwards. Missing mandatory attributes are named. A repeated
 * option key fails only at build, while options replaces the whole map. copyOf returns an
 * immutable instance unchanged but copies any other implementation.
 */
package io.protostuff.generator.html.json.proto;

import static io.protostuff.generator.html.json.JsonAssertions.assertJsonMissing;
import static io.protostuff.generator.html.json.JsonAssertions.assertMissing;
import static io.protostuff.generator.html.json.JsonAssertions.assertRoundTrip;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.protostuff.generator.html.json.index.NodeType;

import java.util.Map;

import org.junit.jupiter.api.Test;

class ProtoDescriptorTest {

    private final ImmutableProtoDescriptor proto = ImmutableProtoDescriptor.builder()
            .name("search.proto")
            .type(NodeType.PROTO)
            .canonicalName("example/search.proto")
            .filename("example/search.proto")
            .putOptions("java_package", "com.example")
            .putOptions("optimize_for", "SPEED")
            .build();

    @Test
    void protoIsWrittenAndReadBackEqual() throws Exception {
        ProtoDescriptor read = assertRoundTrip(proto, ProtoDescriptor.class);

        // description was never set, and it reads back as null.
        assertNull(read.description());
        assertEquals(proto.options(), read.options());
    }

    @Test
    void missingAttributesAreNamedFromBuilderAndJson() {
        assertMissing("[name, type, canonicalName, filename]", () -> ImmutableProtoDescriptor.builder().build());
        assertMissing("[filename]", () -> ImmutableProtoDescriptor.builder()
                .name("n").type(NodeType.PROTO).canonicalName("c").build());

        // name and filename are given, so only type and canonicalName are named, in declaration
        // order.
        assertJsonMissing("[type, canonicalName]", "{\"name\":\"n\",\"filename\":\"f\"}", ProtoDescriptor.class);
    }

    @Test
    void sameOptionKeyTwiceFailsAtBuildWhileOptionsReplaces() {
        // from copies java_package, and putOptions then adds the same key again. build throws
        // IllegalArgumentException instead of keeping either value.
        ImmutableProtoDescriptor.Builder builder = ImmutableProtoDescriptor.builder().from(proto).putOptions("java_package", "other");
        assertThrows(IllegalArgumentException.class, builder::build);

        // options replaces the whole map, dropping both copied entries including optimize_for. The
        // same builder now builds with exactly one option.
        builder.options(Map.of("java_package", "other"));
        assertEquals(Map.of("java_package", "other"), builder.build().options());
    }

    @Test
    void copyOfCopiesOtherImplementationsAndReturnsImmutableAsIs() {
        // For an ImmutableProtoDescriptor, copyOf returns that same instance.
        assertSame(proto, ImmutableProtoDescriptor.copyOf(proto));

        // A hand-written implementation with the same attributes as proto plus a description.
        // copyOf turns it into an immutable value equal to proto with that description added.
        ProtoDescriptor other = new ProtoDescriptor() {
            public String name() { return "search.proto"; }
            public NodeType type() { return NodeType.PROTO; }
            public String canonicalName() { return "example/search.proto"; }
            public String filename() { return "example/search.proto"; }
            public String description() { return "Search API."; }
            public Map<String, Object> options() { return proto.options(); }
        };
        assertEquals(proto.withDescription("Search API."), ImmutableProtoDescriptor.copyOf(other));
    }
}
