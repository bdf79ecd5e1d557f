package android.support.v4.i;

import android.animation.ValueAnimator;
import android.support.v4.view.ViewPropertyAnimatorUpdateListener;
import android.view.View;

/**
 * API 19 and up: update listeners.
 */
final class ViewPropertyAnimatorCompatKitKat
{
  // Calls the listener with the view on each frame; null clears it
  static void setUpdateListener(final View view, final ViewPropertyAnimatorUpdateListener updateListener)
  {
    ValueAnimator.AnimatorUpdateListener wrapper = null;
    if (updateListener != null) {
      wrapper = new ValueAnimator.AnimatorUpdateListener()
      {
        @Override
        public void onAnimationUpdate(ValueAnimator animation)
        {
          updateListener.onAnimationUpdate(view);
        }
      };
    }
    view.animate().setUpdateListener(wrapper);
  }
}
