package android.support.v4.i;

import android.view.View;

/**
 * Called on each frame of a view's animation.
 */
public interface az
{
  void a(View view);
}
