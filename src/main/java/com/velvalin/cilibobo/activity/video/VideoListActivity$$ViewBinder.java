/*
 * Wires the list screen's toolbar_right view into toolbarRightView after the parent binder runs,
 * and nulls that field after the parent's unbind so the view is not held once unbound.
 */
package com.velvalin.cilibobo.activity.video;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velvalin.cilibobo.R;
import com.velvalin.cilibobo.base.BaseActivity$$ViewBinder;

public class VideoListActivity$$ViewBinder<T extends VideoListActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.toolbar_right, "field 'toolbarRightView'");
    target.toolbarRightView = finder.castView(view, R.id.toolbar_right, "field 'toolbarRightView'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.toolbarRightView = null;
  }
}
