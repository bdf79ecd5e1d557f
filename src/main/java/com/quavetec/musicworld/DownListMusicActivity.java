/*
 * Lists the audio files in a MusicWorld folder on external storage and lets the user play or
 * delete each one. loadMusicFiles fills three activity lists (dates, names and formatted
 * durations) in step with the file URIs it returns, and MusicListAdapter shows them as one row per
 * file. One MediaPlayer is shared by all rows: a row's play button starts a PlaySongTask, which
 * swaps the source on a worker thread behind a progress dialog, while selectedHolder remembers the
 * row last clicked. Deleting a file rebuilds the lists and the adapter from disk.
 */
package com.quavetec.musicworld;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class DownListMusicActivity extends AppCompatActivity {
	private Tracker tracker;

	/**
	 * Parallel to the paths returned by loadMusicFiles: index i of each list describes the same
	 * file. loadMusicFiles only appends, so the lists must be fresh before a reload.
	 */
	public ArrayList<String> dates;
	public ArrayList<String> fileNames;
	public ArrayList<String> durations;
	public ProgressDialog progressDialog;
	public MediaPlayer mediaPlayer;
	public ListView listView;

	/**
	 * Set before any playback starts, so it is non-null whenever the player is playing.
	 */
	public MusicListAdapter.ViewHolder selectedHolder;
	private View rootView;

	/**
	 * Stop followed by reset returns the player to the idle state, ready for a new setDataSource.
	 */
	public void stopPlayback() {
		mediaPlayer.stop();
		mediaPlayer.reset();
	}

	/**
	 * Loading runs off the main thread in PlaySongTask, and the progress dialog covers the wait.
	 */
	public void playSong(String filePath) {
		new PlaySongTask().execute(filePath);
	}

	/**
	 * Returns the folder path with a trailing slash; the folder itself is not created here.
	 */
	public String getMusicDirectory() {
		String path = Environment.getExternalStorageDirectory() + File.separator + "MusicWorld/";
		if (path == null) {
			path = getApplication().getFilesDir() + File.separator + "MusicWorld/";
		}
		return path;
	}
	
	public ArrayList<String> loadMusicFiles(String path) {
		ArrayList<String> paths = new ArrayList<String>();
		File directory = new File(path);
		if (directory.isDirectory()) {
			File[] files = directory.listFiles();
			for (int i = 0; i < files.length; i++) {
				String uri = "file://" + files[i].getAbsolutePath();
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				long durationMs;
				try {
					retriever.setDataSource(files[i].getAbsolutePath());
					String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
					retriever.release();
					durationMs = Long.parseLong(durationText);
				} catch (RuntimeException | IOException e) {
					// A subfolder, or a file that is not audio or has no duration, is left out.
					continue;
				}
				// Added only after the duration has parsed, so a skipped file leaves no entry in
				// any list.
				paths.add(uri);
				// Formats the duration as mm:ss with the minutes padded to two digits: 185000 ms
				// leaves 5000 ms, which is 5 s, with 3 minutes, giving "03:05"; 6000000 ms gives
				// "100:00".
				long remainderMs = durationMs % 60000L;
				long seconds = remainderMs / 1000L;

				String secondsText = String.valueOf(seconds);
				long minutes = durationMs / 60000L;
				String minutesText = minutes < 10 ? "0" + minutes : String.valueOf(minutes);
				if (secondsText.length() == 1) {
					durations.add(minutesText + ":0" + secondsText);
				} else {
					durations.add(minutesText + ":" + secondsText);
				}
				// Shown in Date.toString's fixed format in the device's default time zone.
				Date date = new Date(files[i].lastModified());
				fileNames.add(files[i].getName());
				dates.add(date.toString());
			}
		}
		return paths;
	}
	
	/**
	 * Playback is stopped as the activity is left, so the song does not keep playing after the
	 * screen closes.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ScreenHelper.onBackPressed(this);
		stopPlayback();
	}


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_down_list_music);

		rootView = this.getWindow().getDecorView().getRootView();

		// Assumes the application class is GoogleAnalyticsApplication; the cast throws otherwise.
		tracker = ((GoogleAnalyticsApplication) this.getApplication()).getTracker();
		listView = this.findViewById(R.id.liste);

		this.mediaPlayer = new MediaPlayer();
		this.progressDialog = new ProgressDialog(this);

		this.fileNames = new ArrayList<>();
		this.durations = new ArrayList<>();
		this.dates = new ArrayList<>();

		loadMusicFiles(getMusicDirectory());

		// The adapter's titles slot receives the dates and its artists slot receives the file
		// names, so each row's song text shows a date and its author text shows a file name.
		MusicListAdapter adapter = new MusicListAdapter(getApplication(),
				loadMusicFiles(getMusicDirectory()), this.dates, this.fileNames, this.durations);
		listView.setAdapter(adapter);
		
		ScreenHelper.setUp(this, rootView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the player's native resources; the player must not be used after this.
		mediaPlayer.release();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.menu_settings) {
			Intent intent = new Intent(this, UserSettingActivity.class);
			startActivityForResult(intent, 1);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected void onResume() {
		super.onResume();
		// Sends a screen view each time the screen comes to the front, not only when it is first
		// created.
		tracker.setScreenName(getString(R.string.title_activity_musicList));

		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	class MusicListAdapter extends BaseAdapter {
		ArrayList<String> artists;
		Context context;
		ArrayList<String> durations;
		ArrayList<String> filePaths;
		private LayoutInflater inflater = null;
		ArrayList<String> titles;

		public MusicListAdapter(Context context, ArrayList<String> filePaths, ArrayList<String> titles, ArrayList<String> artists,
				ArrayList<String> durations) {
			this.context = context;
			this.filePaths = filePaths;
			this.titles = titles;
			this.artists = artists;
			this.durations = durations;
			this.inflater = ((LayoutInflater) this.context.getSystemService(LAYOUT_INFLATER_SERVICE));
		}

		protected void showDeleteDialog(final int position)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(DownListMusicActivity.this);
			builder.setTitle(DownListMusicActivity.this.getString(R.string.delete));
			builder.setMessage(DownListMusicActivity.this.getString(R.string.askDelete));
			builder.setPositiveButton(DownListMusicActivity.this.getString(R.string.yes), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialogInterface, int whichButton)
				{
					Uri uri = Uri.parse(filePaths.get(position));
					File file = new File(uri.getPath());
					file.exists();
					file.delete();
					// Fresh lists are needed because loadMusicFiles appends; the new adapter is
					// built around them so that the indices line up again.
					DownListMusicActivity.this.fileNames = new ArrayList<>();
					DownListMusicActivity.this.durations = new ArrayList<>();
					DownListMusicActivity.this.dates = new ArrayList<>();
					MusicListAdapter adapter = 
							new MusicListAdapter(DownListMusicActivity.this.getApplication(),
							DownListMusicActivity.this.loadMusicFiles(DownListMusicActivity.this.getMusicDirectory()), 
							DownListMusicActivity.this.dates, 
							DownListMusicActivity.this.fileNames, 
							DownListMusicActivity.this.durations);
					DownListMusicActivity.this.listView.setAdapter(adapter);

					Toast.makeText(DownListMusicActivity.this, DownListMusicActivity.this.getString(R.string.musicDeleted),
							Toast.LENGTH_SHORT).show();
				}
			});
			builder.setNegativeButton(DownListMusicActivity.this.getString(R.string.cancel), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialogInterface, int whichButton)
				{
					dialogInterface.dismiss();
				}
			});
			builder.show();
		}
		
		public int getCount() {
			return this.filePaths.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new row is inflated on every call and convertView is not reused, so each row gets its
		 * own holder; equals, which ViewHolder does not override, therefore tells rows apart by
		 * identity.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder = new ViewHolder();
			convertView = this.inflater.inflate(R.layout.list_item_row_down, null);
			holder.titleView = convertView.findViewById(R.id.songtext);
			holder.artistView = convertView.findViewById(R.id.authortext);
			holder.infoView = convertView.findViewById(R.id.musicworld);
			holder.playButton = convertView.findViewById(R.id.playstop);
			holder.deleteButton = convertView.findViewById(R.id.btn_trash);

			holder.titleView.setText(this.titles.get(position).trim());
			holder.artistView.setText(this.artists.get(position).trim());
			holder.infoView.setText(this.durations.get(position).trim());
			holder.playButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					// There are three cases. If the player is playing and this row is selected,
					// playback stops and the row shows play. If another row is playing, it stops,
					// that row's icon resets and this song starts. If nothing is playing, this
					// song starts. The tapped row always becomes selectedHolder.
					if (mediaPlayer.isPlaying()) {
						stopPlayback();
						if (holder.equals(selectedHolder)) {
							holder.playButton.setBackgroundResource(R.drawable.play);
						} else {
							selectedHolder.playButton.setBackgroundResource(R.drawable.play);
							playSong(filePaths.get(position));
							holder.playButton.setBackgroundResource(R.drawable.stop);
						}
						selectedHolder = holder;
					} else {
						selectedHolder = holder;
						playSong(filePaths.get(position));
						holder.playButton.setBackgroundResource(R.drawable.stop);
					}
				}
			});
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					MusicListAdapter.this.showDeleteDialog(position);
				}
			});
			return convertView;
		}

		public class ViewHolder {
			ImageButton deleteButton;
			TextView infoView;
			ImageButton playButton;
			TextView titleView;
			TextView artistView;
		}
	}

	class PlaySongTask extends AsyncTask<String, Void, Void> {
		boolean failed;

		/**
		 * Runs on the worker thread; an IOException from setDataSource or prepare sets failed
		 * instead of escaping.
		 */
		protected Void playInBackground(String... paths) {
			try {
				// Stopping and resetting first lets setDataSource be called while a song is still
				// playing; resetting alone brings back a player whose song has finished.
				if(mediaPlayer.isPlaying()) {
					stopPlayback();
				} else {
					mediaPlayer.reset();
				}
				mediaPlayer.setDataSource(paths[0]);
				// prepare blocks until the file is ready, which is why this step runs in the
				// background.
				mediaPlayer.prepare();
				mediaPlayer.start();
			} catch (IOException e) {
				e.printStackTrace();
				failed = true;
			}
			return null;
		}

		/**
		 * Runs on the main thread after playInBackground: it closes the dialog and, on failure,
		 * turns the selected row's button back to play.
		 */
		protected void finishPlayback(Void result) {
			super.onPostExecute(result);
			if(progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (failed) {
				selectedHolder.playButton.setBackgroundResource(R.drawable.play);
				Toast.makeText(DownListMusicActivity.this, getString(R.string.cannotPlay), Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Shows a dialog the user cannot cancel before the background step; finishPlayback closes
		 * it.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage(DownListMusicActivity.this.getString(R.string.playing));
			progressDialog.show();
			progressDialog.setCancelable(false);
		}
		
		/**
		 * Both AsyncTask callbacks delegate to the named methods above.
		 */
		@Override
		protected Void doInBackground(String... paths) {
			return playInBackground(paths);
		}

		@Override
		protected void onPostExecute(Void result) {
			finishPlayback(result);
		}
	}
}
