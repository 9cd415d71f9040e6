package com.dornelio.tv;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.TreeMap;

/**
 * Host stand-in for Fresco's libimagepipeline.so, which ships only as Android builds: the native
 * memory behind NativeMemoryChunk (where downloaded pictures are kept before decoding) is held in
 * byte arrays, and the library is not loaded. Registered in robolectric.properties.
 */
@Implements(className = "com.facebook.imagepipeline.memory.NativeMemoryChunk", isInAndroidSdk = false)
public class ShadowNativeMemoryChunk {
    /** Each block by the address of its first byte; addresses are not reused. */
    private static final TreeMap<Long, byte[]> BLOCKS = new TreeMap<>();
    /**
     * Addresses start at 16, so no block ever has address 0.
     */
    private static long next = 16;

    /**
     * Left empty so the class's static setup does not try to load the native library.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static synchronized long nativeAllocate(int size) {
        long address = next;
        // Each block is followed by a 16-byte gap. For example, 8 bytes at 16 puts the next block
        // at 40.
        next += size + 16;
        BLOCKS.put(address, new byte[size]);
        return address;
    }

    @Implementation
    protected static synchronized void nativeFree(long address) {
        BLOCKS.remove(address);
    }

    @Implementation
    protected static void nativeCopyToByteArray(long from, byte[] to, int offset, int count) {
        Map.Entry<Long, byte[]> block = block(from);
        // The offset into the block is the address minus the block's start. For example, 20 in a
        // block at 16 reads from index 4.
        System.arraycopy(block.getValue(), (int) (from - block.getKey()), to, offset, count);
    }

    @Implementation
    protected static void nativeCopyFromByteArray(long to, byte[] from, int offset, int count) {
        Map.Entry<Long, byte[]> block = block(to);
        System.arraycopy(from, offset, block.getValue(), (int) (to - block.getKey()), count);
    }

    @Implementation
    protected static void nativeMemcpy(long to, long from, int count) {
        Map.Entry<Long, byte[]> source = block(from);
        Map.Entry<Long, byte[]> target = block(to);
        System.arraycopy(source.getValue(), (int) (from - source.getKey()),
                target.getValue(), (int) (to - target.getKey()), count);
    }

    @Implementation
    protected static byte nativeReadByte(long from) {
        Map.Entry<Long, byte[]> block = block(from);
        return block.getValue()[(int) (from - block.getKey())];
    }

    /**
     * Answers the block with the greatest start at or below the address. Below 16 there is none,
     * and null is answered.
     */
    private static synchronized Map.Entry<Long, byte[]> block(long address) {
        return BLOCKS.floorEntry(address);
    }
}
