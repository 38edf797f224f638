/*
 * Binds the video_view widget to VideoViewBaiduActivity.videoView after the base binder has bound
 * the toolbar, and clears it on unbind after the base has cleared the toolbar.
 */
package com.velvalin.cilibobo.activity.video;

import android.view.View;

import butterknife.ButterKnife;

import com.velvalin.cilibobo.R;
import com.velvalin.cilibobo.base.BaseActivity$$ViewBinder;

public class VideoViewBaiduActivity$$ViewBinder<T extends VideoViewBaiduActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.video_view, "field 'videoView'");
    target.videoView = finder.castView(view, R.id.video_view, "field 'videoView'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.videoView = null;
  }
}
