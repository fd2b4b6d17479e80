// Replacement for the FlycoDialog library, which no registry here serves: the button listener.
package com.flyco.dialog.listener;

public interface OnBtnClickL {
    void onBtnClick();
}
