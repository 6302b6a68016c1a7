/*
 * Builds a book's main detail tab: cover image, bibliographic fields and a one-comment preview
 * with count and star rating. onCreateView sets up the image options and views, and initData fills
 * the cover and text fields straight from the SearchBookBean argument without a network call. Each
 * onResume calls getComment, which asks the server for one comment. The response picks one of
 * three states: no comments, a count with no usable entry, or a full preview. The "more" link
 * switches the host activity's ViewPager to index 2. getBookDetail posts the book and user ids and
 * stores the parsed BookDetailBean in bookdetail without touching any view.
 */
package com.evnoren.android.app.mhqc.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evnoren.android.app.mhqc.Activity.BookDetail1Activity;
import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.bean.BookDetailBean;
import com.evnoren.android.app.mhqc.bean.CommentBean;
import com.evnoren.android.app.mhqc.bean.SearchBookBean;
import com.evnoren.android.app.mhqc.util.HttpUtil;
import com.evnoren.android.app.mhqc.util.Json2MapUtil;
import com.evnoren.android.app.mhqc.util.JsonUtil;
import com.evnoren.android.app.mhqc.util.StoreUtil;
import com.evnoren.android.app.mhqc.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;

/**
 * 详情-详情tab
 */
public class DetailMainFragment extends Fragment {

    /**
     * Root view inflated in onCreateView; every findViewById in initView searches it.
     */
    private View mainView;

    private LinearLayout ll_detail_main_judge;//最近评价
    private TextView tv_detail_main_judge_count;//评论条数
    private TextView tv_detail_main_judge_more;//查看更多评论

    /**
     * Icon beside the "more" link; hidden whenever the preview is hidden and shown with it.
     */
    private ImageView iv_detail_main_judge;
    private ImageView mainCoverIv;
    public TextView mainBookNameTv, mainAuthorTv, mainPublishingTv, mainPublishdateTv, mainPriceTv,
            maincourseTv, mainSubjectTv, mainISBNTv, mainAwardTv;
    public TextView mainDiaNameTv, mainDiaTimeTv, mainDiaContentTv;

    /**
     * The five stars are checked cumulatively from the first, so a rating of n checks stars one to
     * n.
     */
    private CheckBox item_detail_dialog_cb1_star;
    private CheckBox item_detail_dialog_cb2_star;
    private CheckBox item_detail_dialog_cb3_star;
    private CheckBox item_detail_dialog_cb4_star;
    private CheckBox item_detail_dialog_cb5_star;

    private String bookid;// 图书id
    /**
     * Starts as an empty bean and is replaced only when getBookDetail gets a non-empty data value.
     */
    private BookDetailBean bookdetail = new BookDetailBean();
    /**
     * Rebuilt on every getComment success, so it holds at most the entries of the latest response.
     */
    private ArrayList<CommentBean> commentList;

    /**
     * Built in initView and read by initData, so initView has to run first.
     */
    private DisplayImageOptions options;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.fragment_detail_main, container, false);
        // initView must come first: initData writes to these views and passes the options to the
        // image loader.
        initView();

        initData();

        initListener();

        return mainView;
    }

    public void initView() {

        // One placeholder drawable serves while loading, for an empty URI and on failure, so a
        // missing cover looks like a cover still loading.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.teacher_list_image_3x)   // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.teacher_list_image_3x)  // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.teacher_list_image_3x)    // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .build(); // 构建完成


        mainCoverIv = (ImageView) mainView.findViewById(R.id.detial_main_book_cover_iv);
        mainBookNameTv = (TextView) mainView.findViewById(R.id.detial_main_title_tv);
        mainAuthorTv = (TextView) mainView.findViewById(R.id.detial_main_author_tv);
        mainPublishingTv = (TextView) mainView.findViewById(R.id.detial_main_publisher_tv);
        mainPublishdateTv = (TextView) mainView.findViewById(R.id.detial_main_publish_date_tv);
        mainPriceTv = (TextView) mainView.findViewById(R.id.detial_main_price_tv);
        maincourseTv = (TextView) mainView.findViewById(R.id.detial_main_clasz_tv);
        mainSubjectTv = (TextView) mainView.findViewById(R.id.detial_main_major_tv);
        mainISBNTv = (TextView) mainView.findViewById(R.id.detial_main_isbn_tv);
        mainAwardTv = (TextView) mainView.findViewById(R.id.detial_main_award_tv);

        mainDiaNameTv = (TextView) mainView.findViewById(R.id.tv_detail_main_judge_name);
        mainDiaTimeTv = (TextView) mainView.findViewById(R.id.tv_detail_main_judge_time);
        mainDiaContentTv = (TextView) mainView.findViewById(R.id.tv_detail_main_judge_content);

        tv_detail_main_judge_count = (TextView) mainView.findViewById(R.id.tv_detail_main_judge_count);
        tv_detail_main_judge_more = (TextView) mainView.findViewById(R.id.tv_detail_main_judge_more);
        // Container for the preview of a single comment; set to GONE in every no-comment branch
        // and to VISIBLE only when a comment is shown.
        ll_detail_main_judge=(LinearLayout)mainView.findViewById(R.id.ll_detail_main_judge);
        //评分条
        item_detail_dialog_cb1_star = (CheckBox) mainView.findViewById(R.id.item_detail_dialog_cb1_star);
        item_detail_dialog_cb2_star = (CheckBox) mainView.findViewById(R.id.item_detail_dialog_cb2_star);
        item_detail_dialog_cb3_star = (CheckBox) mainView.findViewById(R.id.item_detail_dialog_cb3_star);
        item_detail_dialog_cb4_star = (CheckBox) mainView.findViewById(R.id.item_detail_dialog_cb4_star);
        item_detail_dialog_cb5_star = (CheckBox) mainView.findViewById(R.id.item_detail_dialog_cb5_star);

        iv_detail_main_judge = (ImageView) mainView.findViewById(R.id.iv_detail_main_judge);
    }

    public void initData() {
        SearchBookBean searchBookBean = (SearchBookBean) getArguments().getSerializable("searchBean");
        bookid = searchBookBean.getBOOKID();


        String mainCoverUrl = searchBookBean.getICON();
        // Relative paths get the site root prepended, e.g. "upload/a.jpg" becomes the root plus
        // "upload/a.jpg". Values starting with "http", https included, are kept, and null is left
        // as null.
        if (mainCoverUrl != null && !mainCoverUrl.startsWith("http")) {
            mainCoverUrl = "https://www.bookapp.example/" + mainCoverUrl;
        }
        ImageLoader.getInstance().displayImage(mainCoverUrl,
                mainCoverIv, options);

        // Each empty field is shown as "--"; the getters must return non-null strings, since
        // equals is called on them.
        mainBookNameTv.setText(searchBookBean.getBOOKNAME().equals("") ? "--" : searchBookBean.getBOOKNAME());
        mainAuthorTv.setText(searchBookBean.getAUTHOR().equals("") ? "--" : searchBookBean.getAUTHOR());
        mainPublishingTv.setText(searchBookBean.getPUBLISHING().equals("") ? "--" : searchBookBean.getPUBLISHING());
        mainPublishdateTv.setText(searchBookBean.getPUBLISHEDDATE().equals("") ? "--" : searchBookBean.getPUBLISHEDDATE());
        mainPriceTv.setText(searchBookBean.getPRICE().equals("") ? "--" : searchBookBean.getPRICE());
        mainISBNTv.setText(searchBookBean.getISBN().equals("") ? "--" : searchBookBean.getISBN());
        mainAwardTv.setText(searchBookBean.getAWARD().equals("") ? "--" : searchBookBean.getAWARD());
        // Course and subject always show "暂无" and are not read from the bean.
        maincourseTv.setText("暂无");
        mainSubjectTv.setText("暂无");
    }

    public void initListener() {


        tv_detail_main_judge_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast requires the host to be BookDetail1Activity exposing getmViewPager; the
                // page is set only when it is not already index 2.
                BookDetail1Activity mActivvity = (BookDetail1Activity) getActivity();
                if (mActivvity.getmViewPager().getCurrentItem() != 2) {
                    mActivvity.getmViewPager().setCurrentItem(2);
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The preview is fetched again on every resume, not only when the view is created, so it
        // follows the latest server state.
        getComment();
    }

    private void getComment() {

        String url = "https://www.bookapp.example/mhapp/appQryCommentList";
        RequestParams params = new RequestParams();
        params.put("bookid", bookid);
        // page 1 with pagerow 1 asks the server for a single comment, the first it returns.
        params.put("page", "1");
        params.put("pagerow", "1");
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    // A fresh list per response keeps an earlier preview from lingering at index
                    // 0.
                    commentList = new ArrayList<CommentBean>();
                    String result = new String(bytes, "UTF-8");
                    Map map = Json2MapUtil.toMap(result);
                    String data = map.get("data").toString();
                    CommentBean commentBean;
                    // data that is empty once quotes are removed means no comments. The count
                    // becomes 0, the preview and icon are hidden, and the link reads "暂无评价".
                    // setClickable(false) sticks because initListener already ran in onCreateView,
                    // before this response.
                    if ("".equals(data.replace("\"",""))){
                        tv_detail_main_judge_count.setText("0");
                        ll_detail_main_judge.setVisibility(View.GONE);
                        tv_detail_main_judge_more.setText("暂无评价");
                        tv_detail_main_judge_more.setClickable(false);
                        iv_detail_main_judge.setVisibility(View.GONE);
                    }else {
                        Map datamap = Json2MapUtil.toMap(data);
                        // totalcount comes back quoted, so quotes are removed before it is
                        // compared with "0" and shown.
                        String totalcount = datamap.get("totalcount").toString().replace("\"", "");
                        // A zero count gives the same hidden state as empty data, with the count
                        // view showing "0".
                        if ("0".equals(totalcount)) {
                            tv_detail_main_judge_count.setText(totalcount);
                            ll_detail_main_judge.setVisibility(View.GONE);
                            tv_detail_main_judge_more.setText("暂无评价");
                            tv_detail_main_judge_more.setClickable(false);
                            iv_detail_main_judge.setVisibility(View.GONE);
                        } else {
                            tv_detail_main_judge_count.setText(totalcount);
                            // A list string of two characters or fewer, such as "[]", holds no
                            // entries and falls to the last else branch, though the count is
                            // already shown.
                            if (datamap.get("list").toString().length() > 2) {
                                JSONArray newListArray = new JSONArray(datamap.get("list").toString());

                                for (int j = 0; j < newListArray.length(); j++) {
                                    commentBean = JsonUtil.parse(newListArray.get(j)
                                            .toString(), CommentBean.class);
                                    commentList.add(commentBean);
                                }


                                // The list is never null at this point, so only its size decides
                                // whether the first entry can be shown.
                                if (commentList != null && commentList.size() > 0) {//若成功读取到评论信息则设置评论信息
                                    // Only index 0 is shown; with pagerow 1 the server returns at
                                    // most one entry.
                                    mainDiaNameTv.setText(commentList.get(0)
                                            .getUSERNAME());
                                    mainDiaTimeTv.setText(commentList.get(0).getCREATETIME());
                                    mainDiaContentTv.setText(commentList.get(0).getCONTENT());

                                    // Views persist across resumes, so this branch turns back on
                                    // the visibility and clickability that an earlier empty
                                    // response may have turned off.
                                    ll_detail_main_judge.setVisibility(View.VISIBLE);
                                    tv_detail_main_judge_more.setVisibility(View.VISIBLE);
                                    tv_detail_main_judge_more.setText("查看更多评价");
                                    tv_detail_main_judge_more.setClickable(true);
                                    iv_detail_main_judge.setVisibility(View.VISIBLE);

                                    item_detail_dialog_cb1_star.setChecked(false);//先清空上次显示的星级
                                    item_detail_dialog_cb2_star.setChecked(false);
                                    item_detail_dialog_cb3_star.setChecked(false);
                                    item_detail_dialog_cb4_star.setChecked(false);
                                    item_detail_dialog_cb5_star.setChecked(false);
                                    // Matches the rating as a string: "3" checks stars one to
                                    // three, and any value other than "1" to "5" leaves all
                                    // unchecked. A null rating makes the switch throw, and the
                                    // catch below swallows it.
                                    switch (commentList.get(0).getAPPRAISE()) {
                                        case "1":
                                            item_detail_dialog_cb1_star.setChecked(true);
                                            break;
                                        case "2":
                                            item_detail_dialog_cb1_star.setChecked(true);
                                            item_detail_dialog_cb2_star.setChecked(true);
                                            break;
                                        case "3":
                                            item_detail_dialog_cb1_star.setChecked(true);
                                            item_detail_dialog_cb2_star.setChecked(true);
                                            item_detail_dialog_cb3_star.setChecked(true);
                                            break;
                                        case "4":
                                            item_detail_dialog_cb1_star.setChecked(true);
                                            item_detail_dialog_cb2_star.setChecked(true);
                                            item_detail_dialog_cb3_star.setChecked(true);
                                            item_detail_dialog_cb4_star.setChecked(true);
                                            break;
                                        case "5":
                                            item_detail_dialog_cb1_star.setChecked(true);
                                            item_detail_dialog_cb2_star.setChecked(true);
                                            item_detail_dialog_cb3_star.setChecked(true);
                                            item_detail_dialog_cb4_star.setChecked(true);
                                            item_detail_dialog_cb5_star.setChecked(true);
                                            break;
                                    }


                                } else {
                                    // Entries were present but none were added, so the page falls
                                    // back to the no-comment look while the count keeps the
                                    // server's totalcount.
                                    ll_detail_main_judge.setVisibility(View.GONE);
                                    tv_detail_main_judge_more.setText("暂无评价");
                                    tv_detail_main_judge_more.setClickable(false);
                                    iv_detail_main_judge.setVisibility(View.GONE);
                                }

                            } else {
                                // Same fallback for an empty list string; the count view keeps
                                // totalcount, so it can show a nonzero number with no preview.
                                ll_detail_main_judge.setVisibility(View.GONE);
                                tv_detail_main_judge_more.setText("暂无评价");
                                tv_detail_main_judge_more.setClickable(false);
                                iv_detail_main_judge.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Parse or JSON failures are only printed; the views keep whatever the
                    // previous response set.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A connection failure only shows a toast; the preview keeps its previous state.
                ToastUtil.showShortToast("服务器连接失败");
            }
        });
    }

    // BookDetail 基本信息
    private void getBookDetail() {
        String url = "https://www.bookapp.example/mhapp/appSelectBookDetail";
        RequestParams params = new RequestParams();
        params.put("bookid", bookid);
        // The user id comes from the value stored under "login_user_key", passed together with the
        // book id.
        params.put("userid", StoreUtil.getStringValue(getActivity(), "login_user_key"));
        Log.e("params",params.toString());
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    String result = new String(bytes, "UTF-8");
                    Log.e("json", result);
                    Map map = Json2MapUtil.toMap(result);
                    String data = map.get("data").toString();
                    // A data value of two characters or fewer means no detail; the server's msg is
                    // shown instead, with the first and last characters cut off.
                    if (data.length() <= 2) {
                        // strip the surrounding quotes from the message
                        ToastUtil.showLongToast(map.get("msg").toString().substring(1, map.get("msg").toString().length() - 1));
                    } else {

                        BookDetailBean bean;
                        bean = JsonUtil.parse(data,
                                BookDetailBean.class);

                        // The parsed bean only replaces the field; no view is updated in this
                        // handler.
                        bookdetail = bean;


                    }
                } catch (Exception e) {
                    // Failures while decoding or parsing leave bookdetail as it was and are only
                    // printed.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            }
        });
    }
}
