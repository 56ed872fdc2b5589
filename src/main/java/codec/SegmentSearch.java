/*
 * Finds which segment of an okio SegmentedByteString holds a given byte position, using a binary
 * search over the segment's directory array.
 */
package codec;

import kotlin.jvm.internal.Intrinsics;

import okio.SegmentedByteString;

public final class SegmentSearch 
{
    /**
     * Searches array[low..end), which must be sorted ascending. It returns the index of a match,
     * or -(insertion point) - 1 when the key is absent.
     */
    public static final int binarySearchIndex(int[] array, int key, int low, int end) {
        Intrinsics.checkNotNullParameter(array, "$this$binarySearch");
        int high = end - 1;
        while (low <= high) {
            
            int mid = (low + high) >>> 1;
            int midValue = array[mid];
            if (midValue < key) {
                low = mid + 1;
            } else if (midValue <= key) {
                return mid;
            } else {
                high = mid - 1;
            }
        }
        return -low - 1;
    }

    // Index of the segment that holds the byte at pos.
    public static final int segmentIndex(SegmentedByteString segmentList, int pos) 
    {
        Intrinsics.checkNotNullParameter(segmentList, "$this$segment");
        // Searches for pos + 1. With directory [3, 7] and pos 3, key 4 is absent with insertion
        // point 1, so the search returns -2, and ~(-2) gives segment 1.
        int binarySearchIndex = binarySearchIndex(segmentList.getDirectory$okio(), pos + 1, 0, segmentList.getSegments$okio().length);
        return binarySearchIndex < 0 ? ~binarySearchIndex : binarySearchIndex;
    }
}
