/*
 * Runs a demonstration of the JSON model: main builds one proto, enum, message, service, index
 * tree, page and page index item, and passes each one with its interface type to roundTrip.
 * roundTrip serializes the value with the shared MAPPER, prints the JSON, reads it back as the
 * interface type and prints whether the value read equals the value written. Jackson can build a
 * value from an interface type because each interface's @JsonDeserialize(as = ...) names the
 * Immutable class to create.
 */
package io.protostuff.generator.html.json;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.protostuff.generator.html.json.enumeration.EnumDescriptor;
import io.protostuff.generator.html.json.enumeration.ImmutableEnumConstant;
import io.protostuff.generator.html.json.enumeration.ImmutableEnumDescriptor;
import io.protostuff.generator.html.json.index.ImmutableJsonTreeNode;
import io.protostuff.generator.html.json.index.ImmutableNodeData;
import io.protostuff.generator.html.json.index.JsonTreeNode;
import io.protostuff.generator.html.json.index.NodeType;
import io.protostuff.generator.html.json.message.ImmutableMessageDescriptor;
import io.protostuff.generator.html.json.message.ImmutableMessageField;
import io.protostuff.generator.html.json.message.MessageDescriptor;
import io.protostuff.generator.html.json.pages.ImmutablePage;
import io.protostuff.generator.html.json.pages.ImmutablePageIndexItem;
import io.protostuff.generator.html.json.pages.Page;
import io.protostuff.generator.html.json.pages.PageIndexItem;
import io.protostuff.generator.html.json.proto.ImmutableProtoDescriptor;
import io.protostuff.generator.html.json.proto.ProtoDescriptor;
import io.protostuff.generator.html.json.service.ImmutableServiceDescriptor;
import io.protostuff.generator.html.json.service.ImmutableServiceMethod;
import io.protostuff.generator.html.json.service.ServiceDescriptor;

/**
 * Builds one value of each kind, prints it as JSON, reads it back through its interface type and
 * prints whether the value read equals the value written.
 */
public final class Example {

    /**
     * One mapper with default settings handles both writing and reading for every round trip, so
     * it is built once rather than on each call.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * The class has only static members, and the private constructor keeps it from being
     * instantiated.
     */
    private Example() {
    }

    public static void main(String[] args) throws Exception {
        // Built once and used below as the enum's single usage. It points by canonical name at the
        // message built further down.
        UsageItem usage = ImmutableUsageItem.builder()
                .type(NodeType.MESSAGE)
                .ref("example.SearchRequest")
                .build();
        // Sets a description and one option. A ProtoDescriptor has no lists, so options is the
        // only collection that goes through the round trip.
        roundTrip(ImmutableProtoDescriptor.builder()
                .name("search.proto")
                .type(NodeType.PROTO)
                .canonicalName("example/search.proto")
                .filename("example/search.proto")
                .description("Search API.")
                .putOptions("java_package", "com.example.search")
                .build(), ProtoDescriptor.class);
        // WEB leaves its nullable description unset while NEWS sets one, so both the absent case
        // and the present case of that attribute are written and read.
        roundTrip(ImmutableEnumDescriptor.builder()
                .name("Corpus")
                .type(NodeType.ENUM)
                .canonicalName("example.Corpus")
                .addConstants(ImmutableEnumConstant.builder().name("WEB").value(0).build())
                .addConstants(ImmutableEnumConstant.builder().name("NEWS").value(1)
                        .description("News articles.").build())
                .addUsages(usage)
                .build(), EnumDescriptor.class);
        // One field's typeId is a scalar name and the other's is the enum's canonical name. The
        // usage points at the service built next.
        roundTrip(ImmutableMessageDescriptor.builder()
                .name("SearchRequest")
                .type(NodeType.MESSAGE)
                .canonicalName("example.SearchRequest")
                .addFields(ImmutableMessageField.builder().name("query").typeId("string").tag(1).build())
                .addFields(ImmutableMessageField.builder().name("corpus").typeId("example.Corpus").tag(2).build())
                .addUsages(ImmutableUsageItem.builder().type(NodeType.SERVICE).ref("example.SearchService").build())
                .build(), MessageDescriptor.class);
        // Search leaves both stream flags at their default of false. Watch sets returnStream, so
        // the round trip has to keep a flag that differs from the interface default.
        roundTrip(ImmutableServiceDescriptor.builder()
                .name("SearchService")
                .type(NodeType.SERVICE)
                .canonicalName("example.SearchService")
                .addMethods(ImmutableServiceMethod.builder()
                        .name("Search")
                        .argTypeId("example.SearchRequest")
                        .returnTypeId("example.SearchResponse")
                        .build())
                .addMethods(ImmutableServiceMethod.builder()
                        .name("Watch")
                        .argTypeId("example.SearchRequest")
                        .returnTypeId("example.SearchResponse")
                        .returnStream(true)
                        .build())
                .build(), ServiceDescriptor.class);
        // Builds a two-level tree: the root node is the proto file and its single child is the
        // message. Each node's data ref repeats the filename or canonical name used above.
        roundTrip(ImmutableJsonTreeNode.builder()
                .label("search.proto")
                .data(ImmutableNodeData.builder().type(NodeType.PROTO).ref("example/search.proto").build())
                .addChildren(ImmutableJsonTreeNode.builder()
                        .label("SearchRequest")
                        .data(ImmutableNodeData.builder().type(NodeType.MESSAGE).ref("example.SearchRequest").build())
                        .build())
                .build(), JsonTreeNode.class);
        // A page has no optional attributes, so it needs only a name and content.
        roundTrip(ImmutablePage.builder()
                .name("Overview")
                .content("The search API answers queries over a corpus.")
                .build(), Page.class);
        // Its ref has the form of a path to the page rather than a canonical type name.
        roundTrip(ImmutablePageIndexItem.builder()
                .name("Overview")
                .ref("pages/overview")
                .build(), PageIndexItem.class);
    }

    private static <T> void roundTrip(T value, Class<T> type) throws Exception {
        String json = MAPPER.writeValueAsString(value);
        System.out.println(json);
        // Prints true only when the value read is equal to the value that was written.
        System.out.println(value.equals(MAPPER.readValue(json, type)));
    }
}
