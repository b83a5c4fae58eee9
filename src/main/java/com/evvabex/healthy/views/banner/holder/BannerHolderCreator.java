/*
 * Factory interface that creates banner view holders of type VH.
 */
package com.evvabex.healthy.views.banner.holder;

/**
 * 用于创建BannerViewHolder
 *
 */
public interface BannerHolderCreator<VH extends BannerViewHolder> {
  VH createViewHolder();
}
