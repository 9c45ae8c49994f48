package io.protostuff.generator.html.json.pages;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Entry of the pages index: the name of a page and the ref that points to it.
 */
@JsonDeserialize(as = ImmutablePageIndexItem.class)
public interface PageIndexItem {

    String name();

    /**
     * Required. A JSON null counts as unset, so reading fails.
     */
    String ref();
}
