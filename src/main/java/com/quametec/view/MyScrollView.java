/*
 * A ScrollView whose single child and a separately supplied background ImageView are dragged down
 * together when the view is already scrolled to the top. The child moves by a third of the finger
 * travel and the image by a tenth, which gives a parallax pull-down effect. Both resting positions
 * are saved on the first moving step and restored by animation(), which clears them again.
 * setImageView and setOnHeaderRefreshListener are expected to be called before the user touches
 * the view, because the touch handling reads both without checks.
 */
package com.quametec.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.quametec.tools.AutoInsertLab;

/**
 * 自定义ScrollView
 *
 */
public class MyScrollView extends ScrollView {

	private ImageView imageView;
	private View inner;
	/**
	 * y is the y of the previous move event, y1 the y at touch-down and y2 the y at release.
	 */
	private float y,y1,y2;
	private Rect normal = new Rect();  // 内部布局的矩形
	private Rect bkgImg = new Rect();  // 背景图片的矩形
	/**
	 * initTop is the image's resting top edge, set in setImageView; an image top above it means
	 * the image has been pushed upward.
	 */
	private int initTop,initbottom,initInnerTop,initInnerBottom;//初始位置
	/**
	 * While isCount is false, the next move only records y and uses a delta of 0; isMoveing turns
	 * true once the scroll position is at the top.
	 */
	private boolean isCount = false,isMoveing = false; // 是否开始计算，是否发生移动
	private int top,bottom;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
		// -50 dp is converted to pixels, so the threshold scales with screen density.
		initTop = AutoInsertLab.dip2px(getContext(), -50);
		this.initInnerTop = 0;
	}

	@Override
	protected void onFinishInflate() {
		if (getChildCount() > 0) {
			// Only the first child is moved by the pull; with no child, inner stays null and
			// touches behave as in a plain ScrollView.
			inner = getChildAt(0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (inner != null) {
			commOnTouchEvent(ev);
		}
		// super is always called, so normal scrolling still runs alongside the custom layout
		// shifts.
		return super.onTouchEvent(ev);
	}

	/**
	 * 触摸事件
	 * 
	 * @param ev
	 */
	public void commOnTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// 手指按下.
			y1 = ev.getY();
			top = imageView.getTop();
			bottom = imageView.getBottom();
			break;
		case MotionEvent.ACTION_UP:
			//下拉到某一程度松开触发事件
			y2 = ev.getY();
			// A positive y2 - y1 means the finger ended lower than it started, e.g. down at 100
			// and up at 260, so the refresh callback fires and both views animate back.
			if(isMoveing && y2 - y1 > 0){
				mOnHeaderRefreshListener.onHeaderRefresh(this);
				animation();
			}else if(isMoveing && imageView.getTop()<initTop){
				//当松开时图片处于上移状态，则回到原来的位置
				initbottom= initTop+imageView.getHeight();
				initInnerBottom = initInnerTop+inner.getHeight();
				imageView.layout(imageView.getLeft(), initTop,imageView.getRight(), initbottom);
				inner.layout(inner.getLeft(), initInnerTop, inner.getRight(), initInnerBottom);
			}
			isCount = false;
			isMoveing = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// 滑动时移动.
			float preY = y;// 上一次的y坐标
			float nowY = ev.getY();// 时时y坐标
			int deltaY = (int) (nowY - preY);// 滑动距离
			if(!isCount){
				// For example, the first move after touch-down would otherwise subtract a y left
				// over from an earlier gesture.
				deltaY = 0; // 在这里要记录y坐标，等y坐标有变化时再进行计算，否则第一次进 行滑动的时候，就会加很大的偏移量
			}
			//当下拉刷新时手指往上滑，则界面不断还原到正常界面
			if(deltaY<0&&imageView.getTop()<initTop){
				// On an upward drag while the image sits above initTop, only y is recorded and
				// nothing is laid out.
				y = nowY;
				isCount = false;
				break;
			}
			isNeedMove();// 是否需要移动布局
			// Integer division drops small steps: a delta of 30 moves the child 10 px and the
			// image 3 px, while a delta under 10 leaves the image still.
			if (isMoveing) {
				// The rest positions are saved only once per pull, so later moves cannot overwrite
				// them until animation() empties the rects.
				if(normal.isEmpty()){
					// 保存正常的布局位置
					normal.set(inner.getLeft(), inner.getTop(), inner.getRight(),
							inner.getBottom());
					bkgImg.set(imageView.getLeft(),imageView.getTop(), imageView.getRight(),
							imageView.getBottom());
				}
				// 移动布局
				inner.layout(inner.getLeft(), inner.getTop() + deltaY / 3,
						inner.getRight(), inner.getBottom() + deltaY / 3);
				top = top + deltaY /10;
				bottom = bottom + deltaY / 10;
				//背景图片移动
				imageView.layout(imageView.getLeft(), imageView.getTop() + deltaY / 10,
						imageView.getRight(), imageView.getBottom() + deltaY / 10);
			}
			isCount = true; // 这样就保证了这时候y坐标的变化就是y的偏移量
			y = nowY;
			break;
		default:
			break;
		}
	}

	/**
	 * 回缩动画
	 */
	public void animation() {
		// 开启移动动画
		TranslateAnimation taa = new TranslateAnimation(0, 0, imageView.getTop()
				-bkgImg.top ,
				0);
		// Each view is laid out at its saved position at once, while its 200 ms translate
		// animation draws it sliding back from its offset.
		taa.setDuration(200);
		imageView.startAnimation(taa);
		// 设置回到正常的布局位置
		imageView.layout(bkgImg.left, bkgImg.top, bkgImg.right, bkgImg.bottom);

		TranslateAnimation ta = new TranslateAnimation(0, 0, inner.getTop(),
				normal.top);
		ta.setDuration(200);
		inner.startAnimation(ta);
		inner.layout(normal.left, normal.top, normal.right, normal.bottom);
		// Emptying the rects lets the next pull save fresh rest positions and makes
		// isNeedAnimation return false.
		normal.setEmpty();
		bkgImg.setEmpty();
		isCount = false;
		y = 0;
	}

	// 是否需要开启回缩动画
	public boolean isNeedAnimation() {
		// True from the first moving step of a pull until animation() runs.
		return !normal.isEmpty();
	}

	/**
	 * 判断是否需要移动，getScrollY()表示滚动的距离，如果处于初始化的位状态（即显示到了头部），
	 * 这时候getScrollY()一定是0，所以只要出现了y坐标偏移就需要执行移动动作
	 */
	public void isNeedMove() {
		int scrollY = getScrollY();
		// isMoveing is only set true here; it is reset only on release.
		if (scrollY == 0) {
			isMoveing = true;
		}
	}

	public interface OnHeaderRefreshListener {

		/**
		 * 下拉刷新的回调方法
		 * 
		 * @param view
		 */
		void onHeaderRefresh( MyScrollView view);
	}

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	
	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		this.mOnHeaderRefreshListener = headerRefreshListener;
	}
}
