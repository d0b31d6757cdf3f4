/*
 * Checks that MediaCodecAudioRenderer.writeWavHeader fills the 44-byte header of a file already
 * sized for its data, by reading the header back as little-endian fields.
 */
package com.google.android.exoplayer2.audio;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class MediaCodecAudioRendererTest {

    @Test
    public void wavHeaderHoldsTheFormatAndTheDataLength() throws Exception {
        File file = File.createTempFile("record", ".wav");
        file.deleteOnExit();
        try (RandomAccessFile wav = new RandomAccessFile(file, "rw")) {
            // The file is first grown to header plus 1000 data bytes, so the RIFF size checked
            // below comes from the real file length: 1044 - 8 = 1036.
            wav.write(new byte[44 + 1000]);
            MediaCodecAudioRenderer.writeWavHeader(wav, 22050, 2, 1000);
            byte[] header = new byte[44];
            wav.seek(0);
            wav.readFully(header);
            ByteBuffer b = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
            assertEquals("RIFF", new String(header, 0, 4, "US-ASCII"));
            assertEquals(file.length() - 8, b.getInt(4));
            assertEquals("WAVEfmt ", new String(header, 8, 8, "US-ASCII"));
            assertEquals(1, b.getShort(20));
            assertEquals(2, b.getShort(22));
            assertEquals(22050, b.getInt(24));
            // Byte rate is sample rate × channels × 2 bytes per 16-bit sample: 22050 × 2 × 2 =
            // 88200; the block align of 4 is 2 channels × 2 bytes.
            assertEquals(22050 * 2 * 2, b.getInt(28));
            assertEquals(4, b.getShort(32));
            assertEquals(16, b.getShort(34));
            assertEquals("data", new String(header, 36, 4, "US-ASCII"));
            assertEquals(1000, b.getInt(40));
        }
    }
}
