/*
 * Checks ImmutableEnumDescriptor against JSON and against its builder. A full enum survives a
 * round trip through the EnumDescriptor interface, and JSON without collections reads them as
 * empty. Missing mandatory attributes are named in both builder and JSON errors, and from on a
 * builder appends to lists. The fields give one shared fixture, corpus, with two constants, one
 * option and one usage.
 */
package io.protostuff.generator.html.json.enumeration;

import static io.protostuff.generator.html.json.JsonAssertions.assertJsonMissing;
import static io.protostuff.generator.html.json.JsonAssertions.assertMissing;
import static io.protostuff.generator.html.json.JsonAssertions.assertRoundTrip;
import static io.protostuff.generator.html.json.JsonAssertions.read;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.protostuff.generator.html.json.ImmutableUsageItem;
import io.protostuff.generator.html.json.UsageItem;
import io.protostuff.generator.html.json.index.NodeType;

import java.util.List;

import org.junit.jupiter.api.Test;

class EnumDescriptorTest {

    private final EnumConstant web = ImmutableEnumConstant.builder().name("WEB").value(0).build();
    private final EnumConstant news = ImmutableEnumConstant.builder().name("NEWS").value(1).description("News.").build();
    private final UsageItem usage = ImmutableUsageItem.builder().type(NodeType.MESSAGE).ref("example.Request").build();
    /**
     * Fixture that holds every kind of attribute: a description, both constants in order, a
     * Boolean option value and one usage.
     */
    private final ImmutableEnumDescriptor corpus = ImmutableEnumDescriptor.builder()
            .name("Corpus")
            .type(NodeType.ENUM)
            .canonicalName("example.Corpus")
            .description("Where to search.")
            .addConstants(web, news)
            .putOptions("allow_alias", true)
            .addUsages(usage)
            .build();

    @Test
    void enumIsWrittenAndReadBackEqual() throws Exception {
        EnumDescriptor read = assertRoundTrip(corpus, EnumDescriptor.class);

        // List equality depends on order, so WEB must still come before NEWS after reading back.
        assertEquals(List.of(web, news), read.constants());
        assertEquals(List.of(usage), read.usages());
    }

    @Test
    void jsonWithoutCollectionsReadsAsEmpty() throws Exception {
        // Only the three mandatory attributes are given. Constants, usages and options do not have
        // to appear in the JSON.
        EnumDescriptor read = read("{\"name\":\"E\",\"type\":\"ENUM\",\"canonicalName\":\"p.E\"}", EnumDescriptor.class);

        assertTrue(read.constants().isEmpty());
        assertTrue(read.usages().isEmpty());
        assertTrue(read.options().isEmpty());
    }

    @Test
    void missingAttributesAreNamedFromBuilderAndJson() {
        // Only the attributes left unset are named, in declaration order. Description and the
        // collections are never reported.
        assertMissing("[name, type, canonicalName]", () -> ImmutableEnumDescriptor.builder().build());
        assertMissing("[type]", () -> ImmutableEnumDescriptor.builder().name("E").canonicalName("p.E").build());

        // type is present and constants is an empty array, so only name and canonicalName are
        // reported, through the cause of the JsonMappingException.
        assertJsonMissing("[name, canonicalName]", "{\"type\":\"ENUM\",\"constants\":[]}", EnumDescriptor.class);
    }

    @Test
    void fromAppendsConstantsAndUsages() {
        EnumConstant extra = ImmutableEnumConstant.builder().name("IMAGES").value(2).build();

        // Values added before from stay in front: from appends corpus's constants and usages
        // instead of replacing them, and it keeps the duplicate usage.
        ImmutableEnumDescriptor merged = ImmutableEnumDescriptor.builder()
                .addConstants(extra)
                .addUsages(usage)
                .from(corpus)
                .build();

        // Trace: [extra] plus corpus's [web, news] gives [extra, web, news]. Usages [usage] plus
        // corpus's [usage] gives two equal entries.
        assertEquals(List.of(extra, web, news), merged.constants());
        assertEquals(List.of(usage, usage), merged.usages());
    }
}
