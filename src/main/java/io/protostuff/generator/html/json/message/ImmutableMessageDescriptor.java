package io.protostuff.generator.html.json.message;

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
public final class ImmutableMessageDescriptor implements MessageDescriptor {
  
  private final String name;
  private final NodeType type;
  private final String canonicalName;
  private final @Nullable String description;
  private final ImmutableList<MessageField> fields;
  private final ImmutableMap<String, Object> options;
  private final ImmutableList<UsageItem> usages;
  
  private ImmutableMessageDescriptor(
      String name,
      NodeType type,
      String canonicalName,
      @Nullable String description,
      ImmutableList<MessageField> fields,
      ImmutableMap<String, Object> options,
      ImmutableList<UsageItem> usages) {
    this.name = name;
    this.type = type;
    this.canonicalName = canonicalName;
    this.description = description;
    this.fields = fields;
    this.options = options;
    this.usages = usages;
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
   * @return The value of the {@code description} attribute
   */
  @JsonProperty("description")
  @Override
  public @Nullable String description() {
    return description;
  }
  
  /**
   * @return The value of the {@code fields} attribute
   */
  @JsonProperty("fields")
  @Override
  public ImmutableList<MessageField> fields() {
    return fields;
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
   * @return The value of the {@code usages} attribute
   */
  @JsonProperty("usages")
  @Override
  public ImmutableList<UsageItem> usages() {
    return usages;
  }
  
  /**
   * Copy the current immutable object by setting a value for the {@link MessageDescriptor#name() name} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   *
   * @param value A new value for name
   *
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableMessageDescriptor withName(String value) {
    // Reading this.name first means a null value is compared with equals (false) and then rejected
    // by checkNotNull rather than being stored.
    if (this.name.equals(value)) return this;
    String newValue = Preconditions.checkNotNull(value, "name");
    return new ImmutableMessageDescriptor(newValue, this.type, this.canonicalName, this.description, this.fields, this.options, this.usages);
  }
  
  /**
   * Copy the current immutable object by setting a value for the {@link MessageDescriptor#type() type} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   *
   * @param value A new value for type
   *
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableMessageDescriptor withType(NodeType value) {
    // Reference comparison is enough for type only as long as equal values are the same instance;
    // a null value is not equal here and so still reaches checkNotNull.
    if (this.type == value) return this;
    NodeType newValue = Preconditions.checkNotNull(value, "type");
    return new ImmutableMessageDescriptor(this.name, newValue, this.canonicalName, this.description, this.fields, this.options, this.usages);
  }
  
  /**
   * Copy the current immutable object by setting a value for the {@link MessageDescriptor#canonicalName() canonicalName} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   *
   * @param value A new value for canonicalName
   *
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableMessageDescriptor withCanonicalName(String value) {
    if (this.canonicalName.equals(value)) return this;
    String newValue = Preconditions.checkNotNull(value, "canonicalName");
    return new ImmutableMessageDescriptor(this.name, this.type, newValue, this.description, this.fields, this.options, this.usages);
  }
  
  /**
   * Copy the current immutable object by setting a value for the {@link MessageDescriptor#description() description} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   *
   * @param value A new value for description (can be {@code null})
   *
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableMessageDescriptor withDescription(@Nullable String value) {
    // description may be null, so the null-safe Objects.equal is used and no null check follows;
    // passing null clears the description.
    if (Objects.equal(this.description, value)) return this;
    return new ImmutableMessageDescriptor(this.name, this.type, this.canonicalName, value, this.fields, this.options, this.usages);
  }
  
  /**
   * Copy the current immutable object with elements that replace the content of {@link MessageDescriptor#fields() fields}.
   *
   * @param elements The elements to set
   *
   * @return A modified copy of {@code this} object
   */
  public final ImmutableMessageDescriptor withFields(MessageField... elements) {
    // The array overload has no identity check and always returns a new instance, even when the
    // elements match the current ones.
    ImmutableList<MessageField> newValue = ImmutableList.copyOf(elements);
    return new ImmutableMessageDescriptor(this.name, this.type, this.canonicalName, this.description, newValue, this.options, this.usages);
  }
  
  /**
   * Copy the current immutable object with elements that replace the content of {@link MessageDescriptor#fields() fields}.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   *
   * @param elements An iterable of fields elements to set
   *
   * @return A modified copy of {@code this} object
   */
  public final ImmutableMessageDescriptor withFields(Iterable<? extends MessageField> elements) {
    // Only the very same list instance, as returned by fields(), short-circuits. An equal but
    // distinct iterable is still copied into a new instance.
    if (this.fields == elements) return this;
    ImmutableList<MessageField> newValue = ImmutableList.copyOf(elements);
    return new ImmutableMessageDescriptor(this.name, this.type, this.canonicalName, this.description, newValue, this.options, this.usages);
  }
  
  /**
   * Copy the current immutable object by replacing the {@link MessageDescriptor#options() options} map with the specified map.
   * Nulls are not permitted as keys or values.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   *
   * @param entries The entries to be added to the options map
   *
   * @return A modified copy of {@code this} object
   */
  public final ImmutableMessageDescriptor withOptions(Map<String, ? extends Object> entries) {
    // Only the same map instance returned by options() short-circuits; any other map is copied
    // with ImmutableMap.copyOf, which rejects null keys and values.
    if (this.options == entries) return this;
    ImmutableMap<String, Object> newValue = ImmutableMap.copyOf(entries);
    return new ImmutableMessageDescriptor(this.name, this.type, this.canonicalName, this.description, this.fields, newValue, this.usages);
  }
  
  /**
   * Copy the current immutable object with elements that replace the content of {@link MessageDescriptor#usages() usages}.
   *
   * @param elements The elements to set
   *
   * @return A modified copy of {@code this} object
   */
  public final ImmutableMessageDescriptor withUsages(UsageItem... elements) {
    // Like withFields(array), this always builds a new instance without any equality check.
    ImmutableList<UsageItem> newValue = ImmutableList.copyOf(elements);
    return new ImmutableMessageDescriptor(this.name, this.type, this.canonicalName, this.description, this.fields, this.options, newValue);
  }
  
  /**
   * Copy the current immutable object with elements that replace the content of {@link MessageDescriptor#usages() usages}.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   *
   * @param elements An iterable of usages elements to set
   *
   * @return A modified copy of {@code this} object
   */
  public final ImmutableMessageDescriptor withUsages(Iterable<? extends UsageItem> elements) {
    // Only the same list instance returned by usages() short-circuits.
    if (this.usages == elements) return this;
    ImmutableList<UsageItem> newValue = ImmutableList.copyOf(elements);
    return new ImmutableMessageDescriptor(this.name, this.type, this.canonicalName, this.description, this.fields, this.options, newValue);
  }
  
  /**
   * This instance is equal to all instances of {@code ImmutableMessageDescriptor} that have equal attribute values.
   *
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableMessageDescriptor
        && equalTo((ImmutableMessageDescriptor) another);
  }
  
  /**
   * Compares every attribute, and description null-safely, so it must stay in step with hashCode:
   * two equal instances have to hash alike.
   */
  private boolean equalTo(ImmutableMessageDescriptor another) {
    return name.equals(another.name)
        && type.equals(another.type)
        && canonicalName.equals(another.canonicalName)
        && Objects.equal(description, another.description)
        && fields.equals(another.fields)
        && options.equals(another.options)
        && usages.equals(another.usages);
  }
  
  /**
   * Computes a hash code from attributes: {@code name, type, canonicalName, description, fields, options, usages}.
   *
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Starts at 5381 and folds each attribute in as h = h * 33 + attributeHash, since h += (h <<
    // 5) + x equals h * 33 + x; int overflow simply wraps. The attribute order matters, so it must
    // stay the same as in equalTo.
    int h = 5381;
    h += (h << 5) + name.hashCode();
    h += (h << 5) + type.hashCode();
    h += (h << 5) + canonicalName.hashCode();
    // description is the only nullable attribute, so it goes through Objects.hashCode, which
    // yields 0 for null, instead of calling hashCode on it directly.
    h += (h << 5) + Objects.hashCode(description);
    h += (h << 5) + fields.hashCode();
    h += (h << 5) + options.hashCode();
    h += (h << 5) + usages.hashCode();
    return h;
  }
  
  /**
   * Prints the immutable value {@code MessageDescriptor} with attribute values.
   *
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    // omitNullValues drops description from the output when it is null; the label is the interface
    // name, not this class name.
    return MoreObjects.toStringHelper("MessageDescriptor")
        .omitNullValues()
        .add("name", name)
        .add("type", type)
        .add("canonicalName", canonicalName)
        .add("description", description)
        .add("fields", fields)
        .add("options", options)
        .add("usages", usages)
        .toString();
  }
  
  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  static final class Json implements MessageDescriptor {
    
    @Nullable String name;
    @Nullable NodeType type;
    @Nullable String canonicalName;
    @Nullable String description;
    /**
     * An empty default lets a JSON document without "fields" produce an empty list.
     */
    List<MessageField> fields = ImmutableList.of();
    @Nullable Map<String, Object> options;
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
    
    @JsonProperty("fields")
    public void setFields(List<MessageField> fields) {
      this.fields = fields;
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
    public String name() { throw new UnsupportedOperationException(); }
    @Override
    public NodeType type() { throw new UnsupportedOperationException(); }
    @Override
    public String canonicalName() { throw new UnsupportedOperationException(); }
    @Override
    public String description() { throw new UnsupportedOperationException(); }
    @Override
    public List<MessageField> fields() { throw new UnsupportedOperationException(); }
    @Override
    public Map<String, Object> options() { throw new UnsupportedOperationException(); }
    @Override
    public List<UsageItem> usages() { throw new UnsupportedOperationException(); }
  }
  
  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableMessageDescriptor fromJson(Json json) {
    // Only the values actually present in the JSON are copied into the builder. A missing name,
    // type or canonicalName leaves its init bit set, so build() throws IllegalStateException
    // instead of producing an instance with a null required attribute.
    Builder builder = ImmutableMessageDescriptor.builder();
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
    // fields and usages start as empty lists in Json, but a JSON null can replace them through the
    // setter, so the null check is still needed before adding them.
    if (json.fields != null) {
      builder.addAllFields(json.fields);
    }
    // options starts as null in Json, so an absent "options" key yields an empty map through the
    // builder.
    if (json.options != null) {
      builder.putAllOptions(json.options);
    }
    if (json.usages != null) {
      builder.addAllUsages(json.usages);
    }
    return builder.build();
  }
  
  /**
   * Creates an immutable copy of a {@link MessageDescriptor} value.
   *
   * @param instance The instance to copy
   *
   * @return A copied immutable MessageDescriptor instance
   */
  public static ImmutableMessageDescriptor copyOf(MessageDescriptor instance) {
    // An instance of this class is already immutable, so it is returned as is rather than copied.
    if (instance instanceof ImmutableMessageDescriptor) {
      return (ImmutableMessageDescriptor) instance;
    }
    return ImmutableMessageDescriptor.builder()
        .from(instance)
        .build();
  }
  
  /**
   * Returns a builder for {@link ImmutableMessageDescriptor ImmutableMessageDescriptor}.
   *
   * @return A new ImmutableMessageDescriptor builder
   */
  public static ImmutableMessageDescriptor.Builder builder() {
    return new ImmutableMessageDescriptor.Builder();
  }
  
  /**
   * Builds instances of type {@link ImmutableMessageDescriptor ImmutableMessageDescriptor}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   *
   * <em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_NAME = 0x1L;
    private static final long INIT_BIT_TYPE = 0x2L;
    private static final long INIT_BIT_CANONICAL_NAME = 0x4L;
    /**
     * Each required attribute owns one bit: 0x7 = name (0x1) | type (0x2) | canonicalName (0x4). A
     * setter clears its bit, so build() succeeds only once all three are zero; calling a setter
     * twice is harmless because clearing a cleared bit changes nothing.
     */
    private long initBits = 0x7L;
    
    private @Nullable String name;
    private @Nullable NodeType type;
    private @Nullable String canonicalName;
    private @Nullable String description;
    private ImmutableList.Builder<MessageField> fields = ImmutableList.builder();
    private ImmutableMap.Builder<String, Object> options = ImmutableMap.builder();
    private ImmutableList.Builder<UsageItem> usages = ImmutableList.builder();
    
    private Builder() {
    }
    
    /**
     * Fill a builder with attribute values from the provided {@code MessageDescriptor} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * Collection elements and entries will be added, not replaced.
     *
     * @param instance The instance from which to copy values
     *
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder from(MessageDescriptor instance) {
      // This fails fast on a null instance before any builder state changes.
      Preconditions.checkNotNull(instance, "instance");
      name(instance.name());
      type(instance.type());
      canonicalName(instance.canonicalName());
      // A null description in the source keeps whatever description the builder already has
      // instead of clearing it.
      String descriptionValue = instance.description();
      if (descriptionValue != null) {
        description(descriptionValue);
      }
      // Collections are appended to the existing builder contents, so calling from() twice
      // duplicates the list elements. Repeating option keys makes options.build() throw, as
      // ImmutableMap rejects duplicate keys.
      addAllFields(instance.fields());
      putAllOptions(instance.options());
      addAllUsages(instance.usages());
      return this;
    }
    
    /**
     * Initializes the value for the {@link MessageDescriptor#name() name} attribute.
     * <p><em>Required.</em></p>
     *
     * @param name The value for name
     *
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
     * Initializes the value for the {@link MessageDescriptor#type() type} attribute.
     * <p><em>Required.</em></p>
     *
     * @param type The value for type
     *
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
     * Initializes the value for the {@link MessageDescriptor#canonicalName() canonicalName} attribute.
     * <p><em>Required.</em></p>
     *
     * @param canonicalName The value for canonicalName
     *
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
     * Initializes the value for the {@link MessageDescriptor#description() description} attribute.
     *
     * @param description The value for description (can be {@code null})
     *
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("description")
    @CanIgnoreReturnValue
    public final Builder description(@Nullable String description) {
      this.description = description;
      return this;
    }
    
    /**
     * Adds one element to {@link MessageDescriptor#fields() fields} list.
     *
     * @param element A fields element
     *
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder addFields(MessageField element) {
      fields.add(element);
      return this;
    }
    
    /**
     * Adds elements to {@link MessageDescriptor#fields() fields} list.
     *
     * @param elements An array of fields elements
     *
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder addFields(MessageField... elements) {
      fields.add(elements);
      return this;
    }
    
    /**
     * Sets or replaces all elements for {@link MessageDescriptor#fields() fields} list.
     *
     * @param elements An iterable of fields elements
     *
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("fields")
    @CanIgnoreReturnValue
    public final Builder fields(Iterable<? extends MessageField> elements) {
      // Replaces the builder instead of clearing it, which discards earlier addFields calls.
      fields = ImmutableList.builder();
      return addAllFields(elements);
    }
    
    /**
     * Adds elements to {@link MessageDescriptor#fields() fields} list.
     *
     * @param elements An iterable of fields elements
     *
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder addAllFields(Iterable<? extends MessageField> elements) {
      fields.addAll(elements);
      return this;
    }
    
    /**
     * Put one entry to the {@link MessageDescriptor#options() options} map.
     *
     * @param key The key in the options map
     * @param value The associated value in the options map
     *
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder putOptions(String key, Object value) {
      // ImmutableMap.Builder rejects null keys and values at once; duplicate keys are only
      // detected later, in build().
      options.put(key, value);
      return this;
    }
    
    /**
     * Put one entry to the {@link MessageDescriptor#options() options} map. Nulls are not permitted
     *
     * @param entry The key and value entry
     *
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder putOptions(Map.Entry<String, ? extends Object> entry) {
      options.put(entry);
      return this;
    }
    
    /**
     * Sets or replaces all mappings from the specified map as entries for {@link MessageDescriptor#options() options} map. Nulls are not permitted
     *
     * @param options The options to put
     *
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("options")
    @CanIgnoreReturnValue
    public final Builder options(Map<String, ? extends Object> options) {
      // A fresh builder drops the earlier entries, so replacing a key here does not trip the
      // duplicate-key check in build().
      this.options = ImmutableMap.builder();
      return putAllOptions(options);
    }
    
    /**
     * Put all mappings from the specified map as entries to {@link MessageDescriptor#options() options} map. Nulls are not permitted
     *
     * @param options The options to put
     *
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder putAllOptions(Map<String, ? extends Object> options) {
      this.options.putAll(options);
      return this;
    }
    
    /**
     * Adds one element to {@link MessageDescriptor#usages() usages} list.
     *
     * @param element A usages element
     *
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder addUsages(UsageItem element) {
      usages.add(element);
      return this;
    }
    
    /**
     * Adds elements to {@link MessageDescriptor#usages() usages} list.
     *
     * @param elements An array of usages elements
     *
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder addUsages(UsageItem... elements) {
      usages.add(elements);
      return this;
    }
    
    /**
     * Sets or replaces all elements for {@link MessageDescriptor#usages() usages} list.
     *
     * @param elements An iterable of usages elements
     *
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("usages")
    @CanIgnoreReturnValue
    public final Builder usages(Iterable<? extends UsageItem> elements) {
      // A fresh builder discards the usages added so far.
      usages = ImmutableList.builder();
      return addAllUsages(elements);
    }
    
    /**
     * Adds elements to {@link MessageDescriptor#usages() usages} list.
     *
     * @param elements An iterable of usages elements
     *
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder addAllUsages(Iterable<? extends UsageItem> elements) {
      usages.addAll(elements);
      return this;
    }
    
    /**
     * Builds a new {@link ImmutableMessageDescriptor ImmutableMessageDescriptor}.
     *
     * @return An immutable instance of MessageDescriptor
     *
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableMessageDescriptor build() {
      // Any bit still set means a required attribute was never supplied, e.g. initBits == 0x5
      // means name and canonicalName are missing while type was set.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      // options.build() throws IllegalArgumentException if the same key was put twice, so a
      // builder can pass the required-attribute check and still fail here.
      return new ImmutableMessageDescriptor(name, type, canonicalName, description, fields.build(), options.build(), usages.build());
    }
    
    /**
     * Lists the missing attributes in the fixed order name, type, canonicalName, read from the
     * remaining bits of initBits; it is only called when at least one bit is set, so the list is
     * never empty.
     */
    private String formatRequiredAttributesMessage() {
      List<String> attributes = Lists.newArrayList();
      if ((initBits & INIT_BIT_NAME) != 0) attributes.add("name");
      if ((initBits & INIT_BIT_TYPE) != 0) attributes.add("type");
      if ((initBits & INIT_BIT_CANONICAL_NAME) != 0) attributes.add("canonicalName");
      return "Cannot build MessageDescriptor, some of required attributes are not set " + attributes;
    }
  }
}
