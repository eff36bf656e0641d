/*
 * At start, a menu is built from app.columnMap: one row per parent column, holding its child
 * columns. Clicking a parent expands it and collapses the others; clicking a child highlights it
 * and shows its films in the grid. The chosen pair is kept in parentName and childName, and
 * showFilms uses them to read films from app.columnToDoc. Children with nothing stored are fetched
 * by LiveLoading, whose message 3 makes the handler redraw. Tapping a film starts
 * VideoPlayerActivity on its first link.
 */
package com.alrelor.android.iptv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.alrelor.android.data.LiveLoading;
import com.alrelor.android.data.Link;
import com.alrelor.android.data.VodColumn;
import com.alrelor.android.tool.Tools;
import com.alrelor.android.videoplayer.VideoPlayerActivity;
import com.alrelor.android.view.home.HomeTopView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the VOD columns of app.columnMap ("Vod"), each parent with its child columns, and the films
 * of the chosen child, which app.columnToDoc holds under "parent;child".
 */
public class VodActivity extends Activity implements AdapterView.OnItemClickListener {
	private IptvApplication app = null;
	private LinearLayout vodLayout = null;
	private HomeTopView vodTopView = null;
	private LinearLayout vodMenuLayout = null;
	private TextView columnText = null;
	private GridView movieGrid = null;
	private FilmAdapter filmAdapter = null;
	private AsyncImageLoader imageLoader = null;
	/**
	 * Never null, since showFilms substitutes an empty list, so getCount and getView can use it
	 * directly.
	 */
	private List<Document> films = new ArrayList<Document>();
	/**
	 * chooseChild sets both names before showFilms first reads them.
	 */
	private String parentName = null;
	private String childName = null;

	/**
	 * Message 3 comes from LiveLoading when the chosen child's load has ended, whether or not it
	 * stored any films.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3: // 点播栏目加载完成
				// showFilms reads the current pair, so a load that ends after the user has picked
				// another child just redraws that child's films.
				showFilms();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vod);
		app = (IptvApplication) getApplicationContext();
		vodTopView = (HomeTopView) findViewById(R.id.topview);
		vodLayout = (LinearLayout) findViewById(R.id.vodlsa);
		vodLayout.setBackgroundResource(app.background);
		vodMenuLayout = (LinearLayout) findViewById(R.id.vodmenulayout);
		columnText = (TextView) findViewById(R.id.movielst);
		movieGrid = (GridView) findViewById(R.id.move_girdView);
		filmAdapter = new FilmAdapter();
		movieGrid.setAdapter(filmAdapter);
		movieGrid.setOnItemClickListener(this);
		imageLoader = new AsyncImageLoader(app);
		init();// 初始化栏目
	}

	/**
	 * Adds one film_sort per parent column with a film_sort_item per child, then opens the first
	 * parent and its first child.
	 */
	@SuppressWarnings("unchecked")
	public void init() {
		List<VodColumn> columns = app.columnMap.get("Vod");
		// With no VOD columns the menu stays empty and no child is chosen, so the grid shows
		// nothing.
		if (columns == null || columns.isEmpty()) {
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < columns.size(); i++) {
			final VodColumn parent = columns.get(i);
			// attachToRoot is false, so the row comes back unattached and is added to the menu
			// only after its child items are filled in.
			View sort = inflater.inflate(R.layout.film_sort, vodMenuLayout, false);
			((TextView) sort.findViewById(R.id.filmname)).setText(parent.getColumnName());
			sort.findViewById(R.id.film_bg).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openParent(parent.getColumnName());
				}
			});
			LinearLayout childLayout = (LinearLayout) sort.findViewById(R.id.filmlayout);
			List<VodColumn> children = parent.getVodColumnList();
			for (int j = 0; j < children.size(); j++) {
				final VodColumn child = children.get(j);
				View item = inflater.inflate(R.layout.film_sort_item, childLayout, false);
				((TextView) item.findViewById(R.id.film_item_txt)).setText(child.getColumnName());
				// Tags carry the column names that openParent and chooseChild compare to find the
				// matching menu rows.
				item.setTag(child.getColumnName());
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						chooseChild(parent.getColumnName(), child.getColumnName());
					}
				});
				childLayout.addView(item);
			}
			sort.setTag(parent.getColumnName());
			vodMenuLayout.addView(sort);
		}
		// The first parent is expanded and, if it has any child, its first child is chosen, which
		// starts that child's load when needed.
		VodColumn first = columns.get(0);
		openParent(first.getColumnName());
		if (!first.getVodColumnList().isEmpty()) {
			chooseChild(first.getColumnName(), first.getVodColumnList().get(0).getColumnName());
		}
	}

	// 展开父栏目，收起其他栏目
	private void openParent(String name) {
		for (int i = 0; i < vodMenuLayout.getChildCount(); i++) {
			View sort = vodMenuLayout.getChildAt(i);
			// The row whose tag equals the name gets the highlighted background and shows its
			// children; every other row is collapsed.
			boolean open = name.equals(sort.getTag());
			sort.findViewById(R.id.film_bg).setBackgroundResource(
					open ? R.drawable.vodcolumnbg02 : R.drawable.vodcolumnbg01);
			sort.findViewById(R.id.filmlayout).setVisibility(open ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Shows the child's films; a child with nothing stored yet is loaded through LiveLoading, which
	 * sends message 3 when it ends.
	 */
	private void chooseChild(String parent, String child) {
		parentName = parent;
		childName = child;
		for (int i = 0; i < vodMenuLayout.getChildCount(); i++) {
			View sort = vodMenuLayout.getChildAt(i);
			LinearLayout childLayout = (LinearLayout) sort.findViewById(R.id.filmlayout);
			for (int j = 0; j < childLayout.getChildCount(); j++) {
				View item = childLayout.getChildAt(j);
				// An item is highlighted only when both its parent row's tag and its own tag
				// match, so the same child name under another parent stays plain.
				boolean chosen = parent.equals(sort.getTag()) && child.equals(item.getTag());
				// Resource 0 removes the background from items that are not chosen.
				item.setBackgroundResource(chosen ? R.drawable.vodleft01 : 0);
			}
		}
		// Films are shown before any load starts, so the grid at once clears or shows the stored
		// films, and message 3 redraws it later.
		showFilms();
		// The store key joins the names with a semicolon: parent "Movies" and child "Action" give
		// "Movies;Action". LiveLoading is given only the child name and the "Vod" argument.
		if (app.columnToDoc.get(parent + ";" + child) == null) {
			new LiveLoading(this, handler, child).execute("Vod");
		}
	}

	// 显示当前子栏目的影片
	@SuppressWarnings("unchecked")
	private void showFilms() {
		List<Document> docs = app.columnToDoc.get(parentName + ";" + childName);
		films = docs != null ? docs : new ArrayList<Document>();
		columnText.setText(childName);
		filmAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		play(films.get(position));
	}

	/**
	 * Opens the player on the film's first link, with the values Tools.putPlayExtras computes
	 * for it.
	 */
	private void play(Document doc) {
		List<Link> links = doc.getLinks();
		// A film without links still opens the player, using a newly constructed Link for the play
		// extras and the format.
		Link link = links != null && !links.isEmpty() ? links.get(0) : new Link();
		Intent intent = new Intent();
		intent.setClass(this, VideoPlayerActivity.class);
		intent.putExtra("name", doc.getDocName());
		Tools.putPlayExtras(app, link, doc.getServer(), intent);
		intent.putExtra("VideoType", link.getFormat());
		// The poster URL is also sent as adUrl, or an empty string when the film has none.
		intent.putExtra("adUrl", doc.getImg() != null ? doc.getImg() : "");
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		vodTopView.closeReceiver();
		// The null check covers a layout that has no drawing cache; a bitmap that is already
		// recycled is skipped.
		Bitmap tmp = vodLayout.getDrawingCache();
		if (tmp != null && !tmp.isRecycled()) {
			tmp.recycle();
		}
	}

	// 影片海报和名称
	class FilmAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return films.size();
		}

		@Override
		public Object getItem(int position) {
			return films.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view each time, so a poster still loading for an old row cannot land on it.
			convertView = LayoutInflater.from(VodActivity.this).inflate(
					R.layout.move_girdview_item, parent, false);
			Document doc = films.get(position);
			((TextView) convertView.findViewById(R.id.move_text)).setText(doc.getDocName());
			ImageView picture = (ImageView) convertView.findViewById(R.id.move_picture);
			if (doc.getImg() != null && !doc.getImg().equals("")) {
				// Films without a poster URL keep whatever image the item layout supplies.
				imageLoader.loadDrawable(doc.getImg(), picture);
			}
			return convertView;
		}
	}
}
