/*
 * Binds the download list view for DownloadManagerActivity after letting the base binder handle
 * the toolbar, so both fields are set before initView runs, and clears them again on unbind.
 */
package com.velvalin.cilibobo.activity.download;

import android.view.View;

import butterknife.ButterKnife;

import com.velvalin.cilibobo.R;
import com.velvalin.cilibobo.base.BaseActivity$$ViewBinder;

public class DownloadManagerActivity$$ViewBinder<T extends DownloadManagerActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails, naming the quoted field, when the layout has no lv_downloads view.
    view = finder.findRequiredView(source, R.id.lv_downloads, "field 'downloadList'");
    target.downloadList = finder.castView(view, R.id.lv_downloads, "field 'downloadList'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.downloadList = null;
  }
}
