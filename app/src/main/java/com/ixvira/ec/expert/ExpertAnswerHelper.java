/*
 * Takes the application and a parent view on construction; the constructor body is empty.
 */
package com.ixvira.ec.expert;

import android.view.View;

import com.ixvira.ec.ECApplication;

public class ExpertAnswerHelper {

  public ExpertAnswerHelper(ECApplication mContext, View parentView) {
  }
}
