/*
 * Shows one book line from an order, passed in as the intent extras "bookList" and "ordercode",
 * and lets the user file an after-sale request for it. onCreate binds views, wires listeners, then
 * fills the screen and starts an asynchronous request for the reason types, which the reason popup
 * reads later. The user picks a quantity between 1 and the ordered count, picks a reason (type
 * "-1" opens a required description box) and attaches pictures through MultiImageSelectorActivity.
 * submit then sends everything as one post. The fields images, datas,
 * resultAfterSaleServiceTypeBean and reasonType are shared: network and picker callbacks write
 * them, and the grid, popup and submit read them.
 */
package com.evnoren.android.app.mhqc.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.bean.ResultAfterSaleServiceBean;
import com.evnoren.android.app.mhqc.bean.ResultAfterSaleServiceTypeBean;
import com.evnoren.android.app.mhqc.global.MyApplication;
import com.evnoren.android.app.mhqc.util.BitmapUtil;
import com.evnoren.android.app.mhqc.util.HideSoftKeyboardUtil;
import com.evnoren.android.app.mhqc.util.HttpUtil;
import com.evnoren.android.app.mhqc.util.JsonUtil;
import com.evnoren.android.app.mhqc.util.StoreUtil;
import com.evnoren.android.app.mhqc.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class AfterSaleServiceDetailActivity extends FragmentActivity implements View.OnClickListener {


    private ImageView iv_after_sale_service_book;
    private TextView tv_after_sale_service_bookname;
    private TextView tv_after_sale_service_price;
    private TextView tv_after_sale_service_earnest;
    private TextView tv_after_sale_service_num;
    private DisplayImageOptions options;
    private TextView afersale_item_minus_tv;
    private TextView afersale_item_count_tv;
    private TextView afersale_item_plus_tv;
    private TextView tv_aftersale_mostnum;
    private EditText ed_afersale_reason_content;
    private LinearLayout ll_aftersale_service_reason;
    private TextView tv_after_sale_service_reason;
    private GridView gv_after_sale_service;
    //	上传多张图片返回结果的requestCode
    private static final int REQUEST_IMAGE = 101;
    //上传的图片列表
    private ArrayList<String> images = new ArrayList<String>();
    //添加图片按钮的图标
    private Bitmap addBitmap;
    //    添加图片图标的资源管理
    private AssetManager assetManager;
    private Button btn_after_sale_service_commit;
    /**
     * Reason labels, in the same order as resultAfterSaleServiceTypeBean.getData(). Null until the
     * reason-type request succeeds, and while null a tap on the reason label opens nothing.
     */
    private ArrayList<String> datas;
    private PopupAdapter adapter;
    private PopupWindow popupWindow;
    private View popView;
    private ListView lv_popup;
    private LinearLayout ll_after_sale_service_viewgroup;
    private LinearLayout after_sale_service_loading_lly;
    /**
     * Ordered quantity parsed from the product count. It is the cap for the plus button and is
     * shown as the maximum; it stays 0 when the count string is null or empty.
     */
    private int bookCount;
    private ResultAfterSaleServiceBean.OrderData.BookList bookList;
    private String ordercode;
    private ResultAfterSaleServiceTypeBean resultAfterSaleServiceTypeBean;
    /**
     * Type code of the selected reason, sent as "reasontype". After loading it holds the first
     * entry's type; the value "-1" makes the description box visible.
     */
    private String reasonType;
    private LinearLayout ll_after_sale_service_detail_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run first, because initListener and initData read the view fields it
        // assigns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after_sale_service_detail);
//        点击屏幕隐藏键盘
        HideSoftKeyboardUtil.setupUI(findViewById(R.id.root_layout), this);
        initView();
        initListener();
        initData();
    }

    private void initData() {


        // One placeholder drawable covers loading, empty URI and failure. Images are cached in
        // memory and on disk, and EXIF orientation is applied.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.teacher_list_image_3x) // resource or drawable
                .showImageForEmptyUri(R.drawable.teacher_list_image_3x) // resource or drawable
                .showImageOnFail(R.drawable.teacher_list_image_3x) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();


        // The caller must put a serializable "bookList" extra; its getters are called right below
        // without a null check.
        bookList = (ResultAfterSaleServiceBean.OrderData.BookList) getIntent().getSerializableExtra("bookList");
        ordercode = getIntent().getStringExtra("ordercode");


        String bookIcon = bookList.getICON();
        String bookName = bookList.getProductname();
        String bookPrice = bookList.getProductpice();
        String bookEarnest = bookList.getOrderearnestaccount();
        String bookNum = bookList.getProductnum();

        // A relative icon path gets the site root prefixed, while a full http(s) URL or null is
        // passed to the loader unchanged.
        if (bookIcon != null && !bookIcon.startsWith("http")) {
            bookIcon = "https://www.bookshop.example/" + bookIcon;
        }

//        加载图片
        ImageLoader.getInstance().displayImage(bookIcon, iv_after_sale_service_book, options);

        // Empty strings display as "--". A null value is passed to setText as it is.
        tv_after_sale_service_bookname.setText("".equals(bookName) ? "--" : bookName);
        tv_after_sale_service_price.setText("".equals(bookPrice) ? "--" : bookPrice);
        tv_after_sale_service_earnest.setText("".equals(bookEarnest) ? "--" : bookEarnest);
        tv_after_sale_service_num.setText("".equals(bookNum) ? "--" : bookNum);

        if (bookNum != null && !"".equals(bookNum)) {
            // The count is trimmed before parsing, so " 3" gives bookCount 3.
            bookCount = Integer.parseInt(bookNum.trim());
        }

        // The counter starts at the full ordered quantity. For an order of 3, both the counter and
        // the maximum label show 3.
        afersale_item_count_tv.setText("" + bookCount);

        tv_aftersale_mostnum.setText("" + bookCount);


//        获取asset文件夹目录
        assetManager = getAssets();
//打开图片
        try (InputStream in = assetManager.open("stu_service_addPicture_2x.png")) {
            // If the asset cannot be opened, addBitmap stays null and the grid's add cell is drawn
            // without an image.
            addBitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Runs asynchronously. The reason label and reasonType are filled only once the response
        // arrives.
        queryAfterSaleServiceType();

        // images is still empty here, so the handler attaches a grid adapter holding only the
        // add-picture cell.
        handler.sendEmptyMessage(0);
    }


    private void queryAfterSaleServiceType() {

        // Posts with no parameters. A "code" of "0000" in the JSON body marks success; any other
        // code shows the server's "msg".
        HttpUtil.post("https://www.bookshop.example/shopapp/appRefundType", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String json = new String(responseBody, "UTF-8");

                    String code = JsonUtil.parseOne(json, "code");
                    String msg = JsonUtil.parseOne(json, "msg");

                    if ("0000".equals(code)) {

                        resultAfterSaleServiceTypeBean = JsonUtil.parse(json, ResultAfterSaleServiceTypeBean.class);

                        datas = new ArrayList<>();

                        // Takes the "reason" string from each entry. Index i in datas matches
                        // index i in getData(), and the popup click relies on this to look up the
                        // type.
                        for (HashMap<String, Object> map : resultAfterSaleServiceTypeBean.getData()) {

                            datas.add((String) map.get("reason"));

                        }
                        // Preselects the first reason and its type, so submit has a reasontype
                        // even if the popup is never opened.
                        tv_after_sale_service_reason.setText(datas.get(0));

                        reasonType = (String) resultAfterSaleServiceTypeBean.getData().get(0).get("type");
                    } else {

                        ToastUtil.showShortToast(msg);

                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // After a connection failure datas stays null, so the reason popup cannot be
                // opened.
                ToastUtil.showShortToast("连接服务器失败");
            }
        });
    }

    private void initListener() {
        ll_after_sale_service_detail_back.setOnClickListener(this);
        afersale_item_minus_tv.setOnClickListener(this);
        afersale_item_plus_tv.setOnClickListener(this);
        tv_after_sale_service_reason.setOnClickListener(this);
        btn_after_sale_service_commit.setOnClickListener(this);
    }

    private void initView() {
        ll_after_sale_service_viewgroup = (LinearLayout) findViewById(R.id.ll_after_sale_service_viewgroup);
        ll_after_sale_service_detail_back = (LinearLayout) findViewById(R.id.ll_after_sale_service_detail_back);
        iv_after_sale_service_book = (ImageView) findViewById(R.id.iv_after_sale_service_book);
        tv_after_sale_service_bookname = (TextView) findViewById(R.id.tv_after_sale_service_bookname);
        tv_after_sale_service_price = (TextView) findViewById(R.id.tv_after_sale_service_price);
        tv_after_sale_service_earnest = (TextView) findViewById(R.id.tv_after_sale_service_earnest);
        tv_after_sale_service_num = (TextView) findViewById(R.id.tv_after_sale_service_num);
        afersale_item_minus_tv = (TextView) findViewById(R.id.afersale_item_minus_tv);
        afersale_item_count_tv = (TextView) findViewById(R.id.afersale_item_count_tv);
        afersale_item_plus_tv = (TextView) findViewById(R.id.afersale_item_plus_tv);
        tv_aftersale_mostnum = (TextView) findViewById(R.id.tv_aftersale_mostnum);
        ed_afersale_reason_content = (EditText) findViewById(R.id.ed_afersale_reason_content);
        tv_after_sale_service_reason = (TextView) findViewById(R.id.tv_after_sale_service_reason);
        ll_aftersale_service_reason = (LinearLayout) findViewById(R.id.ll_aftersale_service_reason);
        btn_after_sale_service_commit = (Button) findViewById(R.id.btn_after_sale_service_commit);
        after_sale_service_loading_lly = (LinearLayout) findViewById(R.id.after_sale_service_loading_lly);

        popView = View.inflate(this, R.layout.popup_after_sale_service_reason, null);

        lv_popup = (ListView) popView.findViewById(R.id.lv_popup);

        gv_after_sale_service = (GridView) findViewById(R.id.gv_after_sale_service);

        // The grid holds the pictures plus one trailing add cell. With 2 pictures, positions 0 and
        // 1 are pictures and position 2 opens the picker; tapping a picture does nothing.
        gv_after_sale_service.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // the last cell is the "add picture" button
                if (position == images.size()) {
                    addPic();
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_after_sale_service_detail_back:

                finish();
                break;
            case R.id.afersale_item_minus_tv:
                // Reads the current value back from the counter text and keeps it at least 1, so
                // pressing minus at 1 leaves 1.
                int count1 = Integer
                        .parseInt(afersale_item_count_tv.getText().toString());

                if (count1 > 1) {
                    count1--;
                }
                afersale_item_count_tv.setText("" + count1);
                break;
            case R.id.afersale_item_plus_tv:
                int count2 = Integer
                        .parseInt(afersale_item_count_tv.getText().toString());

                // Caps the count at bookCount. With bookCount 3, pressing plus at 3 leaves 3.
                if (count2 < bookCount) {
                    count2++;
                }
                afersale_item_count_tv.setText("" + count2);
                break;
            case R.id.tv_after_sale_service_reason:

                // datas is null until the reason types have loaded.
                if (datas != null) {
                    showWindow(view, datas);
                }
                break;
            case R.id.btn_after_sale_service_commit:
                submit();
                break;
        }
    }

    private void addPic() {

        // Opens the picker with the camera shown, up to 9 pictures and select mode 1. The current
        // images go in as "default_list" so earlier choices stay selected, and the result comes
        // back in onActivityResult under REQUEST_IMAGE.
        int selectedMode = 1;

        Intent intent = new Intent(AfterSaleServiceDetailActivity.this, MultiImageSelectorActivity.class);
        // whether show camera
        intent.putExtra("show_camera", true);
        // max select image amount
        intent.putExtra("max_select_count", 9);
        // select mode
        intent.putExtra("select_count_mode", selectedMode);

        // default select images (support array list)
        if (images != null && images.size() > 0) {
            intent.putExtra("default_list", images);
        }

        startActivityForResult(intent, REQUEST_IMAGE);
    }

    private void submit() {

        RequestParams requestParams = new RequestParams();

        // A description is required only while its box is visible, which happens only for reason
        // type "-1". A blank text after trimming stops the submit with a toast; for other types no
        // "reason" is sent.
        if (ll_aftersale_service_reason.getVisibility() == View.VISIBLE) {

            String reasonDetail = ed_afersale_reason_content.getText().toString().trim();

            if ("".equals(reasonDetail)) {
                ToastUtil.showShortToast("请填写问题描述");
                return;
            }

            requestParams.put("reason", reasonDetail);
        }

        // The counter text, kept between 1 and bookCount by the minus and plus buttons.
        String productcount = afersale_item_count_tv.getText().toString();


        // userid and unitcode come from values stored under the login keys.
        requestParams.put("userid", StoreUtil.getStringValue(MyApplication.getContext(),
                "login_user_key"));
        requestParams.put("ordercode", ordercode);
        requestParams.put("productid", bookList.getProductid());
        requestParams.put("reasontype", reasonType);
        requestParams.put("productcount", productcount);
        requestParams.put("photos", "");
        requestParams.put("unitcode",  StoreUtil.getStringValue(MyApplication.getContext(),
                "login_user_unitcode"));

        if (images != null) {
            // Sends the picture count as "files", then the files as voucherfile1..voucherfileN
            // with 1-based names. With 2 pictures: files "2", voucherfile1 = images[0],
            // voucherfile2 = images[1].
            requestParams.put("files", "" + images.size());

            for (int i = 1; i <= images.size(); i++) {

                try {
                    requestParams.put("voucherfile" + i, new File(images.get(i - 1)));
                }catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        // The loading overlay is shown here and hidden again on every response path: success,
        // server error, decoding error and connection failure.
        after_sale_service_loading_lly.setVisibility(View.VISIBLE);

        HttpUtil.post("https://www.bookshop.example/shopapp/appRefund", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String json = new String(responseBody, "UTF-8");

                    String code = JsonUtil.parseOne(json, "code");
                    String msg = JsonUtil.parseOne(json, "msg");

                    // On success the activity shows the server message and closes. Otherwise it
                    // stays open with its inputs kept, so the user can submit again.
                    if ("0000".equals(code)) {

                        after_sale_service_loading_lly.setVisibility(View.GONE);

                        ToastUtil.showShortToast(msg);

                        finish();
                    } else {

                        after_sale_service_loading_lly.setVisibility(View.GONE);

                        ToastUtil.showShortToast(msg);

                    }

                } catch (UnsupportedEncodingException e) {
                    after_sale_service_loading_lly.setVisibility(View.GONE);

                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                after_sale_service_loading_lly.setVisibility(View.GONE);

                ToastUtil.showShortToast("连接服务器失败");
            }
        });


    }

    private void showWindow(View parent, final ArrayList<String> groups) {
        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);

        // The popup spans the full screen width and drops down directly under the tapped reason
        // label, with zero offset.
        int width = wm.getDefaultDisplay().getWidth();

        popupWindow = new PopupWindow(popView, width, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Focusable and outside-touchable with a background drawable set, so a tap outside the
        // popup or the back key dismisses it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        int xPos = 0;
        int yPos = 0;

        popupWindow.showAsDropDown(parent, xPos, yPos);

        // Dims the content to 0.6 while the popup is open. The dismiss listener restores 1,
        // however the popup closes.
        backgroundAlpha(0.6f);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

        // Each opening builds a new PopupWindow and adapter over the same popView and list.
        adapter = new PopupAdapter(this, groups);

        lv_popup.setAdapter(adapter);

        lv_popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                tv_after_sale_service_reason.setText(datas.get(position));

                // The position indexes both datas and the bean's data list, which were filled in
                // the same order.
                reasonType = (String) resultAfterSaleServiceTypeBean.getData().get(position).get("type");

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                // Type "-1" shows the description box, which submit then requires. Any other type
                // hides it, and its text is not sent.
                if ("-1".equals(reasonType)) {
                    ll_aftersale_service_reason.setVisibility(View.VISIBLE);
                } else {
                    ll_aftersale_service_reason.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Sets the alpha on the main content group rather than on the window: 1 is opaque and 0.6 is
     * the dimmed state used while the popup is open.
     */
    public void backgroundAlpha(float bgAlpha) {

        ll_after_sale_service_viewgroup.setAlpha(bgAlpha);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed picker result is handled. A cancel leaves the previous picture list
        // unchanged.
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == RESULT_OK) {

                // Replaces the whole list. Because the old list was passed as "default_list", the
                // result already contains the earlier selections.
                images = data.getStringArrayListExtra("select_result");

                if (images != null && images.size() >= 0) {

                    gv_after_sale_service.setAdapter(new GridViewAdapter(this, images));
                }
                handler.sendEmptyMessage(0);
            }


        }
    }

    /**
     * Created on the UI thread, so handleMessage runs there. The first message creates and
     * attaches gridAdapter; later messages only notify it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (images != null && images.size() >= 0) {
                if (gridAdapter == null) {
                    gridAdapter = new GridViewAdapter(AfterSaleServiceDetailActivity.this, images);
                    gv_after_sale_service.setAdapter(gridAdapter);
                } else {
                    gridAdapter.notifyDataSetChanged();
                }
            }

        }
    };
    private GridViewAdapter gridAdapter;

    /**
     * Shows one thumbnail per picture path, followed by one add-picture cell.
     */
    class GridViewAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<String> mImages = new ArrayList<String>();

        public GridViewAdapter(Context context, ArrayList<String> images) {
            mImages = images;
            this.context = context;

        }

        @Override
        public int getCount() {
            // One more cell than there are pictures, for the trailing add button.
            return images.size() + 1;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // Reuses the recycled ImageView when one is passed in, and otherwise creates one with
            // inside-centered scaling and 5 px padding.
            ImageView imageview = null;
            if (view == null) {
                imageview = new ImageView(AfterSaleServiceDetailActivity.this);
                imageview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageview.setPadding(5, 5, 5, 5);
            } else
                imageview = (ImageView) view;

            Bitmap bitmap = null;
            WindowManager wm = getWindowManager();

            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();

            // Picture paths are decoded at a quarter of the screen width per side. The position
            // after the last path gets the shared addBitmap.
            if (i < mImages.size()) {
                bitmap = BitmapUtil.convertToBitmap(mImages.get(i), width / 4, width / 4);
            } else {
                bitmap = addBitmap;
            }
            imageview.setImageBitmap(bitmap);

            // Cell side is (screenWidth - 50) / 4, leaving room for padding and spacing. A 1080 px
            // wide screen gives 1030 / 4 = 257 px.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams((width - 2 * 5 - 40) / 4, (width - 2 * 5 - 40) / 4);

            imageview.setLayoutParams(layoutParams);
            return imageview;
        }
    }

    /**
     * popopwindow的adapter
     */
    class PopupAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<String> datas = new ArrayList<>();

        public PopupAdapter(Context context, ArrayList<String> datas) {

            this.context = context;
            this.datas = datas;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Holder holder;
            // Holder pattern: the TextView is looked up once per inflated row and cached in the
            // view tag for later reuse.
            if (view == null) {
                view = View.inflate(context, R.layout.item_aftersale_service_popup, null);

                holder = new Holder();

                holder.tv_item_popup = (TextView) view.findViewById(R.id.tv_item_popup);

                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }

            holder.tv_item_popup.setText(datas.get(i));
            return view;
        }

        class Holder {
            TextView tv_item_popup;


        }
    }
}
