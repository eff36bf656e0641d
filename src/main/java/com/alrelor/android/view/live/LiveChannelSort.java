package com.alrelor.android.view.live;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrelor.android.data.AsyncImageLoader;
import com.alrelor.android.data.Document;
import com.alrelor.android.data.Link;
import com.alrelor.android.iptv.IptvApplication;
import com.alrelor.android.iptv.R;
import com.alrelor.android.tool.Tools;
import com.alrelor.android.videoplayer.LivePlayerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the channels of one column in pages of PAGE_SIZE and opens LivePlayerActivity for the
 * chosen one. Documents without links are left out, so positions match the player's list.
 * Sends the handler message 4 (arg1 the page from 1, arg2 the number of pages) at start and on
 * every page change.
 */
public class LiveChannelSort extends LinearLayout implements AdapterView.OnItemClickListener,
		View.OnKeyListener {
	/**
	 * PAGE_SIZE 15 is three rows of COLUMNS. COLUMNS must match the grid's column count for the
	 * row tests in onKey.
	 */
	private static final int PAGE_SIZE = 15;
	private static final int COLUMNS = 5;
	private Context context;
	private IptvApplication app;
	private Handler handler;
	private String key;
	private GridView gridView;
	private AsyncImageLoader imageLoader;
	private List<Document> channels = new ArrayList<Document>();
	private int page = 0;
	private int pageCount;

	public LiveChannelSort(Context context, List<Document> docs, Handler handler, String key) {
		super(context);
		this.context = context;
		this.handler = handler;
		this.key = key;
		app = (IptvApplication) context.getApplicationContext();
		imageLoader = new AsyncImageLoader(app);
		for (int i = 0; i < docs.size(); i++) {
			List<Link> links = docs.get(i).getLinks();
			if (links != null && !links.isEmpty()) {
				channels.add(docs.get(i));
			}
		}
		// This is ceiling division with at least one page: 0 channels give 1, 15 give 1 and 16
		// give 2.
		pageCount = Math.max(1, (channels.size() + PAGE_SIZE - 1) / PAGE_SIZE);
		LayoutInflater.from(context).inflate(R.layout.livelist, this);
		gridView = (GridView) findViewById(R.id.live_girdView);
		gridView.setOnItemClickListener(this);
		gridView.setOnKeyListener(this);
		showPage();
	}

	/**
	 * Shows the channels stored under key in app.columnToDoc.
	 */
	@SuppressWarnings("unchecked")
	public LiveChannelSort(Context context, String key, Handler handler) {
		this(context, ((IptvApplication) context.getApplicationContext()).columnToDoc.get(key),
				handler, key);
	}

	// A new adapter per page also clears the grid's recycled views.
	private void showPage() {
		int start = page * PAGE_SIZE;
		int end = Math.min(start + PAGE_SIZE, channels.size());
		gridView.setAdapter(new ChannelAdapter(start, end));
		handler.sendMessage(handler.obtainMessage(4, page + 1, pageCount));
	}

	/**
	 * Right on the last channel or down in the last row goes to the next page, left on the first
	 * channel or up in the first row to the previous one; page keys do both.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only key down is handled; the up event passes on to the grid.
		if (event.getAction() != KeyEvent.ACTION_DOWN) {
			return false;
		}
		// This is -1 when nothing is selected. Since -1 / COLUMNS is 0 in Java, the >= 0 tests
		// keep that from counting as the first row.
		int selected = gridView.getSelectedItemPosition();
		int count = gridView.getCount();
		boolean next = keyCode == KeyEvent.KEYCODE_PAGE_DOWN
				|| (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && selected == count - 1)
				|| (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && selected >= 0
						&& selected / COLUMNS == (count - 1) / COLUMNS);
		boolean previous = keyCode == KeyEvent.KEYCODE_PAGE_UP
				|| (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && selected == 0)
				|| (keyCode == KeyEvent.KEYCODE_DPAD_UP && selected >= 0 && selected < COLUMNS);
		if (next && page < pageCount - 1) {
			page++;
			showPage();
			// Set after setAdapter. The next page starts on its first item, and going back lands
			// on the previous page's last item.
			gridView.setSelection(0);
			return true;
		}
		if (previous && page > 0) {
			page--;
			showPage();
			gridView.setSelection(gridView.getCount() - 1);
			return true;
		}
		// Returning false lets the grid move the selection itself.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position is within the page; adding the page offset gives the index in channels, which
		// the player gets as a string.
		int index = page * PAGE_SIZE + position;
		Document doc = channels.get(index);
		// Documents without links were dropped in the constructor, so get(0) always exists.
		Link link = doc.getLinks().get(0);
		Intent intent = new Intent(context, LivePlayerActivity.class);
		intent.putExtra("key", key);
		intent.putExtra("name", doc.getDocName());
		intent.putExtra("position", String.valueOf(index));
		Tools.putPlayExtras(app, link, doc.getServer(), intent);
		intent.putExtra("VideoType", link.getFormat());
		intent.putExtra("adUrl", doc.getImg() == null ? "" : doc.getImg());
		// This is the filtered count, the range that "position" falls in.
		app.channel_max = channels.size();
		context.startActivity(intent);
	}

	/**
	 * Channels start to end of the current page; item titles are numbered from 1 over all pages.
	 */
	private class ChannelAdapter extends BaseAdapter {
		private int start;
		private int end;

		ChannelAdapter(int start, int end) {
			this.start = start;
			this.end = end;
		}

		@Override
		public int getCount() {
			return end - start;
		}

		@Override
		public Object getItem(int position) {
			return channels.get(start + position);
		}

		@Override
		public long getItemId(int position) {
			return start + position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.live_girdview_item,
						parent, false);
			}
			Document doc = channels.get(start + position);
			TextView text = (TextView) convertView.findViewById(R.id.live_text);
			// Numbers run over all pages: start 15 and position 0 give "16.name".
			text.setText((start + position + 1) + "." + doc.getDocName());
			ImageView picture = (ImageView) convertView.findViewById(R.id.live_picture);
			// Set on every bind, as the view may be a recycled one from another channel.
			picture.setBackgroundResource(R.drawable.livec_play);
			if (doc.getImg() != null && !doc.getImg().equals("")) {
				imageLoader.loadDrawable(doc.getImg(), picture);
			}
			return convertView;
		}
	}
}
