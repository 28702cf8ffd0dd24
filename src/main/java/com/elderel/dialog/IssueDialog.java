/*
 * Shows a dialog without a title bar, built from the issue_dialog layout with two buttons. The log
 * button opens LoginActivity and finishes the screen the dialog was created with. The cel button
 * only dismisses the dialog. The constructor stores the context, a name and a listener, and
 * onCreate looks up the views and wires both buttons.
 */
package com.elderel.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.elderel.R;
import com.elderel.activity.LoginActivity;

public class IssueDialog extends Dialog {

    private OnCustomDialogListener customDialogListener;

    private String name;

    public interface OnCustomDialogListener {
        public void back(String name);
    }
    public IssueDialog(Context context, String name,
                            OnCustomDialogListener customDialogListener) {
        super(context);
        // Kept because the click handler needs it both to start LoginActivity and to finish the
        // hosting screen.
        this.context=context;
        this.name=name;
        this.customDialogListener = customDialogListener;
    }

    TextView etName;
    Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, because Android rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.issue_dialog);

        etName = (TextView) findViewById(R.id.qishi);

        Button log=(Button)findViewById(R.id.log);
        Button cel=(Button)findViewById(R.id.cel);

        log.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hosting screen is finished right after LoginActivity starts. This relies on
                // the constructor's context being an Activity, or the cast throws
                // ClassCastException after the new screen has already been launched.
                Intent intent =new Intent(context,LoginActivity.class);
                context.startActivity(intent);
                ((Activity) context).finish();

            }
        });

        cel.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

            }
        });


    }

}
