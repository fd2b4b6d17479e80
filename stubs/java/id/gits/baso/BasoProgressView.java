// Replacement for the Baso library, which no registry here serves: an error view with a message and a
// button (android.R.id.button1) that runs the listener given to setOnButtonClickListener.
package id.gits.baso;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BasoProgressView extends LinearLayout {
    private TextView message;
    private Button button;

    public BasoProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        message = new TextView(context);
        message.setTextColor(Color.DKGRAY);
        button = new Button(context);
        button.setId(android.R.id.button1);
        button.setText("重新加载");
        addView(message);
        addView(button);
    }

    public void stopAndError(String msg) {
        message.setText(msg);
    }

    public void setOnButtonClickListener(View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }
}
