/*
 * Collects an order number from the user and submits it to the server. The submit button rejects
 * blank input, makes sure the user is logged in through UserFragment, and then calls
 * userSubmitOrder, which posts the token and the order number as JSON through HttpUtils. Network
 * callbacks are posted back through the shared Handler before any toast or dismiss runs. On
 * success the dialog closes and the clipboard text is cleared. Neither outside touches nor the
 * back key close it.
 */
package com.evsadex.lelestreet.view;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.evsadex.lelestreet.R;
import com.evsadex.lelestreet.bean.HttpCallback;
import com.evsadex.lelestreet.bean.LoginCallBack;
import com.evsadex.lelestreet.fragment.UserFragment;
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

public class InputOrderDialog extends Dialog{
    private Context mContext;
	EditText mEditText;
    /**
     * This Handler is bound to the looper of the thread that builds the dialog, so the dialog must
     * be constructed on a thread that has a looper, normally the main one. Every HTTP callback is
     * posted through it.
     */
    Handler h = new Handler();

    public InputOrderDialog(Context context){
       super(context, R.style.MyDialog);
       this.mContext=context;
       setContentView(R.layout.inputorderdialog);
       mEditText=(EditText) findViewById(R.id.codeedit);
       setCanceledOnTouchOutside(false);
        Button button = (Button) findViewById(R.id.closebtn);
        button.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  InputOrderDialog.this.dismiss();
              }
          });
        Button submitbtn = (Button) findViewById(R.id.submitbtn);
        submitbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // The text is trimmed first, so input made only of spaces counts as empty and no
               // request is sent.
               if(mEditText.getText().toString().trim().equals("")){
                   MyToast.showToast(mContext,"请输入订单号！");
               }else{
                   // When checkLoginState returns 0, a login runs first and submission happens
                   // only from onSuccess, so a failed login sends nothing. Any other result
                   // submits at once.
                   if(UserFragment.checkLoginState(mContext)==0) {
                       UserFragment.getLogin(new LoginCallBack() {
                                                 @Override
                                                 public void onFailure() {
                                                     MyToast.showToast(mContext, "登录失败");
                                                 }

                                                 @Override
                                                 public void onSuccess(String token) {
                                                     userSubmitOrder();
                                                 }
                                             }
                                , mContext);
                   }else{
                       userSubmitOrder();
                   }
               }
            }
        });
	}
    /**
     * When Utils.isEmpty judges the text empty, the soft keyboard is requested once, 500 ms later,
     * from the timer's own thread. Non-empty text leaves the keyboard alone.
     */
    public void  setText(String text){
        mEditText.setText(text);
       if(Utils.isEmpty(text)){
           Timer timer = new Timer();
           timer.schedule(new TimerTask() {
               @Override
               public void run() {
                   InputMethodManager inputManager = (InputMethodManager) mEditText.getContext()
                           .getSystemService(Context.INPUT_METHOD_SERVICE);
                   inputManager.showSoftInput(mEditText, 0);
                   // one run only: the timer's thread ends with it
                   timer.cancel();
               }
           }, 500);
        }
    }
    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        // KEYCODE_BACK returns false without reaching super, so the back key never closes the
        // dialog. All other keys are dispatched normally.
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK ? false : super.dispatchKeyEvent(event);
    }

    @Override
    public void show() {
        super.show();
    }


    /**
     * The body has the shape token plus obj, where obj holds orderId set to the trimmed input. The
     * token is read from SPUtils at call time, so a token saved by a login that has just finished
     * is picked up.
     */
    public void userSubmitOrder(){
        final String  url="https://m.rebate-shop.example/Rebate/Servers!userSubmitOrder.action";
        Map<String,Object> map=new HashMap<String,Object>();
        Map<String,Object> obj=new HashMap<String,Object>();
        obj.put("orderId",mEditText.getText().toString().trim());
        map.put("token", SPUtils.getString(mContext,"token"));
        map.put("obj",obj);
        String json= SerializeUtils.object2Json(map);
        HttpUtils.inithttp_data(url, json, new HttpCallback() {
            @Override
            public void onFailure(final Call call, IOException e) {
                   h.post(new Runnable() {
                       @Override
                       public void run() {
                           MyToast.showToast(mContext,"订单提交失败");
                       }
                   });
            }
            @Override
            public void onResponse(final int code, final String res) throws IOException {
                // Code 0 is the success case. Any other code shows the response body as the
                // message.
                if (code==0){
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                           if (code==0){
                               MyToast.showToast(mContext,"订单提交成功");
                               InputOrderDialog.this.dismiss();
                               // Setting the primary clip to itself and then calling setText(null)
                               // leaves the clipboard with no text.
                               ClipboardManager clipBoard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                               if (clipBoard.getPrimaryClip() != null) {
                                   clipBoard.setPrimaryClip(clipBoard.getPrimaryClip());
                               }
                               clipBoard.setText(null);
                           }
                        }
                    });
                }else{
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            // Double quotes are removed, so a JSON string body such as "taken" is
                            // displayed as taken.
                            MyToast.showToast(mContext,res.replace("\"",""));
                        }
                    });
                }
            }
        });
    }

}
