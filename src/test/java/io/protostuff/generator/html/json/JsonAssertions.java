package io.protostuff.generator.html.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.function.Executable;

/**
 * The mapper as a caller sets it up, and the checks that the value tests share.
 */
public final class JsonAssertions {

    public static final ObjectMapper MAPPER = new ObjectMapper();

    private JsonAssertions() {
    }

    /**
     * Writes the value as JSON, reads it back through its interface type, checks that the two are
     * equal and returns the value read.
     */
    public static <T> T assertRoundTrip(T value, Class<T> type) throws Exception {
        // Returns the value read so callers can check single attributes, which equality alone
        // would not pinpoint.
        T read = MAPPER.readValue(MAPPER.writeValueAsString(value), type);
        assertEquals(value, read);
        return read;
    }

    public static <T> T read(String json, Class<T> type) throws Exception {
        return MAPPER.readValue(json, type);
    }

    /**
     * Checks that building fails with the message that names exactly these missing attributes.
     */
    public static void assertMissing(String attributes, Executable build) {
        IllegalStateException e = assertThrows(IllegalStateException.class, build);
        // Matches only the tail, so the list must be complete and in declaration order, for
        // example "[name, type, canonicalName]". The actual message is shown on failure.
        assertTrue(e.getMessage().endsWith("not set " + attributes), e.getMessage());
    }

    /**
     * Checks that reading the JSON fails with the message that names exactly these missing attributes.
     */
    public static void assertJsonMissing(String attributes, String json, Class<?> type) {
        JsonMappingException e = assertThrows(JsonMappingException.class, () -> MAPPER.readValue(json, type));
        // Jackson wraps the builder's IllegalStateException, so the attribute list is checked on
        // the cause, not on the wrapper.
        assertTrue(e.getCause() instanceof IllegalStateException, e.getMessage());
        assertTrue(e.getCause().getMessage().endsWith("not set " + attributes), e.getMessage());
    }
}
