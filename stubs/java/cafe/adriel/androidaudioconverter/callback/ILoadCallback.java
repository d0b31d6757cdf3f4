// Stand-in, written for the RadioBox project, for cafe.adriel.androidaudioconverter
// (AndroidAudioConverter library): the ILoadCallback members that RadioBox implements.
package cafe.adriel.androidaudioconverter.callback;

/** Told on the main thread whether the converter is ready. */
public interface ILoadCallback {
    void onSuccess();

    void onFailure(Exception error);
}
