package io.protostuff.generator.html.json.proto;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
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
 * Immutable implementation of {@link ProtoDescriptor}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableProtoDescriptor.builder()}.
 * Use the static factory method to create immutable instances:
 * {@code ImmutableProtoDescriptor.copyOf(ProtoDescriptor)}.
 */
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
public final class ImmutableProtoDescriptor implements ProtoDescriptor {
  // name, type, canonicalName and filename are never null; description may be null; options is
  // never null but may be empty.
  private final String name;
  private final NodeType type;
  private final String canonicalName;
  private final String filename;
  // The only nullable attribute, so equals, hashCode and withDescription use null-tolerant helpers
  // for it alone.
  private final @Nullable String description;
  // Held as ImmutableMap so the accessor can return it directly without the map being changed
  // through it.
  private final ImmutableMap<String, Object> options;

  private ImmutableProtoDescriptor(
      String name, 
      NodeType type, 
      String canonicalName, 
      String filename, 
      @Nullable String description, 
      ImmutableMap<String, Object> options) {
    this.name = name;
    this.type = type;
    this.canonicalName = canonicalName;
    this.filename = filename;
    this.description = description;
    this.options = options;
  }

  /**
   * @return The value of the {@code name} attribute
   */
  @JsonProperty("name")
  @Override
  public String name() {
    return name;
  }

  /**
   * @return The value of the {@code type} attribute
   */
  @JsonProperty("type")
  @Override
  public NodeType type() {
    return type;
  }

  /**
   * @return The value of the {@code canonicalName} attribute
   */
  @JsonProperty("canonicalName")
  @Override
  public String canonicalName() {
    return canonicalName;
  }

  /**
   * @return The value of the {@code filename} attribute
   */
  @JsonProperty("filename")
  @Override
  public String filename() {
    return filename;
  }

  /**
   * @return The value of the {@code description} attribute
   */
  @JsonProperty("description")
  @Override
  public @Nullable String description() {
    return description;
  }

  /**
   * @return The value of the {@code options} attribute
   */
  @JsonProperty("options")
  @Override
  public ImmutableMap<String, Object> options() {
    return options;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ProtoDescriptor#name() name} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for name
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableProtoDescriptor withName(String value) {
    // Compared before the null check: equals(null) is false, so null throws at checkNotNull.
    if (this.name.equals(value)) return this;
    String newValue = Preconditions.checkNotNull(value, "name");
    return new ImmutableProtoDescriptor(
        newValue, 
        this.type, 
        this.canonicalName, 
        this.filename, 
        this.description, 
        this.options);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ProtoDescriptor#type() type} attribute.
   * A value strict equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for type
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableProtoDescriptor withType(NodeType value) {
    // Identity comparison is used for type; a null argument differs and then fails at checkNotNull
    // with the "type" message.
    if (this.type == value) return this;
    NodeType newValue = Preconditions.checkNotNull(value, "type");
    return new ImmutableProtoDescriptor(
        this.name, 
        newValue, 
        this.canonicalName, 
        this.filename, 
        this.description, 
        this.options);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ProtoDescriptor#canonicalName() canonicalName} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for canonicalName
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableProtoDescriptor withCanonicalName(String value) {
    // A null argument is not equal and throws at checkNotNull.
    if (this.canonicalName.equals(value)) return this;
    String newValue = Preconditions.checkNotNull(value, "canonicalName");
    return new ImmutableProtoDescriptor(
        this.name, 
        this.type, 
        newValue, 
        this.filename, 
        this.description, 
        this.options);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ProtoDescriptor#filename() filename} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for filename
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableProtoDescriptor withFilename(String value) {
    // A null argument is not equal and throws at checkNotNull.
    if (this.filename.equals(value)) return this;
    String newValue = Preconditions.checkNotNull(value, "filename");
    return new ImmutableProtoDescriptor(
        this.name, 
        this.type, 
        this.canonicalName, 
        newValue, 
        this.description, 
        this.options);
  }

  /**
   * Copy the current immutable object by setting a <i>nullable</i> value for the {@link ProtoDescriptor#description() description} attribute.
   * @param value A new value for description (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableProtoDescriptor withDescription(@Nullable String value) {
    // Null-tolerant comparison because description may be null; setting null on a non-null
    // description yields a copy without it.
    if (Objects.equal(this.description, value)) return this;
    return new ImmutableProtoDescriptor(this.name, this.type, this.canonicalName, this.filename, value, this.options);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link ProtoDescriptor#options() options} map.
   * A shallow reference equality check is used on unboxed collection and map instances to prevent copying of the same value by returning {@code this}.
   * @param entries The entries that replace the options map
   * @return A modified copy of {@code this} object
   */
  public final ImmutableProtoDescriptor withOptions(Map<String, ? extends Object> entries) {
    // Only a check for the very same map object; an equal but different map still makes a new
    // instance.
    if (this.options == entries) return this;
    // copyOf throws on null keys or values, and on a null map, so options never holds nulls.
    ImmutableMap<String, Object> newValue = ImmutableMap.copyOf(entries);
    return new ImmutableProtoDescriptor(this.name, this.type, this.canonicalName, this.filename, this.description, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableProtoDescriptor} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableProtoDescriptor
        && equalTo((ImmutableProtoDescriptor) another);
  }

  private boolean equalTo(ImmutableProtoDescriptor another) {
    // Objects.equal is used only for description, as the other fields are never null.
    return name.equals(another.name)
        && type.equals(another.type)
        && canonicalName.equals(another.canonicalName)
        && filename.equals(another.filename)
        && Objects.equal(description, another.description)
        && options.equals(another.options);
  }

  /**
   * Computes a hash code from attributes: {@code name}, {@code type}, {@code canonicalName}, {@code filename}, {@code description}, {@code options}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Starts at 5381 and adds h times 33 plus each field's hash in declaration order; reordering
    // the lines changes every hash. Overflow wraps.
    int h = 5381;
    h += (h << 5) + name.hashCode();
    h += (h << 5) + type.hashCode();
    h += (h << 5) + canonicalName.hashCode();
    h += (h << 5) + filename.hashCode();
    // Objects.hashCode gives 0 for a null description rather than throwing.
    h += (h << 5) + Objects.hashCode(description);
    h += (h << 5) + options.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code ProtoDescriptor} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    // omitNullValues drops description from the output when it is null.
    return MoreObjects.toStringHelper("ProtoDescriptor")
        .omitNullValues()
        .add("name", name)
        .add("type", type)
        .add("canonicalName", canonicalName)
        .add("filename", filename)
        .add("description", description)
        .add("options", options)
        .toString();
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  static final class Json implements ProtoDescriptor {
    /**
     * Raw JSON holders; absent properties stay null and are skipped by fromJson.
     */
    @Nullable String name;
    @Nullable NodeType type;
    @Nullable String canonicalName;
    @Nullable String filename;
    @Nullable
    String description;
    /**
     * A null map from JSON is skipped, so the built instance gets an empty options map.
     */
    @Nullable Map<String, Object> options;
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
    @JsonProperty("filename")
    public void setFilename(String filename) {
      this.filename = filename;
    }
    @JsonProperty("description")
    public void setDescription(@Nullable String description) {
      this.description = description;
    }
    @JsonProperty("options")
    public void setOptions(Map<String, Object> options) {
      this.options = options;
    }
    /**
     * Only the setters are used; fromJson reads the fields directly.
     */
    @Override
    public String name() { throw new UnsupportedOperationException(); }
    @Override
    public NodeType type() { throw new UnsupportedOperationException(); }
    @Override
    public String canonicalName() { throw new UnsupportedOperationException(); }
    @Override
    public String filename() { throw new UnsupportedOperationException(); }
    @Override
    public String description() { throw new UnsupportedOperationException(); }
    @Override
    public Map<String, Object> options() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableProtoDescriptor fromJson(Json json) {
    Builder builder = ImmutableProtoDescriptor.builder();
    if (json.name != null) {
      builder.name(json.name);
    }
    // A missing type leaves its bit set, so build() reports "type" as required.
    if (json.type != null) {
      builder.type(json.type);
    }
    if (json.canonicalName != null) {
      builder.canonicalName(json.canonicalName);
    }
    if (json.filename != null) {
      builder.filename(json.filename);
    }
    // A missing or null description is simply left null, since it is optional.
    if (json.description != null) {
      builder.description(json.description);
    }
    if (json.options != null) {
      // Added, not replaced; the builder starts empty here, so the result equals the JSON map, and
      // null values in it throw.
      builder.putAllOptions(json.options);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link ProtoDescriptor} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable ProtoDescriptor instance
   */
  public static ImmutableProtoDescriptor copyOf(ProtoDescriptor instance) {
    // Returned as is because an instance can never change.
    if (instance instanceof ImmutableProtoDescriptor) {
      return (ImmutableProtoDescriptor) instance;
    }
    return ImmutableProtoDescriptor.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableProtoDescriptor ImmutableProtoDescriptor}.
   * <pre>
   * ImmutableProtoDescriptor.builder()
   *    .name(String) // required {@link ProtoDescriptor#name() name}
   *    .type(io.protostuff.generator.html.json.index.NodeType) // required {@link ProtoDescriptor#type() type}
   *    .canonicalName(String) // required {@link ProtoDescriptor#canonicalName() canonicalName}
   *    .filename(String) // required {@link ProtoDescriptor#filename() filename}
   *    .description(String | null) // nullable {@link ProtoDescriptor#description() description}
   *    .putOptions|putAllOptions(String =&gt; Object) // {@link ProtoDescriptor#options() options} mappings
   *    .build();
   * </pre>
   * @return A new ImmutableProtoDescriptor builder
   */
  public static ImmutableProtoDescriptor.Builder builder() {
    return new ImmutableProtoDescriptor.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableProtoDescriptor ImmutableProtoDescriptor}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    /**
     * One bit per required attribute; description and options need no bit because null and empty
     * are both allowed.
     */
    private static final long INIT_BIT_NAME = 0x1L;
    private static final long INIT_BIT_TYPE = 0x2L;
    private static final long INIT_BIT_CANONICAL_NAME = 0x4L;
    private static final long INIT_BIT_FILENAME = 0x8L;
    /**
     * 0xf marks all four required attributes as missing at the start.
     */
    private long initBits = 0xfL;

    private @Nullable String name;
    private @Nullable NodeType type;
    private @Nullable String canonicalName;
    private @Nullable String filename;
    private @Nullable String description;
    /**
     * Starts empty, so building with no options gives an empty map, not null.
     */
    private ImmutableMap.Builder<String, Object> options = ImmutableMap.builder();

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code protoDescriptor} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * Collection elements and entries will be added, not replaced.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder from(ProtoDescriptor instance) {
      // Rejects a null source before any setter runs.
      Preconditions.checkNotNull(instance, "instance");
      name(instance.name());
      type(instance.type());
      canonicalName(instance.canonicalName());
      filename(instance.filename());
      // A null description from the source does not clear one already set in this builder.
      @Nullable String descriptionValue = instance.description();
      if (descriptionValue != null) {
        description(descriptionValue);
      }
      // Entries are added, not replaced; a key already put in this builder makes options.build()
      // throw IllegalArgumentException.
      putAllOptions(instance.options());
      return this;
    }

    /**
     * Initializes the value for the {@link ProtoDescriptor#name() name} attribute.
     * @param name The value for name 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("name")
    @CanIgnoreReturnValue 
    public final Builder name(String name) {
      this.name = Preconditions.checkNotNull(name, "name");
      initBits &= ~INIT_BIT_NAME;
      return this;
    }

    /**
     * Initializes the value for the {@link ProtoDescriptor#type() type} attribute.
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
     * Initializes the value for the {@link ProtoDescriptor#canonicalName() canonicalName} attribute.
     * @param canonicalName The value for canonicalName 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("canonicalName")
    @CanIgnoreReturnValue 
    public final Builder canonicalName(String canonicalName) {
      this.canonicalName = Preconditions.checkNotNull(canonicalName, "canonicalName");
      initBits &= ~INIT_BIT_CANONICAL_NAME;
      return this;
    }

    /**
     * Initializes the value for the {@link ProtoDescriptor#filename() filename} attribute.
     * @param filename The value for filename 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("filename")
    @CanIgnoreReturnValue 
    public final Builder filename(String filename) {
      this.filename = Preconditions.checkNotNull(filename, "filename");
      initBits &= ~INIT_BIT_FILENAME;
      return this;
    }

    /**
     * Initializes the value for the {@link ProtoDescriptor#description() description} attribute.
     * @param description The value for description (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("description")
    @CanIgnoreReturnValue 
    public final Builder description(@Nullable String description) {
      // No init bit and no null check: description is optional and null is allowed.
      this.description = description;
      return this;
    }

    /**
     * Put one entry to the {@link ProtoDescriptor#options() options} map.
     * @param key The key in the options map
     * @param value The associated value in the options map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder putOptions(String key, Object value) {
      // ImmutableMap.Builder rejects null keys or values at once; a duplicate key only fails
      // later, in build().
      options.put(key, value);
      return this;
    }

    /**
     * Put one entry to the {@link ProtoDescriptor#options() options} map. Nulls are not permitted
     * @param entry The key and value entry
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder putOptions(Map.Entry<String, ? extends Object> entry) {
      options.put(entry);
      return this;
    }

    /**
     * Sets or replaces all mappings from the specified map as entries for the {@link ProtoDescriptor#options() options} map. Nulls are not permitted
     * @param options The entries that will be added to the options map
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("options")
    @CanIgnoreReturnValue 
    public final Builder options(Map<String, ? extends Object> options) {
      // Starts a fresh builder, dropping earlier entries; only here are options replaced rather
      // than added to.
      this.options = ImmutableMap.builder();
      return putAllOptions(options);
    }

    /**
     * Put all mappings from the specified map as entries to {@link ProtoDescriptor#options() options} map. Nulls are not permitted
     * @param options The entries that will be added to the options map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder putAllOptions(Map<String, ? extends Object> options) {
      // Adds to existing entries; a key repeated across calls makes build() throw.
      this.options.putAll(options);
      return this;
    }

    /**
     * Builds a new {@link ImmutableProtoDescriptor ImmutableProtoDescriptor}.
     * @return An immutable instance of ProtoDescriptor
     * @throws IllegalStateException if any required attributes are missing
     */
    public ImmutableProtoDescriptor build() {
      // Checked before options.build(), so missing attributes are reported before any
      // duplicate-key error.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableProtoDescriptor(
          name, 
          type, 
          canonicalName, 
          filename, 
          description, 
          options.build());
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = Lists.newArrayList();
      // Order here matches the bit order, so missing names are listed as name, type,
      // canonicalName, filename.
      if ((initBits & INIT_BIT_NAME) != 0) attributes.add("name");
      if ((initBits & INIT_BIT_TYPE) != 0) attributes.add("type");
      if ((initBits & INIT_BIT_CANONICAL_NAME) != 0) attributes.add("canonicalName");
      if ((initBits & INIT_BIT_FILENAME) != 0) attributes.add("filename");
      return "Cannot build ProtoDescriptor, some of required attributes are not set " + attributes;
    }
  }
}
