/*
 * Binds the activity's recylerView field to the view with that id and fails if the layout lacks
 * it. unbind sets the field back to null, so the view is no longer held.
 */
package com.vallanor.impay.ui.rongfutong;

import android.view.View;

import butterknife.ButterKnife;

import com.vallanor.impay.ui.yjqb.R;

public class BankHeadListActivity$$ViewBinder<T extends BankHeadListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view = finder.findRequiredView(source, R.id.recylerView, "field 'recylerView'");
    target.recylerView = finder.castView(view, R.id.recylerView, "field 'recylerView'");
  }

  @Override public void unbind(T target) {
    target.recylerView = null;
  }
}
