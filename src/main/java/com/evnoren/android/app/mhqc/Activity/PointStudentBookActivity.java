/*
 * Shows the textbooks chosen for one course (and class, when there is one) as a checkable list.
 * Each row has an editable order quantity and a favourite toggle, and the rows are loaded from a
 * serialized bean passed in the launching Intent. From the toolbar the user can select all rows,
 * post the edited quantities of the selected rows, or, after confirming, cancel the selected books
 * on the server. The activity and its inner adapter share one row list plus a map of quantity text
 * keyed by row position, and the two must stay aligned index for index. Every UI refresh goes
 * through the handler, which builds the adapter on its first message and afterwards only calls
 * notifyDataSetChanged.
 */
package com.evnoren.android.app.mhqc.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.bean.ResultCourseClassDetailBean;
import com.evnoren.android.app.mhqc.global.MyApplication;
import com.evnoren.android.app.mhqc.ui.IOSAlertDialog;
import com.evnoren.android.app.mhqc.util.HttpUtil;
import com.evnoren.android.app.mhqc.util.JsonUtil;
import com.evnoren.android.app.mhqc.util.KeyboardUtil;
import com.evnoren.android.app.mhqc.util.StoreUtil;
import com.evnoren.android.app.mhqc.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PointStudentBookActivity extends Activity implements View.OnClickListener {
    private RelativeLayout rl_point_student_book_back;
    private TextView tv_point_student_book_coursename;
    private TextView tv_point_student_book_classname;
    private ListView lv_point_student_book;
    private LinearLayout ll_point_student_book_selectall;
    private PointStudentBookAdapter adapter;
    /**
     * Mirrors whether every row is selected and decides which of the two select-all drawables is
     * shown; row clicks and quantity-box touches recompute it from the list.
     */
    private boolean isSelectAll; //是否全选
    private ImageView iv_point_student_book_selectall;
    private TextView tv_point_student_book_canclepoint;
    private TextView tv_point_student_book_savemodify;
    /**
     * The same list object is handed to the adapter, so removals and flag changes made here show
     * up in the adapter without passing the list again.
     */
    private List<ResultCourseClassDetailBean.Data> datas;
    private LinearLayout ll_point_student_book_classname;
    private String className;
    private String courseName;
    private String coursetype;

    /**
     * Row whose book image was last tapped; onActivityResult writes the returned favourite id into
     * this row.
     */
    private int lastPosition = 0;

    /**
     * Quantity text per row, keyed by list position and seeded from each row's ORDERCOUNT. Edits
     * go here rather than into the row objects, and ORDERCOUNT is updated only after the server
     * accepts a save. Keys must match list positions, which is why cancelling shifts them down.
     */
    private HashMap<Integer,String> hashMap = new HashMap<Integer, String>();




    /**
     * initView has to run first, because initListener and initData both use the views it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_student_book);
        initView();
        initListener();
        initData();
    }

    /**
     * Reads the bean and labels from the Intent, fills the quantity map, and hides controls that
     * do not apply to this course type. The adapter is created later, when the handler processes
     * the message posted at the end.
     */
    private void initData() {
        ResultCourseClassDetailBean resultCourseClassDetailBean = (ResultCourseClassDetailBean) getIntent().getSerializableExtra("resultCourseClassDetailBean");

        courseName = getIntent().getStringExtra("coursename");
        className = getIntent().getStringExtra("classname");
        coursetype = getIntent().getStringExtra("coursetype");
        // A class name of "-1" means there is no class, so the whole class-name row is hidden
        // instead of showing that value.
        if ("-1".equals(className)){
            ll_point_student_book_classname.setVisibility(View.GONE);
        }else {
            ll_point_student_book_classname.setVisibility(View.VISIBLE);
            tv_point_student_book_classname.setText(className);
        }

        tv_point_student_book_coursename.setText(courseName);
        // The bean's data list becomes the shared row list; quantity keys 0..n-1 are filled in the
        // same order, so key i belongs to row i.
        datas = resultCourseClassDetailBean.getData();
        for (int i = 0; i < datas.size(); i++) {
            hashMap.put(i, datas.get(i).getORDERCOUNT());
        }

        // Course type "0" makes quantities read-only: the save button is hidden here, and getView
        // disables and hides each quantity box for this type.
        if ("0".equals(coursetype)){
            tv_point_student_book_savemodify.setVisibility(View.GONE);
        }else{
            tv_point_student_book_savemodify.setVisibility(View.VISIBLE);
        }
        // Adapter creation is handed to the handler, so the list is populated on a later pass of
        // the main looper, not inside onCreate.
        handler.sendEmptyMessage(0);
    }

    private void initListener() {
        rl_point_student_book_back.setOnClickListener(this);
        ll_point_student_book_selectall.setOnClickListener(this);
        tv_point_student_book_canclepoint.setOnClickListener(this);
        tv_point_student_book_savemodify.setOnClickListener(this);
    }

    private void initView() {
        rl_point_student_book_back = (RelativeLayout) findViewById(R.id.rl_point_student_book_back);
        tv_point_student_book_coursename = (TextView) findViewById(R.id.tv_point_student_book_coursename);
        tv_point_student_book_classname = (TextView) findViewById(R.id.tv_point_student_book_classname);
        lv_point_student_book = (ListView) findViewById(R.id.lv_point_student_book);
        ll_point_student_book_selectall = (LinearLayout) findViewById(R.id.ll_point_student_book_selectall);
        ll_point_student_book_classname = (LinearLayout) findViewById(R.id.ll_point_student_book_classname);
        iv_point_student_book_selectall = (ImageView) findViewById(R.id.iv_point_student_book_selectall);
        tv_point_student_book_canclepoint = (TextView) findViewById(R.id.tv_point_student_book_canclepoint);
        tv_point_student_book_savemodify = (TextView) findViewById(R.id.tv_point_student_book_savemodify);
    }

    /**
     * Dispatches the toolbar clicks: back, select-all toggle, save quantities and cancel books.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rl_point_student_book_back:
                finish();
                break;
            case R.id.ll_point_student_book_selectall:

                // The icon is chosen from the state before the flip. Going from all-selected to
                // not selected shows the drawable that row clicks use for "not all selected", and
                // the opposite case shows the one they use for "all selected".
                if (isSelectAll){
                    iv_point_student_book_selectall.setImageDrawable(getResources().getDrawable(R.drawable.list_wz_ico_2x));
                }else{
                    iv_point_student_book_selectall.setImageDrawable(getResources().getDrawable(R.drawable.list_wxz_ico_2x));
                }
                isSelectAll = !isSelectAll;

               // Every row gets the new flag, and one notify redraws every checkbox from the
               // model.
               for (ResultCourseClassDetailBean.Data data : datas){
                   data.setIsSelect(isSelectAll);
               }
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_point_student_book_savemodify:
                // isSelect records whether any row is selected; formatError stops the save when
                // validation fails.
                boolean isSelect = false;
                boolean formatError = false;

                // Rejects any quantity longer than one character that starts with '0'. For example
                // "05" is rejected, while "0", "50" and an empty string pass. Every row in the map
                // is checked, selected or not.
                Iterator<Map.Entry<Integer, String>> iter = hashMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<Integer, String> entry = iter.next();
                    int key = entry.getKey();
                    String val = entry.getValue();
                    if (val.length()>1){
                        if ("0".equals(val.substring(0, 1))){  //输入的值多于一位，且首个字符为0
                            ToastUtil.showShortToast("输入的数量格式不正确");
                            formatError = true;
                            // This break leaves only the while loop, so formatError is needed to
                            // leave the switch case as well.
                            break;
                        }
                    }


                }

                if (formatError){
                    break;
                }

                // Builds the infos text as a bracketed list with one object per selected row, each
                // shaped like {ordercount:"3",CHAEGEPARAMS:"..."}, taking the count from the
                // quantity map and not from ORDERCOUNT.
                StringBuffer infos = new StringBuffer();
                infos.append("[");

                for (int i = 0; i < datas.size(); i++){
                    if (datas.get(i).isSelect()){
                        isSelect = true;
                        if (i == datas.size()){
                            infos.append("{ordercount:\""+hashMap.get(i)+"\""+",CHAEGEPARAMS:\""+datas.get(i).getCHAEGEPARAMS()+"\"}");
                        }else{
                            infos.append("{ordercount:\""+hashMap.get(i)+"\""+",CHAEGEPARAMS:\""+datas.get(i).getCHAEGEPARAMS()+"\"},");
                        }
                    }
                }

                infos.append("]");

                // With no row selected the user is prompted and nothing is posted; return also
                // ends onClick, so the break is not reached.
                if (!isSelect){
                    ToastUtil.showShortToast("请选择教材");
                    return;
                }

                // Only the infos text is sent to the change-number endpoint; no user id is added
                // here.
                RequestParams params = new RequestParams();
                params.put("infos",infos);
                HttpUtil.post("https://www.school-books.example/app/appChangeNumber", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            String json = new String(responseBody,"UTF-8");
                            String code = JsonUtil.parseOne(json, "code");
                            String msg = JsonUtil.parseOne(json, "msg");
                            // A code of "0000" means success. In both branches the server's msg is
                            // shown, and only on success are the edited counts copied into the
                            // rows.
                            if ("0000".equals(code)) {
                                ToastUtil.showShortToast(msg);
                                //修改本类中的原数据
                                for (int i = 0; i < datas.size(); i++){
                                    if (datas.get(i).isSelect()){
                                        datas.get(i).setORDERCOUNT(""+hashMap.get(i));
                                    }
                                }
                            }else{
                                ToastUtil.showShortToast(msg);
                            }

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // A transport failure shows a toast and changes no rows or quantities.
                        ToastUtil.showShortToast("连接服务器失败");
                    }
                });
                break;
            case R.id.tv_point_student_book_canclepoint:
                // flag stays true until a selected row is found; it works like isSelect in the
                // save branch, but inverted.
                boolean flag = true;

                // The selected row objects are kept so the success callback can find and remove
                // them by identity after the request finishes.
                List<ResultCourseClassDetailBean.Data> selectDatas = new ArrayList<ResultCourseClassDetailBean.Data>();
                StringBuffer CANCELPARAMS = new StringBuffer();
                // CANCELPARAMS collects each selected row's cancel token, followed by a comma, in
                // list order.
                for (int i = 0; i < datas.size(); i++){
                    if (datas.get(i).isSelect()){
                        selectDatas.add(datas.get(i));
                        if (i == datas.size()){
                            CANCELPARAMS.append(datas.get(i).getCANCELPARAMS());
                        }else{
                            CANCELPARAMS.append(datas.get(i).getCANCELPARAMS()+",");
                        }
                        flag = false;
                    }
                }

                if (flag){
                    ToastUtil.showShortToast("请选择教材");
                    return;
                }


                // The request is sent only after the user confirms in the dialog; the negative
                // button does nothing, so selections stay as they were.
                new IOSAlertDialog(this).builder().setTitle("提示").setMsg("确定要取消指定所选教材?").setPositiveButton("是", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        RequestParams params = new RequestParams();
                        // The user id comes from the login value stored under "login_user_key",
                        // read at confirm time, not when the list was built.
                        params.put("userid", StoreUtil.getStringValue(MyApplication.getContext(), "login_user_key"));
                        params.put("CANCELPARAMS",CANCELPARAMS);


                        HttpUtil.post("https://www.school-books.example/app/appCancelTeacerCourseBook",params,new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                                try {
                                    String json = new String(responseBody,"UTF-8");
                                    String code = JsonUtil.parseOne(json, "code");
                                    String msg = JsonUtil.parseOne(json, "msg");
                                    // On success the cancelled books are removed from the list and
                                    // the quantity map, and then select-all is reset because the
                                    // remaining rows may no longer all be selected.
                                    if ("0000".equals(code)){
                                        ToastUtil.showShortCenterToast(PointStudentBookActivity.this, msg);
                                        // For each removed book, the quantities after its position
                                        // move down one key and the last key is dropped. Example:
                                        // rows [A,B,C] with quantities {0:"1",1:"2",2:"3"};
                                        // cancelling B copies key 2 to key 1 and removes key 2,
                                        // giving rows [A,C] and {0:"1",1:"3"}.
                                        for (int i = 0; i< selectDatas.size();i++){
                                            //其后各本的数量随教材上移一位
                                            for (int j = datas.indexOf(selectDatas.get(i)); j < datas.size() - 1; j++){
                                                hashMap.put(j, hashMap.get(j + 1));
                                            }
                                            // The map is shortened before the row is removed,
                                            // while datas.size()-1 is still the old last index.
                                            hashMap.remove(datas.size() - 1);
                                            datas.remove(selectDatas.get(i));
                                        }
                                        adapter.notifyDataSetChanged();
                                        // The select-all flag is cleared and the icon is set
                                        // without notifying the adapter again, since the list
                                        // refresh was already requested on the line above.
                                        isSelectAll = false;
                                        iv_point_student_book_selectall.setImageDrawable(getResources().getDrawable(R.drawable.list_wz_ico_2x));
                                    }else{
                                        ToastUtil.showLongCenterToast(PointStudentBookActivity.this, msg);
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
                }).setNegativeButton("否", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
                break;
            default:
                break;
        }
    }

    /**
     * Returns true only when every row is selected; for an empty list it returns true, because
     * there is no unselected row to find.
     */
    private boolean isSelectAll(List<ResultCourseClassDetailBean.Data> datas) {
        for (ResultCourseClassDetailBean.Data data : datas){
            if(!data.isSelect()){
                return false;
            }
        }
        return true;
    }

    /**
     * On each finger-down, asks KeyboardUtil whether the touch should close the keyboard for the
     * focused view, then passes the event on unchanged, so list and button clicks still work.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //获得当前得到焦点的View
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (KeyboardUtil.isShouldHideKeyboard(v, ev)) {
                KeyboardUtil.hideKeyboard(v.getWindowToken(), PointStudentBookActivity.this);
            }
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Only result code 1 is handled, which is the favourites result: the returned FAVOURITEID is
     * stored on the row at lastPosition and the list is redrawn so its heart checkbox matches.
     * Other codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode){
            case 1:  //收藏返回值
                String favouriteId = data.getStringExtra("FAVOURITEID");
                datas.get(lastPosition).setFAVOURITEID(favouriteId);
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Builds one row per book from the shared list and quantity map. Its listeners write back into
     * the activity's fields and refresh through the adapter or the handler.
     */
    class PointStudentBookAdapter extends BaseAdapter{
        private Context context;
        private DisplayImageOptions options;
        private List<ResultCourseClassDetailBean.Data> datas;
        /**
         * Position of the quantity box last touched; each rebuilt row uses it to decide whether
         * its box takes focus. It starts at 0, so until a box is touched, row 0's box asks for
         * focus.
         */
        private int touchedPosition;


        public PointStudentBookAdapter(Context context, List<ResultCourseClassDetailBean.Data> datas) {
            this.context = context;
            this.datas = datas;
            // The same placeholder image is used while loading, for an empty URI and on failure,
            // and images are cached in memory and on disk.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.teacher_list_image_3x)
                    .showImageForEmptyUri(R.drawable.teacher_list_image_3x)
                    .showImageOnFail(R.drawable.teacher_list_image_3x)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true).build();
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        /**
         * No item object or separate id is exposed; every listener reads rows from datas by
         * position.
         */
        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Builds a complete row for each call and wires every listener. Text is set before the
         * TextWatcher is attached, so filling in the stored quantity does not write back into the
         * map or post another refresh.
         */
        @Override
        public View getView(final int position, View converView, ViewGroup viewGroup) {
            final int index = position;
            // A new row view is inflated on every call and converView is not used, so the holder
            // is filled fresh each time.
            final View view = View.inflate(context, R.layout.item_point_student_book, null);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.cb_item_pointstudentbook = (CheckBox) view.findViewById(R.id.cb_item_pointstudentbook);
            viewHolder.iv_item_pointstudentbook_book = (ImageView) view.findViewById(R.id.iv_item_pointstudentbook_book);
            viewHolder.iv_item_pointstudentbook_bookname = (TextView) view.findViewById(R.id.iv_item_pointstudentbook_bookname);
            viewHolder.iv_item_pointstudentbook_bookprice = (TextView) view.findViewById(R.id.iv_item_pointstudentbook_bookprice);
            viewHolder.iv_item_pointstudentbook_author = (TextView) view.findViewById(R.id.iv_item_pointstudentbook_author);
            viewHolder.iv_item_pointstudentbook_pubdate = (TextView) view.findViewById(R.id.iv_item_pointstudentbook_pubdate);
            viewHolder.iv_item_pointstudentbook_publisher = (TextView) view.findViewById(R.id.iv_item_pointstudentbook_publisher);
            viewHolder.iv_item_pointstudentbook_isbn = (TextView) view.findViewById(R.id.iv_item_pointstudentbook_isbn);
            viewHolder.iv_item_pointstudentbook_aword = (TextView) view.findViewById(R.id.iv_item_pointstudentbook_aword);
            viewHolder.iv_item_pointstudentbook_pointer = (TextView) view.findViewById(R.id.iv_item_pointstudentbook_pointer);
            viewHolder.ed_item_pointstudentbook_booknum = (EditText) view.findViewById(R.id.ed_item_pointstudentbook_booknum);
            viewHolder.tv_item_point_student_book_status = (TextView) view.findViewById(R.id.tv_item_point_student_book_status);
            viewHolder.iv_item_pointstudentbook_schoolbook = (TextView) view.findViewById(R.id.iv_item_pointstudentbook_schoolbook);
            viewHolder.cb_item_pointstudentbook_like = (CheckBox) view.findViewById(R.id.cb_item_pointstudentbook_like);
            viewHolder.ll_item_pointstudentbook_like = (LinearLayout) view.findViewById(R.id.ll_item_pointstudentbook_like);
            viewHolder.ll_item_pointstudentbook = (LinearLayout) view.findViewById(R.id.ll_item_pointstudentbook);
            viewHolder.tv_item_pointstudentbook_booknum_none = (TextView) view.findViewById(R.id.tv_item_pointstudentbook_booknum_none);
            view.setTag(viewHolder);

            // Course type "0" disables quantity editing; the same check below also hides the box.
            if ("0".equals(coursetype)){
                viewHolder.ed_item_pointstudentbook_booknum.setEnabled(false);
            }else{
                viewHolder.ed_item_pointstudentbook_booknum.setEnabled(true);
            }

            // The checkbox only shows the model flag; clicks on the row layout change the flag.
            viewHolder.cb_item_pointstudentbook.setChecked(datas.get(position).isSelect());
            String iconUrl = datas.get(position).getICON();
            String bookName = datas.get(position).getBOOKNAME();
            String bookPrice = datas.get(position).getPRICE();
            String author = datas.get(position).getAUTHOR();

            String pubdate = datas.get(position).getPUBLISHEDDATE();
            String publisher = datas.get(position).getPUBLISHING();
            String isbn = datas.get(position).getISBN();
            String award = datas.get(position).getAWARD();
            String pointer = datas.get(position).getUSERNAME();
            String statusInfo = datas.get(position).getStatusinfo();
            final String favouriteId = datas.get(position).getFAVOURITEID();

            // Relative icon paths are prefixed with the site root; a null URL is passed through
            // and gets the empty-URI placeholder.
            if (iconUrl != null && !iconUrl.startsWith("http")){
                iconUrl = "https://www.school-books.example/" + iconUrl;
            }
            ImageLoader.getInstance().displayImage(iconUrl, viewHolder.iv_item_pointstudentbook_book, options);



            // Names longer than 10 characters are cut to their first 10 plus "...", so a
            // 14-character name shows 10 characters and the ellipsis; an empty name shows "--".
            if (bookName.length() > 10){
                viewHolder.iv_item_pointstudentbook_bookname.setText(bookName.substring(0, 10)+"...");
            }else{
                viewHolder.iv_item_pointstudentbook_bookname.setText(bookName.equals("") ? "--" : bookName);
            }

            // Authors are cut at 3 characters, so a 5-character author shows 3 characters and
            // "...".
            if (author.length() > 3){
                viewHolder.iv_item_pointstudentbook_author.setText(author.substring(0, 3)+"...");
            }else{
                viewHolder.iv_item_pointstudentbook_author.setText(author.equals("") ? "--" : author);
            }

            viewHolder.iv_item_pointstudentbook_bookprice.setText(bookPrice.equals("") ? "--" : bookPrice);

            viewHolder.iv_item_pointstudentbook_pubdate.setText(pubdate.equals("") ? "--" : pubdate);
            viewHolder.iv_item_pointstudentbook_publisher.setText(publisher.equals("")? "--" : publisher);
            viewHolder.iv_item_pointstudentbook_isbn.setText(isbn.equals("")? "--" : isbn);
            viewHolder.iv_item_pointstudentbook_aword.setText(award.equals("")? "--" : award);
            viewHolder.iv_item_pointstudentbook_pointer.setText(pointer.equals("") ? "--" : pointer);
            viewHolder.tv_item_point_student_book_status.setText(statusInfo.equals("") ? "--" : statusInfo);


            // With course type "0", or a stored quantity of "--", the edit box is swapped for the
            // placeholder text and the save button is hidden. getView never shows the button
            // again, so one such row keeps it hidden while the activity is open.
            if ("0".equals(coursetype)){
                viewHolder.ed_item_pointstudentbook_booknum.setText("--");
                viewHolder.ed_item_pointstudentbook_booknum.setVisibility(View.GONE);
                viewHolder.tv_item_pointstudentbook_booknum_none.setVisibility(View.VISIBLE);
                tv_point_student_book_savemodify.setVisibility(View.GONE);
            }else{
                if ("--".equals(hashMap.get(position))){
                    viewHolder.ed_item_pointstudentbook_booknum.setText(hashMap.get(position));
                    viewHolder.ed_item_pointstudentbook_booknum.setEnabled(false);
                    viewHolder.ed_item_pointstudentbook_booknum.setVisibility(View.GONE);
                    viewHolder.tv_item_pointstudentbook_booknum_none.setVisibility(View.VISIBLE);
                    tv_point_student_book_savemodify.setVisibility(View.GONE);
                }else{
                    // Otherwise the box shows the current map text, which may be an unsaved edit
                    // and not the row's ORDERCOUNT.
                    viewHolder.ed_item_pointstudentbook_booknum.setText(hashMap.get(position));
                }
            }

            // A favourite id of "-1" means the book is not a favourite; any other value checks the
            // heart.
            viewHolder.cb_item_pointstudentbook_like.setChecked(!favouriteId.equals("-1"));

            final ViewHolder finalViewHolder = viewHolder;
            viewHolder.ll_item_pointstudentbook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sets the flag to the opposite of the checkbox's shown state, which toggles
                    // the row, then recomputes select-all so the toolbar icon follows single-row
                    // changes.
                    datas.get(index).setIsSelect(!finalViewHolder.cb_item_pointstudentbook.isChecked());
                    adapter.notifyDataSetChanged();
                    if (isSelectAll(datas)){
                        isSelectAll = true;
                        iv_point_student_book_selectall.setImageDrawable(getResources().getDrawable(R.drawable.list_wxz_ico_2x));
                    }else{
                        isSelectAll = false;
                        iv_point_student_book_selectall.setImageDrawable(getResources().getDrawable(R.drawable.list_wz_ico_2x));
                    }
                }
            });


            viewHolder.iv_item_pointstudentbook_book.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(PointStudentBookActivity.this, BookDetail1Activity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isFromSearch", true);
                    bundle.putString("bookid", datas.get(position).getBOOKID());
                    intent.putExtras(bundle);

                    // The row position is remembered before the detail screen starts, because its
                    // favourite result comes back in onActivityResult without a position.
                    lastPosition = position;
                    startActivityForResult(intent, 0);

                }
            });

            viewHolder.ed_item_pointstudentbook_booknum.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                    // Each keystroke stores the full text under this row's key and posts a
                    // refresh. The rebuilt row gets its focus back through touchedPosition.
                    hashMap.put(position, editable.toString());
                    handler.sendEmptyMessage(0);
                }
            });

            // Opens the audit-schedule screen for this row, passing the row object and both
            // labels.
            view.findViewById(R.id.ll_item_point_student_book_check).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(PointStudentBookActivity.this, AuditScheduleActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("ResultCourseClassDetailBeanData",(Serializable) datas.get(position));
                    intent.putExtras(bundle);
                    intent.putExtra("courseName",courseName);
                    intent.putExtra("className",className);
                    startActivity(intent);
                }
            });

            final CheckBox cb_like = viewHolder.cb_item_pointstudentbook_like;
            viewHolder.ll_item_pointstudentbook_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A checked heart means the book is already a favourite, so the click asks to
                    // cancel it instead of adding it again.
                    if (cb_like.isChecked()){
                        showLikeDialog(cb_like, position);
                        return;
                    }

                    String url ="https://www.school-books.example/app/appCollectionBook";
                    String bookid = datas.get(position).getBOOKID();
                    RequestParams params = new RequestParams();
                    params.put("userid", StoreUtil.getStringValue(context, "login_user_key"));
                    params.put("bookid",bookid);
                    HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            try {
                                String json = new String(bytes,"UTF-8");

                                String code = JsonUtil.parseOne(json, "code");
                                String msg = JsonUtil.parseOne(json, "msg");
                                // The response's data field is the new favourite id; on success it
                                // is stored on the row, so a later cancel sends that id.
                                String newFavouriteId = JsonUtil.parseOne(json, "data");
                                if ("0000".equals(code)) {
                                    ToastUtil.showShortToast("收藏成功");
                                    datas.get(index).setFAVOURITEID(newFavouriteId);
                                    handler.sendEmptyMessage(0);
                                }else{
                                    ToastUtil.showShortToast("收藏失败");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            ToastUtil.showShortToast("访问网络失败");
                        }
                    });

                }
            });

            viewHolder.ed_item_pointstudentbook_booknum.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    // On finger-up the row is marked selected and touchedPosition is recorded, so
                    // typing a quantity also selects the book for saving and keeps focus after
                    // refreshes.
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP){
                        touchedPosition = position;
                        datas.get(index).setIsSelect(true);
                        adapter.notifyDataSetChanged();
                        if (isSelectAll(datas)){
                            isSelectAll = true;
                            iv_point_student_book_selectall.setImageDrawable(getResources().getDrawable(R.drawable.list_wxz_ico_2x));
                        }else{
                            isSelectAll = false;
                            iv_point_student_book_selectall.setImageDrawable(getResources().getDrawable(R.drawable.list_wz_ico_2x));
                        }
                    }

                    // Returning false lets the EditText handle the touch as usual, placing the
                    // cursor and opening the keyboard.
                    return false;
                }
            });

            // Only the box at touchedPosition takes focus. Because every row is rebuilt on each
            // refresh, without this the box being edited would lose focus after each keystroke.
            if (touchedPosition == position){
                viewHolder.ed_item_pointstudentbook_booknum.requestFocus();
            }else{
                viewHolder.ed_item_pointstudentbook_booknum.clearFocus();
            }

            return view;
        }

        /**
         * Confirms and then removes a favourite using the row's stored id. On success the row is
         * reset to "-1" so its heart unchecks on the next refresh.
         */
        private void showLikeDialog(final CheckBox cb, final int pos) {
            new IOSAlertDialog(PointStudentBookActivity.this).builder()
                    .setTitle("提示")
                    .setMsg("是否取消收藏?")
                    .setPositiveButton("是", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String url ="https://www.school-books.example/app/appCancelCollection";
                            RequestParams params = new RequestParams();
                            params.put("favouriteid", datas.get(pos).getFAVOURITEID());

                            HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                    try {
                                        String json = new String(bytes,"UTF-8");

                                        String code = JsonUtil.parseOne(json, "code");
                                        String msg = JsonUtil.parseOne(json, "msg");
                                        if ("0000".equals(code)) {
                                            ToastUtil.showShortToast("取消收藏成功");
                                            datas.get(pos).setFAVOURITEID("-1");
                                            handler.sendEmptyMessage(0);
                                        }else{
                                            ToastUtil.showShortToast("取消收藏失败");
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                    ToastUtil.showShortToast("访问网络失败");
                                }
                            });

                        }
                    }).setNegativeButton("否", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Choosing no re-checks the heart, so it stays in line with the
                            // unchanged favourite id.
                            cb.setChecked(true);
                        }
                    }).show();
        }


        /**
         * Holds the looked-up views of one row; each getView call creates a new holder.
         */
        class ViewHolder {
            CheckBox cb_item_pointstudentbook;
            ImageView iv_item_pointstudentbook_book;
            TextView iv_item_pointstudentbook_bookname;
            TextView iv_item_pointstudentbook_bookprice;
            TextView iv_item_pointstudentbook_author;
            TextView iv_item_pointstudentbook_pubdate;
            TextView iv_item_pointstudentbook_publisher;
            TextView iv_item_pointstudentbook_isbn;
            TextView iv_item_pointstudentbook_aword;
            TextView iv_item_pointstudentbook_pointer;
            EditText ed_item_pointstudentbook_booknum;
            TextView tv_item_point_student_book_status;
            TextView iv_item_pointstudentbook_schoolbook;
            CheckBox cb_item_pointstudentbook_like;
            LinearLayout ll_item_pointstudentbook_like;
            LinearLayout ll_item_pointstudentbook;
            TextView tv_item_pointstudentbook_booknum_none;
        }

    }


    /**
     * Every message gets the same treatment, whatever it contains: the first one creates the
     * adapter on the shared list and attaches it, and later ones only refresh.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (adapter == null){
                adapter = new PointStudentBookAdapter(PointStudentBookActivity.this, datas);
                lv_point_student_book.setAdapter(adapter);
            }else{
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Gives other code access to the save button, whose visibility both initData and getView
     * change.
     */
    public TextView getTv_point_student_book_savemodify() {
        return tv_point_student_book_savemodify;
    }
}
