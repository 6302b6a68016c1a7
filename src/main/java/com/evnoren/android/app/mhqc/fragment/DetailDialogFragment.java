/*
 * Shows a book's comments as a paged list with pull-to-refresh and load-more. onResume and a pull
 * both reset page to 1 and call getComment. Load-more first raises page, but only while it is
 * below totalpage. getComment posts the book id and page number, and its callback either rebuilds
 * commentList and the adapter on page 1 or appends and notifies on later pages. page, totalpage,
 * commentList and adapter are shared between the listeners and the asynchronous callback. The
 * callback reads page when the response arrives, not when the request was sent.
 */
package com.evnoren.android.app.mhqc.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.adapter.DialogContentAdapter;
import com.evnoren.android.app.mhqc.bean.CommentBean;
import com.evnoren.android.app.mhqc.bean.CommentInfoBean;
import com.evnoren.android.app.mhqc.bean.SearchBookBean;
import com.evnoren.android.app.mhqc.lib.PullToRefreshListView;
import com.evnoren.android.app.mhqc.util.HttpUtil;
import com.evnoren.android.app.mhqc.util.Json2MapUtil;
import com.evnoren.android.app.mhqc.util.JsonUtil;

import cz.msebera.android.httpclient.Header;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;

/**
 * 详情-评论tab
 */
public class DetailDialogFragment extends Fragment {

    private View view;

    private TextView tv_detail_dialog_judge_count; //评论总数
    private PullToRefreshListView contentLstv; //评论内容

    /**
     * One-based number of the page last requested; the response handler branches on it.
     */
    private int page = 1;
    /**
     * Page count reported by the server, updated on each response; starting at 1 means load-more
     * does nothing until a response has raised it.
     */
    private int totalpage = 1;

    private String bookid;// 图书id
    /**
     * Replaced by a fresh list on each page-1 response and appended to for later pages; the
     * adapter is built from it.
     */
    private ArrayList<CommentBean> commentList;
    /**
     * Created only when page 1 arrives; later pages just notify it.
     */
    private DialogContentAdapter adapter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_detail_dialog, container, false);

        initView();

        initData();

        initListener();

        return view;
    }

    public void initView() {
        contentLstv = (PullToRefreshListView) view.findViewById(R.id.detail_dialog_content_lstv);

        tv_detail_dialog_judge_count = (TextView) view.findViewById(R.id.tv_detail_dialog_judge_count);
    }

    public void initData() {
        // Requires a SearchBookBean under "searchBean" in the arguments; its id keys every comment
        // request.
        SearchBookBean searchBookBean = (SearchBookBean) getArguments().getSerializable("searchBean");
        bookid = searchBookBean.getBOOKID();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to this tab reloads from the first page, so pages appended earlier are
        // dropped.
        page = 1;
        getComment();
    }


    public void initListener() {
        contentLstv.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getComment();

                Date now = new Date();
                // The formatted current time is handed to the list's header when the refresh
                // finishes.
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String time = format.format(now);
                contentLstv.onRefreshComplete(time);
            }

            @Override
            public void onLoadingMore() {
                // Example: with totalpage 3, page 2 advances to 3 and fetches it; at page 3 the
                // list is told there is nothing more.
                if (page < totalpage) {
                    page++;
                    getComment();
                    // Marks the load finished as soon as the request is sent; the new rows appear
                    // later, when the callback notifies the adapter.
                    contentLstv.onLoadingMoreComplete(false);
                } else {
                    contentLstv.onLoadingMoreComplete(true);
                }
            }
        });
    }


    private void getComment(){
        String url="https://www.bookapp.example/mhapp/appQryCommentList";
        RequestParams params = new RequestParams();
        params.put("bookid", bookid);
        params.put("page",""+ page);
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    // Starting a new list on page 1 keeps a refresh from stacking the same
                    // comments twice.
                    if (page == 1) {
                        commentList = new ArrayList<CommentBean>();
                    }
                    String result = new String(bytes, "UTF-8");
                    Map map = Json2MapUtil.toMap(result);
                    String data = map.get("data").toString();
                        CommentInfoBean comment = JsonUtil.parse(data,
                                CommentInfoBean.class );
                    // totalpage arrives as a string; a non-numeric value throws here, the catch
                    // below swallows it, and no list is shown.
                    totalpage = Integer.parseInt(comment.getTotalpage());

                    Map datamap = Json2MapUtil.toMap(data);
                    // data is parsed a second time as a map to reach the raw list array and
                    // totalcount, which the bean parse does not expose here.
                    JSONArray newListArray = new JSONArray(datamap.get("list").toString());
                    // Strips quotes so a value like "12" shows as 12.
                    String totalcount = datamap.get("totalcount").toString().replace("\"","");
                    CommentBean commentBean;
                    for (int j = 0; j < newListArray.length(); j++) {
                        commentBean = JsonUtil.parse(newListArray.get(j)
                                .toString(), CommentBean.class );
                        commentList.add(commentBean);
                    }
                    // While no comments have been collected, the count shows "0" whatever
                    // totalcount says.
                    if (commentList!=null&&commentList.size()!=0) {
                        tv_detail_dialog_judge_count.setText(""+totalcount);
                    }else{
                        tv_detail_dialog_judge_count.setText("0");
                    }
                    if (page == 1) {//第一页新建适配器，加载更多时只刷新数据，不跳回顶部
                        adapter = new DialogContentAdapter(commentList);
                        contentLstv.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    // Reaching the last page tells the list to stop offering load-more; with a
                    // single page, page 1 equals totalpage 1 on the first response.
                    if (page==totalpage){
                        contentLstv.onLoadingMoreComplete(true);
                    }
                } catch (Exception e) {
                    // Any parse or JSON failure is only printed; the list keeps whatever it showed
                    // before.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                page--;//这一页没有取到，再加载更多时重取它
            }
        });
    }
}
