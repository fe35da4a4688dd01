package dalsafen.media;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.TargetDataLine;

/**
 * Records the default capture line into a WAV file in the background, for the given number of seconds
 * or until stopRecording().
 */
public class Recorder {

    public interface onRecordingStopListener {
        void onStop(boolean wasInterrupted);
    }

    String wavPath;
    String seconds;
    onRecordingStopListener listener;
    volatile boolean stopped = false;

    public Recorder(String wavPath, String seconds, onRecordingStopListener listener) {
        this.wavPath = wavPath;
        this.seconds = seconds;
        this.listener = listener;
    }

    public static AudioFormat getAudioFormat() {
        return new AudioFormat(16000, 16, 1, true, false);
    }

    public void execute() {
        new Thread(() -> {
            AudioFormat format = getAudioFormat();
            int bytesPerSecond = (int) format.getFrameRate() * format.getFrameSize();
            int maxBytes = Integer.parseInt(seconds) * bytesPerSecond;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                TargetDataLine line = AudioSystem.getTargetDataLine(format);
                line.open(format);
                line.start();
                long start = System.currentTimeMillis();
                byte[] buffer = new byte[bytesPerSecond / 10];
                while (!stopped && out.size() < maxBytes) {
                    // what the line should have given by now, so that a device that answers at once is paced too
                    long due = Math.min(maxBytes, (System.currentTimeMillis() - start) * bytesPerSecond / 1000 / format.getFrameSize() * format.getFrameSize());
                    if (out.size() < due) {
                        int n = line.read(buffer, 0, (int) Math.min(buffer.length, due - out.size()));
                        out.write(buffer, 0, n);
                    } else {
                        Thread.sleep(20);
                    }
                }
                line.stop();
                line.close();
                byte[] data = out.toByteArray();
                AudioInputStream ais = new AudioInputStream(new ByteArrayInputStream(data), format, data.length / format.getFrameSize());
                AudioSystem.write(ais, AudioFileFormat.Type.WAVE, new File(wavPath));
            } catch (Exception e) {
                e.printStackTrace();
                // no line, or the file could not be written: no recording to take as an answer, and not a normal stop
                new File(wavPath).delete();
                stopped = true;
            }
            if (listener != null) {
                listener.onStop(stopped);
            }
        }).start();
    }

    public void stopRecording() {
        stopped = true;
    }
}
