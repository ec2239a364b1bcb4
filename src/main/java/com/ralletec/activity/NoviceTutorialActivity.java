/*
 * Shows a fixed list of tutorial rows, each of which opens TaskGuidePagerActivity on its own guide
 * page. onCreate sets the layout, sends a newbie-message request, and then calls initTitleBar,
 * which wires the back button and in turn calls initTaskItems. Every row is a NoviceTutorialItem
 * from the layout and gets the same highlight colour, its own label string and a click listener.
 * The listener puts a tag under the "task_tag_page" extra, and that tag alone tells the guide
 * activity which page to show.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralletec.utils.NoviceTutorialItem;
import com.ralletec.utils.AppManager;
import com.ralletec.wifishareV2.R;

public class NoviceTutorialActivity extends Activity implements OnClickListener {

    private ImageView backButton;
    private TextView titleText;

    private ImageView settingImage;
    /**
     * The colour is parsed once when the class loads and is shared by every row, so changing it
     * here recolours the whole list; a malformed hex string would make Color.parseColor throw
     * while the class initialises.
     */
    private static final int highlightColor = Color.parseColor("#ff31c37c");

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        // These lookups need setContentView to have run first, because findViewById returns null
        // before a layout is set and the calls below would then fail.
        backButton = (ImageView) findViewById(R.id.title_imgEvent);
        backButton.setImageResource(R.drawable.selector_bg_btn_back_justin);
        settingImage = (ImageView) findViewById(R.id.title_imgSetting);
        // The back button uses the activity's own onClick, unlike the task rows, which each get an
        // anonymous listener.
        backButton.setOnClickListener(this);
        // The settings icon from the shared title layout is hidden, leaving only the back button
        // and the title.
        settingImage.setVisibility(View.GONE);
        titleText = (TextView) findViewById(R.id.title_txtTitle);
        titleText.setText(R.string.mine_more_tutorial);

        // initTaskItems is chained from here, so onCreate only needs to call initTitleBar, and
        // both run after the layout exists.
        initTaskItems();
    }

    /**
     * 初始化任务列表
     */
    private void initTaskItems() {

        // Each block below follows the same three steps: look up the row by ID, apply the shared
        // colour and a label string, then attach a listener that starts TaskGuidePagerActivity.
        // The layout must contain every one of these IDs, or setColor is called on null.
        NoviceTutorialItem item3 = (NoviceTutorialItem) findViewById(R.id.noviceTutorial_taskConnect_freeWiFi);
        item3.setColor(highlightColor);
        item3.setContent(R.string.newbie_task_11);
        item3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick( View v )
            {
                Intent intent = new Intent(NoviceTutorialActivity.this, TaskGuidePagerActivity.class);
                // The extra value is matched as an exact string by the guide activity, so renaming
                // a tag here without changing the receiver leaves that row opening an unknown
                // page.
                intent.putExtra("task_tag_page","tutorial_connect_free_wifi");
                startActivity(intent);
            }
        });

        NoviceTutorialItem item4 = (NoviceTutorialItem) findViewById(R.id.noviceTutorial_taskConnect_wifiId);
        item4.setColor(highlightColor);
        item4.setContent(R.string.newbie_task_12);
        item4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick( View v )
            {
                Intent intent = new Intent(NoviceTutorialActivity.this, TaskGuidePagerActivity.class);
                intent.putExtra("task_tag_page","tutorial_connect_wifi_id");
                startActivity(intent);
            }
        });

        NoviceTutorialItem item9 = (NoviceTutorialItem) findViewById(R.id.noviceTutorial_taskShare_wifiPassword);
        item9.setColor(highlightColor);
        // The label of this row comes from a general Wi-Fi sharing string rather than a
        // newbie_task string, so editing that string also changes other screens that use it.
        item9.setContent(R.string.wifi_title_share);

        item9.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick( View v )
            {
                Intent intent = new Intent(NoviceTutorialActivity.this, TaskGuidePagerActivity.class);
                intent.putExtra("task_tag_page","tutorial_share_wifi");
                startActivity(intent);
            }
        });

        NoviceTutorialItem item16 = (NoviceTutorialItem) findViewById(R.id.noviceTutorial_taskCheckIn);
        item16.setColor(highlightColor);
        item16.setContent(R.string.mine_fragment_check_in );
        item16.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick( View v )
            {
                Intent intent = new Intent(NoviceTutorialActivity.this, TaskGuidePagerActivity.class);
                intent.putExtra("task_tag_page","tutorial_check_in");
                startActivity(intent);
            }
        });

        NoviceTutorialItem item17 = (NoviceTutorialItem) findViewById(R.id.noviceTutorial_taskExchange_goods);
        item17.setColor(highlightColor);
        item17.setContent(R.string.newbie_task_18);
        item17.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick( View v )
            {
                Intent intent = new Intent(NoviceTutorialActivity.this, TaskGuidePagerActivity.class);
                intent.putExtra("task_tag_page","tutorial_exchange_goods");
                startActivity(intent);
            }
        });

        NoviceTutorialItem item18 = (NoviceTutorialItem) findViewById(R.id.noviceTutorial_taskNoviceTask);
        item18.setColor(highlightColor);
        item18.setContent( R.string.newbie_task_singline );
        item18.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick( View v )
            {
                Intent intent = new Intent(NoviceTutorialActivity.this, TaskGuidePagerActivity.class);
                intent.putExtra("task_tag_page","tutorial_novice_task");
                startActivity(intent);
            }
        });

        NoviceTutorialItem item10 = (NoviceTutorialItem) findViewById(R.id.noviceTutorial_taskCustomerSuggestion);
        item10.setColor(highlightColor);
        item10.setContent(R.string.customer_service);
        item10.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick( View v )
            {
                Intent intent = new Intent(NoviceTutorialActivity.this, TaskGuidePagerActivity.class);
                intent.putExtra("task_tag_page","tutorial_customer_suggestion");
                startActivity(intent);
            }
        });

        NoviceTutorialItem item11 = (NoviceTutorialItem) findViewById(R.id.noviceTutorial_taskInvite_friends);
        item11.setColor(highlightColor);
        item11.setContent( R.string.mine_share_friend );
        item11.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick( View v )
            {
                Intent intent = new Intent(NoviceTutorialActivity.this, TaskGuidePagerActivity.class);
                // Unlike most tags here, this one has no "tutorial_" prefix, so it must be kept
                // exactly as written.
                intent.putExtra("task_tag_page","invite_friends_1_t");
                startActivity(intent);
            }
        });

        NoviceTutorialItem item12 = (NoviceTutorialItem) findViewById(R.id.noviceTutorial_taskEdit_personInfo);
        item12.setColor(highlightColor);
        item12.setContent(R.string.mine_change_info);
       item12.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick( View v )
            {
                Intent intent = new Intent(NoviceTutorialActivity.this, TaskGuidePagerActivity.class);
                intent.putExtra("task_tag_page","tutorial_edit_personal_info");
                startActivity(intent);
            }
        });

        NoviceTutorialItem item13 = (NoviceTutorialItem) findViewById(R.id.noviceTutorial_pointInstruction);
        item13.setColor(highlightColor);
        item13.setContent( R.string.record_of_points_earn );
        item13.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick( View v )
            {
                Intent intent = new Intent(NoviceTutorialActivity.this, TaskGuidePagerActivity.class);
                intent.putExtra("task_tag_page","tutorial_point_instruction");
                startActivity(intent);
            }
        });

        NoviceTutorialItem item14 = (NoviceTutorialItem) findViewById(R.id.noviceTutorial_Toko);
        item14.setColor(highlightColor);
        item14.setContent(R.string.mine_fragment_shop);
        item14.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick( View v )
            {
                Intent intent = new Intent(NoviceTutorialActivity.this, TaskGuidePagerActivity.class);
                intent.putExtra("task_tag_page","tutorial_toko");
                startActivity(intent);
            }
        });

        NoviceTutorialItem item15 = (NoviceTutorialItem) findViewById(R.id.noviceTutorial_onLineTimeInstruction);
        item15.setColor(highlightColor);
        item15.setContent( R.string.mine_more_datavolume_instruction );
        item15.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick( View v )
            {
                Intent intent = new Intent(NoviceTutorialActivity.this, TaskGuidePagerActivity.class);
                // The same "time_instruction" tag is sent by OnlineTimeActivity's settings button,
                // so both entries open the same guide page.
                intent.putExtra("task_tag_page","time_instruction");
                startActivity(intent);
            }
        });

        NoviceTutorialItem item17_1 = (NoviceTutorialItem) findViewById(R.id.noviceTutorial_Notification);
        item17_1.setColor(highlightColor);
        item17_1.setContent(R.string.notice_theme );
        item17_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick( View v )
            {
                Intent intent = new Intent(NoviceTutorialActivity.this, TaskGuidePagerActivity.class);
                intent.putExtra("task_tag_page","tutorial_notification");
                startActivity(intent);
            }
        });


    }

    @Override
    public void onClick(View v) {
        // Only the back button reaches this switch; any other ID falls through and does nothing.
        switch (v.getId()) {
        case R.id.title_imgEvent:
            finish();
            break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_novice_tutorial);

        // No handler is passed, so this activity does not receive or wait for a reply to the
        // request.
        AppManager.getRequestManager().readNewbieMessage(null, -1);



        initTitleBar();

    }
    @Override
    protected void onResume() {
        super.onResume();
        // The activity registers itself as the current one on every resume, so returning from a
        // guide page restores it in AppManager's shared state.
        AppManager.getCommonUtils().setCurrentActivity(this);

    }

}
