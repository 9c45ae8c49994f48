package io.protostuff.generator.html.json.service;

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

import io.protostuff.generator.html.json.index.NodeType;

import java.util.List;
import java.util.Map;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link ServiceDescriptor}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableServiceDescriptor.builder()}.
 */
@CheckReturnValue
@Immutable
@ParametersAreNonnullByDefault
@SuppressWarnings({"all"})
public final class ImmutableServiceDescriptor implements ServiceDescriptor {
  // Fields are only assigned by the private constructor, so an instance never changes after
  // construction.
  private final String name;
  private final NodeType type;
  private final String canonicalName;
  private final @Nullable String description;
  private final ImmutableList<ServiceMethod> methods;
  private final ImmutableMap<String, Object> options;

  // Arguments are stored as given. Callers must pass values already null-checked and collections
  // already immutable; the builder and the with-methods do both.
  private ImmutableServiceDescriptor(
      String name,
      NodeType type,
      String canonicalName,
      @Nullable String description,
      ImmutableList<ServiceMethod> methods,
      ImmutableMap<String, Object> options) {
    this.name = name;
    this.type = type;
    this.canonicalName = canonicalName;
    this.description = description;
    this.methods = methods;
    this.options = options;
  }

  /** {@inheritDoc} */
  @Override
  @JsonProperty("name")
  public String name() {
    return name;
  }

  /** {@inheritDoc} */
  @Override
  @JsonProperty("type")
  public NodeType type() {
    return type;
  }

  /** {@inheritDoc} */
  @Override
  @JsonProperty("canonicalName")
  public String canonicalName() {
    return canonicalName;
  }

  /** {@inheritDoc} */
  @Override
  @JsonProperty("description")
  public @Nullable String description() {
    return description;
  }

  /** {@inheritDoc} */
  @Override
  @JsonProperty("methods")
  public ImmutableList<ServiceMethod> methods() {
    return methods;
  }

  /** {@inheritDoc} */
  @Override
  @JsonProperty("options")
  public ImmutableMap<String, Object> options() {
    return options;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ServiceDescriptor#name() name} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for name
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableServiceDescriptor withName(String value) {
    // If the value is the same, this instance is returned and no copy is allocated.
    if (this.name.equals(value)) return this;
    String newValue = Preconditions.checkNotNull(value, "name");
    return new ImmutableServiceDescriptor(newValue, this.type, this.canonicalName, this.description, this.methods, this.options);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ServiceDescriptor#type() type} attribute.
   * A reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for type
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableServiceDescriptor withType(NodeType value) {
    // Only a reference comparison is done, so an equal but distinct value still produces a copy.
    if (this.type == value) return this;
    NodeType newValue = Preconditions.checkNotNull(value, "type");
    return new ImmutableServiceDescriptor(this.name, newValue, this.canonicalName, this.description, this.methods, this.options);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ServiceDescriptor#canonicalName() canonicalName} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for canonicalName
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableServiceDescriptor withCanonicalName(String value) {
    if (this.canonicalName.equals(value)) return this;
    String newValue = Preconditions.checkNotNull(value, "canonicalName");
    return new ImmutableServiceDescriptor(this.name, this.type, newValue, this.description, this.methods, this.options);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ServiceDescriptor#description() description} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for description (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableServiceDescriptor withDescription(@Nullable String value) {
    // Objects.equal handles null on either side, so setting a null description again also returns
    // this.
    if (Objects.equal(this.description, value)) return this;
    return new ImmutableServiceDescriptor(this.name, this.type, this.canonicalName, value, this.methods, this.options);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link ServiceDescriptor#methods() methods}.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableServiceDescriptor withMethods(ServiceMethod... elements) {
    // The varargs form has no identity shortcut and always builds a new instance.
    // ImmutableList.copyOf rejects null elements.
    ImmutableList<ServiceMethod> newValue = ImmutableList.copyOf(elements);
    return new ImmutableServiceDescriptor(this.name, this.type, this.canonicalName, this.description, newValue, this.options);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link ServiceDescriptor#methods() methods}.
   * A shallow reference equality check is used to prevent copying if the value is the same.
   * @param elements An iterable of methods elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableServiceDescriptor withMethods(Iterable<? extends ServiceMethod> elements) {
    // Only the exact list held by this instance short-circuits. Any other iterable, even one with
    // equal contents, is copied.
    if (this.methods == elements) return this;
    ImmutableList<ServiceMethod> newValue = ImmutableList.copyOf(elements);
    return new ImmutableServiceDescriptor(this.name, this.type, this.canonicalName, this.description, newValue, this.options);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link ServiceDescriptor#options() options}.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param entries The entries to replace the options map
   * @return A modified copy of {@code this} object
   */
  public final ImmutableServiceDescriptor withOptions(Map<String, ? extends Object> entries) {
    // Only the exact map held by this instance short-circuits. Any other map is copied into a new
    // ImmutableMap, which rejects null keys and values.
    if (this.options == entries) return this;
    ImmutableMap<String, Object> newValue = ImmutableMap.copyOf(entries);
    return new ImmutableServiceDescriptor(this.name, this.type, this.canonicalName, this.description, this.methods, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableServiceDescriptor} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableServiceDescriptor
        && equalTo((ImmutableServiceDescriptor) another);
  }

  private boolean equalTo(ImmutableServiceDescriptor another) {
    // The methods list compares element by element and in order, so the same methods in a
    // different order are not equal. The options map compares by its entries and ignores their
    // order.
    return name.equals(another.name)
        && type.equals(another.type)
        && canonicalName.equals(another.canonicalName)
        && Objects.equal(description, another.description)
        && methods.equals(another.methods)
        && options.equals(another.options);
  }

  /**
   * Computes a hash code from attributes: {@code name}, {@code type}, {@code canonicalName}, {@code description}, {@code methods}, {@code options}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // This is the "h * 33 + x" rolling hash: h += (h << 5) + x is the same as h = 33 * h + x,
    // starting from 5381. For example, if name.hashCode() is 1, the first step gives 5381 * 33 + 1
    // = 177574. Overflow wraps silently, which is acceptable for a hash. The attribute order here
    // fixes the result, so reordering the lines changes every hash value.
    int h = 5381;
    h += (h << 5) + name.hashCode();
    h += (h << 5) + type.hashCode();
    h += (h << 5) + canonicalName.hashCode();
    // The description may be null. Objects.hashCode gives 0 for null instead of throwing.
    h += (h << 5) + Objects.hashCode(description);
    h += (h << 5) + methods.hashCode();
    h += (h << 5) + options.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code ServiceDescriptor} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    // omitNullValues drops the description from the output when it is null. The required fields
    // are never null once an instance is built.
    return MoreObjects.toStringHelper("ServiceDescriptor")
        .omitNullValues()
        .add("name", name)
        .add("type", type)
        .add("canonicalName", canonicalName)
        .add("description", description)
        .add("methods", methods)
        .add("options", options)
        .toString();
  }

  /** @deprecated This nested type used internally */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  static final class Json implements ServiceDescriptor {
    @Nullable String name;
    @Nullable NodeType type;
    @Nullable String canonicalName;
    @Nullable String description;
    List<ServiceMethod> methods = ImmutableList.of();
    @Nullable Map<String, Object> options;
    public @JsonProperty("name") void setName(String name) {
      this.name = name;
    }
    public @JsonProperty("type") void setType(NodeType type) {
      this.type = type;
    }
    public @JsonProperty("canonicalName") void setCanonicalName(String canonicalName) {
      this.canonicalName = canonicalName;
    }
    public @JsonProperty("description") void setDescription(@Nullable String description) {
      this.description = description;
    }
    public @JsonProperty("methods") void setMethods(List<ServiceMethod> methods) {
      this.methods = methods;
    }
    public @JsonProperty("options") void setOptions(Map<String, Object> options) {
      this.options = options;
    }
    /**
     * The holder exists only to receive JSON values. Its accessors are never meant to be read, so
     * each one throws.
     */
    @Override
    public String name() { throw new UnsupportedOperationException(); }
    @Override
    public NodeType type() { throw new UnsupportedOperationException(); }
    @Override
    public String canonicalName() { throw new UnsupportedOperationException(); }
    @Override
    public String description() { throw new UnsupportedOperationException(); }
    @Override
    public List<ServiceMethod> methods() { throw new UnsupportedOperationException(); }
    @Override
    public Map<String, Object> options() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated This creator is only used in generated serialization
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableServiceDescriptor fromJson(Json json) {
    Builder builder = ImmutableServiceDescriptor.builder();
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
    // methods starts as an empty list, so a missing "methods" key yields an empty list. The null
    // check only matters if JSON sets the property explicitly to null.
    if (json.methods != null) {
      builder.addAllMethods(json.methods);
    }
    // options has no default, so an absent key stays null here and the result gets an empty map.
    if (json.options != null) {
      builder.putAllOptions(json.options);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link ServiceDescriptor} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable ServiceDescriptor instance
   */
  public static ImmutableServiceDescriptor copyOf(ServiceDescriptor instance) {
    // An instance of this class is already immutable, so it is returned unchanged instead of being
    // copied.
    if (instance instanceof ImmutableServiceDescriptor) {
      return (ImmutableServiceDescriptor) instance;
    }
    return ImmutableServiceDescriptor.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableServiceDescriptor ImmutableServiceDescriptor}.
   * <pre>
   * ImmutableServiceDescriptor.builder()
   *    .name(String) // required {@link ServiceDescriptor#name() name}
   *    .type(io.protostuff.generator.html.json.index.NodeType) // required {@link ServiceDescriptor#type() type}
   *    .canonicalName(String) // required {@link ServiceDescriptor#canonicalName() canonicalName}
   *    .description(String | null) // nullable {@link ServiceDescriptor#description() description}
   *    .addMethods|addAllMethods(io.protostuff.generator.html.json.service.ServiceMethod) // {@link ServiceDescriptor#methods() methods} elements
   *    .putOptions|putAllOptions(String =&gt; Object) // {@link ServiceDescriptor#options() options} mappings
   *    .build();
   * </pre>
   * @return A new ImmutableServiceDescriptor builder
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Builds instances of type {@link ImmutableServiceDescriptor ImmutableServiceDescriptor}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    /**
     * Each required attribute owns one bit. initBits starts at 0x7 with all three bits set,
     * meaning nothing is set yet. Each setter clears its own bit, and build() needs the value to
     * reach 0. For example, after only name(...) is called, initBits is 0x6, and build() reports
     * [type, canonicalName].
     */
    private static final long INIT_BIT_NAME = 0x1L;
    private static final long INIT_BIT_TYPE = 0x2L;
    private static final long INIT_BIT_CANONICAL_NAME = 0x4L;
    private long initBits = 0x7L;

    private @Nullable String name;
    private @Nullable NodeType type;
    private @Nullable String canonicalName;
    private @Nullable String description;
    private ImmutableList.Builder<ServiceMethod> methods = ImmutableList.builder();
    private ImmutableMap.Builder<String, Object> options = ImmutableMap.builder();

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code ServiceDescriptor} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * Collection elements and entries will be added, not replaced.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder from(ServiceDescriptor instance) {
      Preconditions.checkNotNull(instance, "instance");
      name(instance.name());
      type(instance.type());
      canonicalName(instance.canonicalName());
      // A null description is skipped so it cannot clear a description already set on this
      // builder.
      @Nullable String descriptionValue = instance.description();
      if (descriptionValue != null) {
        description(descriptionValue);
      }
      // These calls append to whatever the builder already holds. Calling from() twice therefore
      // duplicates the method elements and repeats the option keys. Repeated option keys make
      // build() throw.
      addAllMethods(instance.methods());
      putAllOptions(instance.options());
      return this;
    }

    /**
     * Initializes the value for the {@link ServiceDescriptor#name() name} attribute.
     * @param name The value for name 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    @JsonProperty("name")
    public final Builder name(String name) {
      this.name = Preconditions.checkNotNull(name, "name");
      initBits &= ~INIT_BIT_NAME;
      return this;
    }

    /**
     * Initializes the value for the {@link ServiceDescriptor#type() type} attribute.
     * @param type The value for type 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    @JsonProperty("type")
    public final Builder type(NodeType type) {
      this.type = Preconditions.checkNotNull(type, "type");
      initBits &= ~INIT_BIT_TYPE;
      return this;
    }

    /**
     * Initializes the value for the {@link ServiceDescriptor#canonicalName() canonicalName} attribute.
     * @param canonicalName The value for canonicalName 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    @JsonProperty("canonicalName")
    public final Builder canonicalName(String canonicalName) {
      this.canonicalName = Preconditions.checkNotNull(canonicalName, "canonicalName");
      initBits &= ~INIT_BIT_CANONICAL_NAME;
      return this;
    }

    /**
     * Initializes the value for the {@link ServiceDescriptor#description() description} attribute.
     * @param description The value for description (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    @JsonProperty("description")
    public final Builder description(@Nullable String description) {
      this.description = description;
      return this;
    }

    /**
     * Adds one element to {@link ServiceDescriptor#methods() methods} list.
     * @param element A methods element
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder addMethods(ServiceMethod element) {
      // Guava's ImmutableList.Builder rejects null elements, so a null method fails here
      // immediately.
      this.methods.add(element);
      return this;
    }

    /**
     * Adds elements to {@link ServiceDescriptor#methods() methods} list.
     * @param elements An array of methods elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder addMethods(ServiceMethod... elements) {
      this.methods.add(elements);
      return this;
    }

    /**
     * Sets or replaces all elements for {@link ServiceDescriptor#methods() methods} list.
     * @param elements An iterable of methods elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    @JsonProperty("methods")
    public final Builder methods(Iterable<? extends ServiceMethod> elements) {
      // A fresh builder drops every element added earlier, which gives this method its replace
      // meaning. addAllMethods keeps the existing elements and appends.
      this.methods = ImmutableList.builder();
      return addAllMethods(elements);
    }

    /**
     * Adds elements to {@link ServiceDescriptor#methods() methods} list.
     * @param elements An iterable of methods elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder addAllMethods(Iterable<? extends ServiceMethod> elements) {
      this.methods.addAll(elements);
      return this;
    }

    /**
     * Put one entry to the {@link ServiceDescriptor#options() options} map.
     * @param key The key in the options map
     * @param value The associated value in the options map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder putOptions(String key, Object value) {
      // Guava's ImmutableMap.Builder rejects a null key or value with a NullPointerException as
      // soon as it is put.
      this.options.put(key, value);
      return this;
    }

    /**
     * Put one entry to the {@link ServiceDescriptor#options() options} map. Nulls are not permitted
     * @param entry The key and value entry
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder putOptions(Map.Entry<String, ? extends Object> entry) {
      this.options.put(entry);
      return this;
    }

    /**
     * Sets or replaces all mappings from the specified map as entries for the {@link ServiceDescriptor#options() options} map. Nulls are not permitted
     * @param options The entries that will be added to the options map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    @JsonProperty("options")
    public final Builder options(Map<String, ? extends Object> options) {
      // Starts a new map builder so earlier entries are discarded instead of merged. This also
      // avoids a duplicate-key failure from entries put before.
      this.options = ImmutableMap.builder();
      return putAllOptions(options);
    }

    /**
     * Put all mappings from the specified map as entries to {@link ServiceDescriptor#options() options} map. Nulls are not permitted
     * @param options The entries that will be added to the options map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder putAllOptions(Map<String, ? extends Object> options) {
      this.options.putAll(options);
      return this;
    }

    /**
     * Builds a new {@link ImmutableServiceDescriptor ImmutableServiceDescriptor}.
     * @return An immutable instance of ServiceDescriptor
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableServiceDescriptor build() {
      // Any bit still set means a required attribute was never given. The build fails here rather
      // than creating an instance with a null required field.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableServiceDescriptor(
          name,
          type,
          canonicalName,
          description,
          methods.build(),
          options.build());
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = Lists.newArrayList();
      // The attributes are listed in declaration order, so the message names every missing field,
      // not only the first one.
      if ((initBits & INIT_BIT_NAME) != 0) attributes.add("name");
      if ((initBits & INIT_BIT_TYPE) != 0) attributes.add("type");
      if ((initBits & INIT_BIT_CANONICAL_NAME) != 0) attributes.add("canonicalName");
      return "Cannot build ServiceDescriptor, some of required attributes are not set " + attributes;
    }
  }
}
