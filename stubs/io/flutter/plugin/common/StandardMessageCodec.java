// Stand-in for Flutter's StandardMessageCodec: the Dart side here hands values over as they are,
// so the codec only names the encoding a factory asks for.
package io.flutter.plugin.common;

/**
 * No encodeMessage or decodeMessage here, unlike Flutter's codec.
 */
public class StandardMessageCodec {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
