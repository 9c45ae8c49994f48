package io.protostuff.generator.html.json.index;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.List;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Value type for one node of the JSON index tree. Both label and data are non-null in every built
 * instance, and children is a list that cannot be changed after construction.
 */
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
public final class ImmutableJsonTreeNode implements JsonTreeNode
{
    private final String label;
    private final NodeData data;
    private final ImmutableList<JsonTreeNode> children;
    
    /**
     * Not checked here. Callers are the builder, which requires label and data to be set, and the
     * with* methods, which null-check first.
     */
    private ImmutableJsonTreeNode(
        String label,
        NodeData data,
        ImmutableList<JsonTreeNode> children) {
        this.label = label;
        this.data = data;
        this.children = children;
    }
    
    @JsonProperty("label")
    @Override
    public String label() {
        return label;
    }
    
    @JsonProperty("data")
    @Override
    public NodeData data() {
        return data;
    }
    
    @JsonProperty("children")
    @Override
    public ImmutableList<JsonTreeNode> children() {
        return children;
    }
    
    public final ImmutableJsonTreeNode withLabel(String value) {
        // The equality check comes before the null check. A null value passed here therefore
        // reaches checkNotNull and throws NullPointerException, because label itself is never
        // null.
        if (this.label.equals(value)) return this;
        String newValue = Preconditions.checkNotNull(value, "label");
        return new ImmutableJsonTreeNode(newValue, this.data, this.children);
    }
    
    public final ImmutableJsonTreeNode withData(NodeData value) {
        // An identity check is used, not equals. An equal but distinct NodeData still produces a
        // new node.
        if (this.data == value) return this;
        NodeData newValue = Preconditions.checkNotNull(value, "data");
        return new ImmutableJsonTreeNode(this.label, newValue, this.children);
    }
    
    /**
     * Unlike the Iterable overload, this always allocates a new node, even when the elements match
     * the current children.
     */
    public final ImmutableJsonTreeNode withChildren(JsonTreeNode... elements) {
        ImmutableList<JsonTreeNode> newValue = ImmutableList.copyOf(elements);
        return new ImmutableJsonTreeNode(this.label, this.data, newValue);
    }
    
    public final ImmutableJsonTreeNode withChildren(
            Iterable<? extends JsonTreeNode> elements) {
        // Returns this only when the very same ImmutableList instance is passed back. Any other
        // iterable is copied, and copyOf rejects null elements.
        if (this.children == elements) return this;
        ImmutableList<JsonTreeNode> newValue = ImmutableList.copyOf(elements);
        return new ImmutableJsonTreeNode(this.label, this.data, newValue);
    }
    
    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) return true;
        return another instanceof ImmutableJsonTreeNode
            && equalTo((ImmutableJsonTreeNode) another);
    }
    
    private boolean equalTo(ImmutableJsonTreeNode another) {
        return label.equals(another.label)
            && data.equals(another.data)
            && children.equals(another.children);
    }
    
    @Override
    public int hashCode() {
        // This is djb2-style mixing: each step is h * 33 + fieldHash. For example, the first step
        // gives 5381 + (5381 << 5) = 5381 * 33 = 177573, plus label's hash. Overflow wraps
        // silently, which is fine for a hash.
        int h = 5381;
        h += (h << 5) + label.hashCode();
        h += (h << 5) + data.hashCode();
        h += (h << 5) + children.hashCode();
        return h;
    }
    
    @Override
    public String toString() {
        return MoreObjects.toStringHelper("JsonTreeNode")
            .omitNullValues()
            .add("label", label)
            .add("data", data)
            .add("children", children)
            .toString();
    }
    
    /**
     * Mutable holder that Jackson fills through its setters. The accessors throw, so this holder
     * is only meaningful as input to fromJson.
     */
    @Deprecated
    @JsonDeserialize
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
    static final class Json implements JsonTreeNode {
        @Nullable String label;
        @Nullable NodeData data;
        /**
         * Defaults to empty so that a JSON object with no "children" key yields a leaf node. An
         * explicit null is skipped by the null check in fromJson.
         */
        List<JsonTreeNode> children = ImmutableList.of();
        
        @JsonProperty("label")
        public void setLabel(String label) {
            this.label = label;
        }
        
        @JsonProperty("data")
        public void setData(NodeData data) {
            this.data = data;
        }
        
        @JsonProperty("children")
        public void setChildren(List<JsonTreeNode> children) {
            this.children = children;
        }
        
        @Override
        public String label() { throw new UnsupportedOperationException(); }
        
        @Override
        public NodeData data() { throw new UnsupportedOperationException(); }
        
        @Override
        public List<JsonTreeNode> children() { throw new UnsupportedOperationException(); }
    }
    
    /**
     * Fields that are absent in the JSON leave their builder bits unset. A missing label or data
     * then surfaces as IllegalStateException from build(), not as a null field.
     */
    @Deprecated
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    static ImmutableJsonTreeNode fromJson(Json json) {
        Builder builder = builder();
        if (json.label != null) {
            builder.label(json.label);
        }
        if (json.data != null) {
            builder.data(json.data);
        }
        if (json.children != null) {
            builder.addAllChildren(json.children);
        }
        return builder.build();
    }
    
    
    /**
     * Creates an immutable copy of a {@link JsonTreeNode} value.
     * Uses accessors to get values to initialize the new immutable instance.
     * If an instance is already immutable, it is returned as is.
     * @param instance The instance to copy
     * @return A copied immutable JsonTreeNode instance
     */
    public static ImmutableJsonTreeNode copyOf(JsonTreeNode instance) {
        // An instance that is already immutable is returned as is, so no copy is made.
        if (instance instanceof ImmutableJsonTreeNode) {
            return (ImmutableJsonTreeNode) instance;
        }
        return ImmutableJsonTreeNode.builder()
            .from(instance)
            .build();
    }
    
    /**
     * Creates a builder for {@link ImmutableJsonTreeNode ImmutableJsonTreeNode}.
     * <pre>
     * ImmutableJsonTreeNode.builder()
     *    .label(String) // required {@link JsonTreeNode#label() label}
     *    .data(io.protostuff.generator.html.json.index.NodeData) // required {@link JsonTreeNode#data() data}
     *    .addChildren|addAllChildren(JsonTreeNode) // {@link JsonTreeNode#children() children} elements
     *    .build();
     * </pre>
     * @return A new ImmutableJsonTreeNode builder
     */
    public static ImmutableJsonTreeNode.Builder builder() {
        return new ImmutableJsonTreeNode.Builder();
    }
    
    /**
     * Builds instances of type {@link ImmutableJsonTreeNode ImmutableJsonTreeNode}.
     * Initialize attributes and then invoke the {@link #build()} method to create an
     * immutable instance.
     * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     */
    @NotThreadSafe
    public static final class Builder {
        /**
         * Each required attribute owns one bit. initBits starts with all bits set (0x3 = label |
         * data), and each setter clears its own bit.
         */
        private static final long INIT_BIT_LABEL = 0x1L;
        private static final long INIT_BIT_DATA = 0x2L;
        /**
         * build() succeeds only when this reaches 0, meaning both label and data have been set at
         * least once. Setting a value again keeps its bit cleared.
         */
        private long initBits = 0x3L;
        
        private @Nullable String label;
        private @Nullable NodeData data;
        private ImmutableList.Builder<JsonTreeNode> children = ImmutableList.builder();
        
        private Builder() {
        }
        
        /**
         * Fill a builder with attribute values from the provided {@code JsonTreeNode} instance.
         * Regular attribute values will be replaced with those from the given instance.
         * Collection elements and entries will be added, not replaced.
         * @param instance The instance from which to copy values
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final Builder from(JsonTreeNode instance) {
            Preconditions.checkNotNull(instance, "instance");
            // from() overwrites label and data but appends children. Calling it twice doubles the
            // child list.
            label(instance.label());
            data(instance.data());
            addAllChildren(instance.children());
            return this;
        }
        
        /**
         * Initializes the value for the {@link JsonTreeNode#label() label} attribute.
         * @param label The value for label 
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("label")
        @CanIgnoreReturnValue 
        public final Builder label(String label) {
            this.label = Preconditions.checkNotNull(label, "label");
            initBits &= ~INIT_BIT_LABEL;
            return this;
        }
        
        /**
         * Initializes the value for the {@link JsonTreeNode#data() data} attribute.
         * @param data The value for data 
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("data")
        @CanIgnoreReturnValue 
        public final Builder data(NodeData data) {
            this.data = Preconditions.checkNotNull(data, "data");
            initBits &= ~INIT_BIT_DATA;
            return this;
        }
        
        /**
         * Adds one element to {@link JsonTreeNode#children() children} list.
         * @param element A children element
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final Builder addChildren(JsonTreeNode element) {
            this.children.add(element);
            return this;
        }
        
        /**
         * Adds elements to {@link JsonTreeNode#children() children} list.
         * @param elements An array of children elements
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final Builder addChildren(JsonTreeNode... elements) {
            // ImmutableList.Builder rejects null elements with NullPointerException, at add time
            // rather than at build time.
            this.children.add(elements);
            return this;
        }
        
        /**
         * Sets or replaces all elements for {@link JsonTreeNode#children() children} list.
         * @param elements An iterable of children elements
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("children")
        @CanIgnoreReturnValue 
        public final Builder children(Iterable<? extends JsonTreeNode> elements) {
            // A fresh builder is created to discard earlier additions, which gives this method
            // replace semantics instead of append semantics.
            this.children = ImmutableList.builder();
            return addAllChildren(elements);
        }
        
        /**
         * Adds elements to {@link JsonTreeNode#children() children} list.
         * @param elements An iterable of children elements
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final Builder addAllChildren(
                Iterable<? extends JsonTreeNode> elements) {
            this.children.addAll(elements);
            return this;
        }
        
        /**
         * Builds a new {@link ImmutableJsonTreeNode ImmutableJsonTreeNode}.
         * @return An immutable instance of JsonTreeNode
         * @throws java.lang.IllegalStateException if any required attributes are missing
         */
        public ImmutableJsonTreeNode build() {
            // Nonzero means at least one required attribute was never set. The message lists
            // exactly the bits that remain set.
            if (initBits != 0) {
                throw new IllegalStateException(formatRequiredAttributesMessage());
            }
            // children.build() snapshots the builder's contents, so later additions to this
            // Builder do not affect the returned node.
            return new ImmutableJsonTreeNode(label, data, children.build());
        }
        
        private String formatRequiredAttributesMessage() {
            List<String> attributes = Lists.newArrayList();
            if ((initBits & INIT_BIT_LABEL) != 0) attributes.add("label");
            if ((initBits & INIT_BIT_DATA) != 0) attributes.add("data");
            return "Cannot build JsonTreeNode, some of required attributes are not set " + attributes;
        }
    }
}
