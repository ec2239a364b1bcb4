/*
 * Shows the current user's shared Wi-Fi networks. onCreate sets up the title bar, hides the list
 * and asks the request manager for the list, passing the handler. The reply arrives on the handler
 * as message 22. showShareList parses it into ShareItem records and swaps the empty view for a
 * ListView backed by ShareListAdapter, which adds a header row above the records. initViews must
 * run before any reply is handled, because showShareList uses the views it finds.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralletec.utils.AppManager;
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.Logger;
import com.ralletec.wifishareV2.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareWifiListActivity extends Activity{
    ListView listView;
    RelativeLayout emptyView;
    List<ShareItem> shareItems;
    /**
     * Built during construction, so it handles messages on the thread that created the activity.
     * Message 22 carries the list reply as a JSON string in obj, and other codes are only logged.
     */
    public Handler handler = new Handler(){
        public void handleMessage(Message message){
            Logger.log("handlemessage "+message.what);
            switch (message.what){
                // 我的共享WiFi列表返回
                case 22:
                    showShareList(message.obj);
                    break;
            }
        }
    };

    public void initViews(){
        TextView txt = (TextView)findViewById(R.id.title_txtTitle);
        txt.setText(R.string.mysharewifi);
        ImageView btn = (ImageView)findViewById(R.id.title_imgEvent);
        btn.setImageResource(R.drawable.selector_bg_btn_back_justin);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ImageView imgBuy = (ImageView)findViewById(R.id.title_imgSetting);
        imgBuy.setVisibility(View.GONE);

        emptyView = (RelativeLayout)findViewById(R.id.view_empty);
        listView = (ListView)findViewById(R.id.data_list_view);
        // The list stays hidden and the empty view stays shown until a non-empty list arrives.
        listView.setVisibility(View.GONE);
    }

    /**
     * One shared network as the server sends it; the adapter shows only ssid and linkCounts.
     */
    public class ShareItem{
        public int linkCounts,mid,wid,status,logId;
        public String ssid;


        public ShareItem(int linkCounts, String ssid,int mid,int wid,int status,int logid) {
            this.linkCounts = linkCounts;
            this.ssid = ssid;
            this.mid = mid;
            this.wid = wid;
            this.status = status;
            this.logId = logid;
        }
    }


    /**
     * Parses the return object as a JSON array only when the success field equals the success
     * code. An empty array leaves shareItems as it was, so on a first load the empty view keeps
     * showing. A JSONException is printed and the views stay unchanged.
     */
    public void showShareList(Object result) {
        String json = (String) result;
        try {
            JSONObject jsonObject = new JSONObject(json);
            String resMsg = jsonObject.getString(CommitMessage.M_SUCCESS);

            if(resMsg.equals(CommitMessage.M_SUCCESSCODE)){
                JSONArray jsonArray = new JSONArray(jsonObject.getString(CommitMessage.M_RETOBJ));


                if(jsonArray.length()!=0){
                    shareItems = new ArrayList<ShareItem>();
                    for(int i = 0; i < jsonArray.length(); i++) {
                        // Each field is read with get and cast, so the server must send these
                        // numbers as JSON integers.
                        JSONObject item = (JSONObject) jsonArray.get(i);
                        ShareItem record=new ShareItem(
                                (Integer)item.get("linkCounts"),
                                (String)item.get("ssid"),
                                (Integer)item.get("mid"),
                                (Integer)item.get("wid"),
                                (Integer)item.get("status"),
                                (Integer)item.get("logid")
                        );
                        shareItems.add(record);
                    }
                }

            }
            // shareItems stays null until a non-empty list has been parsed, so this test decides
            // between keeping the empty view and showing the list.
            if(shareItems!=null) {
                //隐藏空数据View
                emptyView.setVisibility(View.GONE);
                //显示数据View
                listView.setVisibility(View.VISIBLE);
                //填充数据到ListView
                ShareListAdapter listAdapter=new ShareListAdapter(AppManager.getContext(),shareItems);
                listView.setAdapter(listAdapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * getItem returns null and getItemId returns 0 for every row, so rows are read by position
     * only.
     */
    public class ShareListAdapter extends BaseAdapter {
        LayoutInflater inflater;
        List<ShareItem> items;

        public ShareListAdapter(Context context ,List<ShareItem> items){
            this.inflater =  LayoutInflater.from(context);
            this.items = items;
        }

        // 第一行为表头
        @Override
        public int getCount() {
            // Example: three records give four rows, with row 0 as the header.
            return items.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                // Recycled rows are reused as they are; both text views are set on every call, so
                // no old text stays behind.
                convertView = inflater.inflate(R.layout.sharelist_item_layout, null);
            }
            TextView ssid = (TextView)convertView.findViewById(R.id.sharelist_ssid);
            TextView count = (TextView)convertView.findViewById(R.id.sharelist_count);

            // Row 0 holds the column titles and row p shows record p-1, so row 1 shows the first
            // record.
            if(position == 0){
                ssid.setText(R.string.ssid_name);
                count.setText(R.string.connect_count);
            }
            else{
                ssid.setText(items.get(position-1).ssid);
                count.setText(String.valueOf(items.get(position - 1).linkCounts));
            }

            return convertView;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_activity);
        AppManager.addActivity(this);
        initViews();
        // The list request is sent last, after initViews, since the reply handler uses those
        // views.
        AppManager.getRequestManager().getMyShareWifiList(handler);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity as the current one each time it comes to the front.
        AppManager.getUtils().setCurrentActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
