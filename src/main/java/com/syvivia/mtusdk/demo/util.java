/*
 * Static helpers for hex text and BER-TLV bytes. parseTLVDataFlat walks the array once with a
 * single index, reading a tag, a length and a value for each element. Nested elements stay inside
 * their parent's hex value, so a caller parses a constructed value again to go deeper.
 */
package com.syvivia.mtusdk.demo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;

public class util
{
    /**
     * White space between the hex digits is ignored.
     */
    public static byte[] getByteArrayFromHexString(String hex)
    {
        // HexFormat.parseHex throws IllegalArgumentException on an odd number of digits or a
        // non-hex character.
        return HexFormat.of().parseHex(hex.replaceAll("\\s", ""));
    }

    /**
     * Upper-case hex; null gives "".
     */
    public static String getHexString(byte[] data)
    {
        return data == null ? "" : HexFormat.of().withUpperCase().formatHex(data);
    }

    /**
     * The top-level BER-TLV elements of data, each with "tag", "value" (hex) and "constructed",
     * which is the literal "true" or "false".
     */
    public static List<HashMap<String, String>> parseTLVDataFlat(byte[] data)
    {
        List<HashMap<String, String>> tlvs = new ArrayList<HashMap<String, String>>();
        int i = 0;

        while (i < data.length)
        {
            int tagStart = i;

            // Low five bits all set: the tag goes on while bit 8 of the next byte is set.
            if ((data[i++] & 0x1F) == 0x1F)
            {
                // The condition does the work by moving i past each following byte; the first byte
                // with bit 8 clear ends the tag, so DF DF 25 gives DFDF25.
                while ((data[i++] & 0x80) != 0)
                {
                }
            }

            String tag = getHexString(Arrays.copyOfRange(data, tagStart, i));
            int length = data[i++] & 0xFF;

            // Long form: 81 or 82 gives the number of length bytes that follow.
            if (length > 0x80)
            {
                // Only the low seven bits count the length bytes: 82 00 03 gives a count of 2 and
                // a length of 3.
                int count = length & 0x7F;

                for (length = 0; count > 0; count--)
                {
                    length = (length << 8) | (data[i++] & 0xFF);
                }
            }

            HashMap<String, String> tlv = new HashMap<String, String>();
            tlv.put("tag", tag);
            tlv.put("value", getHexString(Arrays.copyOfRange(data, i, i + length)));
            // This is bit 6 of the first tag byte, which is set in F9, E1 and FA and clear in 5A,
            // 9F02 and DFDF25.
            tlv.put("constructed", (data[tagStart] & 0x20) != 0 ? "true" : "false");
            tlvs.add(tlv);
            i += length;
        }

        return tlvs;
    }
}
