/*
 * Checks ImmutablePage and ImmutablePageIndexItem. Both round-trip through their interfaces, and a
 * missing name, content or ref is named by builder and JSON errors. The with methods return the
 * same instance when the new value equals the current one.
 */
package io.protostuff.generator.html.json.pages;

import static io.protostuff.generator.html.json.JsonAssertions.assertJsonMissing;
import static io.protostuff.generator.html.json.JsonAssertions.assertMissing;
import static io.protostuff.generator.html.json.JsonAssertions.assertRoundTrip;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class PageTest {

    private final ImmutablePage page = ImmutablePage.builder().name("Overview").content("Text.").build();
    private final ImmutablePageIndexItem item = ImmutablePageIndexItem.builder().name("Overview").ref("pages/overview").build();

    @Test
    void pageAndIndexItemAreWrittenAndReadBackEqual() throws Exception {
        assertRoundTrip(page, Page.class);
        assertRoundTrip(item, PageIndexItem.class);
    }

    @Test
    void missingAttributesAreNamedFromBuilderAndJson() {
        assertMissing("[content]", () -> ImmutablePage.builder().name("n").build());
        assertMissing("[name, ref]", () -> ImmutablePageIndexItem.builder().build());

        assertJsonMissing("[name]", "{\"content\":\"c\"}", Page.class);
        // An explicit JSON null for ref counts as not set and is reported the same way as an
        // absent key.
        assertJsonMissing("[ref]", "{\"name\":\"n\",\"ref\":null}", PageIndexItem.class);
    }

    @Test
    void withReturnsSameInstanceOnlyForEqualValue() {
        // new String gives a distinct string that is equal in value, yet the same page is
        // returned, so the check uses equality, not identity.
        assertSame(page, page.withName(new String("Overview")));
        assertSame(item, item.withRef("pages/overview"));

        // A different value gives a new instance, equal to one built from scratch with that
        // content.
        ImmutablePage changed = page.withContent("Other.");
        assertNotSame(page, changed);
        assertEquals(ImmutablePage.builder().name("Overview").content("Other.").build(), changed);
        assertEquals("other", item.withRef("other").ref());
    }
}
