/*
 * Lets the user pick a new name. complete() posts the typed name and the stored token to one
 * endpoint, and reads the boolean data field of the reply. If data is false, the name is free:
 * resetname() posts the same two fields to a second endpoint and the screen goes back to
 * FiveActivity. If data is true, the shared dialog shows a name-taken message and handler closes
 * it three seconds later. The intent and the dialog are built once in onCreate and reused by
 * complete() and back().
 */
package com.elderel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.message.PushAgent;
import com.elderel.R;
import com.elderel.http.Const;
import com.elderel.util.PrefUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetNameActivity extends Activity{
    /**
     * Holds the new name. resetname() reads it again when the first reply arrives, so the second
     * request sends whatever text the field holds at that moment.
     */
    public EditText edt;
    /**
     * Built in onCreate to open FiveActivity. back() uses it, and so does the name-free branch of
     * complete().
     */
    Intent intent;
    int id;
    AlertDialog.Builder builder = null;
    /**
     * Created once in onCreate and reused. complete() sets its message and size each time it is
     * shown, and handler dismisses it.
     */
    AlertDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_name);
        PushAgent.getInstance(this).onAppStart();
        edt=(EditText) findViewById(R.id.newname);
        intent=new Intent(ResetNameActivity.this,FiveActivity.class);
        // The second argument is a theme constant, not an R.style resource.
        builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_DARK);
        //使用dialog来显示报错信息
        dialog = builder.create();
    }
    /**
     * Called only from complete() once the name is found free. Only a transport failure is
     * reported, as a short toast.
     */
    public void resetname(){
        HttpUtils http=new HttpUtils();
        RequestParams params=new RequestParams();
        String name=edt.getText().toString();
        params.addBodyParameter("token", PrefUtil.getStringPref(getApplicationContext(), "token"));
        params.addBodyParameter("name",name);
        http.send(HttpRequest.HttpMethod.POST, Const.web_restname, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String s = responseInfo.result;

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(getApplicationContext(),"更改失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Click handler that checks the name first. The reply must be JSON with a boolean data field.
     * Bad JSON or a missing field only prints a stack trace and leaves the screen unchanged.
     */
    public void complete(View v){
        RequestParams params=new RequestParams();
        String name=edt.getText().toString();
        params.addBodyParameter("token", PrefUtil.getStringPref(getApplicationContext(), "token"));
        params.addBodyParameter("name",name);
        HttpUtils http=new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, Const.web_nickname, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String s = responseInfo.result;
                        try {
                            JSONObject json=new JSONObject(s);
                             boolean data=json.getBoolean("data");

                            // This branch starts resetname() and then leaves the screen at once,
                            // without waiting for that second reply.
                            if (!data){
                                resetname();

                                startActivity(intent);
                                finish();
                            }else{
                                dialog.setMessage("用户名已存在,\n请重新输入！");
                                dialog.show();
                                // The window is sized after show(), to 355 by 400 pixels, so the
                                // values apply to the window now on screen.
                                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                                lp.width = 355;
                                lp.height = 400;
                                dialog.getWindow().setAttributes(lp);
                                // Message 1 reaches handler after 3000 ms and dismisses the
                                // dialog. Each name-taken reply queues its own delayed message.
                                handler.sendEmptyMessageDelayed(1,3000);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(getApplicationContext(),"请查看网络 ", Toast.LENGTH_SHORT).show();
                    }
                });

    }
    public void back(View v){
        startActivity(intent);
        finish();
    }
    /**
     * Created while the activity object is built, so it is bound to the looper of the thread that
     * constructs the activity. Any what value other than 1 is ignored.
     */
    public Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // message 1 closes the error dialog
            switch (msg.what){
                case 1:
                    dialog.dismiss();
                    break;
            }

        }
    };
}
