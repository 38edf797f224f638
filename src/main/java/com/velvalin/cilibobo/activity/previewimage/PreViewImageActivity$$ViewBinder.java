/*
 * Wires the preview activity's required image view into its field after the parent binder runs,
 * and clears that field after the parent's unbind.
 */
package com.velvalin.cilibobo.activity.previewimage;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.velvalin.cilibobo.R;
import com.velvalin.cilibobo.base.BaseActivity$$ViewBinder;

public class PreViewImageActivity$$ViewBinder<T extends PreViewImageActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails, naming the quoted field, if the layout lacks this view.
    view = finder.findRequiredView(source, R.id.preview_img, "field 'preViewImg'");
    target.preViewImg = finder.castView(view, R.id.preview_img, "field 'preViewImg'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.preViewImg = null;
  }
}
