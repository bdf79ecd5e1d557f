package android.support.v4.i;

import android.support.v4.view.ViewPropertyAnimatorListener;
import android.view.View;

/**
 * API 16 and up: the listener is set on the view's animation directly.
 */
final class ViewPropertyAnimatorCompatJb
{
  static void setListener(View view, ViewPropertyAnimatorListener listener)
  {
    ViewPropertyAnimatorCompatIcs.setListener(view, listener);
  }
}
