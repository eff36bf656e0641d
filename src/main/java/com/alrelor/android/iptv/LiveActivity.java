/*
 * Live channel screen that builds a channel list from the "key" extra. init() looks up that key's
 * document list in app.columnToDoc and wraps it in a LiveChannelSort view that shares the
 * activity's handler. Through that handler the view reports page numbers with message 4 (arg1
 * current, arg2 total). It can also ask for a rebuild with message 1, where obj is the column key.
 * The back button finishes the activity.
 */
package com.alrelor.android.iptv;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrelor.android.data.Document;
import com.alrelor.android.view.home.HomeTopView;
import com.alrelor.android.view.live.LiveChannelSort;

import java.util.List;

public class LiveActivity extends Activity implements View.OnClickListener {
	private Bundle extras;
	private IptvApplication app = null;
	private LinearLayout liveLayout = null;
	private LinearLayout liveChannelLayout = null;
	private LiveChannelSort liveChannelSort = null;
	private TextView currentPage = null;
	private TextView totalPage = null;
	private ImageButton back = null;
	private HomeTopView liveTopViewx = null;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4: // 页面页码
				currentPage.setText(String.valueOf(msg.arg1));
				totalPage.setText(String.valueOf(msg.arg2));
				break;
			case 1: // 读取每个栏目的数据加载
				// Message 1 uses the constructor that takes a key string instead of a document
				// list; msg.obj must be non-null here.
				liveChannelSort = new LiveChannelSort(LiveActivity.this, msg.obj.toString(), handler);
				liveChannelLayout.removeAllViews();
				liveChannelLayout.addView(liveChannelSort);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live);
		liveTopViewx = (HomeTopView) findViewById(R.id.livetopviewa);
		app = (IptvApplication) getApplicationContext();
		liveLayout = (LinearLayout) findViewById(R.id.livelayout);
		liveLayout.setBackgroundResource(app.background);
		liveChannelLayout = (LinearLayout) findViewById(R.id.livechannellist);
		currentPage = (TextView) findViewById(R.id.currentpage);
		totalPage = (TextView) findViewById(R.id.totalpage);
		back = (ImageButton) findViewById(R.id.liveback);
		back.setOnClickListener(this);
		// Pointing left and right focus to itself keeps D-pad focus on the back button when moving
		// sideways.
		back.setNextFocusLeftId(R.id.liveback);
		back.setNextFocusRightId(R.id.liveback);
		extras = getIntent().getExtras();// 获取 key值
		init();// 初始化数据
	}

	// 初始化数据
	public void init() {

		String key = extras.getString("key");
		
		List<Document> docs = app.columnToDoc.get(key);
		// A key that is absent from columnToDoc leaves the channel area empty.
		if (docs != null) {
			liveChannelSort = new LiveChannelSort(this, docs, handler, key);
			liveChannelLayout.removeAllViews();
			liveChannelLayout.addView(liveChannelSort);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.liveback:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the top bar's receivers before the drawing cache bitmap is recycled.
		liveTopViewx.closeReceiver();
		Bitmap tmp = liveLayout.getDrawingCache();
		if (tmp != null && !tmp.isRecycled()) {
			tmp.recycle();
		}
	}

}
