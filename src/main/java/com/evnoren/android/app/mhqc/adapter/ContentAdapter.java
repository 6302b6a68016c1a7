/*
 * Binds a list of SearchBookBean items to book rows and connects each row's two actions to server
 * calls and screen changes. getView reuses rows through the homeHolder tag and fills empty text
 * fields with "--". It also sets the like checkbox from the item's FAVOURITEID, where "-1" means
 * not collected. Tapping the like area either posts a collect request or, if the box is already
 * checked, opens showLikeDialog to cancel; both write the new FAVOURITEID back into the shared
 * list so later rebinds agree. The action button posts to the shopping cart for students; for
 * other users it adds the book to static lists in Constant and opens AskTeachBookActivity or
 * ChoseCourseClassActivity, and showDialog picks which of the two flags to set when neither is on.
 */
package com.evnoren.android.app.mhqc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evnoren.android.app.mhqc.Activity.AskTeachBookActivity;
import com.evnoren.android.app.mhqc.Activity.ChoseCourseClassActivity;
import com.evnoren.android.app.mhqc.Activity.CollectActivity;
import com.evnoren.android.app.mhqc.Activity.SearchActivity;
import com.evnoren.android.app.mhqc.Activity.ShopcarActivity;
import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.bean.ResultCourseClassBean;
import com.evnoren.android.app.mhqc.bean.SearchBookBean;
import com.evnoren.android.app.mhqc.global.Constant;
import com.evnoren.android.app.mhqc.global.MyApplication;
import com.evnoren.android.app.mhqc.ui.IOSAlertDialog;
import com.evnoren.android.app.mhqc.util.HttpUtil;
import com.evnoren.android.app.mhqc.util.Json2MapUtil;
import com.evnoren.android.app.mhqc.util.StoreUtil;
import com.evnoren.android.app.mhqc.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书籍列表
 */
public class ContentAdapter extends BaseAdapter {
    /**
     * Used for StoreUtil reads, dialogs and startActivity, and cast to Activity in the instanceof
     * checks, so those checks require an Activity context.
     */
    private Context context;
    /**
     * Held by reference, not copied, so the caller sees the FAVOURITEID updates and the removals
     * made by the click handlers.
     */
    private  ArrayList<SearchBookBean> list;
    private  DisplayImageOptions options;
    /**
     * Read once at construction; a login that changes the stored value is not seen by an adapter
     * that already exists.
     */
    private String userId;
    /**
     * Compared with "0" in getView, together with the student flag, to decide whether the action
     * button is shown.
     */
    private String isvalid;
    public ContentAdapter(  ArrayList<SearchBookBean> list, Context context) {
        this.context = context;
        this.list = list;
        userId = StoreUtil.getStringValue(MyApplication.getContext(), "login_user_key");
        isvalid =  StoreUtil.getStringValue(MyApplication.getContext(), "login_user_isvalid");

        // One placeholder drawable serves for loading, an empty URI and a failed decode, and
        // images are cached in both memory and disk.
        options = new DisplayImageOptions.Builder()
                // 设置图片在下载期间显示的图片
                .showImageOnLoading(R.drawable.teacher_list_image_3x)
                // 设置图片Uri为空或是错误的时候显示的图片
                .showImageForEmptyUri(R.drawable.teacher_list_image_3x)
                // 设置图片加载/解码过程中错误时候显示的图片
                .showImageOnFail(R.drawable.teacher_list_image_3x)
                // 设置下载的图片是否缓存在内存中
                .cacheInMemory(true)
                // 设置下载的图片是否缓存在SD卡中
                .cacheOnDisk(true)
                .considerExifParams(true)  //是否考虑JPEG图像EXIF参数（旋转，翻转）
                .build();

    }

    @Override
    public int getCount() {
        // Follows the live list size, so a removal followed by notifyDataSetChanged shrinks the
        // displayed rows.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; the adapter's own code reaches items through list by
        // position instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final homeHolder holder;
        // Inflates and looks up child views only for a new row; a recycled row brings its
        // homeHolder back through the view tag.
        if (convertView == null) {
            convertView = View.inflate(MyApplication.getContext(), R.layout.item_home_content, null);
            holder = new homeHolder();
            holder.bookIcon = (ImageView) convertView.findViewById(R.id.home_content_item_book_iv);
            holder.add2Shopcar = (TextView) convertView.findViewById(R.id.home_content_item_add_shopcar_tv);
            holder.bookName = (TextView) convertView.findViewById(R.id.home_content_item_title_tv);
            holder.price = (TextView) convertView.findViewById(R.id.home_content_item_price_tv);
            holder.author = (TextView) convertView.findViewById(R.id.home_content_item_author_tv);
            holder.publisedDate = (TextView) convertView.findViewById(R.id.home_content_item_pubdate_tv);
            holder.publishing = (TextView) convertView.findViewById(R.id.home_content_item_publisher_tv);
            holder.isbn = (TextView) convertView.findViewById(R.id.home_content_item_isbn_tv);
            holder.award = (TextView) convertView.findViewById(R.id.home_content_item_award_tv);
            holder.likeCb = (CheckBox) convertView.findViewById(R.id.home_content_item_like_cb);
            holder.likeLly = (LinearLayout) convertView.findViewById(R.id.home_content_item_like_lly);
            convertView.setTag(holder);
        }else {
            holder = (homeHolder) convertView.getTag();
        }
        // Both branches set visibility, so a recycled row never keeps the visibility chosen for
        // the item it showed before.
        if(isvalid.equals("0")&&StoreUtil.getBooleanValue(context, "login_is_student_key")){
            holder.add2Shopcar.setVisibility(View.GONE);
        }else{
            holder.add2Shopcar.setVisibility(View.VISIBLE);
        }
        TextView tv = holder.add2Shopcar;
        // Only non-students get a label chosen from the static mode flags; students keep the text
        // inflated from item_home_content.
        if (!StoreUtil.getBooleanValue(context, "login_is_student_key")){
            if (Constant.isZDJY){
                tv.setText("申请教师用书");
            }else if(Constant.isZDXY){
                tv.setText("确定指定");
            }else {
                tv.setText("指定到");
            }
        }
        // Listeners are replaced on every bind so they capture this row's position and holder, not
        // those of the row's previous item.
        holder.likeLly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A checked box means the item is already collected, so the tap asks to cancel; an
                // unchecked box posts a collect request.
                if(holder.likeCb.isChecked()){
//                    取消收藏
                    showLikeDialog( holder.likeCb, position);
                }else{
//                    加入收藏
                    String url = "https://www.bookshop.example/mhapp/appCollectionBook";
                    String bookid = list.get(position).getBOOKID();
                    RequestParams params = new RequestParams();
                    params.put("userid", userId);
                    params.put("bookid", bookid);
                    HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            try {
                                // The response body is decoded as UTF-8 and turned into a map by
                                // Json2MapUtil before the code is checked.
                                String info = new String(bytes, "UTF-8");
                                HashMap<String,Object> map = new HashMap<>();
                                Map<String, Object> resultmap = Json2MapUtil.toMap(info);
                                String result = resultmap.get("code").toString();
                                // Success means characters 1 to 4 of the code's string form
                                // (substring end index 5 is exclusive) equal "0000"; a string
                                // shorter than five characters throws and ends in the catch below.
                                if(result.substring(1, 5).equals("0000")){
                                    ToastUtil.showShortToast("收藏成功");
                                    String data = resultmap.get("data").toString().trim();
                                    // Drops the first and last character of the trimmed data
                                    // string, so a data string of n characters gives the n-2
                                    // between them; the result is kept so showLikeDialog can send
                                    // it and rebinds show the box as checked.
                                    String favouriteid = data.substring(1, data.length() - 1);
                                    list.get(position).setFAVOURITEID(favouriteid);
                                    holder.likeCb.setChecked(true);
                                }else{
                                    ToastUtil.showShortToast("收藏失败");
                                }
                            } catch (Exception e) {
                                // Any parse or format failure is only printed: no toast appears
                                // and the checkbox stays as it was.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            ToastUtil.showShortToast("访问网络失败");
                        }
                    });
                }
            }
        });

        holder.add2Shopcar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The student flag is read again at click time, not taken from the bind.
                if (StoreUtil.getBooleanValue(context, "login_is_student_key")){
//                学生用书
                    String url = "https://www.bookshop.example/mhapp/appShoppingCart";
                    // type 1：加入购物车；infos 格式：教材编号-数量
                    String infos = list.get(position).getBOOKID()+"-1";
                    RequestParams params = new RequestParams();
                    params.put("type","1");
                    params.put("userid",userId);
                    params.put("infos", infos);
                    HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            try {
                                String info = new String(bytes, "UTF-8");
                                HashMap<String,Object> map = new HashMap<>();
                                Map<String, Object> resultmap = Json2MapUtil.toMap(info);
                                // This endpoint is judged by the "status" value, whose characters
                                // 1 to 4 must equal "true" with case ignored.
                                String result = resultmap.get("status").toString();

                                if(result.substring(1,5).equalsIgnoreCase("true")){
//                                    添加成功，跳至购物车界面
                                    ToastUtil.showShortToast("加入购物车成功");
                                    Intent intentShop = new Intent(MyApplication.getContext(), ShopcarActivity.class);
                                    // The new-task flag lets startActivity work even when context
                                    // is not an Activity.
                                    intentShop.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intentShop);
                                }else {
                                    ToastUtil.showShortToast("加入购物车失败");
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            ToastUtil.showShortToast("连接服务器失败");
                        }
                    });

                }else{
//                    教师用书
                    if (Constant.isZDJY){
                        // The book is added to the shared TeachBookItemList only if contains,
                        // which uses SearchBookBean equality, finds no match; a second tap on the
                        // same book only shows a toast.
                        if (!Constant.TeachBookItemList.contains(list.get(position))){
                            Intent intent = new Intent(context, AskTeachBookActivity.class);
                            Constant.TeachBookItemList.add(list.get(position));
                            intent.putExtra("ZDJY",true);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }else {
                            ToastUtil.showShortToast("该教材已指定");
                        }
                    }else if (Constant.isZDXY){
                        // Any ChoseCourseClassActivity still held in the static instance field is
                        // finished before a new one is started.
                        if (ChoseCourseClassActivity.instance != null) {
                            ChoseCourseClassActivity.instance.finish();
                        }
//                        获取到搜索界面传来的已选班级
                        ResultCourseClassBean selectResultCourseClassBean = null;
                        // The cast requires context to be an Activity, or it throws
                        // ClassCastException; only SearchActivity supplies a selected class, so on
                        // any other screen null goes into the bundle.
                        if (((Activity)context) instanceof SearchActivity){
                            SearchActivity activity = (SearchActivity) context;
                            selectResultCourseClassBean = activity.getSelectResultCourseClassBean();
                        }
//                        获取已选教材集合
                            List<SearchBookBean> searchBookBeans = Constant.searchBookBeans;
//                        当前点击教材
                            SearchBookBean searchBookBean = list.get(position);
//                        将教材加入到集合
                            if (!searchBookBeans.contains(searchBookBean)){
                                // The book joins the static selection list, and that same list is
                                // sent in the bundle, so ChoseCourseClassActivity receives every
                                // book picked so far.
                                Constant.searchBookBeans.add(searchBookBean);
                                Intent intent1 = new Intent(context, ChoseCourseClassActivity.class);
                                Bundle b = new Bundle();
                                b.putSerializable("selectResultCourseClassBean",selectResultCourseClassBean);
                                // The cast succeeds only if the runtime type of
                                // Constant.searchBookBeans implements Serializable.
                                b.putSerializable("searchBookBeans", (Serializable) searchBookBeans);
                                intent1.putExtras(b);
                                context.startActivity(intent1);
                            }else {
                                ToastUtil.showShortToast("该教材已指定");
                            }

                    }else {
                        // When neither mode flag is set, the dialog asks the user which mode to
                        // use.
                        showDialog(position);
                    }
                }
            }
        });

        String bookName = list.get(position).getBOOKNAME();
        String price = list.get(position).getPRICE();
        String author = list.get(position).getAUTHOR();
        String publishedDate = list.get(position).getPUBLISHEDDATE();
        String publishing = list.get(position).getPUBLISHING();
        String isbn = list.get(position).getISBN();
        String award = list.get(position).getAWARD();
        String favouriteId = list.get(position).getFAVOURITEID();
        String icon = list.get(position).getICON();
        // Relative icon paths get the site prefix; a null icon passes through, and ImageLoader
        // then shows the empty-URI placeholder.
        if (icon != null && !icon.startsWith("http")){
            icon = "https://www.bookshop.example/"+icon;
        }
        // Only award is checked for null; name, author, date, publisher, ISBN and FAVOURITEID must
        // be non-null, or the equals calls below throw.
        if (award == null){
            award = "--";
        }
        // Rounds up to two decimals toward positive infinity: "12.341" gives "12.35", "8" gives
        // "8.00" and "-1.239" gives "-1.23"; a non-numeric price throws NumberFormatException.
        String priceStr = price == null || price.equals("") ? "" : new BigDecimal(price).setScale(2, BigDecimal.ROUND_CEILING).toPlainString();
        ImageLoader.getInstance().displayImage(icon, holder.bookIcon, options);
        holder.bookName.setText(bookName.equals("") ? "--" : bookName);
        holder.price.setText(priceStr.equals("") ? "--" : priceStr);
        holder.author.setText(author.equals("") ? "--" : author);
        holder.publisedDate.setText(publishedDate.equals("") ? "--" : publishedDate);
        holder.publishing.setText(publishing.equals("")? "--": publishing);
        holder.isbn.setText(isbn.equals("") ? "--" : isbn);
        holder.award.setText(award.equals("") ? "--" : award);
//        如果收藏id为-1未收藏,不等于-1就是已收藏
        if (favouriteId.equals("-1")){
            // The box is set in both branches so a recycled row never shows another item's like
            // state.
            holder.likeCb.setChecked(false);
        }else {
            holder.likeCb.setChecked(true);
        }
        return convertView;
    }

//    指定到列表弹出框
    private void showDialog(final int pos){
        // The positive button turns on isZDXY and the negative one turns on isZDJY; the flags are
        // static, so the choice also changes the button label and click path for later binds and
        // clicks.
        new IOSAlertDialog(context).builder().setTitle("提示").setMsg("请选择指定类型")
                .setCancelable(true)
                .setPositiveButton("学生用书", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Constant.isZDJY = false;
                        Constant.isZDXY = true;
//                        获取到搜索界面传来的已选班级
                        ResultCourseClassBean selectResultCourseClassBean = null;
                        if (((Activity)context) instanceof SearchActivity){
                            SearchActivity activity = (SearchActivity) context;
                            selectResultCourseClassBean = activity.getSelectResultCourseClassBean();
                        }
//                        获取已选教材集合
                        List<SearchBookBean> searchBookBeans = Constant.searchBookBeans;
//                        当前点击教材
                        SearchBookBean searchBookBean = list.get(pos);
//                        将教材加入到集合
                        if (!searchBookBeans.contains(searchBookBean)){
                            // Unlike the direct click path, the course-class screen opens here
                            // even when the book was already in the selection.
                            Constant.searchBookBeans.add(searchBookBean);
                        }
                        Intent intent = new Intent(context, ChoseCourseClassActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Bundle b = new Bundle();
                        b.putSerializable("selectResultCourseClassBean",selectResultCourseClassBean);
                        b.putSerializable("searchBookBeans", (Serializable) searchBookBeans);
                        intent.putExtras(b);
                        context.startActivity(intent);
                        // Here the old instance is finished after the new launch is requested, the
                        // reverse of the order in the click handler.
                        if (ChoseCourseClassActivity.instance!= null) {
                            ChoseCourseClassActivity.instance.finish();
                        }

                    }
                }).setNegativeButton("教师用书", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constant.isZDJY = true;
                Constant.isZDXY = false;
                Intent intent = new Intent(context, AskTeachBookActivity.class);
                // No contains check is made, so choosing this twice for one book puts it in
                // TeachBookItemList twice.
                Constant.TeachBookItemList.add(list.get(pos));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }).show();
    }

    /**
     * Confirms cancelling the collection of the item at pos; cb is that row's checkbox, so the
     * result can show without a full rebind.
     */
    private void showLikeDialog(final CheckBox cb, final int pos){
        new IOSAlertDialog(context).builder().setTitle("提示").setMsg("是否取消收藏")
                .setCancelable(true)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //                                调取取消收藏借口，并更新收藏string值，判断若是收藏界面则移除该条目；
                        String url = "https://www.bookshop.example/mhapp/appCancelCollection";

                        RequestParams params = new RequestParams();
                        // Sends the FAVOURITEID stored by the collect request or supplied in the
                        // bound item.
                        params.put("favouriteid", list.get(pos).getFAVOURITEID());
                        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                try {
                                    String info = new String(bytes, "UTF-8");
                                    HashMap<String,Object> map = new HashMap<>();
                                    Map<String, Object> resultmap = Json2MapUtil.toMap(info);
                                    String result = resultmap.get("code").toString();
                                    // Uses the same success test as the collect request:
                                    // characters 1 to 4 of the code must be "0000".
                                    if(result.substring(1, 5).equals("0000")){
                                        ToastUtil.showShortToast("取消收藏成功");
                                        list.get(pos).setFAVOURITEID("-1");
                                        // On the collection screen the item is removed and all
                                        // rows rebind, so later positions shift down; removing
                                        // position 2 of 5 leaves getCount at 4. Elsewhere only the
                                        // box is cleared.
                                        if (((Activity)context) instanceof CollectActivity){
                                            list.remove(pos);
                                            notifyDataSetChanged();
                                        }else{
                                            list.get(pos).setFAVOURITEID("-1");
                                            cb.setChecked(false);
                                        }
                                    }else{
                                        ToastUtil.showShortToast("操作失败");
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
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing the dialog puts the check back, since the user kept the collection.
                cb.setChecked(true);
            }
        }).show();

    }

    /**
     * Caches a row's child views once per inflated row, so getView can skip findViewById when a
     * row is reused.
     */
    public class homeHolder{
        ImageView bookIcon;
        TextView add2Shopcar;
        TextView bookName;
        TextView price;
        TextView author;
        TextView publisedDate;
        TextView publishing;
        TextView isbn;
        TextView award;
        CheckBox likeCb;
        LinearLayout likeLly;
    }
}
