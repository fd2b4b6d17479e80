/*
 * Shared activity base that adds nothing beyond the push SDK's InstrumentedActivity.
 */
package cn.com.welrara.tnsh.base;

import cn.jpush.android.api.InstrumentedActivity;

public class BaseActivity extends InstrumentedActivity {
}
