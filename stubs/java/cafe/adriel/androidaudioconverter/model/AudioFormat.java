// Stand-in, written for the RadioBox project, for cafe.adriel.androidaudioconverter
// (AndroidAudioConverter library): the AudioFormat member that RadioBox calls (MP3).
package cafe.adriel.androidaudioconverter.model;

/** Target formats; each knows the file extension it writes. */
public enum AudioFormat {
    MP3("mp3");

    private final String format;

    AudioFormat(String format) {
        this.format = format;
    }

    /** The file extension, without the dot. */
    public String getFormat() {
        return format;
    }
}
