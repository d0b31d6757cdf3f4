/*
 * stream builds a byte stream in the framed layout IcyInputStream reads: audio with a length byte
 * and a padded title block after every metaInt bytes. chunked limits each read so that block
 * boundaries fall inside reads. The tests check that the audio comes back byte for byte, and that
 * only blocks with text reach the listener, in stream order.
 */
package io.radiobox.exo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class IcyInputStreamTest {

    /**
     * Audio with a metadata block every metaInt bytes, as a stream with icy-metaint sends it.
     */
    private static byte[] stream(byte[] audio, int metaInt, String... titles) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0, block = 0; i < audio.length; i += metaInt, block++) {
            out.write(audio, i, Math.min(metaInt, audio.length - i));
            // A trailing partial block gets no metadata. With 1000 audio bytes and metaInt 300,
            // blocks end at 300, 600 and 900, and the last 100 bytes stand alone.
            if (i + metaInt <= audio.length) {
                // An empty title stands for a block of length 0: no new metadata.
                byte[] text = block < titles.length && !titles[block].isEmpty()
                        ? ("StreamTitle='" + titles[block] + "';").getBytes(StandardCharsets.UTF_8) : new byte[0];
                // Length counts 16-byte units. For example, StreamTitle='A - B'; is 20 bytes, so
                // (20+15)/16 = 2, and 12 zero bytes pad it to 32.
                int length = (text.length + 15) / 16;
                out.write(length);
                out.write(text);
                out.write(new byte[length * 16 - text.length]);
            }
        }
        return out.toByteArray();
    }

    /**
     * Hands out at most chunk bytes a read, so that reads split the metadata blocks.
     */
    private static InputStream chunked(byte[] data, final int chunk) {
        return new FilterInputStream(new ByteArrayInputStream(data)) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, chunk));
            }
        };
    }

    @Test
    public void stripsMetadataBlocksSplitAcrossReads() throws IOException {
        byte[] audio = new byte[1000];
        for (int i = 0; i < audio.length; i++) {
            audio[i] = (byte) (i * 7);
        }
        String[] titles = {"Guns N' Roses - Don't Cry", "", "Tarkan - Şımarık"};
        byte[] data = stream(audio, 300, titles);
        // Reads of 1 split every byte, 7 splits the length byte from the text, 301 crosses a
        // boundary by one byte, and 4096 takes the whole stream.
        for (int chunk : new int[]{1, 7, 301, 4096}) {
            final List<String> seen = new ArrayList<>();
            IcyInputStream in = new IcyInputStream(chunked(data, chunk), 300, metadata -> seen.add(metadata.get("StreamTitle")));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[chunk == 1 ? 1 : 512];
            int n;
            while ((n = in.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, n);
            }
            assertArrayEquals(audio, out.toByteArray());
            // Three blocks carry metadata, but the middle one has length 0, so only two titles are
            // reported.
            assertEquals("reads of " + chunk, 2, seen.size());
            assertEquals(titles[0], seen.get(0));
            assertEquals(titles[2], seen.get(1));
        }
    }

    @Test
    public void singleByteReadsSkipTheBlocks() throws IOException {
        byte[] audio = {1, 2, 3, 4, 5, 6};
        final List<String> seen = new ArrayList<>();
        // Six audio bytes at metaInt 3 give two full blocks. The single-byte read() must step over
        // both blocks' metadata.
        IcyInputStream in = new IcyInputStream(new ByteArrayInputStream(stream(audio, 3, "A - B", "C - D")), 3,
                metadata -> seen.add(metadata.get("StreamTitle")));
        for (byte expected : audio) {
            assertEquals(expected, in.read());
        }
        assertEquals(-1, in.read());
        assertEquals(2, seen.size());
    }
}
