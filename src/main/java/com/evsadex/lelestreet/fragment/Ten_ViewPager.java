/*
 * Builds the ten-yuan tab by asking the backend for the top-level menu (pid 0) when the view is
 * first created. It makes one Ten_Fragment per menu entry and binds the pages to a ViewPager whose
 * sliding tab strip shows the entries' names. When the request fails, a retry view appears and
 * reloads on tap. A login overlay covers the tab while checkLoginState reports 0 and hides after a
 * successful login. Network and login callbacks post their work to h so views change on the main
 * thread.
 */
package com.evsadex.lelestreet.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.evsadex.lelestreet.R;
import com.evsadex.lelestreet.activity.MainActivity;
import com.evsadex.lelestreet.activity.Search_Activity;
import com.evsadex.lelestreet.bean.GetAppMenuByPid;
import com.evsadex.lelestreet.bean.HttpCallback;
import com.evsadex.lelestreet.bean.LoginCallBack;
import com.evsadex.lelestreet.utils.AndroidUtils.SPUtils;
import com.evsadex.lelestreet.utils.HttpUtils;
import com.evsadex.lelestreet.utils.SerializeUtils;
import com.evsadex.lelestreet.utils.Utils;
import com.evsadex.lelestreet.view.MyToast;
import com.evsadex.lelestreet.view.ViewPagerSlidingTab;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Ten-yuan tab: one Ten_Fragment page per top-level category of the menu, with the search bar and
 * the login overlay of the other tabs.
 */
public class Ten_ViewPager extends Fragment implements View.OnClickListener {

    /**
     * Static so that a login anywhere can hide it; let go at onDestroy.
     */
    public static RelativeLayout login;
    /**
     * Pages in menu order: the adapter reads this list and menuObj by the same index, and both are
     * filled from the same reply, so their sizes match.
     */
    private final ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    private List<GetAppMenuByPid.ObjBean> menuObj;
    /**
     * OkHttp and login callbacks arrive on other threads, so every view change is posted through
     * this main-thread handler.
     */
    private final Handler h = new Handler();
    /**
     * rootView is kept across view re-creation, so the layout is inflated and the menu requested
     * once per fragment instance; oncemore is the retry view.
     */
    private View rootView, oncemore;
    private ViewPager mPager;
    private ViewPagerSlidingTab tabs;
    private Activity activity;

    @Override
    public void onResume() {
        super.onResume();
        // A state of 0 shows the overlay and any other value hides it; the check runs on every
        // resume, so a login made elsewhere is reflected when the tab returns.
        login.setVisibility(UserFragment.checkLoginState(activity) == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // the overlay of a destroyed screen is let go
        login = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A tab that is hidden and shown by a transaction gets no onResume, so the login state is
        // checked again here when it becomes visible.
        if (!hidden) {
            login.setVisibility(UserFragment.checkLoginState(activity) == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and loads; later calls return the same view, which keeps
        // the pages and avoids a second menu request.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.main_viewpager, container, false);
            activity = getActivity() == null ? new MainActivity() : getActivity();
            mPager = (ViewPager) rootView.findViewById(R.id.viewpager);
            tabs = (ViewPagerSlidingTab) rootView.findViewById(R.id.categorys);
            login = (RelativeLayout) rootView.findViewById(R.id.login);
            oncemore = rootView.findViewById(R.id.oncemore);
            oncemore.setOnClickListener(this);
            login.setOnClickListener(this);
            rootView.findViewById(R.id.ll_search).setOnClickListener(this);
            Utils.setStatusBarHeight(rootView.findViewById(R.id.head_xian), activity);
            inithttp_data();
        }
        return rootView;
    }

    /**
     * The top-level categories, the same menu that the home tab reads.
     */
    private void inithttp_data() {
        // The body becomes {"obj":{"pid":"0"},"clientType":"android","token":...}, where pid 0
        // asks for the top-level entries; with no stored token SPUtils supplies "".
        String url = "https://api.shop.example/Rebate/Servers!getAppMenuByPid.action";
        Map<String, Object> map = new HashMap<>();
        Map<String, String> obj = new HashMap<>();
        obj.put("pid", "0");
        map.put("obj", obj);
        map.put("clientType", "android");
        map.put("token", SPUtils.getString(activity, "token"));
        HttpUtils.inithttp_data(url, SerializeUtils.object2Json(map), new HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        // The retry view is shown so that a tap on it repeats this request.
                        oncemore.setVisibility(View.VISIBLE);
                        MyToast.showToast(activity, "连接服务器失败");
                    }
                });
            }

            @Override
            public void onResponse(final int code, final String res) throws IOException {
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        // Code 0 is success, and res is then the JSON array of menu entries.
                        if (code == 0) {
                            oncemore.setVisibility(View.GONE);
                            menuObj = JSON.parseArray(res, GetAppMenuByPid.ObjBean.class);
                            // Cleared so each successful load starts from an empty page list
                            // rather than appending to earlier pages.
                            mFragments.clear();
                            for (GetAppMenuByPid.ObjBean objBean : menuObj) {
                                mFragments.add(Ten_Fragment.newInstance(objBean.getId()));
                            }
                            // The adapter uses the child fragment manager because the pages are
                            // nested in this fragment; the tab strip is bound afterwards so it
                            // reads the adapter's titles.
                            mPager.setAdapter(new PagerAdater(getChildFragmentManager()));
                            tabs.setViewPager(mPager);
                            tabs.setUnderlineHeight(0);
                            // The colours are ARGB: the selected tab is red and the others opaque
                            // white.
                            tabs.setSelectedTextColor(0xFFFD1F3B);
                            tabs.setTabTextColor(0xFFFFFFFF);
                        } else {
                            // On a non-zero code, res is the JSON text of obj, and the quotes are
                            // stripped so a string message shows bare, e.g. "\"busy\"" becomes
                            // busy.
                            MyToast.showToast(activity, res.replace("\"", ""));
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_search:
                startActivity(new Intent(getActivity(), Search_Activity.class));
                break;
            case R.id.oncemore:
                inithttp_data();
                break;
            case R.id.login:
                // Starts the login flow: success hides the overlay and failure shows a toast, both
                // posted to the main thread.
                UserFragment.getLogin(new LoginCallBack() {
                    @Override
                    public void onFailure() {
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                MyToast.showToast(activity, "登录失败");
                            }
                        });
                    }

                    @Override
                    public void onSuccess(String token) {
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                login.setVisibility(View.GONE);
                            }
                        });
                    }
                }, activity);
                break;
        }
    }

    /**
     * FragmentPagerAdapter keeps pages it has made, and getItem hands back the instance already
     * built for that index.
     */
    private class PagerAdater extends FragmentPagerAdapter {

        PagerAdater(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return mFragments.get(i);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title uses the same index as the page; menuObj is set before the adapter exists,
            // so it is filled whenever this runs.
            return menuObj.get(position).getName();
        }
    }
}
