/*
 * Checks the service values. A service with one plain method and one streaming method round-trips
 * through ServiceDescriptor. The stream flags default to false when left unset in the builder or
 * in JSON. The with methods for the flags return the same instance when the flag does not change.
 * Missing mandatory attributes are named. The two method fixtures differ in description,
 * returnStream and one option.
 */
package io.protostuff.generator.html.json.service;

import static io.protostuff.generator.html.json.JsonAssertions.assertJsonMissing;
import static io.protostuff.generator.html.json.JsonAssertions.assertMissing;
import static io.protostuff.generator.html.json.JsonAssertions.assertRoundTrip;
import static io.protostuff.generator.html.json.JsonAssertions.read;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.protostuff.generator.html.json.index.NodeType;

import org.junit.jupiter.api.Test;

class ServiceDescriptorTest {

    private final ImmutableServiceMethod search = ImmutableServiceMethod.builder()
            .name("Search")
            .argTypeId("example.Request")
            .returnTypeId("example.Response")
            .build();
    private final ImmutableServiceMethod watch = ImmutableServiceMethod.builder()
            .name("Watch")
            .description("Streams results.")
            .argTypeId("example.Request")
            .returnTypeId("example.Response")
            .returnStream(true)
            .putOptions("idempotency_level", "NO_SIDE_EFFECTS")
            .build();

    @Test
    void serviceIsWrittenAndReadBackEqual() throws Exception {
        ImmutableServiceDescriptor service = ImmutableServiceDescriptor.builder()
                .name("Search")
                .type(NodeType.SERVICE)
                .canonicalName("example.Search")
                .addMethods(search, watch)
                .putOptions("deprecated", true)
                .build();

        ServiceDescriptor read = assertRoundTrip(service, ServiceDescriptor.class);

        // Method order is kept, so index 1 is watch, and its returnStream value of true must
        // survive the round trip.
        assertTrue(read.methods().get(1).returnStream());
    }

    @Test
    void unsetStreamFlagsAreFalseAndSetOnesAreKept() throws Exception {
        // search never set either flag, so both values come from the interface defaults.
        assertFalse(search.argStream());
        assertFalse(search.returnStream());
        assertTrue(watch.returnStream());

        // argStream is given and returnStream is left out, so the absent flag reads as its default
        // of false.
        ServiceMethod read = read("{\"name\":\"M\",\"argTypeId\":\"A\",\"returnTypeId\":\"R\",\"argStream\":true}",
                ServiceMethod.class);
        assertTrue(read.argStream());
        assertFalse(read.returnStream());
    }

    @Test
    void withStreamFlagReturnsSameInstanceForSameFlag() {
        // search's argStream is already false and watch's returnStream is already true, so no new
        // instance is created.
        assertSame(search, search.withArgStream(false));
        assertSame(watch, watch.withReturnStream(true));

        ImmutableServiceMethod streaming = search.withArgStream(true);
        assertNotSame(search, streaming);
        assertTrue(streaming.argStream());
        // Turning the flag back off gives a value equal to search, which shows the flag takes part
        // in equality and that nothing else changed.
        assertEquals(search, streaming.withArgStream(false));
    }

    @Test
    void missingAttributesAreNamedFromBuilderAndJson() {
        // argStream is set but is not mandatory, so only the three required attributes are listed.
        assertMissing("[name, argTypeId, returnTypeId]", () -> ImmutableServiceMethod.builder().argStream(true).build());
        assertMissing("[returnTypeId]", () -> ImmutableServiceMethod.builder().name("M").argTypeId("A").build());
        // methods and options can stay empty and description can stay null, so a service needs
        // only name, type and canonicalName.
        assertMissing("[type, canonicalName]", () -> ImmutableServiceDescriptor.builder().name("S").build());

        assertJsonMissing("[argTypeId]", "{\"name\":\"M\",\"returnTypeId\":\"R\"}", ServiceMethod.class);
    }
}
