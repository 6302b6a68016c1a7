/*
 * Renders a message list from maps keyed by uppercase field names. Each row loads the sender's
 * avatar through Universal Image Loader, shows the sender, time and content with "--" in place of
 * empty text, and shows an unread marker unless STATUS is "1".
 */
package com.evnoren.android.app.mhqc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnoren.android.app.mhqc.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewsAdapter extends BaseAdapter{
    private Context context;
    /**
     * Replaced by the constructor argument, so the list given by the caller is the one displayed.
     */
    List<Map<String, Object>> datas = new ArrayList<>();
    private DisplayImageOptions options;

    public NewsAdapter(Context context, List<Map<String, Object>> datas) {
        super();
        this.context = context;
        this.datas = datas;

        // The same placeholder is shown while loading, for a null or empty URI and on failure.
        // Loaded images are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.mr_sender_icon_2x) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.mr_sender_icon_2x) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.mr_sender_icon_2x) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .build();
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
        ViewHolder viewHolder;
        if (view == null) {
            // View.inflate is static, so calling it through the null reference works.
            view = view.inflate(context, R.layout.item_news, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_head_ico = (ImageView) view.findViewById(R.id.iv_head_ico);
            viewHolder.tv_sender = (TextView) view.findViewById(R.id.tv_sender);
            viewHolder.tv_date = (TextView) view.findViewById(R.id.tv_date);
            viewHolder.tv_detail = (TextView)view.findViewById(R.id.tv_detail);
            viewHolder.iv_news_unread = (ImageView) view.findViewById(R.id.iv_news_unread);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Each value is cast to String, so a non-String value throws ClassCastException.
        String head_ico = (String) datas.get(i).get("PHOTOPATH") ;
        String sender = (String) datas.get(i).get("USERNAME");
        // USERNAME must be non-null. Names longer than 6 characters are cut to 6 plus "...", so an
        // 8-character name shows its first 6.
        if(sender.length() > 6){
            sender = sender.substring(0, 6) + "...";
        }
        String date = (String) datas.get(i).get("CREATETIME");
        String detail = (String) datas.get(i).get("CONTENT");
        /**判断图片全路径**/
        if(head_ico != null && !head_ico.startsWith("http")){
            head_ico = "https://server.example/app/" + head_ico;
        }

        ImageLoader.getInstance().displayImage(head_ico, viewHolder.iv_head_ico, options);

        // Empty strings show as "--". Content is indented with two tabs.
        viewHolder.tv_sender.setText("".equals(sender) ? "--" : sender);
        viewHolder.tv_date.setText("".equals(date) ? "--" : date);
        viewHolder.tv_detail.setText("".equals(detail) ? "--" : "\t\t" + detail);

        String status = (String) datas.get(i).get("STATUS");
        // Any STATUS other than "1", including a missing one, shows the unread marker.
        if("1".equals(status)){
            viewHolder.iv_news_unread.setVisibility(View.GONE);
        } else {
            viewHolder.iv_news_unread.setVisibility(View.VISIBLE);
        }
        return view;
    }

    class ViewHolder {
        ImageView iv_head_ico;
        TextView tv_sender;
        TextView tv_date;
        TextView tv_detail;
        ImageView iv_news_unread;
    }
}
