/*
 * Forwards each call to view.animate(), which returns the same ViewPropertyAnimator for a given
 * view on every call, so a duration, delay or interpolator set by one method still applies when
 * start runs later. The only adapting is in setListener, which turns the platform's Animator
 * callbacks into calls that pass the view itself.
 */
package android.support.v4.i;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * API 14 and up: every call goes to the view's ViewPropertyAnimator.
 */
final class ViewPropertyAnimatorCompatIcs
{
  static long getDuration(View view)
  {
    return view.animate().getDuration();
  }
  
  static void alpha(View view, float value)
  {
    view.animate().alpha(value);
  }
  
  static void setDuration(View view, long time)
  {
    view.animate().setDuration(time);
  }
  
  // Forwards start, end and cancel to the listener with the view; null clears it
  static void setListener(final View view, final ViewPropertyAnimatorListener listener)
  {
    if (listener == null)
    {
      view.animate().setListener(null);
      return;
    }
    // The view holds one listener, so each call replaces the one set before. The anonymous adapter
    // captures the final view and listener, which is why every callback can report the view and
    // not the Animator.
    view.animate().setListener(new AnimatorListenerAdapter()
    {
      @Override
      public void onAnimationCancel(Animator animation)
      {
        listener.onAnimationCancel(view);
      }
      
      @Override
      public void onAnimationEnd(Animator animation)
      {
        listener.onAnimationEnd(view);
      }
      
      @Override
      public void onAnimationStart(Animator animation)
      {
        listener.onAnimationStart(view);
      }
    });
  }
  
  static void setInterpolator(View view, Interpolator interpolator)
  {
    view.animate().setInterpolator(interpolator);
  }
  
  static void start(View view)
  {
    // Starts the pending property changes at once instead of on the next frame, so the start
    // callback runs inside this call.
    view.animate().start();
  }
  
  static void translationX(View view, float value)
  {
    // Animates to an absolute translation, not by an offset from the current one.
    view.animate().translationX(value);
  }
  
  static void setStartDelay(View view, long time)
  {
    view.animate().setStartDelay(time);
  }
  
  static void cancel(View view)
  {
    // Stops the running animation; the listener hears cancel and then end.
    view.animate().cancel();
  }
  
  static void translationY(View view, float value)
  {
    view.animate().translationY(value);
  }
}
