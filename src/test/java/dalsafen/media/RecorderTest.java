package dalsafen.media;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Records through the ALSA stand-in (stubs/asoundrc), which the build sets for the tests. */
class RecorderTest {

    @Test
    void recordsTheAskedSecondsThenSaysItStoppedByItself(@TempDir Path dir) throws Exception {
        File wav = dir.resolve("answer.wav").toFile();
        CompletableFuture<Boolean> interrupted = new CompletableFuture<>();
        long start = System.currentTimeMillis();
        new Recorder(wav.getPath(), "2", interrupted::complete).execute();

        assertFalse(interrupted.get(10, SECONDS));
        assertTrue(System.currentTimeMillis() - start >= 1900, "it records for the time asked");
        assertEquals(2 * 16000, AudioSystem.getAudioInputStream(wav).getFrameLength());
    }

    @Test
    void stopRecordingEndsItEarly(@TempDir Path dir) throws Exception {
        File wav = dir.resolve("answer.wav").toFile();
        CompletableFuture<Boolean> interrupted = new CompletableFuture<>();
        Recorder recorder = new Recorder(wav.getPath(), "30", interrupted::complete);
        recorder.execute();
        Thread.sleep(500);
        recorder.stopRecording();

        assertTrue(interrupted.get(5, SECONDS));
        long frames = AudioSystem.getAudioInputStream(wav).getFrameLength();
        assertTrue(frames > 0 && frames < 2 * 16000, "half a second kept, not " + frames);
    }

    @Test
    void aRecordingThatCannotBeSavedIsNotReportedAsAFinishedOne(@TempDir Path dir) throws Exception {
        File wav = dir.resolve("gone/answer.wav").toFile();
        CompletableFuture<Boolean> interrupted = new CompletableFuture<>();
        new Recorder(wav.getPath(), "1", interrupted::complete).execute();

        assertTrue(interrupted.get(10, SECONDS));
        assertFalse(wav.exists());
    }

    @Test
    void micCheckLeavesAnMp3BesideTheRecording(@TempDir Path dir) throws Exception {
        File wav = dir.resolve("test.wav").toFile();
        File mp3 = dir.resolve("test.mp3").toFile();
        new InstructionRecordingChecker(wav.getPath(), "1", null).execute();

        for (int i = 0; i < 200 && !(mp3.length() > 0 && mp3.lastModified() + 1000 < System.currentTimeMillis()); i++) {
            Thread.sleep(100);
        }
        assertTrue(wav.exists());
        // 1 s at 64 kbit/s: a whole file, not one cut off by the encoder
        assertTrue(mp3.length() > 6000, "mp3 of " + mp3.length() + " bytes");
    }
}
