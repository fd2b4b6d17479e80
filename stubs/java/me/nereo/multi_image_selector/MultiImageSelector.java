// Replacement for the multi-image-selector library, which no registry here serves: starts
// MultiImageSelectorActivity for a result.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class MultiImageSelector {
    private final Intent intent;

    private MultiImageSelector(Context context) {
        intent = new Intent(context, MultiImageSelectorActivity.class);
    }

    public static MultiImageSelector create(Context context) {
        return new MultiImageSelector(context);
    }

    public MultiImageSelector showCamera(boolean show) {
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, show);
        return this;
    }

    public MultiImageSelector count(int count) {
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, count);
        return this;
    }

    // 多选模式，即本替代品唯一的模式
    public MultiImageSelector multi() {
        return this;
    }

    /**
     * Starts at once, while the library first checks storage permission and only shows a toast
     * when it is lacking.
     */
    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
