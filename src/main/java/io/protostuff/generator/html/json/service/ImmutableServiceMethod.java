package io.protostuff.generator.html.json.service;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.primitives.Booleans;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Definition of the method in the service.
 */
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
public final class ImmutableServiceMethod implements ServiceMethod {
  private final String name;
  @Nullable
  private final String description;
  private final String argTypeId;
  private final boolean argStream;
  private final String returnTypeId;
  private final boolean returnStream;
  private final ImmutableMap<String, Object> options;

  /**
   * Fields without a default are assigned first, so argStream and returnStream come last: their
   * defaults are read through initShim, which calls back into the ServiceMethod default methods,
   * and those may read name, argTypeId or the other attributes set above.
   */
  private ImmutableServiceMethod(Builder builder) {
    this.name = builder.name;
    this.description = builder.description;
    this.argTypeId = builder.argTypeId;
    this.returnTypeId = builder.returnTypeId;
    this.options = builder.options.build();
    // A value given to the builder is pushed into the shim first, so the default initializer runs
    // only for an attribute the builder left unset.
    if (builder.argStreamIsSet()) {
      initShim.argStream(builder.argStream);
    }
    if (builder.returnStreamIsSet()) {
      initShim.returnStream(builder.returnStream);
    }
    // Reading through the shim rather than the builder resolves each defaulted value at most once
    // and detects a default that depends on itself.
    this.argStream = initShim.argStream();
    this.returnStream = initShim.returnStream();
    // Dropping the shim marks construction finished; from here on the accessors return the final
    // fields directly.
    this.initShim = null;
  }

  /**
   * Used by the with* copy methods, which already hold final values, so no default resolution or
   * shim is needed.
   */
  private ImmutableServiceMethod(
      String name,
      @Nullable String description,
      String argTypeId,
      boolean argStream,
      String returnTypeId,
      boolean returnStream,
      ImmutableMap<String, Object> options) {
    this.name = name;
    this.description = description;
    this.argTypeId = argTypeId;
    this.argStream = argStream;
    this.returnTypeId = returnTypeId;
    this.returnStream = returnStream;
    this.options = options;
    this.initShim = null;
  }

  /**
   * Per-attribute build stages of the shim: INITIALIZING marks a default initializer currently
   * running, so reentering it means a cycle.
   */
  private static final int STAGE_INITIALIZING = -1;
  private static final int STAGE_UNINITIALIZED = 0;
  private static final int STAGE_INITIALIZED = 1;
  /**
   * Volatile so a reader that sees null also sees the final argStream and returnStream fields
   * written before it; transient so serialization never carries a half-built shim.
   */
  private transient volatile InitShim initShim = new InitShim();

  /**
   * Resolves the defaulted attributes during construction only, allowing one default method to
   * call another attribute's accessor while catching mutual recursion.
   */
  private final class InitShim {
    private int argStreamBuildStage = STAGE_UNINITIALIZED;
    private boolean argStream;

    boolean argStream() {
      // Reaching this while the stage is INITIALIZING means argStream's default read argStream
      // again, directly or through returnStream; this throws instead of recursing until the stack
      // overflows.
      if (argStreamBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (argStreamBuildStage == STAGE_UNINITIALIZED) {
        argStreamBuildStage = STAGE_INITIALIZING;
        this.argStream = ImmutableServiceMethod.this.argStreamInitialize();
        argStreamBuildStage = STAGE_INITIALIZED;
      }
      return this.argStream;
    }

    /**
     * An explicitly supplied value counts as initialized, so the default for argStream is never
     * evaluated.
     */
    void argStream(boolean argStream) {
      this.argStream = argStream;
      argStreamBuildStage = STAGE_INITIALIZED;
    }

    private int returnStreamBuildStage = STAGE_UNINITIALIZED;
    private boolean returnStream;

    boolean returnStream() {
      // Same cycle guard as argStream: a returnStream default that reads returnStream again throws
      // here.
      if (returnStreamBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (returnStreamBuildStage == STAGE_UNINITIALIZED) {
        returnStreamBuildStage = STAGE_INITIALIZING;
        this.returnStream = ImmutableServiceMethod.this.returnStreamInitialize();
        returnStreamBuildStage = STAGE_INITIALIZED;
      }
      return this.returnStream;
    }

    void returnStream(boolean returnStream) {
      this.returnStream = returnStream;
      returnStreamBuildStage = STAGE_INITIALIZED;
    }

    /**
     * Lists every attribute still in INITIALIZING at the time of the throw, so the message names
     * all members of the cycle, for example "[argStream, returnStream]" when each default reads
     * the other.
     */
    private String formatInitCycleMessage() {
      ArrayList<String> attributes = Lists.newArrayList();
      if (argStreamBuildStage == STAGE_INITIALIZING) attributes.add("argStream");
      if (returnStreamBuildStage == STAGE_INITIALIZING) attributes.add("returnStream");
      return "Cannot build ServiceMethod, attribute initializers form cycle" + attributes;
    }
  }

  /**
   * Calls the interface's own default method; this is how the declared default is obtained when
   * the builder did not set a value.
   */
  private boolean argStreamInitialize() {
    return ServiceMethod.super.argStream();
  }

  private boolean returnStreamInitialize() {
    return ServiceMethod.super.returnStream();
  }

  /**
   * Name of the method.
   *
   * @return the value of the {@code name} attribute
   */
  @JsonProperty("name")
  @Override
  public String name() {
    return name;
  }

  /**
   * Description of the method.
   *
   * @return the value of the {@code description} attribute
   */
  @JsonProperty("description")
  @Nullable
  @Override
  public String description() {
    return description;
  }

  /**
   * Fully qualified type identifier of the method argument type.
   *
   * @return the value of the {@code argTypeId} attribute
   */
  @JsonProperty("argTypeId")
  @Override
  public String argTypeId() {
    return argTypeId;
  }

  /**
   * Does the method takes a stream as an argument.
   *
   * @return the value of the {@code argStream} attribute
   */
  @JsonProperty("argStream")
  @Override
  public boolean argStream() {
    // Read the volatile field once into a local so the null test and the use see the same
    // reference; during construction this routes default methods that call argStream() through the
    // shim.
    InitShim shim = this.initShim;
    return shim != null
        ? shim.argStream()
        : this.argStream;
  }

  /**
   * Fully qualified type identifier of the returned type.
   *
   * @return the value of the {@code returnTypeId} attribute
   */
  @JsonProperty("returnTypeId")
  @Override
  public String returnTypeId() {
    return returnTypeId;
  }

  /**
   * Returns the return type is a stream.
   *
   * @return the value of the {@code returnStream} attribute
   */
  @JsonProperty("returnStream")
  @Override
  public boolean returnStream() {
    // Same single read as argStream(); after construction the shim is null and the plain field is
    // returned.
    InitShim shim = this.initShim;
    return shim != null
        ? shim.returnStream()
        : this.returnStream;
  }

  /**
   * Options associated with the method.
   *
   * @return the value of the {@code options} attribute
   */
  @JsonProperty("options")
  @Override
  public ImmutableMap<String, Object> options() {
    return options;
  }

  /**
   * Copy the current immutable object with a new value for the {@link ServiceMethod#name()} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value a new value for {@code name}
   * @return a copy with an updated value
   */
  public final ImmutableServiceMethod withName(String value) {
    // Comparing first returns this for an unchanged value; a null value goes on to checkNotNull
    // and throws there, since equals(null) is false for a non-null name.
    if (this.name.equals(value)) return this;
    String newValue = Preconditions.checkNotNull(value, "name");
    return new ImmutableServiceMethod(newValue, this.description, this.argTypeId, this.argStream, this.returnTypeId, this.returnStream, this.options);
  }

  /**
   * Copy the current immutable object with a new value for the {@link ServiceMethod#description()} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value a new value for {@code description} (can be {@code null})
   * @return a copy with an updated value
   */
  public final ImmutableServiceMethod withDescription(@Nullable String value) {
    // Objects.equal accepts null on both sides, so clearing an already-null description returns
    // this.
    if (Objects.equal(this.description, value)) return this;
    return new ImmutableServiceMethod(this.name, value, this.argTypeId, this.argStream, this.returnTypeId, this.returnStream, this.options);
  }

  /**
   * Copy the current immutable object with a new value for the {@link ServiceMethod#argTypeId()} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value a new value for {@code argTypeId}
   * @return a copy with an updated value
   */
  public final ImmutableServiceMethod withArgTypeId(String value) {
    if (this.argTypeId.equals(value)) return this;
    String newValue = Preconditions.checkNotNull(value, "argTypeId");
    return new ImmutableServiceMethod(this.name, this.description, newValue, this.argStream, this.returnTypeId, this.returnStream, this.options);
  }

  /**
   * Copy the current immutable object with a new value for the {@link ServiceMethod#argStream()} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value a new value for {@code argStream}
   * @return a copy with an updated value
   */
  public final ImmutableServiceMethod withArgStream(boolean value) {
    // The plain field is read here, which is set once construction ends, so no shim lookup is
    // needed.
    if (this.argStream == value) return this;
    return new ImmutableServiceMethod(this.name, this.description, this.argTypeId, value, this.returnTypeId, this.returnStream, this.options);
  }

  /**
   * Copy the current immutable object with a new value for the {@link ServiceMethod#returnTypeId()} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value a new value for {@code returnTypeId}
   * @return a copy with an updated value
   */
  public final ImmutableServiceMethod withReturnTypeId(String value) {
    if (this.returnTypeId.equals(value)) return this;
    String newValue = Preconditions.checkNotNull(value, "returnTypeId");
    return new ImmutableServiceMethod(this.name, this.description, this.argTypeId, this.argStream, newValue, this.returnStream, this.options);
  }

  /**
   * Copy the current immutable object with a new value for the {@link ServiceMethod#returnStream()} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value a new value for {@code returnStream}
   * @return a copy with an updated value
   */
  public final ImmutableServiceMethod withReturnStream(boolean value) {
    if (this.returnStream == value) return this;
    return new ImmutableServiceMethod(this.name, this.description, this.argTypeId, this.argStream, this.returnTypeId, value, this.options);
  }

  /**
   * Copy the current immutable object with a new value for the {@link ServiceMethod#options()} attribute.
   * A shallow reference equality check is used to prevent copying if the value is the same.
   * @param entries The entries that will replace the options map.
   * @return A modified copy of {@code this} object
   */
  public final ImmutableServiceMethod withOptions(Map<String, ? extends Object> entries) {
    // Only the same map instance short-circuits; an equal but distinct map is still copied, and
    // copyOf throws on null keys or values.
    if (this.options == entries) return this;
    ImmutableMap<String, Object> newValue = ImmutableMap.copyOf(entries);
    return new ImmutableServiceMethod(this.name, this.description, this.argTypeId, this.argStream, this.returnTypeId, this.returnStream, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableServiceMethod} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableServiceMethod
        && equalTo((ImmutableServiceMethod) another);
  }

  /**
   * description is the one nullable attribute, so it alone uses the null-tolerant comparison.
   */
  private boolean equalTo(ImmutableServiceMethod another) {
    return name.equals(another.name)
        && Objects.equal(description, another.description)
        && argTypeId.equals(another.argTypeId)
        && argStream == another.argStream
        && returnTypeId.equals(another.returnTypeId)
        && returnStream == another.returnStream
        && options.equals(another.options);
  }

  /**
   * Computes a hash code from attributes: {@code name}, {@code description}, {@code argTypeId}, {@code argStream}, {@code returnTypeId}, {@code returnStream}, {@code options}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Start at 5381 and fold in each attribute as h = h * 33 + value; h += (h << 5) + x equals
    // h*33 + x, and int overflow just wraps, which is fine for a hash.
    int h = 5381;
    h += (h << 5) + name.hashCode();
    h += (h << 5) + Objects.hashCode(description);
    h += (h << 5) + argTypeId.hashCode();
    h += (h << 5) + Booleans.hashCode(argStream);
    h += (h << 5) + returnTypeId.hashCode();
    h += (h << 5) + Booleans.hashCode(returnStream);
    h += (h << 5) + options.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code ServiceMethod} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    // omitNullValues drops a null description from the output instead of printing
    // "description=null".
    return MoreObjects.toStringHelper("ServiceMethod")
        .omitNullValues()
        .add("name", name)
        .add("description", description)
        .add("argTypeId", argTypeId)
        .add("argStream", argStream)
        .add("returnTypeId", returnTypeId)
        .add("returnStream", returnStream)
        .add("options", options)
        .toString();
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  static final class Json implements ServiceMethod {
    /**
     * Jackson fills this holder through the setters below; the fields stay null when a property is
     * missing from the input, so fromJson can leave such attributes unset.
     */
    @Nullable String name;
    @Nullable String description;
    @Nullable String argTypeId;
    boolean argStream;
    /**
     * A primitive boolean cannot tell "absent" from false, so this flag records whether argStream
     * appeared in the JSON; without it an absent value would override the interface default with
     * false.
     */
    boolean argStreamIsSet;
    @Nullable String returnTypeId;
    boolean returnStream;
    boolean returnStreamIsSet;
    @Nullable Map<String, Object> options;

    @JsonProperty("name")
    public void setName(String name) {
      this.name = name;
    }

    @JsonProperty("description")
    public void setDescription(@Nullable String description) {
      this.description = description;
    }

    @JsonProperty("argTypeId")
    public void setArgTypeId(String argTypeId) {
      this.argTypeId = argTypeId;
    }

    @JsonProperty("argStream")
    public void setArgStream(boolean argStream) {
      this.argStream = argStream;
      this.argStreamIsSet = true;
    }

    @JsonProperty("returnTypeId")
    public void setReturnTypeId(String returnTypeId) {
      this.returnTypeId = returnTypeId;
    }

    @JsonProperty("returnStream")
    public void setReturnStream(boolean returnStream) {
      this.returnStream = returnStream;
      this.returnStreamIsSet = true;
    }

    @JsonProperty("options")
    public void setOptions(Map<String, Object> options) {
      this.options = options;
    }

    /**
     * The accessors exist only to satisfy ServiceMethod so Jackson can read its annotations; this
     * holder is never used as a value.
     */
    @Override
    public String name() { throw new UnsupportedOperationException(); }
    @Override
    public String description() { throw new UnsupportedOperationException(); }
    @Override
    public String argTypeId() { throw new UnsupportedOperationException(); }
    @Override
    public boolean argStream() { throw new UnsupportedOperationException(); }
    @Override
    public String returnTypeId() { throw new UnsupportedOperationException(); }
    @Override
    public boolean returnStream() { throw new UnsupportedOperationException(); }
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
  static ImmutableServiceMethod fromJson(Json json) {
    // Only properties present in the JSON reach the builder; a missing name, argTypeId or
    // returnTypeId leaves its init bit set and build() throws IllegalStateException naming it.
    ImmutableServiceMethod.Builder builder = ImmutableServiceMethod.builder();
    if (json.name != null) {
      builder.name(json.name);
    }
    if (json.description != null) {
      builder.description(json.description);
    }
    if (json.argTypeId != null) {
      builder.argTypeId(json.argTypeId);
    }
    // Forwarding argStream only when it was in the JSON keeps the interface default for absent
    // properties.
    if (json.argStreamIsSet) {
      builder.argStream(json.argStream);
    }
    if (json.returnTypeId != null) {
      builder.returnTypeId(json.returnTypeId);
    }
    if (json.returnStreamIsSet) {
      builder.returnStream(json.returnStream);
    }
    if (json.options != null) {
      // ImmutableMap rejects null keys or values, so a JSON options object containing a null value
      // fails here.
      builder.putAllOptions(json.options);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link ServiceMethod} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable ServiceMethod instance
   */
  public static ImmutableServiceMethod copyOf(ServiceMethod instance) {
    // An existing ImmutableServiceMethod is returned as is, since it cannot change; any other
    // implementation is copied through its accessors.
    if (instance instanceof ImmutableServiceMethod) {
      return (ImmutableServiceMethod) instance;
    }
    return ImmutableServiceMethod.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableServiceMethod ImmutableServiceMethod}.
   * <pre>
   * ImmutableServiceMethod.builder()
   *    .name(String) // required {@link ServiceMethod#name() name}
   *    .description(String | null) // nullable {@link ServiceMethod#description() description}
   *    .argTypeId(String) // required {@link ServiceMethod#argTypeId() argTypeId}
   *    .argStream(boolean) // optional {@link ServiceMethod#argStream() argStream}
   *    .returnTypeId(String) // required {@link ServiceMethod#returnTypeId() returnTypeId}
   *    .returnStream(boolean) // optional {@link ServiceMethod#returnStream() returnStream}
   *    .putOptions|putAllOptions(String =&gt; Object) // {@link ServiceMethod#options() options} mappings
   *    .build();
   * </pre>
   * @return A new ImmutableServiceMethod builder
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Builds instances of type {@link ImmutableServiceMethod ImmutableServiceMethod}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    /**
     * Each required attribute has one bit in initBits; setting the attribute clears its bit, and
     * build() needs all three cleared.
     */
    private static final long INIT_BIT_NAME = 0x1L;
    private static final long INIT_BIT_ARG_TYPE_ID = 0x2L;
    private static final long INIT_BIT_RETURN_TYPE_ID = 0x4L;
    /**
     * Optional-attribute bits live in a separate optBits word, so they may reuse the values 0x1
     * and 0x2 without clashing with the init bits.
     */
    private static final long OPT_BIT_ARG_STREAM = 0x1L;
    private static final long OPT_BIT_RETURN_STREAM = 0x2L;
    /**
     * 0x7 is the three required bits 0x1 | 0x2 | 0x4 all set, meaning nothing required has been
     * supplied yet.
     */
    private long initBits = 0x7L;
    private long optBits;

    private @Nullable String name;
    private @Nullable String description;
    private @Nullable String argTypeId;
    private boolean argStream;
    private @Nullable String returnTypeId;
    private boolean returnStream;
    private ImmutableMap.Builder<String, Object> options = ImmutableMap.builder();

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code ServiceMethod} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder from(ServiceMethod instance) {
      // A null description on the source is skipped so it does not wipe a description already set
      // on this builder; options are added to existing entries rather than replacing them.
      Preconditions.checkNotNull(instance, "instance");
      name(instance.name());
      @Nullable String descriptionValue = instance.description();
      if (descriptionValue != null) {
        description(descriptionValue);
      }
      argTypeId(instance.argTypeId());
      // The source's accessor already returns its resolved value, so copying it marks argStream as
      // set and the default is not recomputed.
      argStream(instance.argStream());
      returnTypeId(instance.returnTypeId());
      returnStream(instance.returnStream());
      putAllOptions(instance.options());
      return this;
    }

    /**
     * Initializes the value for the {@link ServiceMethod#name() name} attribute.
     * @param name The value for name 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("name")
    @CanIgnoreReturnValue 
    public final Builder name(String name) {
      // Setting the same attribute twice keeps the last value; clearing a bit that is already
      // clear changes nothing.
      this.name = Preconditions.checkNotNull(name, "name");
      initBits &= ~INIT_BIT_NAME;
      return this;
    }

    /**
     * Initializes the value for the {@link ServiceMethod#description() description} attribute.
     * @param description The value for description (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("description")
    @CanIgnoreReturnValue 
    public final Builder description(@Nullable String description) {
      this.description = description;
      return this;
    }

    /**
     * Initializes the value for the {@link ServiceMethod#argTypeId() argTypeId} attribute.
     * @param argTypeId The value for argTypeId 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("argTypeId")
    @CanIgnoreReturnValue 
    public final Builder argTypeId(String argTypeId) {
      this.argTypeId = Preconditions.checkNotNull(argTypeId, "argTypeId");
      initBits &= ~INIT_BIT_ARG_TYPE_ID;
      return this;
    }

    /**
     * Initializes the value for the {@link ServiceMethod#argStream() argStream} attribute.
     * @param argStream The value for argStream 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("argStream")
    @CanIgnoreReturnValue 
    public final Builder argStream(boolean argStream) {
      this.argStream = argStream;
      optBits |= OPT_BIT_ARG_STREAM;
      return this;
    }

    /**
     * Initializes the value for the {@link ServiceMethod#returnTypeId() returnTypeId} attribute.
     * @param returnTypeId The value for returnTypeId 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("returnTypeId")
    @CanIgnoreReturnValue 
    public final Builder returnTypeId(String returnTypeId) {
      this.returnTypeId = Preconditions.checkNotNull(returnTypeId, "returnTypeId");
      initBits &= ~INIT_BIT_RETURN_TYPE_ID;
      return this;
    }

    /**
     * Initializes the value for the {@link ServiceMethod#returnStream() returnStream} attribute.
     * @param returnStream The value for returnStream 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("returnStream")
    @CanIgnoreReturnValue 
    public final Builder returnStream(boolean returnStream) {
      this.returnStream = returnStream;
      optBits |= OPT_BIT_RETURN_STREAM;
      return this;
    }

    /**
     * Put one entry to the {@link ServiceMethod#options() options} map.
     * @param key The key in the options map
     * @param value The associated value in the options map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder putOptions(String key, Object value) {
      // ImmutableMap.Builder rejects null keys or values; a duplicate key is not caught here but
      // makes build() throw IllegalArgumentException.
      this.options.put(key, value);
      return this;
    }

    /**
     * Put one entry to the {@link ServiceMethod#options() options} map. Nulls are not permitted
     * @param entry The key and value entry
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder putOptions(Map.Entry<String, ? extends Object> entry) {
      this.options.put(entry);
      return this;
    }

    /**
     * Sets or replaces all mappings from the specified map as entries for the {@link ServiceMethod#options() options} map. Nulls are not permitted
     * @param options The options entries that will be added to the options map
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("options")
    @CanIgnoreReturnValue 
    public final Builder options(Map<String, ? extends Object> options) {
      // Starting a fresh builder drops earlier entries, which is what makes this a replacement,
      // unlike putAllOptions.
      this.options = ImmutableMap.builder();
      return putAllOptions(options);
    }

    /**
     * Put all mappings from the specified map as entries to {@link ServiceMethod#options() options} map. Nulls are not permitted
     * @param options The options entries that will be added to the options map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder putAllOptions(Map<String, ? extends Object> options) {
      // Entries are added, not merged: a key that is already present makes the later build() fail
      // on the duplicate.
      this.options.putAll(options);
      return this;
    }

    /**
     * Builds a new {@link ImmutableServiceMethod ImmutableServiceMethod}.
     * @return An immutable instance of ServiceMethod
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableServiceMethod build() {
      // Any set bit means a required attribute is missing; the message lists each one, for example
      // "[name, returnTypeId]" when initBits is 0x5.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableServiceMethod(this);
    }

    /**
     * Tells the constructor whether argStream was supplied explicitly or must come from the
     * interface default.
     */
    private boolean argStreamIsSet() {
      return (optBits & OPT_BIT_ARG_STREAM) != 0;
    }

    private boolean returnStreamIsSet() {
      return (optBits & OPT_BIT_RETURN_STREAM) != 0;
    }

    /**
     * The checks follow the bit order, so missing attributes always appear as name, argTypeId,
     * returnTypeId.
     */
    private String formatRequiredAttributesMessage() {
      List<String> attributes = Lists.newArrayList();
      if ((initBits & INIT_BIT_NAME) != 0) attributes.add("name");
      if ((initBits & INIT_BIT_ARG_TYPE_ID) != 0) attributes.add("argTypeId");
      if ((initBits & INIT_BIT_RETURN_TYPE_ID) != 0) attributes.add("returnTypeId");
      return "Cannot build ServiceMethod, some of required attributes are not set " + attributes;
    }
  }
}
