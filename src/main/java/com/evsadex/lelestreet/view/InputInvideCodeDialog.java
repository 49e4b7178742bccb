/*
 * Collects an invite code, makes sure the user is logged in, and posts the code to the server. The
 * submit listener rejects a blank field, then either calls recommendUser directly or first runs
 * UserFragment.getLogin and calls it from the login success callback. recommendUser strips an
 * optional marker wrapper from the text, builds a JSON body of the token plus obj and sends it
 * through HttpUtils. Results appear as toasts posted through handler; on success the dialog is
 * dismissed and the clipboard text is cleared.
 */
package com.evsadex.lelestreet.view;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.evsadex.lelestreet.R;
import com.evsadex.lelestreet.bean.HttpCallback;
import com.evsadex.lelestreet.bean.LoginCallBack;
import com.evsadex.lelestreet.fragment.UserFragment;
import com.evsadex.lelestreet.utils.AndroidUtils.Logger;
import com.evsadex.lelestreet.view.MyToast;
import com.evsadex.lelestreet.utils.AndroidUtils.SPUtils;
import com.evsadex.lelestreet.utils.HttpUtils;
import com.evsadex.lelestreet.utils.SerializeUtils;
import com.evsadex.lelestreet.utils.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

public class InputInvideCodeDialog extends Dialog {
    private Context mContext;
    EditText mEditText;

    public InputInvideCodeDialog(Context context) {
        super(context, R.style.MyDialog);
        mContext = context;
        setContentView(R.layout.inputinvidecodedialog);
        mEditText = (EditText) findViewById(R.id.codeedit);
        // Together with the blocked back key, this leaves the close button and a successful submit
        // as the dialog's own ways to close.
        setCanceledOnTouchOutside(false);
        Button button = (Button) findViewById(R.id.closebtn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        Button submitbtn = (Button) findViewById(R.id.submitbtn);
        submitbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mEditText.getText().toString().trim().equals("")) {
                    MyToast.showToast(mContext, "请输入邀请码！");
                    return;
                }
                // A result of 0 from checkLoginState leads to a login first; recommendUser then
                // runs only from onSuccess, so a failed login submits nothing.
                if (UserFragment.checkLoginState(mContext) == 0) {
                    UserFragment.getLogin(new LoginCallBack() {
                        @Override
                        public void onFailure() {
                            MyToast.showToast(mContext, "登录失败");
                        }

                        @Override
                        public void onSuccess(String token) {
                            recommendUser();
                        }
                    }, mContext);
                } else {
                    recommendUser();
                }
            }
        });
    }

    public void setText(String s) {
        mEditText.setText(s);
        // Only an empty prefill schedules showSoftInput, 500 ms later on the Timer's own thread; a
        // non-empty one leaves the keyboard alone.
        if (Utils.isEmpty(s)) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(mEditText, 0);
                    // one run only: the timer's thread ends with it
                    timer.cancel();
                }
            }, 500);
        }
    }

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Created while the dialog is constructed, so it posts to the Looper of the constructing
     * thread; the HTTP callbacks use it to run toasts and dismiss there rather than on whatever
     * thread delivers the response.
     */
    Handler handler = new Handler();

    /**
     * Example: "xx☞M12345☜yy" has 12 characters, start 2 and end 9, so the substring is "☞M12345"
     * and the replace leaves "M12345", keeping the M. Text shorter than 11 characters, or text
     * lacking either marker, is sent as typed.
     */
    public void recommendUser() {
        String code = mEditText.getText().toString().trim();
        int start = code.indexOf("☞M");
        int end = code.indexOf("☜", start);
        if (code.length() >= 11 && start >= 0 && end > 0) {
            code = code.substring(start, end).replace("☞", "").replace("☜", "");
        }
        String url = "https://m.shopapp.example/Rebate/Users!recommendUser.action";
        Map<String, Object> map = new HashMap<>();//集合存储要作为json的数据
        Map<String, Object> obj = new HashMap<>();
        obj.put("reCode", code);
        // The token is read from preferences when the request is built, not when the dialog was
        // created.
        map.put("token", SPUtils.getString(mContext, "token"));
        map.put("obj", obj);

        String json = SerializeUtils.object2Json(map);
        HttpUtils.inithttp_data(url, json, new HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MyToast.showToast(mContext, "邀请码提交失败");
                    }
                });
            }

            @Override
            public void onResponse(final int code, final String res) throws IOException {
                Logger.i("邀请码提交返回：" + res);
                try {
                    Gson gson = new Gson();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (code == 0) {
                                MyToast.showToast(mContext, "邀请码提交成功");
                                dismiss();
                                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clipData = clipboard.getPrimaryClip();//获取剪贴板内容
                                if (clipData != null) {
                                    clipboard.setPrimaryClip(clipData);
                                }
                                // Clears the clipboard text after a successful submit, once the
                                // current clip has been set back.
                                clipboard.setText(null);
                            } else {
                                MyToast.showToast(mContext, "邀请码提交失败:" + res.replace("\"", ""));
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
