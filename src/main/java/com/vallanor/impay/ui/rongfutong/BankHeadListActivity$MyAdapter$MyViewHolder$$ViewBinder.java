/*
 * Fills a bank row holder's image and text fields from its item view, and each lookup fails if its
 * id is missing from the row layout. unbind sets both fields back to null, so the holder keeps no
 * view references afterwards.
 */
package com.vallanor.impay.ui.rongfutong;

import android.view.View;

import butterknife.ButterKnife;

import com.vallanor.impay.ui.yjqb.R;

public class BankHeadListActivity$MyAdapter$MyViewHolder$$ViewBinder<T extends BankHeadListActivity.MyAdapter.MyViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view = finder.findRequiredView(source, R.id.bank_items_image, "field 'bankItemsImage'");
    target.bankItemsImage = finder.castView(view, R.id.bank_items_image, "field 'bankItemsImage'");
    view = finder.findRequiredView(source, R.id.bank_items_text, "field 'bankItemsText'");
    target.bankItemsText = finder.castView(view, R.id.bank_items_text, "field 'bankItemsText'");
  }

  @Override public void unbind(T target) {
    target.bankItemsImage = null;
    target.bankItemsText = null;
  }
}
