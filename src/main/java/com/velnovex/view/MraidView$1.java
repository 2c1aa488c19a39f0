package com.velnovex.view;

import android.view.View;

/**
 * Sends every tap on the attached view to the owning MraidView's handleClick.
 */
final class MraidView$1 implements View.OnClickListener {
  final com.velnovex.view.MraidView this$0;

  MraidView$1(com.velnovex.view.MraidView paramMraidView) {
    this$0 = paramMraidView;
  }

  @Override
  public final void onClick(View view) {
    this$0.handleClick();
  }
}
