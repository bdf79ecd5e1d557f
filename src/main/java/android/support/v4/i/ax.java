package android.support.v4.i;

import android.view.View;

/**
 * Listener for the events of a view's animation.
 */
public interface ax
{
  void onAnimationStart(View view);
  
  void onAnimationEnd(View view);
  
  void onAnimationCancel(View view);
}
