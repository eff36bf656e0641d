package com.alrelor.android.iptv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.alrelor.android.data.LiveLoading;
import com.alrelor.android.data.VodColumn;
import com.alrelor.android.view.home.HomeTopView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the live columns stored under "Live" in app.columnMap and opens LiveActivity for the
 * chosen one. A "key" extra whose channels are already in app.columnToDoc (Live1, Adult) opens
 * LiveActivity at once.
 */
public class LiveColumnActivity extends Activity implements AdapterView.OnItemClickListener {
	private IptvApplication app;
	private LinearLayout liveColumnLayout;
	private HomeTopView liveTopView;
	private GridView columnGrid;
	private List<VodColumn> columnList;
	// Column whose documents LiveLoading is fetching
	private String loadingColumn;

	/**
	 * Message 3 comes from LiveLoading when it finishes, whether or not the documents arrived.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3: // 栏目数据加载完成
				// A load that stored nothing for the column opens nothing, and the list stays on
				// screen.
				if (app.columnToDoc.get(loadingColumn) != null) {
					openLive(loadingColumn);
				}
				break;
			}
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.livecolumn);
		app = (IptvApplication) getApplicationContext();
		liveColumnLayout = (LinearLayout) findViewById(R.id.live_l);
		liveColumnLayout.setBackgroundResource(app.background);
		liveTopView = (HomeTopView) findViewById(R.id.livetopview);
		columnGrid = (GridView) findViewById(R.id.livegr);

		String key = getIntent().getStringExtra("key");
		// These three keys are always shown as a list, even if columnToDoc has an entry under
		// them.
		boolean columnKey = "Live_cn".equals(key) || "Live_en".equals(key) || "Special".equals(key);
		// 频道已加载（Live1, Adult）时直接进入频道列表
		if (!columnKey && app.columnToDoc.get(key) != null) {
			openLive(key);
			// Finished so that Back from LiveActivity does not return to this screen.
			finish();
			return;
		}

		columnList = app.columnMap.get("Live");
		// Nothing is listed when the live columns have not been loaded.
		if (columnList != null) {
			List<String> names = new ArrayList<String>();
			for (int i = 0; i < columnList.size(); i++) {
				names.add(columnList.get(i).getColumnName());
			}
			columnGrid.setAdapter(new ArrayAdapter<String>(this, R.layout.livec_girdview_item,
					R.id.livetext, names));
		}
		columnGrid.setOnItemClickListener(this);
		columnGrid.requestFocus();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes columnList directly, which matches the grid because names were built in
		// the same order.
		String name = columnList.get(position).getColumnName();
		if (app.columnToDoc.get(name) != null) {
			openLive(name);
		} else {
			// 先加载栏目的频道，完成后由消息3打开
			loadingColumn = name;
			new LiveLoading(this, handler, name).execute("Live");
		}
	}

	private void openLive(String key) {
		Intent intent = new Intent(this, LiveActivity.class);
		intent.putExtra("key", key);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		liveTopView.closeReceiver();
	}

}
