/*
 * Turns hex text into characters. decodeSegments removes each segment's two-digit sequence prefix
 * and its colons, sorts the chunks by that sequence, joins them and passes the result to
 * decodeHex. decodeHex reads two hex digits per character and stops at the first zero byte.
 */
package com.dalletor.base.racing.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 解码\拼接IP节点的util
 */
public class Decoder {
    /**
     * 将十六进制字符串解码为字符，遇到0时结束
     */
    public static String decodeHex(String hexString) {
        StringBuilder ascii = new StringBuilder();
        // Expects an even number of hex digits, since an odd length makes the last substring run
        // past the end and throw. For example, 414200 yields A and B, then stops at 00 and returns
        // AB.
        for (int i = 0; i < hexString.length(); i += 2) {
            int charCode = Integer.parseInt(hexString.substring(i, i + 2), 16);
            if (charCode == 0) {
                break;
            }
            ascii.append((char) charCode);
        }
        return ascii.toString();
    }

    /**
     * 按序号拼接IPv6分段并解码
     */
    public static String decodeSegments(List<String> segments) {
        List<Ipv6WithSequence> ipv6SegmentsWithSequence = new ArrayList<>();
        // Parse all segments and store with sequence
        for (String segment : segments) {
            // Each segment must start with two decimal digits. For 0243:44 and 0141:42 the chunks
            // are 4344 (sequence 2) and 4142 (sequence 1), which join as 41424344.
            int sequence = Integer.parseInt(segment.substring(0, 2));
            String chunk = segment.substring(2).replace(":", "");
            ipv6SegmentsWithSequence.add(new Ipv6WithSequence(sequence, chunk));
        }
        // Sort by sequence
        ipv6SegmentsWithSequence.sort(Comparator.comparingInt(Ipv6WithSequence::getSequence));
        // Concatenate the hexadecimal parts
        StringBuilder hexString = new StringBuilder();
        for (Ipv6WithSequence segment : ipv6SegmentsWithSequence) {
            hexString.append(segment.getChunk());
        }
        // Decode the hexadecimal string into ASCII characters
        return decodeHex(hexString.toString());
    }

    public static class Ipv6WithSequence {
        public final int sequence;

        public final String chunk;

        public Ipv6WithSequence(int sequence, String chunk) {
            this.sequence = sequence;
            this.chunk = chunk;
        }

        public String getChunk() {
            return chunk;
        }

        public int getSequence() {
            return sequence;
        }
    }
}
