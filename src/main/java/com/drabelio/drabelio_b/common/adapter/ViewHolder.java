/*
 * A row holder for CommonAdapter. It inflates a row layout once, stores itself as the row view's
 * tag, and caches each child view by id after the first lookup. Because get returns the holder
 * stored on a recycled row, binding code reuses the cached children instead of searching the row
 * again. The setters return the holder so that calls can be chained.
 */
package com.drabelio.drabelio_b.common.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drabelio.drabelio_b.util.ImageLoader;
import com.drabelio.drabelio_b.util.ImageTools;

/**
 * CommonAdapter 的通用ViewHolder: 缓存行内控件
 */
public class ViewHolder {
	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;
	private final Context mContext;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		mContext = context;
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// This tag is how get later recovers the holder from a recycled convertView, so a
		// convertView passed in must be a row created by this class.
		mConvertView.setTag(this);
	}

	/** 复用convertView时取其ViewHolder, 否则新建 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		return (ViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			// The found view is stored so that later calls for the same id skip findViewById.
			mViews.put(viewId, view);
		}
		// The cast is unchecked: asking for the wrong view type fails with a ClassCastException
		// where the caller assigns the result.
		return (T) view;
	}

	/** 网络图片 */
	public ViewHolder setImageByUrl(int viewId, String url) {
		ImageLoader.getInstance().loadImage(url, (ImageView) getView(viewId), mContext);
		return this;
	}

	/** 本地图片文件 */
	public ViewHolder setImageBitmap(int viewId, String path) {
		ImageView view = getView(viewId);
		// Decoding is bounded by 160 by 160, the same bound ChoosePhotoActivity passes when it
		// makes its thumbnails.
		view.setImageBitmap(ImageTools.decodeFile(path, 160, 160));
		return this;
	}
}
