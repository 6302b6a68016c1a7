/*
 * Shows a list of searched textbooks, one row per SearchBookBean, with cover, name, author,
 * publisher, ISBN, award, price and a favourite checkbox. getView either inflates a row or reuses
 * one, attaches delete and favourite click handlers bound to the row's position, then fills the
 * views from the bean. Favourite state lives in each bean's FAVOURITEID, where "-1" means not
 * favourited. Adding a favourite posts the book and user ids and stores the returned id;
 * showLikeDialog posts that id to remove it and resets it to "-1". Deleting a row removes the bean
 * from the shared list and refreshes the adapter.
 */
package com.evnoren.android.app.mhqc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.bean.SearchBookBean;
import com.evnoren.android.app.mhqc.global.MyApplication;
import com.evnoren.android.app.mhqc.ui.IOSAlertDialog;
import com.evnoren.android.app.mhqc.util.HttpUtil;
import com.evnoren.android.app.mhqc.util.Json2MapUtil;
import com.evnoren.android.app.mhqc.util.JsonUtil;
import com.evnoren.android.app.mhqc.util.StoreUtil;
import com.evnoren.android.app.mhqc.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 教材搜索适配器
 */
public class BookAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's list is kept by reference, so deleting a row here also removes the item from
     * the caller's list.
     */
    private List<SearchBookBean> searchBookBeans;
    private DisplayImageOptions options; //图片显示Option

    /**
     * The same placeholder drawable is shown while a cover loads, when its URI is empty, and when
     * loading fails; images are cached in memory and on disk.
     */
    public BookAdapter(Context context, List<SearchBookBean> searchBookBeans) {
        this.context = context;
        this.searchBookBeans = searchBookBeans;
        //图片显示Option
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.teacher_list_image_3x) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.teacher_list_image_3x) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.teacher_list_image_3x) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .build(); // 构建完成
    }

    /**
     * Row count follows the list size, so each confirmed delete shrinks it by one.
     */
    @Override
    public int getCount() {
        return searchBookBeans.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Rows are recycled, so the click listeners are set again on every call; each one captures
     * this call's position and the bean at that index.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A new row is inflated once and its child views are looked up once into a holder stored
        // as the tag; later calls read the holder back from the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_chose_courseclass_book, null);
            holder = new ViewHolder();
            holder.iv_item_chosecourseclass_bookpic = (ImageView) convertView.findViewById(R.id.iv_item_chosecourseclass_bookpic);//封面
            holder.tv_item_chosecourseclass_bookname = (TextView) convertView.findViewById(R.id.tv_item_chosecourseclass_bookname);//书名
            holder.tv_item_chosecourseclass_author = (TextView) convertView.findViewById(R.id.tv_item_chosecourseclass_author);//作者
            holder.tv_item_chosecourseclass_publisher = (TextView) convertView.findViewById(R.id.tv_item_chosecourseclass_publisher);//出版社
            holder.tv_item_chosecourseclass_isbn = (TextView) convertView.findViewById(R.id.tv_item_chosecourseclass_isbn);//isbn
            holder.tv_item_chosecourseclass_aword = (TextView) convertView.findViewById(R.id.tv_item_chosecourseclass_aword);//获奖
            holder.tv_item_chosecourseclass_bookprice = (TextView) convertView.findViewById(R.id.tv_item_chosecourseclass_bookprice);//价格
            holder.cb_item_chosecourseclass = (CheckBox) convertView.findViewById(R.id.cb_item_chosecourseclass);//是否收藏（心形图标）
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        convertView.findViewById(R.id.ll_item_book_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new IOSAlertDialog(context).builder().setTitle("提示").setMsg("是否确定删除该教材?")
                        .setPositiveButton("是", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Removal uses the position captured when the row was bound, and
                                // notifyDataSetChanged then rebinds the rows so the later items
                                // move up by one.
                                searchBookBeans.remove(position);
                                notifyDataSetChanged();
                            }
                        }).setNegativeButton("否", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
            }
        });

        // Kept final so the click handler and the network callback can update this row's checkbox.
        final CheckBox cb = holder.cb_item_chosecourseclass;

        View ll_item_chose_courseclass_like = convertView.findViewById(R.id.ll_item_chose_courseclass_like);
        ll_item_chose_courseclass_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checkbox decides the action: when checked, the user is asked before removal;
                // otherwise an add request is sent at once.
                if (cb.isChecked()) {//已收藏,取消收藏
                    showLikeDialog(cb, position);
                } else {//收藏此教材
                    String collectioBook_url = "https://www.coursebooks.example/mhapp/appCollectionBook";
                    String bookid = searchBookBeans.get(position).getBOOKID();
                    RequestParams requestParams = new RequestParams();
                    // The user id is read from stored preferences under the key "login_user_key".
                    requestParams.put("userid", StoreUtil.getStringValue(MyApplication.getContext(), "login_user_key"));
                    requestParams.put("bookid", bookid);
                    HttpUtil.post(collectioBook_url, requestParams, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            try {
                                //解析返回
                                String json = new String(bytes, "UTF-8");
                                HashMap<String, String> map = new HashMap<>();
                                Map resultMap = Json2MapUtil.toMap(json);
                                String msg = JsonUtil.parseOne(json, "msg");
                                // Success means characters 1 through 4 of the code's string form
                                // equal "0000", so "A0000" passes. A code shorter than five
                                // characters or a missing code key throws, and the catch below
                                // handles it.
                                if (resultMap.get("code").toString().substring(1, 5).equals("0000")) {
                                    ToastUtil.showShortToast("收藏成功");
                                    String favouriteid = resultMap.get("data").toString().trim();
                                    // Drops the first and last character of the trimmed data, for
                                    // example "[57]" becomes "57". That value is stored as the
                                    // favourite id and is later sent to remove the favourite.
                                    favouriteid = favouriteid.substring(1, favouriteid.length() - 1);
                                    searchBookBeans.get(position).setFAVOURITEID(favouriteid);
                                    cb.setChecked(true);
                                } else {
                                    ToastUtil.showShortToast(msg);
                                }

                            } catch (Exception e) {
                                // Decoding or parsing errors are only printed; no toast is shown
                                // and the checkbox stays as it was.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            // Any HTTP failure shows the same network-error toast and leaves the
                            // favourite state unchanged.
                            ToastUtil.showShortToast("访问网络失败");
                        }
                    });
                }
            }
        });

        String pic = searchBookBeans.get(position).getICON();
        String bookname = searchBookBeans.get(position).getBOOKNAME();
        String author = searchBookBeans.get(position).getAUTHOR();
        String publisher = searchBookBeans.get(position).getPUBLISHING();
        String isbn = searchBookBeans.get(position).getISBN();
        String aword = searchBookBeans.get(position).getAWARD();
        String bookprice = searchBookBeans.get(position).getPRICE();

        // A name longer than 10 characters keeps its first 10 plus "...", so a 14-character name
        // is shown as 13 characters. Author and publisher are cut the same way at 6.
        if (bookname.length() > 10) {
            bookname = bookname.substring(0, 10) + "...";
        }
        if (author.length() > 6) {
            author = author.substring(0, 6) + "...";
        }
        if (publisher.length() > 6) {
            publisher = publisher.substring(0, 6) + "...";
        }
        // Only the award is checked for null. Name, author, publisher, ISBN and price must be
        // non-null, because length() or equals() is called on them.
        if (aword == null) {
            aword = "--";
        }

        //显示书的封面
        if (pic != null && !pic.startsWith("http")) {
            pic = "https://www.coursebooks.example/" + pic;
        }
        ImageLoader.getInstance().displayImage(pic, holder.iv_item_chosecourseclass_bookpic, options);
        // An empty string is shown as "--" in each text field.
        holder.tv_item_chosecourseclass_bookname.setText(bookname.equals("") ? "--" : bookname);
        holder.tv_item_chosecourseclass_author.setText(author.equals("") ? "--" : author);
        holder.tv_item_chosecourseclass_publisher.setText(publisher.equals("") ? "--" : publisher);
        holder.tv_item_chosecourseclass_isbn.setText(isbn.equals("") ? "--" : isbn);
        holder.tv_item_chosecourseclass_aword.setText(aword.equals("") ? "--" : aword);
        holder.tv_item_chosecourseclass_bookprice.setText(bookprice.equals("") ? "--" : bookprice);

        // Any FAVOURITEID other than "-1", including null, shows the box as checked.
        holder.cb_item_chosecourseclass.setChecked(!"-1".equals(searchBookBeans.get(position).getFAVOURITEID()));

        return convertView;
    }

    /**
     * Asks whether to remove the favourite, and the dialog cannot be cancelled. Confirming posts
     * the bean's stored favourite id; on success the box is cleared and the id reset to "-1".
     */
    private void showLikeDialog(final CheckBox cb, final int pos) {
        new IOSAlertDialog(context).builder().setTitle("提示").setMsg("是否取消收藏").setCancelable(false)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //确定后取消收藏
                        String favauri_url = "https://www.coursebooks.example/mhapp/appCancelCollection";
                        RequestParams requestParams = new RequestParams();
                        requestParams.put("favouriteid", searchBookBeans.get(pos).getFAVOURITEID());
                        HttpUtil.post(favauri_url, requestParams, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int i, Header[] headers, byte[] bytes) {

                                try {

                                    //解析返回
                                    String json = new String(bytes, "UTF-8");
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    Map resultMap = Json2MapUtil.toMap(json);
                                    String msg = JsonUtil.parseOne(json, "msg");
                                    // Uses the same success test as the add request: characters 1
                                    // through 4 of the code must be "0000".
                                    if (resultMap.get("code").toString().substring(1, 5).equals("0000")) {
                                        cb.setChecked(false);
                                        // Resetting to "-1" keeps the row unchecked on rebind and
                                        // sends the next tap back to the add branch.
                                        searchBookBeans.get(pos).setFAVOURITEID("-1");
                                        ToastUtil.showShortToast("取消收藏成功");
                                    } else {
                                        ToastUtil.showShortToast(msg);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                // On a network failure the checkbox and the stored id are left
                                // unchanged.
                                ToastUtil.showShortToast("访问网络失败");
                            }
                        });

                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining puts the checkmark back, so the row still shows the book as
                // favourited.
                cb.setChecked(true);
            }
        }).show();
    }

    /**
     * Holds a row's child views, found once at inflation and kept as the row's tag, so recycled
     * rows skip findViewById lookups.
     */
    class ViewHolder {
        ImageView iv_item_chosecourseclass_bookpic; // 书的封面
        TextView tv_item_chosecourseclass_bookname; // 书名
        TextView tv_item_chosecourseclass_author; // 作者
        TextView tv_item_chosecourseclass_publisher; // 出版社
        TextView tv_item_chosecourseclass_pubdate; // 出版时间
        TextView tv_item_chosecourseclass_isbn; // ISBN号
        TextView tv_item_chosecourseclass_aword; // 获奖
        TextView tv_item_chosecourseclass_bookprice; // 教材的价格
        CheckBox cb_item_chosecourseclass; // 收藏（心形图标）
    }
}
