/*
 * An ImageView that shows an animation as its background and sizes itself to keep that drawable's
 * proportions. setLogo stores the drawable and starts it. onMeasure then reads the stored
 * drawable's intrinsic size. The default display's orientation picks which side comes from the
 * parent and which is derived. Until setLogo is called, the derived side is 0.
 */
package directory.jewish.jewishdirectory.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

public class BannerView extends ImageView
{

  /**
   * Read by onMeasure for its intrinsic size; null until setLogo runs.
   */
  public Drawable logo;

  public BannerView(Context context)
  {
    super(context);
  }

  public BannerView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public BannerView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  public void setLogo(AnimationDrawable anim)
  {
    logo = anim;
    setBackgroundDrawable(logo);
    invalidate();
    // The animation is attached as the background before it is started.
    anim.start(); // Start the animation
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    Log.e("BannerView", "!!!!!onMeasure display width=" + display.getWidth() + ", height=" + display.getHeight());
    // Portrait: fill the width and keep the logo's aspect ratio; landscape: fill the height
    if(display.getWidth() < display.getHeight())
    {
      int width = MeasureSpec.getSize(widthMeasureSpec);
      int height = 0;

      if (logo != null) {
        // Integer math, truncating: a 200x50 drawable in an 800 px width gives 50*800/200 = 200 px
        // high.
        height = ((logo.getIntrinsicHeight() * width) / logo.getIntrinsicWidth());
      }
      setMeasuredDimension(width, height);
    }
    else
    {
      int height = MeasureSpec.getSize(heightMeasureSpec);
      int width = 0;

      if (logo != null) {
        // A 200x50 drawable in a 100 px height gives 200*100/50 = 400 px wide.
        width = ((logo.getIntrinsicWidth() * height) / logo.getIntrinsicHeight());
      }
      setMeasuredDimension(width, height);
    }
  }
}
