/*
 * Callback that list holders use to report a click, a model changed in place, or a tap that needs
 * login.
 */
package com.ixvira.ec.expert;

import android.view.View;

public interface ChangeListener<T> {
  void onClick(View view, T obj, int position);
  void updateAfterChange(T data, int updateType);
  void noLogin();
}
