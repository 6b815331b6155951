/*
 * VideoView whose measurement keeps the video's aspect ratio inside the space the parent allows,
 * based on mVideoWidth and mVideoHeight.
 */
package com.zf;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class ZVideoView extends VideoView {

	protected int mVideoWidth;
	protected int mVideoHeight;

	public ZVideoView(Context context) {
		super(context);
	}

	public ZVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ZVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
		int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
		// With a 1920x1080 video and 1000x1000 available, 1920*1000 > 1000*1080, so height becomes
		// 1000*1080/1920 = 562; while either size is 0 the default size is kept.
		if (mVideoWidth > 0 && mVideoHeight > 0) {
			if (mVideoWidth * height > width * mVideoHeight) {
				height = width * mVideoHeight / mVideoWidth;
			} else if (mVideoWidth * height < width * mVideoHeight) {
				width = height * mVideoWidth / mVideoHeight;
			}
		}
		setMeasuredDimension(width, height);
	}
}
