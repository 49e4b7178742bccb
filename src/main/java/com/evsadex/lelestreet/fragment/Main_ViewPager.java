/*
 * Hosts a screen built from a ViewPager with a sliding tab strip whose pages come from a category
 * menu loaded over HTTP, plus a login overlay, a retry view and a search bar. onCreateView
 * inflates and wires the views once and may start a login when AlibcLogin reports a session but no
 * token is stored. It then calls inithttp_data on every call. A response with code 0 fills
 * menuObj, and only then does InitViewPager build the adapter, because PagerAdater reads menuObj.
 * Network callbacks reach the views through the handler h, and the static login overlay can also
 * be refreshed from other classes through isLoginState.
 */
package com.evsadex.lelestreet.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.fastjson.JSON;
import com.evsadex.lelestreet.R;
import com.evsadex.lelestreet.activity.MainActivity;
import com.evsadex.lelestreet.activity.Search_Activity;
import com.evsadex.lelestreet.bean.GetAppMenuByPid;
import com.evsadex.lelestreet.bean.HttpCallback;
import com.evsadex.lelestreet.bean.LoginCallBack;
import com.evsadex.lelestreet.utils.AndroidUtils.Logger;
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

public class Main_ViewPager extends Fragment {

    /**
     * This is static so isLoginState can refresh the overlay from outside this fragment. It is let
     * go at onDestroy.
     */
    public static RelativeLayout login;
    /**
     * Page list of the latest adapter: the JinXian_Fragment page at index 0, then one
     * Category_Fragment per menu entry.
     */
    ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    Handler h = new Handler();
    /**
     * Menu entries parsed from the last response with code 0; null until then. Entry k backs page
     * k + 1.
     */
    private List<GetAppMenuByPid.ObjBean> menuObj;
    private ViewPager mPager;
    private ViewPagerSlidingTab tabs;
    private View oncemore, rootView;
    private Activity activity;
    /**
     * Nothing in this class changes it, so InitViewPager always opens page 0.
     */
    private int currIndex = 0;


    /**
     * Does nothing when login is null, as before the first inflation or after onDestroy. Otherwise
     * it shows the overlay when checkLoginState returns 0 and hides it for any other value.
     */
    public static void isLoginState(Context activity) {
        if (login != null) {
            if (UserFragment.checkLoginState(activity) == 0){
                login.setVisibility(View.VISIBLE);
            } else {
                login.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This repeats the check in isLoginState without the null test, so it depends on
        // onCreateView having set login.
        if (UserFragment.checkLoginState(activity) == 0){
            login.setVisibility(View.VISIBLE);
        } else {
            login.setVisibility(View.GONE);
        }
    }

    public void onHiddenChanged( boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (UserFragment.checkLoginState(activity) == 0) {
                login.setVisibility(View.VISIBLE);
            } else {
                login.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are found and listeners attached only on the first call; a later call reuses
        // rootView but still reloads the menu below.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.main_viewpager, container, false);

            activity = getActivity() == null ? new MainActivity() : getActivity();
            mPager = (ViewPager) rootView.findViewById(R.id.viewpager);
            tabs = (ViewPagerSlidingTab) rootView.findViewById(R.id.categorys);
            login = (RelativeLayout) rootView.findViewById(R.id.login);
            oncemore = rootView.findViewById(R.id.oncemore);
            oncemore.setOnClickListener(new MyOnClickListener());
            login.setOnClickListener(new MyOnClickListener());
            View xian = rootView.findViewById(R.id.head_xian);
            RelativeLayout rl_search = (RelativeLayout) rootView.findViewById(R.id.ll_search);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                xian.setVisibility(View.VISIBLE);
                Utils.setStatusBarHeight(xian,activity);
            } else {
                xian.setVisibility(View.GONE);
            }
            rl_search.setOnClickListener(new MyOnClickListener());
            //网络请求 验证登录
            AlibcLogin alibcLogin = AlibcLogin.getInstance();
            // A login is started only when AlibcLogin reports a session and the stored token is
            // empty; on success the overlay is hidden through h.
            if (alibcLogin.isLogin() && Utils.isEmpty(SPUtils.getString(activity,"token"))){
                UserFragment.getLogin(new LoginCallBack() {
                    @Override
                    public void onFailure() {
                        MyToast.showToast(activity,"登录失败");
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
                },activity);
            }
        }
        // Runs on every call, so each new view fetches the menu again and, on a code 0 response,
        // gets a new adapter.
        inithttp_data();
        return rootView;
    }

    /**
     * Called only from the code 0 path of inithttp_data, after menuObj is set, because
     * PagerAdater's constructor iterates menuObj.
     */
    private void InitViewPager() {
        mPager.setAdapter(new PagerAdater(getChildFragmentManager()));
        tabs.setViewPager(mPager);
        tabs.setUnderlineHeight(0);
        tabs.setSelectedTextColor(0xFFFD1F3B);
        tabs.setTabTextColor(0xFFFFFFFF);
        mPager.setCurrentItem(currIndex);
    }

    //数据请求
    private void inithttp_data() {
        String url = "https://api.shop.example/Rebate/Servers!getAppMenuByPid.action";
        // The request body nests pid 0 under obj, adds clientType and the stored token, and is
        // serialized to JSON before it is posted.
        Map<String, Object> map = new HashMap<>();
        Map<String, String> obj = new HashMap<>();
        obj.put("pid", "0");
        map.put("obj", obj);
        map.put("clientType", "android");
        map.put("token", SPUtils.getString(rootView.getContext(), "token"));
        String json = SerializeUtils.object2Json(map);
        Logger.i("类目菜单请求开始：");
        HttpUtils.inithttp_data(url, json, new HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure the retry view and a connection-failure toast appear after
                // 800 ms. A tap on the retry view calls inithttp_data again.
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        oncemore.setVisibility(View.VISIBLE);
                        MyToast.showToast(getActivity(), "连接服务器失败");
                    }
                },800);
            }

            @Override
            public void onResponse(final int code, final String res) throws IOException {
                // Code 0 means the body is parsed as a JSON array of menu entries. Any other code
                // shows the body as a toast with double quotes removed, so a quoted body of "busy"
                // is shown as busy.
                if (code == 0){
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            oncemore.setVisibility(View.GONE);
                            if (code == 0) {
                                menuObj = JSON.parseArray(res, GetAppMenuByPid.ObjBean.class);
                                InitViewPager();
                            } else {
                                SPUtils.responseCode(getActivity(), code);
                            }
                        }
                    });
                } else {
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            MyToast.showToast(activity, res.replace("\"", ""));
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // the overlay of a destroyed screen is let go
        login = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards each activity result to every child fragment so that pages inside the pager
        // receive it too. The size check skips the loop when there are no child fragments.
        if (getChildFragmentManager().getFragments()!=null&&getChildFragmentManager().getFragments().size()>0){
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            for (Fragment mFragment : fragments) {
                mFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private class PagerAdater extends FragmentPagerAdapter {

        PagerAdater(FragmentManager fm) {
            super(fm);
            // a view built again builds the pages again, not a second set beside the first
            mFragments.clear();
            mFragments.add(new JinXian_Fragment());
            // menuObj must be non-null here. An empty menu leaves only the page at index 0.
            for (GetAppMenuByPid.ObjBean objBean : menuObj) {
                mFragments.add(Category_Fragment.newInstance(objBean.getName(), objBean.getId()));
            }
        }

        @Override
        public Fragment getItem(int i) {
            return mFragments.get(i);
        }

        /**
         * Left empty so the base class does not detach pages that scroll out of range; the page
         * fragments stay attached.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        @Nullable
        public CharSequence getPageTitle(int position) {
            // Page 0 has a fixed title; every other page takes the name of menu entry position -
            // 1. For example, page 3 shows menuObj.get(2).getName().
            return position == 0 ? "精选" : menuObj.get(position - 1).getName();
        }

    }

    /**
     * Handles clicks on the search bar, the retry view and the overlay. Each view gets its own
     * instance, and all instances behave the same.
     */
    private class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_search:
                    startActivity(new Intent(getActivity(), Search_Activity.class));
                    break;
                // Reruns the menu request. The retry view is hidden again only when a response
                // with code 0 arrives.
                case R.id.oncemore:
                    inithttp_data();
                    break;
                case R.id.login:
                    // Both login outcomes are posted to h, so the toast and the overlay change run
                    // on h's thread.
                    UserFragment.getLogin(new LoginCallBack() {
                        @Override
                        public void onFailure() {
                            h.post(new Runnable() {
                                @Override
                                public void run() {
                                    MyToast.showToast(activity,"登录失败");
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
    }

}
