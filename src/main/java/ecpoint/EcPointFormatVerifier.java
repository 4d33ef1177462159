/*
 * Reports a number as in range only when EcPointFormat.forNumber resolves it to a non-null
 * constant; one INSTANCE is shared.
 */
package ecpoint;

public final class EcPointFormatVerifier
    implements com.google.crypto.tink.shaded.protobuf.Internal.EnumVerifier {
  public static final EcPointFormatVerifier INSTANCE = new EcPointFormatVerifier();

  @java.lang.Override
  public final boolean isInRange(final int number) {
    return (com.google.crypto.tink.proto.EcPointFormat.forNumber(number) != null);
  }
}
