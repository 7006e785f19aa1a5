/*
 * A vertical LinearLayout with a header of zero height above a child view that the subclass
 * creates. A touch is taken over only for a downward drag past the touch slop, while no refresh is
 * running and the child is at its top. The header then grows by half the drag distance and
 * switches to the release state at 60dp. On release it either stays open at that height while
 * refreshing and calls the listener, or collapses. The owner must call onRefreshComplete to
 * collapse the header after a refresh.
 */
package com.fenrinor.jujin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrinor.jujin.R;

/**
 * 下拉刷新：在可刷新的View顶部下拉，松开时超过头部高度则刷新
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * Header states: pulling below the threshold, past the threshold, and refreshing.
	 */
	private static final int PULL_TO_REFRESH = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;

	private T mRefreshableView;
	private View mHeader;
	private TextView mHeaderText;
	private ProgressBar mHeaderProgress;
	private ImageView mHeaderImage;
	private int mHeaderHeight;
	private int mTouchSlop;
	private float mStartY;
	private int mState = PULL_TO_REFRESH;
	private OnRefreshListener mOnRefreshListener;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mHeader = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		mHeaderText = (TextView) mHeader.findViewById(R.id.pull_to_refresh_text);
		mHeaderProgress = (ProgressBar) mHeader.findViewById(R.id.pull_to_refresh_progress);
		mHeaderImage = (ImageView) mHeader.findViewById(R.id.pull_to_refresh_image);
		// The header starts at height 0, so it stays hidden until a pull.
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// Called from this constructor, before the subclass's own field initializers run, so
		// implementations must not depend on their own fields.
		mRefreshableView = createRefreshableView(context);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// 60dp converted to pixels; at density 2.0 this is 120px.
		mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	protected abstract T createRefreshableView(Context context);

	/** 可刷新的View已在顶部时返回true */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public void onRefreshComplete() {
		setState(PULL_TO_REFRESH, 0);
	}

	private void setState(int state, int headerHeight) {
		mState = state;
		mHeader.getLayoutParams().height = headerHeight;
		mHeader.requestLayout();
		mHeaderProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		mHeaderImage.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		mHeaderText.setText(state == REFRESHING ? R.string.pull_to_refresh_refreshing_label
				: state == RELEASE_TO_REFRESH ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Records the start of every gesture; onTouchEvent measures the pull from this point.
			mStartY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Returning false for upward or small moves leaves the gesture with the child, so it
			// scrolls normally.
			return mState != REFRESHING && event.getY() - mStartY > mTouchSlop && isReadyForPull();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Half of the finger travel, floored at 0. Example with a 120px header: a 250px drag
			// gives 125, which puts the header in the release state, while 200px gives 100 and
			// keeps the pull state.
			int height = Math.max(0, (int) (event.getY() - mStartY) / 2);
			setState(height >= mHeaderHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH, height);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a release past the threshold starts a refresh; any other release or a cancel
			// collapses the header.
			if (mState == RELEASE_TO_REFRESH) {
				// The header is held open at its full height until onRefreshComplete.
				setState(REFRESHING, mHeaderHeight);
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh();
				}
			} else {
				setState(PULL_TO_REFRESH, 0);
			}
			break;
		}
		// Consumes every event, so the gesture stays with this layout once it has been
		// intercepted.
		return true;
	}
}
