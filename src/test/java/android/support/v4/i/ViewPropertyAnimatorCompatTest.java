/*
 * Each test builds a fresh view and records listener and action calls as strings in events, so it
 * can check their order. The first three tests go through the level IMPL picks for the emulated
 * SDK. The last three create IcsImpl or BaseImpl directly, so the API 14 wrapper and the fallback
 * run at any level.
 */
package android.support.v4.i;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.ViewPropertyAnimatorUpdateListener;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewPropertyAnimatorCompatTest
{
  /**
   * JUnit makes a new test instance for each test method, so this list starts empty in every test.
   */
  private final List<String> events = new ArrayList<>();
  
  /**
   * Prefixes each event with the name, so a test can tell two listeners apart.
   */
  private ViewPropertyAnimatorListener listener(final String name)
  {
    return new ViewPropertyAnimatorListener()
    {
      @Override
      public void onAnimationStart(View view)
      {
        events.add(name + " start");
      }
      
      @Override
      public void onAnimationEnd(View view)
      {
        events.add(name + " end");
      }
      
      @Override
      public void onAnimationCancel(View view)
      {
        events.add(name + " cancel");
      }
    };
  }
  
  private Runnable action(final String name)
  {
    return new Runnable()
    {
      @Override
      public void run()
      {
        events.add(name);
      }
    };
  }
  
  // Runs the main looper, and with it every frame, through the animation
  private static void idle()
  {
    shadowOf(Looper.getMainLooper()).idle();
  }
  
  private static View newView()
  {
    return new View(RuntimeEnvironment.getApplication());
  }
  
  @Test
  public void settingsReachTheAnimationAndTheViewEndsAtTheTargets()
  {
    View view = newView();
    Interpolator interpolator = new LinearInterpolator();
    ViewPropertyAnimatorCompat animator = new ViewPropertyAnimatorCompat(view).alpha(0.25f).translationX(40f).translationY(60f)
        .setDuration(1000L).setStartDelay(200L).setInterpolator(interpolator);
    // The same animation object the compat calls wrote to, so its getters show what reached it.
    ViewPropertyAnimator animation = view.animate();
    assertEquals(1000L, animation.getDuration());
    assertEquals(200L, animation.getStartDelay());
    assertSame(interpolator, animation.getInterpolator());
    assertEquals(1000L, animator.getDuration());
    animator.start();
    idle();
    assertEquals(0.25f, view.getAlpha(), 0f);
    assertEquals(40f, view.getTranslationX(), 0f);
    assertEquals(60f, view.getTranslationY(), 0f);
    
    // A second run toward alpha 1 is cancelled before any frame runs, so the view keeps 0.25.
    animator.alpha(1f).setStartDelay(0L).start();
    animator.cancel();
    idle();
    assertEquals(0.25f, view.getAlpha(), 0f);
  }
  
  @Test
  public void callsDoNothingOnceTheViewIsGone() throws Exception
  {
    View view = newView();
    ViewPropertyAnimatorCompat animator = new ViewPropertyAnimatorCompat(view);
    // Clears the weak reference by reflection to act as if the view had been collected, while the
    // test keeps the view to inspect it.
    Field reference = ViewPropertyAnimatorCompat.class.getDeclaredField("viewRef");
    reference.setAccessible(true);
    ((WeakReference<?>) reference.get(animator)).clear();
    assertSame(animator, animator.alpha(0f).translationX(10f).translationY(10f).setDuration(5000L).setStartDelay(100L)
        .setListener(listener("gone")));
    animator.start();
    idle();
    assertEquals(0L, animator.getDuration());
    // The 5000 ms duration never reached the view's animation.
    assertNotEquals(5000L, view.animate().getDuration());
    // Alpha stays at the view's default of 1 because nothing animated.
    assertEquals(1f, view.getAlpha(), 0f);
    assertTrue(events.isEmpty());
  }
  
  @Test
  public void listenersHearStartEndCancelAndFrames()
  {
    View view = newView();
    final int[] frames = { 0 };
    ViewPropertyAnimatorCompat animator = new ViewPropertyAnimatorCompat(view).setListener(listener("l"))
        .setUpdateListener(new ViewPropertyAnimatorUpdateListener()
    {
      @Override
      public void onAnimationUpdate(View v)
      {
        frames[0]++;
      }
    });
    animator.alpha(0f).setDuration(500L).start();
    idle();
    assertEquals(Arrays.asList("l start", "l end"), events);
    // Passes only where IMPL forwards update listeners, API 19 and up.
    assertTrue(frames[0] > 1);
    
    events.clear();
    animator.alpha(1f).start();
    animator.cancel();
    // start already fired "l start" inside the call; cancel then brings cancel followed by end.
    assertEquals(Arrays.asList("l start", "l cancel", "l end"), events);
  }
  
  @Test
  public void api14WrapperRunsActionsOnceAndRestoresTheSavedLayer()
  {
    View view = newView();
    final ViewPropertyAnimatorCompat animator = new ViewPropertyAnimatorCompat(view);
    // Created directly so that the tag and wrapper path runs whatever level IMPL is.
    ViewPropertyAnimatorCompat.IcsImpl level = new ViewPropertyAnimatorCompat.IcsImpl();
    level.setListener(animator, view, listener("l"));
    animator.startAction = new Runnable()
    {
      @Override
      public void run()
      {
        // Cleared before it runs, so the action set here is kept for the next round.
        assertNull(animator.startAction);
        animator.startAction = action("next start action");
      }
    };
    animator.endAction = action("end action");
    // With a saved layer type the wrapper puts a hardware layer on at start and this software type
    // back at end.
    animator.oldLayerType = View.LAYER_TYPE_SOFTWARE;
    level.alpha(animator, view, 0f);
    level.setDuration(animator, view, 300L);
    level.start(animator, view);
    // Already hardware before idling, because start runs the start callback at once.
    assertEquals(View.LAYER_TYPE_HARDWARE, view.getLayerType());
    idle();
    // The start action records nothing; it only replaces itself. The end action runs before the
    // listener's end.
    assertEquals(Arrays.asList("l start", "end action", "l end"), events);
    assertEquals(View.LAYER_TYPE_SOFTWARE, view.getLayerType());
    assertEquals(-1, animator.oldLayerType);
    assertNull(animator.endAction);
    
    events.clear();
    level.alpha(animator, view, 1f);
    level.start(animator, view);
    idle();
    // The start action set during the first round runs now, so it was not lost when the old one
    // was cleared.
    assertEquals(Arrays.asList("next start action", "l start", "l end"), events);
    // oldLayerType is back at -1, so the wrapper leaves the layer alone this time.
    assertEquals(View.LAYER_TYPE_SOFTWARE, view.getLayerType());
  }
  
  @Test
  public void api14WrapperReadsTheListenerFromTheTagAtEachEvent()
  {
    View view = newView();
    ViewPropertyAnimatorCompat.IcsImpl.ListenerWrapper wrapper =
        new ViewPropertyAnimatorCompat.IcsImpl.ListenerWrapper(new ViewPropertyAnimatorCompat(view));
    view.setTag(2113929216, listener("first"));
    wrapper.onAnimationStart(view);
    view.setTag(2113929216, listener("second"));
    wrapper.onAnimationCancel(view);
    view.setTag(2113929216, "not a listener");
    // The tag holds no listener at end, and no end action is set, so nothing is recorded.
    wrapper.onAnimationEnd(view);
    assertEquals(Arrays.asList("first start", "second cancel"), events);
  }
  
  @Test
  public void fallbackFiresOnceOnALaterPassInOrderOrNowOnCancel()
  {
    // Attached, so that the runnables it posts run on the main looper
    View view = newView();
    Robolectric.buildActivity(Activity.class).setup().get().setContentView(view);
    ViewPropertyAnimatorCompat animator = new ViewPropertyAnimatorCompat(view);
    ViewPropertyAnimatorCompat.BaseImpl level = new ViewPropertyAnimatorCompat.BaseImpl();
    level.setListener(animator, view, listener("l"));
    animator.startAction = action("start action");
    animator.endAction = action("end action");
    // Each of the three changes removes the same runnable and posts it again, so the callbacks
    // fire only once.
    level.alpha(animator, view, 0f);
    level.translationX(animator, view, 10f);
    level.start(animator, view);
    // Nothing has run yet, because the callbacks wait in the posted runnable.
    assertTrue(events.isEmpty());
    idle();
    assertEquals(Arrays.asList("start action", "l start", "l end", "end action"), events);
    
    events.clear();
    level.translationY(animator, view, 5f);
    // Cancel removes the pending runnable and fires now. Both actions were cleared in the first
    // round, so only listener events appear.
    level.cancel(animator, view);
    assertEquals(Arrays.asList("l start", "l end"), events);
    idle();
    // Idling adds nothing, because the runnable was removed.
    assertEquals(2, events.size());
  }
}
