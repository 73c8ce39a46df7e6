package com.zenvolio.core.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.zenvolio.core.R;

/**
 * Celebrates a check-in: type 1 a point, type 2 the last point of the trip.
 */
public class SignCelebrateDialog extends Dialog {

    public SignCelebrateDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_sign_celebrate);
    }

    public void setType(int type) {
        ((TextView) findViewById(R.id.celebrate_text)).setText(type == 2 ? "全部签到完成！" : "签到成功！");
    }
}
