/*
 * Holds an enum's description as an immutable value for JSON output: name, node type, canonical
 * name, optional description, constants, options and usages. Instances come from the Builder, from
 * copyOf, or from Jackson. Jackson fills the mutable Json holder through its setters and passes it
 * to fromJson, which replays the non-null fields into a Builder. The Builder tracks three required
 * fields with bit flags and refuses to build while any is unset. The with* methods return a new
 * instance that shares every unchanged field, and some return this when nothing would change.
 */
package io.protostuff.generator.html.json.enumeration;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import io.protostuff.generator.html.json.UsageItem;
import io.protostuff.generator.html.json.index.NodeType;

import java.util.List;
import java.util.Map;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable

public final class ImmutableEnumDescriptor implements EnumDescriptor {
    private final String name;
    private final NodeType type;
    private final String canonicalName;
    /**
     * Only description may be null. The other fields are kept non-null by the Builder's
     * checkNotNull calls, its required-bit check, and the checks in the with* methods.
     */
    @Nullable
    private final String description;
    /**
     * The collections are Guava immutable types, so the with* methods can hand the same list or
     * map reference to a new instance without copying it.
     */
    private final ImmutableList<EnumConstant> constants;
    private final ImmutableMap<String, Object> options;
    private final ImmutableList<UsageItem> usages;

    /**
     * Stores the references as given, with no checks or copies. Both callers, build and the with*
     * methods, pass values that are already validated and immutable.
     */
    private ImmutableEnumDescriptor(
            String name,
            NodeType type,
            String canonicalName,
            @Nullable String description,
            ImmutableList<EnumConstant> constants,
            ImmutableMap<String, Object> options,
            ImmutableList<UsageItem> usages) {
        this.name = name;
        this.type = type;
        this.canonicalName = canonicalName;
        this.description = description;
        this.constants = constants;
        this.options = options;
        this.usages = usages;
    }

    @JsonProperty("name")
    @Override
    public String name() {
        return name;
    }

    @JsonProperty("type")
    @Override
    public NodeType type() {
        return type;
    }

    @JsonProperty("canonicalName")
    @Override
    public String canonicalName() {
        return canonicalName;
    }

    @Nullable
    @JsonProperty("description")
    @Override
    public String description() {
        return description;
    }

    @JsonProperty("constants")
    @Override
    public ImmutableList<EnumConstant> constants() {
        return constants;
    }

    @JsonProperty("options")
    @Override
    public ImmutableMap<String, Object> options() {
        return options;
    }

    @JsonProperty("usages")
    @Override
    public ImmutableList<UsageItem> usages() {
        return usages;
    }

    /**
     * The equality test runs before the null check: for a null value, equals returns false, so
     * checkNotNull then throws NullPointerException. Passing the current name returns this.
     */
    public final ImmutableEnumDescriptor withName(String value) {
        if (this.name.equals(value)) {
            return this;
        }
        String newValue = Preconditions.checkNotNull(value, "name");
        return new ImmutableEnumDescriptor(
                newValue,
                this.type,
                this.canonicalName,
                this.description,
                this.constants,
                this.options,
                this.usages);
    }

    /**
     * Compares by identity, so only the very same reference returns this. Any other non-null value
     * produces a new instance.
     */
    public final ImmutableEnumDescriptor withType(NodeType value) {
        if (this.type == value) {
            return this;
        }
        NodeType newValue = Preconditions.checkNotNull(value, "type");
        return new ImmutableEnumDescriptor(
                this.name,
                newValue,
                this.canonicalName,
                this.description,
                this.constants,
                this.options,
                this.usages);
    }

    public final ImmutableEnumDescriptor withCanonicalName(String value) {
        if (this.canonicalName.equals(value)) {
            return this;
        }
        String newValue = Preconditions.checkNotNull(value, "canonicalName");
        return new ImmutableEnumDescriptor(
                this.name,
                this.type,
                newValue,
                this.description,
                this.constants,
                this.options,
                this.usages);
    }

    /**
     * Objects.equal treats two nulls as equal, so clearing an already-absent description returns
     * this. Passing null otherwise clears the field, because description is optional.
     */
    public final ImmutableEnumDescriptor withDescription(@Nullable String value) {
        if (Objects.equal(this.description, value)) {
            return this;
        }
        return new ImmutableEnumDescriptor(
                this.name,
                this.type,
                this.canonicalName,
                value,
                this.constants,
                this.options,
                this.usages);
    }

    /**
     * Unlike the Iterable overload, this does no comparison and always creates a new instance.
     * ImmutableList.copyOf throws NullPointerException on a null element.
     */
    public final ImmutableEnumDescriptor withConstants(EnumConstant... elements) {
        ImmutableList<EnumConstant> newValue = ImmutableList.copyOf(elements);
        return new ImmutableEnumDescriptor(
                this.name,
                this.type,
                this.canonicalName,
                this.description,
                newValue,
                this.options,
                this.usages);
    }

    /**
     * The shortcut is identity only: passing back the list from constants() returns this, while an
     * equal but distinct list still builds a new instance.
     */
    public final ImmutableEnumDescriptor withConstants(Iterable<? extends EnumConstant> elements) {
        if (this.constants == elements) {
            return this;
        }
        ImmutableList<EnumConstant> newValue = ImmutableList.copyOf(elements);
        return new ImmutableEnumDescriptor(
                this.name,
                this.type,
                this.canonicalName,
                this.description,
                newValue,
                this.options,
                this.usages);
    }

    /**
     * Same identity shortcut as withConstants. ImmutableMap.copyOf rejects null keys or values and
     * keeps the entries' iteration order.
     */
    public final ImmutableEnumDescriptor withOptions(Map<String, ? extends Object> entries) {
        if (this.options == entries) {
            return this;
        }
        ImmutableMap<String, Object> newValue = ImmutableMap.copyOf(entries);
        return new ImmutableEnumDescriptor(
                this.name,
                this.type,
                this.canonicalName,
                this.description,
                this.constants,
                newValue,
                this.usages);
    }

    /**
     * Always builds a new instance, like the varargs withConstants, because no comparison is made.
     */
    public final ImmutableEnumDescriptor withUsages(UsageItem... elements) {
        ImmutableList<UsageItem> newValue = ImmutableList.copyOf(elements);
        return new ImmutableEnumDescriptor(
                this.name,
                this.type,
                this.canonicalName,
                this.description,
                this.constants,
                this.options,
                newValue);
    }

    /**
     * Returns this only when given the exact list that usages() returns; otherwise copies the
     * elements into a new immutable list.
     */
    public final ImmutableEnumDescriptor withUsages(Iterable<? extends UsageItem> elements) {
        if (this.usages == elements) {
            return this;
        }
        ImmutableList<UsageItem> newValue = ImmutableList.copyOf(elements);
        return new ImmutableEnumDescriptor(
                this.name,
                this.type,
                this.canonicalName,
                this.description,
                this.constants,
                this.options,
                newValue);
    }

    /**
     * Only other ImmutableEnumDescriptor instances can be equal. A different EnumDescriptor
     * implementation with identical values compares unequal.
     */
    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) {
            return true;
        }
        return another instanceof ImmutableEnumDescriptor && equalTo((ImmutableEnumDescriptor) another);
    }

    /**
     * Compares field by field, using null-tolerant Objects.equal for description. List equality
     * depends on order, so the same constants in a different order are unequal.
     */
    private boolean equalTo(ImmutableEnumDescriptor another) {
        return name.equals(another.name)
                && type.equals(another.type)
                && canonicalName.equals(another.canonicalName)
                && Objects.equal(description, another.description)
                && constants.equals(another.constants)
                && options.equals(another.options)
                && usages.equals(another.usages);
    }

    /**
     * Each step computes h = 33*h + fieldHash, because h += (h << 5) + x adds 32h + x to h.
     * Starting from 5381, a name hash of 1 gives 5381*33 + 1 = 177574. Overflow wraps silently,
     * and a null description contributes 0.
     */
    @Override
    public int hashCode() {
        int h = 5381;
        h += (h << 5) + name.hashCode();
        h += (h << 5) + type.hashCode();
        h += (h << 5) + canonicalName.hashCode();
        h += (h << 5) + Objects.hashCode(description);
        h += (h << 5) + constants.hashCode();
        h += (h << 5) + options.hashCode();
        h += (h << 5) + usages.hashCode();
        return h;
    }

    /**
     * Labels the output "EnumDescriptor" rather than the class name. omitNullValues drops the
     * description entry when it is null.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper("EnumDescriptor")
                .omitNullValues()
                .add("name", name)
                .add("type", type)
                .add("canonicalName", canonicalName)
                .add("description", description)
                .add("constants", constants)
                .add("options", options)
                .add("usages", usages)
                .toString();
    }

    /**
     * Jackson binds into this mutable holder only through the annotated setters, because field
     * auto-detection is off. Its getters throw UnsupportedOperationException; it exists only to
     * carry parsed values into fromJson.
     */
    @Deprecated
    @JsonDeserialize
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
    static final class Json implements EnumDescriptor {
        @Nullable
        String name;
        @Nullable
        NodeType type;
        @Nullable
        String canonicalName;
        @Nullable
        String description;
        /**
         * Starts as an empty list so a missing "constants" property yields no constants. An
         * explicit JSON null still reaches the setter, which is why fromJson checks for null.
         */
        List<EnumConstant> constants = ImmutableList.of();
        /**
         * Unlike the lists it has no empty default, so an absent "options" stays null and fromJson
         * skips it.
         */
        @Nullable
        Map<String, Object> options;
        List<UsageItem> usages = ImmutableList.of();

        @JsonProperty("name")
        public void setName(String name) {
            this.name = name;
        }

        @JsonProperty("type")
        public void setType(NodeType type) {
            this.type = type;
        }

        @JsonProperty("canonicalName")
        public void setCanonicalName(String canonicalName) {
            this.canonicalName = canonicalName;
        }

        @JsonProperty("description")
        public void setDescription(@Nullable String description) {
            this.description = description;
        }

        @JsonProperty("constants")
        public void setConstants(List<EnumConstant> constants) {
            this.constants = constants;
        }

        @JsonProperty("options")
        public void setOptions(Map<String, Object> options) {
            this.options = options;
        }

        @JsonProperty("usages")
        public void setUsages(List<UsageItem> usages) {
            this.usages = usages;
        }

        @Override
        public String name() {
            throw new UnsupportedOperationException();
        }

        @Override
        public NodeType type() {
            throw new UnsupportedOperationException();
        }

        @Override
        public String canonicalName() {
            throw new UnsupportedOperationException();
        }

        @Override
        public String description() {
            throw new UnsupportedOperationException();
        }

        @Override
        public List<EnumConstant> constants() {
            throw new UnsupportedOperationException();
        }

        @Override
        public Map<String, Object> options() {
            throw new UnsupportedOperationException();
        }

        @Override
        public List<UsageItem> usages() {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Delegating creator: Jackson first reads the whole object into Json, then this copies it.
     * Null fields are skipped so the Builder's checkNotNull calls are not reached. A missing name,
     * type or canonicalName makes build throw IllegalStateException naming them.
     */
    @Deprecated
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    static ImmutableEnumDescriptor fromJson(Json json) {
        ImmutableEnumDescriptor.Builder builder = ImmutableEnumDescriptor.builder();
        if (json.name != null) {
            builder.name(json.name);
        }
        if (json.type != null) {
            builder.type(json.type);
        }
        if (json.canonicalName != null) {
            builder.canonicalName(json.canonicalName);
        }
        if (json.description != null) {
            builder.description(json.description);
        }
        if (json.constants != null) {
            builder.addAllConstants(json.constants);
        }
        if (json.options != null) {
            builder.putAllOptions(json.options);
        }
        if (json.usages != null) {
            builder.addAllUsages(json.usages);
        }
        return builder.build();
    }

    /**
     * Returns the argument itself when it is already this class. Otherwise it copies through the
     * Builder, which throws if a required getter returns null.
     */
    public static ImmutableEnumDescriptor copyOf(EnumDescriptor instance) {
        if (instance instanceof ImmutableEnumDescriptor) {
            return (ImmutableEnumDescriptor) instance;
        }
        return ImmutableEnumDescriptor.builder()
                                      .from(instance)
                                      .build();
    }

    public static ImmutableEnumDescriptor.Builder builder() {
        return new ImmutableEnumDescriptor.Builder();
    }

    /**
     * Mutable and not thread-safe. initBits holds one bit per required field; each required setter
     * clears its bit, and build demands that all bits are clear.
     */
    @NotThreadSafe
    public static final class Builder {
        private static final long INIT_BIT_NAME = 0x1L;
        private static final long INIT_BIT_TYPE = 0x2L;
        private static final long INIT_BIT_CANONICAL_NAME = 0x4L;
        /**
         * Starts as 0x1 | 0x2 | 0x4, marking name, type and canonicalName as not yet set.
         */
        private long initBits = 0x7L;

        @Nullable
        private String name;
        @Nullable
        private NodeType type;
        @Nullable
        private String canonicalName;
        @Nullable
        private String description;
        /**
         * Accumulates elements across add calls; the replacing setters swap in a fresh builder
         * instead.
         */
        private ImmutableList.Builder<EnumConstant> constants = ImmutableList.builder();
        private ImmutableMap.Builder<String, Object> options = ImmutableMap.builder();
        private ImmutableList.Builder<UsageItem> usages = ImmutableList.builder();

        private Builder() {
        }

        /**
         * Required and optional values overwrite, but collections are appended. Calling from twice
         * therefore doubles the constants and usages, and the repeated option keys make build
         * fail. A null description leaves any description already set in place.
         */
        @CanIgnoreReturnValue
        public final ImmutableEnumDescriptor.Builder from(EnumDescriptor instance) {
            Preconditions.checkNotNull(instance, "instance");
            name(instance.name());
            type(instance.type());
            canonicalName(instance.canonicalName());
            String descriptionValue = instance.description();
            if (descriptionValue != null) {
                description(descriptionValue);
            }
            addAllConstants(instance.constants());
            putAllOptions(instance.options());
            addAllUsages(instance.usages());
            return this;
        }

        @JsonProperty("name")
        @CanIgnoreReturnValue
        public final ImmutableEnumDescriptor.Builder name(String name) {
            // checkNotNull throws before the bit is cleared, so a failed call leaves name counted
            // as missing.
            this.name = Preconditions.checkNotNull(name, "name");
            initBits &= ~INIT_BIT_NAME;
            return this;
        }

        @JsonProperty("type")
        @CanIgnoreReturnValue
        public final ImmutableEnumDescriptor.Builder type(NodeType type) {
            this.type = Preconditions.checkNotNull(type, "type");
            initBits &= ~INIT_BIT_TYPE;
            return this;
        }

        @JsonProperty("canonicalName")
        @CanIgnoreReturnValue
        public final ImmutableEnumDescriptor.Builder canonicalName(String canonicalName) {
            this.canonicalName = Preconditions.checkNotNull(canonicalName, "canonicalName");
            initBits &= ~INIT_BIT_CANONICAL_NAME;
            return this;
        }

        @JsonProperty("description")
        @CanIgnoreReturnValue
        public final ImmutableEnumDescriptor.Builder description(@Nullable String description) {
            this.description = description;
            return this;
        }

        @CanIgnoreReturnValue
        public final ImmutableEnumDescriptor.Builder addConstants(EnumConstant element) {
            constants.add(element);
            return this;
        }

        @CanIgnoreReturnValue
        public final ImmutableEnumDescriptor.Builder addConstants(EnumConstant... elements) {
            constants.add(elements);
            return this;
        }

        /**
         * Replaces rather than appends: it discards earlier constants by starting a new list
         * builder, then adds the given elements.
         */
        @JsonProperty("constants")
        @CanIgnoreReturnValue
        public final ImmutableEnumDescriptor.Builder constants(Iterable<? extends EnumConstant> elements) {
            constants = ImmutableList.builder();
            return addAllConstants(elements);
        }

        @CanIgnoreReturnValue
        public final ImmutableEnumDescriptor.Builder addAllConstants(Iterable<? extends EnumConstant> elements) {
            constants.addAll(elements);
            return this;
        }

        /**
         * ImmutableMap.Builder throws NullPointerException on a null key or value here. A key put
         * twice is only detected when build runs.
         */
        @CanIgnoreReturnValue
        public final ImmutableEnumDescriptor.Builder putOptions(String key, Object value) {
            options.put(key, value);
            return this;
        }

        @CanIgnoreReturnValue
        public final ImmutableEnumDescriptor.Builder putOptions(Map.Entry<String, ? extends Object> entry) {
            options.put(entry);
            return this;
        }

        /**
         * Replaces all earlier options with the given map, whereas putAllOptions merges into them.
         */
        @JsonProperty("options")
        @CanIgnoreReturnValue
        public final ImmutableEnumDescriptor.Builder options(Map<String, ? extends Object> options) {
            this.options = ImmutableMap.builder();
            return putAllOptions(options);
        }

        /**
         * Merges the entries; any key that is already present surfaces as an error at build time.
         */
        @CanIgnoreReturnValue
        public final ImmutableEnumDescriptor.Builder putAllOptions(Map<String, ? extends Object> options) {
            this.options.putAll(options);
            return this;
        }

        @CanIgnoreReturnValue
        public final ImmutableEnumDescriptor.Builder addUsages(UsageItem element) {
            usages.add(element);
            return this;
        }

        @CanIgnoreReturnValue
        public final ImmutableEnumDescriptor.Builder addUsages(UsageItem... elements) {
            usages.add(elements);
            return this;
        }

        /**
         * Resets the usages list before adding, so earlier addUsages calls are lost.
         */
        @JsonProperty("usages")
        @CanIgnoreReturnValue
        public final ImmutableEnumDescriptor.Builder usages(Iterable<? extends UsageItem> elements) {
            usages = ImmutableList.builder();
            return addAllUsages(elements);
        }

        /**
         * Appends without resetting; used by from and fromJson.
         */
        @CanIgnoreReturnValue
        public final ImmutableEnumDescriptor.Builder addAllUsages(Iterable<? extends UsageItem> elements) {
            usages.addAll(elements);
            return this;
        }

        /**
         * Fails fast while any required bit remains. The collection builders are snapshotted, so
         * the Builder can still be reused, but later adds continue from the earlier contents.
         */
        public ImmutableEnumDescriptor build() {
            if (initBits != 0) {
                throw new IllegalStateException(formatRequiredAttributesMessage());
            }
            return new ImmutableEnumDescriptor(
                    name,
                    type,
                    canonicalName,
                    description,
                    constants.build(),
                    options.build(),
                    usages.build());
        }

        /**
         * Lists the fields whose bits are still set. With only name set, initBits is 0x6, so the
         * message ends with [type, canonicalName].
         */
        private String formatRequiredAttributesMessage() {
            List<String> attributes = Lists.newArrayList();
            if ((initBits & INIT_BIT_NAME) != 0) {
                attributes.add("name");
            }
            if ((initBits & INIT_BIT_TYPE) != 0) {
                attributes.add("type");
            }
            if ((initBits & INIT_BIT_CANONICAL_NAME) != 0) {
                attributes.add("canonicalName");
            }
            return "Cannot build EnumDescriptor, some of required attributes are not set " + attributes;
        }
    }
}
