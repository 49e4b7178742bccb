package com.evsadex.lelestreet.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Keeps one shared Toast for all calls. Each call is posted to a static Handler on the main
 * looper, so any thread may call it.
 */
public class MyToast {

	protected static Toast toast = null;
	private static String oldMsg;

	private static long oneTime = 0L;
	private static long twoTime = 0L;

	private static Handler h =new Handler(Looper.getMainLooper());

	public static void showToast(final Context context, final String s){
		h.post(new Runnable() {
			@Override
			public void run() {
				if (toast == null) {

					try{
						toast = Toast.makeText(context, s, Toast.LENGTH_SHORT);
						toast.show();
					}catch(Exception e){

					}
					oneTime = System.currentTimeMillis();
				} else {
					twoTime = System.currentTimeMillis();
					// A repeat of the last message is shown again unchanged. A new message
					// replaces the text of the existing toast.
					if (s.equals(oldMsg)) {
						if (twoTime - oneTime > 0) {
							toast.show();
						}
					} else {
						oldMsg = s;
						toast.setText(s);
						toast.show();
					}
				}
				oneTime = twoTime;
				int mobileHeight=DisplayUtil.getMobileHeight(context);
				// Offset is 4/5 of the screen height from the top, e.g. 1920 px gives 1536 px.
				toast.setGravity(Gravity.TOP, 0, mobileHeight*4/5);
			}
		});


	}

	/**
	 * 显示Toast
	 *
	 */
	public static void showToast(Context context, int resId) {
		showToast(context, context.getString(resId));
	}
}
