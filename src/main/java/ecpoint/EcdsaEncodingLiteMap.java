package ecpoint;

import com.google.crypto.tink.proto.EcdsaSignatureEncoding;
import com.google.crypto.tink.shaded.protobuf.Internal;

/**
 * Looks up EcdsaSignatureEncoding values by their proto number.
 */
public final class EcdsaEncodingLiteMap implements Internal.EnumLiteMap {
  @Override
  public final Internal.EnumLite findValueByNumber(int number) {
    // For a number with no constant, forNumber returns null, and so does this.
    return EcdsaSignatureEncoding.forNumber(number);
  }
}
