/*
 * Under Robolectric, IMPL is chosen from the SDK level the runner emulates. The listener and the
 * update listener go through that level, and idling the main looper drives the frames that finish
 * the animation.
 */
package android.support.v4.i;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.ViewPropertyAnimatorUpdateListener;
import android.view.View;
import android.view.animation.LinearInterpolator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Example: fades a view to half and moves it over 400 ms through ViewPropertyAnimatorCompat, runs
 * the main looper through the animation and prints the events and the view's final values.
 * Run: mvn -q test -Dtest=AnimatorExample
 */
@RunWith(RobolectricTestRunner.class)
public class AnimatorExample
{
  @Test
  public void run()
  {
    View view = new View(RuntimeEnvironment.getApplication());
    // A one-element array, so the anonymous listener can increase the count while the variable
    // stays final.
    final int[] frames = { 0 };
    // Each chained call returns the same animator, and all the settings are stored on the view's
    // animation before start.
    ViewPropertyAnimatorCompat animator = new ViewPropertyAnimatorCompat(view).alpha(0.5f).translationX(100f).translationY(50f)
        .setDuration(400L).setInterpolator(new LinearInterpolator());
    // From API 16 this goes straight to the platform animation; below that, through the view tag
    // and the ListenerWrapper.
    animator.setListener(new ViewPropertyAnimatorListener()
    {
      @Override
      public void onAnimationStart(View v)
      {
        System.out.println("start");
      }
      
      @Override
      public void onAnimationEnd(View v)
      {
        System.out.println("end after " + frames[0] + " frames");
      }
      
      @Override
      public void onAnimationCancel(View v)
      {
        System.out.println("cancel");
      }
    });
    // Below API 19 this listener is dropped and frames stays at 0.
    animator.setUpdateListener(new ViewPropertyAnimatorUpdateListener()
    {
      @Override
      public void onAnimationUpdate(View v)
      {
        frames[0]++;
      }
    });
    animator.start();
    // Runs every queued main-looper task, frames included, so the 400 ms animation has ended
    // before the print.
    shadowOf(Looper.getMainLooper()).idle();
    // After the end the view holds the targets, alpha 0.5, translationX 100 and translationY 50,
    // and getDuration reads back the 400 set earlier.
    System.out.println("duration " + animator.getDuration() + " ms; alpha " + view.getAlpha() + ", translationX "
        + view.getTranslationX() + ", translationY " + view.getTranslationY());
  }
}
