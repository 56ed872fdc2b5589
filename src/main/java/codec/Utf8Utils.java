/*
 * UTF-8 and hex helpers over okio types. The main routine walks UTF-8 bytes one code point at a
 * time, counting UTF-16 chars. It stops at the requested code point or at the first byte sequence
 * it rejects. The public codePointIndexToCharIndex only forwards to that routine. The hex helpers
 * map a char to its value and expose a shared lowercase digit table, and writeSegment copies a
 * byte range of a ByteString into a Buffer.
 */
package codec;

import kotlin.jvm.internal.Intrinsics;

import okio.Buffer;
import okio.ByteString;

public final class Utf8Utils 
{

    /**
     * Lowercase digits indexed by value 0 to 15. getHexDigits hands out this same array, so a
     * caller that writes to it changes it for every user.
     */
    private static final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * The result is the UTF-16 length of the prefix holding codePointIndex code points, or -1 if a
     * rejected sequence comes before that point.
     */
    public static final int codePointIndexToCharIndex(byte[] bytes, int codePointIndex) 
    {
        return countCharsBeforeCodePoint(bytes, codePointIndex);
    }

    /**
     * Accepts 0-9, a-f and A-F, and throws IllegalArgumentException for anything else.
     */
    public static final int hexCharValue(char c) 
    {
        return hexDigitValue(c);
    }
    

    // Counts the UTF-16 chars before the given code point; returns -1 when malformed UTF-8,
    // a control character other than LF and CR, or U+FFFD comes first.
    private static final int countCharsBeforeCodePoint(byte[] bytes, int codePointIndex) 
    {
            // codePointCount counts decoded code points, charCount counts the UTF-16 units they
            // take, and byteIndex points at the next lead byte.
            int length = bytes.length;
            int codePointCount = 0;
            int byteIndex = 0;
            int charCount = 0;

            while (byteIndex < length) {
                byte b = bytes[byteIndex];
                // A non-negative byte is a one-byte ASCII code point.
                if (b >= 0) {
                    int nextCount = codePointCount + 1;
                    // The target check comes before the validity check in every branch. So a
                    // rejected code point exactly at the target index still returns the count of
                    // chars before it.
                    if (codePointCount == codePointIndex) {
                        return charCount;
                    }
                    // Rejects the C0 controls and DEL, but keeps LF (10) and CR (13). Tab is
                    // rejected as well.
                    if (b != 10 && b != 13 && ((0 <= b && 31 >= b) || (127 <= b && 159 >= b)) || b == 65533) {
                        return -1;
                    }
                    charCount += b < 65536 ? 1 : 2;
                    byteIndex++;
                    codePointCount = nextCount;
                } else {
                    // Shifting a negative byte keeps its sign. So b >> 5 == -2 means lead bits
                    // 110, b >> 4 == -2 means 1110, and b >> 3 == -2 means 11110.
                    int leadBits = b >> 5;
                    if (leadBits == -2) {
                        // two-byte sequence
                        int lastIndex = byteIndex + 1;
                        // A truncated sequence counts as reaching the target if the target is
                        // here, and otherwise yields -1.
                        if (bytes.length <= lastIndex) {
                            if (codePointCount == codePointIndex) {
                                return charCount;
                            }
                            return -1;
                        }
                        byte b2 = bytes[lastIndex];
                        // A continuation byte must have top bits 10.
                        if ((b2 & 0xc0) == 128) {
                            // Example: for C3 A9, b = -61 and b2 = -87, and (-61 << 6) ^ 3968 ^
                            // -87 gives 233, which is U+00E9.
                            int codePoint = ((b << 6) ^ 3968) ^ b2;
                            // Values below 128 fit in one byte, so a two-byte form of them is
                            // rejected.
                            if (codePoint < 128) {
                                // overlong encoding
                                if (codePointCount == codePointIndex) {
                                    return charCount;
                                }
                                return -1;
                            }
                            int nextCount = codePointCount + 1;
                            if (codePointCount == codePointIndex) {
                                return charCount;
                            }
                            if (codePoint != 10 && codePoint != 13 && ((0 <= codePoint && 31 >= codePoint) || (127 <= codePoint && 159 >= codePoint)) || codePoint == 65533) {
                                return -1;
                            }
                            // Two-byte values are below 2048, so this always adds one char.
                            charCount += codePoint < 65536 ? 1 : 2;
                            byteIndex += 2;
                            codePointCount = nextCount;
                        } else if (codePointCount == codePointIndex) {
                            return charCount;
                        } else {
                            return -1;
                        }
                    } else if ((b >> 4) == -2) {
                        // three-byte sequence
                        int lastIndex = byteIndex + 2;
                        if (bytes.length <= lastIndex) {
                            if (codePointCount == codePointIndex) {
                                return charCount;
                            }
                            return -1;
                        }
                        byte b2 = bytes[byteIndex + 1];
                        if ((b2 & 0xc0) == 128) {
                            byte b3 = bytes[lastIndex];
                            if ((b3 & 0xc0) == 128) {
                                // Same folding for three bytes. For example, E2 82 AC gives 8364,
                                // which is U+20AC.
                                int codePoint = ((-123008 ^ (b2 << 6)) ^ (b << 12)) ^ b3;
                                if (codePoint < 2048) {
                                    // overlong encoding
                                    if (codePointCount == codePointIndex) {
                                        return charCount;
                                    }
                                    return -1;
                                } else if (55296 <= codePoint && 57343 >= codePoint) {
                                    // surrogate code point
                                    if (codePointCount == codePointIndex) {
                                        return charCount;
                                    }
                                    return -1;
                                } else {
                                    int nextCount = codePointCount + 1;
                                    if (codePointCount == codePointIndex) {
                                        return charCount;
                                    }
                                    if (codePoint != 10 && codePoint != 13 && ((0 <= codePoint && 31 >= codePoint) || (127 <= codePoint && 159 >= codePoint)) || codePoint == 65533) {
                                        return -1;
                                    }
                                    // Three-byte values that pass the checks stay below 65536, so
                                    // they take one char.
                                    charCount += codePoint < 65536 ? 1 : 2;
                                    byteIndex += 3;
                                    codePointCount = nextCount;
                                }
                            } else if (codePointCount == codePointIndex) {
                                return charCount;
                            } else {
                                return -1;
                            }
                        } else if (codePointCount == codePointIndex) {
                            return charCount;
                        } else {
                            return -1;
                        }
                    } else if ((b >> 3) == -2) {
                        // four-byte sequence
                        int lastIndex = byteIndex + 3;
                        if (bytes.length <= lastIndex) {
                            if (codePointCount == codePointIndex) {
                                return charCount;
                            }
                            return -1;
                        }
                        byte b2 = bytes[byteIndex + 1];
                        if ((b2 & 0xc0) == 128) {
                            byte b3 = bytes[byteIndex + 2];
                            if ((b3 & 0xc0) == 128) {
                                byte b4 = bytes[lastIndex];
                                if ((b4 & 0xc0) == 128) {
                                    // Four bytes fold the same way. The result must lie between
                                    // 65536 and 1114111 to pass the checks below.
                                    int codePoint = (((3678080 ^ (b3 << 6)) ^ (b2 << 12)) ^ (b << 18)) ^ b4;
                                    if (codePoint > 1114111) {
                                        // beyond the Unicode range
                                        if (codePointCount == codePointIndex) {
                                            return charCount;
                                        }
                                        return -1;
                                    } else if (55296 <= codePoint && 57343 >= codePoint) {
                                        // surrogate code point
                                        if (codePointCount == codePointIndex) {
                                            return charCount;
                                        }
                                        return -1; 
                                    } else if (codePoint < 65536) {
                                        // overlong encoding
                                        if (codePointCount == codePointIndex) {
                                            return charCount;
                                        }
                                        return -1;
                                    } else {
                                        int nextCount = codePointCount + 1;
                                        if (codePointCount == codePointIndex) {
                                            return charCount;
                                        }
                                        if (codePoint != 10 && codePoint != 13 && ((0 <= codePoint && 31 >= codePoint) || (127 <= codePoint && 159 >= codePoint)) || codePoint == 65533) {
                                            return -1;
                                        }
                                        // Past the checks the value is at least 65536, so it takes
                                        // a surrogate pair of two chars.
                                        charCount += codePoint < 65536 ? 1 : 2;
                                        byteIndex += 4;
                                        codePointCount = nextCount;
                                    }
                                } else if (codePointCount == codePointIndex) {
                                    return charCount;
                                } else {
                                    return -1;
                                }
                            } else if (codePointCount == codePointIndex) {
                                return charCount;
                            } else {
                                return -1;
                            }
                        } else if (codePointCount == codePointIndex) {
                            return charCount;
                        } else {
                            return -1;
                        }
                    } else if (codePointCount == codePointIndex) {
                        // A lead byte of the form 10xxxxxx or 11111xxx matches no branch and is
                        // rejected.
                        return charCount;
                    } else {
                        return -1;
                    }
                }
            }
            // Reached only when the index lies past the last code point, in which case it returns
            // the UTF-16 length of the whole input. For example, 61 C3 A9 with index 5 gives 2.
            return charCount;
        
    }

    public static final void writeSegment(ByteString segment, Buffer buffer, int pos, int byteCount) 
    {
        Intrinsics.checkNotNullParameter(segment, "$this$commonWrite");
        Intrinsics.checkNotNullParameter(buffer, "buffer");
        buffer.write(segment.getData$okio(), pos, byteCount);
    }

    /**
     * Case-insensitive, so 'b' and 'B' both give 11.
     */
    private static final int hexDigitValue(char c) 
    {
        if (('0' <= c && '9' >= c)) {
            return c - '0';
        }
        if (('a' <= c && 'f' >= c)) {
            return (c - 'a') + 10;
        }
        if (('A' <= c && 'F' >= c)) {
            return (c - 'A') + 10;
        }
        throw new IllegalArgumentException("Unexpected hex digit: " + c);
    }

    public static final char[] getHexDigits() 
    {
        return HEX_DIGITS;
    }
}
