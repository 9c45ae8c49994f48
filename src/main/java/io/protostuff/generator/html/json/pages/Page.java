package io.protostuff.generator.html.json.pages;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Static page: its name and its content.
 */
@JsonDeserialize(as = ImmutablePage.class)
public interface Page {

    String name();

    /**
     * Required. A page built with only a name fails naming [content].
     */
    String content();
}
