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
 * Immutable implementation of {@link Page}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutablePage.builder()}.
 * Use the static factory method to create immutable instances:
 * {@code ImmutablePage.copyOf(Page)}.
 */
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
public final class ImmutablePage implements Page {
  // Both fields are non-null in every instance, since the constructor is reached only through
  // build(), which needs both set, or through the with-methods, which null-check first.
  private final String name;
  private final String content;

  private ImmutablePage(String name, String content) {
    this.name = name;
    this.content = content;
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
   * @return The value of the {@code content} attribute
   */
  @JsonProperty("content")
  @Override
  public String content() {
    return content;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Page#name() name} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for name
   * @return A modified copy of the {@code this} object
   */
  public final ImmutablePage withName(String value) {
    // Compared before the null check: equals(null) is false, so a null argument goes on to
    // checkNotNull and throws NullPointerException with the "name" message.
    if (this.name.equals(value)) return this;
    String newValue = Preconditions.checkNotNull(value, "name");
    return new ImmutablePage(newValue, this.content);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Page#content() content} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for content
   * @return A modified copy of the {@code this} object
   */
  public final ImmutablePage withContent(String value) {
    // A null argument is not equal and throws at checkNotNull; an equal value returns this, so
    // no new instance is made.
    if (this.content.equals(value)) return this;
    String newValue = Preconditions.checkNotNull(value, "content");
    return new ImmutablePage(this.name, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutablePage} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutablePage
        && equalTo((ImmutablePage) another);
  }

  // Plain equals is enough because both fields are never null.
  private boolean equalTo(ImmutablePage another) {
    return name.equals(another.name)
        && content.equals(another.content);
  }

  /**
   * Computes a hash code from attributes: {@code name}, {@code content}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Starts at 5381 and adds h times 33 plus each field's hash, so field order matters; for
    // example name hash 1 gives 5381 + 172192 + 1 = 177574 before content is mixed in. Overflow
    // simply wraps.
    int h = 5381;
    h += (h << 5) + name.hashCode();
    h += (h << 5) + content.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code Page} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    // omitNullValues has no effect here since neither field can be null.
    return MoreObjects.toStringHelper("Page")
        .omitNullValues()
        .add("name", name)
        .add("content", content)
        .toString();
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  static final class Json implements Page {
    /**
     * Holds raw JSON values; a missing property stays null and is left out of the builder, so
     * build() then reports it as required.
     */
    @Nullable String name;
    @Nullable String content;
    @JsonProperty("name")
    public void setName(String name) {
      this.name = name;
    }
    @JsonProperty("content")
    public void setContent(String content) {
      this.content = content;
    }
    @Override
    public String name() { throw new UnsupportedOperationException(); }
    @Override
    public String content() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutablePage fromJson(Json json) {
    Builder builder = ImmutablePage.builder();
    // A JSON null or an absent key both skip the setter, which makes build() throw
    // IllegalStateException listing the missing attribute instead of a NullPointerException.
    if (json.name != null) {
      builder.name(json.name);
    }
    if (json.content != null) {
      builder.content(json.content);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link Page} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable Page instance
   */
  public static ImmutablePage copyOf(Page instance) {
    // An existing instance is returned as is rather than copied; this is sound because it can
    // never change.
    if (instance instanceof ImmutablePage) {
      return (ImmutablePage) instance;
    }
    return ImmutablePage.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutablePage ImmutablePage}.
   * <pre>
   * ImmutablePage.builder()
   *    .name(String) // required {@link Page#name() name}
   *    .content(String) // required {@link Page#content() content}
   *    .build();
   * </pre>
   * @return A new ImmutablePage builder
   */
  public static ImmutablePage.Builder builder() {
    return new ImmutablePage.Builder();
  }

  /**
   * Builds instances of type {@link ImmutablePage ImmutablePage}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    /**
     * Each required attribute owns one bit; a set bit means it has not been given yet.
     */
    private static final long INIT_BIT_NAME = 0x1L;
    private static final long INIT_BIT_CONTENT = 0x2L;
    /**
     * 0x3 marks both name and content as missing until their setters clear them.
     */
    private long initBits = 0x3L;

    private @Nullable String name;
    private @Nullable String content;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code page} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder from(Page instance) {
      // Fails fast on null before any setter runs, so a null instance leaves the builder
      // unchanged.
      Preconditions.checkNotNull(instance, "instance");
      name(instance.name());
      content(instance.content());
      return this;
    }

    /**
     * Initializes the value for the {@link Page#name() name} attribute.
     * @param name The value for name 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("name")
    @CanIgnoreReturnValue 
    public final Builder name(String name) {
      this.name = Preconditions.checkNotNull(name, "name");
      // Clears only the name bit; calling the setter again replaces the value and leaves the bit
      // cleared.
      initBits &= ~INIT_BIT_NAME;
      return this;
    }

    /**
     * Initializes the value for the {@link Page#content() content} attribute.
     * @param content The value for content 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("content")
    @CanIgnoreReturnValue 
    public final Builder content(String content) {
      this.content = Preconditions.checkNotNull(content, "content");
      initBits &= ~INIT_BIT_CONTENT;
      return this;
    }

    /**
     * Builds a new {@link ImmutablePage ImmutablePage}.
     * @return An immutable instance of Page
     * @throws IllegalStateException if any required attributes are missing
     */
    public ImmutablePage build() {
      // Non-zero means at least one required setter was never called, for example 0x2 when only
      // name was set.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutablePage(name, content);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = Lists.newArrayList();
      // Order here matches the bit order, so the message lists name before content.
      if ((initBits & INIT_BIT_NAME) != 0) attributes.add("name");
      if ((initBits & INIT_BIT_CONTENT) != 0) attributes.add("content");
      return "Cannot build Page, some of required attributes are not set " + attributes;
    }
  }
}
