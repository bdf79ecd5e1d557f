package com.quavetec.musicworld;

import android.content.Context;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;


import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric as Android would: the launcher activity of the manifest, in
 * the manifest's application, with the audio files of the folder named by -DmusicDir (none: an
 * empty folder) in MusicWorld/. Prints what each row of the list shows.
 * Run: mvn -q test -Dtest=StartApp -DmusicDir=/path/to/folder
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		String musicDir = System.getProperty("musicDir");
		if (musicDir != null) {
			MusicFolder.install(new File(musicDir));
		}
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<?> launcher = Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher.asSubclass(Activity.class), launch)
				.setup().get();
		System.out.println(activity.getTitle());
		ListView list = (ListView) activity.findViewById(R.id.liste);
		ListAdapter adapter = list.getAdapter();
		System.out.println(adapter.getCount() + " songs");
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			System.out.println(text(row, R.id.songtext) + " | " + text(row, R.id.authortext) + " | "
					+ text(row, R.id.musicworld));
		}
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
