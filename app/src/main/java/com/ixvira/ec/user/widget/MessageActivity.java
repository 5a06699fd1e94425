/*
 * Activity that adds no members of its own, so all of its behavior comes from BaseActivity.
 */
package com.ixvira.ec.user.widget;

import com.ixvira.ec.widget.BaseActivity;

public class MessageActivity extends BaseActivity {
}
