package android.support.v4.i;

import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.ViewPropertyAnimatorUpdateListener;
import android.view.View;
import android.view.animation.Interpolator;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Chainable wrapper for animating a view. The view is held weakly, so once it is collected every
 * call does nothing and a() returns 0. All work is forwarded to d, which is chosen once by API
 * level.
 */
public final class ViewPropertyAnimatorCompat
{
  static g d;
  
  // Pick the implementation that matches the running API level
  static
  {
    if (Build.VERSION.SDK_INT >= 21) {
      d = new f();
    } else if (Build.VERSION.SDK_INT >= 19) {
      d = new e();
    } else if (Build.VERSION.SDK_INT >= 18) {
      d = new c();
    } else if (Build.VERSION.SDK_INT >= 16) {
      d = new d();
    } else if (Build.VERSION.SDK_INT >= 14) {
      d = new b();
    } else {
      d = new a_2();
    }
  }
  
  ViewPropertyAnimatorCompat(View view)
  {
    this.e = new WeakReference<>(view);
  }
  
  private WeakReference<View> e;
  /**
   * Start and end actions. Each is cleared right before it runs, so it fires once per set.
   */
  Runnable a = null;
  Runnable b = null;
  /**
   * Saved layer type passed to ViewCompat.setLayerType when the animation ends. -1 means nothing
   * is saved, and it is set back to -1 after use.
   */
  int c = -1;
  
  public long a()
  {
    View view = this.e.get();
    if (view != null) {
      return d.a(this, view);
    }
    return 0L;
  }
  
  public ViewPropertyAnimatorCompat a(float value)
  {
    View view = this.e.get();
    if (view != null) {
      d.a(this, view, value);
    }
    return this;
  }
  
  public ViewPropertyAnimatorCompat a(long time)
  {
    View view = this.e.get();
    if (view != null) {
      d.a(this, view, time);
    }
    return this;
  }
  
  public ViewPropertyAnimatorCompat a(ViewPropertyAnimatorListener listener)
  {
    View view = this.e.get();
    if (view != null) {
      d.a(this, view, listener);
    }
    return this;
  }
  
  public ViewPropertyAnimatorCompat a(ViewPropertyAnimatorUpdateListener updateListener)
  {
    View view = this.e.get();
    if (view != null) {
      d.a(this, view, updateListener);
    }
    return this;
  }
  
  public ViewPropertyAnimatorCompat a(Interpolator interpolator)
  {
    View view = this.e.get();
    if (view != null) {
      d.a(this, view, interpolator);
    }
    return this;
  }
  
  public ViewPropertyAnimatorCompat b(float value)
  {
    View view = this.e.get();
    if (view != null) {
      d.b(this, view, value);
    }
    return this;
  }
  
  public ViewPropertyAnimatorCompat b(long time)
  {
    View view = this.e.get();
    if (view != null) {
      d.b(this, view, time);
    }
    return this;
  }
  
  public void b()
  {
    View view = this.e.get();
    if (view != null) {
      d.b(this, view);
    }
  }
  
  public ViewPropertyAnimatorCompat c(float value)
  {
    View view = this.e.get();
    if (view != null) {
      d.c(this, view, value);
    }
    return this;
  }
  
  public void c()
  {
    View view = this.e.get();
    if (view != null) {
      d.c(this, view);
    }
  }

  /**
   * Used from API 14. Every call goes through au; this class adds only the listener wrapper.
   */
  static class b extends ViewPropertyAnimatorCompat.a_2
  {
    WeakHashMap<View, Integer> b = null;
    
    // Forwards animation events to the listener stored as a view tag
    static class a_2
      implements ViewPropertyAnimatorListener
    {
      ViewPropertyAnimatorCompat a;
      /**
       * True once the end event has been handled and reset on start. Below API 16 it stops a
       * second end event from running the end action and listener again.
       */
      boolean b;
      
      a_2(ViewPropertyAnimatorCompat animator)
      {
        this.a = animator;
      }
      
      @Override
      public void onAnimationCancel(View view)
      {
        // The listener is read from the tag at each event, so replacing or clearing the tag takes
        // effect without installing a new wrapper.
        Object tag = view.getTag(2113929216);
        ViewPropertyAnimatorListener listener;
        if ((tag instanceof ViewPropertyAnimatorListener)) {
          listener = (ViewPropertyAnimatorListener)tag;
        } else {
          listener = null;
        }
        if (listener != null) {
          listener.onAnimationCancel(view);
        }
      }
      
      @Override
      public void onAnimationEnd(View view)
      {
        if (this.a.c >= 0)
        {
          ViewCompat.setLayerType(view, this.a.c, null);
          this.a.c = -1;
        }
        if ((Build.VERSION.SDK_INT < 16) && (this.b)) {
          return;
        }
        if (this.a.b != null)
        {
          // Cleared before running so that an end action which sets a new one keeps it.
          Runnable action = this.a.b;
          this.a.b = null;
          action.run();
        }
        Object tag = view.getTag(2113929216);
        ViewPropertyAnimatorListener listener;
        if ((tag instanceof ViewPropertyAnimatorListener)) {
          listener = (ViewPropertyAnimatorListener)tag;
        } else {
          listener = null;
        }
        if (listener != null) {
          listener.onAnimationEnd(view);
        }
        this.b = true;
      }
      
      @Override
      public void onAnimationStart(View view)
      {
        this.b = false;
        if (this.a.c >= 0) {
          // While a saved value is pending, the view gets a hardware layer at start. The saved
          // value is applied in its place at end.
          ViewCompat.setLayerType(view, View.LAYER_TYPE_HARDWARE, null);
        }
        if (this.a.a != null)
        {
          Runnable action = this.a.a;
          this.a.a = null;
          action.run();
        }
        Object tag = view.getTag(2113929216);
        ViewPropertyAnimatorListener listener;
        if ((tag instanceof ViewPropertyAnimatorListener)) {
          listener = (ViewPropertyAnimatorListener)tag;
        } else {
          listener = null;
        }
        if (listener != null) {
          listener.onAnimationStart(view);
        }
      }
    }
    
    @Override
    public long a(ViewPropertyAnimatorCompat animator, View view)
    {
      return au.a(view);
    }
    
    @Override
    public void a(ViewPropertyAnimatorCompat animator, View view, float value)
    {
      au.a(view, value);
    }
    
    @Override
    public void a(ViewPropertyAnimatorCompat animator, View view, long time)
    {
      au.a(view, time);
    }
    
    @Override
    public void a(ViewPropertyAnimatorCompat animator, View view, ViewPropertyAnimatorListener listener)
    {
      // The tag is set first because the wrapper forwards nothing while the tag holds no listener.
      view.setTag(2113929216, listener);
      au.a(view, new a_2(animator));
    }
    
    @Override
    public void a(ViewPropertyAnimatorCompat animator, View view, Interpolator interpolator)
    {
      au.a(view, interpolator);
    }
    
    @Override
    public void b(ViewPropertyAnimatorCompat animator, View view)
    {
      au.b(view);
    }
    
    @Override
    public void b(ViewPropertyAnimatorCompat animator, View view, float value)
    {
      au.b(view, value);
    }
    
    @Override
    public void b(ViewPropertyAnimatorCompat animator, View view, long time)
    {
      au.b(view, time);
    }
    
    @Override
    public void c(ViewPropertyAnimatorCompat animator, View view)
    {
      au.c(view);
    }
    
    @Override
    public void c(ViewPropertyAnimatorCompat animator, View view, float value)
    {
      au.c(view, value);
    }
  }
  
  /**
   * API 16 and up: the listener goes straight to av. This override uses neither the tag nor the
   * a_2 wrapper.
   */
  static class d
    extends ViewPropertyAnimatorCompat.b
  {
    @Override
    public void a(ViewPropertyAnimatorCompat animator, View view, ViewPropertyAnimatorListener listener)
    {
      av.a(view, listener);
    }
  }
  
  static class c extends ViewPropertyAnimatorCompat.d {}
  
  /**
   * API 19 and up: the only level where update listeners are forwarded. Below it they are dropped.
   */
  static class e extends ViewPropertyAnimatorCompat.c
  {
    @Override
    public void a(ViewPropertyAnimatorCompat animator, View view, ViewPropertyAnimatorUpdateListener updateListener)
    {
      aw.a(view, updateListener);
    }
  }
  
  static class f extends ViewPropertyAnimatorCompat.e {}
  
  /**
   * Fallback below API 14, where nothing animates. Any change posts one runnable that fires the
   * callbacks on a later pass. Durations, interpolators and update listeners are ignored.
   */
  static class a_2
    implements ViewPropertyAnimatorCompat.g
  {
    /**
     * Created lazily and keyed weakly by view, so a discarded view drops its runnable.
     */
    WeakHashMap<View, Runnable> a = null;
    
    private void a(View view)
    {
      if (this.a != null)
      {
        Runnable runnable = this.a.get(view);
        if (runnable != null) {
          view.removeCallbacks(runnable);
        }
      }
    }
    
    // Posts a runnable that immediately runs the start and end callbacks
    private void e(ViewPropertyAnimatorCompat animator, View view)
    {
      Runnable runnable = null;
      if (this.a != null) {
        runnable = this.a.get(view);
      }
      // One runnable per view is reused. Removing it before posting keeps at most one pending, so
      // several changes in a row fire the callbacks once.
      if (runnable == null)
      {
        runnable = new a_3(animator, view);
        if (this.a == null) {
          this.a = new WeakHashMap<>();
        }
        this.a.put(view, runnable);
      }
      view.removeCallbacks(runnable);
      view.post(runnable);
    }
    
    @Override
    public long a(ViewPropertyAnimatorCompat animator, View view)
    {
      return 0L;
    }
    
    @Override
    public void a(ViewPropertyAnimatorCompat animator, View view, float value)
    {
      e(animator, view);
    }
    
    @Override
    public void a(ViewPropertyAnimatorCompat animator, View view, long time) {}
    
    @Override
    public void a(ViewPropertyAnimatorCompat animator, View view, ViewPropertyAnimatorListener listener)
    {
      view.setTag(2113929216, listener);
    }
    
    @Override
    public void a(ViewPropertyAnimatorCompat animator, View view, ViewPropertyAnimatorUpdateListener updateListener) {}
    
    @Override
    public void a(ViewPropertyAnimatorCompat animator, View view, Interpolator interpolator) {}
    
    @Override
    public void b(ViewPropertyAnimatorCompat animator, View view)
    {
      e(animator, view);
    }
    
    @Override
    public void b(ViewPropertyAnimatorCompat animator, View view, float value)
    {
      e(animator, view);
    }
    
    @Override
    public void b(ViewPropertyAnimatorCompat animator, View view, long time) {}
    
    @Override
    public void c(ViewPropertyAnimatorCompat animator, View view)
    {
      // Cancel drops the pending runnable and fires the callbacks now, so they do not run twice.
      a(view);
      d(animator, view);
    }
    
    @Override
    public void c(ViewPropertyAnimatorCompat animator, View view, float value)
    {
      e(animator, view);
    }
    
    void d(ViewPropertyAnimatorCompat animator, View view)
    {
      Object tag = view.getTag(2113929216);
      ViewPropertyAnimatorListener listener;
      if ((tag instanceof ViewPropertyAnimatorListener)) {
        listener = (ViewPropertyAnimatorListener)tag;
      } else {
        listener = null;
      }
      // Both actions are read and cleared before anything runs, so callbacks that set new actions
      // keep them for the next round. The order is start action, listener start, listener end, end
      // action.
      Runnable startAction = animator.a;
      Runnable endAction = animator.b;
      animator.a = null;
      animator.b = null;
      if (startAction != null) {
        startAction.run();
      }
      if (listener != null)
      {
        listener.onAnimationStart(view);
        listener.onAnimationEnd(view);
      }
      if (endAction != null) {
        endAction.run();
      }
      // Removing the entry makes the next change create a fresh runnable.
      if (this.a != null) {
        this.a.remove(view);
      }
    }
    
    class a_3
      implements Runnable
    {
      WeakReference<View> a;
      ViewPropertyAnimatorCompat b;
      
      a_3(ViewPropertyAnimatorCompat animator, View view)
      {
        this.a = new WeakReference<>(view);
        this.b = animator;
      }
      
      @Override
      public void run()
      {
        View view = this.a.get();
        if (view != null) {
          ViewPropertyAnimatorCompat.a_2.this.d(this.b, view);
        }
      }
    }
  }
  
  interface g
  {
    long a(ViewPropertyAnimatorCompat animator, View view);
    
    void a(ViewPropertyAnimatorCompat animator, View view, float value);
    
    void a(ViewPropertyAnimatorCompat animator, View view, long time);
    
    void a(ViewPropertyAnimatorCompat animator, View view, ViewPropertyAnimatorListener listener);
    
    void a(ViewPropertyAnimatorCompat animator, View view, ViewPropertyAnimatorUpdateListener updateListener);
    
    void a(ViewPropertyAnimatorCompat animator, View view, Interpolator interpolator);
    
    void b(ViewPropertyAnimatorCompat animator, View view);
    
    void b(ViewPropertyAnimatorCompat animator, View view, float value);
    
    void b(ViewPropertyAnimatorCompat animator, View view, long time);
    
    void c(ViewPropertyAnimatorCompat animator, View view);
    
    void c(ViewPropertyAnimatorCompat animator, View view, float value);
  }
}
