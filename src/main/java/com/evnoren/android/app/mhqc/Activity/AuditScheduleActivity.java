/*
 * Shows the textbook record passed in the launching Intent and a list of review steps fetched from
 * the server for it. onCreate looks up the views, wires the back button, then runs initData.
 * initData fills the header from the record, with truncation and "--" placeholders, and loads the
 * cover image. It then calls queryCheckSpeed, which posts the record's two ids to the server. On a
 * "0000" response the parsed result is stored in a field, and a Handler message makes the list
 * show it through ItemAuditSchedueAdapter. MyOnClickListener can toggle a list's visibility
 * together with an arrow icon.
 */
package com.evnoren.android.app.mhqc.Activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.bean.ResultAuditScheduleBean;
import com.evnoren.android.app.mhqc.bean.ResultCourseClassDetailBean;
import com.evnoren.android.app.mhqc.util.HttpUtil;
import com.evnoren.android.app.mhqc.util.JsonUtil;
import com.evnoren.android.app.mhqc.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

public class AuditScheduleActivity extends Activity implements View.OnClickListener {
    private RelativeLayout rl_audit_schedule_back;
    private TextView tv_aduit_schedule_coursename;
    private ListView lv_item_audit_schedule;
    private LinearLayout ll_item_audit_schedule_upordown;
    private ImageView iv_item_audit_schedule_upordown;
    private ImageView iv_auditschedule_bookpic;
    private TextView iv_auditschedule_bookname;
    private TextView iv_auditschedule_bookprice;
    private TextView iv_auditschedule_author;
    private TextView iv_auditschedule_pubdate;
    private TextView iv_auditschedule_publisher;
    private TextView iv_auditschedule_isbn;
    private TextView iv_auditschedule_booknum;
    private TextView iv_auditschedule_status;
    private LinearLayout ll_aduit_schedule_classname;
    private TextView tv_aduit_schedule_classname;
    private ResultCourseClassDetailBean.Data resultCourseClassDetailBeanData;
    private DisplayImageOptions options;
    private ResultAuditScheduleBean resultAuditScheduleBean;

    /**
     * The field initializer runs while the activity is constructed, so this Handler is bound to
     * the main looper and list updates happen on the UI thread. The first message builds the
     * adapter from the current resultAuditScheduleBean. Later messages only call
     * notifyDataSetChanged on the existing adapter.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // adapter stays null until the first successful response reaches this handler.
            if (null == adapter) {
                adapter = new ItemAuditSchedueAdapter(AuditScheduleActivity.this, resultAuditScheduleBean);
                lv_item_audit_schedule.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    };

    private ItemAuditSchedueAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit_schedule);
        // initView must run first, because initListener and initData both use the view fields it
        // assigns.
        initView();
        initListener();
        initData();
    }


    /**
     * Builds the image options, copies the Intent extras into the header views and starts the
     * network request last. resultCourseClassDetailBeanData must be set here before
     * queryCheckSpeed reads its ids.
     */
    private void initData() {
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.teacher_list_image_3x)        //加载图片时的图片
                .showImageForEmptyUri(R.drawable.teacher_list_image_3x)    //没有图片资源时的默认图片
                .showImageOnFail(R.drawable.teacher_list_image_3x)        //加载失败时的图片
                .cacheInMemory(true)                                //启用内存缓存
                .cacheOnDisk(true)                                  //启用外存缓存
                .considerExifParams(true)                            //考虑EXIF参数
                .build();


        // The launching screen must put this record under "ResultCourseClassDetailBeanData", since
        // every getter below and the request parameters read from it.
        resultCourseClassDetailBeanData = (ResultCourseClassDetailBean.Data)getIntent().getSerializableExtra("ResultCourseClassDetailBeanData");
        String courseName = getIntent().getStringExtra("courseName");
        String className = getIntent().getStringExtra("className");
        // A className of "-1" hides the class row. The text is still assigned to the now hidden
        // view further down.
        if ("-1".equals(className)) {
            ll_aduit_schedule_classname.setVisibility(View.GONE);
        }
        String icon = resultCourseClassDetailBeanData.getICON();
        String bookname = resultCourseClassDetailBeanData.getBOOKNAME();
        String price = resultCourseClassDetailBeanData.getPRICE();
        String author = resultCourseClassDetailBeanData.getAUTHOR();
        String pubdate = resultCourseClassDetailBeanData.getPUBLISHEDDATE();
        String publishing = resultCourseClassDetailBeanData.getPUBLISHING();
        String isbn = resultCourseClassDetailBeanData.getISBN();
        String ordercount = resultCourseClassDetailBeanData.getORDERCOUNT();
        String status = resultCourseClassDetailBeanData.getStatusinfo();

        // A relative path such as "img/a.png" gets the site prefix, while a value already starting
        // with "http" is used as is. A null icon is passed through unchanged, and the options show
        // the same drawable for an empty URI, while loading and on failure.
        if (null != icon && !icon.startsWith("http")) {
            icon = "https://www.app-host.example/" + icon;
        }
        // 加载教材图片
        ImageLoader.getInstance().displayImage(icon, iv_auditschedule_bookpic, options);

        // Names longer than 10 characters are cut. For example, a 12-character name shows its
        // first 10 characters plus "...", so 13 characters appear. Names of 10 or fewer are shown
        // whole, and an empty name shows "--".
        if (bookname.length() > 10) {
            iv_auditschedule_bookname.setText(bookname.substring(0, 10) + "...");
        } else {
            iv_auditschedule_bookname.setText(bookname.equals("") ? "--" : bookname);
        }

        // Authors are cut at 3 characters. For example, a 5-character author shows 3 characters
        // plus "...", and an empty author shows "--".
        if (author.length() > 3) {
            iv_auditschedule_author.setText(author.substring(0, 3) + "...");
        } else {
            iv_auditschedule_author.setText(author.equals("") ? "--" : author);
        }

        // Empty strings become "--" for these fields. Course name, class name and status below are
        // shown without that substitution.
        iv_auditschedule_bookprice.setText(price.equals("") ? "--" : price);
        iv_auditschedule_pubdate.setText(pubdate.equals("") ? "--" : pubdate);
        iv_auditschedule_publisher.setText(publishing.equals("") ? "--" : publishing);
        iv_auditschedule_isbn.setText(isbn.equals("") ? "--" : isbn);
        iv_auditschedule_booknum.setText(ordercount.equals("") ? "--" : ordercount);

        tv_aduit_schedule_coursename.setText(courseName);
        tv_aduit_schedule_classname.setText(className);
        iv_auditschedule_status.setText(status);

        queryCheckSpeed();
    }

    private void initListener() {
        rl_audit_schedule_back.setOnClickListener(this);
    }

    private void initView() {
        rl_audit_schedule_back = (RelativeLayout)findViewById(R.id.rl_audit_schedule_back);
        tv_aduit_schedule_coursename = (TextView)findViewById(R.id.tv_aduit_schedule_coursename);
        lv_item_audit_schedule = (ListView)findViewById(R.id.lv_item_audit_schedule);
        ll_item_audit_schedule_upordown = (LinearLayout)findViewById(R.id.ll_item_audit_schedule_upordown);
        iv_item_audit_schedule_upordown = (ImageView)findViewById(R.id.iv_item_audit_schedule_upordown);
        iv_auditschedule_bookpic = (ImageView)findViewById(R.id.iv_auditschedule_bookpic);
        iv_auditschedule_bookname = (TextView)findViewById(R.id.iv_auditschedule_bookname);
        iv_auditschedule_bookprice = (TextView)findViewById(R.id.iv_auditschedule_bookprice);
        iv_auditschedule_author = (TextView)findViewById(R.id.iv_auditschedule_author);
        iv_auditschedule_pubdate = (TextView)findViewById(R.id.iv_auditschedule_pubdate);
        iv_auditschedule_publisher = (TextView)findViewById(R.id.iv_auditschedule_publisher);
        iv_auditschedule_isbn = (TextView)findViewById(R.id.iv_auditschedule_isbn);
        iv_auditschedule_booknum = (TextView)findViewById(R.id.iv_auditschedule_booknum);
        iv_auditschedule_status = (TextView)findViewById(R.id.iv_auditschedule_status);
        ll_aduit_schedule_classname = (LinearLayout)findViewById(R.id.ll_aduit_schedule_classname);
        tv_aduit_schedule_classname = (TextView)findViewById(R.id.tv_aduit_schedule_classname);
    }

    /**
     * Posts classcoursebookid and coursebookid from the passed record. On success it stores the
     * parsed bean and signals the handler. Any other code shows the server's msg, and a transport
     * failure shows a fixed toast.
     */
    private void queryCheckSpeed() {
        RequestParams params = new RequestParams();
        params.put("classcoursebookid",resultCourseClassDetailBeanData.getClasscoursebookid());
        params.put("coursebookid",resultCourseClassDetailBeanData.getCoursebookid());
        String remote = "https://www.app-host.example/mhapp/appCheckSpeed";
        HttpUtil.post(remote, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The body is decoded as UTF-8. The only caught exception is an unsupported
                    // encoding, which just prints the stack trace and leaves the list unchanged.
                    String response = new String(responseBody, "UTF-8");
                    String code = JsonUtil.parseOne(response, "code");
                    String msg = JsonUtil.parseOne(response, "msg");
                    // "0000" is the success code checked throughout these screens. Any other code
                    // shows the server-supplied msg instead.
                    if ("0000".equals(code)) {
                        // 成功
                        resultAuditScheduleBean = JsonUtil.parse(response, ResultAuditScheduleBean.class);
                        // The message's what value is not read by the handler; any message
                        // triggers the list update.
                        handler.sendEmptyMessage(0);
                    } else {
                        // 提示
                        ToastUtil.showShortToast(msg);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtil.showShortToast("连接服务器失败");
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_audit_schedule_back :
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Renders one row per entry in the bean's data list. getCount returns that list's size. The
     * bean reference is fixed at construction; later assignments to the activity field do not
     * replace it.
     */
    class ItemAuditSchedueAdapter extends BaseAdapter {
        private Context context;
        private ResultAuditScheduleBean resultAuditScheduleBean;

        public ItemAuditSchedueAdapter(Context context,ResultAuditScheduleBean resultAuditScheduleBean) {
            this.context = context;
            this.resultAuditScheduleBean = resultAuditScheduleBean;
        }
        @Override
        public int getCount() {
            return resultAuditScheduleBean.getData().size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Caches the three row TextViews in the row's tag, so recycled rows skip findViewById.
         */
        class ItemViewHolder {
            TextView teach_book_note_name_tv;
            TextView teach_book_note_action_tv;
            TextView teach_book_note_date_tv;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ItemViewHolder itemViewHolder;
            // A new row is inflated only when no recycled view is offered. Otherwise the holder
            // saved in the tag by the first branch is reused.
            if (convertView == null) {
                view = View.inflate(context, R.layout.item_teach_book_note, null);
                itemViewHolder = new ItemViewHolder();
                itemViewHolder.teach_book_note_name_tv = (TextView)view.findViewById(R.id.teach_book_note_name_tv);
                itemViewHolder.teach_book_note_action_tv = (TextView)view.findViewById(R.id.teach_book_note_action_tv);
                itemViewHolder.teach_book_note_date_tv = (TextView)view.findViewById(R.id.teach_book_note_date_tv);
                view.setTag(itemViewHolder);
            } else {
                view = convertView;
                itemViewHolder = (ItemViewHolder)view.getTag();
            }

            // Each row shows the entry's USERNAME, NODENAME and CREATETIME at the same position as
            // the row.
            itemViewHolder.teach_book_note_name_tv.setText(resultAuditScheduleBean.getData().get(position).getUSERNAME());
            itemViewHolder.teach_book_note_action_tv.setText(resultAuditScheduleBean.getData().get(position).getNODENAME());
            itemViewHolder.teach_book_note_date_tv.setText(resultAuditScheduleBean.getData().get(position).getCREATETIME());
            return view;
        }

    }


    /**
     * Toggles the given list between GONE and VISIBLE on each click and swaps the arrow icon to
     * match. isShow records whether the list is currently shown.
     */
    class MyOnClickListener implements View.OnClickListener {
        ListView mListView;
        ImageView mImageView;
        boolean isShow = false;
        public MyOnClickListener(ListView lv, ImageView iv) {
            mListView = lv;
            mImageView = iv;
            // The starting state is read once from the list's visibility. Changes made to that
            // list outside this listener are not seen afterwards.
            if (lv.getVisibility() == View.VISIBLE) {
                isShow = true;
            } else {
                isShow = false;
            }
        }
        @Override
        public void onClick(View v) {
            // A shown list is hidden with a down arrow, and a hidden list is shown with an up
            // arrow. Both branches then invert isShow, so consecutive clicks alternate.
            if (isShow) {
                mImageView.setImageDrawable(getResources().getDrawable(R.drawable.user_arrow_down_ico_2x));
                mListView.setVisibility(View.GONE);
                isShow = isShow ? false : true;
            } else {
                mImageView.setImageDrawable(getResources().getDrawable(R.drawable.user_arrow_up_ico_2x));
                mListView.setVisibility(View.VISIBLE);
                isShow = isShow ? false : true;
            }

        }
    }
}
