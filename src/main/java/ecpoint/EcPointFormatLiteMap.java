/*
 * Maps a wire integer to its EcPointFormat constant through forNumber, so protobuf parsing code
 * can resolve enum values.
 */
package ecpoint;

public final class EcPointFormatLiteMap
    implements com.google.crypto.tink.shaded.protobuf.Internal.EnumLiteMap {
  @java.lang.Override
  public final com.google.crypto.tink.shaded.protobuf.Internal.EnumLite findValueByNumber(
      final int number) {
    return com.google.crypto.tink.proto.EcPointFormat.forNumber(number);
  }
}
