package android.support.v4.i;

import android.graphics.Paint;
import android.view.View;

final class af
{
  // Sets the view's layer type (0 none, 1 software, 2 hardware) and its paint
  static void a(View view, int layerType, Paint paint)
  {
    view.setLayerType(layerType, paint);
  }
}
