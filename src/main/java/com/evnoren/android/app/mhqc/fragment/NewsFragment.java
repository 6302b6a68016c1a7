/*
 * Shows the signed-in user's messages in a pull-to-refresh list, loaded page by page from a remote
 * endpoint. Every fetch goes through queryAppMyMessage. Its response callback merges the returned
 * page into datas according to the isFirst, isRefresh, isLoadMore and isRead flags that the caller
 * set, then posts to handler, which chooses between the list, the loading panel and the empty text
 * and creates or refreshes the adapter. The adapter is built once over datas itself, so later
 * clears and appends appear after notifyDataSetChanged. Tapping a row opens its detail page, and a
 * confirmed long-press deletion reloads the list from page one.
 */
package com.evnoren.android.app.mhqc.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evnoren.android.app.mhqc.Activity.NewsDetailActivity;
import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.adapter.NewsAdapter;
import com.evnoren.android.app.mhqc.bean.ResultMessageBean;
import com.evnoren.android.app.mhqc.global.MyApplication;
import com.evnoren.android.app.mhqc.lib.PullToRefreshListView;
import com.evnoren.android.app.mhqc.util.HttpUtil;
import com.evnoren.android.app.mhqc.util.JsonUtil;
import com.evnoren.android.app.mhqc.util.StoreUtil;
import com.evnoren.android.app.mhqc.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class NewsFragment extends Fragment implements AdapterView.OnItemLongClickListener{

    /**
     * Holds the last parsed reply and is read by handler to decide what to show. It stays null
     * until a reply with code "0000" arrives.
     */
    private ResultMessageBean resultMessage ;

    /**
     * Holds the loaded rows in display order. The adapter holds this same list, so it must be
     * changed in place (clear, addAll, put) and never replaced.
     */
    private List<Map<String, Object>> datas = new ArrayList<>();
    private List<Map<String,Object>> showNews = new ArrayList<>();
    private NewsAdapter adapter ;
    private int totalcount = 0;
    private int page = 0 ;
    private int pagecount = 0;
    /**
     * Starts at 1, so a load-more gesture before any reply finds currentpage equal to totalpage
     * and reports that there is nothing more.
     */
    private int totalpage = 1;
    /**
     * One-based page number sent as the "page" parameter. Refresh and delete reset it to 1, and
     * load-more raises it.
     */
    private int currentpage = 1;
    /**
     * These flags are set by a caller just before queryAppMyMessage and cleared by its success
     * callback, which uses them to choose whether datas is replaced, appended to or left alone.
     */
    private boolean isRefresh ;
    private boolean isLoadMore ;
    private boolean isFirst ;
    private boolean isRead ;

    private View rootView;
    private PullToRefreshListView lv_news;
    private Activity mActivity;
    private LinearLayout ll_news_load ;
    private TextView tv_news_none ;

    private LinearLayout ll_news_top ;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and its setup are built only once per fragment instance, so listeners and the
        // first query are not repeated when the fragment is shown again.
        if (rootView==null){
            rootView = inflater.inflate(R.layout.fragment_news,null);
            initView(rootView);
            initDatas();
            initListener();
        }
        // A view can have only one parent, so the cached view is detached from its previous
        // container before it is returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null){
            parent.removeView(rootView);
        }

        return rootView;
    }

    private void initListener() {
        lv_news.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1, and isRefresh makes the reply clear datas before the
                // page is added.
                currentpage = 1;
                isRefresh = true;
                // Resets the footer to not-finished when the last reply reported more pages. For
                // example, with totalpage 3 the test 1 < 3 passes.
                if (currentpage < totalpage){
                    lv_news.onLoadingMoreComplete(false);
                }
                queryAppMyMessage();
                Date date = new Date();
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String time = format.format(date);
                // The refresh header is closed as soon as the request is sent, labelled with the
                // local time formatted as text.
                lv_news.onRefreshComplete(time);
            }

            @Override
            public void onLoadingMore() {
                // With totalpage 3, the calls at currentpage 1 and 2 fetch pages 2 and 3 and
                // append them. At 3 the footer is told there is nothing more.
                if (currentpage < totalpage){
                    isLoadMore = true;
                    currentpage++;
                    queryAppMyMessage();
                    lv_news.onLoadingMoreComplete(false);
                }else{
                    lv_news.onLoadingMoreComplete(true);
                }
            }
        });
        lv_news.setOnItemLongClickListener(this);
        lv_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // position 0 is the list header, so data items start at 1
                if (position >= 1 && position <= datas.size()) {
                    Intent intent = new Intent(mActivity, NewsDetailActivity.class);
                    // The detail URL carries the stored user id and the tapped row's MESSAGEID.
                    intent.putExtra("url","https://www.newsportal.example/mhapp/appQryMessageDetail?userid="+ StoreUtil.getStringValue(MyApplication.getContext(),"login_user_key")+"&messageid="+datas.get(position-1).get("MESSAGEID"));
                    // After launch, the row's map entry gets STATUS "1" in place, so the next
                    // adapter refresh draws from the changed value.
                    startActivity(intent);
                    //到详情情页去
                    datas.get(position - 1).put("STATUS","1");
                }
            }
        });
    }

    private void initView(View view) {
        mActivity = getActivity();

        lv_news = (PullToRefreshListView) view.findViewById(R.id.lv_news);
        ll_news_load = (LinearLayout) view.findViewById(R.id.ll_news_load);
        tv_news_none = (TextView)view.findViewById(R.id.tv_news_none);

        ll_news_top = (LinearLayout)view.findViewById(R.id.ll_news_top);
        // The top bar is shown only when the stored flag "login_is_student_key" is false.
        if (!StoreUtil.getBooleanValue(mActivity,"login_is_student_key")){//不是学生
            ll_news_top.setVisibility(View.VISIBLE);
        }else{
            ll_news_top.setVisibility(View.GONE);
        }

    }

    private void initDatas() {
        // isFirst makes the first successful reply append its rows to the still-empty datas.
        isFirst = true;
        queryAppMyMessage();
    }

    /**
     * 查询消息信息
     */
    private void queryAppMyMessage() {
        // Sends the stored user id and currentpage. The reply arrives asynchronously, so the
        // callback sees the flags as they are when it runs.
        RequestParams params = new RequestParams ();
        params.put("userid", StoreUtil.getStringValue(MyApplication.getContext(),"login_user_key"));
        params.put("page",""+currentpage);
        HttpUtil.post("https://www.newsportal.example/mhapp/appMyMessage",params,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String json = new String(responseBody,"UTF-8");
                    JsonUtil.parseOne(json,"msg");
                    String code = JsonUtil.parseOne(json,"code");
                    // Only code "0000" updates resultMessage and datas. Any other code still posts
                    // to handler, which then redraws from the previous reply.
                    if ("0000".equals(code)){
                        resultMessage = JsonUtil.parse(json,ResultMessageBean.class);
                        if (resultMessage.getData()!=null && resultMessage.getData().size()>0){
                            String strTotalCount = (String) resultMessage.getData().get("totalcount");
                            String strPage = (String) resultMessage.getData().get("page");
                            String strPagecount = (String) resultMessage.getData().get("pagecount");
                            String strTotalpage = (String) resultMessage.getData().get("totalpage");
                            // The paging values arrive as strings and go through Integer.parseInt,
                            // so the server must send plain decimal digits.
                            totalcount = Integer.parseInt(strTotalCount);
                            page = Integer.parseInt(strPage);
                            pagecount = Integer.parseInt(strPagecount);
                            totalpage = Integer.parseInt(strTotalpage);
                            // A refresh replaces the rows and a load-more appends them. Each
                            // branch clears its own flag so later replies are not treated the same
                            // way.
                            if (isRefresh){
                                datas.clear();
                                datas.addAll((List<Map<String,Object>>)resultMessage.getData().get("list"));
                                isRefresh = false;
                            } else if (isLoadMore){
                                datas.addAll((List<Map<String,Object>>)resultMessage.getData().get("list"));
                                isLoadMore = false;
                            }
                            // On first display, both initDatas and onResume request page 1.
                            // Whichever reply arrives first finds isFirst set, appends the rows
                            // and clears isRead. The second reply then finds no flag set and
                            // leaves datas unchanged.
                            if (isFirst){
                                datas.addAll((List<Map<String,Object>>)resultMessage.getData().get("list"));
                                isFirst = false;
                                isRead = false;
                            }else if (isRead){
                                isRead = false;
                            }
                            // When the page just loaded is the last one, the footer is marked
                            // finished, for example currentpage 3 of totalpage 3.
                            if (currentpage == totalpage){
                                lv_news.onLoadingMoreComplete(true);
                            }
                        }
                        handler.sendEmptyMessage(0);
                    }else {
                        handler.sendEmptyMessage(0);
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On a network failure, the empty text becomes a failure message and handler is
                // still signalled, so the list, loader and text all reach a final state.
                ToastUtil.showShortToast("连接服务器失败");
                tv_news_none.setText("加载失败");
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs the fragment. The HTTP callbacks route their view updates through it.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // A missing reply, a missing data map or an empty data map each hide the list and
            // loader and show the empty text.
            if (resultMessage == null){
                lv_news.setVisibility(View.GONE);
                ll_news_load.setVisibility(View.GONE);
                tv_news_none.setVisibility(View.VISIBLE);
            }else if (resultMessage.getData() == null){
                lv_news.setVisibility(View.GONE);
                ll_news_load.setVisibility(View.GONE);
                tv_news_none.setVisibility(View.VISIBLE);
            }else if (resultMessage.getData().size() == 0){
                lv_news.setVisibility(View.GONE);
                ll_news_load.setVisibility(View.GONE);
                tv_news_none.setVisibility(View.VISIBLE);
            }else {
                lv_news.setVisibility(View.VISIBLE);
                ll_news_load.setVisibility(View.GONE);
                tv_news_none.setVisibility(View.GONE);
                // The adapter is created on the first non-empty reply and bound to datas, and
                // later replies only notify it.
                if (adapter == null){
                    adapter = new NewsAdapter(mActivity,datas);
                    lv_news.setAdapter(adapter);
                }else{
                    adapter.notifyDataSetChanged();
                }
            }
        };
    };


    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Returns false for the header or an out-of-range position, so the event counts as
        // unhandled.
        if (position < 1 || position > datas.size()) return false;

        new AlertDialog.Builder(mActivity)
                .setTitle("提示") //设置标题
                .setMessage("确定要删除这条消息吗") //设置内容
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        RequestParams params = new RequestParams();
                        params.put("userid", StoreUtil.getStringValue(MyApplication.getContext(), "login_user_key"));
                        // The MESSAGEID is read when the confirm button is pressed, using the
                        // position captured at long-press time.
                        params.put("messageid", datas.get(position - 1).get("MESSAGEID").toString());
                        HttpUtil.post("https://www.newsportal.example/mhapp/appDelMessage", params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                // A successful delete reloads page 1 with replace semantics, so
                                // the removed row disappears and paging starts over.
                                currentpage = 1;
                                isRefresh = true;
                                queryAppMyMessage();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                ToastUtil.showShortToast("连接服务器失败");
                            }
                        });
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
        return true;//长按已处理，不再当作点击打开消息
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the fragment queries the current page again. isRead keeps that reply from
        // adding rows, while the redraw still picks up in-place changes such as the STATUS set on
        // tap.
        isRead = true;
        queryAppMyMessage();
    }

}
