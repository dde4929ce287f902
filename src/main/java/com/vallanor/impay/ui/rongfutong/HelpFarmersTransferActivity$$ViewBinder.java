/*
 * Connects the transfer screen's views to the activity's fields through ButterKnife's finder and
 * sends clicks on the swipe, next and back-step buttons to the activity's one onViewClicked
 * handler. bind must run before any of these fields is read, and unbind releases them again. The
 * back-step button gets only a click listener and has no field.
 */
package com.vallanor.impay.ui.rongfutong;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.vallanor.impay.ui.yjqb.R;

public class HelpFarmersTransferActivity$$ViewBinder<T extends HelpFarmersTransferActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so a layout that lacks any of these ids fails here at bind time, and
   * the quoted description appears in the error message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.etRecvCardNo, "field 'etRecvCardNo'");
    target.etRecvCardNo = finder.castView(view, R.id.etRecvCardNo, "field 'etRecvCardNo'");
    view = finder.findRequiredView(source, R.id.btnSwipe, "field 'btnSwipe' and method 'onViewClicked'");
    target.btnSwipe = finder.castView(view, R.id.btnSwipe, "field 'btnSwipe'");
    // The debouncing listener folds rapid repeated taps into a single onViewClicked call, so one
    // quick double tap does not start the card reader twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.etConfirmCardNo, "field 'etConfirmCardNo'");
    target.etConfirmCardNo = finder.castView(view, R.id.etConfirmCardNo, "field 'etConfirmCardNo'");
    view = finder.findRequiredView(source, R.id.layoutRecvCardNo, "field 'layoutRecvCardNo'");
    target.layoutRecvCardNo = finder.castView(view, R.id.layoutRecvCardNo, "field 'layoutRecvCardNo'");
    view = finder.findRequiredView(source, R.id.tvAccount, "field 'tvAccount'");
    target.tvAccount = finder.castView(view, R.id.tvAccount, "field 'tvAccount'");
    view = finder.findRequiredView(source, R.id.layoutShowAccount, "field 'layoutShowAccount'");
    target.layoutShowAccount = finder.castView(view, R.id.layoutShowAccount, "field 'layoutShowAccount'");
    view = finder.findRequiredView(source, R.id.etAmount, "field 'etAmount'");
    target.etAmount = finder.castView(view, R.id.etAmount, "field 'etAmount'");
    view = finder.findRequiredView(source, R.id.layoutInputAmount, "field 'layoutInputAmount'");
    target.layoutInputAmount = finder.castView(view, R.id.layoutInputAmount, "field 'layoutInputAmount'");
    view = finder.findRequiredView(source, R.id.btnNext, "field 'btnNext' and method 'onViewClicked'");
    target.btnNext = finder.castView(view, R.id.btnNext, "field 'btnNext'");
    // The next button is bound to the same handler, which picks its action from whichever step
    // layout is visible.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // This button has no matching field, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.btn_pre, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Only the nine bound fields are nulled, so the activity no longer holds the views; the click
   * listeners stay attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.etRecvCardNo = null;
    target.btnSwipe = null;
    target.etConfirmCardNo = null;
    target.layoutRecvCardNo = null;
    target.tvAccount = null;
    target.layoutShowAccount = null;
    target.etAmount = null;
    target.layoutInputAmount = null;
    target.btnNext = null;
  }
}
