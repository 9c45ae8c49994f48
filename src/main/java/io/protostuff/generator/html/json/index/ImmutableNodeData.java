package io.protostuff.generator.html.json.index;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.List;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Value type holding a node's type and ref. Both fields are non-null in every built instance.
 */
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
public final class ImmutableNodeData implements NodeData
{
    private final NodeType type;
    private final String ref;
    
    private ImmutableNodeData(
        NodeType type,
        String ref) {
        this.type = type;
        this.ref = ref;
    }
    
    @JsonProperty("type")
    @Override
    public NodeType type() {
        return type;
    }
    
    @JsonProperty("ref")
    @Override
    public String ref() {
        return ref;
    }
    
    public final ImmutableNodeData withType(NodeType value) {
        // An identity check is enough here when NodeType is an enum or otherwise interned. A null
        // argument falls through to checkNotNull and throws.
        if (this.type == value) return this;
        NodeType newValue = Preconditions.checkNotNull(value, "type");
        return new ImmutableNodeData(newValue, this.ref);
    }
    
    public final ImmutableNodeData withRef(String value) {
        // Calling equals on the stored ref before the null check is safe because ref is never
        // null. A null argument then fails in checkNotNull.
        if (this.ref.equals(value)) return this;
        String newValue = Preconditions.checkNotNull(value, "ref");
        return new ImmutableNodeData(this.type, newValue);
    }
    
    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) return true;
        return another instanceof ImmutableNodeData
            && equalTo((ImmutableNodeData) another);
    }
    
    private boolean equalTo(ImmutableNodeData another) {
        return type.equals(another.type)
            && ref.equals(another.ref);
    }
    
    @Override
    public int hashCode() {
        // Same 33-multiplier mixing as the tree node: 5381 * 33 + type hash, then that result * 33
        // + ref hash, with int overflow wrapping.
        int h = 5381;
        h += (h << 5) + type.hashCode();
        h += (h << 5) + ref.hashCode();
        return h;
    }
    
    @Override
    public String toString() {
        return MoreObjects.toStringHelper("NodeData")
            .omitNullValues()
            .add("type", type)
            .add("ref", ref)
            .toString();
    }
    
    /**
     * Jackson binding target whose setters accept nulls. Its accessors throw, so it is used only
     * to feed fromJson.
     */
    @Deprecated
    @JsonDeserialize
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
    static final class Json implements NodeData {
        @Nullable NodeType type;
        @Nullable String ref;
        
        @JsonProperty("type")
        public void setType(NodeType type) {
            this.type = type;
        }
        
        @JsonProperty("ref")
        public void setRef(String ref) {
            this.ref = ref;
        }
        
        @Override
        public NodeType type() { throw new UnsupportedOperationException(); }
        
        @Override
        public String ref() { throw new UnsupportedOperationException(); }
    }
    
    /**
     * Only non-null JSON values are copied. An absent or null "type" or "ref" leaves its bit set,
     * and build() then throws IllegalStateException naming the missing attribute.
     */
    @Deprecated
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    static ImmutableNodeData fromJson(Json json) {
        Builder builder = builder();
        if (json.type != null) {
            builder.type(json.type);
        }
        if (json.ref != null) {
            builder.ref(json.ref);
        }
        return builder.build();
    }
    
    
    /**
     * Creates an immutable copy of a {@link NodeData} value.
     * Uses accessors to get values to initialize the new immutable instance.
     * If an instance is already immutable, it is returned as is.
     * @param instance The instance to copy
     * @return A copied immutable NodeData instance
     */
    public static ImmutableNodeData copyOf(NodeData instance) {
        // No copy is made when the instance is already immutable. Other NodeData implementations
        // are read through their accessors.
        if (instance instanceof ImmutableNodeData) {
            return (ImmutableNodeData) instance;
        }
        return ImmutableNodeData.builder()
            .from(instance)
            .build();
    }
    
    /**
     * Creates a builder for {@link ImmutableNodeData ImmutableNodeData}.
     * <pre>
     * ImmutableNodeData.builder()
     *    .type(io.protostuff.generator.html.json.index.NodeType) // required {@link NodeData#type() type}
     *    .ref(String) // required {@link NodeData#ref() ref}
     *    .build();
     * </pre>
     * @return A new ImmutableNodeData builder
     */
    public static ImmutableNodeData.Builder builder() {
        return new ImmutableNodeData.Builder();
    }
    
    /**
     * Builds instances of type {@link ImmutableNodeData ImmutableNodeData}.
     * Initialize attributes and then invoke the {@link #build()} method to create an
     * immutable instance.
     * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     */
    @NotThreadSafe
    public static final class Builder {
        /**
         * Bit flags for required attributes. 0x3 means that both type and ref are still unset.
         */
        private static final long INIT_BIT_TYPE = 0x1L;
        private static final long INIT_BIT_REF = 0x2L;
        private long initBits = 0x3L;
        
        private @Nullable NodeType type;
        private @Nullable String ref;
        
        private Builder() {
        }
        
        /**
         * Fill a builder with attribute values from the provided {@code NodeData} instance.
         * Regular attribute values will be replaced with those from the given instance.
         * @param instance The instance from which to copy values
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final Builder from(NodeData instance) {
            Preconditions.checkNotNull(instance, "instance");
            // Both setters null-check. A source instance that returns null from either accessor
            // throws NullPointerException here.
            type(instance.type());
            ref(instance.ref());
            return this;
        }
        
        /**
         * Initializes the value for the {@link NodeData#type() type} attribute.
         * @param type The value for type 
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("type")
        @CanIgnoreReturnValue 
        public final Builder type(NodeType type) {
            this.type = Preconditions.checkNotNull(type, "type");
            initBits &= ~INIT_BIT_TYPE;
            return this;
        }
        
        /**
         * Initializes the value for the {@link NodeData#ref() ref} attribute.
         * @param ref The value for ref 
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("ref")
        @CanIgnoreReturnValue 
        public final Builder ref(String ref) {
            this.ref = Preconditions.checkNotNull(ref, "ref");
            initBits &= ~INIT_BIT_REF;
            return this;
        }
        
        /**
         * Builds a new {@link ImmutableNodeData ImmutableNodeData}.
         * @return An immutable instance of NodeData
         * @throws java.lang.IllegalStateException if any required attributes are missing
         */
        public ImmutableNodeData build() {
            // Throws unless both type() and ref() have been called. The message names whichever
            // attributes are still missing.
            if (initBits != 0) {
                throw new IllegalStateException(formatRequiredAttributesMessage());
            }
            return new ImmutableNodeData(type, ref);
        }
        
        private String formatRequiredAttributesMessage() {
            List<String> attributes = Lists.newArrayList();
            if ((initBits & INIT_BIT_TYPE) != 0) attributes.add("type");
            if ((initBits & INIT_BIT_REF) != 0) attributes.add("ref");
            return "Cannot build NodeData, some of required attributes are not set " + attributes;
        }
    }
}
