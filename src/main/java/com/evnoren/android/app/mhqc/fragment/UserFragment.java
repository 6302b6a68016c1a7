/*
 * Shows the "me" tab for the logged-in user: a profile header filled from values kept by
 * StoreUtil, and rows that open other screens. onCreateView inflates the layout, then initView
 * binds the views and picks the student or non-student arrangement from the stored
 * "login_is_student_key" flag, and initListener sends the registered clicks to onClick. onResume
 * reloads the avatar when Constant.isModifyUserIcon is set and, for students, refreshes the
 * unpaid-order badge over the network. Tapping the info block posts a user-info query and, on a
 * success code, opens ModifyInfoActivity with the filled UserInfoBean; the block is unclickable
 * while that request is pending.
 */
package com.evnoren.android.app.mhqc.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evnoren.android.app.mhqc.Activity.AddressActivity;
import com.evnoren.android.app.mhqc.Activity.AfterSaleServiceActivity;
import com.evnoren.android.app.mhqc.Activity.CollectActivity;
import com.evnoren.android.app.mhqc.Activity.HelpCenterActivity;
import com.evnoren.android.app.mhqc.Activity.MainActivity;
import com.evnoren.android.app.mhqc.Activity.ModifyInfoActivity;
import com.evnoren.android.app.mhqc.Activity.MyTeachBookActivity;
import com.evnoren.android.app.mhqc.Activity.OrderActivity;
import com.evnoren.android.app.mhqc.Activity.SettingActivity;
import com.evnoren.android.app.mhqc.Activity.StudentBookActivity;
import com.evnoren.android.app.mhqc.Activity.SuggestActivity;
import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.bean.ResultQueryUserInfoBean;
import com.evnoren.android.app.mhqc.bean.ResultUnPayOrderCountBean;
import com.evnoren.android.app.mhqc.bean.UserInfoBean;
import com.evnoren.android.app.mhqc.global.Constant;
import com.evnoren.android.app.mhqc.global.MyApplication;
import com.evnoren.android.app.mhqc.ui.BadgeView;
import com.evnoren.android.app.mhqc.util.HttpUtil;
import com.evnoren.android.app.mhqc.util.JsonUtil;
import com.evnoren.android.app.mhqc.util.StoreUtil;
import com.evnoren.android.app.mhqc.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 用户-我
 *
 */
public class UserFragment extends Fragment implements View.OnClickListener {
    /**
     * Host activity captured in onCreateView; it is the Context for StoreUtil reads, every Intent
     * built here, and the setTheme calls in initView.
     */
    private Activity mActivity;
    /**
     * Static reference replaced with the host each time the view is created; the cast in
     * onCreateView means a host that is not a MainActivity fails with ClassCastException.
     */
    public static MainActivity instance = null;
    private ImageView iv_user_head_ico;
    private TextView tv_user_name;
    private TextView tv_user_id;
    private TextView tv_user_class;
    private LinearLayout ll_me_info;
    private RelativeLayout rl_me_order;
    private RelativeLayout rl_me_collect_pointbook;
    private RelativeLayout rl_me_address_teacherbook;
    private RelativeLayout rl_me_teacher_collection;
    private RelativeLayout rl_me_call_service;
    private RelativeLayout rl_me_suggestion;
    private RelativeLayout rl_me_help;
    private RelativeLayout rl_me_setting;
    private LinearLayout userfragment_loading_lly;
    /**
     * One bean reused for every info query; each success reply overwrites its fields before it is
     * sent to ModifyInfoActivity, and classname is written only for students.
     */
    private UserInfoBean userInfoBean = new UserInfoBean();

    private LinearLayout afterSaleLly; //售后服务

    private LinearLayout ll_obligation; //待付款
    private LinearLayout ll_goods;//待收货
    private LinearLayout ll_user_class; // 班级
    private LinearLayout ll_user_unpayorder; //未付款

    /**
     * Created lazily in onResume only for students and attached to ll_user_unpayorder; for other
     * users it stays null, which is why the count callback checks it before use.
     */
    private BadgeView unPayOrderBadgeView;
    /**
     * Last unpaid-order count parsed from the server reply.
     */
    private int unPayOrderCount;

    /**
     * Built in initView, which runs from onCreateView before onResume, so both avatar loads see a
     * non-null options object.
     */
    private DisplayImageOptions options;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_user, container, false);
        mActivity = getActivity();
        instance = (MainActivity) mActivity;
        // initView must run first: initListener calls setOnClickListener on the fields initView
        // assigns, and in the reverse order those fields would still be null.
        initView(view);
        initListener();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Constant.isModifyUserIcon is a shared static flag; when it is set the avatar is reloaded
        // from the stored URL and the flag cleared, so later resumes skip the reload until it is
        // set again.
        if (Constant.isModifyUserIcon) {
            String iconPath = StoreUtil.getStringValue(MyApplication.getContext(), "login_user_icon_url_key");
            ImageLoader.getInstance().displayImage(iconPath, iv_user_head_ico, options);
            Constant.isModifyUserIcon = false;
        }

        // Students only: the badge is created once per fragment instance, but the count is fetched
        // on every resume so it reflects orders changed in other screens.
        if (StoreUtil.getBooleanValue(mActivity, "login_is_student_key")) {
            if (null == unPayOrderBadgeView) {
                unPayOrderBadgeView = new BadgeView(getActivity(), ll_user_unpayorder);
                unPayOrderBadgeView.setTextSize(10);
                unPayOrderBadgeView.setBadgeMargin(20, 15);
            }
            updateUnPayOrderCount();
        }
    }

    /**
     * Every registered view routes to this fragment's onClick; afterSaleLly, ll_user_class and
     * ll_user_unpayorder are not registered here.
     */
    private void initListener() {
        rl_me_setting.setOnClickListener(this);
        ll_me_info.setOnClickListener(this);

        ll_obligation.setOnClickListener(this);
        ll_goods.setOnClickListener(this);

        rl_me_order.setOnClickListener(this);
        rl_me_collect_pointbook.setOnClickListener(this);
        rl_me_address_teacherbook.setOnClickListener(this);
        rl_me_teacher_collection.setOnClickListener(this);
        rl_me_call_service.setOnClickListener(this);
        rl_me_suggestion.setOnClickListener(this);
        rl_me_help.setOnClickListener(this);
    }

    private void initView(View view) {

        // The same default drawable is used while loading, for an empty URI and on failure, so a
        // missing or broken avatar URL still shows the default icon; memory and disk caching let
        // repeat loads skip the network.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.mr_sender_icon_2x)
                .showImageForEmptyUri(R.drawable.mr_sender_icon_2x)
                .showImageOnFail(R.drawable.mr_sender_icon_2x)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        rl_me_setting = (RelativeLayout) view.findViewById(R.id.rl_me_setting);
        iv_user_head_ico = (ImageView) view.findViewById(R.id.iv_user_head_ico);
        tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
        tv_user_id = (TextView) view.findViewById(R.id.tv_user_id);
        tv_user_class = (TextView) view.findViewById(R.id.tv_user_class);
        ll_me_info = (LinearLayout) view.findViewById(R.id.ll_me_info);

        ll_obligation = (LinearLayout) view.findViewById(R.id.ll_obligation);
        ll_goods = (LinearLayout) view.findViewById(R.id.ll_goods);

        ll_user_class = (LinearLayout) view.findViewById(R.id.ll_user_class);

        rl_me_order = (RelativeLayout) view.findViewById(R.id.rl_me_order);
        rl_me_collect_pointbook = (RelativeLayout) view.findViewById(R.id.rl_me_collect_pointbook);
        rl_me_address_teacherbook = (RelativeLayout) view.findViewById(R.id.rl_me_address_teacherbook);
        rl_me_teacher_collection = (RelativeLayout) view.findViewById(R.id.rl_me_teacher_collection);
        rl_me_call_service = (RelativeLayout) view.findViewById(R.id.rl_me_call_service);
        rl_me_suggestion = (RelativeLayout) view.findViewById(R.id.rl_me_suggestion);
        rl_me_help = (RelativeLayout) view.findViewById(R.id.rl_me_help);

        userfragment_loading_lly = (LinearLayout) view.findViewById(R.id.userfragment_loading_lly);

        afterSaleLly = (LinearLayout) view.findViewById(R.id.fragment_user_aftersale_lly);
        ll_user_unpayorder = (LinearLayout) view.findViewById(R.id.ll_user_unpayorder);

        // Name and number shown here come from values stored under the login keys, not from a
        // server request.
        tv_user_name.setText(StoreUtil.getStringValue(mActivity, "login_user_name_key"));

        tv_user_id.setText(StoreUtil.getStringValue(mActivity, "login_user_number_key"));

        // Non-students get the order, after-sale and class rows hidden, the teacher collection row
        // shown and the teacher theme; students get the reverse plus their stored class name. Each
        // branch sets all four views explicitly, so neither case relies on the layout's default
        // visibility.
        if (!StoreUtil.getBooleanValue(mActivity, "login_is_student_key")) {
            rl_me_order.setVisibility(View.GONE);
            afterSaleLly.setVisibility(View.GONE);
            ll_user_class.setVisibility(View.GONE);
            rl_me_teacher_collection.setVisibility(View.VISIBLE);
            mActivity.setTheme(R.style.teacherTheme);
        } else {
            rl_me_order.setVisibility(View.VISIBLE);
            afterSaleLly.setVisibility(View.VISIBLE);
            ll_user_class.setVisibility(View.VISIBLE);
            rl_me_teacher_collection.setVisibility(View.GONE);
            mActivity.setTheme(R.style.studentTheme);
            tv_user_class.setText(StoreUtil.getStringValue(mActivity, "login_user_class_key"));
        }
        // Initial avatar load, using the same stored URL key that onResume reloads from.
        ImageLoader.getInstance().displayImage(StoreUtil.getStringValue(MyApplication.getContext(),
                "login_user_icon_url_key"), iv_user_head_ico, options);
    }

    @Override
    public void onClick(View v) {
        // Dispatch by view id; an id not listed below matches no case and does nothing.
        switch (v.getId()) {
            case R.id.rl_me_setting:
                Intent intent = new Intent(mActivity, SettingActivity.class);
                startActivity(intent);

                break;
            case R.id.ll_me_info:
                // Disabled before the request so repeated taps cannot start several queries or
                // open the edit screen twice; each branch of queryInfo's callbacks sets it
                // clickable again.
                ll_me_info.setClickable(false);
                /**
                 * 请求服务器查询信息
                 */
                String userid = StoreUtil.getStringValue(mActivity, "login_user_key");

                queryInfo(userid);


                break;
            case R.id.rl_me_order:
                Intent intent1 = new Intent(mActivity, OrderActivity.class);
                startActivity(intent1);
                break;
            case R.id.ll_obligation:
                Intent intentObligation = new Intent(mActivity, OrderActivity.class);
                // OrderActivity receives the boolean extra "unpayed" set to true; the plain order
                // row starts the same activity without this extra.
                intentObligation.putExtra("unpayed", true);
                startActivity(intentObligation);
                break;
            case R.id.ll_goods:
                Intent intentGoods = new Intent(mActivity, AfterSaleServiceActivity.class);
                startActivity(intentGoods);
                break;
            case R.id.rl_me_collect_pointbook:
                // One row with two roles: students open CollectActivity, while others open
                // StudentBookActivity after the shared static Constant.pointStudentBook is set to
                // 2.
                if (StoreUtil.getBooleanValue(mActivity, "login_is_student_key")) { //学生
                    Intent intent3 = new Intent(mActivity, CollectActivity.class);
                    startActivity(intent3);
                } else {
                    Intent intent3 = new Intent(mActivity, StudentBookActivity.class);
                    Constant.pointStudentBook = 2; // 指向教材
                    startActivity(intent3);
                }
                break;
            case R.id.rl_me_address_teacherbook:
                // Also dual-purpose by the student flag: students open AddressActivity, others
                // open MyTeachBookActivity.
                if (StoreUtil.getBooleanValue(mActivity, "login_is_student_key")) { //学生地址管理
                    Intent intent4 = new Intent(mActivity, AddressActivity.class);
                    startActivity(intent4);
                } else {        //老师我的教材
                    Intent intent4 = new Intent(mActivity, MyTeachBookActivity.class);
                    startActivity(intent4);
                }
                break;
            // This row is made visible only for non-students in initView, so only they can reach
            // it.
            case R.id.rl_me_teacher_collection: // 老师我的收藏
                Intent intent5 = new Intent(mActivity, CollectActivity.class);
                startActivity(intent5);
                break;
            case R.id.rl_me_call_service:
                // 打电话给客服
                Intent call = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:4000123456");
                call.setData(data);
                startActivity(call);
                break;
            case R.id.rl_me_suggestion:
                Intent intentSuggest = new Intent(mActivity, SuggestActivity.class);
                startActivity(intentSuggest);
                break;
            case R.id.rl_me_help:
                Intent intent7 = new Intent(mActivity, HelpCenterActivity.class);
                startActivity(intent7);
                break;
        }
    }

    /**
     * 查询用户信息
     */
    private void queryInfo(String userid) {
        // userid is read from StoreUtil at request time, and type is "|1|" when the student flag
        // is set and "|2|" otherwise.
        RequestParams params = new RequestParams();
        params.put("userid", StoreUtil.getStringValue(MyApplication.getContext(), "login_user_key"));
        if (StoreUtil.getBooleanValue(mActivity, "login_is_student_key")) {
            params.put("type", "|1|");
        } else {
            params.put("type", "|2|");
        }
        // 请求服务器
        HttpUtil.post("https://shop-api.example/mhapp/appQryUserInfo", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        try {
                            // Body decoded as UTF-8; if that throws, the catch branch below logs
                            // the error and re-enables the info block.
                            String json = new String(responseBody, "UTF-8");
                            /**
                             * 解析结果码
                             */
                            String code = JsonUtil.parseOne(json, "code");
                            String msg = JsonUtil.parseOne(json, "msg");
                            // Only the code "0000" takes the success branch; any other code shows
                            // the server's msg as a short toast.
                            if ("0000".equals(code)) {
                                ResultQueryUserInfoBean resultQueryInfo = JsonUtil.parse(json, ResultQueryUserInfoBean.class);
                                // Keys are copied one by one into the bean; for a key absent from
                                // the map, Map.get gives null, so that field becomes null.
                                Map<String, String> data = resultQueryInfo.getData();

                                userInfoBean.setName(data.get("name"));
                                userInfoBean.setSex(data.get("sex"));
                                userInfoBean.setPictureurl(data.get("pictureurl"));
                                userInfoBean.setTelphone(data.get("telphone"));
                                userInfoBean.setEmail(data.get("email"));
                                userInfoBean.setNumber(data.get("number"));
                                userInfoBean.setSchool(data.get("school"));
                                userInfoBean.setCollege(data.get("college"));
                                userInfoBean.setSubjectname(data.get("subjectname"));
                                if (StoreUtil.getBooleanValue(mActivity, "login_is_student_key")) {
                                    userInfoBean.setClassname(data.get("classname"));
                                }
                                Intent intent7 = new Intent(mActivity, ModifyInfoActivity.class);
                                Bundle bundle = new Bundle();
                                // The bean travels as a Serializable extra under the key
                                // "userInfoBean".
                                bundle.putSerializable("userInfoBean", userInfoBean);
                                intent7.putExtras(bundle);
                                // 请求期间已离开界面时不再打开资料
                                if (isAdded()) {
                                    startActivity(intent7);
                                }
                                ll_me_info.setClickable(true);
                            } else {
                                ToastUtil.showShortToast(msg);
                                ll_me_info.setClickable(true);
                            }

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            ll_me_info.setClickable(true);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        // Network or HTTP failure: a toast is shown and the info block is made
                        // clickable again, so the user can retry.
                        ToastUtil.showShortToast("连接服务器失败");
                        ll_me_info.setClickable(true);
                    }
                });
    }

    /**
     * Fetches the unpaid-order count for the badge; onResume calls it only when the student flag
     * is set.
     */
    private void updateUnPayOrderCount() {
        RequestParams params = new RequestParams();
        params.put("userid", StoreUtil.getStringValue(mActivity, "login_user_key"));
        params.put("typecode", "000000");
        // 请求服务器
        HttpUtil.post("https://shop-api.example/mhapp/appQryToBePaidCount", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String json = new String(responseBody, "UTF-8");
                    /**
                     * 解析结果码
                     */
                    String code = JsonUtil.parseOne(json, "code");
                    JsonUtil.parseOne(json, "msg");
                    if ("0000".equals(code)) {
                        ResultUnPayOrderCountBean resultUnPayOrderCountBean = JsonUtil.parse(json, ResultUnPayOrderCountBean.class);
                        String strUnPayOrderCount = resultUnPayOrderCountBean.getData();
                        // The count arrives as a string and is parsed to an int, for example "3"
                        // sets the badge text to "3" and shows it, while "0" hides the badge
                        // instead of showing a zero.
                        unPayOrderCount = Integer.parseInt(strUnPayOrderCount);
                        if (unPayOrderCount == 0) {
                            // The badge exists only if onResume created it, so each update is
                            // guarded by a null check.
                            if (null != unPayOrderBadgeView) {
                                unPayOrderBadgeView.hide();
                            }
                        } else {
                            if (null != unPayOrderBadgeView) {
                                unPayOrderBadgeView.setText(unPayOrderCount + "");
                                unPayOrderBadgeView.show();
                            }
                        }

                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            // Failures are ignored: the badge keeps whatever state the last successful reply left.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

}
