/*
 * Holds the options for the multi-image picker: how many images may be chosen, the selection mode,
 * whether a camera entry is shown, and which images start out selected. Instances can't be changed
 * once built and are made only through Builder. parseBuilder copies an existing config back into a
 * Builder so that one field can be changed. getDefaultConfig gives nine images, mode 1, no camera
 * and no preselection.
 */
package com.evvabex.healthy.photochoser.takephoto;

import com.evvabex.healthy.photochoser.model.ImageInfo;

import java.util.ArrayList;

public class TakePhotoConfig {
	// 默认选图张数
	private int limit = 9;
	// 默认选图方式
	private int selectmodel = 1;
	// 是否显示拍照
	private boolean showcarema = false;

	/**
	 * Null means nothing is preselected; the picker caller turns each entry's imagePath into a
	 * preselected path.
	 */
	private ArrayList<ImageInfo> defaultSelectedList = null;

	private TakePhotoConfig(Builder builder) {
		limit = builder.limit;
		selectmodel = builder.selectmodel;
		showcarema = builder.showcarema;
		defaultSelectedList = builder.defaultSelectedList;
	}

	/**
	 * Copies all four fields so a caller can override just one; for example, setLimit(1) on the
	 * defaults yields a single-image config with everything else unchanged.
	 */
	public static Builder parseBuilder(TakePhotoConfig photoConfig) {
		Builder builder = new Builder();
		builder.setLimit(photoConfig.getLimit());
		builder.setSelectmodel(photoConfig.getSelectmodel());
		builder.setShowcarema(photoConfig.isShowcarema());
		builder.setDefaultSelectedList(photoConfig.getDefaultSelectedList());
		return builder;
	}

	public int getLimit() {
		return limit;
	}

	public int getSelectmodel() {
		return selectmodel;
	}

	public boolean isShowcarema() {
		return showcarema;
	}

	public ArrayList<ImageInfo> getDefaultSelectedList() {
		return defaultSelectedList;
	}
	
	public static TakePhotoConfig getDefaultConfig(){
		return new Builder().setLimit(9).setSelectmodel(1).setShowcarema(false).setDefaultSelectedList(null).build();
	}

	public static class Builder {

		// 默认选图张数
		private int limit;
		// 默认选图方式
		private int selectmodel;
		// 是否显示拍照
		private boolean showcarema = false;

		private ArrayList<ImageInfo> defaultSelectedList;

		public Builder setLimit(int limit) {
			this.limit = limit;
			return this;
		}

		public Builder setSelectmodel(int selectmodel) {
			this.selectmodel = selectmodel;
			return this;
		}

		public Builder setShowcarema(boolean showcarema) {
			this.showcarema = showcarema;
			return this;
		}

		public Builder setDefaultSelectedList(
				ArrayList<ImageInfo> defaultSelectedList) {
			this.defaultSelectedList = defaultSelectedList;
			return this;
		}

		public TakePhotoConfig build() {
			return new TakePhotoConfig(this);
		}

	}

}
