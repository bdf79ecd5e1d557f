/*
 * open writes WAV files of the given lengths into a temporary folder, passes it to
 * MusicFolder.install, keeps the returned folder in musicWorld and launches DownListMusicActivity
 * with AsyncTask work run inline. The tests then click row buttons and check the list, the media
 * player, dialogs, a toast and the tracker log.
 */
package com.quavetec.musicworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Date;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class DownListMusicActivityTest {
	/**
	 * Gives each test a fresh source folder, which is deleted after it.
	 */
	@Rule
	public TemporaryFolder source = new TemporaryFolder();

	private File musicWorld;
	private ActivityController<DownListMusicActivity> controller;

	/** Writes silent WAV files of the given lengths, installs them and opens the screen. */
	private DownListMusicActivity open(long... durationsMs) throws Exception {
		// 8000 Hz, 8-bit, mono, unsigned, little-endian: one byte per frame and 8 frames per
		// millisecond.
		AudioFormat format = new AudioFormat(8000, 8, 1, false, false);
		for (int n = 0; n < durationsMs.length; n++) {
			// For example, 185000 ms times 8 gives 1,480,000 frames and as many bytes.
			int frames = (int) (durationsMs[n] * 8);
			AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[frames]), format, frames),
					AudioFileFormat.Type.WAVE, new File(source.getRoot(), "song" + n + ".wav"));
		}
		// With no lengths nothing is installed and musicWorld stays null.
		if (durationsMs.length > 0) {
			musicWorld = MusicFolder.install(source.getRoot());
		}
		// Background work runs on the calling thread, so the files are read by the time setup
		// returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// setup drives the screen through create, start, postCreate, resume and visible.
		controller = Robolectric.buildActivity(DownListMusicActivity.class).setup();
		idle();
		return controller.get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View row(DownListMusicActivity activity, int position) {
		return activity.listView.getChildAt(position);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String name(View row) {
		return text(row, R.id.authortext);
	}

	private static ImageButton playButton(View row) {
		return (ImageButton) row.findViewById(R.id.playstop);
	}

	private static void assertImage(Context context, int drawable, ImageButton button) {
		// getDrawable returns a new object each time, so images are compared by constant state,
		// which is shared by drawables from the same resource.
		assertSame(context.getDrawable(drawable).getConstantState(), button.getBackground().getConstantState());
	}

	private static DataSource fileSource(File folder, String name) {
		return DataSource.toDataSource("file://" + new File(folder, name).getAbsolutePath());
	}

	@Test
	public void listsEachFileWithDateNameAndDurationAndSkipsTheRest() throws Exception {
		// A subfolder and a text file that is not audio; the expected count of 1 shows that
		// neither becomes a row.
		File folder = new File(Environment.getExternalStorageDirectory(), "MusicWorld");
		new File(folder, "covers").mkdirs();
		Files.write(new File(folder, "notes.txt").toPath(), "not audio".getBytes());
		DownListMusicActivity activity = open(185000);
		assertEquals(1, activity.listView.getAdapter().getCount());
		View row = row(activity, 0);
		File file = new File(musicWorld, "song0.wav");
		// The date column is Date.toString of the file's modification time.
		assertEquals(new Date(file.lastModified()).toString(), text(row, R.id.songtext));
		assertEquals("song0.wav", name(row));
		// 185000 ms is 3 minutes and 5 seconds, shown as "03:05".
		assertEquals("03:05", text(row, R.id.musicworld));
	}

	@Test
	public void listIsEmptyWithoutMusicFolder() throws Exception {
		DownListMusicActivity activity = open();
		assertEquals(0, activity.listView.getAdapter().getCount());
	}

	@Test
	public void playButtonPlaysTheFileBehindTheProgressDialog() throws Exception {
		DownListMusicActivity activity = open(185000);
		View row = row(activity, 0);
		playButton(row).performClick();
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog shows the playing message until idling finishes the work behind it.
		assertEquals(activity.getString(R.string.playing), shadowOf(dialog).getMessage().toString());
		idle();
		assertFalse(dialog.isShowing());
		assertTrue(activity.mediaPlayer.isPlaying());
		assertEquals(fileSource(musicWorld, name(row)), shadowOf(activity.mediaPlayer).getDataSource());
		assertImage(activity, R.drawable.stop, playButton(row));

		// Advancing the clock by the song's 185000 ms lets the player reach the end, so it stops.
		// A second click then starts it again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(185000));
		assertFalse(activity.mediaPlayer.isPlaying());
		playButton(row).performClick();
		idle();
		assertTrue(activity.mediaPlayer.isPlaying());
	}

	@Test
	public void playButtonStopsItsSongOrSwitchesToAnother() throws Exception {
		DownListMusicActivity activity = open(185000, 61000);
		View first = row(activity, 0);
		View second = row(activity, 1);
		playButton(first).performClick();
		idle();
		// A second click on the playing row stops it and puts the play image back.
		playButton(first).performClick();
		idle();
		assertFalse(activity.mediaPlayer.isPlaying());
		assertImage(activity, R.drawable.play, playButton(first));

		playButton(first).performClick();
		idle();
		// Clicking another row while one plays switches the player to that file and resets the
		// first row's image.
		playButton(second).performClick();
		idle();
		assertTrue(activity.mediaPlayer.isPlaying());
		assertEquals(fileSource(musicWorld, name(second)), shadowOf(activity.mediaPlayer).getDataSource());
		assertImage(activity, R.drawable.play, playButton(first));
		assertImage(activity, R.drawable.stop, playButton(second));
	}

	private static AlertDialog askToDelete(DownListMusicActivity activity) {
		row(activity, 0).findViewById(R.id.btn_trash).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.delete),
				((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
		assertEquals(activity.getString(R.string.askDelete),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		return dialog;
	}

	@Test
	public void trashButtonKeepsTheFileOnCancelAndDeletesItOnYes() throws Exception {
		DownListMusicActivity activity = open(185000, 61000);
		String name = name(row(activity, 0));
		AlertDialog dialog = askToDelete(activity);
		// The negative button closes the dialog and keeps the file and both rows.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertTrue(new File(musicWorld, name).exists());
		assertEquals(2, activity.listView.getAdapter().getCount());

		askToDelete(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(new File(musicWorld, name).exists());
		assertEquals(1, activity.listView.getAdapter().getCount());
		// The row left in first place is the other song.
		assertFalse(name.equals(name(row(activity, 0))));
		assertEquals(activity.getString(R.string.musicDeleted), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsItemOpensTheSettingsScreen() throws Exception {
		DownListMusicActivity activity = open();
		// A PopupMenu supplies a Menu to inflate into without an action bar.
		Menu menu = new PopupMenu(activity, activity.listView).getMenu();
		activity.onCreateOptionsMenu(menu);
		assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.menu_settings)));
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// The settings screen is started for a result with request code 1.
		assertEquals(1, started.requestCode);
		Intent intent = started.intent;
		assertEquals(UserSettingActivity.class.getName(), intent.getComponent().getClassName());
		// Starts the settings screen from the recorded intent and checks that its title is the
		// settings string.
		UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class, intent).setup().get();
		assertEquals(activity.getString(R.string.settings), settings.getTitle().toString());
	}

	@Test
	public void resumeSendsTheScreenViewToTheTracker() throws Exception {
		DownListMusicActivity activity = open();
		// open resumes the screen, so the first "Tracker" log line must name the screen title and
		// contain "screenview".
		ShadowLog.LogItem hit = ShadowLog.getLogsForTag("Tracker").get(0);
		assertTrue(hit.msg.contains(activity.getString(R.string.title_activity_musicList)));
		assertTrue(hit.msg.contains("screenview"));
	}

	@Test
	public void backStopsPlaybackAndHidesTheKeyboardAsATouchDoes() throws Exception {
		DownListMusicActivity activity = open(185000);
		InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboard.showSoftInput(activity.listView, 0);
		// A touch down at (1, 1) on the list, which is not a text field, hides the keyboard.
		activity.listView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertFalse(shadowOf(keyboard).isSoftInputVisible());

		playButton(row(activity, 0)).performClick();
		idle();
		keyboard.showSoftInput(activity.listView, 0);
		// Back must finish the screen, stop playback and hide the keyboard shown just before.
		activity.onBackPressed();
		idle();
		assertTrue(activity.isFinishing());
		assertFalse(activity.mediaPlayer.isPlaying());
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
	}

	@Test
	public void destroyingTheScreenReleasesThePlayer() throws Exception {
		DownListMusicActivity activity = open(185000);
		playButton(row(activity, 0)).performClick();
		idle();
		ShadowMediaPlayer player = shadowOf(activity.mediaPlayer);
		// Running the screen through pause, stop and destroy must leave the player in END, the
		// state a released player reaches.
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
	}
}
