/*
 * Shows a book's introduction and table of contents, fetched from the server by book id.
 * onCreateView binds the two text views first, then initData reads the book id from the fragment
 * arguments and starts the request. The response handler writes into those views, so the binding
 * must come before the request. A failed request or an unusable response leaves the views as the
 * layout defines them.
 */
package com.evnoren.android.app.mhqc.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.bean.BookDetailBean;
import com.evnoren.android.app.mhqc.bean.SearchBookBean;
import com.evnoren.android.app.mhqc.util.HttpUtil;
import com.evnoren.android.app.mhqc.util.Json2MapUtil;
import com.evnoren.android.app.mhqc.util.JsonUtil;
import com.evnoren.android.app.mhqc.util.StoreUtil;

import java.util.Map;

import cz.msebera.android.httpclient.Header;

/**
 *详情-目录tab
 */
public class DetailDetailFragment extends Fragment {

    private View view;

    private TextView introductionTV,directoryTv;    //介绍 和 目录
    private String bookid;// 图书id
    private BookDetailBean bookdetail=new BookDetailBean();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view=inflater.inflate(R.layout.fragment_detail_detail, container, false);

        // Must run before initData, whose asynchronous callback writes into these two views.
        initView();

        initData();

        initListener();

        return view;
    }

    public void initView(){
        introductionTV=(TextView)view.findViewById(R.id.detail_detail_content_profile_tv);

        directoryTv=(TextView)view.findViewById(R.id.detail_detail_index_content_tv);
    }

    public  void initData(){

        // The fragment needs arguments holding a SearchBookBean under "searchBean"; without them
        // this line throws before any request is sent.
        SearchBookBean searchBookBean = (SearchBookBean) getArguments().getSerializable("searchBean");
        bookid = searchBookBean.getBOOKID();

        getBookDetail();
    }

    public  void initListener(){}


    // BookDetail 基本信息
    private void getBookDetail() {
        String url="https://www.bookapp.example/mhapp/appSelectBookDetail";
        RequestParams params = new RequestParams();
        params.put("bookid", bookid);
        // Sends the logged-in user's id stored under "login_user_key" along with the book id.
        params.put("userid", StoreUtil.getStringValue(getActivity(), "login_user_key"));
        Log.e("params",params.toString());
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    String result = new String(bytes, "UTF-8");
                    Map map = Json2MapUtil.toMap(result);
                    String data = map.get("data").toString();
                    // A data value of two characters or fewer, such as an empty pair of quotes or
                    // braces, counts as no detail, and nothing is rendered.
                    if (data.length() > 2) {
                        BookDetailBean bean;
                        bean = JsonUtil.parse(data,BookDetailBean.class );
                        // Html.fromHtml turns the server's markup into styled text, so tags show
                        // as formatting rather than as raw text.
                        introductionTV.setText(Html.fromHtml(bean.getINTRODUCTION()));
                        directoryTv.setText(Html.fromHtml(bean.getDIRECTORY()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            }
        });
    }
}
