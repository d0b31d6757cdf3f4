// Stand-in, written for the RadioBox project, for cafe.adriel.androidaudioconverter
// (AndroidAudioConverter library): the AndroidAudioConverter members that RadioBox calls. It
// converts 16-bit PCM WAV to MP3 with jump3r (de.sciss:jump3r) instead of FFmpeg.
package cafe.adriel.androidaudioconverter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cafe.adriel.androidaudioconverter.callback.IConvertCallback;
import cafe.adriel.androidaudioconverter.callback.ILoadCallback;
import cafe.adriel.androidaudioconverter.model.AudioFormat;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Converts a WAV file (RIFF, 16-bit PCM, mono or stereo, any sample rate) to MP3, written next to
 * it with the extension replaced. The work runs on a background thread; callbacks come on the
 * main thread.
 */
public class AndroidAudioConverter {
    private File audioFile;
    private AudioFormat format;
    private IConvertCallback callback;

    private AndroidAudioConverter() {
    }

    /** Nothing needs loading here, so this always succeeds (posted to the main thread). */
    public static void load(Context context, final ILoadCallback callback) {
        // The library itself loads its FFmpeg binary here and can report onFailure on devices that
        // cannot run it; this stub never fails and ignores the context.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    public static AndroidAudioConverter with(Context context) {
        // The context is dropped here, whereas the library keeps it for running FFmpeg.
        return new AndroidAudioConverter();
    }

    public AndroidAudioConverter setFile(File originalFile) {
        audioFile = originalFile;
        return this;
    }

    public AndroidAudioConverter setFormat(AudioFormat format) {
        this.format = format;
        return this;
    }

    public AndroidAudioConverter setCallback(IConvertCallback callback) {
        this.callback = callback;
        return this;
    }

    /** Starts the conversion on a background thread. */
    public void convert() {
        // The library reports onFailure from convert when load has not succeeded. This stub
        // converts whether or not load was called.
        final File in = audioFile;
        final AudioFormat target = format;
        final IConvertCallback cb = callback;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                File out = null;
                Exception error = null;
                try {
                    out = convertFile(in, target);
                } catch (Exception e) {
                    error = e;
                }
                final File result = out;
                final Exception failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cb == null) {
                            return;
                        }
                        if (failure == null) {
                            cb.onSuccess(result);
                        } else {
                            cb.onFailure(failure);
                        }
                    }
                });
            }
        }, "AndroidAudioConverter").start();
    }

    /**
     * Blocking conversion, free of Android classes. Returns the written file; on failure deletes
     * any partial output and throws.
     */
    static File convertFile(File in, AudioFormat target) throws IOException {
        if (in == null || !in.canRead()) {
            throw new IOException("Cannot read " + in);
        }
        if (target == null) {
            throw new IOException("No target format set");
        }
        String name = in.getName();
        int dot = name.lastIndexOf('.');
        File out = new File(in.getParentFile(),
                (dot > 0 ? name.substring(0, dot) : name) + "." + target.getFormat());
        InputStream is = new BufferedInputStream(new FileInputStream(in));
        boolean done = false;
        try {
            OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
            try {
                wavToMp3(new DataInputStream(is), in.length(), os);
            } finally {
                os.close();
            }
            done = true;
        } catch (RuntimeException e) {
            throw new IOException("Encoder failed: " + e, e);
        } finally {
            is.close();
            if (!done) {
                out.delete();
            }
        }
        return out;
    }

    /** Reads the WAV header's fmt and data chunks, then encodes the samples. */
    private static void wavToMp3(DataInputStream in, long fileLength, OutputStream out) throws IOException {
        byte[] id = new byte[4];
        in.readFully(id);
        if (!"RIFF".equals(new String(id, "US-ASCII"))) {
            throw new IOException("Not a RIFF file");
        }
        readIntLE(in);
        in.readFully(id);
        if (!"WAVE".equals(new String(id, "US-ASCII"))) {
            throw new IOException("Not a WAVE file");
        }
        long pos = 12;
        int channels = 0;
        int sampleRate = 0;
        int bits = 0;
        while (true) {
            try {
                in.readFully(id);
            } catch (EOFException e) {
                throw new IOException("No data chunk");
            }
            String chunk = new String(id, "US-ASCII");
            long size = readIntLE(in) & 0xFFFFFFFFL;
            pos += 8;
            if (chunk.equals("fmt ")) {
                if (size < 16) {
                    throw new IOException("Bad fmt chunk");
                }
                int tag = readShortLE(in);
                channels = readShortLE(in);
                sampleRate = readIntLE(in);
                readIntLE(in);
                readShortLE(in);
                bits = readShortLE(in);
                skipFully(in, size - 16 + (size & 1));
                // 1 = PCM, 0xFFFE = extensible (PCM in practice for 16-bit files).
                if ((tag != 1 && tag != 0xFFFE) || bits != 16 || channels < 1 || channels > 2
                        || sampleRate <= 0) {
                    throw new IOException("Unsupported WAV: format " + tag + ", " + channels
                            + " channels, " + bits + " bits, " + sampleRate + " Hz");
                }
            } else if (chunk.equals("data")) {
                if (channels == 0) {
                    throw new IOException("data chunk before fmt chunk");
                }
                // A header left unfinished (size 0 or too big) means: the rest of the file.
                long rest = fileLength - pos;
                if (size == 0 || size > rest) {
                    size = rest;
                }
                encode(in, size, channels, sampleRate, out);
                return;
            } else {
                skipFully(in, size + (size & 1));
            }
            pos += size + (size & 1);
        }
    }

    private static void encode(InputStream in, long length, int channels, int sampleRate,
            OutputStream out) throws IOException {
        javax.sound.sampled.AudioFormat source = new javax.sound.sampled.AudioFormat(
                sampleRate, 16, channels, true, false);
        // Whatever target format is set, the bytes written are MP3 from LameEncoder, and only the
        // file name takes target.getFormat(). The library converts to the chosen format with
        // FFmpeg.
        LameEncoder encoder = new LameEncoder(source, channels == 1 ? 64 : 128,
                LameEncoder.CHANNEL_MODE_AUTO, LameEncoder.QUALITY_MIDDLE, false);
        try {
            int frame = 2 * channels;
            byte[] pcm = new byte[encoder.getPCMBufferSize() / frame * frame];
            byte[] mp3 = new byte[encoder.getMP3BufferSize()];
            long left = length / frame * frame;
            while (left > 0) {
                int n = 0;
                int want = (int) Math.min(pcm.length, left);
                while (n < want) {
                    int r = in.read(pcm, n, want - n);
                    if (r < 0) {
                        break;
                    }
                    n += r;
                }
                n = n / frame * frame;
                if (n == 0) {
                    break;
                }
                left -= n;
                int written = encoder.encodeBuffer(pcm, 0, n, mp3);
                out.write(mp3, 0, written);
            }
            int written = encoder.encodeFinish(mp3);
            out.write(mp3, 0, written);
        } finally {
            encoder.close();
        }
    }

    private static int readIntLE(DataInputStream in) throws IOException {
        return Integer.reverseBytes(in.readInt());
    }

    private static int readShortLE(DataInputStream in) throws IOException {
        return Short.reverseBytes(in.readShort()) & 0xFFFF;
    }

    private static void skipFully(InputStream in, long n) throws IOException {
        while (n > 0) {
            long s = in.skip(n);
            if (s <= 0) {
                if (in.read() < 0) {
                    throw new EOFException();
                }
                s = 1;
            }
            n -= s;
        }
    }
}
