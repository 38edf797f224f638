/*
 * Binds MainActivity's three toolbar TextViews after letting the base binder bind its own fields,
 * and nulls them again on unbind. Each view comes from findRequiredView, which fails with the
 * quoted field name if the layout lacks that id. castView then converts the view to the field's
 * type.
 */
package com.velvalin.cilibobo;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velvalin.cilibobo.base.BaseActivity$$ViewBinder;

public class MainActivity$$ViewBinder<T extends MainActivity> extends BaseActivity$$ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);
        View view;
        view = finder.findRequiredView(source, R.id.toolbar_left, "field 'toolbarLeft'");
        target.toolbarLeft = finder.castView(view, R.id.toolbar_left, "field 'toolbarLeft'");
        view = finder.findRequiredView(source, R.id.toolbar_right, "field 'toolbarRight'");
        target.toolbarRight = finder.castView(view, R.id.toolbar_right, "field 'toolbarRight'");
        view = finder.findRequiredView(source, R.id.toolbar_center, "field 'toolbarCenter'");
        target.toolbarCenter = finder.castView(view, R.id.toolbar_center, "field 'toolbarCenter'");
    }

    @Override public void unbind(T target) {
        // Base fields are released first, in the same order that bind fills them.
        super.unbind(target);
        target.toolbarLeft = null;
        target.toolbarRight = null;
        target.toolbarCenter = null;
    }
}
