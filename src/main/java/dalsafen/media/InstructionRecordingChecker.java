package dalsafen.media;

/**
 * Records like Recorder, then turns the WAV into an MP3 beside it for the mic check's play back.
 */
public class InstructionRecordingChecker extends Recorder {

    public InstructionRecordingChecker(String wavPath, String seconds, onRecordingStopListener listener) {
        super(wavPath, seconds, wasInterrupted -> {
            new Convert(wavPath, wavPath.replace(".wav", ".mp3")).execute();
            if (listener != null) {
                listener.onStop(wasInterrupted);
            }
        });
    }
}
