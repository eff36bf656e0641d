/*
 * Downloads live, special and on-demand catalogue XML on a background thread and fills the
 * application's columnMap and columnToDoc caches. The integer parameter picks the feed: 1 is live
 * in the current language, 2 special, 3 on-demand and 4 Live1. runlive and runvod read a URL from
 * mainConfigMap, parse columns with SaxPersonService and turn child columns into documents. They
 * then notify the handler with a Message and close the progress dialog. Results travel only
 * through the shared caches and handler messages.
 */
package com.alrelor.android.data;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.alrelor.android.iptv.IptvApplication;
import com.alrelor.android.iptv.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class LoadVodAsyncTask extends AsyncTask<Integer, Integer, List<Document>> {

	private Context context;
	private IptvApplication app;
	private ProgressDialog pdialog;
	private Handler handler;
	public List<Document> result = null;
	private List<VodColumn> vodColumnList;
	private List<Document> documentList;
	private Document file;
	private List<Link> links;
	private Link link;
	private String type;
	
	// 是否正在加载的标志
	private int loading =0;

	/**
	 * Declared with a return type, this is an ordinary method and not a constructor, so it must be
	 * called before execute to set app, handler and the dialog; otherwise doInBackground throws on
	 * the null app.
	 */
	public void LoadVodAsyncTask(Context context, Handler handler) {
		result = null;
		this.context = context;
		app = (IptvApplication) context.getApplicationContext();
		this.handler = handler;
		pdialog = new ProgressDialog(context);
		pdialog.setIndeterminate(false);
		pdialog.setCanceledOnTouchOutside(false);
		pdialog.setTitle(R.string.loading);
		pdialog.setMessage(null);
		pdialog.setButton("cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		pdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				LoadVodAsyncTask.this.cancel(true);
			}
		});
		pdialog.show();
	}

	@Override
	protected List doInBackground(Integer... params) {

		// 直播 普通
		if (params[0] == 1) {
			List<Document> docs;
			// language 1 selects Live_en and any other value Live_cn; whether or not docs are
			// cached, the feed is loaded again.
			if (app.language==1) {
				docs =  app.columnToDoc.get("Live_en");
			}else{
				docs =  app.columnToDoc.get("Live_cn");
			}
			if (docs != null&& !docs.isEmpty()) {
				if(app.language==1){
					runlive("Live_en");
				}else
					runlive("Live_cn");
			} else {
				if(app.language==1){
					runlive("Live_en");
				}else
					runlive("Live_cn");
			}
			// 直播 特色频道
		} else if (params[0] == 2) {
			List<Document> docs = app.columnToDoc.get("Special");
			if (docs != null&& !docs.isEmpty()) {
				runlive("Special");
			} else {
				runlive("Special");
			}
			// 点播
		} else if (params[0] == 3) {

			List<VodColumn> colList = app.columnMap.get("Vod");
			if (colList != null&& !colList.isEmpty()) {
				runvod();
			} else {
				runvod();
			}
		} else if (params[0] == 4) {

			List<VodColumn> colList = app.columnMap.get("Live1");
			if (colList != null&& !colList.isEmpty()) {
				runlive("Live1");
			} else {
				runlive("Live1");
			}

		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}

	// 加载直播和特色频道
	@SuppressWarnings("unchecked")
	public void runlive(String live) {
		try {
			// A missing or empty URL makes this call do nothing except close the dialog.
			String liveUrl = app.mainConfigMap.get(live);
			if (live.equals("Live_cn")||live.equals("Live_en")  || live.equals("Special")) {
				if (liveUrl != null && !liveUrl.equals("")) {
					URL ur = new URL(liveUrl);
					InputStream input = ur.openStream();
					List<VodColumn> colList = SaxPersonService.readColumnXML(
							input, app);
					if (colList != null && !colList.isEmpty()) {
						// If the first parsed column has its own document URL the list is used as
						// is; otherwise the root column is unwrapped and its children become the
						// live column list.
						if (colList.get(0).getDocUrl() != null) {
							app.columnMap.put("Live", colList);
						} else {
							app.columnMap.put("Live", colList.get(0).getVodColumnList());
							colList = colList.get(0).getVodColumnList();
						}

						// 遍历下级栏目 直播
						for (int i = 0; i < colList.size(); i++) {

							VodColumn column = colList.get(i);
							// A column without a document URL becomes a list of built documents,
							// one per child that has a URL, each holding a single Link to that
							// child's URL.
							if (colList.get(i).getDocUrl() == null) {
								// 没有文档地址时，把下级栏目作为文档
								documentList = new ArrayList<Document>();
								List<VodColumn> childColumnx = colList.get(i).getVodColumnList();
								for (int k = 0; k < childColumnx.size(); k++) {
									VodColumn childColumn1 = childColumnx.get(k);
									if (childColumn1.getDocUrl() != null) {
										file = new Document();
										link = new Link();
										links = new ArrayList<Link>();
										// The column field holds the child's index as text, so a
										// skipped child leaves a gap, e.g. "0", "2".
										file.setColumn(Integer.toString(k));
										file.setDocName(childColumn1
												.getColumnName());
										file.setImg(childColumn1.getImg());
										link.setHttpurl(childColumn1
												.getDocUrl());
										link.setFilmname(childColumn1
												.getColumnName());
										link.setFormat("8");
										links.add(link);
										file.setLinks(links);
										documentList.add(file);
									}
								}
								if (!(documentList == null)) {
									app.columnToDoc.put(colList.get(i)
											.getColumnName(), documentList);
								}
							} else {
								// 有文档地址时，只加载第一个栏目
								if (i < 1) {
									// Only the column at index 0 has its documents downloaded
									// here; later columns with URLs get no columnToDoc entry.
									URL docurl = new URL(colList.get(i)
											.getDocUrl());
									InputStream inputc = docurl.openStream();
									List<Document> docList = SaxPersonService
											.readdocXML(inputc);
									if (docList != null && !docList.isEmpty()) {
										app.columnToDoc.put(colList.get(i)
												.getColumnName(), docList);
									}
								}

							}
						}

						// 成功加载之后
						Message message = new Message();
						// Inside this branch live is Live_cn, Live_en or Special, so what is 2.
						if (live.equals("Live")) {
							message.what = 1;
						} else {
							message.what = 2;
						}
						message.obj = live;
						handler.sendMessage(message);
					}
				}
			}

			// 成人频道
			if (live.equals("Adult")) {
				if (liveUrl != null && !liveUrl.equals("")) {
					URL ur = new URL(liveUrl);
					InputStream input = ur.openStream();
					List<Document> docList = SaxPersonService.readdocXML(input);
					if (docList != null && !docList.isEmpty()) {
						app.columnToDoc.put(live, docList);
						// 成功加载之后
						Message message = new Message();
						message.what = 1;
						message.obj = live;
						handler.sendMessage(message);
					}
				}
			}
			if (live.equals("Live1")) {
				if (liveUrl != null && !liveUrl.equals("")) {
					URL ur = new URL(liveUrl);
					InputStream input = ur.openStream();
					List<Document> docList = SaxPersonService.readdocXML(input);
					if (docList != null && !docList.isEmpty()) {
						app.columnToDoc.put(live, docList);
						// 成功加载之后
						Message message = new Message();
						message.what = 1;
						message.obj = live;
						handler.sendMessage(message);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after success, an empty result or a caught exception alike.
		pdialog.cancel();
	}

	//  点播
	public void runvod() {

		try {

			String vodUrl = app.mainConfigMap.get("Vod");
			// A second call while loading is 1 returns without downloading or sending a message.
			if (loading==0) {
				if (vodUrl != null && !vodUrl.equals("")) {
					loading =1 ;
					app.loadstate=0;
					InputStream input = new URL(vodUrl).openStream();
					// After parsing, the thread spins with no pause or timeout until app.loadstate
					// becomes nonzero, so it stays blocked while the value is 0.
					List<VodColumn> colList = SaxPersonService.readColumnXML(input, app);
					// 等待栏目解析完成
					while ( app.loadstate ==0) {
					}
					if (colList != null && !colList.isEmpty()) {
						app.columnMap.put("Vod", colList);
						// 遍历下级栏目 点播
						for (int i = 0; i < colList.size(); i++) {
							List<VodColumn> childVodColumnList = colList
									.get(i).getVodColumnList();
							for (int j = 0; j < childVodColumnList.size(); j++) {
								VodColumn childColumn = childVodColumnList
										.get(j);
								// Same child-to-document conversion as in runlive, keyed by parent
								// and child name joined with a semicolon, e.g. "Movies;Action".
								if (childColumn.getDocUrl() == null) {
									// 没有文档地址时，把下级栏目作为文档
									documentList = new ArrayList<Document>();
									List<VodColumn> childColumnx = childVodColumnList
											.get(j).getVodColumnList();
									for (int k = 0; k < childColumnx.size(); k++) {
										VodColumn childColumn1 = childColumnx
												.get(k);
										if (childColumn1.getDocUrl() != null) {
											file = new Document();
											link = new Link();
											links = new ArrayList<Link>();
											file.setColumn(Integer.toString(k));
											file.setDocName(childColumn1
													.getColumnName());
											file.setImg(childColumn1.getImg());
											link.setHttpurl(childColumn1
													.getDocUrl());
											link.setFilmname("8");

											link.setFormat(childColumn
													.getColumnName());
											links.add(link);
											file.setLinks(links);
											documentList.add(file);
										}
									}
									if (!(documentList == null)) {
										app.columnToDoc.put(colList.get(i)
												.getColumnName()
												+ ";"
												+ childColumn.getColumnName(),
												documentList);
									}
								} else {
									// 有文档地址时，只加载第一个栏目
									if (j < 1) {
										// Only the first child, index 0, of each top-level column
										// has its documents fetched, and only when it has a URL.
										URL docurl = new URL(childColumn
												.getDocUrl());
										InputStream inputc = docurl
												.openStream();
										List<Document> docList = SaxPersonService
												.readdocXML(inputc);
										if ((docList != null && !docList
												.isEmpty())) {
											app.columnToDoc.put(colList.get(i)
													.getColumnName()
													+ ";"
													+ childVodColumnList.get(j)
															.getColumnName(),
													docList);
										}
									}

								}
							}
						}

					}
					// Reached only when no exception was thrown; after a failure loading stays 1
					// and later runvod calls on this instance do nothing.
					loading = 0;
					// 成功加载之后
					Message message = new Message();
					message.what = 3;
					message.obj = "Vod";
					handler.sendMessage(message);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		pdialog.cancel();
	}

	/**
	 * Left empty: callers learn of completion from the handler messages sent inside runlive and
	 * runvod.
	 */
	@Override
	protected void onPostExecute(List<Document> result) {
	}
}
