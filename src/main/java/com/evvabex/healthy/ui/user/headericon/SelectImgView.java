/*
 * Lets the user crop a square region by drawing an adjustable crop frame over the view and
 * reshaping it with touch gestures. setValues copies the initial frame, minimum width and bounds
 * from SetHeadActivity's static fields and must run before the first draw. On each touch-down the
 * gesture listener records which side of the frame, if any, was hit. onScroll then resizes or
 * moves the frame within the limitX/limitY/limitW/limitH box and invalidates, and onDraw repaints
 * from the static start fields, which every instance shares.
 */
package com.evvabex.healthy.ui.user.headericon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.evvabex.healthy.R;

public class SelectImgView extends View {
	
	// 裁剪框 起始点x,y y表示头像在文档中的位置
	public static int startWidth = 0, startHeight = 0, startX = 0, startY = 0;
	// 手操作的范围
	private static final int FINGER_WDITH = 20;
	// 裁剪框线的宽度
	private static final int LINE_WIDTH = 2;
	// 裁剪框最小宽度
	private int limitWidth = 0;
	/**
	 * Side picked at touch-down: 0 top, 1 bottom, 2 left, 3 right, -1 interior (drag moves the
	 * frame); read by onScroll.
	 */
	private int edge = 0;
	/**
	 * True when the touch-down fell inside the frame widened by FINGER_WDITH; onScroll ignores the
	 * gesture otherwise.
	 */
	private boolean isInFrame = false;		// 可移动区是否为头像信息区域
	/**
	 * Handle images drawn at the middle of each side; decoded in setValues, so onDraw needs that
	 * call first.
	 */
	private Bitmap bitmap_h = null, bitmap_v = null;
	
	private Paint mPaint;

	/**
	 * Height-to-width ratio of the frame; at 1.0 every width/height conversion keeps the frame
	 * square, e.g. height 300 gives width 300.
	 */
	public static final double PERCENT = 1.0;
	GestureDetector gestureDetector = new GestureDetector(new GestureListener());

	public SelectImgView(Context context) {
		this(context, null);
	}

	public SelectImgView(Context context, AttributeSet attrs) {
		super( context, attrs );
	}

	// 初始化参数
	public void setValues() {
		// The Paint and both handle bitmaps are only created here, so onDraw would dereference
		// null if this were skipped.
		mPaint = new Paint();
		startWidth = SetHeadActivity.startWidth;
		startHeight = SetHeadActivity.startHeight;
		startX = SetHeadActivity.startX;
		startY = SetHeadActivity.startY;
		limitWidth = SetHeadActivity.minWidth;
		// Every event goes to the detector and is consumed; ACTION_UP forces a final redraw.
		setOnTouchListener(new OnTouchListener() {
			// 绑定触摸事件
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					invalidate();
				}
				return true;
			}
		});
		bitmap_h = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.mv_horizontal);
		bitmap_v = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.mv_vertical);
	}

	/**
	 * Paints four translucent bands around the frame, then the white border, then the four
	 * handles.
	 */
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 填充
		mPaint.setStyle(Paint.Style.FILL);

        // 上
		mPaint.setColor(0x86222222);
		// Top, left, right and bottom bands together tile everything outside the frame out to
		// SetHeadActivity.width/height without overlap.
		canvas.drawRect(0, 0, SetHeadActivity.width, startY, mPaint);
        // 左
		canvas.drawRect(0, startY, startX, startY + startHeight, mPaint);
        // 右
		canvas.drawRect(startX + startWidth, startY, SetHeadActivity.width, startY + startHeight, mPaint);
        // 下
		canvas.drawRect(0, startY + startHeight, SetHeadActivity.width, SetHeadActivity.height, mPaint);

        // 裁剪框左边线
		mPaint.setColor(getResources().getColor(R.color.white));
		// Border lines lie inside the frame rectangle, LINE_WIDTH pixels thick.
		canvas.drawRect(startX, startY, startX + LINE_WIDTH, startY + startHeight, mPaint);
        // 裁剪框上边线
		canvas.drawRect(startX, startY, startX + startWidth, startY + LINE_WIDTH, mPaint);
        // 裁剪框右边线
		canvas.drawRect(startX + startWidth - LINE_WIDTH, startY, startX + startWidth, startY + startHeight, mPaint);
        // 裁剪框下边线
		canvas.drawRect(startX, startY + startHeight - LINE_WIDTH, startX +startWidth, startY + startHeight, mPaint);
        // 裁剪框左边中间的水平形状
		canvas.drawBitmap(bitmap_h,startX - bitmap_h.getHeight() / 2 + 1, startY + startHeight / 2 - bitmap_h.getWidth() / 2, mPaint);
        // 裁剪框右边中间的水平形状
		canvas.drawBitmap(bitmap_h,startWidth + startX - bitmap_h.getHeight() / 2 - 1,startY + startHeight / 2 - bitmap_h.getWidth() / 2, mPaint);
        //  裁剪框上边中间的垂直形状
		canvas.drawBitmap(bitmap_v, startX - bitmap_v.getHeight() / 2 + startWidth / 2, startY - bitmap_v.getWidth() / 2 + 1,mPaint);
        // 裁剪框下边中间的垂直形状
		canvas.drawBitmap(bitmap_v, startX - bitmap_v.getHeight() / 2 + startWidth / 2, startY + startHeight - bitmap_v.getWidth() / 2 - 1, mPaint);
	}

	/**
	 * Strict comparisons against the frame grown by 20px on every side, so a touch just outside a
	 * border still counts.
	 */
	private boolean isInFrame(int x, int y) {
		return x > (startX - FINGER_WDITH) && x < (startX + startWidth + FINGER_WDITH) && y > (startY - FINGER_WDITH) && y < startY + startHeight + FINGER_WDITH;
	}

	/**
	 * Bands are tested top, bottom, left, right in that order, so at corners or on a frame thinner
	 * than about 44px the earlier band wins. Also stores the result in edge.
	 */
	private int isFrameEge(int x, int y) {
		if ( x >= startX && x <= startX + startWidth && y >= startY - FINGER_WDITH && y <= startY + LINE_WIDTH + FINGER_WDITH) {
			edge = 0;
		} else if ( x >= startX && x <= (startX + startWidth) && y <= startY + startHeight + FINGER_WDITH && y >= startY + startHeight - LINE_WIDTH - FINGER_WDITH) {
			edge = 1;
		} else if ( x >= startX - FINGER_WDITH && x <= startX + LINE_WIDTH + FINGER_WDITH && y >= startY && y <= startY + startHeight) {
			edge = 2;
		} else if ( x >= startX -  FINGER_WDITH + startWidth - LINE_WIDTH && x <= startX + startWidth + FINGER_WDITH && y >= startY && y <= startY + startHeight) {
			edge = 3;
		} else {
			edge = -1;
		}
		return edge;
	}

	class GestureListener extends GestureDetector.SimpleOnGestureListener {
		/**
		 * Resets the hit state for each new gesture before classifying the touch point.
		 */
		public boolean onDown(MotionEvent e) {
			if (e.getAction() == MotionEvent.ACTION_DOWN) {
				isInFrame = false;
				isFrameEge( (int) e.getX(), (int) e.getY() );
				isInFrame = isInFrame((int) e.getX(),(int) e.getY());
			}
			return super.onDown(e);
		}

		public void onLongPress(MotionEvent e) {
			// 长按事件
			super.onLongPress(e);
		}

		/**
		 * Flings are consumed without moving the frame.
		 */
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return true;
		}

		/**
		 * distanceX/Y are the previous minus the current position, so dragging up or left gives
		 * positive values.
		 */
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			boolean isChange = false;
			if (isInFrame) {
				// 上下边
				if (edge == 0 || edge == 1) {
					int twidth = 0, theight = 0, tx = 0, ty = 0;
					if (edge == 1) {
						// 下边
						theight = startHeight - (int) distanceY * 2;
						// Resizing is symmetric about the centre. Example: frame x=100, y=200,
						// size 300; top edge dragged up 10 (distanceY=10) gives tx=90, ty=190,
						// height 320, so the bottom moves from 500 to 510.
						tx = startX + (int) (distanceY / PERCENT);
						ty = startY + (int) (distanceY);
					} else {
						// 上边
						theight = startHeight + (int) distanceY * 2;
						tx = startX - (int) (distanceY / PERCENT);
						ty = startY - (int) (distanceY);
					}
					// Pull the candidate origin back to the bound's left/top edge.
					if (tx <= SetHeadActivity.limitX) {
						tx = SetHeadActivity.limitX;
					}
					if (ty <= SetHeadActivity.limitY) {
						ty = SetHeadActivity.limitY;
					}
					twidth = (int) (theight / PERCENT);
					// If doubling would cross the right or bottom bound, the frame grows by the
					// drag once instead of twice. x moves by half the drag, and for the bottom
					// edge it is pushed left so the right side stays inside the bound.
					if (ty + theight >= SetHeadActivity.limitY + SetHeadActivity.limitH
							|| tx + twidth >= SetHeadActivity.limitW + SetHeadActivity.limitX
					) {
						if (edge == 1) {
							// 下边
							theight = startHeight - (int) distanceY;
							tx = startX + (int) (distanceY / 2.0F / PERCENT);
							if ((int) (theight / PERCENT) + tx >= SetHeadActivity.limitW + SetHeadActivity.limitX) {
								tx = SetHeadActivity.limitW + SetHeadActivity.limitX - (int) (theight / PERCENT);
							}
							if (tx <= SetHeadActivity.limitX) {
								tx = SetHeadActivity.limitX;
							}
						} else {
							// 上边
							if (tx + twidth < SetHeadActivity.limitW + SetHeadActivity.limitX
									&& tx > SetHeadActivity.limitX) {
								tx = startX - (int) (distanceY / 2.0F / PERCENT);
							}
							theight = startHeight + (int) distanceY;
						}
						twidth = (int) (theight / PERCENT);
					}
					// The candidate is committed only if it fits the bound and is no narrower than
					// limitWidth; otherwise this scroll step changes nothing.
					if ( tx >= SetHeadActivity.limitX && ty >= SetHeadActivity.limitY
							  && tx + twidth <= SetHeadActivity.limitW + SetHeadActivity.limitX
							 && ty + theight <= SetHeadActivity.limitY + SetHeadActivity.limitH
							 && twidth >= limitWidth
					         && twidth <= SetHeadActivity.limitW 
					         && theight <= SetHeadActivity.limitH
	                ) {
						startHeight = theight;
						startWidth = twidth;
						startX = tx;
						startY = ty;
						isChange = true;
					}
				} else if (edge == 2 || edge == 3) {
					// 左右边
					int twidth = 0, theight = 0, tx = 0, ty = 0;
					// Mirror of the vertical case. Dragging the left edge left 10 (distanceX=10)
					// moves x and y back 10 and adds 20 to the width.
					if (edge == 2) {
						// 左边
						tx = startX - (int) (distanceX);
						ty = startY - (int) (distanceX * PERCENT);
						twidth = startWidth + (int) (distanceX * 2);
					} else {
						// 右边
						tx = startX + (int) (distanceX);
						ty = startY + (int) (distanceX * PERCENT);
						twidth = startWidth - (int) (distanceX * 2);
					}
					theight = (int) (twidth * PERCENT);
					if (tx <= SetHeadActivity.limitX) {
						tx = SetHeadActivity.limitX;
					}
					if (ty <= SetHeadActivity.limitY) {
						ty = SetHeadActivity.limitY;
					}
					// On hitting the bottom or right bound, width grows by one drag step. It grows
					// by two only when only the bottom is hit, and y is then re-anchored so the
					// bottom sits on the bound, never above limitY.
					if (ty + theight >= SetHeadActivity.limitY + SetHeadActivity.limitH
							|| tx + twidth >= SetHeadActivity.limitW + SetHeadActivity.limitX
					) {
						if (edge == 2) {
							// 左边向左分
							twidth = startWidth + (int) (distanceX);
							if (ty + theight >= SetHeadActivity.limitY + SetHeadActivity.limitH
									&& tx + twidth >= SetHeadActivity.limitX + SetHeadActivity.limitW ) {
								tx = SetHeadActivity.limitX + SetHeadActivity.limitW - twidth;
								ty = startY - (int) (distanceX * PERCENT);
							} else if (ty + theight >= SetHeadActivity.limitY + SetHeadActivity.limitH
							) {
								ty = startY - (int) (distanceX * PERCENT);
								twidth = startWidth + (int) (distanceX) * 2;
							}
						} else {
							// 右边向右分
							twidth = startWidth - (int) (distanceX);
							if (ty + theight >= SetHeadActivity.limitY + SetHeadActivity.limitH
							 && tx == SetHeadActivity.limitX) {
								ty = startY + (int) (distanceX * PERCENT);
							} else if (ty + theight >= SetHeadActivity.limitY + SetHeadActivity.limitH
							) {
								ty = startY + (int) (distanceX * PERCENT);
								twidth = startWidth - (int) (distanceX) * 2;
							}
						}

						theight = (int) (twidth * PERCENT);
						if (ty + theight >= SetHeadActivity.limitY + SetHeadActivity.limitH
						) {
							ty = SetHeadActivity.limitY + SetHeadActivity.limitH - theight;
						}
						if (ty <= SetHeadActivity.limitY) {
							ty = SetHeadActivity.limitY;
						}
					}
					// Same acceptance test as the vertical branch; a rejected candidate leaves the
					// frame untouched.
					if ( ty >= SetHeadActivity.limitY && tx >= SetHeadActivity.limitX
							  && tx + twidth <= SetHeadActivity.limitW + SetHeadActivity.limitX
							 && ty + theight <= SetHeadActivity.limitY + SetHeadActivity.limitH
							 && twidth >= limitWidth
					         && twidth <= SetHeadActivity.limitW 
					         && theight <= SetHeadActivity.limitH
	                ) {
						startHeight = theight;
						startWidth = twidth;
						startX = tx;
						startY = ty;
						isChange = true;
					}
				} else {
					// 移动裁剪框
					int tx = 0, ty = 0;
					// Interior drag: the frame keeps its size and is shifted by the drag if it
					// stays strictly inside the bound.
					if (startX - (int) (distanceX) > SetHeadActivity.limitX
							&& startY - (int) (distanceY) > SetHeadActivity.limitY
							&& startX - (int) (distanceX) + startWidth <
							SetHeadActivity.limitW + SetHeadActivity.limitX
							&& startY - (int) (distanceY) + startHeight <
							SetHeadActivity.limitH + SetHeadActivity.limitY) {
						startX -= (int) (distanceX);
						startY -= (int) (distanceY);
						isChange = true;
					} else {
						// Otherwise each axis moves only if the far side stays within the bound,
						// then the origin is clamped up to limitX/limitY. Example: limitX=0 and
						// x=5 dragged left 10 gives tx=-5, so x becomes 0.
						tx = startX  - (int) (distanceX );
						ty = startY  - (int) (distanceY );
						if (ty <= (SetHeadActivity.limitH + SetHeadActivity.limitY) - startHeight) {
							startY = ty;
						}
						if (tx <= SetHeadActivity.limitW + SetHeadActivity.limitX - startWidth) {
							startX = tx;
						}
						if (tx <= SetHeadActivity.limitX) {
							startX = SetHeadActivity.limitX;
						}
						if (ty <= SetHeadActivity.limitY) {
							startY = SetHeadActivity.limitY;
						}
						isChange = true;
					}
				}
			}
			if (isChange) {
				invalidate();
			}
			// Returning false does not stop the touch listener, which still reports the event as
			// consumed.
			return false;
		}
	}
}
