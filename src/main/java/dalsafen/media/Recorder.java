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
            int maxBytes = Integer.parseInt(seconds) * (int) format.getFrameRate() * format.getFrameSize();
            long end = System.currentTimeMillis() + Integer.parseInt(seconds) * 1000L;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                TargetDataLine line = AudioSystem.getTargetDataLine(format);
                line.open(format);
                line.start();
                byte[] buffer = new byte[format.getFrameSize() * 1600];
                while (!stopped && System.currentTimeMillis() < end) {
                    int n = line.read(buffer, 0, Math.min(buffer.length, maxBytes - out.size()));
                    out.write(buffer, 0, n);
                    if (out.size() >= maxBytes) {
                        Thread.sleep(Math.max(0, end - System.currentTimeMillis()));
                    }
                }
                line.stop();
                line.close();
                byte[] data = out.toByteArray();
                AudioInputStream ais = new AudioInputStream(new ByteArrayInputStream(data), format, data.length / format.getFrameSize());
                AudioSystem.write(ais, AudioFileFormat.Type.WAVE, new File(wavPath));
            } catch (Exception e) {
                e.printStackTrace();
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
