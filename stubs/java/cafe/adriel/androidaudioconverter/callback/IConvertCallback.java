// Stand-in, written for the RadioBox project, for cafe.adriel.androidaudioconverter
// (AndroidAudioConverter library): the IConvertCallback members that RadioBox implements.
package cafe.adriel.androidaudioconverter.callback;

import java.io.File;

/** Told on the main thread how a conversion ended. */
public interface IConvertCallback {
    void onSuccess(File convertedFile);

    void onFailure(Exception error);
}
