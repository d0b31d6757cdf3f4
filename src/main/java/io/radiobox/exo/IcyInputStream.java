package io.radiobox.exo;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Passes the audio bytes of a Shoutcast/Icecast stream through and strips the ICY metadata. After
 * every metaInt audio bytes the server sends one length byte N and N*16 bytes of text such as
 * "StreamTitle='Artist - Song';StreamUrl='';" padded with zeros. Each non-empty block is parsed
 * and handed to the listener on the reading thread.
 */
public class IcyInputStream extends FilterInputStream {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * One key='value'; pair. A value ends at the first "'" followed by ";" and another key, or by
     * the end of the text, so values may hold quotes and semicolons ("Guns N' Roses").
     */
    private static final Pattern PAIR =
            Pattern.compile("(\\w+)='(.*?)'(?:;(?=\\s*\\w+=')|;?\\s*$)", Pattern.DOTALL);

    private final int metaInt;
    private final IcyInputStreamListener listener;
    /** Audio bytes left before the next metadata block. */
    private int remaining;

    public IcyInputStream(InputStream in, int metaInt, IcyInputStreamListener listener) {
        super(in);
        this.metaInt = metaInt;
        this.listener = listener;
        remaining = metaInt;
    }

    @Override
    public int read() throws IOException {
        if (!skipMetadata()) {
            return -1;
        }
        int b = in.read();
        if (b >= 0 && metaInt > 0) {
            remaining--;
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        if (!skipMetadata()) {
            return -1;
        }
        int n = in.read(b, off, metaInt > 0 ? Math.min(len, remaining) : len);
        if (n > 0 && metaInt > 0) {
            remaining -= n;
        }
        return n;
    }

    /**
     * Reads the metadata block when the audio part is used up. Returns false at the end of the
     * stream, also when it ends inside a block.
     */
    private boolean skipMetadata() throws IOException {
        if (metaInt <= 0 || remaining > 0) {
            return true;
        }
        int length = in.read();
        if (length < 0) {
            return false;
        }
        byte[] block = new byte[length * 16];
        int read = 0;
        while (read < block.length) {
            int n = in.read(block, read, block.length - read);
            if (n < 0) {
                return false;
            }
            read += n;
        }
        remaining = metaInt;
        // Drops the zero padding.
        int end = block.length;
        while (end > 0 && block[end - 1] == 0) {
            end--;
        }
        if (end > 0 && listener != null) {
            listener.onMetadata(parse(new String(block, 0, end, UTF_8)));
        }
        return true;
    }

    /** Parses "key='value';" pairs, e.g. {"StreamTitle": "Artist - Song", "StreamUrl": ""}. */
    static Map<String, String> parse(String text) {
        Map<String, String> metadata = new HashMap<>();
        Matcher m = PAIR.matcher(text.trim());
        while (m.find()) {
            metadata.put(m.group(1), m.group(2));
        }
        return metadata;
    }
}
