package com.quavetec.musicworld;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part: puts audio files where a device would hold them, in the emulated external
 * storage's MusicWorld/ folder, and tells Robolectric's media stand-ins what a device would read
 * from each file: its duration, read here from the file itself (WAV and the other formats that
 * javax.sound.sampled reads).
 */
public class MusicFolder {

	public static File install(File source) throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "MusicWorld");
		folder.mkdirs();
		for (File file : source.listFiles()) {
			File copy = new File(folder, file.getName());
			Files.copy(file.toPath(), copy.toPath());
			long durationMs;
			try (AudioInputStream in = AudioSystem.getAudioInputStream(copy)) {
				durationMs = Math.round(in.getFrameLength() * 1000.0 / in.getFormat().getFrameRate());
			}
			ShadowMediaMetadataRetriever.addMetadata(copy.getAbsolutePath(), 9, String.valueOf(durationMs));
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file://" + copy.getAbsolutePath()),
					new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
		}
		return folder;
	}
}
