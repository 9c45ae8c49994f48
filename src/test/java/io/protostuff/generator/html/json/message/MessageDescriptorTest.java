/*
 * Checks ImmutableMessageDescriptor. A full message round-trips through its interface, and fields
 * replaces the list while the add methods append to it. withDescription(null) clears the nullable
 * description. Copying the same options into one builder twice fails. The request fixture carries
 * every attribute, including a usage that points at a service.
 */
package io.protostuff.generator.html.json.message;

import static io.protostuff.generator.html.json.JsonAssertions.assertRoundTrip;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.protostuff.generator.html.json.ImmutableUsageItem;
import io.protostuff.generator.html.json.index.NodeType;

import java.util.List;

import org.junit.jupiter.api.Test;

class MessageDescriptorTest {

    private final MessageField query = ImmutableMessageField.builder().name("query").typeId("string").tag(1).build();
    private final MessageField page = ImmutableMessageField.builder()
            .name("page").typeId("int32").tag(2).description("Page number.").build();
    private final ImmutableMessageDescriptor request = ImmutableMessageDescriptor.builder()
            .name("Request")
            .type(NodeType.MESSAGE)
            .canonicalName("example.Request")
            .description("A search request.")
            .addFields(query, page)
            .putOptions("deprecated", false)
            .addUsages(ImmutableUsageItem.builder().type(NodeType.SERVICE).ref("example.Search").build())
            .build();

    @Test
    void messageIsWrittenAndReadBackEqual() throws Exception {
        MessageDescriptor read = assertRoundTrip(request, MessageDescriptor.class);

        // Fields come back in the order they were added.
        assertEquals(List.of(query, page), read.fields());
        assertEquals("example.Search", read.usages().get(0).ref());
    }

    @Test
    void fieldsReplacesWhileAddFieldsAndAddAllFieldsAppend() {
        // Trace: addFields gives [query], and addAllFields appends to make [query, page].
        ImmutableMessageDescriptor.Builder builder = ImmutableMessageDescriptor.builder()
                .name("M").type(NodeType.MESSAGE).canonicalName("p.M")
                .addFields(query)
                .addAllFields(List.of(page));
        assertEquals(List.of(query, page), builder.build().fields());

        // Calling fields on the same builder discards [query, page] and keeps only [page].
        assertEquals(List.of(page), builder.fields(List.of(page)).build().fields());
    }

    @Test
    void withDescriptionNullClearsItFromValueAndToString() {
        // withDescription returns a new instance and leaves request unchanged, which the toString
        // check on request confirms.
        ImmutableMessageDescriptor cleared = request.withDescription(null);

        assertNull(cleared.description());
        assertTrue(request.toString().contains("description=A search request."));
        // After clearing, toString goes straight from canonicalName to fields, so a null
        // description is left out rather than printed.
        assertTrue(cleared.toString().startsWith("MessageDescriptor{name=Request, type=MESSAGE, canonicalName=example.Request, fields="),
                cleared.toString());
    }

    @Test
    void sameOptionKeyFromTwoFromCallsFailsAtBuild() {
        // Each from call puts the deprecated option. The builder accepts the second copy, and only
        // build rejects the duplicate key.
        ImmutableMessageDescriptor.Builder builder = ImmutableMessageDescriptor.builder().from(request).from(request);

        assertThrows(IllegalArgumentException.class, builder::build);
    }
}
