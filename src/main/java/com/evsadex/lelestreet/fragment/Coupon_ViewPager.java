/*
 * Shows three coupon pages in a ViewPager with three text tabs above them, plus a login overlay
 * and a search bar. onCreateView inflates the layout once and keeps rootView, then wires the tabs
 * and builds a fresh adapter on every call. Tab taps and page swipes both restyle the tabs and
 * write the chosen index into the static currIndex. Because currIndex is static, a new instance
 * opens on the page last chosen in any instance. The login overlay is shown or hidden from
 * UserFragment.checkLoginState on resume and on unhide, and a tap on it starts
 * UserFragment.getLogin, whose success hides it through the handler h.
 */
package com.evsadex.lelestreet.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.TextView;

import com.evsadex.lelestreet.R;
import com.evsadex.lelestreet.activity.MainActivity;
import com.evsadex.lelestreet.activity.Search_Activity;
import com.evsadex.lelestreet.bean.LoginCallBack;
import com.evsadex.lelestreet.utils.Utils;
import com.evsadex.lelestreet.view.MyToast;

import java.util.ArrayList;

public class Coupon_ViewPager extends Fragment implements View.OnClickListener {

    /**
     * Holds the three pages of the latest adapter; PagerAdater's constructor empties and refills
     * it, and getItem and getCount read it.
     */
    ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    /**
     * Created with the fragment, so runnables posted from the login callbacks run on the thread
     * that constructed the fragment, whichever thread the callback arrived on.
     */
    Handler h = new Handler();
    /**
     * Index of the selected page, 0 to 2. It is static, so all instances share it and it outlives
     * them, and InitViewPager reopens that page.
     */
    public static int currIndex = 0;
    /**
     * This is static and reassigned on every first inflation, and let go at onDestroy. onResume and
     * onHiddenChanged use it, so they need onCreateView to have run first.
     */
    public static RelativeLayout login;
    private ViewPager mPager;
    private View oncemore;
    private Activity activity;
    private View rootView;
    private TextView coupon_view_1, coupon_view_2, coupon_view_3;

    @Override
    public void onResume() {
        super.onResume();
        // When checkLoginState returns 0 the overlay is shown; any other value hides it.
        if (UserFragment.checkLoginState(activity) == 0) {
            login.setVisibility(View.VISIBLE);
        } else {
            login.setVisibility(View.GONE);
        }
    }

    public void onHiddenChanged(boolean hidden) {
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
        // The view is inflated and the overlay, retry view and search bar are wired only on the
        // first call; later calls reuse rootView as it stands.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.coupon_activity, container, false);
            activity = getActivity() == null ? new MainActivity() : getActivity();
            mPager = (ViewPager) rootView.findViewById(R.id.viewpager);
            login = (RelativeLayout) rootView.findViewById(R.id.login);
            oncemore = rootView.findViewById(R.id.oncemore);
            oncemore.setOnClickListener(this);
            login.setOnClickListener(this);
            View xian = rootView.findViewById(R.id.head_xian);
            RelativeLayout rl_search = (RelativeLayout) rootView.findViewById(R.id.ll_search);
            // From KitKat on, head_xian is shown and sized by Utils.setStatusBarHeight; below that
            // it is hidden.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //android4.4
                xian.setVisibility(View.VISIBLE);
                Utils.setStatusBarHeight(xian, activity);
            } else {
                xian.setVisibility(View.GONE);
            }
            rl_search.setOnClickListener(this);
        }
        // The tab views are looked up and given listeners on every call, and InitViewPager then
        // sets a new adapter, so each created view gets a fresh set of three pages.
        coupon_view_1 = (TextView) rootView.findViewById(R.id.coupon_1);
        coupon_view_2 = (TextView) rootView.findViewById(R.id.coupon_2);
        coupon_view_3 = (TextView) rootView.findViewById(R.id.coupon_3);
        coupon_view_1.setOnClickListener(this);
        coupon_view_2.setOnClickListener(this);
        coupon_view_3.setOnClickListener(this);
        InitViewPager();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // the overlay of a destroyed screen is let go
        login = null;
    }

    private void InitViewPager() {
        // The child fragment manager is used so the page fragments belong to this fragment rather
        // than to the activity.
        mPager.setAdapter(new PagerAdater(getChildFragmentManager()));
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Each case marks one tab with red text on the bg_round_white background and gives
                // the other two white text on a transparent background, since #00000000 has alpha
                // 0. No other index occurs, because the adapter serves three pages.
                switch (i) {
                    case 0:
                        coupon_view_1.setTextColor(getResources().getColor(R.color.red));
                        coupon_view_2.setTextColor(getResources().getColor(R.color.white));
                        coupon_view_3.setTextColor(getResources().getColor(R.color.white));
                        coupon_view_3.setBackgroundColor(Color.parseColor("#00000000"));
                        coupon_view_2.setBackgroundColor(Color.parseColor("#00000000"));
                        coupon_view_1.setBackgroundResource(R.drawable.bg_round_white);
                        currIndex = 0;
                        break;
                    case 1:
                        coupon_view_1.setTextColor(getResources().getColor(R.color.white));
                        coupon_view_2.setTextColor(getResources().getColor(R.color.red));
                        coupon_view_3.setTextColor(getResources().getColor(R.color.white));
                        coupon_view_3.setBackgroundColor(Color.parseColor("#00000000"));
                        coupon_view_2.setBackgroundResource(R.drawable.bg_round_white);
                        coupon_view_1.setBackgroundColor(Color.parseColor("#00000000"));
                        currIndex = 1;
                        break;
                    case 2:
                        coupon_view_1.setTextColor(getResources().getColor(R.color.white));
                        coupon_view_3.setTextColor(getResources().getColor(R.color.red));
                        coupon_view_2.setTextColor(getResources().getColor(R.color.white));
                        coupon_view_2.setBackgroundColor(Color.parseColor("#00000000"));
                        coupon_view_3.setBackgroundResource(R.drawable.bg_round_white);
                        coupon_view_1.setBackgroundColor(Color.parseColor("#00000000"));
                        currIndex = 2;
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // Reopens the page kept in the static currIndex. For example, a tap on coupon_3 in an
        // earlier instance leaves currIndex at 2, so this instance opens on the third page.
        mPager.setCurrentItem(currIndex);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_search:
                startActivity(new Intent(getActivity(), Search_Activity.class));
                break;
            case R.id.coupon_1:
                // A tap on the tab already selected does nothing. Otherwise the tab is restyled
                // and currIndex is set before setCurrentItem, and the resulting page change calls
                // onPageSelected, which applies the same styles again.
                if (currIndex != 0) {
                    coupon_view_1.setTextColor(getResources().getColor(R.color.red));
                    coupon_view_2.setTextColor(getResources().getColor(R.color.white));
                    coupon_view_3.setTextColor(getResources().getColor(R.color.white));
                    coupon_view_3.setBackgroundColor(Color.parseColor("#00000000"));
                    coupon_view_2.setBackgroundColor(Color.parseColor("#00000000"));
                    coupon_view_1.setBackgroundResource(R.drawable.bg_round_white);
                    currIndex = 0;
                    mPager.setCurrentItem(currIndex);
                }
                break;
            case R.id.coupon_2:
                if (currIndex != 1) {
                    coupon_view_1.setTextColor(getResources().getColor(R.color.white));
                    coupon_view_2.setTextColor(getResources().getColor(R.color.red));
                    coupon_view_3.setTextColor(getResources().getColor(R.color.white));
                    coupon_view_3.setBackgroundColor(Color.parseColor("#00000000"));
                    coupon_view_2.setBackgroundResource(R.drawable.bg_round_white);
                    coupon_view_1.setBackgroundColor(Color.parseColor("#00000000"));
                    currIndex = 1;
                    mPager.setCurrentItem(currIndex);
                }
                break;
            case R.id.coupon_3:
                if (currIndex != 2) {
                    coupon_view_1.setTextColor(getResources().getColor(R.color.white));
                    coupon_view_3.setTextColor(getResources().getColor(R.color.red));
                    coupon_view_2.setTextColor(getResources().getColor(R.color.white));
                    coupon_view_2.setBackgroundColor(Color.parseColor("#00000000"));
                    coupon_view_3.setBackgroundResource(R.drawable.bg_round_white);
                    coupon_view_1.setBackgroundColor(Color.parseColor("#00000000"));
                    currIndex = 2;
                    mPager.setCurrentItem(currIndex);
                }
                break;
            case R.id.login:
                // Both callbacks hand their work to h.post, so the login-failure toast and the
                // hiding of the overlay run on h's thread.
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
                                // This reads the static login when the runnable runs, not when the
                                // tap happened.
                                login.setVisibility(View.GONE);
                            }
                        });
                    }
                }, activity);
                break;
        }
    }

    /**
     * The constructor fills the outer mFragments anew. The order 0, 1, 2 must match
     * coupon_1, coupon_2, coupon_3 and the case values in onPageSelected.
     */
    private class PagerAdater extends FragmentPagerAdapter {

        PagerAdater(FragmentManager fm) {
            super(fm);
            mFragments.clear();
            mFragments.add(Coupon_Fragment.newInstance(2));
            mFragments.add(Coupon_Fragment.newInstance(3));
            mFragments.add(Coupon_Fragment.newInstance(5));
        }

        @Override
        public Fragment getItem(int i) {
            return mFragments.get(i);
        }

        /**
         * Left empty so the base class does not detach a page that scrolls out of range; once
         * made, each of the three page fragments stays attached.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        /**
         * Every title is empty; the three TextViews above the pager act as the tabs.
         */
        @Override
        @Nullable
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }
}
