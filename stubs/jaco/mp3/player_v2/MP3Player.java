/*
 * Stand-in for the MP3Player of jaco.mp3.player_v2 (JACo MP3 Player), which no registry serves.
 * Only what the program calls, written from its callers: plays a list of MP3 files or URLs in the
 * background, decoding with JLayer (javazoom) and playing through javax.sound.
 */
package jaco.mp3.player_v2;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

public class MP3Player {
    private final List<Object> playList = new ArrayList<>();
    private final List<MP3PlayerListener> listeners = new ArrayList<>();
    private volatile int volume = 100;
    private volatile boolean stopped;

    public MP3Player() {
    }

    public MP3Player(File[] files) {
        playList.addAll(List.of(files));
    }

    public MP3Player(URL[] urls) {
        playList.addAll(List.of(urls));
    }

    public void addMP3PlayerListener(MP3PlayerListener listener) {
        listeners.add(listener);
    }

    public void setVolume(int volume) {
        this.volume = Math.max(0, Math.min(100, volume));
        listeners.forEach(l -> l.onSetVolume(this, this.volume));
    }

    public void stop() {
        stopped = true;
        listeners.forEach(l -> l.onStop(this));
    }

    public void play() {
        stopped = false;
        listeners.forEach(l -> l.onPlay(this));
        new Thread(() -> {
            for (Object item : playList) {
                if (stopped) {
                    return;
                }
                try (InputStream in = new BufferedInputStream(item instanceof File
                        ? new FileInputStream((File) item) : ((URL) item).openStream())) {
                    playStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!stopped) {
                listeners.forEach(l -> l.onComplete(this));
            }
        }).start();
    }

    private void playStream(InputStream in) throws Exception {
        Bitstream bitstream = new Bitstream(in);
        Decoder decoder = new Decoder();
        SourceDataLine line = null;
        Header header;
        while (!stopped && (header = bitstream.readFrame()) != null) {
            SampleBuffer samples = (SampleBuffer) decoder.decodeFrame(header, bitstream);
            if (line == null) {
                AudioFormat format = new AudioFormat(samples.getSampleFrequency(), 16, samples.getChannelCount(), true, false);
                line = AudioSystem.getSourceDataLine(format);
                line.open(format);
                line.start();
            }
            short[] pcm = samples.getBuffer();
            byte[] bytes = new byte[samples.getBufferLength() * 2];
            for (int i = 0; i < samples.getBufferLength(); i++) {
                int value = pcm[i] * volume / 100;
                bytes[2 * i] = (byte) value;
                bytes[2 * i + 1] = (byte) (value >> 8);
            }
            line.write(bytes, 0, bytes.length);
            bitstream.closeFrame();
        }
        if (line != null) {
            if (!stopped) {
                line.drain();
            }
            line.close();
        }
        bitstream.close();
    }
}
