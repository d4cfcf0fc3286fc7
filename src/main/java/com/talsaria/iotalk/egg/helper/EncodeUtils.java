/*
 * Builds short codes from text: an MD5 hex digest of the text plus a key picks characters out of a
 * growing, repeated alphanumeric alphabet.
 */
package com.talsaria.iotalk.egg.helper;

import com.talsaria.iotalk.egg.constants.IOTalkConstants;
import com.parse.codec.binary.Hex;

import java.security.MessageDigest;

public class EncodeUtils {
  /**
   * Returns the MD5 digest of the UTF-8 bytes of txt as lowercase hex (32 characters), or an empty
   * string if any exception is thrown.
   */
  public static String getHash(String txt, String hashType) {
    String strResult = "";
    try {
      MessageDigest md = MessageDigest.getInstance("MD5");
      byte[] hash = md.digest(txt.getBytes("UTF-8"));
      strResult = Hex.encodeHexString(hash);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return strResult;
  }

  public static String getCode(String text) {
    String Alphabet =
        "abcdefghijklmnopqrstuvwxyz" + "ABCDEFGHIJKLMNOPQRSTUVWXYZ" + "0123456789";
    // Keeps eight hex characters; if getHash returned an empty string, this substring call throws.
    String hash = getHash(text + IOTalkConstants.CDN_KEY, "MD5").substring(0, 8);
    String code = IOTalkConstants.CDN_KEY;
    String shuffleAlphabet = Alphabet + Alphabet;
    for (int i = 0; i < hash.length(); i++) {
      shuffleAlphabet += Alphabet;
      // Each hex character's char code is the index: digits give 48 to 57 and a to f give 97 to
      // 102.
      int position = hash.charAt(i);
      String char_for_pos = "";
      // For example, on the first pass the string is three alphabets (186 characters), and hash
      // character a (97) picks index 97, which is 35 of the 62-character alphabet, so J; the
      // string is then cut to start there.
      if (shuffleAlphabet.length() > position) {
        char_for_pos = shuffleAlphabet.substring(position, position + 1);
        shuffleAlphabet = shuffleAlphabet.substring(position);
      } else {
        // Repeated large cuts can leave fewer characters than the index, so this pass adds nothing
        // and the code can come out shorter than eight characters.
        shuffleAlphabet = "";
      }
      code += char_for_pos;
    }

    // Removes every occurrence of the key from the result, which includes the key the code began
    // with.
    return code.replace(IOTalkConstants.CDN_KEY, "");
  }
}
