package io.protostuff.generator.html.json.pages;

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
 * Immutable implementation of {@link PageIndexItem}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutablePageIndexItem.builder()}.
 * Use the static factory method to create immutable instances:
 * {@code ImmutablePageIndexItem.copyOf(PageIndexItem)}.
 */
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
public final class ImmutablePageIndexItem implements PageIndexItem {
  // Both fields are never null: build() needs both set and the with-methods null-check first.
  private final String name;
  private final String ref;

  private ImmutablePageIndexItem(String name, String ref) {
    this.name = name;
    this.ref = ref;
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
   * @return The value of the {@code ref} attribute
   */
  @JsonProperty("ref")
  @Override
  public String ref() {
    return ref;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link PageIndexItem#name() name} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for name
   * @return A modified copy of the {@code this} object
   */
  public final ImmutablePageIndexItem withName(String value) {
    // Compared before the null check: equals(null) is false, so null throws at checkNotNull with
    // the "name" message.
    if (this.name.equals(value)) return this;
    String newValue = Preconditions.checkNotNull(value, "name");
    return new ImmutablePageIndexItem(newValue, this.ref);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link PageIndexItem#ref() ref} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for ref
   * @return A modified copy of the {@code this} object
   */
  public final ImmutablePageIndexItem withRef(String value) {
    // An equal ref returns this unchanged; a null argument throws at checkNotNull.
    if (this.ref.equals(value)) return this;
    String newValue = Preconditions.checkNotNull(value, "ref");
    return new ImmutablePageIndexItem(this.name, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutablePageIndexItem} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutablePageIndexItem
        && equalTo((ImmutablePageIndexItem) another);
  }

  // No null handling is needed since both fields are always set.
  private boolean equalTo(ImmutablePageIndexItem another) {
    return name.equals(another.name)
        && ref.equals(another.ref);
  }

  /**
   * Computes a hash code from attributes: {@code name}, {@code ref}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Starts at 5381 and adds h times 33 plus each field's hash, in field order; name hash 1 gives
    // 177574 before ref is added. Overflow wraps.
    int h = 5381;
    h += (h << 5) + name.hashCode();
    h += (h << 5) + ref.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code PageIndexItem} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    // omitNullValues never drops anything here, as neither field can be null.
    return MoreObjects.toStringHelper("PageIndexItem")
        .omitNullValues()
        .add("name", name)
        .add("ref", ref)
        .toString();
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  static final class Json implements PageIndexItem {
    /**
     * Raw JSON holders; an absent or null property stays null and is skipped by fromJson.
     */
    @Nullable String name;
    @Nullable String ref;
    @JsonProperty("name")
    public void setName(String name) {
      this.name = name;
    }
    @JsonProperty("ref")
    public void setRef(String ref) {
      this.ref = ref;
    }
    @Override
    public String name() { throw new UnsupportedOperationException(); }
    @Override
    public String ref() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutablePageIndexItem fromJson(Json json) {
    Builder builder = ImmutablePageIndexItem.builder();
    // Skipping nulls leaves the bit set, so a missing ref or name surfaces as
    // IllegalStateException from build().
    if (json.name != null) {
      builder.name(json.name);
    }
    if (json.ref != null) {
      builder.ref(json.ref);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link PageIndexItem} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable PageIndexItem instance
   */
  public static ImmutablePageIndexItem copyOf(PageIndexItem instance) {
    // Instances cannot change, so returning the same object is equivalent to copying it.
    if (instance instanceof ImmutablePageIndexItem) {
      return (ImmutablePageIndexItem) instance;
    }
    return ImmutablePageIndexItem.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutablePageIndexItem ImmutablePageIndexItem}.
   * <pre>
   * ImmutablePageIndexItem.builder()
   *    .name(String) // required {@link PageIndexItem#name() name}
   *    .ref(String) // required {@link PageIndexItem#ref() ref}
   *    .build();
   * </pre>
   * @return A new ImmutablePageIndexItem builder
   */
  public static ImmutablePageIndexItem.Builder builder() {
    return new ImmutablePageIndexItem.Builder();
  }

  /**
   * Builds instances of type {@link ImmutablePageIndexItem ImmutablePageIndexItem}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    /**
     * One bit per required attribute; a set bit means not yet supplied.
     */
    private static final long INIT_BIT_NAME = 0x1L;
    private static final long INIT_BIT_REF = 0x2L;
    /**
     * 0x3 marks name and ref as missing at the start.
     */
    private long initBits = 0x3L;

    private @Nullable String name;
    private @Nullable String ref;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code pageIndexItem} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder from(PageIndexItem instance) {
      // Rejects a null source before either setter runs.
      Preconditions.checkNotNull(instance, "instance");
      name(instance.name());
      ref(instance.ref());
      return this;
    }

    /**
     * Initializes the value for the {@link PageIndexItem#name() name} attribute.
     * @param name The value for name 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("name")
    @CanIgnoreReturnValue 
    public final Builder name(String name) {
      this.name = Preconditions.checkNotNull(name, "name");
      // Repeat calls overwrite the value; the bit stays cleared.
      initBits &= ~INIT_BIT_NAME;
      return this;
    }

    /**
     * Initializes the value for the {@link PageIndexItem#ref() ref} attribute.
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
     * Builds a new {@link ImmutablePageIndexItem ImmutablePageIndexItem}.
     * @return An immutable instance of PageIndexItem
     * @throws IllegalStateException if any required attributes are missing
     */
    public ImmutablePageIndexItem build() {
      // Non-zero means a required setter was skipped, for example 0x1 when only ref was set.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutablePageIndexItem(name, ref);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = Lists.newArrayList();
      if ((initBits & INIT_BIT_NAME) != 0) attributes.add("name");
      if ((initBits & INIT_BIT_REF) != 0) attributes.add("ref");
      return "Cannot build PageIndexItem, some of required attributes are not set " + attributes;
    }
  }
}
