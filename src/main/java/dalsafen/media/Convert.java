/*
 * Converts a WAV file to MP3 with the JAVE encoder library on a background thread. The constructor
 * only turns both paths into File objects. Each execute() call starts a new thread and returns at
 * once, so callers get no result and no completion signal. Encoding errors are logged rather than
 * thrown, so a failed conversion is only visible in the log.
 */
package dalsafen.media;

import it.sauronsoftware.jave.AudioAttributes;
import it.sauronsoftware.jave.Encoder;
import it.sauronsoftware.jave.EncoderException;
import it.sauronsoftware.jave.EncodingAttributes;
import it.sauronsoftware.jave.IgnoreErrorEncoder;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Convert {

	File wavFile;
	File mp3File;
	public Convert(String inputWavFile, String outputMp3File)
	{
		wavFile = new File(inputWavFile);
		mp3File = new File(outputMp3File);
	}
	public void execute()
	{
		
		new Thread(() -> {
			
			try {
                                Encoder encoder = new IgnoreErrorEncoder();
				System.out.println("------------------");
				System.out.println("Conversion Started");
				EncodingAttributes attr = new EncodingAttributes();
    			AudioAttributes at = new AudioAttributes();
    			// Encodes with libmp3lame at 64 kbit/s, two channels and 44100 Hz; in JAVE a
    			// volume of 256 leaves loudness unchanged.
    			at.setBitRate(64000);
    			attr.setFormat("mp3");
    			at.setChannels(2);
    			at.setSamplingRate(44100);
    			at.setCodec("libmp3lame");
    			at.setVolume(256);
    			attr.setAudioAttributes(at);
    			try {
    				encoder.encode(wavFile,mp3File,attr);
    			} catch (IllegalArgumentException ex) {
    				Logger.getLogger(Convert.class.getName()).log(Level.SEVERE, null, ex);
    			} catch (EncoderException ex) {
    				Logger.getLogger(Convert.class.getName()).log(Level.SEVERE, null, ex);
    			}
			} 
			
			catch (Exception ex) {
				Logger.getLogger(Convert.class.getName()).log(Level.SEVERE, null, ex);
			}
			// These lines print after both success and failure, so they do not mean the MP3 was
			// written.
			System.out.println("-------------------");
			System.out.println("Conversion Stopped");
		}).start();
	}
	
}
