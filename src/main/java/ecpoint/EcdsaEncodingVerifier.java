package ecpoint;

import com.google.crypto.tink.proto.EcdsaSignatureEncoding;
import com.google.crypto.tink.shaded.protobuf.Internal;

/**
 * Checks whether a number is a known EcdsaSignatureEncoding value.
 */
public final class EcdsaEncodingVerifier implements Internal.EnumVerifier {
  /**
   * Holds no state, so one shared instance serves every caller.
   */
  public static final EcdsaEncodingVerifier instance = new EcdsaEncodingVerifier();

  @Override
  public final boolean isInRange(int number) {
    // In range exactly when forNumber maps the number to a constant.
    return EcdsaSignatureEncoding.forNumber(number) != null;
  }
}
