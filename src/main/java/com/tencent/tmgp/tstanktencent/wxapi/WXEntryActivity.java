/*
 * Empty subclass; all of its behavior is inherited from BaseWXEntryActivity.
 */
package com.tencent.tmgp.tstanktencent.wxapi;

import com.tencent.msdk.weixin.BaseWXEntryActivity;

public class WXEntryActivity extends BaseWXEntryActivity {
}
