/*
 * Three circles in a row, each growing from nothing and shrinking back. Delays of 0, 160 and 320
 * ms make the swell travel from left to right.
 */
package com.evvabex.healthy.views.dialog.style;

import android.animation.ValueAnimator;
import android.graphics.Rect;

import com.evvabex.healthy.views.dialog.animation.SpriteAnimatorBuilder;
import com.evvabex.healthy.views.dialog.sprite.CircleSprite;
import com.evvabex.healthy.views.dialog.sprite.Sprite;
import com.evvabex.healthy.views.dialog.sprite.SpriteContainer;

public class ThreeBounce extends SpriteContainer {


  @Override
  public Sprite[] onCreateChild() {
    return new Sprite[]{
        new Bounce(),
        new Bounce(),
        new Bounce()
    };
  }

  @Override
  public void onChildCreated(Sprite... sprites) {
    super.onChildCreated(sprites);
    sprites[1].setAnimationDelay(160);
    sprites[2].setAnimationDelay(320);
  }

  @Override
  protected void onBoundsChange(Rect bounds) {
    super.onBoundsChange(bounds);
    Rect rect = clipSquare(bounds);
    // Each circle is width/4 across and starts at left + width*i/3. For a 120px square, the radius
    // is 15 and the circles sit at x 0, 40 and 80, each 30 wide and centered vertically.
    int radius = rect.width() / 8;
    int top = rect.centerY() - radius;
    int bottom = rect.centerY() + radius;
    for (int i = 0; i < getChildCount(); i++) {
      int l = rect.width() * i / 3 + rect.left;
      getChildAt(i).setDrawBounds(l, top, l + radius * 2, bottom);
    }
  }

  private class Bounce extends CircleSprite {

    Bounce() {
      setScale(0.0f);
    }

    @Override
    public ValueAnimator onCreateAnimation() {
      float fractions[] = new float[]{0f, 0.4f, 0.8f, 1f};
      // Reaches full size at 40% of the 1.4 s cycle, is gone by 80%, and stays hidden to the end.
      return new SpriteAnimatorBuilder(this).
          scale(fractions, 0f, 1f, 0.0f, 0f).
          duration(1400).
          easeInOut(fractions).
          build();
    }
  }
}
