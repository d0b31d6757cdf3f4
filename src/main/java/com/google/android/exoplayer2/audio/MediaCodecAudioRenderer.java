package com.google.android.exoplayer2.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import io.radiobox.utils.Constants;
import io.radiobox.utils.Recorder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.decoder.SampleBuffer;

/**
 * The app's own MP3 player (not ExoPlayer's class; it only keeps the name). A worker thread
 * decodes the stream with JLayer frame by frame and writes the 16-bit PCM to an AudioTrack, paced
 * to real time. While Recorder.isRec is set the same PCM also goes to a WAV file, which the static
 * writeFile() finishes. Listener calls come from the worker thread.
 */
public class MediaCodecAudioRenderer {
    private static final String TAG = "MediaCodecAudioRenderer";
    /** How far the written audio may run ahead of the wall clock before the worker sleeps. */
    private static final long MAX_AHEAD_MS = 200;

    public interface Listener {
        void onPlaying();
        void onEnded();
        void onError(String message);
    }

    // Recording, shared by all renderers: the worker appends, the UI thread calls writeFile().
    private static final Object recLock = new Object();
    private static volatile Context lastContext;
    private static RandomAccessFile recFile;
    private static long recDate;
    private static long recClosedDate = Long.MIN_VALUE;
    private static long recLength;
    private static int recSampleRate;
    private static int recChannels;

    private final Listener listener;
    private final Object lock = new Object();
    private boolean paused;
    private boolean released;
    private AudioTrack track;
    private InputStream in;
    private Thread worker;
    // Pacing, used by the worker only: frames written since startNanos.
    private long startNanos;
    private long framesWritten;

    public MediaCodecAudioRenderer(Context context, Listener listener) {
        this.listener = listener;
        lastContext = context;
    }

    /** Decodes the MP3 stream on its own worker thread and plays it; returns at once. */
    public void start(final InputStream in) {
        this.in = in;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                play(in);
            }
        }, TAG);
        worker.start();
    }

    public void pause() {
        synchronized (lock) {
            if (released) {
                return;
            }
            paused = true;
            if (track != null) {
                track.pause();
            }
            lock.notifyAll();
        }
    }

    public void resume() {
        synchronized (lock) {
            if (released) {
                return;
            }
            paused = false;
            if (track != null) {
                track.play();
            }
            lock.notifyAll();
        }
    }

    /** Stops the worker, closes the stream and releases the AudioTrack. No callback follows. */
    public void release() {
        AudioTrack t;
        synchronized (lock) {
            if (released) {
                return;
            }
            released = true;
            t = track;
            track = null;
            lock.notifyAll();
        }
        if (worker != null) {
            worker.interrupt();
        }
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
        if (t != null) {
            t.release();
        }
    }

    private void play(InputStream in) {
        Bitstream bitstream = null;
        try {
            bitstream = new Bitstream(in);
            Decoder decoder = new Decoder();
            AudioTrack t = null;
            byte[] pcm = new byte[0];
            while (waitWhilePaused()) {
                Header header = bitstream.readFrame();
                if (header == null) {
                    synchronized (lock) {
                        if (!released) {
                            listener.onEnded();
                        }
                    }
                    return;
                }
                SampleBuffer output = (SampleBuffer) decoder.decodeFrame(header, bitstream);
                bitstream.closeFrame();
                int sampleRate = output.getSampleFrequency();
                int channels = output.getChannelCount();
                short[] samples = output.getBuffer();
                int length = output.getBufferLength();
                if (pcm.length < length * 2) {
                    pcm = new byte[length * 2];
                }
                for (int i = 0; i < length; i++) {
                    pcm[2 * i] = (byte) samples[i];
                    pcm[2 * i + 1] = (byte) (samples[i] >> 8);
                }
                boolean first = t == null;
                if (first) {
                    t = createTrack(sampleRate, channels);
                    if (t == null) {
                        return;
                    }
                    restartClock();
                }
                if (!write(t, pcm, length * 2)) {
                    return;
                }
                record(pcm, length * 2, sampleRate, channels);
                if (first) {
                    synchronized (lock) {
                        if (!released) {
                            listener.onPlaying();
                        }
                    }
                }
                framesWritten += length / channels;
                long aheadMs = framesWritten * 1000 / sampleRate
                        - (System.nanoTime() - startNanos) / 1000000;
                if (aheadMs > MAX_AHEAD_MS) {
                    synchronized (lock) {
                        if (!released && !paused) {
                            lock.wait(aheadMs - MAX_AHEAD_MS / 2);
                        }
                    }
                } else if (aheadMs < -MAX_AHEAD_MS) {
                    // The stream stalled; the output restarts from now rather than catching up.
                    restartClock();
                }
            }
        } catch (Exception e) {
            synchronized (lock) {
                if (!released) {
                    Log.e(TAG, "playback failed", e);
                    listener.onError(message(e));
                }
            }
        } finally {
            if (bitstream != null) {
                try {
                    bitstream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** The exception's message, with its root cause (JLayer wraps it without setting the cause). */
    private static String message(Exception e) {
        Throwable cause = e;
        while (true) {
            Throwable next = cause instanceof JavaLayerException
                    ? ((JavaLayerException) cause).getException() : cause.getCause();
            if (next == null || next == cause) {
                break;
            }
            cause = next;
        }
        String message = e.getMessage() != null ? e.getMessage() : e.toString();
        return cause == e ? message : message + ": " + cause;
    }

    /** Blocks while paused. Returns false once released; restarts the pacing after a pause. */
    private boolean waitWhilePaused() throws InterruptedException {
        synchronized (lock) {
            if (paused && !released) {
                while (paused && !released) {
                    lock.wait();
                }
                restartClock();
            }
            return !released;
        }
    }

    private void restartClock() {
        startNanos = System.nanoTime();
        framesWritten = 0;
    }

    /** Creates and starts the AudioTrack for the first frame, or returns null once released. */
    private AudioTrack createTrack(int sampleRate, int channels) {
        int channelConfig = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int minSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        // At least half a second, so a slow frame does not starve the output.
        int size = Math.max(minSize, sampleRate * channels);
        synchronized (lock) {
            if (released) {
                return null;
            }
            track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
            if (!paused) {
                track.play();
            }
            return track;
        }
    }

    /**
     * Writes all of the PCM, waiting through pauses (a paused track may take only part of it).
     * Returns false once released.
     */
    private boolean write(AudioTrack t, byte[] pcm, int size) throws InterruptedException, IOException {
        int offset = 0;
        while (offset < size) {
            if (!waitWhilePaused()) {
                return false;
            }
            int n = t.write(pcm, offset, size - offset);
            synchronized (lock) {
                if (released) {
                    return false;
                }
                if (n < 0) {
                    throw new IOException("AudioTrack.write failed: " + n);
                }
                if (n == 0) {
                    lock.wait(10);
                }
            }
            offset += n;
        }
        return true;
    }

    /** Appends the PCM to the recording WAV while Recorder.isRec, opening the file first. */
    private static void record(byte[] pcm, int size, int sampleRate, int channels) {
        synchronized (recLock) {
            if (!Boolean.TRUE.equals(Recorder.isRec)) {
                return;
            }
            long date = Recorder.date;
            try {
                if (recFile != null && recDate != date) {
                    finishFile();
                }
                // The date is set just after isRec, and a file closed by writeFile() is not
                // opened again before Recorder.add() clears isRec.
                if (recFile == null) {
                    if (date == 0 || date == recClosedDate) {
                        return;
                    }
                    File file = new File(Constants.RECORD_PATH + "/RadioBox-" + date + ".wav");
                    file.getParentFile().mkdirs();
                    recDate = date;
                    recFile = new RandomAccessFile(file, "rw");
                    recFile.setLength(0);
                    recSampleRate = sampleRate;
                    recChannels = channels;
                    recLength = 0;
                    writeWavHeader(recFile, sampleRate, channels, 0);
                }
                recFile.write(pcm, 0, size);
                recLength += size;
            } catch (IOException e) {
                Log.e(TAG, "recording failed", e);
                try {
                    finishFile();
                } catch (IOException ignored) {
                }
                recClosedDate = date;
            }
        }
    }

    /** Closes the recording WAV (valid header) and calls Recorder.add(context). */
    public static void writeFile() {
        synchronized (recLock) {
            try {
                finishFile();
            } catch (IOException e) {
                Log.e(TAG, "closing the recording failed", e);
            }
        }
        Recorder.add(lastContext);
    }

    /** Patches the header of the open WAV and closes it. Call with recLock held. */
    private static void finishFile() throws IOException {
        if (recFile == null) {
            return;
        }
        RandomAccessFile file = recFile;
        recFile = null;
        recClosedDate = recDate;
        try {
            writeWavHeader(file, recSampleRate, recChannels, recLength);
        } finally {
            file.close();
        }
    }

    /** Writes the 44-byte header of a 16-bit PCM WAV at the start of the file. */
    static void writeWavHeader(RandomAccessFile f, int sampleRate, int channels, long dataLen)
            throws IOException {
        ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        b.put(new byte[] {'R', 'I', 'F', 'F'}).putInt((int) (36 + dataLen));
        b.put(new byte[] {'W', 'A', 'V', 'E', 'f', 'm', 't', ' '}).putInt(16);
        b.putShort((short) 1).putShort((short) channels).putInt(sampleRate);
        b.putInt(sampleRate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16);
        b.put(new byte[] {'d', 'a', 't', 'a'}).putInt((int) dataLen);
        f.seek(0);
        f.write(b.array());
    }
}
