/*
 * Gives a view a chainable animation API whose work is done by one implementation, picked per
 * process from the API level. Each public method reads the weakly held view and, while it is
 * alive, passes the view and this wrapper to the shared IMPL. The wrapper carries the start and
 * end actions and a saved layer type, which the implementations read and clear. From API 14 the
 * calls go to the ViewPropertyAnimatorCompatIcs helpers, and later levels override only the
 * listener or the update listener. Below API 14, BaseImpl posts a per-view Starter that runs the
 * start action, the tagged listener and the end action on the view's message queue.
 */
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
 * call does nothing and getDuration() returns 0. All work is forwarded to IMPL, which is chosen
 * once by API level.
 */
public final class ViewPropertyAnimatorCompat
{
  /**
   * Shared by every instance and set once in the static block below; it is never null after class
   * initialization because the final else covers every level.
   */
  static Impl IMPL;
  
  // Pick the implementation that matches the running API level
  static
  {
    // The checks run from the newest level down, so each device gets the most derived class its
    // level allows; for example, API 19 fails the first test and gets KitKatImpl, which also
    // inherits JbImpl's listener handling.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      IMPL = new LollipopImpl();
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      IMPL = new KitKatImpl();
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      IMPL = new JbMr2Impl();
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      IMPL = new JbImpl();
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      IMPL = new IcsImpl();
    } else {
      IMPL = new BaseImpl();
    }
  }
  
  ViewPropertyAnimatorCompat(View view)
  {
    this.viewRef = new WeakReference<>(view);
  }
  
  private WeakReference<View> viewRef;
  /**
   * Read and cleared by ListenerWrapper and by BaseImpl.runCallbacks, so each stored action runs
   * at most once per setting.
   */
  Runnable startAction = null;
  Runnable endAction = null;
  /**
   * Saved layer type passed to ViewCompat.setLayerType when the animation ends. -1 means nothing
   * is saved, and it is set back to -1 after use.
   */
  int oldLayerType = -1;
  
  /**
   * From API 14 the duration comes from the helper class; BaseImpl always reports 0.
   */
  public long getDuration()
  {
    View view = this.viewRef.get();
    if (view != null) {
      return IMPL.getDuration(this, view);
    }
    return 0L;
  }
  
  /**
   * Like the other setters here, it returns this even when the view is gone, so a chain never
   * breaks; whether the property changes is up to IMPL.
   */
  public ViewPropertyAnimatorCompat alpha(float value)
  {
    View view = this.viewRef.get();
    if (view != null) {
      IMPL.alpha(this, view, value);
    }
    return this;
  }
  
  public ViewPropertyAnimatorCompat setDuration(long time)
  {
    View view = this.viewRef.get();
    if (view != null) {
      IMPL.setDuration(this, view, time);
    }
    return this;
  }
  
  public ViewPropertyAnimatorCompat setListener(ViewPropertyAnimatorListener listener)
  {
    View view = this.viewRef.get();
    if (view != null) {
      IMPL.setListener(this, view, listener);
    }
    return this;
  }
  
  public ViewPropertyAnimatorCompat setUpdateListener(ViewPropertyAnimatorUpdateListener updateListener)
  {
    View view = this.viewRef.get();
    if (view != null) {
      IMPL.setUpdateListener(this, view, updateListener);
    }
    return this;
  }
  
  public ViewPropertyAnimatorCompat setInterpolator(Interpolator interpolator)
  {
    View view = this.viewRef.get();
    if (view != null) {
      IMPL.setInterpolator(this, view, interpolator);
    }
    return this;
  }
  
  public ViewPropertyAnimatorCompat translationX(float value)
  {
    View view = this.viewRef.get();
    if (view != null) {
      IMPL.translationX(this, view, value);
    }
    return this;
  }
  
  public ViewPropertyAnimatorCompat setStartDelay(long time)
  {
    View view = this.viewRef.get();
    if (view != null) {
      IMPL.setStartDelay(this, view, time);
    }
    return this;
  }
  
  /**
   * Start and cancel return nothing, so they end a chain.
   */
  public void start()
  {
    View view = this.viewRef.get();
    if (view != null) {
      IMPL.start(this, view);
    }
  }
  
  public ViewPropertyAnimatorCompat translationY(float value)
  {
    View view = this.viewRef.get();
    if (view != null) {
      IMPL.translationY(this, view, value);
    }
    return this;
  }
  
  /**
   * With BaseImpl, cancel drops the posted Starter and runs the start action, listener and end
   * action at once instead of waiting for the queue.
   */
  public void cancel()
  {
    View view = this.viewRef.get();
    if (view != null) {
      IMPL.cancel(this, view);
    }
  }

  /**
   * Used from API 14. Every call goes through ViewPropertyAnimatorCompatIcs; this class adds only
   * the listener wrapper.
   */
  static class IcsImpl extends BaseImpl
  {
    WeakHashMap<View, Integer> layerTypes = null;
    
    // Forwards animation events to the listener stored as a view tag
    static class ListenerWrapper
      implements ViewPropertyAnimatorListener
    {
      ViewPropertyAnimatorCompat animator;
      /**
       * True once onAnimationEnd has run and cleared at each start; below API 16 a second end
       * event for the same run is ignored, apart from the layer restore.
       */
      boolean endHandled;
      
      ListenerWrapper(ViewPropertyAnimatorCompat animator)
      {
        this.animator = animator;
      }
      
      @Override
      public void onAnimationCancel(View view)
      {
        // The listener is read from the view tag on each event, so whatever setListener stored
        // last is the one called; a tag that is not a ViewPropertyAnimatorListener counts as no
        // listener.
        Object tag = view.getTag(2113929216);
        ViewPropertyAnimatorListener listener;
        if (tag instanceof ViewPropertyAnimatorListener) {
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
        // The layer restore comes before the endHandled check, so it runs on any end event while a
        // value is saved; resetting to -1 makes it happen once per saved value.
        if (this.animator.oldLayerType >= 0)
        {
          ViewCompat.setLayerType(view, this.animator.oldLayerType, null);
          this.animator.oldLayerType = -1;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN && this.endHandled) {
          return;
        }
        if (this.animator.endAction != null)
        {
          // The field is cleared before the action runs, so a later end event cannot run the same
          // action twice.
          Runnable action = this.animator.endAction;
          this.animator.endAction = null;
          action.run();
        }
        Object tag = view.getTag(2113929216);
        ViewPropertyAnimatorListener listener;
        if (tag instanceof ViewPropertyAnimatorListener) {
          listener = (ViewPropertyAnimatorListener)tag;
        } else {
          listener = null;
        }
        if (listener != null) {
          listener.onAnimationEnd(view);
        }
        this.endHandled = true;
      }
      
      @Override
      public void onAnimationStart(View view)
      {
        // Reset here so the end of this run is delivered even if an earlier run has already ended.
        this.endHandled = false;
        if (this.animator.oldLayerType >= 0) {
          // While a saved value is pending, the view gets a hardware layer at start. The saved
          // value is applied in its place at end.
          ViewCompat.setLayerType(view, View.LAYER_TYPE_HARDWARE, null);
        }
        if (this.animator.startAction != null)
        {
          // As at the end, the stored action runs before the listener is told.
          Runnable action = this.animator.startAction;
          this.animator.startAction = null;
          action.run();
        }
        Object tag = view.getTag(2113929216);
        ViewPropertyAnimatorListener listener;
        if (tag instanceof ViewPropertyAnimatorListener) {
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
    public long getDuration(ViewPropertyAnimatorCompat animator, View view)
    {
      return ViewPropertyAnimatorCompatIcs.getDuration(view);
    }
    
    @Override
    public void alpha(ViewPropertyAnimatorCompat animator, View view, float value)
    {
      ViewPropertyAnimatorCompatIcs.alpha(view, value);
    }
    
    @Override
    public void setDuration(ViewPropertyAnimatorCompat animator, View view, long time)
    {
      ViewPropertyAnimatorCompatIcs.setDuration(view, time);
    }
    
    @Override
    public void setListener(ViewPropertyAnimatorCompat animator, View view, ViewPropertyAnimatorListener listener)
    {
      // The tag is set first because the wrapper forwards nothing while the tag holds no listener.
      view.setTag(2113929216, listener);
      ViewPropertyAnimatorCompatIcs.setListener(view, new ListenerWrapper(animator));
    }
    
    @Override
    public void setInterpolator(ViewPropertyAnimatorCompat animator, View view, Interpolator interpolator)
    {
      ViewPropertyAnimatorCompatIcs.setInterpolator(view, interpolator);
    }
    
    @Override
    public void start(ViewPropertyAnimatorCompat animator, View view)
    {
      ViewPropertyAnimatorCompatIcs.start(view);
    }
    
    @Override
    public void translationX(ViewPropertyAnimatorCompat animator, View view, float value)
    {
      ViewPropertyAnimatorCompatIcs.translationX(view, value);
    }
    
    @Override
    public void setStartDelay(ViewPropertyAnimatorCompat animator, View view, long time)
    {
      ViewPropertyAnimatorCompatIcs.setStartDelay(view, time);
    }
    
    @Override
    public void cancel(ViewPropertyAnimatorCompat animator, View view)
    {
      ViewPropertyAnimatorCompatIcs.cancel(view);
    }
    
    @Override
    public void translationY(ViewPropertyAnimatorCompat animator, View view, float value)
    {
      ViewPropertyAnimatorCompatIcs.translationY(view, value);
    }
  }
  
  /**
   * API 16 and up: the listener goes straight to ViewPropertyAnimatorCompatJb. This override uses
   * neither the tag nor the ListenerWrapper.
   */
  static class JbImpl
    extends IcsImpl
  {
    @Override
    public void setListener(ViewPropertyAnimatorCompat animator, View view, ViewPropertyAnimatorListener listener)
    {
      ViewPropertyAnimatorCompatJb.setListener(view, listener);
    }
  }
  
  /**
   * Adds nothing, so it behaves exactly as JbImpl.
   */
  static class JbMr2Impl extends JbImpl {}
  
  /**
   * The update listener is passed on only from API 19; lower levels inherit BaseImpl's empty
   * setUpdateListener and drop it.
   */
  static class KitKatImpl extends JbMr2Impl
  {
    @Override
    public void setUpdateListener(ViewPropertyAnimatorCompat animator, View view, ViewPropertyAnimatorUpdateListener updateListener)
    {
      ViewPropertyAnimatorCompatKitKat.setUpdateListener(view, updateListener);
    }
  }
  
  /**
   * Adds nothing over KitKatImpl.
   */
  static class LollipopImpl extends KitKatImpl {}
  
  static class BaseImpl
    implements Impl
  {
    /**
     * One reusable Starter per view, created lazily on first use; the weak keys let a collected
     * view drop out of the map.
     */
    WeakHashMap<View, Runnable> starters = null;
    
    /**
     * Only unposts the runnable; the map entry stays until runCallbacks removes it.
     */
    private void removeStarter(View view)
    {
      if (this.starters != null)
      {
        Runnable runnable = this.starters.get(view);
        if (runnable != null) {
          view.removeCallbacks(runnable);
        }
      }
    }
    
    // Posts a runnable that immediately runs the start and end callbacks
    private void postStarter(ViewPropertyAnimatorCompat animator, View view)
    {
      Runnable runnable = null;
      if (this.starters != null) {
        runnable = this.starters.get(view);
      }
      // Reusing the stored Starter lets removeCallbacks below find the copy that is already
      // queued.
      if (runnable == null)
      {
        runnable = new Starter(animator, view);
        if (this.starters == null) {
          this.starters = new WeakHashMap<>();
        }
        this.starters.put(view, runnable);
      }
      // Removing before posting keeps at most one queued run per view:
      // alpha(0).translationX(10).start() posts three times, but the callbacks fire once, from the
      // last post.
      view.removeCallbacks(runnable);
      view.post(runnable);
    }
    
    @Override
    public long getDuration(ViewPropertyAnimatorCompat animator, View view)
    {
      return 0L;
    }
    
    @Override
    public void alpha(ViewPropertyAnimatorCompat animator, View view, float value)
    {
      postStarter(animator, view);
    }
    
    @Override
    public void setDuration(ViewPropertyAnimatorCompat animator, View view, long time) {}
    
    @Override
    public void setListener(ViewPropertyAnimatorCompat animator, View view, ViewPropertyAnimatorListener listener)
    {
      // Stored as a tag so that runCallbacks can find it when the Starter fires.
      view.setTag(2113929216, listener);
    }
    
    @Override
    public void setUpdateListener(ViewPropertyAnimatorCompat animator, View view, ViewPropertyAnimatorUpdateListener updateListener) {}
    
    @Override
    public void setInterpolator(ViewPropertyAnimatorCompat animator, View view, Interpolator interpolator) {}
    
    @Override
    public void start(ViewPropertyAnimatorCompat animator, View view)
    {
      postStarter(animator, view);
    }
    
    @Override
    public void translationX(ViewPropertyAnimatorCompat animator, View view, float value)
    {
      postStarter(animator, view);
    }
    
    @Override
    public void setStartDelay(ViewPropertyAnimatorCompat animator, View view, long time) {}
    
    @Override
    public void cancel(ViewPropertyAnimatorCompat animator, View view)
    {
      removeStarter(view);
      // Runs synchronously, so the end callbacks have fired before cancel returns.
      runCallbacks(animator, view);
    }
    
    @Override
    public void translationY(ViewPropertyAnimatorCompat animator, View view, float value)
    {
      postStarter(animator, view);
    }
    
    /**
     * Fires one run's callbacks in this order: start action, listener start, listener end, end
     * action; it then forgets the view's Starter.
     */
    void runCallbacks(ViewPropertyAnimatorCompat animator, View view)
    {
      Object tag = view.getTag(2113929216);
      ViewPropertyAnimatorListener listener;
      if (tag instanceof ViewPropertyAnimatorListener) {
        listener = (ViewPropertyAnimatorListener)tag;
      } else {
        listener = null;
      }
      // Both actions are captured and cleared before either runs, so actions set from inside a
      // callback survive for the next run instead of being wiped here.
      Runnable startAction = animator.startAction;
      Runnable endAction = animator.endAction;
      animator.startAction = null;
      animator.endAction = null;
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
      // Removing the entry makes the next postStarter build a new Starter bound to the animator
      // passed at that time, rather than reusing one tied to an older wrapper.
      if (this.starters != null) {
        this.starters.remove(view);
      }
    }
    
    /**
     * Holds the view weakly so a queued post does not keep it alive; if the view has been
     * collected by run time, nothing fires.
     */
    class Starter
      implements Runnable
    {
      WeakReference<View> viewRef;
      ViewPropertyAnimatorCompat animator;
      
      Starter(ViewPropertyAnimatorCompat animator, View view)
      {
        this.viewRef = new WeakReference<>(view);
        this.animator = animator;
      }
      
      @Override
      public void run()
      {
        View view = this.viewRef.get();
        if (view != null) {
          BaseImpl.this.runCallbacks(this.animator, view);
        }
      }
    }
  }
  
  /**
   * One method per public call of the wrapper; each receives the wrapper so that implementations
   * can read and clear its actions and its saved layer type.
   */
  interface Impl
  {
    long getDuration(ViewPropertyAnimatorCompat animator, View view);
    
    void alpha(ViewPropertyAnimatorCompat animator, View view, float value);
    
    void setDuration(ViewPropertyAnimatorCompat animator, View view, long time);
    
    void setListener(ViewPropertyAnimatorCompat animator, View view, ViewPropertyAnimatorListener listener);
    
    void setUpdateListener(ViewPropertyAnimatorCompat animator, View view, ViewPropertyAnimatorUpdateListener updateListener);
    
    void setInterpolator(ViewPropertyAnimatorCompat animator, View view, Interpolator interpolator);
    
    void start(ViewPropertyAnimatorCompat animator, View view);
    
    void translationX(ViewPropertyAnimatorCompat animator, View view, float value);
    
    void setStartDelay(ViewPropertyAnimatorCompat animator, View view, long time);
    
    void cancel(ViewPropertyAnimatorCompat animator, View view);
    
    void translationY(ViewPropertyAnimatorCompat animator, View view, float value);
  }
}
